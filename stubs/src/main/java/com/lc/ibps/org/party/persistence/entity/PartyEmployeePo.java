// Stand-in for the platform's PartyEmployeePo: a user's employee data.
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

public class PartyEmployeePo {

	private String email;
	private String mobile;
	private String wcAccount;

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getWcAccount() { return wcAccount; }
	public void setWcAccount(String wcAccount) { this.wcAccount = wcAccount; }

	public static PartyEmployeePo fromJsonString(String json) {
		return JacksonUtil.getDTO(json, PartyEmployeePo.class);
	}
}
