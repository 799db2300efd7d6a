/*
 * Factories for select-item mappers that turn recurrence types and units into JSF SelectItems.
 * Each item's value is the enum constant's name, and its label is looked up in the schedule
 * message bundle under a category plus the constant's type() or unit() key.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.schedule.RecurrenceType;
import com.obviro.nvsi.schedule.RecurrenceUnit;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

public class SchedulerFunctions {

	public static RecurTypeItems recurTypesToItems() {
		return new RecurTypeItems();
	}
	
	public static class RecurTypeItems implements ISelectItemFunction<RecurrenceType> {

		IMessages msg = MessageFactory.load("localization.schedule_messages");
		static final String MSG_CAT = "schedule.view.recurrence.item";
		
		@Override
		public SelectItem apply(RecurrenceType type) {
			// Using name() as the value lets the view's setters and listener map the selection
			// back with valueOf.
			return new SelectItem(type.name(), msg.get(MSG_CAT, type.type()));
		}
	}

	public static RecurUnitItems recurUnitToItems() {
		return new RecurUnitItems();
	}
	
	public static class RecurUnitItems implements ISelectItemFunction<RecurrenceUnit> {

		IMessages msg = MessageFactory.load("localization.schedule_messages");
		static final String MSG_CAT = "schedule.view.recurrence.interval";
		
		@Override
		public SelectItem apply(RecurrenceUnit unit) {
			// Same pattern for units, matched by setSelectedRecurrenceUnit's valueOf.
			return new SelectItem(unit.name(), msg.get(MSG_CAT, unit.unit()));
		}
	}
	
}
