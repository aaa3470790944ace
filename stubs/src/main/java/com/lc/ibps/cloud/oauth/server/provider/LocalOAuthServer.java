// Stand-in for the platform's OAuth server, a sign-in service that is not rebuilt: tokens in memory for the client and users of oauth-server.json.
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.StreamUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class LocalOAuthServer implements ITokenVerify, IUserService {

	/**
	 * 已发放的令牌。
	 */
	private final Map<String, Token> tokens = new ConcurrentHashMap<>();

	private final Map<String, Object> data = read();

	/**
	 * 已读取的用户，按用户名；清除缓存后从数据文件重新读取。
	 */
	private final Map<String, Map> users = new ConcurrentHashMap<>((Map) data.get("users"));

	private static Map<String, Object> read() {
		try (InputStream in = LocalOAuthServer.class.getResourceAsStream("/oauth-server.json")) {
			return JacksonUtil.getDTO(StreamUtils.copyToString(in, StandardCharsets.UTF_8), Map.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Map user(String username) {
		return users.computeIfAbsent(username, u -> (Map) ((Map) read().get("users")).get(u));
	}

	/**
	 * 已发放的令牌，未知或（检查有效期时）已过期为null。
	 */
	private Token token(String accessToken, boolean expire) {
		Token token = accessToken == null ? null : tokens.get(accessToken);
		return token == null || expire && token.expires < System.currentTimeMillis() ? null : token;
	}

	private static <T> APIResult<T> result(StateEnum state, String cause) {
		APIResult<T> result = new APIResult<>();
		result.setState(state.getCode());
		result.setCause(cause);
		return result;
	}

	@Override
	public boolean isConvertEnabled() {
		return true;
	}

	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String clientId, String clientSecret, String username, String password, String scope, String redirectUri, String code) {
		if (EnvUtil.getProperty("user.client-encrypt.encrypt", Boolean.class, false)) {
			try {
				clientId = EncryptUtil.decrypt(clientId);
				clientSecret = EncryptUtil.decrypt(clientSecret);
			} catch (RuntimeException e) {
				return result(StateEnum.ERROR, "client id or secret is not encrypted");
			}
		}
		Map client = (Map) data.get("client");
		if (!client.get("id").equals(clientId) || !client.get("secret").equals(clientSecret)) {
			return result(StateEnum.ERROR, "client id or secret is wrong");
		}
		boolean userGrant = "password_credentials".equals(grantType);
		if (!userGrant && !"client_credentials".equals(grantType)) {
			return result(StateEnum.ERROR, "grant type " + grantType + " is not supported");
		}
		Map user = userGrant && username != null ? user(username) : null;
		if (userGrant && (user == null || !user.get("password").equals(password))) {
			return result(StateEnum.ERROR, "username or password is wrong");
		}
		long expires = System.currentTimeMillis() + 1000L * ((Number) data.get("expiresIn")).longValue();
		TokenEntity token = new TokenEntity();
		token.setAccess_token(UUID.randomUUID().toString());
		tokens.put(token.getAccess_token(), new Token(grantType, clientId, userGrant ? username : null, expires));
		APIResult<TokenEntity> result = result(StateEnum.SUCCESS, null);
		result.setData(token);
		return result;
	}

	@Override
	public APIResult<String> verify(String accessToken) {
		return verify(accessToken, true, false, null);
	}

	@Override
	public APIResult<String> verify(String accessToken, boolean expire, boolean del, String tenantId) {
		Token token = token(accessToken, expire);
		if (token == null) {
			return result(StateEnum.ILLEGAL_TOKEN, "the access token is unknown or expired");
		}
		if (del) {
			tokens.remove(accessToken);
		}
		Map user = token.username == null ? null : user(token.username);
		if (user != null && Boolean.TRUE.equals(user.get("limited"))) {
			return result(StateEnum.ILLEGAL_LIMIT_STATE, StateEnum.ILLEGAL_LIMIT_STATE.getText());
		}
		APIResult<String> result = result(StateEnum.SUCCESS, null);
		result.setData(user == null ? token.clientId : token.username);
		result.addVariable("grant.type", token.grantType);
		result.addVariable("clientId", token.clientId);
		if (user != null) {
			result.addVariable("context", user.get("context"));
		}
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
		APIResult<String> verified = verify(accessToken);
		if (StateEnum.SUCCESS.getCode() != verified.getState() || verified.getVariable("context") == null || !Objects.equals(username, verified.getData())) {
			return result(StateEnum.ILLEGAL_TOKEN, "the access token is not valid for user " + username);
		}
		APIResult<Map<String, Object>> result = result(StateEnum.SUCCESS, null);
		result.setData((Map<String, Object>) verified.getVariable("context"));
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> cleanUserCache(String accessToken, String userId) {
		if (token(accessToken, true) == null) {
			return result(StateEnum.ILLEGAL_TOKEN, "the access token is unknown or expired");
		}
		users.values().removeIf(user -> Objects.equals(userId, ((Map) ((Map) user.get("context")).get("user")).get("id")));
		return result(StateEnum.SUCCESS, null);
	}

	private static class Token {

		private final String grantType;
		private final String clientId;
		private final String username;
		private final long expires;

		Token(String grantType, String clientId, String username, long expires) {
			this.grantType = grantType;
			this.clientId = clientId;
			this.username = username;
			this.expires = expires;
		}
	}
}
