/*
 * Builds a JSF view of one job: a tree of job nodes above a detail area, with the live content
 * bound through EL expressions on jobController. Each constructor first takes the instance from
 * JobController.getInstance(), turns its info display off and gives it this viewer's popup
 * controller. Some constructors then turn info back on and load a job. getComponent assembles a
 * split panel. The first pane holds a scrolling tree plus the popup. The second holds a toolbar,
 * then either an embedded details frame when a message is selected or a pie chart otherwise.
 * Static helpers build a viewer and return its component, plain, inside a fixed-size panel, or in
 * an async adapter.
 */
package com.obviro.netview.ui.component.rc.jobviewer;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.rc.jobviewer.domain.JobNodeHelper;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SplitPanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.icesoft.faces.context.effects.Effect;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

public class JobViewer implements IAsyncComponent<UIComponent> {
	public static final String ICON_PATH = "/images/job/";
	/**
	 * Localized texts; the cancel button label is entry 1 under the MSG_CAT key.
	 */
	private IMessages msg = MessageFactory.load("localization.rctask");
	private String MSG_CAT = "action.cancel";
	JobController controller;
	Pie3DBuilder chart;
	SplitPanelBuilder split;
	String jobID;
	boolean isHorizontal, renderSlim;
	/**
	 * Defaults to true through unboxing; read only when the toolbar is built, so it must be set
	 * before getComponent.
	 */
	boolean showingJobCancel = Boolean.TRUE;
	/**
	 * One popup controller per viewer; it is handed to the controller here and its component is
	 * placed in the first split pane.
	 */
	private final PopupController pc = PopupController.create("JobViewerPopupController", null);

	/**
	 * Every other constructor chains here first, so info is disabled before any later
	 * enableInfo(true); passing false leaves it disabled.
	 */
	public JobViewer() {		
		controller = JobController.getInstance();
		controller.enableInfo(false);
		controller.setPopupController(pc);
	}
	
	public JobViewer(boolean isInfoEnabledByDefault) {
		this();
		if(isInfoEnabledByDefault)
			controller.enableInfo(isInfoEnabledByDefault);
	}
	
	public JobViewer(String jobID) {
		this();
		setJob(jobID);
	}
	public JobViewer(String jobID, boolean isInfoEnabledByDefault) {
		this();
		if(isInfoEnabledByDefault)
			controller.enableInfo(isInfoEnabledByDefault);
		setJob(jobID);	
	}
	
	/**
	 * The cancel flag is stored before setJob, and all flags are in place before getComponent
	 * reads them.
	 */
	public JobViewer(String jobID, boolean isInfoEnabledByDefault, boolean showCancel) {
		this();
		setShowingJobCancel(showCancel);
		if(isInfoEnabledByDefault)
			controller.enableInfo(isInfoEnabledByDefault);
		setJob(jobID);	
	}

	
	/**
	 * A null id clears the controller's model, which hides the tree through its "!empty
	 * jobController.model" rendered expression.
	 */
	public void setJob(String jobID) {		
		this.jobID = jobID;
		if(jobID!=null)
			controller.setJob(jobID);
		else
			controller.setModel(null);
	}
	
	/**
	 * Writes the controller's popup field directly, with no copy kept in this viewer.
	 */
	public void setPopupReference(IPopupPanel<?,?> popup) {
		controller.popup = popup;
	}
	
	public JobController getController() {
		return controller;
	}

	public void setHorizontal(boolean isHorizontal) {			//Alter the view layout so information is presented horizontally (LEFT - RIGHT)
		this.isHorizontal = isHorizontal;
	}
	
	/**
	 * Read in getComponent and buildChart: slim gives split position 60 instead of 70 and chart
	 * height 100 instead of 120.
	 */
	public void renderSlim(boolean renderSlim) {
		this.renderSlim = renderSlim;
	}
	
	public void addListener(IJobViewerCompleteListener listener) {
		controller.addListener(listener);
	}
	
