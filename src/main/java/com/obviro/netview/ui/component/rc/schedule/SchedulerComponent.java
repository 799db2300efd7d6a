/*
 * Builds the JSF form for one schedule's description, start date, recurrence and stop settings,
 * and exposes the properties that form binds to. getComponent assembles builder components whose
 * EL expressions, made from accessor, name the properties of this class. The selection setters and
 * the recurrence-type listener write into the shared ScheduleData model. The render and enable
 * getters read that model back to show, hide or disable fields. A model has to be set before
 * getComponent, because the builder reads it directly and otherwise falls into the error panel.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.schedule.RecurrenceType;
import com.obviro.nvsi.schedule.RecurrenceUnit;
import com.obviro.nvsi.schedule.StopType;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Scheduler view for editing a schedule's start, recurrence and stop settings.
 * 
 */
public class SchedulerComponent implements ICustomComponent<UIComponent> {

	/**
	 * Category passed with each key to msg.get when labelling section headings and options.
	 */
	private static final String VIEW_MSG_CAT = "schedule.view";

	/**
	 * Shared state that every bound property reads or writes; only setModel assigns it, so it
	 * stays null until a non-null model arrives.
	 */
	private ScheduleData model;
	
	private IMessages msg = MessageFactory.load("localization.schedule_messages");
	/**
	 * Root of every EL expression: bindings take the form EL.get(accessor, property), so the bean
	 * it names must expose the properties used in getComponent.
	 */
	private String accessor;
	/**
	 * When true, getComponent adds the description section above the start section.
	 */
	private boolean showDesc;
	
	/**
	 * Heading icons for the start, recurrence and stop sections.
	 */
	static final String START_ON_IMAGE = "/images/application/alarm-clock-blue.png";
	static final String REOCCURING_IMAGE = "/images/job/refresh.png";
	static final String STOP_ON_IMAGE = "/images/application/alarm-clock-select.png";

	/**
	 * Default constructor.
	 */
	public SchedulerComponent() {
	}

	//----------------------------
	// constructors for building initial instances
	//----------------------------
	public SchedulerComponent(String accessor, ScheduleData model) {
		this();
		this.accessor = accessor;
		this.setModel(model);
	}
	
	public SchedulerComponent(String accessor, ScheduleData model, boolean showDesc) {
		this();
		this.accessor = accessor;
		this.showDesc = showDesc;
		this.setModel(model);
	}
	
	/**
	 * Sets the model; a null model is ignored.
	 */
	public void setModel(ScheduleData model) {
		// Ignoring null keeps any earlier model, so a model cannot be cleared through this setter.
		if (model != null) {
			this.model = model;
		}
	}

	public ScheduleData getModel() {
		return this.model;
	}

	/**
	 * Shorthand for a view without the description section; getViewerWithDesc builds one with it.
	 */
	public static SchedulerComponent getViewer(String accessor, ScheduleData model) {
		return new SchedulerComponent(accessor, model);
	}
	
	public static SchedulerComponent getViewerWithDesc(String accessor, ScheduleData model) {
		return new SchedulerComponent(accessor, model, true);
	}

