// Stand-in for the platform's StringFormater: masking of personal data.
package com.lc.ibps.base.core.util.string;

public class StringFormater {

	/**
	 * 11位手机号保留前3位与后4位，其他值原样返回。
	 */
	public static String desensitizMobile(String mobile) {
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}
}
