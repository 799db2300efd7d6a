package com.obviro.netview.ui.component.rc.auth;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

/**
 * A collection of common authentication functions.
 * 
 */
public class AuthFunctions {

    /**
     * Our auth-type to SelectItems function.
     * 
     */
    public static AuthTypeItems authTypeToItems() {
        // Returns a new stateless function that turns auth types into combo items.
        return new AuthTypeItems();
    }

    /**
     * A function to convert {@link AuthenticationType} instances to {@link SelectItem}
     * 
     */
    public static class AuthTypeItems implements ISelectItemFunction<AuthenticationType> {

        /**
         * Converts an auth-type to a SelectItem
         * 
         */
        @Override
        public SelectItem apply(AuthenticationType authType) {
            // The enum name is the item value, so setSelectAuthType can parse it back with
            // valueOf; the description is the label.
            return new SelectItem(authType.name(), authType.getDescription());
        }
    }
}
