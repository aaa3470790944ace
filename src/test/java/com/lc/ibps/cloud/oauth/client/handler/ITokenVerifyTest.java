/*
 * Calls the context-loading methods of LocalOAuthServer and LocalServiceTokenVerify directly,
 * without the filter. setContextOne fills user, org, tenant and client id from the server's
 * context answer. It fails on an empty answer, or when the token does not belong to the named
 * user. With data that has tenants but no tenant id, setContextAllInner sets no tenant.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.AbstractExampleTest;
import com.lc.ibps.cloud.oauth.server.provider.LocalOAuthServer;
import com.lc.ibps.cloud.oauth.server.provider.LocalServiceTokenVerify;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

public class ITokenVerifyTest extends AbstractExampleTest {

	@Autowired
	private LocalServiceTokenVerify serviceTokenVerify;

	@Test
	public void setContextOneLoadsContextFromServer() {
		String token = token("admin", "admin123");
		server.setContextOne(request(token), token, "ibps-client", "admin");
		assertEquals("admin@example.com", ContextUtil.getCurrentUser().getEmail());
		assertEquals("o1", ContextUtil.getCurrentOrg().getId());
		assertEquals("t1", TenantContext.getTenantId());
		assertEquals("ibps-client", ContextUtil.getCurrentClientId());
	}

	@Test
	public void setContextOneFailsOnEmptyOrFailedAnswer() {
		// When requestContext answers null, setContextOne throws a BaseException with state
		// ILLEGAL_TOKEN_RESPONSE_EMPTY.
		LocalOAuthServer empty = new LocalOAuthServer() {
			@Override
			public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String currentTenantId) {
				return null;
			}
		};
		try {
			empty.setContextOne(request("any"), "any", "ibps-client", "admin");
			fail();
		} catch (BaseException e) {
			assertEquals(StateEnum.ILLEGAL_TOKEN_RESPONSE_EMPTY.getCode(), e.getState());
		}
		String token = token("admin", "admin123");
		try {
			// Naming alice for admin's token throws a RuntimeException with that message and
			// leaves no user set.
			server.setContextOne(request(token), token, "ibps-client", "alice");
			fail();
		} catch (RuntimeException e) {
			assertEquals("the access token is not valid for user alice", e.getMessage());
			assertNull(ContextUtil.getCurrentUser());
		}
	}

	@Test
	public void deprecatedSetContextOneTakesRequestedTenant() {
		String token = token("alice", "alice123");
		MockHttpServletRequest request = request(token);
		// LocalServiceTokenVerify takes the header's t1 as tenant id for alice but loads no tenant
		// map for it. In the filter test, by contrast, alice's request for t1 is ignored.
		request.addHeader("X-Authorization-tenantid", "t1");
		serviceTokenVerify.setContextOne(request, token, "ibps-client", "alice");
		assertEquals("alice@example.com", ContextUtil.getCurrentUser().getEmail());
		assertEquals("t1", TenantContext.getTenantId());
		assertNull(TenantContext.getTenant());
	}

	@Test
	public void tenantsWithoutTenantIdSetNoTenant() {
		// The context data holds a user and a tenants list but no tenant id, and is passed with
		// state SUCCESS.
		Map<String, Object> data = new HashMap<>();
		data.put("user", Collections.singletonMap("account", "sys"));
		data.put("tenants", Collections.singletonList(Collections.singletonMap("id", "t2")));
		server.setContextAllInner(StateEnum.SUCCESS.getCode(), null, null, data);
		// The server leaves the tenant map unset.
		assertNull(TenantContext.getTenant());
		// LocalServiceTokenVerify still sets the user from the map, but neither tenant id nor
		// tenant.
		serviceTokenVerify.setContextAllInner(StateEnum.SUCCESS.getCode(), null, null, data);
		assertEquals("sys", ContextUtil.getCurrentUser().getAccount());
		assertNull(TenantContext.getTenantId());
		assertNull(TenantContext.getTenant());
	}
}
