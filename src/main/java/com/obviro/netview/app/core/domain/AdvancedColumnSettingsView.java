/*
 * Builds a popup that edits one column's width, letting the user pick an auto or default width or
 * type one in. create registers a new instance under a fixed controller name and then initializes
 * it. getComponent then builds a panel whose radio, input and buttons bind back to that instance
 * through EL expressions on the same name. The width lives in the shared ColumnDescriptor, where
 * -1 means auto and is shown as 0 while editing. applyAction stores -1 or rejects widths below 1
 * before sending UPDATE to the listener, while cancelAction restores the width captured at
 * initialization.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class AdvancedColumnSettingsView implements
		ICustomComponent<UIComponent>, IController {
	/**
	 * Registry key and EL name in one, so every binding and button action built here resolves to
	 * the registered instance.
	 */
	private static final String CONTROLLER = "AdvancedColumnSettingsView";

	private static final int POPUP_WIDTH = 300;
	private static final int POPUP_HEIGHT = 170;

	private ColumnDescriptor columnData = null;
	private IActionController<ColumnDescriptor> actionListener;

	private IMessages msg;

	private String attrDisplayName;

	private boolean autoWidth;

	/**
	 * Captured before -1 is rewritten to 0, so an auto column keeps -1 here; cancel restores it
	 * and getComponent compares it with the default.
	 */
	private int originalWidth;

	/**
	 * A null value or -1 means there is no default, so the radio shows the plain auto label
	 * instead.
	 */
	private Integer defaultWidthValue = null;

	public static AdvancedColumnSettingsView create(IActionController<ColumnDescriptor> actionListener, String attrDisplayName, ColumnDescriptor columnData,
			IMessages msg, Integer defaultWidthValue) {

		// Registering before the component is built lets the EL expressions created in
		// getComponent reach this instance.
		AdvancedColumnSettingsView view = ComponentRegistry.register(CONTROLLER, new AdvancedColumnSettingsView());

		view.initialize(actionListener, attrDisplayName, columnData, msg, defaultWidthValue);

		return view;
	}

	private void initialize(IActionController<ColumnDescriptor> actionListener, String attrDisplayName, ColumnDescriptor columnData,
			IMessages msg, Integer defaultWidthValue) {
		this.actionListener = actionListener;
		this.attrDisplayName = attrDisplayName;
		this.columnData = columnData;

		this.originalWidth = columnData.getWidth();

		this.msg = msg;

		this.defaultWidthValue = defaultWidthValue;

		this.autoWidth = (columnData.getWidth() == -1);
		
		if (autoWidth) {
			// auto width (-1) is shown as 0 in the width input
			this.columnData.width(0);
		}
	}

	@Override
	public UIComponent getComponent() {
		String autoOrDefaultMessage = null;

		// Example: with default 120 and original width 120, the label becomes the default message
		// plus " (120 " and a unit message and ")", and auto is forced on.
		if (defaultWidthValue != null && defaultWidthValue.intValue() != -1) {
			
			autoOrDefaultMessage = msg.get("action.column.popup", 13)
						+ " (" + defaultWidthValue + " " + msg.get("action.column.popup", 11) + ")";
			if (defaultWidthValue.intValue() == originalWidth) {
				// make sure that auto is set if the default width is the same as the original width
				this.autoWidth = true;
			}
			
		} else {
			autoOrDefaultMessage = msg.get("action.column.popup", 9);
		}

		FormLayoutBuilder formPanel = Component.formLayout()
		.localization(msg, "action.column.popup")
		.columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column()
		.addField(Component.radioSelect("widthType").onChange(EL.get(CONTROLLER, "widthTypeChanged"))
			.ve("value", EL.get(getELName(), "auto"), String.class)
			.addItem(true, autoOrDefaultMessage)
			.addItem(false, msg.get("action.column.popup", 10)))
		.addField(Component.inputText("widthInput").width(30)
		    .ve("value", this, "width", Integer.class)
		    .ve("disabled", EL.get(CONTROLLER, "auto"), Boolean.class)).end();
		
		// Fixed 300x170 popup stacking a bold title with the attribute name, the width form, then
		// the Apply and Cancel buttons.
		PanelBuilder pb = Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT)
			.add(Component.label().largefont().bold().value(attrDisplayName))
			.add(formPanel)
			.add(getButtonPanel());
			
		return pb.build(); 
	}
	

	private UIComponent getButtonPanel() {
		return Component.buttonGroup()
			.addButton(ButtonType.APPLY, EL.get(CONTROLLER, "applyAction")).end()
			.addButton(ButtonType.CANCEL, EL.get(CONTROLLER, "cancelAction")).end().build();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public void applyAction(ActionEvent event) {
		boolean valid = true;
		// When auto is selected, the typed value is discarded and -1 is stored, so no validation
		// runs.
		if (autoWidth) {
			columnData.width(-1);
		} else {
				
			// Manual widths of 0 or less are rejected, including the 0 shown for a former auto
			// column, and the listener is then not called.
			if (columnData.getWidth() < 1) {
				Notify.getInstance().error(msg.get("action.column.popup", "validate.zero"));
				valid = false;
			}
		}
		
		try {
			if (valid) {
				if (actionListener != null) {
					actionListener.invokeAction(IActionController.ACTION.UPDATE, columnData);
				}
			}
		} catch (Throwable t) {
			// Anything thrown by the listener is printed here and not passed on to the caller.
			t.printStackTrace();
		}
	}

	public void cancelAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				// The width is restored only when a listener exists; without one, the descriptor
				// keeps any edited width.
				columnData.width(originalWidth);
				actionListener.invokeAction(IActionController.ACTION.CANCEL, columnData);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setMesssageBundle(IMessages msg) {
		this.msg = msg;
	}

	public ColumnDescriptor getColumnData() {
		return columnData;
	}

	public void setColumnData(ColumnDescriptor columnData) {
		this.columnData = columnData;
	}

	/**
	 * Target of the width input binding, which writes straight into the shared descriptor, so
	 * edits land there before Apply.
	 */
	public void setWidth(Integer width) {
		this.columnData.width(width);
	}
	
	public Integer getWidth() {
		return columnData.getWidth();
	}
	
	/**
	 * Reacts to the radio toggle using the current auto flag: auto stores -1, while manual turns a
	 * stored -1 into 0 so the input never shows -1.
	 */
	public void widthTypeChanged() {
		if (this.autoWidth) {
			columnData.width(-1);
		} else {
			if (columnData.getWidth() == -1) {
				columnData.width(0);
			}
		}
	}
	
	/**
	 * Backs both the radio value and the width input's disabled state.
	 */
	public boolean isAuto() {
		return autoWidth;
	}
	public void setAuto(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

}
