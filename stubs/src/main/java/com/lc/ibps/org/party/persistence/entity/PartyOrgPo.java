// Stand-in for the platform's PartyOrgPo: an org.
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

public class PartyOrgPo {

	private String id;
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public static PartyOrgPo fromJsonString(String json) {
		return JacksonUtil.getDTO(json, PartyOrgPo.class);
	}
}
