/*
 * Holds the settings for a fixed-rate run: initial delay, period, unit, and whether a failure
 * cancels later runs. It also keeps the future of the latest scheduled task, which only package
 * code such as FixedSchedHandler sets.
 */
package com.obviro.netview.service.schedule;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FixedScheduledItem implements IScheduledItem {

	long initialDelay = 0;
	/**
	 * Has no default, so period must be set positive and units set before scheduling, or
	 * scheduleAtFixedRate throws.
	 */
	long period;
	boolean cancelOnException;
	public long getInitialDelay() {
		return initialDelay;
	}
	public long getPeriod() {
		return period;
	}
	public TimeUnit getUnits() {
		return units;
	}
	
	@Override
	public ScheduledFuture<?> getFuture() {
		return future;
	}
	public boolean isCancelOnException() {
		return cancelOnException;
	}
	public void setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
	}
	public void setPeriod(long period) {
		this.period = period;
	}
	public void setUnits(TimeUnit units) {
		this.units = units;
	}
	
	void setFuture(ScheduledFuture<?> future) {
		this.future = future;
	}
	public void setCancelOnException(boolean cancelOnException) {
		this.cancelOnException = cancelOnException;
	}
	TimeUnit units;
	ScheduledFuture<?> future;
	
}
