/*
 * Optional row-selector settings; a null field leaves that setting untouched.
 */
package com.obviro.netview.ui.composite.table;

public class RowSelectorOptions
{
	public String clickListener;
	public Boolean toggleOnClick;
}
