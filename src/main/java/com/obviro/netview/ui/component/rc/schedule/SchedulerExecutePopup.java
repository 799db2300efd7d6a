/*
 * Runs the selected schedules and shows the outcome in a popup. The constructor registers the
 * instance under CID, so EL expressions built with CID reach closeClicked. initDataModel sends the
 * OIDs of the entity contexts to the schedule service and stores the returned parameters.
 * getComponent then picks the view: a job viewer when a token comes back, a confirmation label
 * when it is empty, or an error notice and a closed popup when nothing was stored.
 * setPopupReference has to run before getComponent for the close paths to work.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.common.JobEventPublisher;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Popup that executes the selected schedules and shows the resulting job.
 * 
 */
public class SchedulerExecutePopup implements
		IAsyncComponent<UIComponent>, IPopupContext {

	/**
	 * Registry key; the Close buttons bind to EL.get(CID, "closeClicked"), so it must match the
	 * name registered in the constructor.
	 */
	private static final String CID = "SchedExecPop";
	
	/**
	 * Selected schedules; their OIDs are executed, and their count goes into the published job
	 * message.
	 */
	private List<BeanEntity> entityContexts;
	
	private static final String VIEW_MSG_CAT = "schedule.execute";
	private IMessages msg = MessageFactory.load("localization.schedule_messages");

	protected ITaskService taskService;
	protected IScheduleService scheduleService;
	protected JobViewer jviewer;

	/**
	 * Set only by initDataModel; null means no execution was requested or the call failed.
	 */
	ReturnParams result;
	/**
	 * Set through setPopupReference and used by the Close button, by the error path and by the job
	 * viewer.
	 */
	IPopupPanel<?, ?> popup;
	
	public SchedulerExecutePopup(){
		ComponentRegistry.register(CID, this);
	}

	public SchedulerExecutePopup(List<BeanEntity> scheduleContext) {
		this(); //initialize ComponentRegistry first.
		this.entityContexts = scheduleContext;
	}
	
	public void execute(ActionEvent event) {
	}

	public void save(ActionEvent event) {
	}
	
	@Override
	public void initDataModel() {
		try {
			scheduleService = ServiceFactory.get(IScheduleService.class);
			// Null or empty contexts skip the call, leaving result null so getComponent takes the
			// error path.
			if (CollectionUtils.isNotEmpty(entityContexts)) {
				List<String> scheduleOIDs = EntityFunctions.toOid().each(entityContexts);
				// Exceptions from the service are printed and also leave result null.
				result = scheduleService.executeSchedules(scheduleOIDs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public UIComponent getComponent() {
		if(result != null){
			String jobId = result.getToken();
			// The token is passed on as the job ID; without a token only the confirmation label is
			// shown.
			if (StringUtils.isNotEmpty(jobId)) {
				return displayJobViewer(jobId);
			} else {
				return displayAuditTrailLabel();
			}		
			
		}
		Notify.getInstance().error("Error loading Execution Data");
		popup.close();
		return Component.text().build();
	}

	public UIComponent displayJobViewer(String jobID) {
		
		if (jobID != null) {
			// Announces the job with the item count; for example, three contexts give "Schedule
			// Executed: 3 item(s).".
			JobEventPublisher.publishJob(jobID, null,
					"Schedule Executed: " + entityContexts.size() + " item(s).", false, false);
		}
		jviewer = new JobViewer(jobID);
		jviewer.setPopupReference(this.popup);
		ButtonGroupBuilder taskBtnGrp = Component.buttonGroup()
				.addTitleButton("Close", false, EL.get(CID, "closeClicked"), (String) null).end();
		
		// Fixed 700x600 frame: a 560-high area holding the 550-high job viewer, then a 40-high bar
		// for the Close button.
		PanelBuilder rootView = Component.panel().size(700, 600);
		rootView.add(Component
				.panel()
				.style().size(700, 560).end()
				.add(Component
						.panel()
						.style().size(700, 550).end()
						.add(jviewer
								.getComponent()
								))
				.<UIComponent>build());

		rootView.add(Component
				.panel()
				.style().size(700, 40).end()
				.add(taskBtnGrp				
						)
				.<UIComponent>build());		

		return rootView.build();
		
	}
	
	private UIComponent displayAuditTrailLabel() {

		PanelBuilder rootView = Component.panel();
		// Confirmation text from the schedule bundle, shown above the Close button in a 550-wide
		// layout.
		String loadingStr = msg.fetch("schedule.execute.executed");

		ButtonGroupBuilder taskBtnGrp = Component.buttonGroup()
				.addTitleButton("Close", false, EL.get(CID, "closeClicked"), (String) null).end();
		
		rootView.add(Component
				.panel()
				.hoverHighlightStyle()
				.style().size(550, 100).end()
				.add(Component
						.label()
						.value(loadingStr))
				.<UIComponent>build());

		rootView.add(Component
				.panel()
				.style().size(550, 40).end()
				.add(taskBtnGrp)
				.<UIComponent>build());
		
		return rootView.build();
	}

	/**
	 * Relies on popup having been set through setPopupReference.
	 */
	public void closeClicked(ActionEvent event) {
		popup.close();
	}

	@Override
	public String getLoadingText() {
		return "Loading Execution...";
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;		
	}
}
