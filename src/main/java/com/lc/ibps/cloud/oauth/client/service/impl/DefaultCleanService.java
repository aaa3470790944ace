/*
 * Clears a user's cache by calling IUserService.cleanUserCache with the access token held in
 * ContextUtil for the current thread. Any non-success result becomes an exception carrying that
 * result's state and cause.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 清除相关模块缓存信息的默认实现类。
 *
 */
@Deprecated
public class DefaultCleanService implements ICleanService {

	/**
	 * Optional and lazily resolved, so this class can be created without an IUserService bean;
	 * cleanUserCache needs one to exist when it is called.
	 */
	@Autowired(required = false)
	@Lazy
	private IUserService iUserService;

	private final static Logger LOGGER = LoggerFactory.getLogger(DefaultCleanService.class);

	@Override
	public void cleanUserCache(String userId) {
		// 清除用户缓存。
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("clean user cache thread id {}.", Thread.currentThread().getId());
		}

		// The token comes from the context, so it has to be set earlier in the thread, for example
		// through setContextAccessToken.
		APIResult<Map<String, Object>> result = iUserService.cleanUserCache(ContextUtil.getCurrentAccessToken(), userId);
		if (StateEnum.SUCCESS.getCode() != result.getState()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
	}
}
