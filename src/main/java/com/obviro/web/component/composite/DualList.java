/*
 * A JSF composite input that shows two multi-select list boxes side by side, with four image
 * buttons between them that move items right or left, either the highlighted ones or all of them.
 * createComponent builds a three-column grid. The two lists, the titles and the button actions are
 * bound through EL expressions from getEL, while height, boxWidth, maxCount and disabled are read
 * directly when it runs. The move methods change the two SelectItem lists, can move matching
 * backing objects through hashIndexes, re-sort by label and notify the change listener. The
 * composite value is built from the values of the items in the selected list.
 */
package com.obviro.web.component.composite;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

/**
 * Keeps two SelectItem lists, available and selected, as the model behind the two list boxes; the
 * value this input reports comes from the selected list only.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DualList extends UIInputComposite<DualList, AttributeListValue> {

    final static String MSG_CAT_DUALLIST_TITLE1 = "component.dualist.title.available";
    final static String MSG_CAT_DUALLIST_TITLE2 = "component.dualist.title.selected";
    final static String MSG_CAT_DUALLIST_TITLE_RIGHT = "component.dualist.title.right";
    final static String MSG_CAT_DUALLIST_TITLE_RIGHTALL = "component.dualist.title.rightall";
    final static String MSG_CAT_DUALLIST_TITLE_LEFT = "component.dualist.title.left";
    final static String MSG_CAT_DUALLIST_TITLE_LEFTALL = "component.dualist.title.leftall";
    
    // One CSS class per grid column, matching cols(3); both list columns share a class and the
    // middle button column has its own.
    final static String COL_STYLE[] = { "dualSelectCol1", "dualSelectCol2", "dualSelectCol1" };

    GridBuilder gridBuilder;

    private SelectManyBuilder availableList;
    
    private SelectManyBuilder selectedList;

    ISelectionChangeListener changeListener;

    // Both titles are looked up in the message catalog when the object is built, and their labels
    // read them through EL, so a setter called later still changes the shown text.
    String titleAvailable = MessageFactory.get(MSG_CAT_DUALLIST_TITLE1);

    String titleSelected = MessageFactory.get(MSG_CAT_DUALLIST_TITLE2);

    boolean showTitles = true;

    List<SelectItem> itemsAvailable;

    List<SelectItem> itemsSelected;

    // Passed to size() of both list boxes; defaults to 5.
    int maxCount = 5;

    // Null leaves the grid and lists without an explicit height.
    Integer height;

    public Integer boxWidth;

    List<Object> objectsAvailable;

    List<Object> objectsSelected;

    // Maps the string form of an item value to its backing object; moveRight and moveLeft use it
    // to move that object between objectsAvailable and objectsSelected.
    Map<String, Object> hashIndexes;

    boolean disabled;

    public DualList(String id) {
        super(id, true);
    }

    @Override
    protected UIComponent createComponent() {

        // retain() keeps a reference to the built list box, which moveRight and moveLeft read back
        // through getRetainedRef to learn which entries the user highlighted.
        availableList = Component.selectMany("a_" + id).retain()
                .autoSort().size(maxCount).style().sizePercent(100, 100).end().partialSubmit(true)
                .elList(getEL("itemsAvailable"));
        selectedList = Component.selectMany("s_" + id).retain()
                .autoSort().size(maxCount).partialSubmit(true).style().sizePercent(100, 100).end()
                .elList(getEL("itemsSelected"));

        gridBuilder = Component.grid().cols(3).retain().colClasses(COL_STYLE);

        if (height != null) {
            gridBuilder.style().height(height).end();

            // Each list gets 35 less than the grid, for example a height of 300 gives the grid 300
            // and each list 265.
            availableList.style().height(height - 35).end();
            selectedList.style().height(height - 35).end();
        }

        if (boxWidth != null) {
            // The %% yields a literal percent sign, so a boxWidth of 200 gives
            // "width:200;min-width:100%;".
            String css = String.format("width:%d;min-width:100%%;", boxWidth);

            availableList.styleCSS(css);
            selectedList.styleCSS(css);
        }

        // Column one holds the available title and list, column three the selected title and list.
        // The middle column gets either a 10-pixel spacer or the button panel, passed with the
        // opposite flags disabled and !disabled. The top button's top margin is 22 when titles are
        // shown and 2 otherwise.
        gridBuilder.add(Component.panel().style().heightPercent(100).end()
                .add(Component.label().bold().ve("value", getEL("titleAvailable"), String.class)
                        .ve("rendered", getEL("showTitles"), Boolean.class))
                .add(availableList))
                .add(disabled, Component.text().value(" ").style().width(10).end())
                .add(!disabled,
                        Component.panel().style().margin(Corner.LEFT, 10).margin(Corner.RIGHT, 10)
                                .heightPercent(100).end()
                                .add(Component.button().style().margin(showTitles ? 22 : 2, 2, 2, 2)
                                        .floating(FloatType.LEFT).end()
                                        .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_RIGHT))
                                        .imageButton("/images/buttons/right.png", false,
                                                getEL("moveRight"), ""))
                                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                                        .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_LEFT))
                                        .imageButton("/images/buttons/left.png", false, getEL("moveLeft"), ""))
                                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                                        .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_RIGHTALL))
                                        .imageButton("/images/buttons/right-all.png", false,
                                                getEL("moveAllRight"), ""))
                                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                                        .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_LEFTALL))
                                        .imageButton("/images/buttons/left-all.png", false,
                                                getEL("moveAllLeft"), "")))
                .add(Component.panel().style().heightPercent(100).end()
                        .add(Component.label().bold()
                                .ve("value", getEL("titleSelected"), String.class)
                                .ve("rendered", getEL("showTitles"), Boolean.class))
                        .add(selectedList));

        return gridBuilder.build();
    }

    public void showTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public void selectionChangeListener(ISelectionChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    protected AttributeListValue getCompositeValue() {

        // A null selected list gives an empty value; each item value is cast to Comparable, so a
        // value that does not implement it throws ClassCastException here.
        AttributeListValue values = new AttributeListValue();

        if (itemsSelected != null) {
            for (SelectItem item : itemsSelected) {
                values.add((Comparable) item.getValue());
            }
        }

        return values;
    }

    // Moves every selected item back to available and sorts it, creating either list if null.
    // Unlike moveAllLeft it leaves the object lists alone and does not call the change listener.
    @Override
    public void reset() {
        if (itemsAvailable == null) {
            itemsAvailable = Lists.newArrayList();
        }

        if (itemsSelected == null) {
            itemsSelected = Lists.newArrayList();
        }

        for (SelectItem item : itemsSelected) {
            itemsAvailable.add(item);
        }

        itemsSelected.clear();
        sortSelectItems(itemsAvailable);
    }

    @Override
    public boolean isValuesValid() {
        return true;
    }

    // Reads the highlighted values from the retained list box and moves each matching item from
    // available to selected. Any exception is printed and not rethrown.
    public void moveRight(ActionEvent event) {
        try {
            if (availableList.getRetainedRef() != null
                    && ((HtmlSelectManyListbox) this.availableList.getRetainedRef())
                            .getSelectedValues() != null) {
                for (Object o : ((HtmlSelectManyListbox) this.availableList.getRetainedRef())
                        .getSelectedValues()) {
                    String value = String.valueOf(o);
                    for (SelectItem currItem : itemsAvailable) {
                        // The highlighted value is turned into a String before comparing, so only
                        // items whose value is a String can match; an Integer 5 never equals "5".
                        if (currItem.getValue().equals(value)) {
                            itemsAvailable.remove(currItem);
                            itemsSelected.add(currItem);

                            // keep the backing objects in step with the moved item
                            if (hashIndexes != null) {
                                // When hashIndexes holds an object for this value,
                                // objectsAvailable and objectsSelected must both be set, since
                                // they are used here without a null check.
                                if (hashIndexes.get(value) != null) {
                                    Object theObject = hashIndexes.get(value);
                                    objectsAvailable.remove(theObject);
                                    objectsSelected.add(theObject);
                                }
                            }

                            // Leaving the inner loop right after the removal keeps the for-each
                            // from going on over the list it just changed, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                // Both lists changed, so both are sorted again by label.
                sortSelectItems();
            }

            // Called even when nothing was highlighted and no item moved.
            if (this.changeListener != null) {

                changeListener.selectionChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mirror of moveRight: moves highlighted items from selected back to available, with the same
    // String matching, object moving and exception handling.
    public void moveLeft(ActionEvent event) {
        try {
            if (selectedList.getRetainedRef() != null
                    && ((HtmlSelectManyListbox) this.selectedList.getRetainedRef())
                            .getSelectedValues() != null) {
                for (Object o : ((HtmlSelectManyListbox) this.selectedList.getRetainedRef())
                        .getSelectedValues()) {
                    String value = String.valueOf(o);
                    for (SelectItem currItem : itemsSelected) {
                        if (currItem.getValue().equals(value)) {
                            itemsSelected.remove(currItem);
                            itemsAvailable.add(currItem);

                            // keep the backing objects in step with the moved item
                            if (hashIndexes != null) {
                                if (hashIndexes.get(value) != null) {
                                    Object theObject = hashIndexes.get(value);
                                    objectsSelected.remove(theObject);
                                    objectsAvailable.add(theObject);
                                }
                            }

                            break;
                        }
                    }
                }
                sortSelectItems();
            }

            if (this.changeListener != null) {

                changeListener.selectionChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // itemsAvailable and itemsSelected must be non-null here, as there is no lazy creation and no
    // try block. Only the selected list needs sorting, because available ends up empty.
    public void moveAllRight(ActionEvent event) {
        // The backing objects are moved only when both objectsAvailable and objectsSelected
        // have been set.
        itemsSelected.addAll(itemsAvailable);
        if (objectsAvailable != null && objectsSelected != null) {
            objectsSelected.addAll(objectsAvailable);
            objectsAvailable.clear();
        }
        itemsAvailable.clear();
        sortSelectItems(itemsSelected);

        if (this.changeListener != null) {

            changeListener.selectionChanged();
        }
    }

    // Only the available list is sorted, since selected is cleared.
    public void moveAllLeft(ActionEvent event) {
        // Same as moveAllRight in reverse: backing objects move only when both lists are set.
        itemsAvailable.addAll(itemsSelected);
        if (objectsAvailable != null && objectsSelected != null) {
            objectsAvailable.addAll(objectsSelected);
            objectsSelected.clear();
        }
        itemsSelected.clear();
        sortSelectItems(itemsAvailable);

        if (this.changeListener != null) {

            changeListener.selectionChanged();
        }
    }

    public boolean isShowTitles() {
        return showTitles;
    }

    // Created on first read so the EL binding of the list box never gets null; getItemsSelected
    // does the same.
    public List<SelectItem> getItemsAvailable() {
        if (itemsAvailable == null) {
            itemsAvailable = Lists.newArrayList();
        }
        return itemsAvailable;
    }

    public List<SelectItem> getItemsSelected() {
        if (itemsSelected == null) {
            itemsSelected = Lists.newArrayList();
        }
        return itemsSelected;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public void setDisableButtons(boolean disabled) {
        this.disabled = disabled;
    }
    
    public boolean isDisableButtons(){
    	return disabled;
    }
	
    // Sorts the given list in place, so the caller's list is reordered and stays shared with this
    // component.
    public void setItemsAvailable(List<SelectItem> itemsAvailable) {
        this.itemsAvailable = itemsAvailable;
        sortSelectItems(itemsAvailable);
    }

    // Drops from the available list every item whose non-null label equals the label of a selected
    // item. Duplicates are matched by label, not value: available A, B, C with selected B leaves
    // A, C. setItemsAvailable must run first for this to happen, and the selected list is not
    // sorted here.
    public void setItemsSelected(List<SelectItem> itemsSelected) {
        this.itemsSelected = itemsSelected;
        if (this.itemsAvailable != null) {
            List<SelectItem> dups = Lists.newArrayList();
            for (SelectItem available : this.itemsAvailable) {
                for (SelectItem selected : itemsSelected) {
                    if ((available.getLabel() != null) && available.getLabel().equals(selected.getLabel())) {
                        dups.add(available);
                    }
                }
            }
            if (dups.size() > 0) {
                this.itemsAvailable.removeAll(dups);
            }
        }
    }

    public String getTitleAvailable() {
        return titleAvailable;
    }

    public String getTitleSelected() {
        return titleSelected;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTitleAvailable(String titleAvailable) {
        this.titleAvailable = titleAvailable;
    }

    public void setTitleSelected(String titleSelected) {
        this.titleSelected = titleSelected;
    }
    
    // The list is kept by reference behind an unchecked cast, so the move methods add and remove
    // objects in the caller's own list; the same holds for setObjectsSelected.
    public <T> void setObjectsAvailable(List<T> objectsAvailable) {
        this.objectsAvailable = (List<Object>) objectsAvailable;
    }

    public <T> void setObjectsSelected(List<T> objectsSelected) {
        this.objectsSelected = (List<Object>) objectsSelected;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Map<String, Object> getHashIndexes() {
        return hashIndexes;
    }

    public void setHashIndexes(Map<String, Object> hashIndexes) {
        this.hashIndexes = hashIndexes;
    }

    private void sortSelectItems() {
        this.sortSelectItems(itemsAvailable);
        this.sortSelectItems(itemsSelected);
    }

    // Sorts in place by String.compareTo on the labels, so ordering is case-sensitive ("Zeta"
    // comes before "alpha"); a null label throws NullPointerException.
    private void sortSelectItems(List<SelectItem> items) {
        Collections.sort(items, new Comparator<SelectItem>() {
            @Override
            public int compare(SelectItem item1, SelectItem item2) {
                return item1.getLabel().compareTo(item2.getLabel());
            }
        });
    }
    

}
