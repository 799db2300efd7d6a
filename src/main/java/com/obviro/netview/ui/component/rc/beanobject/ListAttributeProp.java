/*
 * Attribute properties for list attributes, each carrying a long value returned by value().
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.transport.attributes.IAttributeProperty;

public enum ListAttributeProp implements IAttributeProperty {
	ALLOW_DUPLICATES(1L), ALLOW_REORDER(2 );
	
	final long value;
	
	ListAttributeProp(long v) { value = v; }

	@Override
	public Long value() {
		return value;
	}
	
	

}
