/*
 * Base class for scheduler parameter views; each reports not standalone unless overridden.
 */
package com.obviro.netview.ui.component.rc.schedule;

import java.io.Serializable;

public abstract class AbstractSchedulerParamsView<T extends Serializable> implements ISchedulerParams<T>  {

	@Override
	public boolean isStandalone() {
		return false;
	}

}
