/*
 * Shows a portlet table of equipment managers whose health status matches OFFLINE, sorted by
 * health status in descending order and limited to five configured attributes. initialize must run
 * first: it builds and configures the PortletManager, sets its filter, and records the domain id.
 * getView then registers this object for context changes under that domain and wraps the manager's
 * view in a form. onContextChange stores each new web context and forwards it to the same manager,
 * which also drives initDataModel.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class TopProblemNodes implements IPortletView, IContextChangeListener {

	private static final String TABLE_ID = "topPN";
	/**
	 * Column whitelist passed to the portlet manager; the first entry is also the filter and sort
	 * attribute.
	 */
	private static String[] attributes = new String[] {
			"RedCell.Config.EquipmentManager_HealthStatus",
			"RedCell.Config.EquipmentManager_Name",
			"RedCell.Config.EquipmentManager_IPAddress",
			"RedCell.Config.EquipmentManager_Model",
			"RedCell.Config.EquipmentManager_HealthStatusUpdated" };
	String accessor;
	IWebContext webContext;
	PortletManager portletMgr;
	long domainId;
	IMessages msg;

	@Override
	public UIComponent getView() {
		// domainId is assigned at the end of initialize, so this registration relies on initialize
		// having run first.
		ListenerFactory.getInstance().registerContextChange(this, TABLE_ID,
				domainId);

		// The form is built here, which is why initialize tells the portlet manager that its
		// parent already has a form.
		return Component
				.form()
				.id("toppNodeForm")
				.add(Component
						.panel()
						.id("pNodeTableDiv")
						.add(portletMgr.getWrapper().add(portletMgr.getView()))
						.add(NVManager.portalHintsEnabled(),
								Component
								.text()
								.styleCSS(
										"margin-left: 15px; color: #696969;")
								.value(MessageFactory.get(
										"portlet.context.hint")))).build();
	}

	@Override
	public void initialize(String accessor) throws Exception {
		this.accessor = accessor;
		this.msg = MessageFactory.load("localization.eqmgr_messages");
		try {
			this.portletMgr = new PortletManager("EquipmentManager", null,
					EL.chain(accessor, "portletMgr"));
			portletMgr.setIncludeColumnsOnly(attributes);
			// webContext holds whatever the last onContextChange stored, and is null if no context
			// has arrived before initialize.
			portletMgr.initialize(accessor, webContext);
			portletMgr.setParentHasForm(true);
			portletMgr.setIgnoreContextUpdates(true);
			portletMgr
					.setDynamicKey(IDSIService.DynamicCriteriaKeys.TOP_PROBLEM_NODES);
			Filter f = new Filter();
			f.setName(msg.get("equipment.problem.nodes", "filter"));
			f.setDefaultFilter(false);
			f.setEntityType("EquipmentManager");
			f.setOrderBy("RedCell.Config.EquipmentManager_HealthStatus");
			f.setOrderDescending(true);
			FilterCriteriaGroup group = new FilterCriteriaGroup(
					FilterConcatOperator.AND);
			// Matches the health status attribute with LIKE against OFFLINE; it is ANDed with the
			// suppression criterion below.
			FilterValueCriteria<String> c = new FilterValueCriteria<String>();
			c.setOperator(FilterOperator.LIKE);
			c.setValue("OFFLINE");
			c.setAttribute(NVManager
					.getInstance()
					.getBeanInfo("EquipmentManager")
					.getAttribute(
							"RedCell.Config.EquipmentManager_HealthStatus"));
			// Excludes OWOIDs with NOT_IN; the value list is null here, and the criterion is
			// registered with the manager as dynamic under the TOP_PROBLEM_NODES key.
			FilterReferenceCriteria suppressed = new FilterReferenceCriteria(
					"EquipmentManager", AttributeInfo.of("OWOID"),
					FilterOperator.NOT_IN, null);
			group.addFilter(c);
			group.addFilter(suppressed);
			f.setFilterCriteria(group);
			portletMgr.registerFilterCriteriaWDynamicValue(suppressed);
			portletMgr.setFilter(f);
		} catch (Exception e) {
			// Setup failures are only printed, so portletMgr can stay null or half-configured, and
			// later calls still use it.
			e.printStackTrace();
		}
		// Placed after the try, so domainId is set even when manager setup throws.
		domainId = NVContext.getCurrent().getInstanceId();
	}

	@Override
	public void initDataModel() {
		portletMgr.initDataModel();

	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	public PortletManager getPortletMgr() {
		return portletMgr;
	}

	public void setPortletMgr(PortletManager portletMgr) {
		this.portletMgr = portletMgr;
	}

	@Override
	public void onContextChange(IWebContext context) {
		this.webContext = context;
		// The context is stored before forwarding, so a later initialize passes the latest one to
		// the manager.
		portletMgr.onContextChange(context);

	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}

}
