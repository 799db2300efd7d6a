/*
 * Backs the pool menu: it opens editor popups for a new pool, a system pool chosen through a
 * filtered target-first editor, the selected pool, or a new allocation linked to the selected
 * pool. Titles use the pool's display name, taken from the cached summary when one exists. The
 * class is registered as a message listener, but onMessage does nothing.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectTargetFirstEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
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

public class PoolActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	private static final long serialVersionUID = 3040559597672327630L;

	public static final String FACTORY_ID = "PoolMenuActions";

	static final String MSG_CAT = "pool.actions";

	IMessages msg = MessageFactory.load("localization.services_messages");

	@Override
	public void onMessage(Message message) {
	}

	public void addPool(ActionEvent event) {
		// The plain new pool popup takes its title from the new.device message.
		showPopupAsync(msg.get("pool.actions", "new.device"), msg.get("pool.actions", "icon"), BeanObjectEditor.create("Pool", getHandler()));
	}

	/**
	 * Edits the first selected row and passes no handler, as allocation editing does.
	 */
	public void editPool(ActionEvent e) {
		showPopupAsync(msg.fetch("pool.actions.edit", new String[] { getPoolName() }), msg.get("pool.actions", "icon"),
				BeanObjectEditor.create("Pool", getCurrentSelection().get(0).getEntityID()));
	}

	public void addSystemPool(ActionEvent e) {
		// Pairs PoolDefinition with Pool_PoolDefOID. The filter ANDs three criteria: scope EQUAL
		// to the string "1", style NOT_EQUAL 4 (both marked HIDDEN), and name CONTAINS "*".
		Tuples.T2<String, String> typeAttrMap = Tuples.t("PoolDefinition", "Pool_PoolDefOID");
		Filter f = new Filter("PoolDefinition");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		FilterValueCriteria<String> fvc = new FilterValueCriteria<String>("PoolDefinition_Scope", FilterOperator.EQUAL, "1");
		fvc.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(fvc);
		FilterValueCriteria<Integer> fvc2 = new FilterValueCriteria<Integer>("PoolDefinition_Style", FilterOperator.NOT_EQUAL, Integer.valueOf(4));
		fvc2.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(fvc2);
		group.addFilter(new FilterValueCriteria<String>("PoolDefinition_Name", FilterOperator.CONTAINS, "*"));
		f.setFilterCriteria(group);
		showPopupAsync(msg.get("pool.actions", "new.system"), msg.get("pool.actions", "icon"),
				BeanObjectTargetFirstEditor.create("Pool", getHandler(), typeAttrMap, f));
	}

	public void addAllocation(ActionEvent e) {
		BasicBOCreateParams params = BasicBOCreateParams.create();
		// Prefills Allocation_PoolOID with the selected pool's entity ID, and the title is filled
		// in with the pool's name.
		params.addValue("Allocation_PoolOID", getSingleSelection().getEntityID());

		showPopupAsync(msg.fetch("pool.actions.alloc", new String[] { getPoolName() }), msg.get("pool.actions", "icon"), BeanObjectEditor.create("Allocation", params, getHandler()));
	}

	/**
	 * Uses the cached summary's short name if there is one, otherwise the Pool_Name attribute.
	 */
	private String getPoolName() {
		BeanSummary bs = NVManager.getInstance().getSummary().get(getSingleSelection().getEntityID());
		if (bs != null) {
			return EntityFunctions.SHORT_SUMMARY_NAME.apply(bs);
		}
		return getSingleSelection().getValue("Pool_Name");
	}
}
