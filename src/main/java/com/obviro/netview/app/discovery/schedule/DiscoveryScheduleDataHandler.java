/*
 * Handles the save and close actions of the schedule panel for one discovery profile. invokeAction
 * dispatches on the action type and returns a pair of success flag and message. A save sends the
 * profile oid and schedule model to the discovery service, which is looked up on first use and
 * cached. validate accepts every action.
 */
package com.obviro.netview.app.discovery.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.schedule.BaseScheduleDataHandler;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.schedule.IScheduleDataHandler;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;

public class DiscoveryScheduleDataHandler<T extends ScheduleData> extends BaseScheduleDataHandler<T> {
	private IDiscoveryService service;

	public DiscoveryScheduleDataHandler(String discoveryProfileOid, T model) {
		super(discoveryProfileOid, model);
	}

	@Override
	public boolean validate(IScheduleDataHandler.ActionType actionType) {
		return true;
	}

	@Override
	public Tuples.T2<Boolean, String> invokeAction(IScheduleDataHandler.ActionType actionType) {
		// Action types other than SAVE and CLOSE return null rather than a result pair, so callers
		// must allow for null.
		switch (actionType) {
			case SAVE:
				return onSave();
			case CLOSE:
				return onClose();
			default:
				return null;
		}
	}

	private Tuples.T2<Boolean, String> onSave() {
		// On success the second element is the saved entity id. On failure it is the service
		// response message. A null result from the service is reported as the profile being in
		// use.
		ModificationParams params = getService().scheduleDiscoveryProfile(getEntityOid(), getModel());
		if (params != null) {
			if (params.isSuccess()) {
				return Tuples.t(params.isSuccess(), params.getEntityId());
			}
			return Tuples.t(params.isSuccess(), params.getResponse().getMessage());
		}
		return Tuples.t(false, "Unable to save. Profile currently in use.");
	}

	private Tuples.T2<Boolean, String> onClose() {
		return Tuples.t(true, "Closing down schedule panel.");
	}

	/**
	 * Looked up lazily so the service is only fetched when a save first needs it, then reused.
	 */
	private IDiscoveryService getService() {
		if (service == null) {
			service = ServiceFactory.get(IDiscoveryService.class);
		}
		return service;
	}
}
