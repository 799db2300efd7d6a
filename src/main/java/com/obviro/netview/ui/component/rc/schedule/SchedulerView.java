/*
 * Builds and drives a popup editor in which the user fills in an optional parameter panel and a
 * schedule, then saves both through the schedule service. The shared constructor registers the
 * instance under a fixed EL name and fetches the service. The public constructors choose create
 * mode, where an id names the parameter panel, or edit mode, which starts from an existing
 * schedule bean. In edit mode initDataModel must run before getComponent, because it loads the
 * model, panel id and schedule data that the build reads. saveClicked gathers the panel model and
 * the viewer schedule, saves them, and on success closes the popup and refreshes the parent
 * handler.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class SchedulerView<T extends Serializable> implements
		IEditorStateController, IAsyncComponent<UIComponent>, IController,IPopupContext
{
	/**
	 * Every instance registers under this one name, and the SAVE and CLOSE buttons bind to it
	 * through EL.get.
	 */
	static final String CONTROLLER = "SchedulerEditorView";

	private IEditorStateController.STATE editorState = IEditorStateController.STATE.ENABLED;

	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	private IPopupPanel<?, ?> popup;

	private ScheduleData scheduleModel = null;

	private SchedulerComponent scheduleView;

	private String id;
	private ISchedulerParams<T> schedulePanel;

	private IScheduleService service;
	
	private	T model;

	private String scheduleOID;
	/**
	 * True only when the view is built from an existing schedule bean; it makes initInternal load
	 * stored data instead of starting empty.
	 */
	private boolean isEdit = false;

	/**
	 * Set from the parameter panel in getComponent; when it is true, no schedule tab is built and
	 * saveClicked skips the service call.
	 */
	private boolean isStandaloneScheduler = false;
	
	private UIComponent rootPanel;
	
	private IMessages msg;
	
	private static final String MSG_CAT = "schedule.view.tab";
	
	/**
	 * scheduleModel starts as a fresh ScheduleData, so getComponent still has a model to show if
	 * initDataModel is never called.
	 */
	SchedulerView()
	{
		getService();
		msg = MessageFactory.load("localization.schedule_messages");
		ComponentRegistry.register(CONTROLLER, this);
		scheduleModel = new ScheduleData();
	}

	public SchedulerView(String id, IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		this();
		
		this.id = id;
		this.parentHandler = parentHandler;
		isEdit = false;
	}

	public SchedulerView(BeanEntity scheduleBean, IDataSourceHandler<List<BeanEntity>> parentHandler)
	{
		this();
		this.scheduleOID = scheduleBean.getEntityID();
		this.parentHandler = parentHandler;
		isEdit = true;
	}

	private void close()
	{
		if (popup != null)
			popup.close();

		// The summary is refreshed only when exactly one parent row is selected, using that row's
		// entity id; the handler itself is refreshed either way.
		if (parentHandler != null) {
			if (parentHandler.getCurrentSelection().size() == 1) {
				NVManager.getInstance().refreshSummary(parentHandler
						.getCurrentSelection().get(0).getEntityID());
			}
			parentHandler.refresh();
		}
	}

	/*
	 * Handle actions
	 */

	public void closeClicked(ActionEvent event)
	{
		close();
	}

	/*
	 * VIEW
	 */

	public ISchedulerParams<T> getParamsView()
	{
		return schedulePanel;
	}

	@Override
	public UIComponent getComponent()
	{
		try {

			// In edit mode id is filled only by initInternal, so if initDataModel has not run no
			// parameter panel is built.
			if (hasParams()) {
				schedulePanel = Factory.getNamedInstance(ISchedulerParams.class, id);
				schedulePanel.initialize(isEdit, scheduleOID, EL.chain(this.getELName(), "paramsView"), this);
				schedulePanel.loadData(model);
				isStandaloneScheduler = schedulePanel.isStandalone();
			}

			// The ternary builds an empty panel when there are no params, because the tab content
			// is evaluated eagerly even when hasParams() keeps the tab out, and schedulePanel
			// would then be null.
			if (isStandaloneScheduler == false) {
				scheduleView = SchedulerComponent
						.getViewer(EL.chain(this.getELName(), "scheduleView"), scheduleModel);
				rootPanel = Component
						.panel()
						.add(
							Component.tabset().tabsTop().selected(0).retain().immediate(true)
								.add(hasParams(),Component.tab().label(msg.get(MSG_CAT,"parameters")).add(hasParams()?Component.panel().add(schedulePanel.getComponent())
											.styleCSS("max-height:575px; overflow-x:auto;").build():Component.panel().<UIComponent>build()))
								.add(Component.tab().label(msg.get(MSG_CAT,"schedule")).add(scheduleView.getComponent())))
						.build();
					}
			else {
				// A standalone panel replaces the whole tabset, so there is no schedule viewer and
				// scheduleView stays null.
				rootPanel = Component.panel().add(schedulePanel.getComponent()).build();
			}
			

			ButtonGroupBuilder btnGrp = Component.buttonGroup()
					.addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveClicked")).end()
					.addButton(ButtonType.CLOSE,	EL.get(CONTROLLER, "closeClicked")).end();

			return Component.panel()
					.styleCSS("min-width:700px; min-height:650px;")
					.autoPanelWidth()
					.add(Component.panel().styleCSS("min-height:600px;").add(rootPanel))
					.add(btnGrp).build();
		} catch (Exception e) {
			// Any failure during the build is printed and an empty panel is returned, so the popup
			// opens blank instead of throwing.
			e.printStackTrace();
			return Component.panel().build();
		}
	}

	private boolean hasParams()
	{
		return (StringUtils.isNotEmpty(id));
	}

	/*
	 * MODEL
	 */


	public void saveClicked(ActionEvent e)
	{

		// A null from saveData stops the save with no message, and the popup stays open.
		if (hasParams()) {
			model = schedulePanel.saveData();
			if (model == null)
				return;
		}

		if (isStandaloneScheduler == false) {
			ScheduleData schedule =  scheduleView.getModel();
			ModificationParams result = getService().saveScheduleData(
					id, schedule,
					model);

			if (result.isSuccess()) {
				NVManager.getInstance().refreshSummary(scheduleModel.getScheduleOID());
				Notify.getInstance().success( msg.get("msg.schedule.saved") );
				close();
			} else {
				// On failure the popup stays open, and the service response message is shown as
				// the error detail.
				Notify.getInstance().error(msg.get("msg.schedule.saveError"), result.getResponse().getMessage());
			}
		}
		else
		{
			// In standalone mode success is reported and the popup closed without calling the
			// schedule service here.
			Notify.getInstance().success( msg.get("msg.schedule.saved") );
			close();
		}
	}

	public SchedulerComponent getScheduleView() {

		return scheduleView;
	}

	@Override
	public String getLoadingText()
	{
		return msg.get("schedule.view.loading");
	}

	/**
	 * Created lazily, and the shared constructor calls this first, so service is set before any
	 * action runs.
	 */
	private IScheduleService getService()
	{
		if (service == null) {
			service = ServiceFactory.get(IScheduleService.class);
		}
		return service;
	}

	public IPopupStyle getStyle()
	{
		return PopupStyle.DEFAULT;
	}

	@Override
	public void initDataModel()
	{
		// don't load (or await load) data when this object is first constructed
		// only open the connection to retrieve it when explicitly asked
		initInternal();
	}

	private void initInternal()
	{
		if (isEdit) {
			ScheduleParams<Serializable> result = getService().getScheduleData(scheduleOID);
			// Unchecked cast of the stored model to T. The stored id decides which parameter panel
			// getComponent looks up.
			model = (T)result.getModel();
			id = result.getId();
			scheduleModel = result.getScheduleModel();
		} else {
			scheduleModel = new ScheduleData();
		}

	}

	public boolean isEditorActionsAllowed()
	{
		return (this.editorState == IEditorStateController.STATE.ENABLED ? true : false);
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup;
	}

	@Override
	public void setState(STATE state)
	{
		this.editorState = state;
	}

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

}
