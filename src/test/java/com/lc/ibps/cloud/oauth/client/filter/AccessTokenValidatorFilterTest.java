/*
 * Checks AccessTokenValidatorFilter against the local OAuth server. It covers which requests reach
 * the chain, which get a 401 JSON answer, and what user, org, position, role, client and tenant
 * context a token leaves on the thread. A request that was passed on shows up as a non-null
 * chain.getRequest(). Some tests replace the filter's verifier or a config field by reflection and
 * restore it in finally, so later tests see the shared beans unchanged.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.AbstractExampleTest;
import com.lc.ibps.cloud.oauth.server.provider.LocalOAuthServer;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

public class AccessTokenValidatorFilterTest extends AbstractExampleTest {

	/**
	 * This is the singleton bean the filter reads, so changing its fields changes the filter's
	 * behavior.
	 */
	@Autowired
	private AuthorizationConfig authorizationConfig;

	@Test
	public void userTokenByHeaderOrParameterLoadsContext() throws Exception {
		String token = token("admin", "admin123");
		MockHttpServletRequest byParameter = new MockHttpServletRequest("GET", "/api/me");
		byParameter.setParameter("access_token", token);
		// The token is sent once in the X-Authorization-access_token header and once as the
		// access_token parameter, and both must load the same context.
		for (MockHttpServletRequest request : new MockHttpServletRequest[] { request(token), byParameter }) {
			// The previous pass already used the chain.
			chain.reset();
			doFilter(request);
			PartyUserPo user = ContextUtil.getCurrentUser();
			assertEquals("admin", user.getAccount());
			assertEquals("admin@example.com", user.getEmail());
			assertEquals("13812345678", user.getMobile());
			assertEquals("wc_admin", user.getWcAccount());
			assertEquals("o1", ContextUtil.getCurrentOrg().getId());
			assertEquals("p1", ContextUtil.getCurrentPosition().getId());
			assertEquals(2, ContextUtil.getCurrentRole().size());
			assertEquals("t1", TenantContext.getTenantId());
			assertTrue(TenantContext.isTenantAdmin());
			assertEquals("sys1", ContextUtil.getCurrentSystemId());
			assertEquals("/api/me", ContextUtil.getCurrentUri());
			assertEquals(token, ContextUtil.getCurrentAccessToken());
			// Even the parameter request reaches the chain with the token in both header
			// spellings, underscore and hyphen, so the filter passes on a request with headers
			// added.
			HttpServletRequest downstream = (HttpServletRequest) chain.getRequest();
			assertEquals(token, downstream.getHeader("X-Authorization-access_token"));
			assertEquals(token, downstream.getHeader("X-Authorization-access-token"));
		}
	}

	@Test
	public void ignoredUrlOrDisabledFilterRunsChainUnchecked() throws Exception {
		// /oauth/token passes without any token.
		doFilter(new MockHttpServletRequest("GET", "/oauth/token"));
		assertNotNull(chain.getRequest());
		// With validatorFilterEnable false, /api/me without a token also passes with status 200.
		ReflectionTestUtils.setField(authorizationConfig, "validatorFilterEnable", false);
		try {
			chain.reset();
			assertEquals(200, doFilter(new MockHttpServletRequest("GET", "/api/me")).getStatus());
			assertNotNull(chain.getRequest());
		} finally {
			// Restored in finally because Spring's test framework reuses the context, and so this
			// bean, in other test classes.
			ReflectionTestUtils.setField(authorizationConfig, "validatorFilterEnable", true);
		}
	}

	@Test
	public void anonymousHeaderNeedsTheSecret() throws Exception {
		MockHttpServletRequest request = request("unknown");
		// The matching anonymous secret lets the request through although its access token is
		// unknown, and no access token is put into the context.
		request.addHeader("X-Authorization-anonymous", "anonymous-secret");
		doFilter(request);
		assertNotNull(chain.getRequest());
		assertNull(ContextUtil.getCurrentAccessToken());

		chain.reset();
		request = new MockHttpServletRequest("GET", "/api/me");
		// A wrong secret without a token gets 401, and the chain is not called.
		request.addHeader("X-Authorization-anonymous", "wrong");
		assertEquals(401, doFilter(request).getStatus());
		assertNull(chain.getRequest());
	}

	@Test
	public void noTokenAnswers401() throws Exception {
		MockHttpServletResponse response = doFilter(new MockHttpServletRequest("GET", "/api/me"));
		assertEquals(401, response.getStatus());
		assertTrue(response.getContentType().startsWith("application/json"));
		// The 401 body is JSON whose state field repeats the status.
		assertTrue(response.getContentAsString().startsWith("{\"state\":401,"));
		assertNull(chain.getRequest());
	}

	@Test
	public void requestedTenantIsUsedOnlyWhenOwned() throws Exception {
		MockHttpServletRequest request = request(token("admin", "admin123"));
		// admin may choose t2 by header, and the tenant map for t2 is loaded.
		request.addHeader("X-Authorization-tenantid", "t2");
		doFilter(request);
		assertEquals("t2", TenantContext.getTenantId());
		assertEquals("Tenant two", TenantContext.getTenant().get("name"));

		chain.reset();
		request = request(token("alice", "alice123"));
		// alice asks for t1 by parameter. The request still passes with 200, but her tenant stays
		// t2, so the requested t1 is ignored rather than refused.
		request.setParameter("tenantId", "t1");
		assertEquals(200, doFilter(request).getStatus());
		assertEquals("t2", TenantContext.getTenantId());
	}

	@Test
	public void clientTokenSetsClientId() throws Exception {
		// A client token sets the client id and token, while the user stays null.
		String token = token(null, null);
		doFilter(request(token));
		assertEquals("ibps-client", ContextUtil.getCurrentClientId());
		assertEquals(token, ContextUtil.getCurrentAccessToken());
		assertNull(ContextUtil.getCurrentUser());
	}

	@Test
	public void limitedLoginIsMarkedTemporary() throws Exception {
		// The temp user's token marks the passed-on request temporary and sets no user.
		doFilter(request(token("temp", "temp123")));
		assertEquals(true, chain.getRequest().getAttribute("login.temporary"));
		assertNull(ContextUtil.getCurrentUser());
	}

	@Test
	public void unknownTokenAnswersTheVerifyResult() throws Exception {
		MockHttpServletResponse response = doFilter(request("unknown"));
		// The cause text from verify is copied into the body and the chain is not called; the
		// status is not checked here.
		assertTrue(response.getContentAsString().contains("\"cause\":\"the access token is unknown or expired\""));
		assertNull(chain.getRequest());
	}

	@Test
	public void contextWithoutConversionIsTheSame() throws Exception {
		// This second server returns false from isConvertEnabled. Its token is verified by the
		// same instance, swapped in as the filter's verifier, and the loaded context must match
		// the converted one.
		LocalOAuthServer plain = new LocalOAuthServer() {
			@Override
			public boolean isConvertEnabled() {
				return false;
			}
		};
		String token = plain.accessToken("password_credentials", "ibps-client", "ibps-secret", "admin", "admin123", null, null, null).getData().getAccess_token();
		withTokenVerify(plain, () -> doFilter(request(token)));
		assertEquals("admin@example.com", ContextUtil.getCurrentUser().getEmail());
		assertEquals("Head office", ContextUtil.getCurrentOrg().getName());
		assertEquals("Manager", ContextUtil.getCurrentPosition().getName());
		assertEquals("r2", ContextUtil.getCurrentRole().get(1).getId());
	}

	@Test
	public void errorWhileLoadingAnswers401() throws Exception {
		// This verifier throws a BaseException with state 500 for the token "base". Otherwise it
		// answers normally but drops the "context" variable.
		LocalOAuthServer noContext = new LocalOAuthServer() {
			@Override
			public APIResult<String> verify(String accessToken, boolean expire, boolean del, String tenantId) {
				if ("base".equals(accessToken)) {
					throw new BaseException(500, "server down");
				}
				APIResult<String> result = super.verify(accessToken, expire, del, tenantId);
				result.getVariables().remove("context");
				return result;
			}
		};
		String token = noContext.accessToken("password_credentials", "ibps-client", "ibps-secret", "admin", "admin123", null, null, null).getData().getAccess_token();
		// An array lets the lambda store the responses, since a lambda can only capture
		// effectively final locals.
		MockHttpServletResponse[] responses = new MockHttpServletResponse[2];
		withTokenVerify(noContext, () -> {
			responses[0] = doFilter(request(token));
			responses[1] = doFilter(request("base"));
		});
		// Both get HTTP 401, while the body keeps the cause's own state: 400 for the missing
		// context, and 500 plus the message for the exception.
		assertEquals(401, responses[0].getStatus());
		assertTrue(responses[0].getContentAsString().startsWith("{\"state\":400,"));
		assertEquals(401, responses[1].getStatus());
		assertTrue(responses[1].getContentAsString().startsWith("{\"state\":500,\"cause\":\"server down\""));
		// The chain was never reset in this test, so null shows that neither request reached it.
		assertNull(chain.getRequest());
	}

	@Test
	public void downstreamErrorIsThrownOn() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			// A throwing chain takes the servlet's place.
			filter.doFilter(request(token("admin", "admin123")), response, (req, res) -> {
				throw new IllegalStateException("downstream");
			});
			fail();
		} catch (IllegalStateException e) {
			// The exception leaves the filter unchanged and the response untouched, with no 401
			// written.
			assertEquals(200, response.getStatus());
			assertEquals("", response.getContentAsString());
		}
	}

	/**
	 * Like Runnable, but it may throw checked exceptions such as those from doFilter.
	 */
	private interface Call {
		void run() throws Exception;
	}

	private void withTokenVerify(LocalOAuthServer tokenVerify, Call call) throws Exception {
		// The filter is a shared bean, so the original verifier is saved here and put back in
		// finally for later tests.
		Object original = ReflectionTestUtils.getField(filter, "tokenVerify");
		ReflectionTestUtils.setField(filter, "tokenVerify", tokenVerify);
		try {
			call.run();
		} finally {
			ReflectionTestUtils.setField(filter, "tokenVerify", original);
		}
	}
}
