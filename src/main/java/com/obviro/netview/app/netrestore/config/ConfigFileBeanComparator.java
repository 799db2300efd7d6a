package com.obviro.netview.app.netrestore.config;

import com.obviro.transport.beans.BeanEntity;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator for comparing the ConfigFileBeans in descending order of timestamp
 */
public class ConfigFileBeanComparator implements Comparator<BeanEntity> {

	/**
	 * SimpleDateFormat is not thread safe, and this instance is shared and public.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy hh:mm:ss aa");

	/**
	 * Compare two beans for sorting in descending order of timestamp
	 * 
	 * @return int an int as required by comparator
	 */
	@Override
	public int compare(BeanEntity bean1, BeanEntity bean2) {
		try {
			Date date1 = (Date) bean1.getTypedValue("NR_Config_DateStored");
			Date date2 = (Date) bean2.getTypedValue("NR_Config_DateStored");
			// Newer dates sort first. Equal dates return -1 rather than 0, so the order of ties is
			// not defined. A null date throws, and 0 is returned.
			return date1.before(date2) ? 1 : -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