	/**
	 * Constructs the component represented by this object.
	 */
	@Override
	public UIComponent getComponent() {
		// Remains null only when building throws, and in that case the catch returns its own panel
		// instead.
		PanelBuilder rootPanel = null;
		try {
			// Built before the panel so it can be wrapped by Component.addEventPhase. The change
			// reaches selectedRecurrenceType as a listener rather than through a value binding.
			// Reading model.getRecurrenceType here throws when no model is set.
			ComboSelectBuilder recurrenceType = Component
					.comboSelection("recurrenceType").style().width(150).end()
					.autoSort().partialSubmit(true).immediate(true)
					.value(model.getRecurrenceType())
					.onChange(EL.get(accessor, "selectedRecurrenceType"))
					.items(RecurrenceType.values(), SchedulerFunctions.recurTypesToItems());

			// Sections in order: optional description (read-only once the model has a schedule
			// OID), required start date, recurrence, and stop. The interval field shows only for
			// EVERY and INCREMENT_BY_MINUTES and accepts 1 to Integer.MAX_VALUE, while the unit
			// combo shows only for EVERY. The stop radio, stop date and occurrence input are
			// disabled for ONLY_AT_STARTUP and ONLY_ONCE. The date shows only for stop type DATE,
			// and the occurrence panel only for OCCURENCE, where a label reports the model's
			// execution count.
			rootPanel = Component
					.panel()
					.add(showDesc, Component
							.panelSection()
							.heading(msg.get(VIEW_MSG_CAT, "description"), null, null)
							.add(Component
									.inputText("schedDescz").style()
									.width(256).end().partialSubmit(false)
									.immediate(true)
									.ve("value", EL.get(accessor, "model.description"), String.class)
									.ve("readonly", EL.not(accessor, "newSchedule"), Boolean.class)))
				
					// **************** Start on ***********
					.add(Component
							.panelSection()
							.heading(msg.get(VIEW_MSG_CAT, "start.title"), null, START_ON_IMAGE)
							.add(Component
									.dateSelect("startDate").withTime()
									.showPopup().required(true)
									.ve("value", EL.get(accessor, "model.startDate"), Date.class))
							.add(Component
									.message("startDateMessage")
									.forComponent("startDate")))

					// **************** Recur every by time ***********
					.add(Component
							.panelSection()
							.heading(msg.get(VIEW_MSG_CAT, "recurrence.title"), null, REOCCURING_IMAGE)
							.style().margin(Corner.TOP, 10).end()

							.add(Component.addEventPhase(recurrenceType))
							.add(Component
									.inputText("recurrenceValue").style()
									.width(50).end().partialSubmit(false)
									.immediate(true).filterNumericOnly().validate().range(1, Integer.MAX_VALUE)
									.ve("value", EL.get(accessor, "model.interval"), Integer.class)
									.ve("rendered", EL.get(accessor, "enableRecurrenceValue"), Boolean.class))
							.add(Component
									.comboSelection("recurrenceUnit").style()
									.width(120).end().partialSubmit(true)
									.immediate(true)
									.ve("value", EL.get(accessor, "selectedRecurrenceUnit"), String.class)
									.ve("rendered", EL.get(accessor, "enableRecurrenceUnit"), Boolean.class)
									.items(RecurrenceUnit.values(), SchedulerFunctions.recurUnitToItems()))
							
							.add(Component
									.panel()
									.add(Component.label()
											.value(msg.get(VIEW_MSG_CAT, "enable.schedule"))
											.forComponent("scheduledEnabled"))
									.add(Component.checkbox("scheduledEnabled")
											.title(msg.get(VIEW_MSG_CAT, "enable.schedule.tooltip"))
											.ve("value", EL.get(accessor, "model.enabled"), Boolean.class))
							)
							
							.add(Component
									.message("recurrenceValueMessage")
									.forComponent("recurrenceValue")))

					// **************** Stopping on ***********
					.add(Component
							.panelSection()
							.heading(msg.get(VIEW_MSG_CAT, "stop.title"), null, STOP_ON_IMAGE)
							.style().margin(Corner.TOP, 10).end()
							.add(Component
									.radioSelect("stopTypeRadio")
									.ve("value", EL.get(accessor, "selectedStopType"), String.class)
									.ve("disabled", EL.not(accessor, "enableStopComponents"), Boolean.class)
									.partialSubmit(true)
									.immediate(true)
									.addItem(StopType.DATE, msg.get(VIEW_MSG_CAT, "stop.by.date.title"))
									.addItem(StopType.OCCURENCE, msg.get(VIEW_MSG_CAT, "stop.by.occurence.title"))
									.addItem(StopType.NEVER, msg.get(VIEW_MSG_CAT, "stop.by.never.title")))
							.add(Component
									.dateSelect("stopDate").withTime()
									.showPopup().required(true)
									.ve("value", EL.get(accessor, "model.endDate"), Date.class)
									.ve("disabled", EL.not(accessor, "enableStopComponents"), Boolean.class)
									.ve("rendered", EL.get(accessor, "renderStopDate"), Boolean.class))
							.add(Component
									.message("stopDateMessage")
									.forComponent("stopDate"))
							.add(Component.panel()
									.ve("rendered", EL.get(accessor, "renderStopOccurrence"), Boolean.class)
									.add(Component.label().addColon()
											.forComponent("occurenceValue")
											.ve("disabled", EL.not(accessor, "enableStopComponents"), Boolean.class)
											.value(msg.get(VIEW_MSG_CAT, "stop.by.occurence.label")))
									.add(Component
											.inputText("occurenceValue")
											.immediate(true).style()
											.width(50).end().partialSubmit(true).filterNumericOnly().validate().range(1, Integer.MAX_VALUE)
											.value(Integer.valueOf(model.getOccurence()))
											.ve("disabled", EL.not(accessor, "enableStopComponents"), Boolean.class)
											.ve("value", EL.get(accessor, "model.occurence"), Integer.class))
									.add(Component
											.label()
											.value(msg.fetch("schedule.view.stop.by.occurence.count", 
														String.valueOf(model.getExecutionCount() )  )))	
									)
							.add(Component
									.message("occurenceValueMessage")
									.forComponent("occurenceValue")

					))
					
					;
		} catch (Exception e) {
			// Any failure, including a null model, yields a panel with an error label instead of
			// the form.
			e.printStackTrace();
			return Component.panel().add(Component.label().error().value("Error:" + e.getMessage())).build();
		}
		return rootPanel.build();
	}

