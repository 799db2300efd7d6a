package com.obviro.netview.ui.component.pagination;

/**
 * Adds a result cap to a plain search listener.
 */
public interface IAdvanceSearchListener extends ISearchListener{

	/**
	 * Gets the maximum amount of items to return from the filter object.
	 */
	public int getMaxItems();

	/**
	 * Set the max items to return from the filter object
	 */
	public void setMaxItems(int itemToReturn);
	
}
