package com.obviro.netview.app.service.details;

/**
 * Service Details Panel marker interface
 */
public interface IServiceDetailsPanel {
	
	/**
	 * Message category shared by all details panel titles.
	 */
	public final static String MSG_CAT = "details.panel";

}
