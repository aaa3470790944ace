/*
 * Base for servlet filters. It gives subclasses the authorization settings and a token verifier,
 * both injected by Spring, plus a helper that picks the first usable access token and one info log
 * line per API call. init and destroy do nothing, leaving doFilter to subclasses.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 *  过滤器基类，提供授权配置、令牌验证与API调用日志。
 */
public abstract class AbstractFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(AbstractFilter.class);

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	@Lazy
	protected ITokenVerify tokenVerify;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * 取第一个非空的访问令牌（按请求头、请求参数的顺序），都为空时返回null。
	 */
	protected String getAccessToken(String... accessTokens) {
		// Arguments are tried in the order given: with ("  ", "abc") the blank first one is
		// skipped and "abc" is returned.
		for (String accessToken : accessTokens) {
			if (StringUtil.isNotBlank(accessToken)) {
				return accessToken;
			}
		}
		return null;
	}

	/**
	 * 记录API调用日志。
	 */
	protected void logApiInvoke(String api, String accessToken, String clientId, String ip, String success, String cause) {
		logger.info("api invoke: api={}, accessToken={}, clientId={}, ip={}, success={}, cause={}.", api, accessToken, clientId, ip, success, cause);
	}

	@Override
	public void destroy() {
	}
}
