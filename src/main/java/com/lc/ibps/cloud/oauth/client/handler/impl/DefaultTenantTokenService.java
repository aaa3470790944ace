/*
 * Gets an access token for the configured default client by requesting a client-credentials grant
 * from the ITokenVerify bean. Before the call, it can pass the client id and secret through
 * EncryptUtil. Both beans are looked up from the application context on every call. A result whose
 * state is not SUCCESS becomes an exception that carries the result's state and cause.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class DefaultTenantTokenService  implements ITenantTokenService {

	private final static Logger LOGGER = LoggerFactory.getLogger(DefaultTenantTokenService.class);

	/**
	 * Injected from user.client-encrypt.encrypt, defaulting to false when the property is absent;
	 * if Spring does not populate this instance, the field keeps Java's default of false.
	 */
	@Value("${user.client-encrypt.encrypt:false}")
	private boolean encryptEnabled;

	@Override
	public String getAccessToken() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Generated accessToken thread id {}.", Thread.currentThread().getId());
		}

		// Beans are fetched per call rather than injected, so the application context must be
		// available whenever this method runs.
		AuthorizationConfig authorizationConfig = AppUtil.getBean(AuthorizationConfig.class);
		ITokenVerify tokenVerify = AppUtil.getBean(ITokenVerify.class);

		String defaultClient = authorizationConfig.getDefaultClient();
		String defaultSecret = authorizationConfig.getDefaultSecret();
		
		if (encryptEnabled) {
			defaultClient = EncryptUtil.encrypt(defaultClient);
			defaultSecret = EncryptUtil.encrypt(defaultSecret);
		}

		// Only grant type, client id and secret are supplied; username, password, scope, tenant id
		// and system id are null because a client-credentials grant uses none of them.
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

		// Any non-SUCCESS state ends here, so callers get an exception rather than a null token.
		throw new NotRequiredI18nException(tokenResult.getState(), tokenResult.getCause());
	}
}
