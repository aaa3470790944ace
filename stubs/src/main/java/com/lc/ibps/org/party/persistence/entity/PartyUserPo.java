// Stand-in for the platform's PartyUserPo: a user.
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

public class PartyUserPo {

	private String id;
	private String account;
	private String name;
	private String email;
	private String mobile;
	private String wcAccount;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getWcAccount() { return wcAccount; }
	public void setWcAccount(String wcAccount) { this.wcAccount = wcAccount; }

	public static PartyUserPo fromJsonString(String json) {
		return JacksonUtil.getDTO(json, PartyUserPo.class);
	}
}
