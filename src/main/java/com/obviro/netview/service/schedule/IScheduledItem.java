/*
 * Exposes the future of a scheduled task so callers can cancel or inspect it.
 */
package com.obviro.netview.service.schedule;

import java.util.concurrent.ScheduledFuture;

public interface IScheduledItem {

	public ScheduledFuture<?> getFuture();
}
