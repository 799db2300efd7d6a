package com.obviro.netview.app.configure.wizard;

/**
 * definitions for settings for embedded panels and popups
 * 
 */
public interface IConfigureDefs {
	public static final int WIZARD_HEIGHT = 565;
	public static final int WIZARD_WIDTH = 850;
	/**
	 * Step content is 15 pixels shorter than the wizard, e.g. 565 - 15 = 550.
	 */
	public static final int WIZARD_STEP_HEIGHT = WIZARD_HEIGHT - 15;
	/**
	 * Step content is 12 pixels narrower than the wizard, e.g. 850 - 12 = 838, the width used by
	 * the services step panel.
	 */
	public static final int WIZARD_STEP_WIDTH = WIZARD_WIDTH - 12;
}
