// Stand-in for the platform's LogUtil: log context through slf4j's MDC.
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	public static void setMDC(Map<String, String> map) {
		map.forEach(MDC::put);
	}
}
