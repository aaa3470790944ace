// Stand-in for the platform's EnvUtil: settings from the Spring Environment.
package com.lc.ibps.base.core.util;

public class EnvUtil {

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return AppUtil.context.getEnvironment().getProperty(key, type, defaultValue);
	}
}
