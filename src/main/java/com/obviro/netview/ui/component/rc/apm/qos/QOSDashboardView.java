/*
 * Builds the JSF view for QoS on an interface or port: a tree of QoS policies and objects on the
 * left and, on the right, two link bars, a dashboard holder and a name/value attribute table.
 * getDashboardView loads either the QoS summary (monitor view) or the QoS config, fills the tree,
 * and indexes every monitored object into input and output target lists keyed by object type, plus
 * a label map. When the tree reports a selected node, qosNodeSelected builds a policy, general or
 * detail dashboard from those indexes, stops the previous dashboard and puts the new one in
 * dashboardHolder. The link actions switch between dashboard and attribute table and between
 * monitor and config tree, and rendering and link styles are read back through EL expressions
 * bound to the accessor name. qosNodeSelected and setMonitorView use dashboardHolder and tree,
 * which getDashboardView creates, so they depend on the view having been built first.
 */
package com.obviro.netview.ui.component.rc.apm.qos;

import static com.obviro.netview.ui.builder.Component.grid;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.link;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.table;
import static com.obviro.netview.ui.builder.Component.text;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.monitor.qos.QOSConfig;
import com.obviro.broadscope.pmi.monitor.qos.QOSObject;
import com.obviro.broadscope.pmi.monitor.qos.QOSServicePolicy;
import com.obviro.broadscope.pmi.monitor.qos.QOSType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.apm.qos.tree.QOSTreeNode;
import com.obviro.netview.ui.component.rc.apm.qos.tree.QOSTreeView;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class QOSDashboardView implements IQOSNodeSelectionListener {

	private static Log	LOG	= Logger.getLogger(QOSDashboardView.class);
	/**
	 * Prefix of the four link ids; the trailing digit 0 to 3 is what linkAction and
	 * getLinkStyleClass dispatch on.
	 */
	private static final String	LNK_ID					= "dshl_";
	private String entityType;
	private BeanEntity entity;
	private String equipmentID;
	private String ifIndex = null;
	private QOSTreeView tree = null;
	IMonitorEditService	monitorService			= ServiceFactory.get(IMonitorEditService.class);
	IDashboardService dashboardService			= ServiceFactory.get(IDashboardService.class);
	protected HtmlPanelGroup dashboardHolder;
	/**
	 * Maps a target string to a "policyName:objectName" label; the same map instance is handed to
	 * every dashboard. It is only added to, never cleared.
	 */
	private Map<String, String> labelMap = Maps.newHashMap();
	/**
	 * Keyed by QoS object type value; each list holds targets of the form
	 * equipmentID~QOS~policyIndex.objectIndex, e.g. E1, policy 3, object 7 gives "E1~QOS~3.7".
	 */
	Map<Integer, List<String>> inputTargets = Maps.newHashMap();
	Map<Integer, List<String>> outputTargets = Maps.newHashMap();
	/**
	 * Overwritten by each monitored object indexed, so it ends as the OID of the last one;
	 * getPolicyDashboardView looks its view up with it.
	 */
	String monitorOID = null;
	/**
	 * Object type to the monitor OID of the last monitored object of that type seen during
	 * indexing.
	 */
	Map<Integer, String> monitorsByType = Maps.newHashMap();
	
	/**
	 * True while the tree shows the QoS summary, false while it shows the QoS config.
	 */
	private boolean	monitorView = true;
	private boolean dashboardVisible = true;
	private boolean	configPanelVisible = false;
	private QOSConfig qosConfig = null;
	private QOSConfig qosSummary = null;
	private boolean showDashboardLinkPanel = true;
	private int ifIndexValue;
	/**
	 * Dashboard currently in dashboardHolder; replaced on every node selection.
	 */
	private APMDashboard currentDash = null;
	private String accessor;
	private String configPanelTitle = "";
	protected static final String MSGCAT = "performance.dashboards.details.qos";
	protected IMessages msg;
	protected HtmlPanelGroup root;

	protected IWebContext webContext;
	
	Map<String, Object> attributes = null;
	/**
	 * Rows of the attribute table. The table is bound to this same list instance, so
	 * updateConfigurationPanel refills it in place rather than replacing it.
	 */
	List<Map<String,Comparable<?>>>  model;

    public static final String DEFAULT_STYLE = "width:100%; table-layout:fixed;";
		
	/**
	 * Registration under the accessor name is what lets the EL expressions built below
	 * ("linkAction", "configPanelVisible" and so on) resolve to this instance.
	 */
	public QOSDashboardView(String entityType, BeanEntity entity, IWebContext context) {
		this.accessor = "QOSDetailsDashController";

		ComponentRegistry.register(accessor, this);
		this.webContext = context;
		this.entityType = entityType;
		this.entity = entity;
		msg = MessageFactory.loadByType("PMDashboardView");
		model = Lists.newArrayList();
	}

	/**
	 * The content is built once and cached in root; each later call wraps the cached root in a new
	 * outer panel. A null content yields null without caching.
	 */
	public UIComponent getView() {
		final UIComponent view = root == null ? getDashboardView() : root;
		if(view==null) {
			return null;
		}
		if(root==null) {
			root = (HtmlPanelGroup) (panel().add(view).build());
		}
		return (panel()
				.add(root)
			).build();
	}
	
	public String getLinkStyleClass0() {
		return getLinkStyleClass(0);
	}

	public String getLinkStyleClass1() {
		return getLinkStyleClass(1);
	}

	public String getLinkStyleClass2() {
		return getLinkStyleClass(2);
	}

	public String getLinkStyleClass3() {
		return getLinkStyleClass(3);
	}

	public boolean isMonitorView() {
		return monitorView;
	}

	/**
	 * Remembered so that opening the attribute table later can show the object selected earlier.
	 */
	private QOSObject selectedObject = null;
	@Override
	public void qosNodeSelected(QOSTreeNode node) {
		APMDashboardView view = null;
		selectedObject = null;
		if(node.getObject() == null && node.getEntity() == null) {
			if(node.getPolicy() != null) {
				view = getPolicyDashboardView(node.getPolicy());
			} else {
				if(node.getQOSType() != null) {
					view = getGeneralDashboardView(node.getQOSType());
				}
			}
		} else {
			QOSObject obj = node.getObject();
			selectedObject = obj;
			if(obj != null) {
				if(configPanelVisible) {
					updateConfigurationPanel(obj);
				} else {	//dashboard visible
					if(obj.getObjectType() > 0) {
						view = getDetailDashboardView(obj);
					}
				}
			}
		}
		
		// The outgoing dashboard has its schedule cancelled and its charts cleared before it is
		// dropped from the holder.
		if(currentDash != null) {
			currentDash.cancelSchedule();
			currentDash.clearCharts();
		}
		// The holder is emptied even when no new view was found, so a stale dashboard never stays
		// on screen.
		dashboardHolder.getChildren().clear();
		currentDash = null;
		if(view!=null) {
			currentDash = createDashboard(view);
			dashboardHolder.getChildren().add(getDashboardViewComponent(currentDash));
			
			setDashboardVisible(true);
		} else {
			setDashboardVisible(false);
		}
	}

	/**
	 * Acts only on an actual change. The monitor view reuses the summary loaded in
	 * getDashboardView; the config view loads the config once, on first use.
	 */
	public void setMonitorView(boolean monitorView) {
		if(this.monitorView != monitorView) {
			this.monitorView = monitorView;
			setDashboardVisible(false);
			if(monitorView) {
				tree.showMonitorView(entity, qosSummary);
			} else {
				if(qosConfig == null) {
					getQOSConfig(this.equipmentID, this.ifIndexValue);
				}
				tree.showTree(entity,qosConfig);
			}
		}
	}

	/**
	 * Only "Interface" and "Port" entities set ifIndex and equipmentID. For any other type, or a
	 * missing ifIndex attribute, ifIndex stays null, parseInt throws and the error message panel
	 * is returned.
	 */
	protected UIComponent getDashboardView() {
		QOSConfig qosHolder = null;
		equipmentID = null;
		
		if(entityType.equals("Interface")) {
			//Get the interface ifIndex and id
			ifIndex = getAttrValue("RedCell.Config.Interface_IfIndex");
			equipmentID = webContext.getId();
		}else if(entityType.equals("Port")) {
			//Get the port ifIndex and id
			ifIndex = getAttrValue("RedCell.Config.Port_IfIndex");
			equipmentID = webContext.getId();
		}
		try{
			ifIndexValue = Integer.parseInt(ifIndex);
		}catch(Exception e) {
			LOG.error("Exception", e);
			//set error message
			return panel().add(label().value(msg.get(MSGCAT, 1))).build();
		}
		if(StringUtils.isEmpty(equipmentID)) {
			return panel().add(label().value(msg.get(MSGCAT, 1))).build();
		}
		// A new tree is created on each build; it calls back qosNodeSelected on this instance.
		tree = QOSTreeView.create("qostvid", this);
		
		// If the summary can't be loaded, monitorView is switched off so the config branch below
		// runs instead.
		if(monitorView) {
			getQOSSummary(equipmentID, ifIndexValue);
			if(qosSummary !=null) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("QOS Summary = " + qosSummary.toString());
				}
				tree.showMonitorView(entity, qosSummary);
				qosHolder = qosSummary;
			} else {
				monitorView = false;
			}			
		}
		
		//if the monitor view selected failed, or it failed in the first place, we fall through to config view
		if(!monitorView) {		
			getQOSConfig(equipmentID, ifIndexValue);
			if(qosConfig ==null) {
				return panel().add(label().value(msg.get(MSGCAT, 1))).build();
			}
			if(LOG.isDebugEnabled()) {
				LOG.debug("QOS Config = " + qosConfig.toString());
			}
			tree.showTree(entity,qosConfig);
			
			qosHolder = qosConfig;
			
		}
		
		// The target lists are rebuilt from scratch each time, unlike labelMap and monitorsByType,
		// which are only added to.
		inputTargets.clear();
		outputTargets.clear();
		
		// Direction 1 or -1 counts as input and 2 as output. Any other direction is logged and its
		// objects are left out of both target maps.
		for(QOSServicePolicy policy: qosHolder.getPolicies()) {
			if((policy.getDirection() == 1) || policy.getDirection() == -1) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("direction = input policy = " + policy.getName());
				}
				if(policy.getObjects() != null) {
					for(QOSObject obj: policy.getObjects()) {
						if(obj.isMonitored()) {
							monitorOID = obj.getMonitorOID();
							monitorsByType.put(obj.getObjectType(), obj.getMonitorOID());
							if(LOG.isDebugEnabled()) {
								LOG.debug("object = " + obj.getName());
							}
							String target = equipmentID+"~QOS~"+obj.getPolicyIndex()+'.'+obj.getObjectIndex();
							if(LOG.isDebugEnabled()) {
								LOG.debug("target = " + target);
							}
							labelMap.put(target, policy.getName()+":"+obj.getName());
							List<String> targets = inputTargets.get(obj.getObjectType());
							if(targets == null) {
								targets = Lists.newArrayList();
								inputTargets.put(obj.getObjectType(), targets);
							}
							targets.add(target);
						} else {
							if(LOG.isDebugEnabled()) {
								LOG.debug("object " +obj.getName()+" NOT MONITORED");
							}
						}
					}
				}
			} else if(policy.getDirection() == 2) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("direction = output policy = " + policy.getName());
				}
				if(policy.getObjects() != null) {
					for(QOSObject obj: policy.getObjects()) {						
						if(obj.isMonitored()) {
							monitorOID = obj.getMonitorOID();
							monitorsByType.put(obj.getObjectType(), obj.getMonitorOID());
							if(LOG.isDebugEnabled()) {
								LOG.debug("object = " + obj.getName());
							}
							String target = equipmentID+"~QOS~"+obj.getPolicyIndex()+'.'+obj.getObjectIndex();
							if(LOG.isDebugEnabled()) {
								LOG.debug("target = " + target);
							}
							labelMap.put(target, policy.getName()+":"+obj.getName());
							List<String> targets = outputTargets.get(obj.getObjectType());
							if(targets == null) {
								targets = Lists.newArrayList();
								outputTargets.put(obj.getObjectType(), targets);
							}
							targets.add(target);
						} else {
							if(LOG.isDebugEnabled()) {
								LOG.debug("object " +obj.getName()+" NOT MONITORED");
							}
						}
					}
				}
			} else {
				if(LOG.isDebugEnabled()) {
					LOG.debug("unexpected direction: "+policy.getDirection());
				}
			}
		}
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("inputTargets = "+inputTargets);
		}
		if(LOG.isDebugEnabled()) {
			LOG.debug("outputTargets = "+outputTargets);
		}
		
		// No dashboard is shown until a tree node is selected.
		setDashboardVisible(false);
		
		// Created only once and reused across rebuilds; whether it renders is decided through
		// isDashboardHolderVisible.
		if(dashboardHolder == null) {
			dashboardHolder = (HtmlPanelGroup)panel().ve("rendered", EL.get(accessor, "dashboardHolderVisible"), Boolean.class).build();
		}
		

		// Two-column grid: the 300px left cell holds the tree links and tree, the 900px right cell
		// holds the dashboard links, the dashboard holder and the attribute table.
		return panel()
			.add(
				panel()
				.add(
						grid().styleCSS(DEFAULT_STYLE)
						.styleClass("gridTop")
						.cols(2)
						.colStyle().width(300).on(0)
						.colStyle().width(900).on(1)
						.add(
								panel().add(getTreeLinkPanel())
								.add(tree.getComponent())
								)
						.add(
								panel()
								.add(showDashboardLinkPanel, getDashboardLinkPanel())
								.add(dashboardHolder)
								.add(getConfigurationPanel())
								)
						)
			).build();
	}

	/**
	 * Links 0 and 1 reflect dashboardVisible, and links 2 and 3 reflect monitorView. E.g. idx 1
	 * with dashboardVisible false gives "titleLink selected"; idx 1 with it true gives
	 * "titleLink".
	 */
	protected String getLinkStyleClass(int idx) {
		if((idx==0 && dashboardVisible) || (idx==1 && !dashboardVisible)) {
			return "titleLink selected";
		}
		if((idx==2 && monitorView) || (idx==3 && !monitorView)) {
			return "titleLink selected";
		}
		return "titleLink";
	}

	public boolean isDashboardVisible() {
		return dashboardVisible;
	}

	/**
	 * The holder is hidden whenever the attribute table is shown, even if a dashboard is loaded.
	 */
	public boolean isDashboardHolderVisible() {
		return dashboardVisible && !configPanelVisible; 
	}

	public void setDashboardVisible(boolean visible) {
		this.dashboardVisible = visible;
	}

	/**
	 * Dispatches on the last character of the clicked link id, e.g. "dshl_3" switches to the
	 * config tree. Link 2 also closes the attribute table; link 3 leaves it as it is.
	 */
	public void linkAction(ActionEvent e) {
		String id = e.getComponent().getId();
		if(id.endsWith("0")) {
			setConfigPanelVisible(false);
		} else if(id.endsWith("1")) {
			setConfigPanelVisible(true);
		} else if(id.endsWith("2")) {
			setConfigPanelVisible(false);
			setMonitorView(true);
		} else if(id.endsWith("3")) {
			setMonitorView(false);
		}
	}

	/**
	 * Passing labelMap lets the dashboard show "policy:object" labels in place of the raw target
	 * strings.
	 */
	private APMDashboard createDashboard(APMDashboardView dashboardView) {
		APMDashboard dash = new APMDashboard(true, true,false);
		dash.setHideDatePanelIfNoData(true);
		dash.setShowSummaryTable(true);
		dash.setCopy(false);
		dash.setDashboardView(dashboardView);
		dash.setDefaultViewName(dash.getTitle());
		dash.setSize(-1, -1);
		dash.setLabelsMap(labelMap);
		return dash;
	}
	
	/**
	 * Returns null for a missing attribute or an empty value, which makes the ifIndex parse in
	 * getDashboardView fail.
	 */
	private String getAttrValue(String attrName) {
		BeanAttribute attr = entity.getAttribute(attrName);
		if(attr != null) {
			String val = attr.getValue();
			if(StringUtils.isNotEmpty(val)) {
				return val;
			}
		}
		return null;
	}

	/**
	 * Links 0 (dashboard) and 1 (attributes); the whole bar renders only in the config view.
	 */
	private UIComponent getDashboardLinkPanel() {
		GridBuilder grid = grid().cols(4);
		LinkBuilder lb = link().style().padding(10).end()
		.action(EL.get(accessor, "linkAction"))
		.id(LNK_ID + "0")
		.add(text().value(msg.get(MSGCAT, 2)).
				ve("styleClass", EL.get(accessor, "linkStyleClass0"), String.class));
		grid.add(lb);
		lb = link().style().padding(10).end()
		.action(EL.get(accessor, "linkAction"))
		.id(LNK_ID + "1")
		.add(text().value(msg.get(MSGCAT, 3)).
				ve("styleClass", EL.get(accessor, "linkStyleClass1"), String.class));
		grid.add(lb);
		
		return panel().ve("rendered", EL.not(accessor, "monitorView"), Boolean.class).style().padding(0,0,15).end()
		.add(grid)
		.build();
	}

	/**
	 * The view name comes from a message keyed by the type code. Every component gets the single
	 * target of this object, its OID when known, and "%s" in its title replaced by the object
	 * name, e.g. "Drops for %s" with object "voice" gives "Drops for voice". Any Throwable is
	 * printed and null is returned.
	 */
	private APMDashboardView getDetailDashboardView(QOSObject obj) {
		try {
			String target =  equipmentID+"~QOS~"+obj.getPolicyIndex()+'.'+obj.getObjectIndex();

			String viewName = null;
			QOSType type = QOSTreeView.typeFromValue(obj.getObjectType());
			viewName = msg.get("performance.dashboards.qos.detail." + type.getTypeCode());
			APMDashboardView dashboardView = dashboardService.getDashboardViewByName(viewName, obj.getMonitorOID());
			if (dashboardView != null) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("found dashboardView: " + dashboardView.getViewName());
				}
				List<APMDashboardViewComponent> comps = dashboardView.getViewComponents();
				for (APMDashboardViewComponent comp : comps) {
					if(LOG.isDebugEnabled()) {
						LOG.debug("before modification title = " + comp.getTitle() + " entity ids = " + comp.getEntityIDs());
					}
					comp.setEntityIDs(Lists.newArrayList(new String[]{target}));
					if (obj.getMonitorOID() != null) {
						comp.setMonitorOID(obj.getMonitorOID());
					}
					if(comp.getTitle() != null && comp.getTitle().contains("%s")) {
						comp.setTitle(comp.getTitle().replace("%s", obj.getName()));
					}
					if(LOG.isDebugEnabled()) {
						LOG.debug("after modification title = " + comp.getTitle() + " entity ids = " + comp.getEntityIDs());
					}
				}
				return dashboardView;
			} else {
				if(LOG.isDebugEnabled()) {
					LOG.debug("could not find dashboardView: " + viewName);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
		
	/**
	 * Components titled "Input…" get the input targets and "Output…" the output targets; any other
	 * component gets both lists joined, built once and reused. E.g. inputs [A,B] and outputs [C]
	 * give [A,B,C]. A component whose list is missing keeps its existing entity IDs.
	 */
	private APMDashboardView getGeneralDashboardView(QOSType qosType) {
		String viewName = null;
		viewName = msg.get("performance.dashboards.qos.general." + qosType.getTypeCode());
		List<String> targetsIn = inputTargets.get(qosType.getTypeValue());
		List<String> targetsOut = outputTargets.get(qosType.getTypeValue());
		List<String> targetsAll = null;
        if(viewName != null) {
        	String monitorOID = monitorsByType.get(qosType.getTypeValue());
			APMDashboardView dashboardView = dashboardService.getDashboardViewByName(viewName, monitorOID);
			if (dashboardView != null) {
				List<APMDashboardViewComponent> comps = dashboardView.getViewComponents();
				for (APMDashboardViewComponent comp : comps) {
					comp.setSpecialTargets(true);
					if (monitorOID != null) {
						comp.setMonitorOID(monitorOID);
					}
					if(comp.getTitle()!=null && comp.getTitle().startsWith("Input")) {
						if(targetsIn!=null) {
							comp.setEntityIDs(targetsIn);
						}
					} else if(comp.getTitle()!=null && comp.getTitle().startsWith("Output")) {
						if(targetsOut!=null) {
							comp.setEntityIDs(targetsOut);
						}
					} else {	//both input and output
						if(targetsAll==null && (targetsIn!=null || targetsOut!=null)) {
							targetsAll = Lists.newArrayList();
							if(targetsIn!=null) {
								targetsAll.addAll(targetsIn);
							}
							if(targetsOut!=null) {
								targetsAll.addAll(targetsOut);
							}
						}
						if(targetsAll!=null) {
							comp.setEntityIDs(targetsAll);
						}
					}
					
				}
				return dashboardView;
			} else {
				if(LOG.isDebugEnabled()) {
					LOG.debug("Dashboard view: " + viewName + " not found");
				}
			}
        }
		return null;
	}

	/**
	 * The fixed view "qos bit rates" is looked up with the class-level monitorOID. Then every
	 * component gets the same list of this policy's monitored targets, and the OID of the policy's
	 * last monitored object when there is one. A policy with no monitored objects yields an empty
	 * target list.
	 */
	private APMDashboardView getPolicyDashboardView(QOSServicePolicy policy) {
		APMDashboardView dashboardView =
			dashboardService.getDashboardViewByName("qos bit rates", this.monitorOID);
		if (dashboardView != null) {
			List<APMDashboardViewComponent> comps = dashboardView.getViewComponents();
			List<String> targets = Lists.newArrayList();
			String monitorOID = null;
			if(policy.getObjects() != null) {
			for(QOSObject obj: policy.getObjects()) {
				if(obj.isMonitored()) {
					monitorOID = obj.getMonitorOID();
					String target = equipmentID+"~QOS~"+obj.getPolicyIndex()+'.'+obj.getObjectIndex();
					if(LOG.isDebugEnabled()) {
						LOG.debug("target = " + target);
					}
					targets.add(target);
				} else {
					if(LOG.isDebugEnabled()) {
						LOG.debug("object " +obj.getName()+" NOT MONITORED");
					}
				}
			}
			}
			for (APMDashboardViewComponent comp : comps) {
				comp.setSpecialTargets(true);
				comp.setEntityIDs(targets);
				if (monitorOID != null) {
					comp.setMonitorOID(monitorOID);
				}
			}
			return dashboardView;
		} else {
			return null;
		}
	}

	/**
	 * On error or an empty model qosConfig becomes null. Otherwise the first model entry is used.
	 */
	private void getQOSConfig(String equipmentID, int ifIndexValue) {
		SimpleModelParams<QOSConfig> params =monitorService.getQOSConfigForInterface(equipmentID, ifIndexValue);
		if (params.hasError()) {
			qosConfig = null;
			return;
		}
			
		if(params.getModel()==null || params.getModel().size() == 0) {
			qosConfig = null;
			return;
		}
		qosConfig = params.getModel().get(0);
	}

	/**
	 * Same pattern as getQOSConfig: on error or an empty model qosSummary becomes null; otherwise
	 * it is the first model entry.
	 */
	private void getQOSSummary(String equipmentID, int ifIndexValue) {
		SimpleModelParams<QOSConfig> params =monitorService.getQOSSummaryForInterface(equipmentID, ifIndexValue);
		if (params.hasError()) {
			qosSummary = null;
			return;
		}
		if(params.getModel()==null || params.getModel().size() == 0) {
			qosSummary = null;
			return;
		}
			
		qosSummary = params.getModel().get(0);
	}

	/**
	 * Links 2 (monitor view) and 3 (config view); unlike the dashboard link bar, this bar is
	 * always rendered.
	 */
	private UIComponent getTreeLinkPanel() {
		GridBuilder grid = grid().cols(4);
		LinkBuilder lb = link().style().padding(10).end()
		.action(EL.get(accessor, "linkAction"))
		.id(LNK_ID + "2")
		.add(text().value(msg.get(MSGCAT, 4)).
				ve("styleClass", EL.get(accessor, "linkStyleClass2"), String.class));
		grid.add(lb);
		lb = link().style().padding(10).end()
		.action(EL.get(accessor, "linkAction"))
		.id(LNK_ID + "3")
		.add(text().value(msg.get(MSGCAT, 5)).
				ve("styleClass", EL.get(accessor, "linkStyleClass3"), String.class));
		grid.add(lb);
		
		return panel().style().padding(0,0,15).end()
		.add(grid)
		.build();
	}

	/**
	 * The charts are initialized before the dashboard component is taken, so the component is
	 * built with charts in place.
	 */
	private UIComponent getDashboardViewComponent(APMDashboard dashboard) {
	    dashboard.setSize(-1, -1);
		dashboard.initializeCharts();
		return panel()
				.add(
						dashboard.getComponent()
						)
						.build();
	}

	public boolean isConfigPanelVisible() {
		return configPanelVisible;
	}

	/**
	 * Opening the table refills it from selectedObject. With no object selected the table is just
	 * emptied.
	 */
	public void setConfigPanelVisible(boolean configPanelVisible) {
		this.configPanelVisible = configPanelVisible;
		if(configPanelVisible) {
			updateConfigurationPanel(selectedObject);
		}
	}
	
	private PanelBuilder getConfigurationPanel() {
		return panel()
				.ve("rendered",  EL.get(accessor, "configPanelVisible"), Boolean.class)
				.add(getTable())
				;
	}
	
	public List<Map<String, Comparable<?>>> getTableModel() {
		return model;
    }

	public UIComponent getTable() {
		return getComponent();
	}

	/**
	 * Builds a new table on each call; columns read the "name" and "value" keys of the rows in
	 * model.
	 */
	public UIComponent getComponent() {
		return table()
				.map("qosMap")
				.style(SkinType.SIMPLE_CLEAN)
				.column("name", "Name")
				.column("value", "Value")
				.dataModel(model)
				.build();
	}

	public String getConfigPanelTitle() {
		return configPanelTitle;
	}

	public void setConfigPanelTitle(String title) {
		this.configPanelTitle = title;
	}

	/**
	 * Clears the rows, then adds one row per attribute in the map's key order. Values go through
	 * String.valueOf, so a null value shows as "null"; e.g. bandwidth=100 becomes
	 * {name:"bandwidth", value:"100"}.
	 */
	private void updateConfigurationPanel(QOSObject obj) {
		model.clear();
		if(obj == null) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("no qos object selected");
			}
		} else {
			Map<String, Object> attributes = obj.getAttributes();
			if(LOG.isDebugEnabled()) {
				LOG.debug("object name = " + obj.getName()
						+ " # attributes = " + attributes.size());
			}
			for(String key:attributes.keySet()) {
				if(LOG.isDebugEnabled()) {
					LOG.debug("attr name = " + key
							+ " value = " + attributes.get(key));
				}
				
				Map<String, Comparable<?>> m = Maps.newHashMap();
				m.put("name", key);
				m.put("value", String.valueOf(attributes.get(key)));
				model.add(m);
			}
		}
	}

}
