// Stand-in for the platform's RequestUtil: the client's address of a request.
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * X-Forwarded-For中的第一个地址，否则为远程地址。
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		return StringUtil.isNotBlank(forwarded) ? forwarded.split(",")[0].trim() : request.getRemoteAddr();
	}
}
