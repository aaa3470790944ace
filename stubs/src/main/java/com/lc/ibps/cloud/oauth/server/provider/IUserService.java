// Stand-in for the platform's IUserService: the OAuth server's user call.
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;

public interface IUserService {

	APIResult<Map<String, Object>> cleanUserCache(String accessToken, String userId);
}
