/*
 * Configures and creates a DualList, a component with one list of available SelectItems and one
 * list of selected SelectItems, both built from domain objects. As each object is converted, its
 * item's value is replaced by the object's hashCode as a string, and the object is recorded under
 * that string in hashIndexes. The component receives this map so values can be mapped back to
 * objects. build() creates the component, or reuses it after retain(). Once built,
 * selectionChanged also updates the live component.
 */
package com.obviro.web.component.builders.composite;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.composite.DualList;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.InputType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class DualListBuilder extends AbstractInputBuilder<DualListBuilder> {
    private String id;
    private DualList reference;
    private boolean retain;
    private Integer itemCount;
    private Integer height;
    private String titleAvailable;
    private String titleSelected;
    private Integer boxWidth;
    private boolean showTitles = true;
    private boolean disabled;
    private ISelectionChangeListener changeListener;
    
    List<SelectItem> itemsAvailable;
    List<SelectItem> itemsSelected;
    // for tracking the back references
    List<?> objectsAvailable;
    List<?> objectsSelected;
    /**
     * Maps each hashCode string to its object. Objects with equal hash codes share one key and the
     * later one wins; for example, two objects both hashing to 42 get the value "42", and the map
     * keeps only the second.
     */
    Map<String, Object> hashIndexes;
        
    public DualListBuilder(String id) {
        this.id = id;
    }
    
    public DualList getComponent() {
        return reference;
    }

    @Override
    public DualListBuilder retain() {
        this.retain = true;
        return this;
    }
    
    public DualListBuilder titleAvailable(String title) {
        this.titleAvailable = title;
        return this;
    }
    
    public DualListBuilder titleSelected(String title) {
        this.titleSelected = title;
        return this;
    }
    
    public DualListBuilder showTitles(boolean showListTitles) {
        this.showTitles = showListTitles;
        return this;
    }
    
    public DualListBuilder disableButtons(boolean disabled) {
        this.disabled = disabled;
        return this;
    }
    
    public DualListBuilder selectionChangeListener(ISelectionChangeListener listener) {
        changeListener = listener;
        return this;
    }
    
    public <F> DualListBuilder itemsAvailable(List<F> objectsAvailable, ISelectItemFunction<F> function) {
        this.objectsAvailable = objectsAvailable;
        this.itemsAvailable = Lists.newArrayList();
        // The map is created only when missing and is never cleared here, so entries build up
        // across calls until selectionChanged resets it.
        if(hashIndexes == null)
            this.hashIndexes = Maps.newHashMap();
        if((function != null) && (objectsAvailable != null) && (objectsAvailable.size() > 0)) {
            for(F from : objectsAvailable) {
                SelectItem item = function.apply(from);
                String id = String.valueOf(from.hashCode());
                this.hashIndexes.put(id, from);
                // Whatever value the function set is overwritten with the hash string.
                item.setValue(id);
                this.itemsAvailable.add(item);
            }
        }
        return this;
    }
    
    public <F> DualListBuilder itemsSelected(List<F> objectsSelected, ISelectItemFunction<F> function) {
        this.objectsSelected = objectsSelected;
        this.itemsSelected = Lists.newArrayList();
        if((function != null) && (objectsSelected != null) && (objectsSelected.size() > 0)) {
            // The map is created here only when there are objects to add, so it can still be null
            // after both list methods run on empty input.
            if(hashIndexes == null)
                this.hashIndexes = Maps.newHashMap();
            for(F from : objectsSelected) {
                SelectItem item = function.apply(from);
                String id = String.valueOf(from.hashCode());
                this.hashIndexes.put(id, from);
                item.setValue(id);
                this.itemsSelected.add(item);
            }
        }
        return this;
    }
    
    public DualListBuilder maxItems(int itemCount) {
        this.itemCount = itemCount;
        return this;
    }
    
    public DualListBuilder height(int height) {
        this.height = height;
        return this;
    }
    
    public DualListBuilder boxWidth(int width) {
        this.boxWidth = width;
        return this;
    }
    
    public <F> DualListBuilder selectionChanged(List<F> objectsAvailable, List<F> objectsSelected, ISelectItemFunction<F> function) {
        // Resets the index so entries from earlier lists are dropped before both lists rebuild it.
        hashIndexes = null;
        this.itemsAvailable(objectsAvailable, function);
        this.itemsSelected(objectsSelected, function);
        if(reference == null)
            return this;
        if(itemsAvailable != null)
            reference.setItemsAvailable(itemsAvailable);
        if(itemsSelected != null)
            reference.setItemsSelected(itemsSelected);
        if(this.objectsAvailable != null)
            reference.setObjectsAvailable(this.objectsAvailable);
        if(this.objectsSelected != null)
            reference.setObjectsSelected(this.objectsSelected);
        // The index is pushed even when it is null.
        reference.setHashIndexes(this.hashIndexes);
        return this;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build() {
        // Without retain, each build creates a new component, and getComponent then returns the
        // new one.
        if((reference == null) || !retain)
            reference = new DualList(this.id);
        if(boxWidth != null)
            reference.boxWidth = boxWidth;
        if(titleAvailable != null)
            reference.setTitleAvailable(titleAvailable);
        if(titleSelected != null)
            reference.setTitleSelected(titleSelected);
        if(changeListener != null)
            reference.selectionChangeListener(changeListener);
        reference.showTitles(showTitles);
        reference.setDisableButtons(disabled);
        if(itemsAvailable != null)
            reference.setItemsAvailable(itemsAvailable);
        if(itemsSelected != null)
            reference.setItemsSelected(itemsSelected);
        if(objectsAvailable != null)
            reference.setObjectsAvailable(objectsAvailable);
        if(objectsSelected != null)
            reference.setObjectsSelected(objectsSelected);
        if(height != null)
            reference.setHeight(height);
        if(itemCount != null)
            reference.setMaxCount(itemCount);

        // Set on every build, and it may be null if no items were ever added.
        reference.setHashIndexes(this.hashIndexes);
        return (T)reference;
    }

    @Override
    public InputType getInputType() {
        return InputType.TEXTAREA;
    }
}
