// Stand-in for the platform's APIResult: the state, cause, data and variables of an API answer.
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class APIResult<T> {

	private int state;
	private String cause;
	private T data;
	private final Map<String, Object> variables = new LinkedHashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
