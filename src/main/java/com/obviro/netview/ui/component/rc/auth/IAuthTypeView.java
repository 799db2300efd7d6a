package com.obviro.netview.ui.component.rc.auth;

import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.web.component.builders.core.FormLayoutBuilder;

/**
 * Interface that can be implemented for authentication view implementations for specific authentication
 * types.
 * 
 */
public interface IAuthTypeView<T extends AuthenticationDTO> {

    /**
     * The ve argument is the EL base the panel binds to; isNew tells whether the DTO is freshly
     * created.
     */
    public void initialize(String ve, boolean isNew, T dto);

    public T getData();

    /**
     * The column returned here is placed into the general tab form.
     */
    public FormLayoutBuilder.ColumnBuilder getAuthPanel();
}
