/*
 * Renders an EditableList as a table-style div. Its left column holds the component's first child
 * input and a multi-select listing the current items. Unless the list is read-only, a right column
 * holds submit buttons to add and remove items and, when reordering is allowed, to move them up or
 * down. encodeBegin builds the root and left container once, encodeChildren renders the input into
 * that container, and encodeEnd rebuilds the list and buttons on every render inside that same
 * structure. decode finds which button was pressed and which options were selected, then edits the
 * component's item list in place; additions from a plain input go through the component's
 * addAction flag to a validation step at the end.
 */
package com.obviro.web.component.toolkit;

import com.obviro.netview.ui.component.rc.beanobject.BeanObjectListDelegate;
import com.obviro.nvcore.function.Functions;
import com.obviro.web.component.input.RangeInput;
import com.obviro.web.component.util.ElementFunctions;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UISelectItems;
import javax.faces.component.UISelectOne;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditableListRenderer extends DomBasicRenderer {

	
	/**
	 * Suffixes joined to the client id to form the ids and names of the list and the four buttons;
	 * decode looks for the same names among the request parameters to tell which button was
	 * pressed.
	 */
	private static final String PLUS = ".plus";
	private static final String MINUS = ".minus";
	private static final String UP = ".up";
	private static final String DOWN = ".down";
	private static final String LIST = ".list";

	/**
	 * Returning true makes the framework call encodeChildren rather than render the children
	 * itself, so the input can be placed inside the left container.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {

		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		String clientId = component.getClientId(context);

		EditableList eList = (EditableList) component;
		// The root and left container are built only once per DOM context and reused later, which
		// is why encodeEnd first clears what an earlier render added.
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			root.setAttribute("id", clientId);
			root.setAttribute("style", "display:table;");
			if (eList.getStyleClass() != null)
				root.setAttribute("class", eList.getStyleClass()+" clearfix");

			domContext.setRootNode(root);
			Element leftContainer = domContext
					.createElement("div");
			leftContainer.setAttribute("id",
					clientId + "_left");
			leftContainer
					.setAttribute("class", "editListLeft");
			root.appendChild(leftContainer);
		}

	}

	public void encodeChildren(FacesContext context, UIComponent component)
			throws IOException {

		
		EditableList eList = (EditableList) component;
		// Only the first child is rendered, and only when the list is editable, so a read-only
		// list shows just the select. The cursor parent points at the left container while the
		// child renders, so its elements land there, and is then set to the root's parent.
		if (!eList.isReadOnly() && eList.isRendered()) {
			DOMContext domContext = DOMContext.getDOMContext(context, component);
			domContext.setCursorParent(domContext.getRootNode().getFirstChild());
			CustomComponentUtils.renderChild(context,
					eList.getChildren().get(0));
			domContext.setCursorParent(domContext.getRootNode().getParentNode());
		} else {
			return;
		}

	}

	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		DOMContext domContext = DOMContext.getDOMContext(facesContext, uiComponent);
		EditableList eList = (EditableList) uiComponent;
		if (!eList.isRendered())
			return;

		String clientId = uiComponent.getClientId(facesContext);
		Node root = domContext.getRootNode();
		Node leftContainer = root.getFirstChild();
		// Drop the select list and button column of an earlier render so they are not duplicated.
		Node oldNode = leftContainer.getFirstChild();
		// The next sibling is read before removing, because a removed node no longer links to its
		// old siblings.
		while (oldNode != null) {
			Node nextNode = oldNode.getNextSibling();
			if (oldNode instanceof Element
					&& (clientId + LIST).equals(((Element) oldNode).getAttribute("id"))) {
				leftContainer.removeChild(oldNode);
			}
			oldNode = nextNode;
		}
		// Removes everything after the left container, such as an earlier right column, so the
		// root keeps only the left container before the new one is appended.
		while (root.getLastChild() != null && root.getLastChild() != leftContainer) {
			root.removeChild(root.getLastChild());
		}
		Element selectList = domContext.createElement("select");
		selectList.setAttribute("id", clientId + LIST);
		selectList
				.setAttribute("name", clientId + LIST);
		selectList.setAttribute("style", "width:100%; margin:5px auto 0px 0px;");
		// With no display size set, the list shows four rows.
		if (eList.getDisplaySize() == null) {
			selectList.setAttribute("size", "4");
		} else {
			selectList.setAttribute("size", eList.getDisplaySize());
		}
		selectList.setAttribute("multiple", "true");
		leftContainer.appendChild(selectList);
		// The options are generated from getSelectItems through ElementFunctions, using the
		// component's select function.
		selectList = ElementFunctions.appendChildren(selectList, 
				Functions.foreach(eList.getSelectItems(), 
						  ElementFunctions.optionElementFunction(domContext,
								  eList.getSelectFunction()))
				);
		// A read-only list stops here, with no button column.
		if (eList.isReadOnly())
			return;
		Element rightContainer = domContext.createElement("div");
		rightContainer.setAttribute("id",
				clientId + "_right");
		rightContainer.setAttribute("class", "sumselFld sumselFldES");
		rightContainer.setAttribute("style", "width:24px;display:table-cell;");
		root.appendChild(rightContainer);

		// plain button elements that submit the form themselves
		Element plusBtn = domContext.createElement("button");
		plusBtn.setAttribute("id", clientId+PLUS);
		plusBtn.setAttribute("name", clientId+PLUS);
		plusBtn.setAttribute("type", "submit");
		// When the add button is not visible it is still rendered, only styled display:none, so
		// the remove button keeps its place.
		if (!eList.isAddButtonVisible()) {
			plusBtn.setAttribute("style", "display:none;");
		}
		plusBtn.setAttribute("class", 
			  "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
		// The clicked button is passed to iceSubmit so decode can find its name among the request
		// parameters; returning false cancels the browser's own submit.
		plusBtn.setAttribute("onclick", "iceSubmit(form,this,event);return false;");
		Element plusSpan = domContext.createElement("span");
		plusSpan.setAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-plus");
		Element innerSpan = domContext.createElement("span");
		innerSpan.setAttribute("class", "aui-buttonitem-label synergy-bold aui-helper-hidden");
		plusBtn.appendChild(plusSpan);
		plusBtn.appendChild(innerSpan);
		
		rightContainer.appendChild(plusBtn);

		Element minusBtn = domContext.createElement("button");
		minusBtn.setAttribute("id", clientId+MINUS);
		minusBtn.setAttribute("name", clientId+MINUS);
		minusBtn.setAttribute("type", "submit");
		minusBtn
				.setAttribute(
						"class",
						 "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
		minusBtn.setAttribute("onclick", "iceSubmit(form,this,event);return false;");
		Element minusSpan = domContext.createElement("span");
		minusSpan.setAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-minus");
		innerSpan = domContext.createElement("span");
		innerSpan.setAttribute("class", "aui-buttonitem-label synergy-bold aui-helper-hidden");
		minusBtn.appendChild(minusSpan);
		minusBtn.appendChild(innerSpan);
		
		rightContainer.appendChild(minusBtn);
		
		
		if(eList.isAllowReOrder()) {
			
			
			// The sort buttons are shown only when there are at least two items to reorder; the
			// choice is stored on the component and read back for the container style, e.g. one
			// item gives "display:none".
			if (eList.getSelectItems().size() > 1) {
				eList.setShowSort("block");
			} else {
				eList.setShowSort("none");
			}
			Element sortContainer = domContext.createElement("div");
			
			sortContainer.setAttribute("id", clientId + "_sort");
			sortContainer.setAttribute("class", "sumselFld sumselFldES");
			sortContainer.setAttribute("style", "display:" + eList.getShowSort());
			
			rightContainer.appendChild(sortContainer);
			
			Element upButton = domContext.createElement("button");
			upButton.setAttribute("id", clientId+UP);
			upButton.setAttribute("name", clientId+UP);
			upButton
					.setAttribute(
							"class",
							 "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
			upButton.setAttribute("onclick",
				"iceSubmit(form,this,event);return false;");
			Element upSpan = domContext.createElement("span");
			upSpan.setAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-carat-1-t");
			innerSpan = domContext.createElement("span");
			innerSpan.setAttribute("class", "aui-buttonitem-label synergy-bold aui-helper-hidden");
			upButton.appendChild(upSpan);
			upButton.appendChild(innerSpan);

			Element downButton = domContext.createElement("button");
			downButton.setAttribute("id", clientId+DOWN);
			downButton.setAttribute("name", clientId+DOWN);
			downButton.setAttribute(
					"class",
					 "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
			downButton.setAttribute("onclick",
					"iceSubmit(form,this,event);return false;");
			Element downSpan = domContext.createElement("span");
			downSpan.setAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-carat-1-b");
			innerSpan = domContext.createElement("span");
			innerSpan.setAttribute("class", "aui-buttonitem-label synergy-bold aui-helper-hidden");
			downButton.appendChild(downSpan);
			downButton.appendChild(innerSpan);
			
			sortContainer.appendChild(upButton);
			sortContainer.appendChild(downButton);
			
			
		}
	}

	@Override
	public void decode(FacesContext context, UIComponent component) {
		validateParameters(context, component, EditableList.class);
		EditableList eList = (EditableList) component;
		String clientId = component.getClientId(context);

		// Holds the option values selected in the list, or null when nothing is selected; remove
		// and both moves act only when it is non-null.
		String[] values = context.getExternalContext()
				.getRequestParameterValuesMap().get(clientId + LIST);
		Collection<Object> selectedItems = new ArrayList<Object>();
		// The same list object that the remove and move steps below edit in place.
		List<Object> itemList = eList.getSelectItems();

		Map<?, ?> reqParaMap = context.getExternalContext()
				.getRequestParameterMap();
		// do some stuff for single boxes first
		if (UISelectOne.class.isAssignableFrom(eList.getChildren().get(0)
				.getClass())) {
			// use the selectitems and add/remove so we don't lose any
			// duplicates in the list.
			UISelectItems si = (UISelectItems) inputFor(eList).getChildren()
					.get(0);
			// The single-select branch relies on the input's first child being a UISelectItems
			// whose value is a SelectItem array.
			SelectItem[] siArray = (SelectItem[]) si.getValue();

			// handle plus first
			if (reqParaMap.get(clientId + PLUS) != null) {
				Object sv = inputFor(eList).getSubmittedValue();
				if (sv != null && !String.valueOf(sv).isEmpty()) {
					// has length and isn't null, update our select
					for (int i = 0; i < siArray.length; i++) {
						// The chosen entry is disabled in the drop-down so it cannot be picked
						// again until removed; the item itself is added later, in the addAction
						// block.
						if (String.valueOf(inputFor(eList).getSubmittedValue())
								.equals(String.valueOf(siArray[i].getValue()))) {
							siArray[i].setDisabled(true);
						}
					}
					// addAction is a flag on the component that carries the add to the validation
					// block near the end of decode.
					eList.addAction = Boolean.TRUE;

				}
			}

			// now handle minus
			if (reqParaMap.get(clientId + MINUS) != null && values != null) {
				// we have removals and values
				for (String value : values) {
					// Entries are matched by their string form; each match is collected for
					// removal and re-enabled so it can be chosen again.
					for (int i = 0; i < siArray.length; i++) {
						if (String.valueOf(siArray[i].getValue()).equals(value)) {
							selectedItems.add(siArray[i].getValue());
							siArray[i].setDisabled(false);
						}
					}
				}
				// removeAll drops every entry equal to a removed value, duplicates included.
				eList.getSelectItems().removeAll(selectedItems);
			}
		} else {// Not UISelectOne's, deal with all other types
			// handle plus first
			if (reqParaMap.get(clientId + PLUS) != null) {
				// we have additions
				if (this.inputFor(eList) instanceof RangeInput) {
					RangeInput ri = (RangeInput)this.inputFor(eList);
					try {
						// A value-list RangeInput adds each of its range values that is not yet
						// present, in range order; otherwise only its single value is added if
						// absent. These additions skip addAction and its validation.
						if (ri.isValueList()) {
							for (int i = 0; i < ri.getRangeValue().size(); i++) {
								if (!eList.getSelectItems().contains(ri.getRangeValue().get(i))) {
									eList.getSelectItems().add(ri.getRangeValue().get(i));
								}
							}
						} else {
							if (!eList.getSelectItems().contains(ri.getSingleValue())) {
								eList.getSelectItems().add(ri.getSingleValue());
							}
						}
					} catch (NumberFormatException nfe) {
						System.err.println( nfe);
					}
					// The range input is reset even when a NumberFormatException cut the additions
					// short.
					ri.resetValue();
				} else {
					// non rangeinput. 
					Object sv = inputFor(eList).getSubmittedValue();
					// fall back to the current value when nothing was submitted
					if (sv == null) {
						sv = inputFor(eList).getValue();
					}
					// Only flags the add; the value is validated and added in the addAction block.
					if (sv != null && !String.valueOf(sv).isEmpty()) {
						// has length and isn't null, update our select
						eList.addAction = Boolean.TRUE;
					}	
				}
			}

			// now handle minus
			if (reqParaMap.get(clientId + MINUS) != null && values != null) {
				Iterator<Object> it = eList.getSelectItems().iterator();
				// Removal compares each item's toString with the selected values, so every item
				// with a matching string is removed.
				List<String> vals = Lists.newArrayList(values);
				while (it.hasNext()) {
					Object o = it.next();
					if (vals.contains(o.toString())) {
						it.remove();
					}
				}				
			}

		}
		// handle up
		if (reqParaMap.get(clientId + UP) != null && values != null) {
			Object tmp = itemList;
			// Propagation to the delegate's backing beans is suspended while items are swapped,
			// and resumed afterwards.
			if(tmp instanceof BeanObjectListDelegate) {
				// for update model values...
				((BeanObjectListDelegate) tmp).stopEditPropagation();	
			}
			// Item strings are captured once, before any swap, so the indexes looked up below
			// refer to the order as it was before the move.
			Iterator<Object> it = itemList.iterator();
			List<String> vals = new ArrayList<String>();
			while(it.hasNext()){
				vals.add(String.valueOf(it.next()));
			}
			// Nothing moves when the first selected value is already at the top or is not found,
			// since indexOf then gives 0 or -1. Otherwise each selected item swaps with its
			// predecessor in turn, e.g. [a,b,c,d] with c and d selected: swap(2,1) gives
			// [a,c,b,d], then swap(3,2) gives [a,c,d,b].
			if(vals.indexOf(values[0]) > 0){
				for(int i = 0; i < values.length; i ++){
					int idx = vals.indexOf(values[i]);
					Collections.swap(itemList, idx, idx - 1);
				}
				// A delegate list resumes edit propagation and a plain list is handed back through
				// setSelectItems; propagation is resumed on the unmoved path as well.
				if(tmp instanceof BeanObjectListDelegate) {
					((BeanObjectListDelegate) tmp).startEditPropagation();
				} else {
					eList.setSelectItems(itemList);
				}
			} else if(tmp instanceof BeanObjectListDelegate) {
				((BeanObjectListDelegate) tmp).startEditPropagation();
			}
		}
		
		// handle down
		if (reqParaMap.get(clientId + DOWN) != null && values != null) {			
			Object tmp = itemList;
			if(tmp instanceof BeanObjectListDelegate) {
				// for update model values...
				((BeanObjectListDelegate) tmp).stopEditPropagation();	
			}
			
			Iterator<Object> it = itemList.iterator();
			List<String> vals = new ArrayList<String>();
			while(it.hasNext()){
				vals.add(String.valueOf(it.next()));
			}
			// Moves only when the last selected value is not at the end, swapping each item with
			// its successor from the last selection back, e.g. [a,b,c,d] with a and b selected:
			// swap(1,2) gives [a,c,b,d], then swap(0,1) gives [c,a,b,d].
			if(vals.indexOf(values[values.length - 1]) + 1 < itemList.size()){
				for(int i = values.length - 1; i >= 0; i --){
					int idx = vals.indexOf(values[i]);
					Collections.swap(itemList, idx, idx + 1);
				}
				if(tmp instanceof BeanObjectListDelegate) {
					((BeanObjectListDelegate) tmp).startEditPropagation();
				} else {
					eList.setSelectItems(itemList);
				}
			} else if(tmp instanceof BeanObjectListDelegate) {
				((BeanObjectListDelegate) tmp).startEditPropagation();
			}
		}		

		// future state processing
		if (eList.addAction) {

			// validate the input
			inputFor(eList).validate(context);

			// not valid, nothing to do.
			if (inputFor(eList).isValid()) {

				// After a successful validate the input's value is the converted value; it is
				// added only when non-empty and either duplicates are allowed or it is not yet
				// listed, and the input is then cleared.
				Object value = inputFor(eList).getValue();
				// null value, nothing to do
				if ((null != value)
						&& StringUtils.isNotEmpty(value.toString())
						&& (eList.isAllowDuplicates() || !eList
								.getSelectItems().contains(value))) {
					eList.getSelectItems().add(value);
					// clear, flush for singles
					inputFor(eList).resetValue();
				}
			}
			// reset
			eList.addAction = Boolean.FALSE;
		}
		// A required list is checked against its items after all of this request's edits.
		if (eList.isRequired()) {
			eList.validateValue(context, eList.getSelectItems());
		}
		
		
	}



	/**
	 * Returns the component's first child cast to whatever UIInput type the caller expects; every
	 * branch of decode relies on that child being the input.
	 */
	@SuppressWarnings("unchecked")
	private <I extends UIInput> I inputFor(UIComponent c) {
		return (I) c.getChildren().get(0);
	}

}
