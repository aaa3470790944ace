/*
 * Servlet filter that authenticates each request by its access token before it may continue down
 * the chain. A request passes untouched when validation is disabled, when its URI is ignored, or
 * when its X-Authorization-anonymous header equals the configured anonymous secret. Otherwise one
 * token is picked from two headers and two parameters and verified together with the tenant id. On
 * success the user or client context is loaded through tokenVerify and the logging MDC, and the
 * request continues with both token headers set. A blank token, a failed verification or an
 * exception raised before the chain is entered gets a 401 JSON APIResult body instead.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;

/**
 *  access_token 验证器，所有的请求都要真正的将accessTokenContext的上下文信息登录进去.
 */
public class AccessTokenValidatorFilter extends AbstractFilter implements Ordered {
	
	private static final Logger logger = LoggerFactory.getLogger(AccessTokenValidatorFilter.class);
	
    /**
     * Supplies the anonymous secret that the X-Authorization-anonymous header is compared against;
     * injected lazily.
     */
    @Autowired
    @Lazy
    private SecrectConfig secrectConfig;

    @Override
    public int getOrder() {
        // Under Spring's Ordered convention lower values run first, so this filter runs after any
        // ordered filter with a value below 20.
        return 20;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("accessTokenValidatorFilter initial.");
        }
    }

    /**
     * 日志中隐藏令牌内容，只保留是否为空的信息。
     */
    private static String maskToken(String token) {
        // Null, empty or whitespace tokens are returned as they are, so the logs still show that a
        // token was absent. Any other token becomes the fixed mask, so no token value reaches the
        // debug log.
        return StringUtil.isBlank(token) ? token : "******";
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Set before getParameter is called further down, because the request encoding only
        // affects parameter parsing if it is set before parameters are first read.
        httpRequest.setCharacterEncoding("UTF-8");
        httpResponse.setCharacterEncoding("UTF-8");

        String uri = httpRequest.getRequestURI();
        // 不可用的情况或忽略的路径
        if (!authorizationConfig.isValidatorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
        	if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is ignore.", uri);
            }
        	chain.doFilter(request, response);
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("oauth client validate accessToken filter, request id: {}.", ContextUtil.getId());
            logger.debug("oauth client validate accessToken filter, thread id: {}.", Thread.currentThread().getId());
            logger.debug("oauth client validate accessToken filter, request path: {}.", uri);
            logger.debug("authorization enable is {}.", authorizationConfig.isEnable());
            logger.debug("ignoreUrls has {}.", JacksonUtil.toJsonString(authorizationConfig.getIgnoreUrls()));
        }

        // The loop only feeds the trace log; enumerating the header names changes nothing.
        Enumeration<String> headers = httpRequest.getHeaderNames();
        while (headers.hasMoreElements()) {
            String headerName = headers.nextElement();
            if (logger.isTraceEnabled()) {
            	logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
            }
        }

        // 优先从请求头中获取（头部匿名标识校验）(适用于不需要验证、不需要X-Authorization-access_token)
        String anonymousHeader = httpRequest.getHeader("X-Authorization-anonymous");
        String anonymousSecrectValue = secrectConfig.getAnonymousSecretValue();
        // The header must be non-blank and match the secret exactly, case included. The chain then
        // runs with no context loaded, so downstream code sees no current user.
        if (StringUtil.isNotBlank(anonymousHeader) && anonymousSecrectValue.equals(anonymousHeader)) {
            if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is anonymous.", uri);
            }
            chain.doFilter(request, response); // 不校验登录状态
            return;
        }

        // 优先从请求头中获取（不区分大小写）
        String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
        String accessTokenHeaderNormal = httpRequest.getHeader("X-Authorization-access-token");
        String accessTokenParameter = httpRequest.getParameter("access_token");
        String accessTokenNfdw = httpRequest.getParameter("access-token");
        String systemId = httpRequest.getHeader("X-Authorization-systemid");

        if (logger.isDebugEnabled()) {
            logger.debug("authorization header {} is {}.", "X-Authorization-access_token", maskToken(accessTokenHeader));
            logger.debug("authorization header {} is {}.", "X-Authorization-access-token", maskToken(accessTokenHeaderNormal));
            logger.debug("authorization parameter {} is {}.", "access_token", maskToken(accessTokenParameter));
        }

        // getAccessToken reduces the four candidates to the single token used from here on.
        String accessToken = getAccessToken(accessTokenHeader, accessTokenHeaderNormal, accessTokenParameter, accessTokenNfdw);
        if (logger.isDebugEnabled()) {
            logger.debug("authorization accessToken is {}.", maskToken(accessToken));
        }
        // With no token the chain is never called. The body carries the ILLEGAL_TOKEN state and
        // the localized message under the key "state." plus that code, and the API call is logged
        // with "illegal" client and user placeholders and the caller's IP.
        if (StringUtil.isBlank(accessToken)) {
            @SuppressWarnings("rawtypes")
			APIResult result = new APIResult();
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            result.setCause(I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())));

            String clientIp = RequestUtil.getIpAddr(httpRequest);
            super.logApiInvoke(uri, "illegal", "illegal", clientIp, "N", StateEnum.ILLEGAL_TOKEN.getText());

            logger.error(StringUtil.build(I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())), ":", uri));
            // 返回错误前，最好设置一下http状态码
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // 设置http响应码
            httpResponse.setContentType("application/json");
            httpResponse.getWriter().print(result.toString());
            response.getWriter().flush();
        } else {
            // Exceptions from later filters or handlers are thrown on; only those raised before
            // chain.doFilter are answered below with 401.
            boolean chainCalled = false;
            try {
            	// 多租户传递tenantId参数
            	String currentTenantId=Optional.ofNullable(httpRequest.getHeader("X-Authorization-tenantid")).orElse(httpRequest.getParameter("tenantId"));
                APIResult<String> tokenResult = tokenVerify.verify(accessToken, true, false,currentTenantId);
                if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) { // 不为空且状态码为成功才行
                    // The verify result must carry the "grant.type" variable; clientId defaults to
                    // an empty string when it is missing or empty.
                    String grantType = tokenResult.getVariable("grant.type").toString();
                    String username = tokenResult.getData();
                    String clientId = BeanUtils.isEmpty(tokenResult.getVariable("clientId")) ? "" : tokenResult.getVariable("clientId").toString();
                    if (logger.isDebugEnabled()) {
                        logger.debug("authorization grant type is {}.", grantType);
                        logger.debug("authorization value is {}.", username);
                    }
                    // User grant types put a desensitized "user." uid into the MDC. setContextOnce
                    // then loads the full user context from the "context" variable of the verify
                    // result, so no further context request is made.
                    if ("authorization_code".equalsIgnoreCase(grantType)
                            || "password_credentials".equalsIgnoreCase(grantType)
                            || "authorization_nfdw".equalsIgnoreCase(grantType)) {

                        Map<String, String> outContextMap = new HashMap<>();
                        outContextMap.put("uid", StringUtil.build("user.", StringFormater.desensitizMobile(username)));
                        LogUtil.setMDC(outContextMap);

                    	tokenVerify.setContextOnce(httpRequest, accessToken, clientId, systemId,(Map<String, Object>)tokenResult.getVariable("context"));

                    } else if ("client_credentials".equalsIgnoreCase(grantType)) {
                        Map<String, String> outContextMap = new HashMap<>();
                        outContextMap.put("uid", StringUtil.build("client.", StringFormater.desensitizMobile(clientId)));
                        LogUtil.setMDC(outContextMap);
                        tokenVerify.setContextClientId(clientId);
                        tokenVerify.setContextAccessToken(accessToken);
                    } else {
                        logger.warn("This grant type {} has not user info.", grantType);
                    }
                    // Both header spellings are added, so downstream code finds the token in
                    // headers even when it arrived as a parameter.
                    HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
                    mutableRequest.addHeader("X-Authorization-access_token", accessToken);
                    mutableRequest.addHeader("X-Authorization-access-token", accessToken);
                    chainCalled = true;
                    chain.doFilter(mutableRequest, response);
                } else if (StateEnum.ILLEGAL_LIMIT_STATE.getCode() == tokenResult.getState()) {
                    httpRequest.setAttribute("login.temporary", true);
                    chainCalled = true;
                    chain.doFilter(httpRequest, response);
                } else {
                    // Any other state is rejected by returning the verification result itself as
                    // the 401 body.
                    logger.error(tokenResult.toJsonString());
                    httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // 设置http响应码
                    response.setContentType("application/json");
                    response.getWriter().print(tokenResult.toString());
                    response.getWriter().flush();
                }
            } catch (BaseException e) {
                // BaseException is caught before the general handler and answered with the ERROR
                // state and the bare exception message.
                if (chainCalled) {
                    throw e;
                }
            	@SuppressWarnings("rawtypes")
				APIResult result = new APIResult();
                result.setState(StateEnum.ERROR.getCode());
                result.setCause(e.getMessage());
                logger.error(e.getMessage(), e);
                // 这里也要返回精准状态码
                httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // 设置http响应码
                httpResponse.setContentType("application/json");
                httpResponse.getWriter().print(result.toString());
                response.getWriter().flush();
            } catch (Exception e) {
                // Other exceptions are answered with the ILLEGAL_REQUEST state and a cause made of
                // the message, a colon and the URI.
                if (chainCalled) {
                    throw e;
                }
            	@SuppressWarnings("rawtypes")
				APIResult result = new APIResult();
                result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
                result.setCause(StringUtil.build(e.getMessage(), ":", uri));
                logger.error(e.getMessage(), e);
                // 返回未授权状态码
                httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // 设置http响应码
                httpResponse.setContentType("application/json");
            	httpResponse.getWriter().print(result.toString());
                response.getWriter().flush();
            }
        }
    }
}
