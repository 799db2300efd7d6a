package com.obviro.nva.standalone;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Gives each request of a signed-in session its user, as a portal does: the remote user is the
 * id of the user signed in to the session ({@link StandAlonePortal#SESSION_USER_ID}); a request
 * of a session that nobody signed in to has none.
 */
public class StandAloneUserFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// getSession(false) does not create a session for a request that has none.
		HttpSession session = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getSession(false) : null;
		Object id = session != null ? session.getAttribute(StandAlonePortal.SESSION_USER_ID) : null;
		// Only a Long id names a user. Any other attribute value leaves the request unwrapped,
		// with no remote user.
		if (id instanceof Long) {
			// The remote user is the id as decimal text, e.g. 10158 becomes "10158".
			final String user = String.valueOf(id);
			request = new HttpServletRequestWrapper((HttpServletRequest) request) {
				@Override
				public String getRemoteUser() {
					return user;
				}

				@Override
				public Principal getUserPrincipal() {
					// A new principal is made on each call; its name is always the remote user.
					return new Principal() {
						public String getName() {
							return user;
						}
					};
				}
			};
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
