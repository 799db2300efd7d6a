/*
 * Holds the delay and unit for a one-shot run, plus the future that ScheduleHandler stores after
 * scheduling. asSeconds and asMinutes build an item for a common unit.
 */
package com.obviro.netview.service.schedule;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledItem implements IScheduledItem {

	long delay = 0;
	TimeUnit units;
	ScheduledFuture<?> future;
	/**
	 * asMinutes(2), for example, gives a delay of 2 in TimeUnit.MINUTES; a directly constructed
	 * item has delay 0 and no unit.
	 */
	public static ScheduledItem asSeconds(long delay)
	{
		return create(delay, TimeUnit.SECONDS);
	}
	
	public static ScheduledItem asMinutes(long delay)
	{
		return create(delay, TimeUnit.MINUTES);
	}
	
	private static ScheduledItem create(long delay, TimeUnit unit)
	{
		ScheduledItem s = new ScheduledItem();
		s.setDelay(delay);
		s.setUnits(unit);
		return s;
	}
	
	public long getDelay()
	{
		return delay;
	}
	
	public TimeUnit getUnits() {
		return units;
	}
	
	@Override
	public ScheduledFuture<?> getFuture() {
		return future;
	}
	
    public void setDelay(long delay) {
		this.delay = delay;
	}
	public void setUnits(TimeUnit units) {
		this.units = units;
	}
	
	void setFuture(ScheduledFuture<?> future) {
		this.future = future;
	}
 
}
