// Stand-in for the platform's MapUtil: typed reads of map values.
package com.lc.ibps.base.core.util;

import java.util.Map;

public class MapUtil {

	public static String getString(Map map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}
}