	/**
	 * Default layout, info disabled and cancel shown.
	 */
	public static UIComponent getViewer(String jobID) {
		return new JobViewer(jobID).getComponent();
	}
	
	public static UIComponent getViewerWrapped(String jobID, boolean isInfoEnabledByDefault) {
		return getViewerWrapped(jobID,isInfoEnabledByDefault,Boolean.TRUE);
	}
	
	/**
	 * The component is built eagerly here; the wrapper only returns it.
	 */
	public static IAsyncComponent<UIComponent> getViewerWrappedAsync(String jobID, boolean isInfoEnabledByDefault) {
		UIComponent temp = getViewerWrapped(jobID,isInfoEnabledByDefault,Boolean.TRUE);
		return new AsyncComponentWrapper(temp);
	}
	
	/**
	 * Outer 700x560 panel around a 550px-high inner panel that holds the viewer's component.
	 */
	public static UIComponent getViewerWrapped(String jobID, boolean isInfoEnabledByDefault, boolean showCancel) {
		final JobViewer jv = new JobViewer(jobID, isInfoEnabledByDefault, showCancel);
		return Component.panel().size(700, 560).add(Component.panel().styleCSS("height:550px;").add(jv.getComponent())).build();
	}
	
	@Override
	public UIComponent getComponent() {
			
		// A new tree and scroll panel are built on each call; the scroll panel is stored on the
		// controller as scrollPane.
		final HtmlPanelGroup scroll = (HtmlPanelGroup)Component.panel().id("jobscrollpnl").styleClass("mxSize oflwAuto").add(buildTree()).build();	
		final HtmlPanelGroup group = (HtmlPanelGroup)Component.panel().styleClass("mxSize").add(scroll).add(pc.getComponent()).build();
		controller.scrollPane = scroll;
		// The split builder is created once and retained, so later calls reuse it and overwrite
		// its orientation, position and both panes.
		if(split==null) split = Component.panelSplit().styleClass("jobPanel").retain();
		// When isHorizontal is false the builder's horizontal() mode is used at position 60 or 70;
		// when true, vertical() at 50.
		if(!isHorizontal)
			split.horizontal().position(renderSlim ? 60 : 70).first(group);
		else
			split.vertical().position(50).first(group);	
		
		final HtmlPanelGroup p = buildBottomPanel();
		return split.second(p).build();
	}
	
	private HtmlPanelGroup buildBottomPanel() {						//Start of second panel in div, defines view for details/messages
		// The toolbar comes first, then a panel styled by bottomPanelClass. It holds the details
		// iframe, rendered only when messageSelected is true, and the chart panel, rendered only
		// when it is false, so just one of them shows. The iframe's wrapper sits 32px down to
		// clear the absolutely positioned toolbar.
		return (HtmlPanelGroup)Component.panel().add(buildTogglePanel()).add(Component.panel().ve("styleClass", "#{jobController.bottomPanelClass}", String.class).
				add(Component.panel().styleCSS("height: calc(100% - 32px); width: 100%; margin-top: 32px;").add(Component.rc().iFrameViewer(null).
						heightPercent(89).veURL("#{jobController.detailsURL}").type(IFrameBuilder.FrameType.CONFIG)).ve("rendered", "#{jobController.messageSelected}", Boolean.class)).add(buildChart())).build();
	}
	
	private HtmlPanelGroup buildChart() {
		boolean flash = false;
		if(flash) {
			chart = Component.chart().flashPie("selJobChart").ve("value", "#{jobController.chart}", List.class).ve("rendered", "#{jobController.chart != null}", Boolean.class).
				formatString("#label : #yvalue (#percentage)").categoryField("category").dataField("time").labelStyle().hideDataLabels().end().floatRight().disablePullout().enableLegend(Corner.LEFT).
				height(renderSlim ? 100 : 120).width(600);
		} else {
			// Reads its list from jobController.chart, using "category" for labels and "time" for
			// values, and renders nothing while that list is null; the chart field is replaced on
			// each build.
			chart = Component.chart().pie3D("selJobChart").ve("value", "#{jobController.chart}", List.class).ve("rendered", "#{jobController.chart != null}", Boolean.class).
					formatString("#label : #yvalue (#percentage)").categoryField("category").dataField("time").labelStyle().hideDataLabels().end().floatRight().disablePullout().enableLegend(Corner.LEFT).
					height(renderSlim ? 100 : 120).width(600);
		}		
		// The panel height matches the chart height, 100 when slim or 120 otherwise.
		return (HtmlPanelGroup)Component.panel().style().height(renderSlim ? 100 : 120).end().styleClass("chrtPanel").styleCSS("margin-top: 32px;")
				.ve("rendered", "#{!jobController.messageSelected}", Boolean.class).add(chart).build();	
	}
	
