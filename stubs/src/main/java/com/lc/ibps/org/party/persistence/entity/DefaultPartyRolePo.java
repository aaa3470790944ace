// Stand-in for the platform's DefaultPartyRolePo: a role.
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.List;

public class DefaultPartyRolePo {

	private String id;
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public static List<DefaultPartyRolePo> fromJsonArrayString(String json) {
		return JacksonUtil.getDTOList(json, DefaultPartyRolePo.class);
	}
}
