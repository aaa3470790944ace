/*
 * Obtains an access token for the configured default client through a client-credentials grant on
 * the ITokenVerify bean. The encryption setting is read from the environment and both beans are
 * fetched from the application context on each call. When encryption is on, the client id and
 * secret are encrypted with EncryptUtil before the request. A successful result yields the token
 * string; any other state is thrown as NotRequiredI18nException with the result's state and cause.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 租户模式下获取租户访问令牌实现类。
 * 
 * <pre>
 * 	<bean id="tenantTokenService" class="com.lc.ibps.cloud.oauth.client.service.impl.DefaultTenantTokenService"/>
 * </pre>
 *
 */
@Deprecated
public class DefaultTenantTokenService  implements ITenantTokenService {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(DefaultTenantTokenService.class);
	
	@Override
	public String getAccessToken() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Generated accessToken thread id {}.", Thread.currentThread().getId());
		}

		AuthorizationConfig authorizationConfig = AppUtil.getBean(AuthorizationConfig.class);
		ITokenVerify tokenVerify = AppUtil.getBean(ITokenVerify.class);
		
		// 是否开启客户端用户信息加密
		boolean encryptEnabled = EnvUtil.getProperty("user.client-encrypt.encrypt", Boolean.class, false);

		String defaultClient = authorizationConfig.getDefaultClient();
		String defaultSecret = authorizationConfig.getDefaultSecret();
		
		if(encryptEnabled){
			defaultClient = EncryptUtil.encrypt(defaultClient);
			defaultSecret = EncryptUtil.encrypt(defaultSecret);
		}

		// Username, password, scope, tenant id and system id are null because a client-credentials
		// grant uses none of them.
		APIResult<TokenEntity> tokenResult = tokenVerify.accessToken("client_credentials", defaultClient,
				defaultSecret, null, null, null, null, null);
		if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) {
			TokenEntity token = tokenResult.getData();
			String accessToken = token.getAccess_token();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Generated accessToken.");
			}

			return accessToken;
		}

		// Reached for any state other than SUCCESS, so a failed request never returns a token.
		throw new NotRequiredI18nException(tokenResult.getState(), tokenResult.getCause());
	}
}