	//----------------------------
	// properties bound by the view
	//----------------------------
	
	public void setSelectedStopType(String selection) {
		// A null or empty selection is treated as NEVER.
		if (StringUtils.isEmpty(selection)) {
			selection = StopType.NEVER.name();
		}
		try {
			// An unknown name throws IllegalArgumentException, which the catch below prints, and
			// the model is left unchanged.
			StopType newType = StopType.valueOf(selection);
			if (model.getStopType() != newType) {
				model.setStopType(newType);
				// Defaults are filled only on an actual change. Switching to OCCURENCE with
				// occurence 0 sets it to 1, the input's minimum. Switching to DATE with no end
				// date sets the current time, so the required stop date field starts with a value.
				if (model.getStopType() == StopType.OCCURENCE
						&& model.getOccurence() == 0) {
					model.setOccurence(1);
				}
				if (model.getStopType() == StopType.DATE
						&& model.getEndDate() == null) {
					model.setEndDate(new Date());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the empty string when the model or its stop type is null, because the caught
	 * exception skips the return.
	 */
	public String getSelectedStopType() {
		try {
			return model.getStopType().name();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A null or unknown name makes valueOf throw; the exception is printed and the current unit is
	 * kept.
	 */
	public void setSelectedRecurrenceUnit(String selection) {
		RecurrenceUnit newUnit;
		try {
			newUnit = RecurrenceUnit.valueOf(selection);
			if (model.getRecurrenceUnit() != newUnit) {
				model.setRecurrenceUnit(newUnit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSelectedRecurrenceUnit() {
		try {
			return model.getRecurrenceUnit().name();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Value-change listener for the recurrence combo; the new value is an enum name, as produced
	 * by RecurTypeItems. Choosing ONLY_AT_STARTUP also forces stop type NEVER, which fits the stop
	 * controls being disabled for that type.
	 */
	public void selectedRecurrenceType(ValueChangeEvent e) {
		try {
			String selection = (String) e.getNewValue();
			RecurrenceType newType = RecurrenceType.valueOf(selection);
			if (model.getRecurrenceType() != newType) {
				model.setRecurrenceType(newType);
				if (newType == RecurrenceType.ONLY_AT_STARTUP) {
					model.setStopType(StopType.NEVER);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same empty-string fallback as the other selection getters when the model or its type is
	 * null.
	 */
	public String getSelectedRecurrenceType() {
		try {
			return model.getRecurrenceType().name();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Drives the stop date's rendered flag; a null model gives false through the caught exception.
	 */
	public boolean isRenderStopDate() {
		try {
			return (model.getStopType() == StopType.DATE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Drives the occurrence panel's rendered flag; a null model gives false.
	 */
	public boolean isRenderStopOccurrence() {
		try {
			return (model.getStopType() == StopType.OCCURENCE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Example: INCREMENT_BY_MINUTES returns true here but false from isEnableRecurrenceUnit, so
	 * only the interval field shows.
	 */
	public boolean isEnableRecurrenceValue() {
		try {
			return (model.getRecurrenceType() == RecurrenceType.EVERY || model
					.getRecurrenceType() == RecurrenceType.INCREMENT_BY_MINUTES);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isEnableRecurrenceUnit() {
		try {
			return (model.getRecurrenceType() == RecurrenceType.EVERY);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * False for ONLY_AT_STARTUP and ONLY_ONCE. With a null model the caught exception also yields
	 * false, which disables the stop controls.
	 */
	public boolean isEnableStopComponents() {
		try {
			return (model.getRecurrenceType() != RecurrenceType.ONLY_AT_STARTUP && model
					.getRecurrenceType() != RecurrenceType.ONLY_ONCE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isNewSchedule() {
		// A model without an OID counts as new, and only a new schedule has an editable
		// description field.
		return (model == null || model.getScheduleOID() == null);
	}

	public void setNewSchedule(boolean isNewSchedule) {

	}


}
