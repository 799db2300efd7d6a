/*
 * Builds a form panel for editing an RTCP session DAP model, with five required numeric text
 * fields and an archive checkbox. Each field value is bound through an EL expression of the form
 * "data.<property>" under the accessor that initialize stores. getData returns the same model
 * object that initialize received, so initialize must run before getPanel or getData.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dap.model.type.RTCPSessionDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

public class RTCPSessionDAPTypeView extends BaseTypeView<RTCPSessionDAP> {

	/**
	 * Localization category for the form, passed with getMsg() so that each field's label is
	 * looked up by its field id.
	 */
	private static final String MSG_CAT = "dap.view.editor.rtcpsession";
	/**
	 * Stays null until initialize runs, so getData returns null before that.
	 */
	private RTCPSessionDAP modelDTO;
	
	@Override
	public RTCPSessionDAP getData() {
		return modelDTO;
	}

	@Override
	public PanelBuilder getPanel() {
		// Each text field converts its bound value as Integer and is restricted by
		// filterNumericOnly; the checkbox binds as Boolean.
		return Component
				.panel()
				.add(
						Component
								.formLayout()
								.id("RTCPSessionPanel")
								.localization(getMsg(),
										MSG_CAT)
								.columnStyle(
										ColumnStyle.INLINE_LABELS_LEFT)
								.column()
								.widthPercent(70)
								.addField(
										Component.inputText("sessionRetentionPeriod")
												.required(true)
												.filterNumericOnly()
												.ve("value",
														EL.get(accessor, "data.sessionRetentionPeriod"),
														Integer.class)
								)
								.addField(
										Component.inputText("sessionDataThreshold")
												.required(true)
												.filterNumericOnly()
												.ve("value",
														EL.get(accessor, "data.sessionDataThreshold"),
														Integer.class)
								)
								.addField(
										Component.inputText("goodRetentionPeriod")
												.required(true)
												.filterNumericOnly()
												.ve("value",
														EL.get(accessor, "data.goodRetentionPeriod"),
														Integer.class)
								)
								.addField(Component.inputText("marginalRetentionPeriod")
										.required(true)
										.filterNumericOnly()
										.ve("value",
												EL.get(accessor, "data.marginalRetentionPeriod")
														,
														Integer.class)
						)
								.addField(
										Component.inputText("badRetentionPeriod")
												.required(true)
												.filterNumericOnly()
												.ve("value", 
														EL.get(accessor, "data.badRetentionPeriod")																
														,
														Integer.class)
								)
								.addField(
										Component.checkbox("archive")
												.ve("value",
														EL.get(accessor, "data.archive"),
														Boolean.class)
								));

	}
	
	@Override
	public void initialize(String accessor, boolean isNew,
			RTCPSessionDAP modelDTO) {

		// getPanel reads the inherited accessor field when it builds its EL paths, so it must be
		// set first.
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}
}
