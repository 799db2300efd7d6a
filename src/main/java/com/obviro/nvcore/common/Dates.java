package com.obviro.nvcore.common;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic.
 */
public final class Dates {

	/** units of {@link Dates#compute(Unit, int)} */
	public enum Unit {
		/**
		 * Adds calendar days and keeps the time of day, so a day across a daylight saving change
		 * is not always 24 hours.
		 */
		DAY(Calendar.DAY_OF_MONTH);

		final int calendarField;

		private Unit(int calendarField) {
			this.calendarField = calendarField;
		}
	}

	private Dates() {
	}

	/**
	 * The date the given amount of units from now; a negative amount lies in the past.
	 */
	public static Date compute(Unit unit, int amount) {
		// Uses the default time zone and locale of the JVM.
		Calendar cal = Calendar.getInstance();
		// Month and year roll over as needed, e.g. 3 days from 30 January give 2 February.
		cal.add(unit.calendarField, amount);
		return cal.getTime();
	}
}
