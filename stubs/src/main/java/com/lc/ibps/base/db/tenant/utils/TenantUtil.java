// Stand-in for the platform's TenantUtil: the tenant mode switch, setting tenant.enabled.
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.EnvUtil;

public class TenantUtil {

	public static boolean isTenantEnabled() {
		return EnvUtil.getProperty("tenant.enabled", Boolean.class, false);
	}
}
