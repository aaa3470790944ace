/*
 * Starts a Spring context from this configuration class and prints an access token from each
 * ITenantTokenService bean. It then serves HTTP through embedded Jetty. Every request first passes
 * a filter that clears the per-thread user and tenant context once the rest of the chain returns.
 * Next comes the AccessTokenValidatorFilter bean, and last ExampleServlet. The servlet issues
 * tokens, cleans a user cache, or echoes as JSON the context the validator left on the thread.
 */
package com.lc.ibps.cloud.oauth.example;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.handler.impl.DefaultTenantTokenService;
import com.lc.ibps.cloud.oauth.client.service.impl.DefaultCleanService;
import com.lc.ibps.cloud.oauth.server.provider.LocalOAuthServer;
import com.lc.ibps.cloud.oauth.server.provider.LocalServiceTokenVerify;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 *  示例：Spring上下文与嵌入式Jetty，访问令牌过滤器在所有请求之前。
 */
@Configuration
@PropertySource("classpath:example.properties")
@Import({ AppUtil.class, AuthorizationConfig.class, SecrectConfig.class, LocalOAuthServer.class, LocalServiceTokenVerify.class,
		AccessTokenValidatorFilter.class, DefaultTenantTokenService.class,
		com.lc.ibps.cloud.oauth.client.service.impl.DefaultTenantTokenService.class, DefaultCleanService.class })
public class ExampleApplication {

	public static void main(String[] args) throws Exception {
		// The constructor refreshes the context at once, so every imported bean exists before the
		// loop below looks them up.
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleApplication.class);
		// Two imported classes implement ITenantTokenService, one in client.handler.impl and one
		// in client.service.impl, so one token is printed for each. An exception from
		// getAccessToken is not caught and ends main before Jetty starts.
		for (ITenantTokenService service : context.getBeansOfType(ITenantTokenService.class).values()) {
			System.out.println(service.getClass().getName() + " access token: " + service.getAccessToken());
		}

		ServletContextHandler handler = new ServletContextHandler();
		// Jetty reuses its threads: the context of a request is cleared once it is answered.
		Filter clear = (request, response, chain) -> {
			try {
				chain.doFilter(request, response);
			} finally {
				ContextUtil.clearAll();
				TenantContext.clearAll();
			}
		};
		// This filter is added before the validator, so its finally block runs last: after the
		// validator has filled the context and the servlet has read it. Only REQUEST dispatches
		// match, so forwards, includes and error dispatches pass neither filter.
		handler.addFilter(new FilterHolder(clear), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The Spring bean is registered rather than a new instance, because only Spring injection
		// fills its authorizationConfig and tokenVerify fields.
		handler.addFilter(new FilterHolder(context.getBean(AccessTokenValidatorFilter.class)), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The servlet is mapped to every path and picks its action from the URI itself.
		handler.addServlet(new ServletHolder(new ExampleServlet(context)), "/*");

		// server.port comes from the Spring Environment, which holds example.properties alongside
		// system properties and environment variables; it falls back to 8080 when unset.
		Server server = new Server(context.getEnvironment().getProperty("server.port", Integer.class, 8080));
		server.setHandler(handler);
		server.start();
		// Blocks the main thread until the server stops.
		server.join();
	}

	/**
	 * 应用的部分：/oauth/token 发放令牌，/api/user/cache/clean 清除用户缓存，其他地址返回过滤器设置的上下文。
	 */
	static class ExampleServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		/**
		 * HttpServlet is Serializable; transient keeps the Spring context out of the serialized
		 * form.
		 */
		private final transient ApplicationContext context;

		ExampleServlet(ApplicationContext context) {
			this.context = context;
		}

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			Object answer;
			// getRequestURI is the path without the query string, compared exactly, so
			// /oauth/token/ falls through to the context echo. The validator lets /oauth/token
			// pass without any token, as AccessTokenValidatorFilterTest shows.
			if ("/oauth/token".equals(request.getRequestURI())) {
				// Parameters that are missing reach accessToken as null, and its answer is
				// serialized unchanged below.
				answer = context.getBean(LocalOAuthServer.class).accessToken(request.getParameter("grant_type"), request.getParameter("client_id"),
						request.getParameter("client_secret"), request.getParameter("username"), request.getParameter("password"), null, null, null);
			} else if ("/api/user/cache/clean".equals(request.getRequestURI())) {
				// A RuntimeException is turned into an error entry in a normal answer instead of
				// reaching Jetty. One example is the NotRequiredI18nException with state 401 that
				// an unknown token causes.
				try {
					context.getBean(ICleanService.class).cleanUserCache(request.getParameter("userId"));
					answer = Collections.singletonMap("result", "success");
				} catch (RuntimeException e) {
					answer = Collections.singletonMap("error", e.getMessage());
				}
			} else {
				// LinkedHashMap keeps the keys in this order in the JSON. Values the filter did
				// not set stay null: a client token, for example, fills clientId but leaves user
				// null.
				Map<String, Object> current = new LinkedHashMap<>();
				current.put("user", ContextUtil.getCurrentUser());
				current.put("org", ContextUtil.getCurrentOrg());
				current.put("position", ContextUtil.getCurrentPosition());
				current.put("roles", ContextUtil.getCurrentRole());
				current.put("clientId", ContextUtil.getCurrentClientId());
				current.put("accessToken", ContextUtil.getCurrentAccessToken());
				current.put("systemId", ContextUtil.getCurrentSystemId());
				current.put("uri", ContextUtil.getCurrentUri());
				current.put("userIp", ContextUtil.getCurrentUserIp());
				current.put("tenantId", TenantContext.getTenantId());
				current.put("tenant", TenantContext.getTenant());
				current.put("X-Authorization-access_token", request.getHeader("X-Authorization-access_token"));
				// The validator sets this attribute to true for a limited login, whose user stays
				// null.
				current.put("login.temporary", request.getAttribute("login.temporary"));
				answer = current;
			}
			// Status is left at 200 in every branch, and the content type is set before getWriter
			// is called.
			response.setContentType("application/json");
			response.getWriter().print(JacksonUtil.toJsonString(answer));
		}
	}
}
