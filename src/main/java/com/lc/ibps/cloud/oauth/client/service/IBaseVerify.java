package com.lc.ibps.cloud.oauth.client.service;

/**
 * 校验接口。
 *
 * <pre>
 * 功能：各个接口继承关系
 * </pre>
 *
 */
@Deprecated
public interface IBaseVerify {
	
}
