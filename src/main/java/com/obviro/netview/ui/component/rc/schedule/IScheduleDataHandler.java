/*
 * Contract for a handler that exposes a schedule model and its entity OID, and validates and
 * invokes close or save actions.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.nvsi.schedule.model.ScheduleData;

public interface IScheduleDataHandler<T extends ScheduleData> {
	
	public enum ActionType {
		CLOSE,
		SAVE
	}
	
	public T getModel();
	public String getEntityOid();
	public boolean validate(ActionType type);
	public Tuples.T2<Boolean, String> invokeAction(ActionType type);

}
