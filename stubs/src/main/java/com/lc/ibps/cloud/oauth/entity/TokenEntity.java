// Stand-in for the platform's TokenEntity: an issued access token.
package com.lc.ibps.cloud.oauth.entity;

public class TokenEntity {

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
