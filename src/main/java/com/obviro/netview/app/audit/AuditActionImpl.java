/*
 * Backs the audit-trail menu actions: it checks whether the single selected audit row carries a
 * job ID, opens a job popup for that row, and deletes the current selection through the audit
 * service. Deletion is asynchronous. The service returns a token, which is registered with the
 * listener factory along with DELETE_KEY, so the completion message later reaches onMessage.
 * onMessage matches the user key to the delete case, shows a success or warning alert from the
 * audit message bundle, and refreshes the view. The audit service is looked up lazily and cached
 * in a field.
 */
package com.obviro.netview.app.audit;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class AuditActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = -6267900125773472028L;
	public static final String FACTORY_ID = "auditMenuAction";
	public static final String AUDIT_FACTORY_ID = "auditMenuAction";
	/**
	 * User key attached to the delete completion registration; onMessage switches on it to
	 * recognise delete results.
	 */
	private static final int DELETE_KEY = 1;
	IAuditService auditService;

	public AuditActionImpl() {
	}

	/**
	 * True only when exactly one row is selected and its job ID attribute exists and is neither
	 * null nor empty; any other selection gives false.
	 */
	public boolean isJobAvailable() {
		if (isSingleSelected()) {
			BeanEntity selected = getSingleSelection();
			return selected.hasAttribute("com.obviro.redcell.audit.AuditTrail_JobID") && StringUtils.isNotEmpty(selected.getValue("com.obviro.redcell.audit.AuditTrail_JobID"));
		}
		return false;
	}

	public void showJob(ActionEvent ae) {
		BeanEntity audit = getSingleSelection();
		if (audit != null) {
			// The action type is optional: when the row lacks the action attribute, null is passed
			// to the popup as the type.
			String type = audit.hasAttribute("com.obviro.redcell.audit.AuditTrail_Action") ? audit.getAttribute("com.obviro.redcell.audit.AuditTrail_Action").getValue() : null;
			getView().display(new JobPopup(audit.getAttribute("com.obviro.redcell.audit.AuditTrail_JobID").getValue(), type));
		}
	}

	public void deleteAuditTrails(ActionEvent ae) {
		List<BeanEntity> selected = getCurrentSelection();

		// A null or empty selection does nothing, so no service call and no listener registration
		// happen.
		if (selected != null && selected.size() > 0) {
			// Each selected entity is mapped to its OID, and all the OIDs go to the service in a
			// single call.
			ReturnParams rps = getAuditService().deleteAuditRecords(EntityFunctions.toOid().each(selected));
			// Registers this object for the completion message of the returned token, tagged with
			// DELETE_KEY.
			getListenerFactory().registerActionComplete(rps.getToken(), this, DELETE_KEY, true);
		}
	}

	private IAuditService getAuditService() {
		if (auditService == null) {
			auditService = ServiceFactory.get(IAuditService.class);
		}
		return auditService;
	}

	@Override
	public void onMessage(Message msg) {
		PayloadAction action = (PayloadAction) msg.getPayload();

		// Negative user keys are ignored, and a non-negative key with no matching case also
		// produces no alert and no refresh.
		if (msg.getUserKey() > -1) {
			IMessages m = MessageFactory.load("localization.audit_messages");

			switch (msg.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess())
						getAlerts(msg).success(m.get("audit.deleted"));
					else
						getAlerts(msg).warn(m.get("audit.notDeleted"));
					// Refresh runs whether or not the delete succeeded, so the list shows whatever
					// the service actually removed.
					refresh();
					break;
			}
		}
	}
}
