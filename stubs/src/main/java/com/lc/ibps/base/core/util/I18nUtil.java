// Stand-in for the platform's I18nUtil: messages from the bundle i18n/messages.
package com.lc.ibps.base.core.util;

import java.util.ResourceBundle;

public class I18nUtil {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n/messages");

	/**
	 * 取消息，不存在时返回键本身。
	 */
	public static String getMessage(String key) {
		return BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
	}
}
