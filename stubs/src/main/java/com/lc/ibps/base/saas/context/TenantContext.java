// Stand-in for the platform's TenantContext: the current tenant, held per thread.
package com.lc.ibps.base.saas.context;

import java.util.HashMap;
import java.util.Map;

public class TenantContext {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	/**
	 * 清除当前线程的租户信息。
	 */
	public static void clearAll() {
		CONTEXT.remove();
	}

	public static String getTenantId() { return (String) CONTEXT.get().get("tenantId"); }
	public static void setTenantId(String tenantId) { CONTEXT.get().put("tenantId", tenantId); }
	public static boolean isTenantAdmin() { return Boolean.TRUE.equals(CONTEXT.get().get("tenantAdmin")); }
	public static void setTenantAdmin(boolean tenantAdmin) { CONTEXT.get().put("tenantAdmin", tenantAdmin); }
	public static Object getMainTenant() { return CONTEXT.get().get("mainTenant"); }
	public static void setMainTenant(Object mainTenant) { CONTEXT.get().put("mainTenant", mainTenant); }
	public static Object getTenants() { return CONTEXT.get().get("tenants"); }
	public static void setTenants(Object tenants) { CONTEXT.get().put("tenants", tenants); }
	public static Map getTenant() { return (Map) CONTEXT.get().get("tenant"); }
	public static void setTenant(Map tenant) { CONTEXT.get().put("tenant", tenant); }
}
