// Stand-in for the platform's HeaderRequestWrapper: a request to which headers can be added.
package com.lc.ibps.base.web.request.wrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HeaderRequestWrapper extends HttpServletRequestWrapper {

	private final Map<String, String> headers = new LinkedHashMap<>();

	public HeaderRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return headers.containsKey(name) ? headers.get(name) : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		return headers.containsKey(name) ? Collections.enumeration(Collections.singleton(headers.get(name))) : super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		Set<String> names = new LinkedHashSet<>(Collections.list(super.getHeaderNames()));
		names.addAll(headers.keySet());
		return Collections.enumeration(names);
	}
}
