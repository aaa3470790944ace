/*
 * Checks that ICleanService.cleanUserCache uses the access token held in the thread's context.
 * With admin's token from a filtered request the call completes. An unknown token set directly
 * makes it throw NotRequiredI18nException with state 401.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.oauth.client.AbstractExampleTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultCleanServiceTest extends AbstractExampleTest {

	@Autowired
	private ICleanService cleanService;

	@Test
	public void cleanUserCacheWithCurrentToken() throws Exception {
		// The filter runs only to put a valid token into the context.
		doFilter(request(token("admin", "admin123")));
		cleanService.cleanUserCache("u1");
	}

	@Test
	public void cleanUserCacheWithUnknownTokenFails() {
		ContextUtil.setCurrentAccessToken("unknown");
		try {
			cleanService.cleanUserCache("u1");
			fail();
		} catch (NotRequiredI18nException e) {
			assertEquals(401, e.getState());
		}
	}
}
