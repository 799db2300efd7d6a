/*
 * Provides the HTTP authentication editor. getAuthPanel reads the DTO set by initialize to seed
 * the password display. It then chains the column's localization (the auth_messages bundle under
 * the view.auth.edit.type category), full width, and the user ID and masked password inputs. Each
 * input is bound to a property of the accessor's data object with the same name as the field.
 */
package com.obviro.netview.ui.component.rc.auth.type;

import static com.obviro.netview.ui.builder.Component.formColumn;
import static com.obviro.netview.ui.builder.Component.inputText;

import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.redcell.interfaces.equipment.auth.dto.HTTPAuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

public class HTTPAuthEntityView extends BaseAuthEntityView implements IAuthTypeView<HTTPAuthenticationDTO> {

    HTTPAuthenticationDTO modelDTO;

    @Override
    public void initialize(String accessor, boolean isNew, HTTPAuthenticationDTO model) {
        this.accessor = accessor;
        this.isNew = isNew;
        this.modelDTO = model;
    }

    @Override
    public HTTPAuthenticationDTO getData() {
        // Hands back the DTO exactly as initialize received it.
        return modelDTO;
    }

    @Override
    public FormLayoutBuilder.ColumnBuilder getAuthPanel() {

        // Defaulting to "" keeps passDisplay from seeing null when no password is stored yet.
        String pw = modelDTO.getPassword() == null ? "" : modelDTO.getPassword();

        return formColumn().localization(msg, VIEW_TYPE_MSG_CAT).widthPercent(100)
                .addField(inputText("userId").partialSubmit(true)
                        .ve("value", getModelEL("userId"), String.class))
                .addField(inputText("password").partialSubmit(true).validate().fieldsEqual(0).passDisplay(pw).password()
                        .ve("value", getModelEL("password"), String.class));
    }

}
