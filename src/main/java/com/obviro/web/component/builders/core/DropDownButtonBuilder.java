/*
 * Collects settings and menu entries for a DropButton, then turns them into the finished component
 * in build(). The constructors create the DropButton and set its id. The fluent setters write
 * straight onto that button. The addItem overloads only queue DDBItem records in call order.
 * build() turns each queued record into a link child that wraps a DropButtonItem. Each link
 * carries the item's id, action listener, params and optional disabled expression. Each link also
 * copies the button's immediate flag as it stands at build time.
 */
package com.obviro.web.component.builders.core;

import com.obviro.common.collections.Tuples;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.DropButton;
import com.obviro.web.component.input.DropButtonItem;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class DropDownButtonBuilder extends BaseBuilder<DropDownButtonBuilder> {

	/**
	 * Applied as the style class of every item link that build() creates, whether or not the item
	 * has a disabled expression.
	 */
	static final String LINK_CLASS = "ui-widget-menu-link ui-corner-all";
	
	/**
	 * One DropButton per builder: build() reconfigures and returns this same instance each time it
	 * is called.
	 */
	DropButton reference;
	/**
	 * Stays null until the first addItem call that actually adds an entry, so build() checks for
	 * null before looping.
	 */
	List<DDBItem> items;
	/**
	 * Only set by the two-argument constructor; while null, build() leaves the button's value
	 * untouched.
	 */
	String label;

	public DropDownButtonBuilder (String id) {
		reference = new DropButton();
	    reference.setId(id);
	}

	public DropDownButtonBuilder (String id, String label) {
	    this (id);
	    this.label=label;
	}
	/**
	 * Leaves label null, so a button built this way shows only its image and build() never calls
	 * setValue.
	 */
	public DropDownButtonBuilder (String id, String image, boolean isBorderHidden) {
	    this (id);
	    reference.setImage(image);
	    reference.setHideBorder(isBorderHidden);
	}

	public DropDownButtonBuilder tooltip(String tooltip) {
		reference.setTitle(tooltip);
		return this;
	}
	public DropDownButtonBuilder floatItemsLeft () {
	    reference.setFloatItemsLeft(true);
	    return this;
	}
    public DropDownButtonBuilder width(int width) {
        reference.setWidth(width);
        return this;
    }
    /**
     * build() reads this flag back from the button and copies it onto every item link, so it
     * applies to all items whatever the call order before build().
     */
    public DropDownButtonBuilder immediate(boolean immediate) {
        reference.setImmediate(immediate);
        return this;
    }

	public DropDownButtonBuilder addItem(String id, String label, String actionListener) {
	    initItems();
	    items.add(new DDBItem(id, label, actionListener, (ButtonImageType)null));
	    return this;
	}
    /**
     * When expr is false nothing is queued and the list is not created, so conditional entries can
     * be chained without if statements.
     */
    public DropDownButtonBuilder addItem(boolean expr, String id, String label, String actionListener) {
        if (expr) {
            initItems();
            items.add(new DDBItem(id, label, actionListener, (ButtonImageType)null));
        }
        return this;
    }

    /**
     * Called with no params, the varargs array is empty rather than null; the other overloads
     * leave params null.
     */
    public DropDownButtonBuilder addItem(String id, String label, String actionListener, Tuples.T2<String,String> ... params) {
        initItems();
        items.add(new DDBItem(id, label, actionListener, (ButtonImageType)null,params));
        return this;
    }

    /**
     * disabledVE is the expression build() binds to the link's "disabled" attribute; items without
     * one always render enabled.
     */
    public DropDownButtonBuilder addItem(String id, String label, String actionListener, String disabledVE) {
        initItems();
        items.add(new DDBItem(id, label, actionListener, (ButtonImageType)null,disabledVE));
        return this;
    }

	public DropDownButtonBuilder addItem(String id, String label, String actionListener, ButtonImageType image) {
	    initItems();
	    items.add(new DDBItem(id, label, actionListener, image));
	    return this;
	}
    public DropDownButtonBuilder addItem(String id, String label, String actionListener, ButtonImageType image, String disabledVE) {
        initItems();
        items.add(new DDBItem(id, label, actionListener, image, disabledVE));
        return this;
    }


	/**
	 * Lazily creates the list so a builder with no items keeps items null; entries keep insertion
	 * order, which is the menu order.
	 */
	private void initItems() {
	    if (items==null) {
	        items = Lists.newArrayList();
	    }
	}

	@Override
	public <T extends UIComponent> T build() {
		// Clearing first means calling build() twice rebuilds the links rather than appending a
		// second copy of every item.
		reference.getChildren().clear();
		if (label!=null) {
		    reference.setValue(label);
		}
		setValueExpressions(reference);
		if (items!=null) {
    	    for (DDBItem item : items) {
    	        DropButtonItem dbi = new DropButtonItem(item.label, item.image);
    	        // Only items with a disabled expression get the extra "disabled" value expression,
    	        // typed Boolean with the item id as an argument; the two branches otherwise
    	        // configure the same link.
    	        if (item.disabledVE!=null) {
    	            reference.getChildren().add(link()
    	                    .id(item.id)
    	                    .partialSubmit(true)
    	                    .ve("disabled", item.disabledVE, Boolean.class, String.class, item.id)
    	                    .action(item.actionListener)
    	                    .param(item.params)
    	                    .immediate(reference.isImmediate())
    	                    .add(dbi)
    	                    .styleClass(LINK_CLASS)
    	                    .build());
    	        } else {
    	        reference.getChildren().add(link()
    	                    .id(item.id)
    	                    .partialSubmit(true)
    	                    .immediate(reference.isImmediate())
    	                    .action(item.actionListener)
    	                    .param(item.params)
    	                    .add(dbi)
    	                    .styleClass(LINK_CLASS)
    	                    .build());
    	        }
    	    }
		}
		
		// Casts through UIComponent to the caller's requested type; a wrong T only fails where the
		// caller uses the result.
		return (T) (UIComponent)reference;

	}
	
	/**
	 * Plain holder for one queued menu entry; image, params and disabledVE may each be null
	 * depending on which addItem overload created it.
	 */
	private static class DDBItem {
	    String id;
	    String label;
	    String actionListener;
	    String disabledVE;
        Tuples.T2<String, String>[] params;
		ButtonImageType image;

		DDBItem (String id, String label, String actionListener, ButtonImageType image) {
		    this.id=id;
		    this.label=label;
		    this.actionListener=actionListener;
		    this.image=image;
		}

        DDBItem(String id, String label, String actionListener, ButtonImageType image, Tuples.T2<String, String>[] params) {
            this.id=id;
            this.label=label;
            this.actionListener=actionListener;
            this.image=image;
            this.params=params;
        }

        DDBItem(String id, String label, String actionListener, ButtonImageType image, String disabledVE) {
            this.id=id;
            this.label=label;
            this.actionListener=actionListener;
            this.image=image;
            this.disabledVE=disabledVE;
        }

    }

}
