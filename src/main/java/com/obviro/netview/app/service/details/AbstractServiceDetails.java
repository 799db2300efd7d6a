/*
 * Base for the service detail summary panels: it gives each subclass the services message bundle
 * that resolves its panel title.
 */
package com.obviro.netview.app.service.details;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;
import com.obviro.nvcore.msg.IMessages;

public abstract class AbstractServiceDetails extends
		AbstractPortletManagerSummarySnapin implements IServiceDetailsPanel {
	protected IMessages msg = MessageFactory.load("localization.services_messages");

	protected AbstractServiceDetails() {
		super();
	}

}
