/*
 * Keeps a "my items" toggle for an action-item portlet, with a pending copy edited by a settings
 * checkbox and a committed copy that chooses the filter. initialize must run first: it reads the
 * stored flag into both copies, picks default columns when no preferred columns exist, then calls
 * the superclass. The checkbox binds to the pending copy through the component registry.
 * onSettingsApplied commits a change, stores it in preferences and refreshes the data, while
 * onSettingsCancelled reverts the pending copy. getFilter returns a search filter if one is set,
 * otherwise a cached my-items filter when the flag is on.
 */
package com.obviro.netview.app.service.view;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.domain.IManagedSettingsExtension;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class ActionItemsPortletManager extends PortletManager
		implements IManagedSettingsExtension {
	
	public static final String PREF_MY_ITEMS = "MyItemsPref";
	/**
	 * The constructor registers this instance under this key, and the EL binding in getDropIn
	 * resolves the checkbox value through the same key to isMyItems/setMyItems.
	 */
	private static final String CID = "mseDropInCid";

	boolean isMyItems;
	/**
	 * Differs from isMyItems only between a checkbox change and the next apply or cancel.
	 */
	boolean isMyItemsPending;
	Filter myItemsFilter;
	Preferences prefs;
	IPortletUser currentUser;
	IMessages msg;
	
	final static String MSGCAT = "actionitem.settings";
	
	final static String[] ACTION_ITEMS_COLS = { "RC-ActionItem_ID", "RC-ActionItem_Status", "RC-ActionItem_Submitter",
    "RC-ActionItem_Owner", "RC-ActionItem_UserGroup", "RC-ActionItem_Title", "RC-ActionItem_SubjectOID", 
    "RC-ActionItem_HasSolution"};
	final static String[] MY_ACTION_ITEMS_COLS = { "RC-ActionItem_ID", "RC-ActionItem_Status", "RC-ActionItem_Submitter",
    "RC-ActionItem_Title", "RC-ActionItem_SubjectOID", "RC-ActionItem_CompleteByDate", "RC-ActionItem_HasSolution"};
	
	public ActionItemsPortletManager() {
		this("RC-ActionItem");
		// msg is assigned only here, not in the entityId constructor, and getDropIn reads it.
		msg = MessageFactory.loadByType("RC-ActionItem");
	}
	
	public ActionItemsPortletManager(String entityId) {
		super(entityId);
		ComponentRegistry.register( CID, this );
	}
	
	public void initialize(String accessor) throws Exception {
		prefs = Preferences.getInstance();
		// parseBoolean gives false for anything but "true" in any letter case, so a missing
		// preference means all items.
		isMyItems = Boolean.parseBoolean(prefs.getValue(PREF_MY_ITEMS, "false"));
		isMyItemsPending = isMyItems;
		currentUser = Factory.getInstance(IPortletUser.class);
		List<String> pref = getPreferredColumns();
		// Defaults are used only without preferred columns; a stored true picks the seven-column
		// list, which has the complete-by date but no owner or user group.
		if (CollectionUtils.isEmpty(pref)) {
			if (isMyItems)
				setIncludeColumnsOnly(MY_ACTION_ITEMS_COLS);
			else
				setIncludeColumnsOnly(ACTION_ITEMS_COLS);
		}
		super.initialize(accessor);
	}
	
	@Override
	public boolean isFilterRendered() {
		// Reads the pending value, so the filter UI hides as soon as the checkbox is ticked,
		// before apply.
		return !isMyItemsPending;
	}
	
	@Override
	public UIComponent getDropIn() {
		return Component.panelSection().heading(msg.get(MSGCAT, "title"))
				.add(Component.label().value(msg.get(MSGCAT, "filter")).id("showChtLbl"))
				.add(Component.checkbox("myItmCbx").label("myItmCbxLbl").ve("value", EL.get(CID, "myItems"), Boolean.class)
						.partialSubmit(true)).build();
	}
	
	public boolean isMyItems() { return isMyItemsPending; }
	public void setMyItems(boolean isMyItemsPending) {
		this.isMyItemsPending = isMyItemsPending;
	}
	
	@Override
	public void onSettingsApplied() {
		// Only a real change stores the preference and refreshes; a failed store is printed and
		// the refresh still runs.
		if (isMyItemsPending != isMyItems) {
			isMyItems = isMyItemsPending;
			try {
				prefs.setValue(PREF_MY_ITEMS, isMyItems+"");
				prefs.store();
			} catch (Throwable t) { t.printStackTrace(); }
			refreshDataModel();
		}
	}
	
	@Override
	public void onSettingsCancelled() {
		isMyItemsPending = isMyItems;
	}
	
	@Override
	public Filter getFilter() {
		if (searchFilter != null) return searchFilter;
		if (isMyItems)
			return getMyItemsFilter();
		return super.getFilter();
	}
	
	private Filter getMyItemsFilter() {
		// Built on first use and cached, so later calls return the same instance.
		if (myItemsFilter == null) {
			myItemsFilter = new Filter("RC-UserActionItem");
			myItemsFilter.setName("My Action Items");
			// criteria group that excludes deleted action items
			FilterCriteriaGroup critList = new FilterCriteriaGroup(FilterConcatOperator.AND);
			// Keeps only items whose deleted attribute equals false.
			FilterValueCriteria<Boolean> crit2 = new FilterValueCriteria<Boolean>( entity.getAttributes().get("RC-ActionItem_IsDeleted"), FilterOperator.EQUAL, false );
			// add it to the group
			critList.addFilter(crit2);
			// set the filter criteria
			myItemsFilter.setFilterCriteria(critList);
		}
		return myItemsFilter;
	}
	
}
