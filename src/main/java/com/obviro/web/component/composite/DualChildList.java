package com.obviro.web.component.composite;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Class DualChildList.
 */
public class DualChildList extends UIInputComposite<DualList, AttributeListValue> {

  /** The Constant MSG_CAT_DUALLIST_TITLE1. */
  final static String MSG_CAT_DUALLIST_TITLE1   = "component.dualist.title.available";

  /** The Constant MSG_CAT_DUALLIST_TITLE2. */
  final static String MSG_CAT_DUALLIST_TITLE2   = "component.dualist.title.selected";

  /** The Constant MSG_CAT_DUALLIST_TITLE3. */
  final static String MSG_CAT_DUALLIST_TITLE3   = "component.dualist.title.children";

  /** The Constant MSG_CAT_DUALLIST_TITLE_RIGHT. */
  final static String MSG_CAT_DUALLIST_TITLE_RIGHT = "component.dualist.title.right";

  /** The Constant MSG_CAT_DUALLIST_TITLE_RIGHTALL. */
  final static String MSG_CAT_DUALLIST_TITLE_RIGHTALL = "component.dualist.title.rightall";

  /** The Constant MSG_CAT_DUALLIST_TITLE_LEFT. */
  final static String MSG_CAT_DUALLIST_TITLE_LEFT = "component.dualist.title.left";

  /** The Constant MSG_CAT_DUALLIST_TITLE_LEFTALL. */
  final static String MSG_CAT_DUALLIST_TITLE_LEFTALL = "component.dualist.title.leftall";

  /** The Constant COL_STYLE. */
  static final String[] COL_STYLE               = { "dualSelectCol1", "dualSelectCol1", "dualSelectCol2",
      "dualSelectCol1" };

  /** The grid builder. */
  GridBuilder                   gridBuilder;

  /** Drop-down list for available items. */
  private SelectSingleBuilder                availableList;

  /** The child list. */
  private SelectManyBuilder                  childList;

  /** The selected list. */
  private SelectManyBuilder                  selectedList;

  /** Selection change listener. */
  ISelectionChangeListener       changeListener;

  /** Title of the top-left select drop-down. */
  String                         titleAvailable = MessageFactory.get(MSG_CAT_DUALLIST_TITLE1);

  /** Title of the top-right select drop-down. */
  String                         titleSelected  = MessageFactory.get(MSG_CAT_DUALLIST_TITLE2);

  /** Title of the center select drop-down. */
  String                         titleChildren  = MessageFactory.get(MSG_CAT_DUALLIST_TITLE3);

  /** Flag indicating whether to show titles. */
  boolean                        showTitles     = true;

  /** List of SelectItem values for left drop-down. */
  List<SelectItem>               itemsAvailable;

  /** List of SelectItem values for center drop-down. */
  List<SelectItem>               itemsChildren;

  /** List of SelectItem values for right drop-down. */
  List<SelectItem>               itemsSelected;

  /** Map of selectItem lists indexed by a string id. */
  Map<String,List<SelectItem>>           childMap;

  /** The row count for drop-downs. */
  int                            maxCount       = 5;

  /** Restricts the max selection. */
  Integer                        maxSelected;

  /** The height of the complete object. */
  Integer                        height;

  /** The box width for drop-downs. */
  public Integer                        boxWidth;

  /** List of original typed objects. */
  List<Object>                   objectsAvailable;

  /** List of original typed objects. */
  List<Object>                   objectsSelected;

  /** Disabled flag. */
  boolean                        disabled;

  /** Id of the currently selected object in the left drop-down. */
  private String                 selectedID     = null;

  /** The selected ids. */
  private List<String>           selectedIDs;

  /** Width of the result area. */
  private Integer                resultWidth    = 200;

  /** The Constant SEPARATOR_CHAR. */
  private static final char      SEPARATOR_CHAR = '~';

  /** The parent has separator. */
  private boolean                parentHasSeparator = false;

  /**
   * Constructor.
   *
   * @param id the component id
   */
  public DualChildList(String id) {
    super(id, true);
  }

