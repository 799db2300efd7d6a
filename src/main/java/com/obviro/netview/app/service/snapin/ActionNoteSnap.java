/*
 * Shows the note and response of the first selected action item in two read-only text areas.
 * refresh copies the two attribute values into fields, and the text areas read them back through
 * value expressions on the accessor's note and response properties. The areas therefore show fresh
 * values only after refresh has run.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * This snap in shows the action note and response (read-only) for the selected action item.
 */
public class ActionNoteSnap
		extends AbstractSnapinWidget implements TableRefreshListener
{

	public static final String SNAP_ID = "actionviewid";

	public static final String MSG_CAT = "snapin.actionitem";

	String accessor;

	IMessages msg;

	IDataSourceHandler<List<BeanEntity>> handler;

	String note;

	String response;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
			IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		this.msg = MessageFactory.loadByType("RC-ActionItem");

		// Builds a one-column grid that stacks a label, the note area, a label and the response
		// area. Each area is 320 wide and 70 high, white, not resizable, and has the margin values
		// {0, 0, 10, 0}.
		return Component
		.grid()
		.cols(1)
		.add(
				Component.label().value(
						msg.get(MSG_CAT, "note")))
		.add(
				Component
						.textarea().id("note").style().width(320)
						.margin(new int[]{0, 0, 10, 0}).height(70)
						.bgColor(WebColor.WHITE).end().readonly(true)
						.ve("value", EL.get(accessor, "note"),
								String.class).resizble(false))

						.add(
								Component
										.label()
										.value(msg
												.get(MSG_CAT,
														"response")))
										.add(
												Component
														.textarea()
														.id("response")
														.style()
														.width(320)
														.margin(new int[]{0,
																		0,
																		10,
																		0})
																		.height(
																				70)
																				.bgColor(
																						WebColor.WHITE)
																						.end()
																						.readonly(true)
																						.value(
																								response)
																								.ve(
																										"value",
																										EL.get(
																												accessor,
																												"response"),
																												String.class)
																												.resizble(
																														false)).build();
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * The TableRefreshListener hook does nothing; the fields change only through refresh.
	 */
	@Override
	public void refreshDataModel() {
		// nothing to refresh
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "title");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh() {
		// Only the first selected entity is read, even when several are selected. When the
		// selection is null or empty, the fields keep their previous values.
		if (handler.getCurrentSelection() != null
				&& handler.getCurrentSelection().size() > 0) {
			BeanEntity bean = handler.getCurrentSelection().get(0);

			this.note = bean.getAttribute("RC-ActionItem_Note").getValue();
			this.response = bean.getAttribute("RC-ActionItem_Response")
					.getValue();
		}
	}

}
