package com.obviro.nvcore.util;

/**
 * Checks IPv4 addresses, masks and address sets.
 */
public final class IPValidator {

	private IPValidator() {
	}

	/** true for a dotted IPv4 address, e.g. "10.0.0.1" */
	public static boolean validateIP(String ip) {
		return toLong(ip) >= 0;
	}

	/** true for an IPv4 net mask whose one bits are contiguous, e.g. "255.255.255.0" */
	public static boolean validateMask(String mask) {
		long m = toLong(mask);
		if (m < 0)
			return false;
		long inv = ~m & 0xFFFFFFFFL;
		// the inverted mask must be of the form 0...01...1
		return (inv & (inv + 1)) == 0;
	}

	/**
	 * Checks an address set: items separated by commas or blanks, each an address
	 * ("10.0.0.1"), a subnet ("10.0.0.0/24") or a range ("10.0.0.1-10.0.0.9" or "10.0.0.1-9").
	 *
	 * @throws IllegalArgumentException naming the first item that is not valid
	 */
	public static void validateIPSet(String set) {
		if (set == null || set.trim().length() == 0)
			throw new IllegalArgumentException("No IP address given");
		for (String item : set.trim().split("[,\\s]+")) {
			if (!validateSetItem(item))
				throw new IllegalArgumentException("Not a valid IP address, subnet or range: " + item);
		}
	}

	private static boolean validateSetItem(String item) {
		int slash = item.indexOf('/');
		if (slash > -1) {
			String bits = item.substring(slash + 1);
			if (!validateIP(item.substring(0, slash)) || bits.length() == 0 || bits.length() > 2 || !isDigits(bits))
				return false;
			int n = Integer.parseInt(bits);
			return n >= 0 && n <= 32;
		}
		// A slash is checked first, so an item holding both is judged as a subnet. The first dash
		// splits a range.
		int dash = item.indexOf('-');
		if (dash > -1) {
			long start = toLong(item.substring(0, dash));
			String endText = item.substring(dash + 1);
			long end;
			if (endText.indexOf('.') > -1) {
				end = toLong(endText);
			} else {
				// short form: the last octet of the end address
				if (start < 0 || endText.length() == 0 || endText.length() > 3 || !isDigits(endText))
					return false;
				int last = Integer.parseInt(endText);
				if (last > 255)
					return false;
				end = (start & 0xFFFFFF00L) | last;
			}
			return start >= 0 && end >= start;
		}
		return validateIP(item);
	}

	/**
	 * The address as a number, for sorting: "0.0.1.0" gives 256. Null when it is not an address.
	 */
	public static Long convertIPToNumber(String ip) {
		long n = toLong(ip);
		return n < 0 ? null : Long.valueOf(n);
	}

	/** the address as an unsigned 32-bit number, or -1 */
	static long toLong(String ip) {
		if (ip == null)
			return -1;
		// Limit -1 keeps empty trailing parts, so "1.2.3.4." gives five parts and fails instead of
		// passing as four.
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return -1;
		long n = 0;
		for (String p : parts) {
			if (p.length() == 0 || p.length() > 3 || !isDigits(p))
				return -1;
			int v = Integer.parseInt(p);
			if (v > 255)
				return -1;
			n = (n << 8) | v;
		}
		return n;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}
}
