package com.obviro.web.component.bars.items;

import com.obviro.web.component.bars.BarGroup;

/**
 * A bar group holding items (buttons, dividers, ...) as its children.
 */
public class ItemsGroup extends BarGroup {

	public ItemsGroup() {
		// The items themselves are the component's children.
		super(Type.ITEMS);
	}
}
