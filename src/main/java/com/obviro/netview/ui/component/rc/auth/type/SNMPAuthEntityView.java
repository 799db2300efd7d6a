/*
 * Edits SNMP community strings. initialize keeps the accessor name and the DTO, and getAuthPanel
 * returns a localized, full-width column of read, write and trap community inputs bound through
 * getModelEL. Unlike the credential views, it reads nothing from the DTO while building, and none
 * of its fields is masked or validated.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import static com.obviro.netview.ui.builder.Component.formColumn;
import static com.obviro.netview.ui.builder.Component.inputText;

import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPAuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

public class SNMPAuthEntityView extends BaseAuthEntityView implements IAuthTypeView<SNMPAuthenticationDTO> {
	//SNMPAuthenticationDTO修改项
	SNMPAuthenticationDTO modelDTO;

	@Override
	public void initialize(String accessor, boolean isNew, SNMPAuthenticationDTO model){
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = model;
	}

	@Override
	public SNMPAuthenticationDTO getData(){
		return modelDTO;
	}

	@Override
	public FormLayoutBuilder.ColumnBuilder getAuthPanel() {
		// Field names match the property names used in the EL paths; for example, accessor
		// "authBean" binds trapCommunity to "#{authBean.data.trapCommunity}".
		FormLayoutBuilder.ColumnBuilder builder = formColumn()
				.localization(msg, VIEW_TYPE_MSG_CAT).widthPercent(100)
				.addField(inputText("readCommunity").partialSubmit(true)
						.ve("value", getModelEL("readCommunity"), String.class))
				.addField(inputText("writeCommunity").partialSubmit(true)
						.ve("value", getModelEL("writeCommunity"), String.class))
				.addField(inputText("trapCommunity").partialSubmit(true)
						.ve("value", getModelEL("trapCommunity"), String.class));
		return builder;
	}
}
