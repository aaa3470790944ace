/*
 * Base for the tests. Each runs in a Spring context built from ExampleApplication, with the
 * validator filter and the local OAuth server injected. Helpers get a token from that server,
 * build a GET /api/me request carrying it in the X-Authorization-access_token header, and run the
 * filter into a shared MockFilterChain. The chain's getRequest is non-null only when the filter
 * passed the request on.
 */
package com.lc.ibps.cloud.oauth.client;

import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.example.ExampleApplication;
import com.lc.ibps.cloud.oauth.server.provider.LocalOAuthServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * 测试基类：示例的Spring配置，过滤器与OAuth服务替身。
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleApplication.class)
public abstract class AbstractExampleTest {

	@Autowired
	protected AccessTokenValidatorFilter filter;

	@Autowired
	protected LocalOAuthServer server;

	/**
	 * A MockFilterChain accepts a single call, so tests that filter twice call reset in between.
	 */
	protected final MockFilterChain chain = new MockFilterChain();

	/**
	 * The context lives per thread, so it is cleared after each test to keep filter results from
	 * reaching the next test on the same thread.
	 */
	@After
	public void clearContext() {
		ContextUtil.clearAll();
		TenantContext.clearAll();
	}

	/**
	 * 用户令牌；用户名为null时为客户端令牌。
	 */
	protected String token(String username, String password) {
		// A null username selects client_credentials, which gives a client token without a user.
		// The fixed client id and secret must match the configured default secret.
		String grantType = username == null ? "client_credentials" : "password_credentials";
		return server.accessToken(grantType, "ibps-client", "ibps-secret", username, password, null, null, null).getData().getAccess_token();
	}

	protected MockHttpServletRequest request(String accessToken) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/me");
		request.addHeader("X-Authorization-access_token", accessToken);
		return request;
	}

	protected MockHttpServletResponse doFilter(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}
}
