/*
 * CSS class names shared by the form renderers that implement this interface. FormColumnRenderer
 * picks one of the three column base classes by column position and nests the content, legend and
 * children classes, while InputGroupRenderer uses the field classes.
 */
package com.obviro.web.component.layout.forms.renderkit;

public interface FormDefs {

	static final String CLASS_FIELD = "aui-field";
	static final String CLASS_FIELD_CONTENT = "aui-field-content aui-field-content";
	static final String CLASS_FIELD_LABEL = "aui-field-label";
	static final String CLASS_FIELD_LABEL_TT = "aui-field-label inputT1";
	static final String CLASS_FIELD_HINT = "aui-field-hint";
	/**
	 * Starts with a space so it can be appended to an existing class string.
	 */
	static final String CLASS_TOOLTIP = " inputT1";
	static final String CLASS_FIELD_ERROR = "aui-field-label label-field-error";
	static final String CLASS_COLBASE = "aui-fieldset aui-column aui-fixmargin";
	static final String CLASS_COLBASE_FIRST = "aui-fieldset aui-column aui-column-first aui-fixmargin";
	static final String CLASS_COLBASE_LAST = "aui-fieldset aui-column aui-column-last aui-fixmargin";
	static final String CLASS_COL_CONTENT = "aui-fieldset-content aui-column-content";
	static final String CLASS_COL_LEGEND = "aui-fieldset-legend aui-widget-hd";
	static final String CLASS_COL_CHILDREN = "aui-fieldset-bd aui-widget-bd";

}
