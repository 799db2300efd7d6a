/*
 * Adds the MIB text of each entity's notification type to alarm or notification-history entities.
 * The single-entity apply asks the event service about one OID, while the list apply gathers every
 * OID and makes one service call. Both write the result into a MIBText attribute through
 * updateBeanEntity. The service is looked up lazily and kept in a field.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.ICollectionFunction;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class MIBTextFunction implements ICollectionFunction<BeanEntity, BeanEntity> {
	IEventService service;
	
	@Override
	public BeanEntity apply(BeanEntity be) {
		// determine whether it is alarm or notificationhistory
		String attrName = be.getEntityType().equals("EM_Alarm") ? "com.obviro.assure.alarm.Alarm_NotificationTypeOID" : "RC_NotificationHistory_TypeOID";
		
		// get the notification oid of the alarm
		String notificationOID = be.getValue(attrName);
		
		if (notificationOID != null) {
			// retrieve information from the service
			updateBeanEntity(be, notificationOID, getService().getMIBText(Lists.newArrayList(notificationOID)));
		}
		return be;
	}

	/**
	 * Returns null for null input. The attribute name comes from the first element only, so the
	 * whole list is treated as one entity type.
	 */
	public List<BeanEntity> apply(List<BeanEntity> from) {
		if (from == null)
			return null;
		// determine whether it is alarm or notificationhistory
		String attrName = "com.obviro.assure.alarm.Alarm_NotificationTypeOID";
		if (from.size() > 0 && from.get(0).getEntityType().equals("RC_NotificationHistory")) {
			attrName = "RC_NotificationHistory_TypeOID";
		}
		
		// get all notification oid of the alarm
		List<String> oids = Functions.foreach(from, EntityFunctions.valueFrom(attrName), true);
		Map<String, String> mibTextMap = getService().getMIBText(Lists.newArrayList(oids));
		// update beans
		for (BeanEntity be : from) {
			updateBeanEntity(be, EntityFunctions.<String>valueFrom(attrName).apply(be), mibTextMap);
		}
		return from;
	}
	
	private IEventService getService() {
		if (service == null) {
			service = ServiceFactory.get(IEventService.class);
		}
		return service;
	}
	
	/**
	 * Writes the map's value for the OID into the entity type's MIBText attribute, updating the
	 * attribute if present or adding a new one otherwise. A null map leaves the entity unchanged,
	 * and an OID missing from the map sets the value to null.
	 */
	private void updateBeanEntity(BeanEntity be, String notificationOID, Map<String, String> mibTextMap) {
		String attrName = be.getEntityType().equals("EM_Alarm") ? "com.obviro.assure.alarm.Alarm_MIBText" : "RC_NotificationHistory_MIBText";
		
		if (mibTextMap != null) {
			if (be.getAttributes().containsKey(attrName))
				be.getAttributes().get(attrName).setValue(mibTextMap.get(notificationOID));
			else {
				BeanAttribute attr = new BeanAttribute();
				attr.setName(attrName);
				attr.setValue(mibTextMap.get(notificationOID));
				be.getAttributes().put(attrName, attr);
			}
		}

	}

}
