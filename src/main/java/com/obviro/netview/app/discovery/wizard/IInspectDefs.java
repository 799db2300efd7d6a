/*
 * Names the message catalogs and image files used by the inspection step of the discovery wizard.
 */
package com.obviro.netview.app.discovery.wizard;

public interface IInspectDefs {

	// Message Catalog Names
	public static final String INSPECT_VIEW_MSG_CAT = "wizard.discovery.inspect";

	// Message Catalog Names
	public static final String INSPECT_VIEW_DEVICE_MSG_CAT = "wizard.discovery.inspect.device";

	// Image Defintions
	public static final String INSPCT_IMAGE_DIR = "/images/discovery/";
	/**
	 * These four are bare file names; INSPCT_IMAGE_DIR holds their folder.
	 */
	public static final String INSPCT_IMAGE_GEAR = "gear.png";
	public static final String INSPCT_IMAGE_ERROR = "failed.png";
	public static final String INSPCT_IMAGE_SUCCESS = "tick-circle-frame.png";
	public static final String INSPCT_IMAGE_WARNING = "warning.png";

	/**
	 * These carry full paths beginning at /images.
	 */
	public static final String CLEAR_ICON = "/images/clear.gif";
	public static final String RUNNING_ICON = "/images/job/running.gif";
	public static final String PENDING_ICON = "/images/application/hourglass.png";
	public static final String ENDED_ICON = "/images/application/tick.png";
	public static final String ABORT_ICON = "/images/application/redesclamation.png";

	public static final String FIX_ERROR_ICON = "/images/discovery/wrench--error.gif";
	public static final String FIX_WARNING_ICON = "/images/discovery/wrench--exclamation.png";
	
	//Actual value (rather than the full URL!!)
	
	public static final String INSPECTION_DEVICE_EXCLAMATION_ICON = "redesclamation.png";
	/**
	 * Bare names of the same files that ENDED_ICON and ABORT_ICON give with their full paths.
	 */
	public static final String INSPECTION_DEVICE_READY_ICON = "tick.png";

}
