// Stand-in for the platform's StateEnum: the answer states of its APIs.
package com.lc.ibps.api.base.constants;

public enum StateEnum {
	SUCCESS(200, "success"),
	ERROR(500, "error"),
	ILLEGAL_REQUEST(400, "illegal request"),
	ILLEGAL_TOKEN(401, "illegal token"),
	ILLEGAL_LIMIT_STATE(4011, "login is limited"),
	ILLEGAL_TOKEN_RESPONSE_EMPTY(4012, "token response is empty");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