	/**
	 * The add order sets the toolbar order: cancel (only when showingJobCancel is true), refresh,
	 * effect button, hidden toggle grid, created, completed, user, status.
	 */
	private PanelBuilder buildTogglePanel() {
		return Component.panel().styleClass("spltTglPan").
			styleCSS("float:left;width:calc(98% - 3px);position:absolute;").styleClass("tableHeader").add(showingJobCancel, buildCancel()).add(buildRefresh()).add(buildToggleButton()).add(getToggles()).add(buildCreatedPanel()).add(buildCompletedPanel()).add(buildUserPanel()).add(buildStatusPanel());	
	}
	
	/**
	 * Shown only when a job is specified; fires toggleCurrentEffect.
	 */
	private UIComponent buildToggleButton() {
		return Component.panel().styleClass("spltSubDivTgl").add(Component.button().image(ButtonImageType.EXT_LINK).
				actionListener("#{jobController.toggleCurrentEffect}").ve("rendered", "#{jobController.jobSpecified}", Boolean.class).<UIComponent>build()).build();
	}
	
	/**
	 * Opens cancelConfirm and stays disabled once the job is marked cancelled.
	 */
	private UIComponent buildCancel() {
		return Component.panel().styleClass("spltSubDivTgl").add(Component.button().image(ButtonImageType.CANCEL, msg.get(MSG_CAT, 1)).
				actionListener("#{jobController.cancelConfirm}").ve("rendered", "#{jobController.jobSpecified}", Boolean.class).ve("disabled", "#{jobController.cancelled}", Boolean.class).<UIComponent>build()).build(); 
	}
	
	/**
	 * The created, completed and user panels share one pattern: an icon plus bound text, hidden
	 * when the value is empty.
	 */
	private HtmlPanelGroup buildCreatedPanel() {
		return (HtmlPanelGroup)Component.panel().styleClass("spltSubDiv").ve("rendered", "#{!empty jobController.created}", Boolean.class).
						add(Component.image().alt("Time Created").vertAlignMiddle().imagePath(ICON_PATH+"created.png").<UIComponent>build()).add(Component.text().styleClass("selectedPanelText").ve("value", "#{jobController.created}", String.class).<UIComponent>build()).build();
	}
	
	private HtmlPanelGroup buildCompletedPanel() {
		return (HtmlPanelGroup)Component.panel().styleClass("spltSubDiv").ve("rendered", "#{!empty jobController.ended}", Boolean.class).
						add(Component.image().alt("Time Completed").vertAlignMiddle().imagePath(ICON_PATH+"ended.png").<UIComponent>build()).add(Component.text().styleClass("selectedPanelText").ve("value", "#{jobController.ended}", String.class).<UIComponent>build()).build();
	}
	
	private HtmlPanelGroup buildUserPanel() {
		return (HtmlPanelGroup)Component.panel().styleClass("spltSubDiv").ve("rendered", "#{!empty jobController.user}", Boolean.class).
						add(Component.image().alt("User").vertAlignMiddle().imagePath(ICON_PATH+"user.png").<UIComponent>build()).add(Component.text().styleClass("selectedPanelText").ve("value", "#{jobController.user}", String.class).<UIComponent>build()).build();
	}
	
