/*
 * Fluent builder for an UpdateInterval. It collects a timeout, an active flag and a listener
 * expression string. build creates the component once, reuses it on later calls, and pushes all
 * three values into it. After build, the active and timeout calls also update that component
 * directly.
 */
package com.obviro.web.component.common;

import com.obviro.web.component.builders.base.IBaseBuilder;

import javax.faces.component.UIComponent;

public class UpdateIntervalBuilder implements IBaseBuilder {
	String listener;
	UpdateInterval reference;
	boolean active;
	int timeout;

	/**
	 * Setting an interval also switches the poller on.
	 */
	public UpdateIntervalBuilder every(int seconds, String listener) {
		this.timeout = seconds;
		this.listener = listener;
		this.active = true;
		return this;
	}

	public UpdateIntervalBuilder active(boolean active) {
		this.active = active;
		if (reference != null) {
			reference.setActive(active);
		}
		return this;
	}

	public UpdateIntervalBuilder timeout(int seconds) {
		timeout = seconds;
		if (reference != null) {
			reference.setTimeout(seconds);
		}
		return this;
	}

	public <T extends UIComponent> T build() {
		if (reference == null) {
			reference = new UpdateInterval();
		}
		// On a reused component setTimeout sets the changed flag only if the value differs.
		reference.setTimeout(timeout);
		reference.setActive(active);
		reference.setUpdateListener(listener);
		@SuppressWarnings("unchecked")
		T t = (T) reference;
		return t;
	}

}
