/*
 * Menu actions that link alarms as causing or blocking correlations of the alarm in the current
 * request context, and that remove a selected correlation. addCorrelation opens a
 * CorrelationSelectionView popup, which calls applyCorrelation with the chosen alarm oids. Apply
 * and remove both call the event service, show the success message or the service's error message
 * as an alert, then refresh.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.event.ActionEvent;

public class CorrelationActionImpl extends BaseMenuActionImpl {
	public static final String FACTORY_ID = "escorMenuAction";
	private static final String MSG_CAT = "correlation.actions";
	IMessages msg = MessageFactory.loadByType("EM_Alarm");

	
	public void addCorrelation(ActionEvent e) {
		// Choose the correlation type based on the parent entity type.
		CorrelatedType type = "EM_CausedAlarm".equals(getParentTypeKey()) ? CorrelatedType.CAUSING : CorrelatedType.BLOCKING;
		// Message entry 1 titles the causing popup and entry 2 the blocking one.
		showPopupAsync(msg.get(MSG_CAT, type == CorrelatedType.CAUSING ? 1 : 2),null,new CorrelationSelectionView(this,type));
	}

	public void removeCorrelation(ActionEvent e) {
		BaseOutParams params = ServiceFactory.get(IEventService.class)
				.removeCorrelation(getSingleSelection().getEntityID());
		if (params.isSuccess()) {
			getAlerts().success(msg.get(MSG_CAT, 3));
		} else {
			getAlerts().error(params.getResponse().getMessage());
		}
		refresh();
	}

	void applyCorrelation(CorrelatedType type, List<String> childAlarms) {
		BaseOutParams params = ServiceFactory.get(IEventService.class)
				.addCorrelation(ContextUtil.getRequestContext().getId(),
						childAlarms, type);
		if(params.isSuccess()){
			getAlerts().success(msg.get(MSG_CAT, 4));
		}else{
			getAlerts().error(params.getResponse().getMessage());
		}
		refresh();
	}
}