	/**
	 * Disabled while the job is running, so a refresh cannot be requested mid-run.
	 */
	private UIComponent buildRefresh() {
		return Component.panel().styleClass("spltSubDivTgl").add(Component.button().image(ButtonImageType.REFRESH).
				actionListener("#{jobController.refresh}").ve("disabled", "#{jobController.running}", Boolean.class).ve("rendered", "#{jobController.jobSpecified}", Boolean.class).<UIComponent>build()).build(); 
	}
	
	/**
	 * Always rendered; the icon and message both come from the controller's status properties.
	 */
	private UIComponent buildStatusPanel() {
		return Component.panel().styleClass("spltSubRfrshDiv").add(Component.image().vertAlignMiddle().
				ve("value", "#{jobController.statusIcon}", String.class).<UIComponent>build()).add(Component.text().styleClass("selectedPanelText").ve("value", "#{jobController.statusMsg}", String.class).<UIComponent>build()).build();
	}
	
	/**
	 * Builds one checkbox and icon per TYPE_ARRAY entry, with the grid's column count equal to the
	 * array length. For example, four types give one row of four cells with ids toggle0 to
	 * toggle3. Each checkbox binds to stateVar under its type key and submits immediately by
	 * partial submit.
	 */
	private UIComponent getToggles() {
		final HtmlPanelGrid grid = (HtmlPanelGrid)Component.grid().cols(JobNodeHelper.TYPE_ARRAY.length).styleClass("cntrComp").build();
		for (int i=0;i<JobNodeHelper.TYPE_ARRAY.length;i++) {
			grid.getChildren().add(Component.panel().style().width(40).end().add(Component.checkbox("toggle"+i).styleClass("tglButGrp").ve("value", "#{jobController.stateVar['"+JobNodeHelper.TYPE_ARRAY[i]+"']}", Boolean.class).title(JobNodeHelper.getStateMessage(JobNodeHelper.TYPE_ARRAY[i])).immediate(true).partialSubmit(true).<UIComponent>build())
				.add(Component.image().vertAlignMiddle().imagePath(ICON_PATH+JobNodeHelper.getMessageIcon(JobNodeHelper.TYPE_ARRAY[i])).<UIComponent>build()).build());
		}
		// Starts invisible; any showing or hiding comes from the effect bound to toggleEffect.
		return Component.panel().visible(false).ve("effect", "#{jobController.toggleEffect}", Effect.class).styleClass("tglSubPan").add(grid).build();
	}
	
	/**
	 * Each node renders only when the state map holds true for its stateType; its icon path is
	 * ICON_PATH plus the node's icon, and selection is bound through selectedObject and
	 * nodeSelected.
	 */
	private Tree buildTree() {
		return (Tree)Component.tree().ve("rendered", "#{!empty jobController.model}", Boolean.class).ve("value", "#{jobController.model}", DefaultTreeModel.class).
					add(Component.treeNode().ve("rendered", "#{jobController.state[item.userObject.stateType]}", Boolean.class).
					addIcon(Component.image().ve("value", ICON_PATH+"#{item.userObject.icon}", String.class)).
					addContent("jobController.selectedObject", "jobController.nodeSelected", "id", "treeLink")).build();
	}
	
	public boolean isShowingJobCancel() {
		return showingJobCancel;
	}

	public void setShowingJobCancel(boolean showingJobCancel) {
		this.showingJobCancel = showingJobCancel;
	}

	/**
	 * No loading text, and initDataModel does no work, because content comes from controller
	 * bindings when the page renders.
	 */
	@Override
	public String getLoadingText() {
		return null;
	}

	@Override
	public void initDataModel() {
		//Does nothing
	}

	/**
	 * Async adapter around a component that is already built; getComponent returns the same
	 * instance each time.
	 */
	private static class AsyncComponentWrapper implements IAsyncComponent<UIComponent> {
		UIComponent comp;
		public AsyncComponentWrapper(UIComponent comp) {
			this.comp = comp;
		}
		
		@Override
		public UIComponent getComponent() {
			return comp;
		}

		@Override
		public String getLoadingText() {
			return null;
		}

		@Override
		public void initDataModel() {}
		
	}
}
