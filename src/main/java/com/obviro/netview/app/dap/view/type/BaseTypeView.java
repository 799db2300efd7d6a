/*
 * Shared base for DAP type edit forms. It holds the accessor and the new flag that subclasses set
 * in initialize, a message bundle loaded on first use, and a helper that builds EL paths into the
 * model.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPTypeView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.redcell.interfaces.dap.dto.IDAPParams;
import com.obviro.web.component.builders.core.PanelBuilder;

public abstract class BaseTypeView<T extends IDAPParams> implements IDAPTypeView<T> {

	String accessor;
	boolean isNew;

	private IMessages msg;
	protected final int COL_SIZE = 70;

	@Override
	public abstract T getData();

	protected IMessages getMsg() {
		if (msg == null) {
			msg = MessageFactory.load("localization.dap_messages");
		}
		return msg;
	}

	@Override
	public abstract PanelBuilder getPanel();

	@Override
	public abstract void initialize(String accessor, boolean isNew, T modelDTO);

	String getModelEL(String prop) {
		// For accessor dapView and prop daysToKeep this gives #{dapView.data.daysToKeep}.
		return String.format("#{%s.%s.%s}", accessor, "data", prop);
	}
}
