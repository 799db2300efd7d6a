/*
 * Disposable listener that is handed response strings through postResponse.
 */
package com.obviro.netview.controllers.support;

import com.icesoft.faces.context.DisposableBean;

public interface ITerminalListener extends DisposableBean {
	void postResponse(String response);
}
