// Stand-in for the platform's ContextUtil: the current request's context, held per thread.
package com.lc.ibps.base.web.context;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContextUtil {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	@SuppressWarnings("unchecked")
	private static <T> T get(String key) {
		return (T) CONTEXT.get().get(key);
	}

	private static void set(String key, Object value) {
		CONTEXT.get().put(key, value);
	}

	/**
	 * 当前请求的ID。
	 */
	public static String getId() {
		return (String) CONTEXT.get().computeIfAbsent("id", k -> UUID.randomUUID().toString());
	}

	/**
	 * 清除当前线程的上下文。
	 */
	public static void clearAll() {
		CONTEXT.remove();
	}

	public static PartyUserPo getCurrentUser() { return get("user"); }
	public static void setCurrentUser(PartyUserPo user) { set("user", user); }
	public static PartyPositionPo getCurrentPosition() { return get("position"); }
	public static void setCurrentPosition(PartyPositionPo position) { set("position", position); }
	public static PartyOrgPo getCurrentOrg() { return get("org"); }
	public static void setCurrentOrg(PartyOrgPo org) { set("org", org); }
	public static List<DefaultPartyRolePo> getCurrentRole() { return get("role"); }
	public static void setCurrentRole(List<DefaultPartyRolePo> roles) { set("role", roles); }
	public static String getCurrentSystemId() { return get("systemId"); }
	public static void setCurrentSystemId(String systemId) { set("systemId", systemId); }
	public static String getCurrentUserIp() { return get("ip"); }
	public static void setCurrentUserIp(String ip) { set("ip", ip); }
	public static String getCurrentUri() { return get("uri"); }
	public static void setCurrentUri(String uri) { set("uri", uri); }
	public static String getCurrentAccessToken() { return get("accessToken"); }
	public static void setCurrentAccessToken(String accessToken) { set("accessToken", accessToken); }
	public static String getCurrentClientId() { return get("clientId"); }
	public static void setCurrentClientId(String clientId) { set("clientId", clientId); }
}
