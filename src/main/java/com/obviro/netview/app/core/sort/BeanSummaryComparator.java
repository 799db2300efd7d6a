package com.obviro.netview.app.core.sort;

import com.obviro.nvcore.util.Validate;
import com.obviro.transport.beans.BeanSummary;

import java.util.Comparator;

/**
 * 
 * <p>
 * Compares two {@link BeanSummary} instances
 * 
 * 
 */
public class BeanSummaryComparator implements Comparator<BeanSummary> {

	/** Set to true for a descending sort */
	private boolean descending;

	/**
	 * Instantiates
	 * 
	 * @param descending
	 *            set to true for descending sort
	 */
	public BeanSummaryComparator(boolean descending) {
		super();
		this.descending = descending;
	}

	@Override
	public int compare(BeanSummary data1, BeanSummary data2) {
		String v1, v2;
		if (!descending) {
			v1 = data1.getName();
			v2 = data2.getName();
		} else {
			v1 = data2.getName();
			v2 = data1.getName();
		}
		// Null names are ordered by the null comparison; only two non-null names reach the
		// case-insensitive comparison.
		int condition = Validate.compareNull(v1, v2);
		if (condition < 2) {
			return condition;
		}
		return v1.compareToIgnoreCase(v2);
	}
	
}
