/*
 * Holds the Windows (WMI) credential DTO handed to initialize and builds a form column with user
 * id, password and domain inputs, each bound through getModelEL and partially submitted.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.WMIAuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

/**
 * Authentication view for Windows (WMI) credentials.
 *
 */
public class WINDOWSAuthEntityView extends BaseAuthEntityView implements IAuthTypeView<WMIAuthenticationDTO> {
	
	/** The modelDTO. */
	WMIAuthenticationDTO modelDTO;
	/**
	 * Stores the accessor, the new-record flag and the DTO; it must run before getAuthPanel, which
	 * reads the password from modelDTO.
	 */
	@Override
	public void initialize(String accessor, boolean isNew,WMIAuthenticationDTO modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
		
	}
	/**
	 * Returns the same DTO instance given to initialize, not a copy made here.
	 */
	@Override
	public WMIAuthenticationDTO getData() {
		return this.modelDTO;
	}
	
	@Override
	public FormLayoutBuilder.ColumnBuilder getAuthPanel() {
		// A null password is shown as an empty string in the masked field.
		String pw = modelDTO.getPassword() == null ? "" : modelDTO.getPassword();
		return Component.formColumn()
				.localization(msg, "view.auth.edit.type")
				.widthPercent(100)
				.addField(
					Component.inputText("userId")
					.partialSubmit(true)
					.ve("value", getModelEL("userId"), String.class)
				)
				.addField(
					Component.inputText("password")
					.partialSubmit(true)
					.validate()
						.fieldsEqual(0)
					.passDisplay(pw)
					.password()
					.ve("value", getModelEL("password"), String.class)
				)
				.addField(
					Component.inputText("domain")
					.partialSubmit(true)
					.ve("value", getModelEL("domain"), String.class)
				);
	}

}
