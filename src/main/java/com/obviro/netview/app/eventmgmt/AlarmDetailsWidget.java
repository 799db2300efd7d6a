/*
 * Entity details widget bound to the EM_Alarm bean type. Its title comes from the alarm message
 * bundle, and it can cap how many entries it lists.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.details.EntityDetailsWidget;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.IMessages;

public class AlarmDetailsWidget extends EntityDetailsWidget {
	IMessages msg = MessageFactory.loadByType("EM_Alarm");
	/**
	 * Read once, when the class loads. The default of 0 means no cap, so setMaxEntries is skipped.
	 */
	static final int MAX_DETAILS_ALARMS = AdapterFactory.getProperties().getAsInt("max.details.alarms", 0);

	@Override
	protected void initialize() {
		// entityType is assigned before super.initialize() runs, so the base setup can read it.
		entityType = NVManager.getInstance()
				.getBeanInfo("EM_Alarm");
		super.initialize();
		if (MAX_DETAILS_ALARMS > 0) {
			getPortletMgr().setMaxEntries(MAX_DETAILS_ALARMS);
		}
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.alarms");
	}

}
