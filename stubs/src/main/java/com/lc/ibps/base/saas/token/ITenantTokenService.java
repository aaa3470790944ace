// Stand-in for the platform's ITenantTokenService: the service token of tenant mode.
package com.lc.ibps.base.saas.token;

public interface ITenantTokenService {

	String getAccessToken();
}
