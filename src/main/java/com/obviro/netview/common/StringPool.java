/*
 * Holds shared string constants, including four custom attribute names numbered one to four.
 */
package com.obviro.netview.common;

public interface StringPool
{
	public static final String EMPTY = "";
	public static final String CUSTOM_ATTR_1 = "Custom1";
	public static final String CUSTOM_ATTR_2 = "Custom2";
	public static final String CUSTOM_ATTR_3 = "Custom3";
	public static final String CUSTOM_ATTR_4 = "Custom4";
}
