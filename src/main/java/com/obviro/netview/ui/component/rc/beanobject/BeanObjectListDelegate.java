/*
 * Edits a copy of a list attribute's collection and writes the whole list back to the attribute
 * after each update, unless propagation is stopped.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.controllers.support.AbstractListDelegate;
import com.obviro.transport.attributes.type.ListAttribute;
import com.google.common.collect.Lists;

import java.io.Serializable;

public class BeanObjectListDelegate extends AbstractListDelegate<Serializable> {
	ListAttribute attr;
	boolean bypassEdits;
	
	protected BeanObjectListDelegate(ListAttribute attr) {
		super(Lists.newArrayList(attr.<Serializable>getCollection()));
		this.attr = attr;
	}

	@Override
	protected void updated() {
		if (!bypassEdits) {
			attr.setCollection(delegate);
		}
	}
	
	/**
	 * While stopped, edits build up in the copy without touching the attribute.
	 */
	public void stopEditPropagation() {
	 bypassEdits = Boolean.TRUE;	
	}
	
	/**
	 * Pushes all changes made while stopped in a single write.
	 */
	public void startEditPropagation() {
	  bypassEdits = Boolean.FALSE;
	  updated();	  
	}
}
