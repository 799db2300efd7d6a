/*
 * Turns a BeanSummary into its icon path. A remote icon is prefixed with the remote icon path for
 * the summary's domainId; otherwise the plain icon is returned. BeanSummaryLocator.fixIcon
 * attaches the one shared instance to summaries that carry a remote icon.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.common.view.IconViewFunction;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.pattern.IResolver;

/**
 * BeanSummary Resolver for the remote icon.<br>
 */
public class BeanSummaryIconResolver implements IResolver<BeanSummary, String> {
	private static final BeanSummaryIconResolver instance;
	
	static {
		instance = new BeanSummaryIconResolver ();
	}

	/**
	 * Returns the global instance of this BeanSummaryIconResolver.
	 */
	public static BeanSummaryIconResolver getInstance () {
		return instance;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.obviro.transport.pattern.IResolver#resolve(java.lang.Object)
	 */
	@Override
	public String resolve (BeanSummary obj) {
		// obj must not be null; domainId may be null when the summary came through
		// BeanSummaryLocator.locateMap.
		if (obj.getRemoteIcon () != null) {
			return IconViewFunction.getRemoteIconPath(obj.domainId) + obj.getRemoteIcon ();
		}
		return obj.getIcon ();
	}
}
