// Stand-in for the platform's implementation of the deprecated service ITokenVerify: hands each call to the OAuth server stand-in.
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class LocalServiceTokenVerify implements ITokenVerify {

	@Autowired
	private LocalOAuthServer server;

	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String scope, String tenantId, String systemId) {
		return server.accessToken(grantType, clientId, clientSecret, username, password, scope, null, null);
	}

	@Override
	public APIResult<String> verify(String accessToken) {
		return server.verify(accessToken);
	}

	@Override
	public APIResult<String> verify(String accessToken, boolean checkAnon, boolean checkApi, String requestUrl) {
		return server.verify(accessToken);
	}

	@Override
	public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String tenantId) {
		return server.requestContext(accessToken, username, tenantId);
	}
}
