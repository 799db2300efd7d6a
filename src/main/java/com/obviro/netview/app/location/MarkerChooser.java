/*
 * Shows a popup table of map markers so the user can pick one, and hands the chosen marker to an
 * action controller. The instance registers itself under CID so the Close button's EL expression
 * reaches onClose, and it listens to row selection in its own table. Choosing a row closes the
 * popup and invokes the controller's UPDATE action with the marker at that row. setPopupReference
 * must have been called before any button or row event.
 */
package com.obviro.netview.app.location;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MarkerChooser implements ICustomComponent<UIComponent>, IPopupContext, RowSelectionListener
{
	/**
	 * An instance field, but its value is fixed, so every new chooser registers under the same
	 * key.
	 */
	String CID = "MarkerChId";
	IPopupPanel<?, ?> popup;
	List<MapMarker> model;
	IActionController<MapMarker> controller;
	
	static final String MSG_CAT = "mapcontext.markerchooser.";
	
	MarkerChooser(List<MapMarker> model, IActionController<MapMarker> controller)
	{
		this.model = model;
		this.controller = controller;
		ComponentRegistry.register(CID, this);
	}
	
	public static MarkerChooser create(List<MapMarker> model, IActionController<MapMarker> controller)
	{
		return new MarkerChooser(model, controller);
	}

	@Override
	public UIComponent getComponent() 
	{
		return Component.panel().styleCSS("width:400px; height: 300px; max-height:500px;")
							.add(
								Component.label().value(MessageFactory.get(MSG_CAT + "multitargets"))
							)
							.add(
									Component.panel().styleCSS("width:390px; max-height:450px; overflow-y:auto;")
										.add(												
												Component.table().bean("mmtbsel").model(model).rowSelectListener(this)
													.column("title", MessageFactory.get(MSG_CAT + "colname"))
													.column("entityType", MessageFactory.get(MSG_CAT + "coltype"))
											)
							)
							.add(
								Component.buttonGroup()
									.addCloseButton(EL.get(CID, "onClose"))
							)
						.build();
	}

	public void onClose(ActionEvent event)
	{
		popup.close();
	}
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// An index of -1 means no row is selected and is ignored; any other index picks the
		// element at that position, so row 2 gives model.get(2).
		if (e.getSelectedRow() > -1) {
			popup.close();
			
			//get selected marker from list
			controller.invokeAction(IActionController.ACTION.UPDATE, model.get(e.getSelectedRow()));
		}
		
	}

}
