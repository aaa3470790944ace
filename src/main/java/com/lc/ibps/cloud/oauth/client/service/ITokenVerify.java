/*
 * Declares the token contract: obtain a token, verify one, and fetch request context data. Its
 * default methods fill the thread-held request context from an HTTP request. setContextOne records
 * IP, URI, token and client id, reads the tenant id from the request, fetches context data through
 * requestContext and passes it to setContextAllInner. setContextOnce does the same with data the
 * caller already holds. setContextAllInner maps the data's user, employee, position, org, roles
 * and tenant details onto ContextUtil and TenantContext.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AccessToken校验
 *
 */
@Deprecated
public interface ITokenVerify extends IBaseVerify {
	/**
	 * Interface fields are implicitly public static final, so this single logger is shared by all
	 * implementations and default methods.
	 */
	Logger LOGGER = LoggerFactory.getLogger(ITokenVerify.class);
	
	/**
	 * 获取授权码
	 *
	 * @param grantType 授权类型
	 * @param clientId clientId
	 * @param clientSecret 密钥
	 * @param username 用户名(password模式需要)
	 * @param password 密码(password模式需要)
	 * @param scope 授权范围
	 * @param tenantId 租户ID
	 * @param systemId 系统ID
	 * @return
	 */
	APIResult<TokenEntity> accessToken(final String grantType, final String clientId, final String clientSecret, final String username, String password, String scope, final String tenantId, final String systemId);

	/**
	 * 验证访问令牌acceessToken的有效性.
	 *
	 * @param accessToken
	 *            AccessToke令牌
	 * 
	 * @return
	 */
	APIResult<String> verify(final String accessToken);

	/**
	 * 验证访问令牌accessToken的有效性.
	 *
	 * @param accessToken
	 *            AccessToke令牌
	 * @param checkAnon
	 *            是否进行匿名访问权限下配匹(含全局与匿名授权)
	 * @param checkApi
	 *            是否检验ApiPermisstion权限
	 * @param requestUrl
	 *            请求地址
	 * @return
	 */
	APIResult<String> verify(final String accessToken, final boolean checkAnon, final boolean checkApi, final String requestUrl);

	/**
	 * 请求上下文。
	 *
	 * @param accessToken
	 * @param username
	 * @param tenantId
	 * @return
	 */
	APIResult<Map<String, Object>> requestContext(final String accessToken, final String username, final String tenantId);

	/**
	 * 设置线程变量中的上下文对象。
	 *
	 * @param request
	 * @param accessToken
	 * @param clientId
	 * @param username 用户名
	 */
	default void setContextOne(final HttpServletRequest request, final String accessToken, final String clientId, final String username) {
		// 0.用于分布式日志记录
		setContextIp(request);
		setContextUri(request);

		// 1.设置访问令牌与客户端ID
		setContextAccessToken(accessToken);
		setContextClientId(clientId);

		// 获取当前租户，如果租户ID为空，有可能是系统租户。
		String currentTenantId = Optional.ofNullable(request.getHeader("X-Authorization-tenantid")).orElse(request.getParameter("tenantId"));
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("currentTenantId ==> {}", currentTenantId);
		}

		// 2. 请求上下文数据。
		APIResult<Map<String, Object>> contextResult = requestContext(accessToken, username, currentTenantId);
		// Only a null result is reported here; a non-null result with a failure state reaches
		// setContextAllInner, which throws a RuntimeException carrying its cause.
		if (null == contextResult) {
			throw new BaseException(StateEnum.ILLEGAL_TOKEN_RESPONSE_EMPTY.getCode(), StateEnum.ILLEGAL_TOKEN_RESPONSE_EMPTY.getText());
		}

