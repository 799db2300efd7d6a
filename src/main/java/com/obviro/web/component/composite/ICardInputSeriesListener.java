package com.obviro.web.component.composite;

/**
 * The Interface ICardInputSeriesListener.
 */
public interface ICardInputSeriesListener  {
	/**
	 * On add card item.
	 *
	 * @param cardInputId the id of the card input series
	 */
	public void onAddCardItem(String cardInputId);
	
	/**
	 * On remove card item.
	 *
	 * @param cardInputId the id of the card input series
	 * @param index the index
	 */
	public void onRemoveCardItem(String cardInputId, int index);
}
