/*
 * Builds an EntitySelectCombo and keeps a reference to it in refCombo. After build(), calls such
 * as addItem, removeItem, filter and getSelectedSummary act on that combo. Before build(), these
 * calls do nothing or return null. With retain set, a later build() reuses and re-initializes the
 * existing combo instead of creating a new one. Each build() reapplies sorting, button visibility,
 * width, the change listener and the selected oid.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.component.rc.core.EntitySelectCombo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class EntityComboSelectBuilder extends AbstractInputBuilder<EntityComboSelectBuilder> {
	
	EntitySelectCombo refCombo;
	String entityType;
	String value;
    private boolean retain;
    private boolean sort;
    private boolean addEmptySelection;
    private Integer width;
    private Boolean buttonVisible;

    public EntityComboSelectBuilder(String id) {
		this.id = id;
	}

    public EntityComboSelectBuilder value(String value) {
        this.value = value;
        return this;
    }

    /**
     * Reads the selection from the combo created by build(), so build() must have run before this
     * is called.
     */
    public String getValue() {
        return refCombo.getSelectedOid();
    }
    
    public EntityComboSelectBuilder entityType(String entityType) {
        this.entityType = entityType;
        return this;
    }

    /**
     * Acts on the built combo directly; before build() the summary is silently dropped.
     */
    public EntityComboSelectBuilder addItem(BeanSummary summary) {
		if (refCombo != null) {
			refCombo.addItem(summary);
		}
    	return this;
    }
    
    public EntityComboSelectBuilder addEmptySelection() {
        this.addEmptySelection = true;
        return this;
    }

    
    public EntityComboSelectBuilder removeItem(String oid) {
		if (refCombo != null) {
			refCombo.removeItem(oid);
		}
    	return this;
    }
    
    public EntityComboSelectBuilder filter(Filter f) {
		if (refCombo!=null) {
			refCombo.setFilter(f);
		}
        return this;
    }

    /**
     * Passing false does not make the controls visible again; it leaves buttonVisible as it was,
     * and null means the combo keeps its own default.
     */
    public EntityComboSelectBuilder hideControls(boolean condition) {
    	if (condition) {
    		buttonVisible = false;
    	}
        return this;
    }

    @Override
    public EntityComboSelectBuilder retain() {
        this.retain = true;
        return this;
    }

    /**
     * Sorts immediately when a combo already exists and also sets the flag, so build() sorts again
     * after the combo is created or reloaded.
     */
    public EntityComboSelectBuilder sort() {
        this.sort = true;
        if (refCombo!=null) {
            refCombo.sortSelectItems();
        }
        return this;
    }

    public EntityComboSelectBuilder width(int width) {
        this.width = width;
        return this;
    }

    public SelectItem getSelectedSummary() {
		if (refCombo!=null) {
			return refCombo.getSelectedItem();
		} else {
			return null;
		}
	}

    @Override
	@SuppressWarnings("unchecked")
	public <T extends UIComponent> T build() {
		// Reuse path: only the entity type is refreshed before initialize(); the empty-selection
		// option is applied only when a new combo is constructed.
		if (refCombo!=null && retain) {
			refCombo.setEntityType(entityType);
			refCombo.initialize();
		} else {
			// A non-empty preset value sets forceLoad so the new combo loads its entries; for
			// example value "" or null gives false.
			boolean forceLoad = false;
			if (StringUtils.isNotEmpty(value)) {
				forceLoad = true;
			}
			refCombo = new EntitySelectCombo(id, entityType, forceLoad,addEmptySelection);
		}
		if (sort) {
			refCombo.sortSelectItems();
		}
		if (buttonVisible != null) {
			refCombo.buttonVisible = buttonVisible;
		}
        // width is an Integer left null unless width() was called, and it is passed through as is.
        refCombo.setWidth(width);
        refCombo.onChange(onChangeListener, isPhase());
        refCombo.setSelectedOid(value);
		return (T) refCombo;
	}

	@Override
	public InputType getInputType() {

		return InputType.SELECT;
	}
	

}
