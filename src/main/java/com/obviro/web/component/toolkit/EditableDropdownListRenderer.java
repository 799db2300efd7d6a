/*
 * Renders an editable drop-down list as a div that holds either a select of the items or the
 * list's input component, plus the buttons for adding, removing, changing, confirming and
 * cancelling. When the list has no input component, every phase is handed to the menu renderer
 * unchanged. encodeBegin sorts the items and builds the root div and the select, encodeChildren
 * renders the input component in edit mode, and encodeEnd queues a script call and appends the
 * buttons. decode reads the request parameters named after the client id. It edits the SelectItem
 * array held by the first child and updates the list's value, edit mode and its justAdded,
 * justDeleted, editing and editingItemIdx fields, which the next render and request read back.
 */
package com.obviro.web.component.toolkit;

import com.obviro.netview.ui.component.core.Notify;
import com.obviro.web.component.input.RangeInput;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.ext.renderkit.MenuRenderer;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditableDropdownListRenderer extends MenuRenderer {

	@Override
	public void encodeBegin(FacesContext facesContext,
			UIComponent uiComponent) throws IOException {
    	EditableDropdownList dList = (EditableDropdownList) uiComponent;
    	// Without an input component the list behaves as a plain menu, so each phase falls back to
    	// the superclass in the same way.
    	if(dList.getInputComponent()==null){
    		super.encodeBegin(facesContext, uiComponent);
    		return;
    	}
    	DOMContext domContext = DOMContext.attachDOMContext(facesContext,
				uiComponent);

		String clientId = uiComponent.getClientId(facesContext);
    	// The first child must be a UISelectItems whose value is a SelectItem array, or these
    	// casts fail.
    	UISelectItems selectItems = (UISelectItems) dList.getChildren().get(0);
    	// The items are sorted with the list's sorter and written back, so decode later reads them
    	// in the same sorted order.
    	List<SelectItem> innerItems =Lists.newArrayList(((SelectItem[]) selectItems.getValue()));
		Collections.sort(innerItems, dList.getSorter());
		 selectItems.setValue(innerItems.toArray(new SelectItem[0]));
    	SelectItem[] items  = dList.getSelectItems();

		// The root is created only once per context; its children are rebuilt on every render.
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			int width = dList.getWidth();
			// A width of 0 counts as unset, for example getWidth() 0 gives "min-width: 160px".
			if(width==0) width = 160;
			root.setAttribute("id", clientId);
			root.setAttribute("style", "height: 24px; min-width: " + width + "px; display: inline-table;");
			if (dList.getStyleClass() != null) {
				root.setAttribute("styleClass", dList.getStyleClass());
			}

			domContext.setRootNode(root);
		}
		Element root = (Element) domContext.getRootNode();
		// The root survives between renders, so its old children are removed first; otherwise each
		// render would append a second select or set of buttons.
		while (root.getFirstChild() != null) {
			root.removeChild(root.getFirstChild());
		}

	    	// In edit mode no select is built, because encodeChildren puts the input component in
	    	// its place.
	    	if(!dList.isEditMode()){
				String selectWidth="70%";
				// With no items the select fills the whole div; otherwise 70% leaves room for the
				// buttons that encodeEnd floats beside it.
				if(items.length==0) selectWidth="100%";

	    		Element select = domContext.createElement("select");
				select.setAttribute("id", clientId+"_select");
				select.setAttribute("name", clientId+"_select");
				select.setAttribute("style", "float: left; width: "+selectWidth+";");
				// The change is submitted at once, and decode picks up the selection from the
				// clientId_select parameter.
				select.setAttribute("onchange", "setFocus('');Ice.selectChange(form,this,event,300);");
				root.appendChild(select);
				for(int i=0;i<items.length;i++){
					Element option = domContext.createElement("option");
					option.setAttribute("id", clientId+"_select_"+1);
					option.setAttribute("name", clientId+"_select_"+1);
					option.setTextContent(items[i].getLabel());
					// An option is marked selected when its value equals the list's current value.
					if(items[i].getValue().equals(dList.getValue())) option.setAttribute("selected", "selected");
					select.appendChild(option);
				}
	    	dList.justAdded=false;
	    	}
    }
	
	@Override
    public boolean getRendersChildren(){
	return true;
    }
    

	@Override
	public void encodeChildren(FacesContext facesContext,
			UIComponent uiComponent) {
		EditableDropdownList dList = (EditableDropdownList) uiComponent;
    	if(dList.getInputComponent()==null){
    		super.encodeChildren(facesContext, uiComponent);
    		return;
    	}
		DOMContext domContext = DOMContext.getDOMContext(facesContext,
				uiComponent);

		// A read-only list shows neither the input component nor, in encodeEnd, any buttons.
		if (dList.isReadonly()) {
			return;
		}
		if (dList.isEditMode()) {
			// The cursor parent is set to the root so the child's nodes go inside the div, and it
			// is set again afterwards so encodeEnd also appends to the root.
			domContext.setCursorParent(domContext.getRootNode());
			UIComponent child = dList.getInputComponent();
			if (child != null) {
				try {
					CustomComponentUtils.renderChild(facesContext, child);
				} catch (IOException e) {
					// A failure to render the input is printed and swallowed, so the buttons are
					// still rendered.
					e.printStackTrace();
				}
			}
			domContext.setCursorParent(domContext.getRootNode());
		}
	}

	@Override
	public void encodeEnd(FacesContext facesContext,
			UIComponent uiComponent) throws IOException {
		EditableDropdownList dList = (EditableDropdownList) uiComponent;
		if(dList.getInputComponent()==null){
    		super.encodeEnd(facesContext, uiComponent);
    		return;
    	}
		DOMContext domContext = DOMContext.getDOMContext(facesContext,
				uiComponent);
		String clientId = uiComponent.getClientId(facesContext);
		// The remove button is shown only while the list has a value.
		boolean showMinus = dList.getValue()!=null;
		if (dList.isReadonly()) {
			return;
		}

		// Queues a client call with the UISelectItems child's client id and the current value
		// escaped for a script string; a null value is passed as "null".
		JavascriptContext.addJavascriptCall(facesContext, "Dorado.EditableMenu('"+dList.getChildren().get(0).getClientId(facesContext)+"','"+StringEscapeUtils.escapeJavaScript(String.valueOf(dList.getValue()))+"');");

      	Node root = domContext.getRootNode();
      	Element innerSpan = domContext.createElement("span");
      	innerSpan.setAttribute("class", "aui-buttonitem-label synergy-bold aui-helper-hidden");
      	// View mode gets an add-new button (_edit), a remove button (_del) and a change button
      	// (_change); edit mode gets cancel (_cancel) and confirm (_add).
      	if(!dList.isEditMode()){
          	Element edit=domContext.createElement("button");
          	edit.setAttribute("id",clientId+"_edit");
          	edit.setAttribute("name",clientId+"_edit");
          	edit.setAttribute("class", "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
          	edit.setAttribute("style", "float: left; margin-top: 1px; margin-left: 10px; padding: 0;");
          	edit.setAttribute("title", "Add new item");
          	edit.setTextContent("edit");
            // The submit carries this button's name, which decode checks, and returning false
            // stops the browser's own form submit.
            edit.setAttribute("onclick","iceSubmit(form,this,event);return false;");
            root.appendChild(edit);
          	Element editSpan = domContext.createElement("span");
          	editSpan.setAttribute("class","aui-buttonitem-icon aui-icon aui-icon-plus");
          	edit.appendChild(editSpan);
          	edit.appendChild(innerSpan);
          	
			Element del = domContext.createElement("button");
			del.setAttribute("id",clientId+"_del");
			del.setAttribute("name",clientId+"_del");
			del.setAttribute("class", "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");

			del.setAttribute("style", "float: left; margin-top: 1px; padding: 0;" + (showMinus? "display: block;":"display: none"));

			del.setAttribute("title", "Remove item");
			del.setTextContent("remove");
            // Removal runs client script against the select instead of submitting this button, and
            // decode's emenu_del branch handles the request.
            del.setAttribute("onclick","Dorado.EditableMenu.remove('"+clientId+"_select"+"');");
            root.appendChild(del);
          	Element delSpan = domContext.createElement("span");
          	delSpan.setAttribute("class","aui-buttonitem-icon aui-icon aui-icon-minus");
          	del.appendChild(delSpan);
          	del.appendChild(innerSpan);
          	
          	Element change = domContext.createElement("button");
          	change.setAttribute("id",clientId+"_change");
          	change.setAttribute("name",clientId+"_change");
          	change.setAttribute("class", "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
          	change.setAttribute("style", "float:left; margin-top: 1px; padding: 0;");
          	change.setAttribute("title", "Edit item");
          	change.setTextContent("edit");
            change.setAttribute("onclick","iceSubmit(form,this,event);return false;");
            root.appendChild(change);
          	Element changeSpan = domContext.createElement("span");
          	changeSpan.setAttribute("class","aui-buttonitem-icon aui-icon aui-icon-pencil");
          	change.appendChild(changeSpan);
          	change.appendChild(innerSpan);
      	}
      	else{
          	// The edit-mode buttons float right, on the opposite side from the view-mode buttons.
          	Element cancel = domContext.createElement("button");
          	cancel.setAttribute("id",clientId+"_cancel");
          	cancel.setAttribute("name",clientId+"_cancel");
          	cancel.setAttribute("style", "float: right; margin-top: 1px; padding: 0;");
          	cancel.setAttribute("title", "Cancel");
          	cancel.setAttribute("class", "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
          	cancel.setTextContent("cancel");
            cancel.setAttribute("onclick","iceSubmit(form,this,event);return false;");
            root.appendChild(cancel);
          	Element cancelSpan = domContext.createElement("span");
          	cancelSpan.setAttribute("class","aui-buttonitem-icon aui-icon aui-icon-cancel");
          	cancel.appendChild(cancelSpan);
          	cancel.appendChild(innerSpan);
          	
          	Element add = domContext.createElement("button");
         	add.setAttribute("id",clientId+"_add");
        	add.setAttribute("name",clientId+"_add");
         	add.setAttribute("class", "aui-buttonitem-content aui-widget aui-component aui-buttonitem aui-state-default aui-buttonitem-icon-only");
        	add.setAttribute("style", "float: right; margin-top: 1px; padding: 0;");
        	add.setAttribute("title", "Confirm");
        	add.setTextContent("add");
            add.setAttribute("onclick","iceSubmit(form,this,event);return false;");
            root.appendChild(add);
          	Element addSpan = domContext.createElement("span");
          	addSpan.setAttribute("class", "aui-buttonitem-icon aui-icon aui-icon-check");
          	add.appendChild(addSpan);
          	add.appendChild(innerSpan);
      	}
	}
	
	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
    	EditableDropdownList dList = (EditableDropdownList) uiComponent;
    	if(dList.getInputComponent()==null){
    		super.decode(facesContext, uiComponent);
    		return;
    	}
    	String clientId = uiComponent.getClientId(facesContext);
    	UISelectItems selectItems = (UISelectItems) dList.getChildren().get(0);
    	// Changes are made to this copy and take effect only where it is written back with
    	// selectItems.setValue.
    	List<SelectItem> innerItems =Lists.newArrayList(((SelectItem[]) selectItems.getValue()));
    	Map<?,?> reqParaMap = facesContext.getExternalContext().getRequestParameterMap();
    	if(reqParaMap.get(clientId+"_select")!=null){
    		// Right after a delete, the first remaining item is selected instead of the submitted
    		// one; the flag is then cleared so later requests take the submitted selection.
    		if(dList.justDeleted){
				dList.setValue(innerItems.get(0).getValue());
				
    		}else{
        		dList.setValue(reqParaMap.get(clientId+"_select"));
    		}
    		dList.justDeleted=false;
        }
    	if(reqParaMap.get(clientId+"_edit")!=null){
    		// Edit mode makes the next render show the input component instead of the select.
    		dList.setEditMode(true);
    	}
        // This parameter name is not prefixed with the client id, so only the list whose select sent
        // the request (the element the submit names as captured) acts on it.
        if(reqParaMap.get("emenu_del")!=null && (clientId+"_select").equals(reqParaMap.get("ice.event.captured"))){
			// The last item can't be removed; the user gets an error notification instead.
			if (innerItems.size() > 1) {
				dList.justDeleted = true;
				int delIdx = 0;
				// The item is found by comparing string forms, for example with items a, b, c and
				// value b, delIdx is 1, the list becomes a, c and the value becomes a.
				SelectItem currentSelectedItem = new SelectItem(
						dList.getValue(), dList.getValue().toString());
				for (Iterator<SelectItem> it = innerItems.iterator(); it
						.hasNext();) {
					SelectItem si = it.next();
					if (currentSelectedItem.getValue().toString()
							.equals(si.getValue().toString())) {
						break;
					}
					delIdx++;
				}
				innerItems.remove(delIdx);
				selectItems.setValue(innerItems.toArray(new SelectItem[0]));
				dList.setValue(innerItems.get(0).getValue());
			} else {
				Notify.getInstance().error(
						"Cannot remove the only item in the list.");
			}
        }
        if(reqParaMap.get(clientId+"_add")!=null){
        	// The string forms of existing values are used to reject duplicates, so 1 and "1"
        	// count as the same item.
        	List<String> itemValues = Lists.newArrayList();
        	 for (Iterator<SelectItem> it = innerItems.iterator(); it.hasNext(); ) {
				SelectItem si = it.next();
				itemValues.add(si.getValue().toString());
			}
        	if(dList.getInputComponent() instanceof RangeInput){
        		RangeInput ri = (RangeInput)dList.getInputComponent();
        		// In value-list mode each range value not already present is added, for example
        		// items "1","2" and range 2, 3 add 3 and select 2. The first range value is
        		// selected even when nothing new is added.
        		if(ri.isValueList()){
					for (int i = 0; i < ri.getRangeValue()
							.size(); i++) {
						if (!itemValues
								.contains(ri
										.getRangeValue()
										.get(i).toString())) {
							SelectItem addedItem = new SelectItem(
									ri.getRangeValue()
											.get(i),
									ri
											.getRangeValue()
											.get(i).toString());
							innerItems.add(addedItem);
						}
					}
				selectItems.setValue(innerItems.toArray(new SelectItem[0]));
				dList.setValue(ri.getRangeValue().get(0));
        		}else{
					if (!itemValues.contains(ri.getSingleValue()
							.toString())) {
						SelectItem addedItem = new SelectItem(
								ri.getSingleValue(), ri
										.getSingleValue()
										.toString());
						innerItems.add(addedItem);
						selectItems.setValue(innerItems
								.toArray(new SelectItem[0]));
						dList.setValue(ri.getSingleValue());
					}
        		}
        	}
        	else if(dList.editing){
        		Object addedItem = dList.getInputComponent().getSubmittedValue();
				if (addedItem != null
						&& StringUtils.isNotEmpty(addedItem + "")) {
        		SelectItem value = new SelectItem(addedItem,addedItem.toString());
				innerItems.remove(dList.editingItemIdx);
        		innerItems.add(dList.editingItemIdx,value);
        		selectItems.setValue(innerItems.toArray(new SelectItem[0]));
        		dList.setValue(addedItem);
				}
        	}
        	else{
				Object addedItem = dList.getInputComponent()
						.getSubmittedValue();
				if (addedItem != null
						&& StringUtils.isNotEmpty(addedItem + "")) {
					// A plain add appends the value and selects it only when its string form is
					// new.
					if (!itemValues.contains(addedItem.toString())) {
						SelectItem value = new SelectItem(addedItem,
								addedItem.toString());
						innerItems.add(value);
						selectItems.setValue(innerItems
								.toArray(new SelectItem[0]));
						dList.setValue(addedItem);
					}
				}
        	}
        	// Whether or not an item was added, the input is cleared and the list returns to view
        	// mode.
        	dList.getInputComponent().resetValue();
        	dList.justAdded=true;
        	dList.editing=false;
        	dList.setEditMode(false);
        	
        }
        if(reqParaMap.get(clientId+"_cancel")!=null){
        	// Cancel leaves edit mode and changes no items.
        	dList.editing=false;
        	dList.setEditMode(false);
        }
        if(reqParaMap.get(clientId+"_change")!=null){
        	// The current value's index is kept for the replacement done in the _add branch; if no
        	// item matches, editingItemIdx keeps its previous value.
        	int counter=0;
        	for (Iterator<SelectItem> it = innerItems.iterator(); it.hasNext(); ) {
				SelectItem si = it.next();
				if(si.getValue().toString().equals(dList.getValue().toString())){
					dList.setEditingItemIdx(counter);
					break;
				}
				counter++;
			}
        	dList.getInputComponent().resetValue();
        	// The input is preloaded with the current value so the user edits the existing text.
        	dList.getInputComponent().setValue(dList.getValue());
        	dList.editing=true;
        	dList.setEditMode(true);
        	return;
        }
	}

}
