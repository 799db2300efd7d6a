/*
 * Details widget listing the NotificationMapping rules that match the event type of the shown
 * alarm or notification history entity. initialize sets the listed entity type before the
 * superclass initializes, useFilter turns filtering on, and getFilter builds the filter. The
 * filter ANDs two conditions: the mapping's notification definition key must be in the collected
 * OIDs, and its mapping type must equal the AUTOMATION category key.
 */
package com.obviro.netview.app.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.details.EntityDetailsWidget;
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

public class EventRulesDetailsWidget extends EntityDetailsWidget {

	IMessages msg = MessageFactory.loadByType("EM_Alarm");

	@Override
	protected void initialize() {
		// Set before super.initialize() so the type is already in place when the superclass
		// initializer runs.
		entityType = NVManager.getInstance().getBeanInfo("NotificationMapping");
		super.initialize();
	}

	@Override
	public boolean useFilter() {
		// Boolean.TRUE is auto-unboxed to true.
		return Boolean.TRUE;
	}

	@Override
	public Filter getFilter() {

		// At most one OID is collected. Entities of any other type, or alarms without the OID
		// attribute, leave the list empty.
		List<String> oids = Lists.newArrayList();

		if (entity.getEntityType().equals("RC_NotificationHistory")) {
			oids.add(entity.getAttribute("RC_NotificationHistory_TypeOID").getValue());
		} else if (entity.getEntityType().equals("EM_Alarm")) {
			// alarms carry their event type in the notification type OID attribute
			BeanAttribute eventTypeAttr = entity.getAttribute("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
			if(eventTypeAttr != null) {
				String eventTypeId = eventTypeAttr.getValue();
				
				oids.add(eventTypeId);
			}
		}

		final BeanInfo beanInfo = NVManager.getInstance().getBeanInfo("NotificationMapping");
		final Filter f = new Filter("NotificationMapping");
		final FilterCriteriaGroup criteriaGroup = new FilterCriteriaGroup(FilterConcatOperator.AND);

		// The list is wrapped in a HashSet for the IN criterion.
		criteriaGroup.addFilter(new FilterReferenceCriteria("NotificationMapping",
				beanInfo.getAttribute("com.obviro.redcell.notifications.NotificationMapping_NotificationDefIdKey"),
				FilterOperator.IN, new HashSet<>(oids)));
		// Matches the mapping type attribute against the AUTOMATION category key.
		criteriaGroup.addFilter(
				new FilterValueCriteria(beanInfo.getAttribute("com.obviro.redcell.notifications.NotificationMapping_MappingType"),
						FilterOperator.EQUAL, EventRuleCategory.AUTOMATION.key()));

		f.setFilterCriteria(criteriaGroup);

		return f;
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.eventrules");
	}

}
