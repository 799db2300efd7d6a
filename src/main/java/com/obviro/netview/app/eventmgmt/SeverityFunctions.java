/*
 * Builds the JSF pieces that show an alarm severity as an icon followed by localized text, and
 * exposes EL strings that turn a row's severity into a CSS class. The static getters lazily create
 * one instance per function kind and keep it in a static field, so every caller of the class
 * shares it. Both getColumnSeverity overloads share a single slot, so switching between
 * entity/attribute pairs rebuilds the instance. The severity functions map the stored attribute
 * value through combinedValidValues to a name, then use that name both as the image file suffix
 * and as the message key.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

public class SeverityFunctions {

	/**
	 * Each of these style-class EL strings appends a mapped name to "sevcolor". If
	 * combinedValidValues maps the row's value to "major", the class resolves to "severityCell
	 * sevcolormajor". The six constants differ only in whose valid values are used and which row
	 * attribute is read.
	 */
	public final static String COL_CLASS_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_Alarm", "com.obviro.assure.alarm.Alarm_Severity", "com.obviro.assure.alarm.Alarm_Severity");
	public final static String COL_CONFIG_CLASS_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity");
	/**
	 * The definition variants read the row attribute EventDefinition_Severity but translate it
	 * with the alarm entity's valid values, so an event-definition row gets the same colour as an
	 * alarm row.
	 */
	public final static String COL_CLASS_DEFINITION_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_Alarm", "com.obviro.assure.alarm.Alarm_Severity", "EventDefinition_Severity");
	public final static String COL_CONFIG_CLASS_DEFINITION_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity", "EventDefinition_Severity");
	/**
	 * The derived variants read EM_EquipmentAlarm_AlarmSeverity from the row instead.
	 */
	public final static String COL_CLASS_DERRIVED_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_Alarm", "com.obviro.assure.alarm.Alarm_Severity", "EM_EquipmentAlarm_AlarmSeverity");
	public final static String COL_CONFIG_CLASS_DERRIVED_EL = String.format("severityCell sevcolor#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}", "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity", "EM_EquipmentAlarm_AlarmSeverity");

	static final String STYLE_CLASS_EL = "severityCell sevcolor";
	/**
	 * Put on the severity icon by all three severity functions, so icons in table columns and
	 * detail views share one style.
	 */
	static final String IMAGE_STYLE_CLASS = "tblCellCustomImg sevicon";

	// A single cached instance, replaced whenever a different entity type is requested
	public final static AlarmSeverityFunction getColumnSeverity() {
		// The cached instance is reused only if it was built for the default EM_Alarm /
		// Alarm_Severity pair. A previous call to the two-argument overload with another pair
		// causes it to be replaced here.
		if (alarmSevColInstance == null || !alarmSevColInstance.entityType.contentEquals("EM_Alarm") || !alarmSevColInstance.attName.contentEquals("com.obviro.assure.alarm.Alarm_Severity"))
			alarmSevColInstance = new AlarmSeverityFunction();

		return alarmSevColInstance;
	}

	/**
	 * The cache key is entityType and attName: a call with a different type or attName builds a
	 * new instance.
	 */
	public final static AlarmSeverityFunction getColumnSeverity(String entityType, String attName) {
		// contentEquals throws NullPointerException on a null argument, so null entityType or
		// attName fails once an instance is cached.
		if (alarmSevColInstance == null || !alarmSevColInstance.entityType.contentEquals(entityType) || !alarmSevColInstance.attName.contentEquals(attName))
			alarmSevColInstance = new AlarmSeverityFunction(entityType, attName);
		return alarmSevColInstance;
	}

	/**
	 * Unkeyed: one instance serves every bean table, because the EL it builds depends only on the
	 * column passed to apply.
	 */
	public final static AlarmSeverityBeanFunction getColumnSeverityForBeanTable() {
		if (alarmSevBTColInstance == null)
			alarmSevBTColInstance = new AlarmSeverityBeanFunction();
		return alarmSevBTColInstance;
	}

	public final static AssignedUserFunction getColumnAssignedUser() {
		if (assignedUserColInstance == null)
			assignedUserColInstance = new AssignedUserFunction();
		return assignedUserColInstance;
	}

	public final static AlarmSeverityViewFunction getAlarmSeverityView() {
		if (alarmSevViewInstance == null)
			alarmSevViewInstance = new AlarmSeverityViewFunction();

		return alarmSevViewInstance;
	}

	/**
	 * These static fields hold the shared instances returned by the getters and live as long as
	 * the class.
	 */
	private static AlarmSeverityFunction alarmSevColInstance;
	private static AlarmSeverityBeanFunction alarmSevBTColInstance;
	private static AssignedUserFunction assignedUserColInstance;
	private static AlarmSeverityViewFunction alarmSevViewInstance;

	/**
	 * Column function for entity tables whose rows expose attributes through dataItem.attributes;
	 * entityType and attName select whose valid-value map translates the row value.
	 */
	static class AlarmSeverityFunction implements IColumnViewFunction {
		private String entityType;
		private String attName;

		public AlarmSeverityFunction() {
			entityType = "EM_Alarm";
			attName = "com.obviro.assure.alarm.Alarm_Severity";
		}

		public AlarmSeverityFunction(String entityType, String attName) {
			this.entityType = entityType;
			this.attName = attName;
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// For column attribute "A", this yields
			// "/images/events/event-#{nvManager.entityMap[type].attributes[att].combinedValidValues[dataItem.attributes['A'].value]}.gif",
			// so the icon is chosen per row when the EL is evaluated.
			String imgEL = String.format("%s/event-" + "#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[" + "dataItem.attributes['%s'].value" + "]}" + ".gif", "/images/events", entityType, attName, col.getAttrName());
			// The text looks up the same mapped name in the message bundle for entityType, so the
			// label and the icon always come from one mapped value.
			String textEL = String.format("#{msgb.forType['%s'][" + "nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[" + "dataItem.attributes['%s'].value" + "]]}", entityType, entityType, attName, col.getAttrName());

			return (Component.panel().add(Component.image().ve("value", imgEL, String.class).styleClass(IMAGE_STYLE_CLASS))).add(Component.text().ve("value", textEL, String.class).styleClass("sevtext")).build();
		}

	}

	static class AlarmSeverityBeanFunction implements IColumnViewFunction {
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// Bean-table rows are read as plain properties (dataItem.A) with no valid-value
			// mapping, so the stored value itself must already be the icon suffix and message key.
			// The text always uses the EM_Alarm bundle.
			String imgEL = String.format("%s/event-" + "#{dataItem.%s}.gif", "/images/events", col.getAttrName());
			String textEL = String.format("#{msgb.forType['%s'][dataItem.%s]}", "EM_Alarm", col.getAttrName());
			return (Component.panel().add(Component.image().ve("value", imgEL, String.class).styleClass(IMAGE_STYLE_CLASS))).add(Component.text().ve("value", textEL, String.class).styleClass("sevtext")).build();
		}
	}

	static class AssignedUserFunction extends ColumnFunctions.ColumnView {

		AssignedUserFunction() {
			super(100);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// The user icon is rendered only when the assigned-user EL is non-empty. Its tooltip
			// joins the assigned user with the Alarm_AssignedDateTime attribute of the same row.
			return Component.panel().add(Component.image().imagePath("/images/application/user.png").ve("rendered", "#{!empty " + getELValue(col, true) + "}", Boolean.class).ve("title", "Assigned to: " + getELValue(col) + " on " + getELValue(col, "com.obviro.assure.alarm.Alarm_AssignedDateTime", false), String.class)).add(Component.text())
					.build();
		}
	}

	/**
	 * View function for a single entity's detail view, not a table column.
	 */
	static class AlarmSeverityViewFunction extends AbstractViewFunction<AlarmSeverityViewFunction> {
		@Override
		public boolean hasDependencies() {
			return false;
		}

		@Override
		public String[] getDependencies() {
			return null;
		}

		@Override
		public UIComponent apply(BEViewContainer be) {
			// Unlike the column functions, this resolves the severity name on the server when the
			// component is built. The mapped name is then baked into the image path and the
			// message key as literals.
			String val = be.getContentEntityType().getCombinedValidValues(be.getAttribute()).get(be.getEntityData().getValue(be.getAttribute()));
			// A null or empty mapped name, for example an unmapped value, produces an empty text
			// component instead of a broken image.
			if (val != null && !val.isEmpty())
				return Component.panel().add(Component.image().imagePath(String.format("/images/events/event-%s.gif", val)).styleClass("tblCellCustomImg sevicon")).add(Component.text().ve("value", String.format("#{msgb.forType['%s']['%s']}", "EM_Alarm", val), String.class).styleClass("sevtext")).build();
			else
				return Component.text().build();
		}
	}
}
