// Stand-in for the platform's AuthorizationConfig: the filter's switches, ignored URLs and default client, from the settings.
package com.lc.ibps.cloud.config;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.AntPathMatcher;

public class AuthorizationConfig {

	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	@Value("${authorization.enable:true}")
	private boolean enable;

	@Value("${authorization.validator-filter-enable:true}")
	private boolean validatorFilterEnable;

	@Value("${authorization.ignore-urls:}")
	private String[] ignoreUrls;

	@Value("${authorization.default-client:}")
	private String defaultClient;

	@Value("${authorization.default-secret:}")
	private String defaultSecret;

	public boolean isEnable() {
		return enable;
	}

	public boolean isValidatorFilterEnable() {
		return validatorFilterEnable;
	}

	public List<String> getIgnoreUrls() {
		return Arrays.asList(ignoreUrls);
	}

	/**
	 * 请求地址是否匹配忽略的地址（Ant风格）。
	 */
	public boolean isIgnoreUrl(String uri) {
		return Arrays.stream(ignoreUrls).anyMatch(pattern -> MATCHER.match(pattern.trim(), uri));
	}

	public String getDefaultClient() {
		return defaultClient;
	}

	public String getDefaultSecret() {
		return defaultSecret;
	}
}
