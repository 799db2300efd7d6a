/*
 * Builds a popup body that follows one job: a tab set whose first tab holds a JobViewer for the
 * given job id, and a second tab that stays hidden until results arrive. The instance registers
 * itself under CONTROLLER, so the close button's EL expression reaches closeClicked here. The job
 * viewer reports back through jobComplete, which asks the task execution service for the action
 * group results and, if there are any, shows them in the result tab as an ActionGroupResultPanel.
 * setPopupReference must be called before getComponent, because addJobViewer passes the popup to
 * the viewer at build time.
 */
package com.obviro.netview.ui.component.popup.panels;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.common.JobEventPublisher;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.jobviewer.IJobViewerCompleteListener;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Manages the execution view tabpanel for executing Action Groups
 * 
 *
 */
public class ActionGroupExecutionView implements IAsyncComponent<HtmlPanelGroup>, IServiceCallback, IController, IPopupContext, IJobViewerCompleteListener, IPopupCloseHook {

   /**
    * Read by getJobId and reset to null at the end of executedTask.
    */
   LoadedTaskParams executedTask = null;
   protected static final Log log = LogFactory.getLog(ActionGroupExecutionView.class);
   /**
    * Key under which the instance is registered, and the EL name that bindings such as
    * closeClicked resolve against.
    */
   protected static final String CONTROLLER = "actionGroupExeCntrl";



   protected ITaskExecutionService taskService;
   protected static final String MSG_CAT = "action.task.popup";

   protected JobViewer jviewer;
   protected HtmlPanelGroup rootView;
   protected HtmlPanelGroup resultView;
   protected PanelTabSet tabSet;

   /**
    * Passed to the JobViewer constructor; in executedTask it also switches the viewer's info
    * output on.
    */
   protected boolean isInfoEnabledByDefault;
   IPopupPanel<?, ?> popup;
   String jobId;

   /**
    * Constructor
    */
   public ActionGroupExecutionView(String jobId) {
      this.jobId = jobId;
      // init runs inside the constructor, so registration and the service lookup are done before
      // any component is built.
      init();
   }

   protected void init() {
      register();
      taskService = ServiceFactory.get(ITaskExecutionService.class);
   }

   protected void register() {
      ComponentRegistry.register(CONTROLLER, this);
   }

   @Override
   public HtmlPanelGroup getComponent() {
      try {
         // The root panel is created once and then reused.
         if (rootView == null) {
            rootView = (HtmlPanelGroup) panel().autoPanelWidth().build();
         }

         // Tab 0 hosts the job viewer in a 560px panel. The result tab is built with
         // rendered(false), and jobComplete is the code that makes it visible.
         tabSet = tabset().tabsTop().selected(0)
                  .add(tab().label(MessageFactory.get(MSG_CAT, 3))
                           .add(panel().styleCSS("height:560px;").add(addJobViewer(jobId, 550))))
                  .add(tab().rendered(false).label(MessageFactory.get(MSG_CAT, 15))
                           .add(resultView = (HtmlPanelGroup) panel().styleCSS("height:560px;").build())).build();

         rootView.getChildren().add(tabSet);
         rootView.getChildren().add(buttonGroup().addCloseButton(EL.get(getELName(), "closeClicked")).build());

      } catch (Exception e) {
         // Exceptions are only printed, so the caller still gets rootView, possibly partly filled.
         e.printStackTrace();
      }
      return rootView;
   }

   @Override
   public String getELName() {
      return CONTROLLER;
   }


   /** Returns the button group */
   protected ButtonGroupBuilder getButtons() {
      return buttonGroup().addCloseButton(EL.get(getELName(), "closeClicked"));
   }

   /** Adds the job viewer */
   protected UIComponent addJobViewer(String jobID, int height) {
      // The job event is published only when there is an id; the viewer is created either way.
      if (jobID != null) {
         JobEventPublisher.publishJob(jobID, null, "Action Group Executed: ", false, false);
      }
      jviewer = new JobViewer(null, isInfoEnabledByDefault);
      // Enables us to close out this popup upon click of a job link
      jviewer.setPopupReference(popup);
      // Registering this view as a listener is what makes the viewer call jobComplete.
      jviewer.addListener(this);
      jviewer.setJob(jobID);
      // Heights above 550 lose 50px: 600 becomes 550, while the 550 passed by getComponent is used
      // unchanged.
      return panel().style().height((height > 550) ? (height - 50) : height).end().add(jviewer.getComponent()).build();
   }

   /** Returns true if the job viewer tab is visible */
   public boolean isJobViewerVisible() {
      if (tabSet != null && tabSet.getSelectedIndex() == 2) return true;
      return false;
   }

   @Override
   public void setPopupReference(IPopupPanel<?, ?> popup) {
      this.popup = popup;
   }

   /**
    * Bound through EL to the close button built in getComponent.
    */
   public void closeClicked(ActionEvent e) {
      close();
   }

   public void close() {
      // Does nothing when no popup reference was set.
      if (popup != null) popup.close();
   }

   @SuppressWarnings("uncheck")
   public void executedTask() {
      // Enables and selects the tab at index 1, then reloads the viewer. getJobId is read before
      // executedTask is cleared.
      PanelTab jobTab = (PanelTab) tabSet.getChildren().get(1);
      jobTab.setDisabled(false);
      tabSet.setSelectedIndex(1);

      if (isInfoEnabledByDefault) {
         jviewer.getController().enableInfo(true);
      }
      jviewer.setJob(getJobId());
      executedTask = null;
   }


   @Override
   public void serviceAction(IServiceEvent event) {
      // unused
   }

   public String getJobId() {
      if (executedTask != null) return executedTask.getJobID();
      return null;
   }


   @Override
   public String getLoadingText() {
      return MessageFactory.get(MSG_CAT, "loading.actiongroup");
   }

   @Override
   public void initDataModel() {
   }

   /**
    * Indicates that the job viewer completed the job. If execution results are
    * available, show the Result tab with execution details
    */
   @Override
   public void jobComplete(String jobId, boolean isSuccess) {
      // Results are looked up by the id that the viewer reports. A null or empty list leaves the
      // result tab hidden.
      List<ActionGroupExecutionResult> results = taskService.getActionGroupExecutionResults(jobId);
      if (results != null && !results.isEmpty()) {
         // The result tab is taken to be the last child: with two tabs that is index 1, which is
         // both rendered and selected.
         tabSet.getChildren().get(tabSet.getChildCount() - 1).setRendered(true);
         tabSet.setSelectedIndex(tabSet.getChildCount() - 1);
         // Clearing first means a repeated completion replaces the result panel instead of adding
         // a second one.
         resultView.getChildren().clear();
         resultView.getChildren().add(new ActionGroupResultPanel(results).getComponent());
      }
   }

   @Override
   public boolean isClosePermitted() {
      // Closing is never blocked by this view.
      return true;
   }
}
