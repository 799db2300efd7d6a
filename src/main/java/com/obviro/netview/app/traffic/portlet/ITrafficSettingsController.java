/*
 * Single callback that lets a settings panel ask its owner to close it.
 */
package com.obviro.netview.app.traffic.portlet;

public interface ITrafficSettingsController {

	void closeSettingsPanel();

}
