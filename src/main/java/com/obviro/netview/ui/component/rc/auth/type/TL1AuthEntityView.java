/*
 * Builds the TL1 authentication form. initialize stores the accessor name and the DTO.
 * getAuthPanel returns a localized, full-width column with a user ID, a masked password and a
 * priority field, all bound through getModelEL to the accessor's data object. The password display
 * reads the DTO, so initialize must come first.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import static com.obviro.netview.ui.builder.Component.formColumn;
import static com.obviro.netview.ui.builder.Component.inputText;

import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.TL1AuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

public class TL1AuthEntityView extends BaseAuthEntityView implements IAuthTypeView<TL1AuthenticationDTO> {

    TL1AuthenticationDTO modelDTO;

    @Override
    public void initialize(String accessor, boolean isNew, TL1AuthenticationDTO model) {
        this.accessor = accessor;
        this.isNew = isNew;
        this.modelDTO = model;
    }

    @Override
    public TL1AuthenticationDTO getData() {
        return modelDTO;
    }

    @Override
    public FormLayoutBuilder.ColumnBuilder getAuthPanel() {

        // Null is replaced by "" before the password reaches passDisplay.
        String pw = modelDTO.getPassword() == null ? "" : modelDTO.getPassword();

        // Priority is the only required field in this form and binds as an Integer. The numeric
        // filter plus maxLength(3) keep entries to three digits at most, so 999 fits but 1000 does
        // not.
        return formColumn().localization(msg, VIEW_TYPE_MSG_CAT).widthPercent(100)
                .addField(inputText("userId").partialSubmit(true)
                        .ve("value", getModelEL("userId"), String.class))
                .addField(inputText("password").partialSubmit(true).validate().fieldsEqual(0).passDisplay(pw).password()
                        .ve("value", getModelEL("password"), String.class))
                .addField(inputText("priority").partialSubmit(true).filterNumericOnly().required(true)
                        .ve("value", getModelEL("priority"), Integer.class).maxLength(3));
    }

}
