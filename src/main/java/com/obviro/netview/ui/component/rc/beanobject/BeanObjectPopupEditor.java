/*
 * Wraps a bean object form with buttons: Save and Cancel when writeable, Cancel only otherwise.
 * The buttons resolve through EL on the accessor to this object's onSave and onCancel, which pass
 * the event to the contained editor controller.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class BeanObjectPopupEditor implements ICustomComponent<UIComponent>{
	
	private static final String CID = "BeanObjectPopupEditor";
	
	HtmlPanelGroup root;
	BeanObjectContainedEditor controller;
	ABeanObjectForm editor;
	boolean isWriteable;
	String accessor;
	
	public BeanObjectPopupEditor(final ABeanObjectForm editor, boolean isWriteable, String accessor, 
			BeanObjectContainedEditor controller) {
		this.controller = controller;
		this.editor = editor;
		this.isWriteable = isWriteable;
		this.accessor = accessor;
	}
	
	@Override
	public UIComponent getComponent() {
		return getEditor();
	}
	
	/**
	 * Registers this object under a fixed key and builds a new root panel on each call, holding
	 * the editor's component above the buttons.
	 */
	public UIComponent getEditor() {
		ComponentRegistry.register(CID, this);
		ButtonGroupBuilder buttonGroup = null;
		if (isWriteable) {
			buttonGroup = Component
					.buttonGroup()
					.addButton(
							Component.button(ButtonType.SAVE).id("editSaveBtn")
									.actionListener(EL.get(accessor, "onSave")))
					.addButton(
							Component.button(ButtonType.CANCEL)
									.id("cancelSaveBtn")
									.actionListener(EL.get(accessor, "onCancel")));
		} else {
			buttonGroup = Component
					.buttonGroup()
					.addButton(
							Component.button(ButtonType.CANCEL)
									.id("cancelSaveBtn")
									.actionListener(EL.get(accessor, "onCancel")));
		}
		root = (HtmlPanelGroup) Component.panel()
				.styleCSS("min-height:100px; min-width:600px;")
				.add(editor.getComponent()).add(buttonGroup).build();
		return root;
	}
	
	public void onSave(ActionEvent e) {
		controller.onSave(e);
	}
	
	public void onCancel(ActionEvent e) {
		controller.onCancel(e);
	}
}
