/*
 * Supplies a summary widget listing the automation-type notification mappings tied to the entity
 * being viewed. getFilter reads one notification type OID from the inherited entity, which must be
 * a notification-history record or an alarm. It then builds a filter that ANDs two conditions: the
 * mapping's notification definition key is in that OID set, and the mapping type equals the
 * automation category name. The constructor loads the alarm message bundle, which getTitle uses,
 * and the widget shows only the three attribute columns listed in the columns field.
 */
package com.obviro.netview.app.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;

public class EventRulesSummaryPortlet extends AbstractPortletManagerSummarySnapin {

	/**
	 * Attribute keys returned by getIncludeColumns, so the widget shows only the mapping's name,
	 * description and mapping type.
	 */
	String columns[] = {"com.obviro.redcell.notifications.NotificationMapping_Name",
			"com.obviro.redcell.notifications.NotificationMapping_Description",
			"com.obviro.redcell.notifications.NotificationMapping_MappingType"
		};

	IMessages msg;

	public EventRulesSummaryPortlet() {
		// Only getTitle reads this bundle, which is loaded for the "EM_Alarm" type.
		msg = MessageFactory.loadByType("EM_Alarm");
	}

	@Override
	public String getEntityType() {
		return "NotificationMapping";
	}

	@Override
	public boolean useFilter() {
		return Boolean.TRUE;
	}

	@Override
	public Filter getFilter() {

		List<String> oids = Lists.newArrayList();
		// The attribute that holds the notification type OID depends on the host entity's type,
		// and any other entity type leaves oids empty.
		if (entity.getEntityType().equals("RC_NotificationHistory")) {
			oids.add(entity.getAttribute("RC_NotificationHistory_TypeOID").getValue());
		} else if (entity.getEntityType().equals("EM_Alarm")) {
			//Get Alarm Notification Type ID
			BeanAttribute eventTypeAttr = entity.getAttribute("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
			// If the alarm has no notification type attribute, nothing is added and the IN set
			// stays empty.
			if (eventTypeAttr != null) {
				String eventTypeId = eventTypeAttr.getValue();
				oids.add(eventTypeId);
			}
		}

		// Both criteria need attribute descriptors from this bean info, not just the attribute
		// names.
		BeanInfo beanInfo = NVManager.getInstance().getBeanInfo("NotificationMapping");
		Filter f = new Filter("NotificationMapping");
		FilterCriteriaGroup criteriaGroup = new FilterCriteriaGroup(FilterConcatOperator.AND);
		// Each branch adds at most one OID, so the set passed to IN holds zero or one value.
		criteriaGroup.addFilter(new FilterReferenceCriteria("NotificationMapping",
				beanInfo.getAttribute("com.obviro.redcell.notifications.NotificationMapping_NotificationDefIdKey"),
				FilterOperator.IN, new HashSet<String>(oids)));
		// The group uses AND, so a mapping must match the OID and also be of the automation
		// category.
		criteriaGroup
				.addFilter(new FilterValueCriteria(
						beanInfo.getAttribute(
								"com.obviro.redcell.notifications.NotificationMapping_MappingType"),
						FilterOperator.EQUAL, EventRuleCategory.AUTOMATION.getName()));

		f.setFilterCriteria(criteriaGroup);

		return f;
	}

	@Override
	public String[] getIncludeColumns() {
		return columns;
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.eventrules");
	}

}
