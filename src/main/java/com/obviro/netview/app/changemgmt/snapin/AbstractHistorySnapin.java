/*
 * Shared base for compliance history snapins. create(accessor, type, handler) stores the EL
 * accessor and the data source handler, looks up the compliance history bean info and the policy
 * message bundle, then calls the subclass's create(). Subclass refresh code turns the handler's
 * current selection into a history filter through getFilterFromSelection. These fields are set
 * only here, so the subclass create() and anything that uses msg, entityType or handler depend on
 * this call running first.
 */
package com.obviro.netview.app.changemgmt.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;

import java.util.HashSet;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Base snapin for Compliance History related functions.
 */
abstract public class AbstractHistorySnapin extends AbstractSnapinWidget implements IChangeMgmtDefs {
	public static final String MSG_CAT = "snapin.compliance.history"; //$NON-NLS-1$

	String accessor;
	BeanInfo entityType;
	IDataSourceHandler<List<BeanEntity>> handler;
	EntityTableBuilder bTable;
	IMessages msg;
	
	private IDSIService service;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
			IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		// The entityType argument is not used; the history bean info is looked up instead, so
		// filters and tables always describe CMComplianceHistory entities.
		this.entityType = NVManager.getInstance().getBeanInfo("CMComplianceHistory");
		this.handler = handler;
		msg = MessageFactory.loadByType("CMCompliancePolicy");
		return create();
	}
	
	abstract public UIComponent create();

	/**
	 * Created once on first use and reused by later refreshes.
	 */
	protected IDSIService getService() {
		if (service == null) {
			service = ServiceFactory.get(IDSIService.class);
		}
		return service;
	}

	/**
	 * Returns null when nothing is selected. Otherwise it builds a filter matching history rows
	 * whose policy OID is any selected entity's oid; two selected policies, for example, give one
	 * EQUAL criterion over a set holding both oids, and duplicate oids collapse in that set.
	 */
	protected Filter getFilterFromSelection() {
		Filter f = null;
		if (handler.getCurrentSelection().size() > 0) {

			f = new Filter("CMComplianceHistory");
			List<String> oids = Functions.foreach(handler.getCurrentSelection(),
					EntityFunctions.toOid());
			f.setFilterCriteria(new FilterReferenceCriteria(
					"CMComplianceHistory", entityType
							.getAttribute("CMComplianceHistory_PolicyOID"),
					FilterOperator.EQUAL, new HashSet<>(oids)));
		}
		return f;
	}
}
