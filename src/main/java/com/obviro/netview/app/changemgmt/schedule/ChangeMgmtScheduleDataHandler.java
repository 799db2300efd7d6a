/*
 * Adapts the schedule editor's actions to the change management service. SAVE sends the model to
 * IChangeMgmtService under the entity oid given to the base handler, and CLOSE just reports
 * success. Every outcome is a pair of a success flag and a text. Validation accepts every action,
 * so any checking happens in the service.
 */
package com.obviro.netview.app.changemgmt.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.schedule.BaseScheduleDataHandler;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.schedule.IScheduleDataHandler;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;

public class ChangeMgmtScheduleDataHandler<T extends ScheduleData>
		extends BaseScheduleDataHandler<T> {

	/**
	 * Fetched lazily by getService on the first save and reused afterwards.
	 */
	private IChangeMgmtService service;

	public ChangeMgmtScheduleDataHandler(String discoveryProfileOid, T model) {
		super(discoveryProfileOid, model);
	}

	@Override
	public boolean validate(IScheduleDataHandler.ActionType actionType) {
		return true;
	}
	
	@Override
	public Tuples.T2<Boolean, String> invokeAction(IScheduleDataHandler.ActionType actionType) {
		switch (actionType) {
			case SAVE:
				return onSave();
			case CLOSE:
				return onClose();
		}
		// Any action type other than SAVE or CLOSE yields null rather than a pair.
		return null;
	}

	private Tuples.T2<Boolean, String> onSave() {
		ModificationParams params = getService()
				.saveScheduleForProfile(getEntityOid(), getModel());
		// On success the text is the saved entity id; on failure it is the service's response
		// message. A null result from the service gets a fixed failure text instead.
		if (params != null) {
			if (params.isSuccess()) {
				return Tuples.t(params.isSuccess(), params.getEntityId());
			} else {
				return Tuples.t(params.isSuccess(), params.getResponse().getMessage());
			}
		}
		return Tuples.t(false, "Unable to save. Profile currently in use.");
	}

	private Tuples.T2<Boolean, String> onClose() {
		return Tuples.t(true, "Closing down schedule panel.");
	}

	private IChangeMgmtService getService() {
		if (service == null) {
			service = ServiceFactory.get(IChangeMgmtService.class);
		}
		return service;
	}
}
