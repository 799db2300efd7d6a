package com.obviro.nvcore.common;

import java.io.Serializable;

/**
 * A span of time: an amount of a unit, e.g. 30 minutes.
 */
public class TimeDuration implements Serializable {
	private static final long serialVersionUID = -6120431779542713207L;

	private final long duration;
	private final TimeUnit unit;

	public TimeDuration(long duration, TimeUnit unit) {
		this.duration = duration;
		this.unit = unit;
	}

	public static TimeDuration create(long duration, TimeUnit unit) {
		return new TimeDuration(duration, unit);
	}

	public long getDuration() {
		return duration;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TimeDuration))
			return false;
		TimeDuration o = (TimeDuration) obj;
		// Units are enum constants, so comparing by identity is enough.
		return duration == o.duration && unit == o.unit;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int like Long.hashCode, then mixes in the unit; equal spans give
		// equal hashes.
		return (int) (duration ^ (duration >>> 32)) * 31 + (unit != null ? unit.hashCode() : 0);
	}

	@Override
	public String toString() {
		// E.g. 30 MINUTES prints "30 Minutes"; a null unit prints "30 " with a trailing space.
		return duration + " " + (unit != null ? unit.getDescription() : "");
	}
}
