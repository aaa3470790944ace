/*
 * Contract for token issuing and verification whose default methods fill the request context from
 * token data. Implementations supply accessToken, both verify overloads, requestContext and
 * isConvertEnabled. setContextOne fetches the context map through requestContext, while
 * setContextOnce takes a map the caller already holds. Both first record the IP, URI, token and
 * client id, then call setContextAllInner, which maps the user, employee, mainPosition, org and
 * role entries to party entities, resolves the tenant and sets the system id. A non-success state
 * or empty data ends in a RuntimeException carrying the cause.
 */
package com.lc.ibps.cloud.oauth.client.handler;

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
import com.lc.ibps.cloud.oauth.client.service.IBaseVerify;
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
 *  Token验证
 */
public interface ITokenVerify extends IBaseVerify{
	
	/**
	 * 日志
	 */
	public final static Logger LOGGER = LoggerFactory.getLogger(ITokenVerify.class);

	/**
	 * 是否转换。前端传过来的结构和后端接收的结构名称、类型不对等时，需要转换。如果需要直接字符串赋值，需要重写本方法，返回false。
	 */
	public boolean isConvertEnabled();
	
	/**
	 * 根据获取 accessToken token。<br>
	 * 
	 * @param grantType
	 * @param clientId
	 * @param clientSecret
	 * @param username
	 * @param password
	 * @param scope
	 * @return
	 */
	public APIResult<TokenEntity> accessToken(String grantType,String clientId,String clientSecret,String username,String password,String scope,String redirectUri,String code);
	
	/**
	 * 验证token是否合法，包括是否过期和是否主动失效。
	 * 
	 * @param accessToken
	 * @return
	 */
	public APIResult<String> verify(String accessToken);
	
	/**
	 * 验证token是否合法，带租户信息
	 * 
	 * @param accessToken
	 * @return
	 */
	public APIResult<String> verify( String accessToken,boolean expire,boolean del ,String tenantId);
	
	/**
	 * 加载当前用户信息。
	 * 
	 * @param request
	 * @param accessToken
	 * @param clientId
	 * @param username
	 */
	default void setContextOne(HttpServletRequest request, String accessToken,String clientId, String username){
		// 获取请求信息
		setContextIp(request);
		// Stores the request URI without the context path, as computed in setContextUri.
		setContextUri(request);
		
		setContextAccessToken(accessToken);
        setContextClientId(clientId);
        //租户信息
        String currentTenantId=Optional.ofNullable(request.getHeader("X-Authorization-tenantid")).orElse(request.getParameter("tenantId"));
        if(LOGGER.isDebugEnabled()) {
        	LOGGER.debug("currentTenantId ==> {}", currentTenantId);
        }
        // A null result becomes a BaseException. Otherwise the result's state, cause and data are
        // passed on, so a failed lookup surfaces as a RuntimeException carrying its cause.
        APIResult<Map<String, Object>> contextResult = requestContext(accessToken, username,currentTenantId); // 根据应用ID和令牌获取用户上下文信息
        if (null == contextResult) {
            throw new BaseException(StateEnum.ILLEGAL_TOKEN_RESPONSE_EMPTY.getCode(), StateEnum.ILLEGAL_TOKEN_RESPONSE_EMPTY.getText());
        }
        
        setContextAllInner(contextResult.getState(), contextResult.getCause(),currentTenantId, contextResult.getData());
	}
	
	/**
	 * 加载当前用户信息。
	 * 
	 * @param request
	 * @param accessToken
	 * @param clientId
	 * @param systemId 
	 * @param data
	 */
	default void setContextOnce(HttpServletRequest request, String accessToken,String clientId, String systemId, Map<String, Object> data){
		// 获取请求信息
		setContextIp(request);
		setContextUri(request);
		
		setContextAccessToken(accessToken);
        setContextClientId(clientId);
        // A successful setContextAllInner sets the system id again from the data map's systemId
        // entry, replacing this one.
        setCurrentSystemId(systemId);
        //租户信息
        String currentTenantId=Optional.ofNullable(request.getHeader("X-Authorization-tenantid")).orElse(request.getParameter("tenantId"));
        
        // The state is forced to SUCCESS, so only empty data can fail here, and it then throws a
        // RuntimeException with a null message.
        setContextAllInner(StateEnum.SUCCESS.getCode(), null,currentTenantId, data);
	}
	
	/**
	 * 加载当前用户信息。
	 * 
	 * @param state
	 * @param cause
	 * @param currentTenantId
	 * @param data
	 */
	default void setContextAllInner(int state, String cause,String currentTenantId,Map<String, Object> data){
		// Both a SUCCESS state and non-empty data are required; anything else goes to the throwing
		// else branch.
		if (StateEnum.SUCCESS.getCode() == state && BeanUtils.isNotEmpty(data)) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("set current data {}",data);
			}
            // 设置当前用户信息
			PartyUserPo user = null;
			// isConvertEnabled picks between Jackson DTO conversion and a JSON string round trip
			// through the entity's fromJsonString. It is called again for each entity.
			if(isConvertEnabled()) {
				user = JacksonUtil.getDTOByObject(data.get("user"), PartyUserPo.class);
			}else {
				user = PartyUserPo.fromJsonString(JacksonUtil.toJsonString(data.get("user")));
			}
			
			
			PartyEmployeePo employee = null;
			if(isConvertEnabled()) {
				employee = JacksonUtil.getDTOByObject(data.get("employee"), PartyEmployeePo.class);
			}else {
				employee = PartyEmployeePo.fromJsonString(JacksonUtil.toJsonString(data.get("employee")));
			}
			// When an employee entry is present, its email, mobile and wcAccount replace the
			// user's values before the user is stored.
			if(BeanUtils.isNotEmpty(employee)) {
				user.setEmail(employee.getEmail());
				user.setMobile(employee.getMobile());
				user.setWcAccount(employee.getWcAccount());
			}
			ContextUtil.setCurrentUser(user);

