/*
 * Configures and creates a DualChildList, a two-sided selection component whose available parent
 * items can each carry a list of child items. Callers set titles, sizes and a listener, and
 * ISelectItemFunction converts domain objects to SelectItems. build() then creates the component,
 * or reuses the previous one after retain(), and copies the configured values onto it. After a
 * build the builder keeps the reference. From then on, selectionChanged, availabilityChanged,
 * availableValue, parentHasSeparator, clearChildren and reset also update the live component;
 * before a build they only store values for build() to apply.
 */
package com.obviro.web.component.builders.composite;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.composite.DualChildList;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.InputType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class DualChildListBuilder extends AbstractInputBuilder<DualChildListBuilder> {
    /**
     * Joins a parent's value and a child's value into one child value; for example, parent 5 and
     * child 12 give "5~12".
     */
    public static final char SEPARATOR_CHAR = '~';
    
    private String id;
    private DualChildList reference;
    private boolean retain;
    /**
     * Passed to the component as its maximum count; it is separate from maxSelected.
     */
    private Integer itemCount;
    private Integer height;
    private String titleAvailable;
    private String titleChildren;
    private String titleSelected;
    private Integer boxWidth;
    private Integer resultsWidth;
    private boolean showTitles = true;
    private boolean disabled;
    private ISelectionChangeListener changeListener;
    /**
     * These stay null until a matching method sets them, and build() applies only those that are
     * non-null.
     */
    List<SelectItem> itemsAvailable;
    List<SelectItem> itemsSelected;
    /**
     * Keyed by the parent item's value as a string. A parent whose children list was null maps to
     * null instead of being left out.
     */
    Map<String, List<SelectItem>> childMap;
    String availableValue;
    // for tracking the back references
    List<?> objectsAvailable;
    List<?> objectsSelected;
    Integer maxSelected;
    boolean parentHasSeparator;
        
    public DualChildListBuilder(String id) {
        this.id = id;
    }
    
    /**
     * Returns null until build() has run for the first time.
     */
    public DualChildList getComponent() {
        return reference;
    }

    @Override
    public DualChildListBuilder retain() {
        // With retain set, build() reuses the existing component instead of creating one, so state
        // held on the component survives later builds.
        this.retain = true;
        return this;
    }
    
    public DualChildListBuilder titleAvailable(String title) {
        this.titleAvailable = title;
        return this;
    }
    
    public DualChildListBuilder titleChildren(String title) {
        this.titleChildren = title;
        return this;
    }
    
    public DualChildListBuilder titleSelected(String title) {
        this.titleSelected = title;
        return this;
    }
    
    public DualChildListBuilder showTitles(boolean showListTitles) {
        this.showTitles = showListTitles;
        return this;
    }
    
    public DualChildListBuilder disableButtons(boolean disabled) {
        this.disabled = disabled;
        return this;
    }
    
    public DualChildListBuilder selectionChangeListener(ISelectionChangeListener listener) {
        changeListener = listener;
        return this;
    }
    
    /**
     * If the component already exists, the value is also pushed to it immediately.
     */
    public DualChildListBuilder availableValue(String value) {
        this.availableValue = value;
        if(reference != null)
            reference.setAvailableValue(availableValue);
        return this;
    }
    
    /**
     * Each call replaces itemsAvailable with a new list. A null function or a null or empty list
     * leaves it empty, but the list itself is still stored as objectsAvailable. childMap is not
     * touched, so a map built by an earlier call to the map variant stays in place.
     */
    public <F> DualChildListBuilder itemsAvailable(List<F> objectsAvailable, ISelectItemFunction<F> function) {
        this.objectsAvailable = objectsAvailable;
        this.itemsAvailable = Lists.newArrayList();
        if((function != null) && (objectsAvailable != null) && (objectsAvailable.size() > 0)) {
            for(F from : objectsAvailable) {
                SelectItem item = function.apply(from);
                this.itemsAvailable.add(item);
            }
        }
        return this;
    }
    
    /**
     * Keys are parent objects and values are their children, and the same function converts both.
     * A null map throws before any field is assigned, so the catch below leaves the builder
     * unchanged. A failure partway through leaves the lists partly filled.
     */
    public <F> DualChildListBuilder itemsAvailable(Map<F, List<F>> objectsAvailable, ISelectItemFunction<F> function){
        try {
            this.objectsAvailable = Lists.newArrayList(objectsAvailable.keySet());
            this.itemsAvailable = Lists.newArrayList();
            this.childMap = Maps.newHashMap();
            if(function != null) {
                Iterator<F> iter = objectsAvailable.keySet().iterator();
                while(iter.hasNext()) {
                    F from = iter.next();
                    SelectItem item = function.apply(from);
                    // The parent's value as a string serves as both the prefix of each child value
                    // and the childMap key.
                    String itemID = String.valueOf(item.getValue());
                    String itemLabel = item.getLabel();
                    this.itemsAvailable.add(item);
                    List<F> children = objectsAvailable.get(from);
                    if(children != null) {
                        List<SelectItem> childList = Lists.newArrayList();
                        for(F child : children) {
                            SelectItem childItem = function.apply(child);
                            // For example, a parent item with value 5 and label "Fruit", and a
                            // child with value 12, give the child the value "5~12" and the
                            // description "Fruit".
                            String childID = itemID + SEPARATOR_CHAR + String.valueOf(childItem.getValue());
                            childItem.setValue(childID);
                            childItem.setDescription(itemLabel);
                            childList.add(childItem);
                        }
                        this.childMap.put(String.valueOf(item.getValue()), childList);
                    } else
                        this.childMap.put(String.valueOf(item.getValue()), null);
                }
            }
        }
        catch (Throwable t){
            // The exception is printed and not rethrown, and the builder is returned as it stands.
            t.printStackTrace();
        }
        return this;
    }
    
    /**
     * Stored for build(), and also pushed to the component if it already exists.
     */
    public <F> DualChildListBuilder parentHasSeparator(boolean hasSeparator){
        this.parentHasSeparator = hasSeparator;
        if(reference != null)
            reference.setParentHasSeparator(hasSeparator);
        return this;
    }
    
    /**
     * Each call replaces itemsSelected; a null function or a null or empty list leaves it empty.
     */
    public <F> DualChildListBuilder itemsSelected(List<F> objectsSelected, ISelectItemFunction<F> function) {
        this.objectsSelected = objectsSelected;
        this.itemsSelected = Lists.newArrayList();
        if((function != null) && (objectsSelected != null) && (objectsSelected.size() > 0)) {
            for(F from : objectsSelected) {
                SelectItem item = function.apply(from);
                this.itemsSelected.add(item);
            }
        }
        return this;
    }
    
    /**
     * Clears the collections in place. The list variants store the caller's lists directly, so
     * this empties the caller's lists too.
     */
    public void reset() {
        if(itemsAvailable != null)
            itemsAvailable.clear();
        if(itemsSelected != null)
            itemsSelected.clear();
        if(childMap != null)
            childMap.clear();
        if(objectsAvailable != null)
            objectsAvailable.clear();
        if(objectsSelected != null)
            objectsSelected.clear();
        if(reference != null)
            reference.clear();
    }
    
    /**
     * Before a build this is a new empty list; afterwards the selection is read from the
     * component.
     */
    public List<SelectItem> getItemsSelected() {
        if(reference != null)
            return reference.getItemsSelected();
        return Lists.newArrayList();
    }
    
    public DualChildListBuilder maxItems(int itemCount) {
        this.itemCount = itemCount;
        return this;
    }
    
    public DualChildListBuilder maxSelected(Integer maxSelected) {
        this.maxSelected = maxSelected;
        return this;
    }
    
    public DualChildListBuilder height(int height) {
        this.height = height;
        return this;
    }
    
    public DualChildListBuilder boxWidth(int width) {
        this.boxWidth = width;
        return this;
    }
    
    public DualChildListBuilder selectedWidth(int width) {
        this.resultsWidth = width;
        return this;
    }
    
    public DualChildListBuilder clearChildren(){
        if( reference != null)
            reference.clearChildren();    
        return this;
    }
    
    /**
     * Rebuilds the available items, children and selected items. They are pushed to the component
     * only if it exists; otherwise they wait for build().
     */
    public <F> DualChildListBuilder selectionChanged(Map<F, List<F>> objectsAvailable, List<F> objectsSelected, ISelectItemFunction<F> function) {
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
        if(this.childMap != null)
            reference.setChildMap(this.childMap);
        return this;
    }
    
    /**
     * The component's selected id is read before its children are cleared and the items are
     * rebuilt. It is then applied again as the available value, so the same entry is requested
     * after the refresh.
     */
    public <F> DualChildListBuilder availabilityChanged(Map<F, List<F>> objectsAvailable, ISelectItemFunction<F> function) {
        String attr = null;
        if(reference != null) {
            attr = reference.getSelectedID();
            reference.clearChildren();
        }
        this.itemsAvailable(objectsAvailable, function);
        if(reference == null)
            return this;
        if(itemsAvailable != null)
            reference.setItemsAvailable(itemsAvailable);
        if(this.objectsAvailable != null)
            reference.setObjectsAvailable(this.objectsAvailable);
        if(this.childMap != null)
            reference.setChildMap(this.childMap);
        if(attr != null)
            reference.setAvailableValue(attr);
        return this;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build() {
        // Without retain, each build creates a new component, and getComponent then returns the
        // new one.
        if((reference == null) || !retain)
            reference = new DualChildList(this.id);
        if(boxWidth != null)
            reference.boxWidth = boxWidth;
        if(resultsWidth != null)
            reference.setResultWidth(resultsWidth);
        if(titleAvailable != null)
            reference.setTitleAvailable(titleAvailable);
        if(titleChildren != null)
            reference.setTitleChildren(titleChildren);
        if(titleSelected != null)
            reference.setTitleSelected(titleSelected);
        if(changeListener != null)
            reference.selectionChangeListener(changeListener);
        // These three flags are applied on every build. The other settings are applied only when
        // set, so unset ones keep the component's defaults, or its earlier values when it is
        // retained.
        reference.showTitles(showTitles);
        reference.setDisableButtons(disabled);
        reference.setParentHasSeparator(parentHasSeparator);
        if(itemsAvailable != null)
            reference.setItemsAvailable(itemsAvailable);
        if(itemsSelected != null)
            reference.setItemsSelected(itemsSelected);
        if(maxSelected != null)
            reference.setMaxSelected(maxSelected);
        if(objectsAvailable != null)
            reference.setObjectsAvailable(objectsAvailable);
        if(objectsSelected != null)
            reference.setObjectsSelected(objectsSelected);
        if(height != null)
            reference.setHeight(height);
        if(itemCount != null)
            reference.setMaxCount(itemCount);
        if(childMap != null)
            reference.setChildMap(childMap);
        if(availableValue != null)
            reference.setAvailableValue(availableValue);
        return (T)reference;
    }

    @Override
    public InputType getInputType() {
        // The component reports itself as a textarea input to the form layout.
        return InputType.TEXTAREA;
    }
}
