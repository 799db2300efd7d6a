/*
 * Builds the edit form for one ASCII authentication record. initialize stores the accessor name
 * and the DTO. getAuthPanel then lays out a localized, full-width column of four text fields for
 * the login and enable credentials, each bound through an EL expression to the accessor's data
 * object. initialize must run before getAuthPanel, because the panel reads the stored DTO and
 * getModelEL needs the accessor.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import static com.obviro.netview.ui.builder.Component.formColumn;
import static com.obviro.netview.ui.builder.Component.inputText;

import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

public class ASCIIAuthEntityView extends BaseAuthEntityView implements IAuthTypeView<ASCIIAuthenticationDTO> {

    ASCIIAuthenticationDTO modelDTO;

    @Override
    public void initialize(String accessor, boolean isNew, ASCIIAuthenticationDTO model) {
        this.accessor = accessor;
        this.isNew = isNew;
        this.modelDTO = model;
    }

    @Override
    public ASCIIAuthenticationDTO getData() {
        return modelDTO;
    }

    @Override
    public FormLayoutBuilder.ColumnBuilder getAuthPanel() {

        // A null password is shown as an empty string, so passDisplay never receives null; the
        // enable password below gets the same treatment.
        String pw = modelDTO.getPassword() == null ? "" : modelDTO.getPassword();
        String enablePw = modelDTO.getEnablePassword() == null ? "" : modelDTO.getEnablePassword();

        // With accessor "authBean", the userId field binds to "#{authBean.data.userId}". The two
        // masked fields pass different fieldsEqual arguments: 0 for password and 1 for
        // enablePassword.
        return formColumn().localization(msg, VIEW_TYPE_MSG_CAT).widthPercent(100)
                .addField(inputText("userId").partialSubmit(true)
                        .ve("value", getModelEL("userId"), String.class))
                .addField(inputText("password").partialSubmit(true).validate().fieldsEqual(0).passDisplay(pw).password()
                        .ve("value", getModelEL("password"), String.class))
                .addField(inputText("enableUserId").partialSubmit(true)
                        .ve("value", getModelEL("enableUserId"), String.class))
                .addField(inputText("enablePassword").partialSubmit(true).validate().fieldsEqual(1).passDisplay(enablePw).password()
                        .ve("value", getModelEL("enablePassword"), String.class));
    }

}
