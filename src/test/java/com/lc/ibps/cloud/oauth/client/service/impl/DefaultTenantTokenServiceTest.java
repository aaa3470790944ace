/*
 * Tests the two DefaultTenantTokenService classes, which share a simple name, so the one from
 * client.handler.impl is written fully qualified. Each class's token, run through the filter, must
 * set client id ibps-client. The client.service.impl one must also get a token while
 * user.client-encrypt.encrypt is true. A wrong default secret makes the handler one throw state
 * 500 with the server's message.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.AbstractExampleTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class DefaultTenantTokenServiceTest extends AbstractExampleTest {

	@Autowired
	private DefaultTenantTokenService deprecatedService;

	@Autowired
	private com.lc.ibps.cloud.oauth.client.handler.impl.DefaultTenantTokenService handlerService;

	@Autowired
	private AuthorizationConfig authorizationConfig;

	@Test
	public void eachServiceTokenIsAClientToken() throws Exception {
		for (ITenantTokenService service : new ITenantTokenService[] { handlerService, deprecatedService }) {
			chain.reset();
			// Cleared between passes so that the client id checked on the second pass comes from
			// that pass rather than the first.
			ContextUtil.clearAll();
			doFilter(request(service.getAccessToken()));
			assertEquals("ibps-client", ContextUtil.getCurrentClientId());
		}
	}

	@Test
	public void encryptedClientGetsToken() throws Exception {
		// System properties are JVM-wide, so this one is cleared in finally.
		System.setProperty("user.client-encrypt.encrypt", "true");
		try {
			doFilter(request(deprecatedService.getAccessToken()));
		} finally {
			System.clearProperty("user.client-encrypt.encrypt");
		}
		assertEquals("ibps-client", ContextUtil.getCurrentClientId());
	}

	@Test
	public void wrongSecretThrowsServerAnswer() {
		// ibps-secret is put back afterwards because it is the secret the token helper and the
		// other tests rely on.
		ReflectionTestUtils.setField(authorizationConfig, "defaultSecret", "wrong");
		try {
			handlerService.getAccessToken();
			fail();
		} catch (NotRequiredI18nException e) {
			assertEquals(500, e.getState());
			assertEquals("client id or secret is wrong", e.getMessage());
		} finally {
			ReflectionTestUtils.setField(authorizationConfig, "defaultSecret", "ibps-secret");
		}
	}
}