  /**
   * Create component.
   *
   * @return the component
   */
  @SuppressWarnings("unchecked")
  @Override
  protected UIComponent createComponent() {
    if (selectedIDs == null) {
      selectedIDs = Lists.newArrayList();
    }

    availableList = Component.selectOne("a_" + id).retain().autoSort().partialSubmit(true)
        .style().sizePercent(100, 100).end().onChange(getEL("availChange")).size(maxCount)
        .elList(getEL("itemsAvailable"));
    
    childList = Component.selectMany("c_" + id).retain().autoSort().size(maxCount).style()
        .sizePercent(100, 100).end().partialSubmit(true).elList(getEL("itemsChildren"));

    selectedList = Component.selectMany("s_" + id).retain().autoSort().size(maxCount)
        .partialSubmit(true).style().sizePercent(100, 100).end().elList(getEL("itemsSelected"));

    // The grid has four columns: left list, center children list, buttons and selected list.
    // Columns 0 and 1 are fixed at 200 wide. Column 3 takes resultWidth, which is read here, so
    // changing it after the component is built has no effect on the layout.
    gridBuilder = Component.grid().cols(4).retain().colClass("dualSelectCol2").on(2).colStyle().width(200).onCols(0, 1)
        .forAllRows().colStyle().width(resultWidth).onCols(3).forAllRows();


    if (height != null) {
      gridBuilder.style().height(height).end();
      // Each list box is 35 pixels shorter than the grid, so a height of 300 gives boxes of 265. A
      // height below 35 gives the boxes a negative height.
      availableList.style().height(height - 35).end();
      childList.style().height(height - 35).end();
      selectedList.style().height(height - 35).end();
    }

    if (boxWidth != null) {
      // The "%%" writes a literal percent sign. A boxWidth of 150 gives
      // "width:150;min-width:100%;". No unit is appended to the width.
      final String css = String.format("width:%d;min-width:100%%;", boxWidth);
      availableList.styleCSS(css);
      childList.styleCSS(css);
      selectedList.styleCSS(css);
    }

    gridBuilder
        .add(Component
            .panel()
            .style()
            .heightPercent(100)
            .end()
            .add(Component.label().bold().ve("value", getEL("titleAvailable"), String.class)
                .ve("rendered", getEL("showTitles"), Boolean.class))
            .add(availableList)) 
        .add(Component
            .panel()
            .style()
            .heightPercent(100)
            .end()
            .add(Component.label().bold().ve("value", getEL("titleChildren"), String.class)
            .ve("rendered", getEL("showTitles"), Boolean.class))
            .add(childList)) 
        .add(disabled, Component.text().value(" ").style().width(10).end())
        .add(
            !disabled,
            Component
                .panel()
                .style()
                .margin(Corner.LEFT, 10)
                .margin(Corner.RIGHT, 10)
                .heightPercent(100)
                .end()
                .add(Component.button().style().margin(showTitles ? 22 : 2, 2, 2, 2).floating(FloatType.LEFT).end()
                    .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_RIGHT))
                    .imageButton("/images/buttons/right.png", false, getEL("moveRight"), "")
                    .ve("disabled", getEL("disableSingleSelection"), Boolean.class))
                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                    .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_LEFT))
                    .imageButton("/images/buttons/left.png", false, getEL("moveLeft"), ""))
                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                    .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_RIGHTALL))
                    .imageButton("/images/buttons/right-all.png", false, getEL("moveAllRight"), "")
                    .ve("disabled", getEL("disableAllSelection"), Boolean.class))
                .add(Component.button().style().margin(2).floating(FloatType.LEFT).end()
                    .title(MessageFactory.get(MSG_CAT_DUALLIST_TITLE_LEFTALL))
                    .imageButton("/images/buttons/left-all.png", false, getEL("moveAllLeft"), "")))
        .add(Component
            .panel()
            .style()
            .heightPercent(100)
            .end()
            .add(Component.label().bold().ve("value", getEL("titleSelected"), String.class)
            .ve("rendered", getEL("showTitles"), Boolean.class))
            .add(selectedList));

    // These three empty panels fill the first three cells of the second grid row. That places the
    // max-selection message under the selected list in column 4. Removing one would shift the
    // message into the wrong column.
    gridBuilder.add(Component.panel());
    gridBuilder.add(Component.panel());
    gridBuilder.add(Component.panel());

    // The message text is formatted once at build time. A maxSelected set later is not reflected
    // in the text, and a null maxSelected prints as "null".
    gridBuilder.add(Component.panel().style().heightPercent(100).floating(FloatType.LEFT).end()
        .add(Component.label().bold().value(String.format("Max selection (%d) reached", maxSelected))
            .ve("rendered", getEL("showMax"), Boolean.class)));
    return gridBuilder.build();
  }

  /**
   * Checks the restriction on single selection.
   *
   * @return true if we have a max..
   */
  public boolean isDisableSingleSelection() {
    // This is true once the selected list holds maxSelected items or more. A null maxSelected
    // never disables the button.
    return itemsSelected != null && maxSelected != null && itemsSelected.size() >= maxSelected;
  }

  /**
   * Checks the restriction on all selection.
   *
   * @return true if we have a max..
   */
  public boolean isDisableAllSelection() {
    boolean val = false;
    if (maxSelected != null) {
      // The move-all button is disabled if the children list alone exceeds a positive limit, or if
      // the selected list is already at the limit. This reads itemsChildren without a null check,
      // so that list must exist whenever maxSelected is set.
      if ((maxSelected > 0 && itemsChildren.size() > maxSelected) || //
          itemsSelected != null && itemsSelected.size() >= maxSelected) {
        val = true;
      }
    }
    return val;
  }

  public boolean isShowMax() {
    // The message is shown only for a positive limit that has been reached. A limit of 0 never
    // shows it.
    return maxSelected != null && maxSelected > 0 && itemsSelected != null && itemsSelected.size() >= maxSelected;
  }

  /**
   * Flag to show titles.
   *
   * @param b the flag
   */
  public void showTitles(boolean b) {
    this.showTitles = b;
  }

  /**
   * Sets the selection change listener.
   *
   * @param listener the listener
   */
  public void selectionChangeListener(ISelectionChangeListener listener) {
    this.changeListener = listener;
  }

  /**
   * JSF Managed callbacks - return component value - i.e. attibute list value or selected items values.
   *
   * @return the component value
   */
  @Override
  protected AttributeListValue getCompositeValue() {
    final AttributeListValue values = new AttributeListValue();
    if (this.itemsSelected != null) {
      for (final SelectItem item : this.itemsSelected) {
        // Each item's value is added as a Comparable, so every selected value must implement
        // Comparable or the cast throws.
        values.add((Comparable) item.getValue());
      }
    }
    return values;
  }

  /**
   * Clears the children list.
   */
  public void clearChildren() {
    if (this.itemsChildren != null) {
      this.itemsChildren.clear();
    }

    selectedID = null;
  }

  /**
   * Moves all selected items back to the available list.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void reset() {
    if (this.itemsAvailable == null) {
      this.itemsAvailable = Lists.newArrayList();
    }

    if (this.itemsChildren == null) {
      this.itemsChildren = Lists.newArrayList();
    }

    if (this.itemsSelected == null) {
      this.itemsSelected = Lists.newArrayList();
    }

    // Selected items go back where they came from, as with the move-all-left button: labels lose
    // their "description : " prefix, children return to their parent's childMap list and
    // selectedIDs is cleared.
    moveAllLeft(null);
  }

  /**
   * Remove all items.
   */
  public void clear() {
    if (this.itemsAvailable == null) {
      this.itemsAvailable = Lists.newArrayList();
    } 
    else {
      this.itemsAvailable.clear();
    }

    if (this.itemsChildren == null) {
      this.itemsChildren = Lists.newArrayList();
    } 
    else {
      this.itemsChildren.clear();
    }

    if (this.itemsSelected == null) {
      this.itemsSelected = Lists.newArrayList();
    } 
    else {
      this.itemsSelected.clear();
    }

    this.selectedID = null;
  }

  /**
   * Checks if is values valid.
   *
   * @return true, if is values valid
   */
  @Override
  public boolean isValuesValid() {
    return true;
  }

  /**
   * On avail change.
   *
   * @param e the value change event
   */
  public void availChange(ValueChangeEvent e) {
    String id;
    try {
      id = String.valueOf(e.getNewValue());

      // The center list is reloaded only when the left selection actually changes. Re-selecting
      // the same parent keeps its current children.
      if (selectedID == null || (selectedID != null && !selectedID.equals(id))) {
        availChange(id);
      }
    } 
    catch (Throwable t) {
      // Failures are printed and swallowed, so the page request carries on with whatever state was
      // reached.
      t.printStackTrace();
    }
  }

  /**
   * Handle availability change.
   *
   * @param id the selected id from the left drop-down list.
   */
  @SuppressWarnings("unchecked")
  private void availChange(String id) {
    final String prevId = selectedID;
    boolean firstPass = false;

    // On the first selection there is no previous parent, so nothing is put back into childMap.
    if (selectedID == null) {
      firstPass = true;
    }

    selectedID = id;

    try {

      if (itemsChildren == null) {
        itemsChildren = Lists.newArrayList();
      } 
      else {
        if (childMap.get(id) == null) {
          final List<SelectItem> availItems = Lists.newArrayList();
          childMap.put(id, availItems);
        }

        // Children still shown in the center belong to the previous parent. They are returned to
        // that parent's childMap list before the new parent's children are loaded, so nothing is
        // lost when switching parents.
        if (!firstPass && itemsChildren.size() > 0) {
          childMap.get(prevId).addAll(itemsChildren);
        }

        itemsChildren.clear();
      }

      if (childMap != null) {

        final List<SelectItem> children = childMap.get(selectedID);

        final List<SelectItem> deletes = Lists.newArrayList();
        if (children != null) {

          for (final SelectItem child : children) {
            // Children whose value is already in selectedIDs stay in childMap and are not shown.
            // The ones shown are removed from the map list, so each child sits either in
            // itemsChildren or in its parent's map list, not in both.
            if (!selectedIDs.contains(String.valueOf(child.getValue()))) {
              itemsChildren.add(child);
              deletes.add(child);
            }
          }

          children.removeAll(deletes);
        }

        sortSelectItems(itemsChildren);
      }

    } 
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Move child to the right.
   *
   * @param event the action event
   */
  @SuppressWarnings("unchecked")
  public void moveRight(ActionEvent event) {
    try {

      if (childList.getRetainedRef() != null) {

	    // The values picked in the center list are read from the live component. If none are
	    // picked, the else branch below handles moving a childless parent instead.
	    final Object[] selectedChildren =((HtmlSelectManyListbox) childList.getRetainedRef()).getSelectedValues();
	      if(selectedChildren != null && selectedChildren.length > 0){
	        if (this.selectedIDs == null) {
	          this.selectedIDs = Lists.newArrayList();
	        }

	        for (final Object o : ((HtmlSelectManyListbox) childList.getRetainedRef()).getSelectedValues()) {
	          final String value = String.valueOf(o);

	          for (final SelectItem currItem : itemsChildren) {
	            // Moving stops once the selected list reaches maxSelected. Any remaining picked
	            // values stay in the center list.
	            if (maxSelected != null && itemsSelected.size() >= maxSelected) {
	              break;
	            }
	            if (!currItem.getValue().equals(value)) {
	              continue;
	            }

	            // The item is removed from the list being iterated. The break below ends the loop
	            // right away, which keeps the for-each from failing on the changed list.
	            itemsChildren.remove(currItem);

	            // A new item is created so that the label prefix below is applied to the copy and
	            // not to currItem.
	            final SelectItem newItem = new SelectItem(currItem.getValue(), currItem.getLabel());
	            newItem.setDescription(currItem.getDescription());

	            if (newItem.getDescription() != null) {
	              // The right list mixes children of many parents, so the parent description is
	              // put in front of the label. For example, "Sales" and "Bob" give "Sales : Bob".
	              // moveLeft and moveAllLeft strip this prefix again.
	              newItem.setLabel(newItem.getDescription() + " : " + newItem.getLabel());
	            }
	            itemsSelected.add(newItem);
	            selectedIDs.add(value);

	            // Child values have the form parent~child, and the part before the first '~' is
	            // the childMap key. For example, "A~7" gives "A". The value must contain a '~' to
	            // be cut here.
	            int index = value.indexOf(SEPARATOR_CHAR);
	            final String parentValue = value.substring(0, index);

	            if (childMap != null) {

	              final List<SelectItem> childAvailList = childMap.get(parentValue);

	              if (childAvailList != null) {
	                childAvailList.remove(currItem);
	              }
	            }

	            break;
	          }

	        }

	        // Once the chosen parent has no children left to pick, it is removed from the left
	        // list and the selection is cleared.
	        if (itemsChildren.isEmpty()) {
	          // update selectedid ...
	          for (final SelectItem item : itemsAvailable) {
	            if (String.valueOf(item.getValue()).equals(selectedID)) {
	              // The loop ends right after this removal, which keeps the for-each valid.
	              itemsAvailable.remove(item);
	              selectedID = null;
	              break;
	            }
	          }
	        }

	        this.sortSelectItems();

	        if (changeListener != null) {
	          changeListener.selectionChanged();
	        }
		      }
		      else if((CollectionUtils.isEmpty(itemsChildren) && selectedID != null) && (!selectedID.contains("~"))) {
		        // update selectedid ...
		        for (final SelectItem item : itemsAvailable) {
		          if (String.valueOf(item.getValue()).equals(selectedID)) {
		            itemsAvailable.remove(item);
		            itemsSelected.add(item);
		            selectedIDs.add(String.valueOf(item.getValue()));
		            selectedID = null;
		            break;
		          }
		        }
		        this.sortSelectItems();
		        if (changeListener != null) {
		          changeListener.selectionChanged();
		        }
		        return;
	      }
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Move child to the left.
   *
   * @param event the action event
   */
  @SuppressWarnings("unchecked")
  public void moveLeft(ActionEvent event) {
    try {

      if ((childList.getRetainedRef() != null)
          && ((HtmlSelectManyListbox) childList.getRetainedRef()).getSelectedValues() != null) {

        boolean availAdded = false;

        // The values to move back are read from the selected list component.
        for (final Object o : ((HtmlSelectManyListbox) selectedList.getRetainedRef()).getSelectedValues()) {
          final String value = String.valueOf(o);

          for (final SelectItem currItem : itemsSelected) {
            if (!currItem.getValue().equals(value)) {
              continue;
            }

            // The item is removed from the list being iterated. The break at the end of this match
            // ends the loop right away.
            itemsSelected.remove(currItem);
            selectedIDs.remove(value);

            // Remove childName if present from description..
            int index = currItem.getLabel().indexOf(" : ");
            if (index > -1) {
              currItem.setLabel(currItem.getLabel().substring(index + 3));
            }

            // Item going back to active list...
            if (selectedID != null && String.valueOf(currItem.getValue()).startsWith(selectedID + SEPARATOR_CHAR)) {
              itemsChildren.add(currItem);
            }
            else {

              String parentValue;

              if (value.contains("~")) {

                index = value.indexOf(SEPARATOR_CHAR);

                parentValue = value.substring(0, index);

                // When parent ids contain a '~' themselves, the parent is the first two segments.
                // For example, "A~B~7" gives "A~B", while without this flag it gives "A".
                if (parentHasSeparator) {

                  final String newValue = value.substring(index + 1);

                  index = newValue.indexOf(SEPARATOR_CHAR);

                  if (index > -1) {
                    parentValue += SEPARATOR_CHAR + newValue.substring(0, index);
                  }
                }

                boolean found = false;

                for (final SelectItem availItem : itemsAvailable) {

                  if (parentValue.equals(String.valueOf(availItem.getValue()))) {
                    found = true;
                    break;
                  }
                }

                // The child is put back under its parent in childMap so it can be picked again.
                // The map list is created if it is missing, and the contains check keeps it from
                // appearing twice.
                if (childMap != null) {

                  List<SelectItem> childAvailList = childMap.get(parentValue);

                  if (childAvailList == null) {
                    childAvailList = Lists.newArrayList();
                    this.childMap.put(parentValue, childAvailList);
                  }

                  if (!childAvailList.contains(currItem)) {
                    childAvailList.add(currItem);
                  }
                }
                // If the parent is no longer on the left, it is recreated with the child's
                // description as its label and made the current selection, which reloads the
                // center list.
                if (!found) {
                  availAdded = true;
                  itemsAvailable.add(new SelectItem(parentValue, currItem.getDescription()));
                  availChange(parentValue);
                }
              } 
              else {
                itemsAvailable.add(currItem);
              }
            }
            break;
          }
        }

        this.sortSelectItems();

        if (availAdded) {
          sortSelectItems(itemsAvailable);
        }
      }
      // The listener is notified even when nothing was moved.
      if (changeListener != null) {
        changeListener.selectionChanged();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Add all children to right box.
   *
   * @param event the action event
   */
  @SuppressWarnings("unchecked")
  public void moveAllRight(ActionEvent event) {
    // Nothing happens if moving every child would reach or pass the limit. For example, with a
    // limit of 5, 2 selected and 3 children, 2 + 3 >= 5, so the call returns without moving
    // anything.
    if (maxSelected != null &&
        (itemsSelected.size() >= maxSelected || //
        itemsSelected.size() + itemsChildren.size() >= maxSelected)) {
      return;
    }

    try {
      if (this.selectedIDs == null) {
        this.selectedIDs = Lists.newArrayList();
      }

      // Labels gain the "description : " prefix in place here. No copy is made, unlike moveRight.
      for (final SelectItem currItem : itemsChildren) {
        if (currItem.getDescription() != null) {
          currItem.setLabel(currItem.getDescription() + " : " + currItem.getLabel());
        }
        itemsSelected.add(currItem);
        selectedIDs.add(String.valueOf(currItem.getValue()));
      }

      itemsChildren.clear();

      if (StringUtils.isNotEmpty(selectedID)) {

        // update the selected drop-down display value...

        for (final SelectItem item : itemsAvailable) {
          if (String.valueOf(item.getValue()).equals(selectedID)) {
            // The loop ends right after this removal, which keeps the for-each valid.
            itemsAvailable.remove(item);
            selectedID = null;
            break;
          }
        }
      }
      
      // Without a max selection, every other parent still on the left gives up all its children to
      // the selected list. A parent with no children is moved itself, without any label prefix and
      // without being added to selectedIDs. This needs childMap to be set.
      for (final SelectItem currItem : itemsAvailable) {
        if (maxSelected != null) {
          break;
        }
        final String value = String.valueOf(currItem.getValue());
        final List<SelectItem> children = childMap.get(value);
        if (CollectionUtils.isNotEmpty(children)) {
          for (final SelectItem item : children) {
            if (item.getDescription() != null) {
              item.setLabel(item.getDescription() + " : " + item.getLabel());
            }
            
            itemsSelected.add(item);
            
            selectedIDs.add(String.valueOf(item.getValue()));
          }
          children.clear();
        }
        else {
          itemsSelected.add(currItem);
        }
      }
      // Without a max selection, everything is on the right after this step and the left list is empty.
      if (maxSelected == null) {
        itemsAvailable.clear();
      }
      this.sortSelectItems();

      if (changeListener != null) {
        changeListener.selectionChanged();
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Remove all children from right box.
   *
   * @param event the action event
   */
  public void moveAllLeft(ActionEvent event) {
    if (CollectionUtils.isNotEmpty(itemsChildren) || CollectionUtils.isNotEmpty(itemsSelected)) {
      // This collects the values already on the left so no parent is added twice.
      final Set<String> avail = Sets.newHashSet();
      for (final SelectItem item : itemsAvailable) {
        avail.add(String.valueOf(item.getValue()));
      }

      for (final SelectItem item : itemsSelected) {
        int index = item.getLabel().indexOf(" : ");
        if (index > -1) {
          item.setLabel(item.getLabel().substring(index + 3));
        }

        final String value = String.valueOf(item.getValue());

        index = value.indexOf(SEPARATOR_CHAR);
        if (index >= 0) {

          String parentValue = value.substring(0, index);

          if (parentHasSeparator) {
            final int next = value.indexOf(SEPARATOR_CHAR, index + 1);
            if (next > -1) {
              parentValue = value.substring(0, next);
            }
          }

          // A missing parent is recreated from the child's description. If the child has no
          // description, no parent entry is made.
          if (!avail.contains(parentValue) && item.getDescription() != null) {
            avail.add(parentValue);

            final SelectItem newItem = new SelectItem(parentValue, item.getDescription());

            itemsAvailable.add(newItem);
          }

          // The child goes back under its parent's map list only if that list exists. Otherwise it
          // is dropped from every list.
          final List<SelectItem> children = childMap.get(parentValue);

          if (children != null) {
            children.add(item);
          }
        } else {
          if (!avail.contains(value)) {
            avail.add(value);
            itemsAvailable.add(item);
          }
        }
      }

      selectedIDs.clear();
      itemsSelected.clear();

      // With a parent chosen, its returned children are reloaded into the center list. Without
      // one, the center list is emptied.
      if (selectedID == null) {
        itemsChildren.clear();
      } else {
        availChange(selectedID);
      }

      this.sortSelectItems(itemsAvailable);

      if (changeListener != null) {
        changeListener.selectionChanged();
      }
    }
  }

  /**
   * Get flag to show titles.
   *
   * @return flag to show titles.
   */
  public boolean isShowTitles() {
    return showTitles;
  }

  /**
   * Gets the items available.
   *
   * @return the items available
   */
  public List<SelectItem> getItemsAvailable() {
    if (itemsAvailable == null) {
      itemsAvailable = Lists.newArrayList();
    }
    return itemsAvailable;
  }

  /**
   * Gets the items children.
   *
   * @return the items children
   */
  public List<SelectItem> getItemsChildren() {
    if (itemsChildren == null) {
      itemsChildren = Lists.newArrayList();
    }
    return itemsChildren;
  }

  /**
   * Gets the items selected.
   *
   * @return the items selected
   */
  public List<SelectItem> getItemsSelected() {
    if (itemsSelected == null) {
      itemsSelected = Lists.newArrayList();
    }
    return itemsSelected;
  }

  /**
   * Flag to set title.
   *
   * @param b the flag
   */
  public void setShowTitles(boolean b) {
    this.showTitles = b;
  }

  /**
   * Flag to set disabled.
   *
   * @param disabled the disabled
   */
  public void setDisableButtons(boolean disabled) {
    this.disabled = disabled;
  }

  /**
   * Flag for disabled.
   *
   * @return true, if is disable buttons
   */
  public boolean isDisableButtons() {
    return this.disabled;
  }

  /**
   * Get the id of the last selected item in the A (left) box.
   *
   * @return the available value
   */
  public String getAvailableValue() {
    return selectedID;
  }

  /**
   * Set the id of the last selected item.
   *
   * @param value the new available value
   */
  public void setAvailableValue(String value) {
      // Setting the value runs the full parent-switch logic, not a plain assignment.
      availChange(value);
  }

  /**
   * Sets the available items.
   *
   * @param itemsAvailable the items available
   */
  public void setItemsAvailable(List<SelectItem> itemsAvailable) {
    // The caller's list is stored and then sorted in place, so the caller sees the new order.
    this.itemsAvailable = itemsAvailable;
    this.sortSelectItems(itemsAvailable);
  }

  /**
   * Sets the items children.
   *
   * @param itemsChildren the items children
   */
  public void setItemsChildren(List<SelectItem> itemsChildren) {
    this.itemsChildren = itemsChildren;
    this.sortSelectItems(itemsChildren);
  }

  /**
   * Sets the items selected.
   *
   * @param selected the selected
   */
  @SuppressWarnings("unchecked")
  public void setItemsSelected(List<SelectItem> selected) {
    try {

      if (this.selectedIDs == null) {
        this.selectedIDs = Lists.newArrayList();
      }
      // selectedIDs is rebuilt from the new selection. Only values containing '~' (child items)
      // are recorded.
      selectedIDs.clear();

      this.itemsSelected = selected;

      if (itemsAvailable != null) {
        final List<SelectItem> dups = Lists.newArrayList();

        for (final SelectItem selectedValue : selected) {
          final String value = String.valueOf(selectedValue.getValue());

          if (value.contains("~")) {
            selectedIDs.add(value);
          } 
          else {

            // For a plain value, left entries with an equal label are removed so the item does not
            // show on both sides. The match is by label, not by value.
            for (final SelectItem available : itemsAvailable) {
              if (available.getLabel() != null && available.getLabel().equals(selectedValue.getLabel())) {
                dups.add(available);
              }
            }
          }
        }

        if (dups.size() > 0) {
          itemsAvailable.removeAll(dups);
        }
      }

    } 
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Gets the selected id.
   *
   * @return the selected id
   */
  public String getSelectedID() {
    return selectedID;
  }

  /**
   * Sets the selected id.
   *
   * @param selectedID the new selected id
   */
  public void setSelectedID(String selectedID) {  
    this.selectedID = selectedID;
  }

  /**
   * Gets the result width.
   *
   * @return the result width
   */
  public int getResultWidth() {
    return resultWidth;
  }

  /**
   * Sets the result width.
   *
   * @param resultWidth the new result width
   */
  public void setResultWidth(int resultWidth) {
    this.resultWidth = resultWidth;
  }

  /**
   * Sets the child map.  List of child id in right box keyed by parent in left box.
   *
   * @param map the new child map
   */
  public void setChildMap(Map<String,List<SelectItem>> map) {
    // This copies the map, but the lists inside it are still the caller's. The component edits
    // those lists in place, and the caller sees the changes.
    childMap = Maps.newHashMap();
    childMap.putAll(map);
  }

  /**
   * Gets the title available.
   *
   * @return the title available
   */
  public String getTitleAvailable() {
    return titleAvailable;
  }

  /**
   * Gets the title children.
   *
   * @return the title children
   */
  public String getTitleChildren() {
    return titleChildren;
  }

  /**
   * Gets the title selected.
   *
   * @return the title selected
   */
  public String getTitleSelected() {
    return titleSelected;
  }

  /**
   * Gets the max count.
   *
   * @return the max count
   */
  public int getMaxCount() {
    return maxCount;
  }

  /**
   * Sets the max count.
   *
   * @param maxCount the new max count
   */
  public void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  /**
   * Sets the title available.
   *
   * @param titleAvailable the new title available
   */
  public void setTitleAvailable(String titleAvailable) {
    this.titleAvailable = titleAvailable;
  }

  /**
   * Sets the title children.
   *
   * @param titleChildren the new title children
   */
  public void setTitleChildren(String titleChildren) {
    this.titleChildren = titleChildren;
  }

  /**
   * Sets the title selected.
   *
   * @param titleSelected the new title selected
   */
  public void setTitleSelected(String titleSelected) {
    this.titleSelected = titleSelected;
  }

  /**
   * Sets the original objects available.
   *
   * @param <T> the generic type
   * @param objectsAvailable the new objects available
   */
  @SuppressWarnings("unchecked")
  public <T extends Object> void setObjectsAvailable(List<T> objectsAvailable) {
    // This is a raw cast. The list itself is kept, not copied.
    this.objectsAvailable = (List) objectsAvailable;
  }

  /**
   * Sets the original objects selected.
   *
   * @param <T> the generic type
   * @param objectsSelected the new objects selected
   */
  @SuppressWarnings("unchecked")
  public <T extends Object> void setObjectsSelected(List<T> objectsSelected) {
    this.objectsSelected = (List) objectsSelected;
  }

  /**
   * Gets the height.
   *
   * @return the height
   */
  public Integer getHeight() {
    return height;
  }

  /**
   * Sets the height.
   *
   * @param height the new height
   */
  public void setHeight(Integer height) {
    this.height = height;
  }

  /**
   * Sets the hash indexes.
   *
   * @param hashIndexes the hash indexes
   */
  public void setHashIndexes(Map<String,Object> hashIndexes) {
    // hash indexes are not used by this component
  }

  /**
   * Sets the parent vs. ID if separator.
   *
   * @param hasSeparator the parent has separator
   */
  public void setParentHasSeparator(boolean hasSeparator) {
    parentHasSeparator = hasSeparator;
  }

  /**
   * Sort select items.
   */
  @SuppressWarnings("unchecked")
  private void sortSelectItems() {
    sortSelectItems(this.itemsChildren);
    sortSelectItems(this.itemsSelected);
  }

  /**
   * Sort select items.
   *
   * @param items the items
   */
  @SuppressWarnings("unchecked")
  private void sortSelectItems(List<SelectItem> items) {
    Collections.sort(items, new Comparator<SelectItem>() {
      @Override
      public int compare(SelectItem o1, SelectItem o2) {
        // The lists sort by label with String.compareTo, which is case-sensitive. Every label must
        // be non-null, or the sort throws.
        return o1.getLabel().compareTo(o2.getLabel());
      }

    });
  }

  public void setMaxSelected(Integer max) {
    this.maxSelected = max;
  }  
}
