// Stand-in for the platform's SecrectConfig: the anonymous secret, from the settings.
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;

public class SecrectConfig {

	@Value("${secret.anonymous-value:}")
	private String anonymousSecretValue;

	public String getAnonymousSecretValue() {
		return anonymousSecretValue;
	}
}
