package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 平台校验接口。
 *
 * <pre>
 * 功能：判断授权以及校验
 * </pre>
 *
 */
@Deprecated
public interface IPlatformVerify extends IBaseVerify {

	/**
	 * 记录API调用日志。
	 *
	 * @param tenantId    租户ID
	 * @param accessToken accessToken 授权码
	 * @param clientId    系统ID
	 * @param api         请求地址
	 * @param method      HTTP模式
	 * @param params      参数
	 */
	void logApiInvoke(String tenantId, String accessToken, String clientId, String api, String method, String params);

	/**
	 * 匿名访问。
	 *
	 * @param accessToken accessToken 授权码
	 * @param clientId    系统ID
	 * @param api         请求地址
	 * @param method      HTTP模式
	 * @return
	 */
	APIResult<Boolean> anonResult(String accessToken, String clientId, String api, String method);

	/**
	 * API调用校验。
	 *
	 * @param accessToken accessToken 授权码
	 * @param clientId    系统ID
	 * @param api         请求地址
	 * @param method      HTTP模式
	 * @param params      参数
	 * @return
	 */
	APIResult<Boolean> apiResult(String accessToken, String clientId, String api, String method, String params);
}