		///3. 注册到线程安全的上下文对象
		setContextAllInner(contextResult.getState(), contextResult.getCause(), currentTenantId, contextResult.getData());
	}

	/**
	 * Makes no requestContext call: the state is fixed at SUCCESS and the data is trusted as
	 * given. An empty data map still makes setContextAllInner throw, with a null message.
	 */
	default void setContextOnce(final HttpServletRequest request, final String accessToken, final String clientId, final String systemId, final Map<String, Object> data) {
		// 0.用于分布式日志记录
		setContextIp(request);
		setContextUri(request);

		// 1.设置访问令牌、客户端ID与系统ID
		setContextAccessToken(accessToken);
		setContextClientId(clientId);
		setCurrentSystemId(systemId);

		// 获取当前租户，如果租户ID为空，有可能是系统租户。
		String currentTenantId = Optional.ofNullable(request.getHeader("X-Authorization-tenantid")).orElse(request.getParameter("tenantId"));

		///3. 注册到线程安全的上下文对象
		setContextAllInner(StateEnum.SUCCESS.getCode(), null, currentTenantId, data);
	}


	/**
	 * Succeeds only when state is SUCCESS and data is non-empty; an empty map counts as failure
	 * even with a success state.
	 */
	default void setContextAllInner(final int state, final String cause, final String currentTenantId, final Map<String, Object> data) {
		if (StateEnum.SUCCESS.getCode() == state && BeanUtils.isNotEmpty(data)) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("set current data {}", data);
			}

			PartyUserPo user = JacksonUtil.getDTOByObject(data.get("user"), PartyUserPo.class);
			PartyEmployeePo employee = JacksonUtil.getDTOByObject(data.get("employee"), PartyEmployeePo.class);
			// When an employee record is present, its email, mobile and wcAccount replace the
			// user's own values.
			if (BeanUtils.isNotEmpty(employee)) {
				user.setEmail(employee.getEmail());
				user.setMobile(employee.getMobile());
				user.setWcAccount(employee.getWcAccount());
			}

			ContextUtil.setCurrentUser(user);

			PartyPositionPo position = JacksonUtil.getDTOByObject(data.get("mainPosition"), PartyPositionPo.class);
			ContextUtil.setCurrentPosition(position);

			PartyOrgPo org = JacksonUtil.getDTOByObject(data.get("org"), PartyOrgPo.class);
			ContextUtil.setCurrentOrg(org);

			// The role entry is cast to a raw List, so it must be a list or null in the data map.
			List<DefaultPartyRolePo> roles = JacksonUtil.getDTOListByObject((List) data.get("role"), DefaultPartyRolePo.class);
			ContextUtil.setCurrentRole(roles);

			// 注册租户容器
			if (TenantUtil.isTenantEnabled()) {
				// Example: a request carrying tenant "t2" records "t2"; with no request tenant,
				// data's tenantId entry is used, or null when that entry is empty.
				if (StringUtil.isBlank(currentTenantId)) {
					// 如果租户ID为空，则默认为归属租户或系统租户。
					Object tenantId = data.get("tenantId");
					TenantContext.setTenantId(BeanUtils.isEmpty(tenantId) ? null : tenantId.toString());
				} else {
					// 记录访问的租户ID。
					TenantContext.setTenantId(currentTenantId);
				}

				Object isTenantAdmin = data.get("isTenantAdmin");
				// Parsed from its string form, so only text equal to "true" ignoring case gives
				// true; missing or empty means false.
				TenantContext.setTenantAdmin(Boolean.valueOf(BeanUtils.isEmpty(isTenantAdmin) ? "false" : isTenantAdmin.toString()));

				Object mainTenant = data.get("mainTenant");
				TenantContext.setMainTenant(BeanUtils.isEmpty(mainTenant) ? null : mainTenant);

				Object tenants = data.get("tenants");
				TenantContext.setTenants(BeanUtils.isEmpty(tenants) ? null : tenants);

				// Stores the first entry of tenants, treated as a list of maps, whose id equals
				// the chosen tenant id. Example: tenant "t2" with [{id:t1},{id:t2}] stores the
				// second map; with no match, no tenant record is set here.
				if (BeanUtils.isNotEmpty(tenants) && TenantContext.getTenantId() != null) {
					List<Map> list = (List<Map>) tenants;
					for (Map ten : list) {
						if (TenantContext.getTenantId().equals(ten.get("id"))) {
							TenantContext.setTenant(ten);
							break;
						}
					}
				}
			}

			// This replaces any system id set earlier in the same call chain, including the one
			// from setContextOnce, with the value of data's systemId entry.
			String systemId = MapUtil.getString(data, "systemId");
			ContextUtil.setCurrentSystemId(systemId);

			return;
		}

		throw new RuntimeException(cause);
	}

	/**
	 * IP地址。
	 * 
	 * @param request
	 */
	default void setContextIp(final HttpServletRequest request) {
		String ip = RequestUtil.getIpAddr(request);
		ContextUtil.setCurrentUserIp(ip);
	}

	/**
	 * 请求地址。
	 * 
	 * @param request
	 */
	default void setContextUri(final HttpServletRequest request) {
		// Example: context path "/app" and URI "/app/user/list" give "user/list". With an empty
		// context path the separator is "", so the whole URI is kept, including its leading slash.
		// A URI not containing "/app/" gives an empty string.
		String ctx = request.getContextPath();
		String href = StringUtils.substringAfter(request.getRequestURI(), StringUtil.isNotBlank(ctx) ? StringUtil.build(ctx, "/") : "");
		ContextUtil.setCurrentUri(href);
	}

	/**
	 * 设置线程安全访问令牌
	 * 
	 * @param accessToken
	 */
	default void setContextAccessToken(final String accessToken) {
		ContextUtil.setCurrentAccessToken(accessToken);
	}

	/**
	 * 设置线程安全客户端ID
	 * 
	 * @param clientId
	 */
	default void setContextClientId(final String clientId) {
		ContextUtil.setCurrentClientId(clientId);
	}

	/**
	 * 注册真实的clientId
	 * @param systemId
	 */
	default void setCurrentSystemId(final String systemId) {
		ContextUtil.setCurrentSystemId(systemId);
	}
}
