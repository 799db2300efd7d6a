/*
 * Declares the setup hook that configure wizard steps implement.
 */
package com.obviro.netview.app.configure.wizard;

public interface IConfigureStep {
	void initialize();
}
