package com.obviro.netview.common.sort;

import java.util.Comparator;

/**
 * Orders objects alphabetically by the text {@link #getValue(Object)} gives for them; null texts
 * (and null objects) come first.
 */
public abstract class AlphaComparator<T> implements Comparator<T> {

	/**
	 * @return the text the object is sorted by, or null
	 */
	protected abstract String getValue(T obj);

	/**
	 * Null objects and null texts rank equal and come before any text, so getValue is never called
	 * with null.
	 */
	@Override
	public int compare(T o1, T o2) {
		String v1 = o1 == null ? null : getValue(o1);
		String v2 = o2 == null ? null : getValue(o2);
		if (v1 == null) {
			return v2 == null ? 0 : -1;
		}
		if (v2 == null) {
			return 1;
		}
		// String.compareTo orders by character code and is case-sensitive, so "Zeta" comes before
		// "alpha".
		return v1.compareTo(v2);
	}
}