			PartyPositionPo position = null;
			if(isConvertEnabled()) {
				position = JacksonUtil.getDTOByObject(data.get("mainPosition"), PartyPositionPo.class);
			}else {
				position = PartyPositionPo.fromJsonString(JacksonUtil.toJsonString(data.get("mainPosition")));
			}
			ContextUtil.setCurrentPosition(position);

			PartyOrgPo org = null;
			if(isConvertEnabled()) {
				org = JacksonUtil.getDTOByObject(data.get("org"), PartyOrgPo.class);
			}else {
				org = PartyOrgPo.fromJsonString(JacksonUtil.toJsonString(data.get("org")));
			}
			ContextUtil.setCurrentOrg(org);

			List<DefaultPartyRolePo> roles = null;
			if(isConvertEnabled()) {
				// The role entry is cast to a raw List for the DTO conversion; the other branch
				// parses it as a JSON array.
				roles = JacksonUtil.getDTOListByObject((List) data.get("role"), DefaultPartyRolePo.class);
			}else {
				roles = DefaultPartyRolePo.fromJsonArrayString(JacksonUtil.toJsonString(data.get("role")));
			}
			ContextUtil.setCurrentRole(roles);
			
			//增加多租户
			if(TenantUtil.isTenantEnabled()) {
				Object tenants = data.get("tenants");
				// 请求指定的租户须属于当前用户的租户
				boolean ownTenant = false;
				// The requested tenant is used only if it matches the "id" of one of the user's
				// tenant maps. With tenants A and B, a request for B sets B; a request for C falls
				// back to the data map's tenantId entry.
				if(StringUtil.isNotBlank(currentTenantId) && BeanUtils.isNotEmpty(tenants)) {
					for (Map tenant : (List<Map>) tenants) {
						if(tenant != null && currentTenantId.equals(tenant.get("id"))) {
							ownTenant = true;
							break;
						}
					}
				}
				//如果没有赋值或不属于当前用户的租户，需要赋值
				if(!ownTenant){
					Object tenantId = data.get("tenantId");
					TenantContext.setTenantId(BeanUtils.isEmpty(tenantId)?null:tenantId.toString());
				}else {
					TenantContext.setTenantId(currentTenantId);	
				}
				//租户管理员
				Object isTenantAdmin = data.get("isTenantAdmin");
				// Boolean.valueOf gives true only for the text "true" in any case; a missing or
				// empty value gives false.
				TenantContext.setTenantAdmin(Boolean.valueOf(BeanUtils.isEmpty(isTenantAdmin)?"false":isTenantAdmin.toString()));
				//主租户
				Object mainTenant = data.get("mainTenant");
				TenantContext.setMainTenant(BeanUtils.isEmpty(mainTenant)?null:mainTenant);
				//多租户
				TenantContext.setTenants(BeanUtils.isEmpty(tenants)?null:tenants);	
				
				// The first tenant map whose id equals the resolved tenant id becomes the current
				// tenant. If no map matches, for example after a fallback, no tenant is set.
				if(BeanUtils.isNotEmpty(tenants) && TenantContext.getTenantId() != null) {
					List<Map> list = (List<Map>) tenants;
					// 取第一个与当前租户ID相同的租户
					for (Map tenant : list) {
						if(TenantContext.getTenantId().equals(tenant.get("id"))) {
							TenantContext.setTenant(tenant);
							break;
						}
					}
				}
			}
			
			String systemId = MapUtil.getString(data, "systemId");
            ContextUtil.setCurrentSystemId(systemId);
		} else {
            // The cause passed in becomes the exception message, and that message may be null.
            throw new RuntimeException(cause);
        }
	}

	/**
	 * 获取当前上下文信息。
	 * 
	 * @param accessToken
	 * @param username
	 * @return
	 */
	public APIResult<Map<String, Object>> requestContext(String accessToken,String username,String currentTenantId);
	
	default void setContextIp(HttpServletRequest request) {
		String ip = RequestUtil.getIpAddr(request);
        ContextUtil.setCurrentUserIp(ip);
	}
	default void setContextUri(HttpServletRequest request) {
		String ctx = request.getContextPath();
		// Strips everything up to the context path and its trailing slash: with context "/app" and
		// URI "/app/api/x" the result is "api/x". A blank context path leaves the whole URI,
		// leading slash included.
		String href = StringUtils.substringAfter(request.getRequestURI(), (StringUtil.isNotBlank(ctx) ? StringUtil.build(ctx, "/") : ""));
		ContextUtil.setCurrentUri(href);
	}
	default void setContextAccessToken(String accessToken) {
		ContextUtil.setCurrentAccessToken(accessToken);
	}
	default void setContextClientId(String clientId) {
		ContextUtil.setCurrentClientId(clientId);
	}

	default void setCurrentSystemId(String systemId) {
		ContextUtil.setCurrentSystemId(systemId);
	}
}
