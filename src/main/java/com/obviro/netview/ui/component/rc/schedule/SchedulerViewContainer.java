/*
 * Wraps a schedule viewer with save and close buttons in a popup and hands both actions to a data
 * handler that owns the schedule. Instances come only from create. The constructor registers the
 * instance under its EL name, which the button bindings and the viewer accessor both use. Save
 * closes the popup and refreshes the parent list only when the handler reports success. Close
 * always notifies the handler first and then closes.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SchedulerViewContainer<T extends ScheduleData, H extends IScheduleDataHandler<T>>
	implements IController, ICustomComponent<UIComponent>, IPopupContext
{
	/**
	 * Every instance registers under this same name.
	 */
	private String CONTROLLER = "ScheduleViewController";
	
	private SchedulerComponent viewPanel;
	private H dataHandler;
	private IPopupPanel<?,?> popup;
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	
	public static <T extends ScheduleData, H extends IScheduleDataHandler<T>> SchedulerViewContainer<T,H> create(H model,
			IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		return new SchedulerViewContainer<T,H>(model, parentHandler);
	}
	
	private SchedulerViewContainer(H dataHandler,
			IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		ComponentRegistry.register(CONTROLLER, this);
		this.dataHandler = dataHandler;
		this.parentHandler  =  parentHandler;
	}

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	@Override
	public UIComponent getComponent()
	{
		// The viewer is rebuilt on each call from the handler's current model and is reached
		// through EL as viewPanel.
		viewPanel = SchedulerComponent.getViewer(EL.chain(CONTROLLER, "viewPanel"), this.dataHandler.getModel());
		return Component.panel()
				.style().width(475).end()
				.add( viewPanel.getComponent() )
				.add( Component.buttonGroup()
						.addSaveButton(EL.get(CONTROLLER, "saveAction"))
						.addCloseButton(EL.get(CONTROLLER, "closeAction")) )
				.build();		
	}
	
	public SchedulerComponent getViewPanel()
	{
		return this.viewPanel;
	}
	
	public void saveAction(ActionEvent e)
	{
		// The handler returns a pair: e0 is the success flag and e1 the error text shown when it
		// is false, in which case the popup stays open.
		Tuples.T2<Boolean, String> save = dataHandler.invokeAction(IScheduleDataHandler.ActionType.SAVE);
		if ( save.e0)
			close();
		else
			Notify.getInstance().error( save.e1 );
	}
	
	public void closeAction(ActionEvent e)
	{
		dataHandler.invokeAction(IScheduleDataHandler.ActionType.CLOSE);
		close();
	}
	
	/**
	 * With no popup reference set, only the parent refresh happens.
	 */
	private void close()
	{
		if (popup != null)
			popup.close();

		if (parentHandler != null) {
			parentHandler.refresh();
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup; 		
	}
}
