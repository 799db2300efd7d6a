package com.obviro.nvcore.util;

import javax.faces.context.FacesContext;

/**
 * Makes a faces context current on a worker thread, so that code run off the request thread can
 * use it.
 */
public final class FacesContextBuilder {

	private static final FacesContextBuilder INSTANCE = new FacesContextBuilder();

	private FacesContextBuilder() {
	}

	public static FacesContextBuilder getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes the context current on this thread; null clears it.
	 */
	public void setThreadContext(FacesContext context) {
		// The context stays current on this thread until it is set again or cleared with null.
		Access.set(context);
	}

	/** reaches the protected setter of the current context */
	private abstract static class Access extends FacesContext {
		/**
		 * setCurrentInstance is protected in FacesContext, so only a subclass can reach it. Access
		 * is never instantiated.
		 */
		static void set(FacesContext context) {
			setCurrentInstance(context);
		}
	}
}
