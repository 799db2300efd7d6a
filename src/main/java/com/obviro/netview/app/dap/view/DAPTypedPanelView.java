/*
 * Shows a DAP table inside a panel with a close button, for use as a popup. Each constructor
 * registers the instance in ComponentRegistry under a fixed name. The button's action and disabled
 * state are EL expressions on that name, so they reach closeClicked and isCloseDisabled. Loading
 * text, data initialisation and the close-disabled flag all come from the wrapped DAPTable. The
 * popup container hands in its reference through setPopupReference, which closeClicked then uses.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DAPTypedPanelView implements IController, IPopupContext, IAsyncComponent<UIComponent> {
	/**
	 * The registry key, the EL name and the prefix of both button bindings all use this one value,
	 * so they stay in step only while it is shared.
	 */
	private static final String CONTROLLER = "DAPTypedPanelView";

	private DAPTable dap;

	private IPopupPanel<?, ?> popup;

	@SuppressWarnings("unused")
	DAPTypedPanelView() {
		// Every public constructor chains here through this(), so each instance is registered
		// before its table is created.
		ComponentRegistry.register(CONTROLLER, this);
	}

	public DAPTypedPanelView(DAPType specifiedType, IDataSourceHandler<List<BeanEntity>> handler) {
		this();
		dap = new DAPTable(specifiedType);
	}

	public DAPTypedPanelView(IDataSourceHandler<List<BeanEntity>> handler) {
		// Passes a null type on to DAPTable.
		this(null, handler);
	}

	@Override
	public UIComponent getComponent() {
		ButtonGroupBuilder buttons = Component.buttonGroup()
			.addButton(ButtonType.CLOSE, EL.get(CONTROLLER, "closeClicked"))
			.ve("disabled", EL.get(CONTROLLER, "closeDisabled"), Boolean.class)
			.end();

		return Component.panel()
			.add(dap.getComponent())
			.add(buttons)
			.build();
	}

	/**
	 * Does nothing until setPopupReference has supplied a popup.
	 */
	public void closeClicked(ActionEvent e) {
		if (popup != null) {
			popup.close();
		}
	}

	@Override
	public String getLoadingText() {
		return dap.getLoadingText();
	}

	@Override
	public void initDataModel() {
		dap.initDataModel();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	/**
	 * Read through the "closeDisabled" EL binding on the close button.
	 */
	public boolean isCloseDisabled() {
		return dap.isCloseActionDisabled();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

}
