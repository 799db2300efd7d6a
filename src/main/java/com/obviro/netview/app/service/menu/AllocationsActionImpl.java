/*
 * Backs the allocation menu: each handler opens an editor popup, titled and iconed from the
 * allocation.actions messages, either for the selected allocation or for a new one. New
 * allocations use a target-first editor; for system allocations the choice of pool definitions is
 * narrowed by a filter. The class is registered as a message listener, but onMessage does nothing.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.view.ServiceInputAction;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectTargetFirstEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class AllocationsActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = 3040559597672327630L;

	public static final String FACTORY_ID = "AllocationMenuActions";

	static final String MSG_CAT = "allocation.actions";

	IMessages msg = MessageFactory.load("localization.services_messages");

	@Override
	public void onMessage(Message message) {
	}

	/**
	 * Edits the first selected row, with the title built from getAllocationName. Unlike the create
	 * actions, this one passes no handler to the editor.
	 */
	public void editAllocation(ActionEvent e) {
		showPopupAsync(msg.fetch("allocation.actions.edit", new String[] { getAllocationName() }), msg.get("allocation.actions", "icon"),
				BeanObjectEditor.create("Allocation", getCurrentSelection().get(0).getEntityID()));
	}

	public void addDeviceAllocation(ActionEvent e) {
		// Pairs the target type Equipment with the allocation attribute Allocation_EquipmentOID
		// for the target-first editor.
		Tuples.T2<String, String> typeAttrMap = Tuples.t("Equipment", "Allocation_EquipmentOID");
		showPopupAsync(msg.get("allocation.actions", "new.device"), msg.get("allocation.actions", "icon"),
				BeanObjectTargetFirstEditor.create("Allocation", getHandler(), typeAttrMap));
	}

	public void addSystemAllocation(ActionEvent e) {
		Tuples.T2<String, String> typeAttrMap = Tuples.t("PoolDefinition", "PoolDefinition");
		// Builds an AND group over PoolDefinition: PoolDefinition_Scope EQUAL 1, marked HIDDEN,
		// and PoolDefinition_Name LIKE "*", which carries no HIDDEN property.
		Filter filter = new Filter("PoolDefinition");
		FilterCriteriaGroup grpCriteria = new FilterCriteriaGroup(FilterConcatOperator.AND);
		FilterValueCriteria<Integer> scopeCriteria = new FilterValueCriteria<Integer>();
		String attrName = "PoolDefinition_Scope";
		AttributeInfo attr = new AttributeInfo(attrName);
		attr.setName(attrName);
		attr.setType(DataType.INT);
		scopeCriteria.setAttribute(new AttributeInfo(attrName));
		scopeCriteria.setValue(1);
		scopeCriteria.setOperator(FilterOperator.EQUAL);
		scopeCriteria.setProperty(FilterCriteriaProperty.HIDDEN);
		grpCriteria.addFilter(scopeCriteria);
		FilterValueCriteria<String> nameCriteria = new FilterValueCriteria<String>();
		attrName = "PoolDefinition_Name";
		attr = new AttributeInfo(attrName);
		attr.setName(attrName);
		attr.setType(DataType.STRING);
		nameCriteria.setAttribute(new AttributeInfo(attrName));
		nameCriteria.setValue("*");
		nameCriteria.setOperator(FilterOperator.LIKE);
		grpCriteria.addFilter(nameCriteria);

		filter.setFilterCriteria(grpCriteria);
		showPopupAsync(msg.get("allocation.actions", "new.system"), msg.get("allocation.actions", "icon"),
				BeanObjectTargetFirstEditor.create("Allocation", getHandler(), typeAttrMap, filter));
	}

	public void syncAllocations(ActionEvent e) {
		// Passes no icon; the selection content comes from ServiceInputAction.syncAllocations.
		showPopupAsync(msg.get("allocation.actions", "sync.select"), null, ServiceInputAction.syncAllocations(getHandler()));
	}

	/**
	 * Prefers the short name from the cached summary for the selected entity ID. If no summary is
	 * cached, it falls back to the selection's value for the key as written.
	 */
	private String getAllocationName() {
		BeanSummary bs = NVManager.getInstance().getSummary().get(getSingleSelection().getEntityID());
		if (bs != null) {
			return EntityFunctions.SHORT_SUMMARY_NAME.apply(bs);
		}
		return getSingleSelection().getValue("Allocation_AllocationType Allocation_Value");
	}
}
