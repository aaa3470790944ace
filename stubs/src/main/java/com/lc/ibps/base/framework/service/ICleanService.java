// Stand-in for the platform's ICleanService: cleaning of cached data.
package com.lc.ibps.base.framework.service;

public interface ICleanService {

	void cleanUserCache(String userId);
}
