/*
 * Callback pair reporting whether a save succeeded or failed with an error.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.transport.error.NVSError;

public interface IBOSaveListener {
	public void onSaveSuccess();
	public void onSaveFail(NVSError error);
}
