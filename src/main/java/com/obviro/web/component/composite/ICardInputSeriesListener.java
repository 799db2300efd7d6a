package com.obviro.web.component.composite;

/**
 * The Interface ICardInputSeriesListener.
 */
public interface ICardInputSeriesListener  {
	/**
	 * On add card item.
	 *
	 * @param selectedValue the selected value
	 */
	public void onAddCardItem(String selectedValue);
	
	/**
	 * On remove card item.
	 *
	 * @param selectedValue the selected value
	 * @param index the index
	 */
	public void onRemoveCardItem(String selectedValue, int index);
}
