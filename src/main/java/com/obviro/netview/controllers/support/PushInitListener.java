/*
 * Declares one callback that hands a PushWorker to the implementer.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.controllers.PushWorker;

public interface PushInitListener {
	public void pushInitialized(PushWorker worker);
}
