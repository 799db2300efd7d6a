package com.obviro.nvcore.util;

/**
 * Formats sizes for display.
 */
public final class Convert {

	private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
	private static final String[] BIT_UNITS = { "bps", "Kbps", "Mbps", "Gbps", "Tbps", "Pbps", "Ebps" };

	private Convert() {
	}

	/**
	 * A byte count in binary units, e.g. 1536 gives "1.5 KB" and 500 gives "500 B".
	 */
	public static String bytesToDisplayString(long bytes) {
		return format(bytes, 1024, BYTE_UNITS);
	}

	/**
	 * A bit rate in decimal units, e.g. 100000000 gives "100 Mbps" and 1500 gives "1.5 Kbps".
	 */
	public static String bitsToDisplayString(long bits) {
		return format(bits, 1000, BIT_UNITS);
	}

	private static String format(long value, int base, String[] units) {
		long abs = Math.abs(value);
		// Below one step the plain count is kept with no decimal, e.g. -500 gives "-500 B".
		if (abs < base)
			return value + " " + units[0];
		double scaled = value;
		int unit = 0;
		// Stops at the last unit, so larger values stay in EB or Ebps.
		while (Math.abs(scaled) >= base && unit < units.length - 1) {
			scaled /= base;
			unit++;
		}
		// one decimal, dropped when it is zero
		double rounded = Math.round(scaled * 10) / 10.0;
		String num = rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
		return num + " " + units[unit];
	}
}
