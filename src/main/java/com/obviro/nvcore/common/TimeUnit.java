package com.obviro.nvcore.common;

/**
 * Units of a time span. The int value is the code the server stores with a span (time units of
 * dashboards, monitors, filters, retention).
 */
public enum TimeUnit {
	SECONDS(1, "Seconds"),
	MINUTES(2, "Minutes"),
	HOURS(3, "Hours"),
	DAYS(4, "Days"),
	WEEKS(5, "Weeks"),
	MONTHS(6, "Months"),
	/**
	 * The codes are not in declaration order (QUARTERS is 8, YEARS 7); only the int value is
	 * stored, so constants may be reordered but codes must not change.
	 */
	QUARTERS(8, "Quarters"),
	YEARS(7, "Years");

	private final int value;
	private final String description;

	private TimeUnit(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int intValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @throws IllegalArgumentException for a code of no unit
	 */
	public static TimeUnit fromIntValue(int value) {
		// Linear search; there are only eight units.
		for (TimeUnit u : values())
			if (u.value == value)
				return u;
		throw new IllegalArgumentException("No time unit of code " + value);
	}
}
