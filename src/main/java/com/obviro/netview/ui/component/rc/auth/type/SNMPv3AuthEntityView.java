/*
 * Builds the SNMPv3 authentication form and decides which of its fields show. getAuthPanel fills
 * three combo boxes, then lays out a column holding user ID, security level, password, both
 * protocols and a privacy key. Each of these fields is bound through getModelEL. The password,
 * protocol and privacy key fields carry rendered expressions built on the accessor's
 * disabledPassword, disabledAuthProtocol, disabledPrivProtocol and disabledPrivacyKey properties,
 * which the isDisabled getters derive from the DTO's security level. initialize must run first,
 * since both the panel and the getters read the stored DTO.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import static com.obviro.netview.ui.builder.Component.comboSelection;
import static com.obviro.netview.ui.builder.Component.formColumn;
import static com.obviro.netview.ui.builder.Component.inputText;

import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPV3AuthProtocol;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPV3AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPV3PrivacyProtocol;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPV3SecurityLevel;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

public class SNMPv3AuthEntityView extends BaseAuthEntityView implements IAuthTypeView<SNMPV3AuthenticationDTO> {

	SNMPV3AuthenticationDTO modelDTO;

	@Override
	public void initialize(String accessor, boolean isNew, SNMPV3AuthenticationDTO model) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = model;
	}

	@Override
	public SNMPV3AuthenticationDTO getData() {
		return modelDTO;
	}

	@Override
	public FormLayoutBuilder.ColumnBuilder getAuthPanel() {

		// Security levels are keyed by type(), which matches the Integer-typed value binding
		// below; this list is auto-sorted.
		ComboSelectBuilder securityLevel = comboSelection("securityLevel").autoSort().partialSubmit(true);
		for (SNMPV3SecurityLevel level : SNMPV3SecurityLevel.values()) {
			securityLevel.addItem(level.type(), level.description());
		}

		// Authentication protocols are keyed by enum constant name(), which matches their
		// String-typed binding, and are shown by description().
		ComboSelectBuilder authenticationProtocol = comboSelection("authenticationProtocol").autoSort().partialSubmit(true);
		for (SNMPV3AuthProtocol temp : SNMPV3AuthProtocol.values()) {
			authenticationProtocol.addItem(temp.name(), temp.description());
		}

		// This combo has no autoSort, and exactly three constants are added, in the order DES,
		// DES3, AES128.
		ComboSelectBuilder privacyProtocol = comboSelection("privacyProtocol").partialSubmit(true);
		addProtocol(privacyProtocol, SNMPV3PrivacyProtocol.DES);
		addProtocol(privacyProtocol, SNMPV3PrivacyProtocol.DES3);
		addProtocol(privacyProtocol, SNMPV3PrivacyProtocol.AES128);

		// A null password shows as "" in the masked field.
		String pw = modelDTO.getPassword() == null ? "" : modelDTO.getPassword();

		// Every optional field gets a rendered expression from EL.not over the accessor name and
		// one property name, tying each field to one isDisabled getter.
		FormLayoutBuilder.ColumnBuilder builder = formColumn()
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
				.localization(msg, VIEW_TYPE_MSG_CAT).widthPercent(100)
				.addField(inputText("userId").partialSubmit(true)
						.ve("value", getModelEL("userId"), String.class))
				.addField(securityLevel.ve("value", getModelEL("securityLevel"), Integer.class))
				.addField(inputText("password").partialSubmit(true).validate().fieldsEqual(0).passDisplay(pw).password()
						.ve("value", getModelEL("password"), String.class)
						.ve("rendered", EL.not(accessor, "disabledPassword"), Boolean.class))
				.addField(authenticationProtocol.ve("value", getModelEL("authenticationProtocol"), String.class)
						.ve("rendered", EL.not(accessor, "disabledAuthProtocol"), Boolean.class))
				.addField(privacyProtocol.ve("value", getModelEL("privacyProtocol"), String.class)
						.ve("rendered", EL.not(accessor, "disabledPrivProtocol"), Boolean.class))
				.addField(inputText("privacyKey").partialSubmit(true)
						.passDisplay(modelDTO.getPrivacyKey()).password()
						.ve("value", getModelEL("privacyKey"), String.class)
						.ve("rendered", EL.not(accessor, "disabledPrivacyKey"), Boolean.class));

		return builder;
	}

	/**
	 * Adds one privacy constant, using its name as the item value and its description as the
	 * label.
	 */
	private void addProtocol(ComboSelectBuilder privacyProtocol, SNMPV3PrivacyProtocol proto) {
		privacyProtocol.addItem(proto.name(), proto.description());
	}

	/**
	 * Returns true only when the stored security level equals NO_AUTH.type(); the name matches the
	 * disabledPassword property in the password field's rendered expression.
	 */
	public boolean isDisabledPassword() {
		return modelDTO.getSecurityLevel() == SNMPV3SecurityLevel.NO_AUTH.type();
	}

	/**
	 * Uses the same NO_AUTH test as isDisabledPassword, so password and authentication protocol
	 * are always disabled together.
	 */
	public boolean isDisabledAuthProtocol() {
		return modelDTO.getSecurityLevel() == SNMPV3SecurityLevel.NO_AUTH.type();
	}

	/**
	 * Returns true for every security level except AUTH_WITH_KEY. With NO_AUTH, all four
	 * isDisabled getters return true; with AUTH_WITH_KEY, all four return false; with any other
	 * level, only the two privacy getters return true.
	 */
	public boolean isDisabledPrivProtocol() {
		if(modelDTO.getSecurityLevel() != SNMPV3SecurityLevel.AUTH_WITH_KEY.type()) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the same AUTH_WITH_KEY test as isDisabledPrivProtocol, so the privacy protocol and
	 * privacy key are disabled together.
	 */
	public boolean isDisabledPrivacyKey() {
		if(modelDTO.getSecurityLevel() != SNMPV3SecurityLevel.AUTH_WITH_KEY.type()) {
			return true;
		}
		return false;
	}

}
