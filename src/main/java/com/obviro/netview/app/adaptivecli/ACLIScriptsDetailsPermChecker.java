/*
 * Allows a details tab only when the user has READ permission on the AC:AdaptiveCLI function and
 * the entity's task-definition family is exactly "Adaptive CLI"; every other case is denied.
 */
package com.obviro.netview.app.adaptivecli;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.details.IDetailsTabPermChecker;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

/**
 * Custom permission validator for Details Panel tabs for AdaptiveCLI Scripts
 * 
 * 
 */
public class ACLIScriptsDetailsPermChecker implements IDetailsTabPermChecker {
    public static final String PERMKEY = "acliScriptPermKey";
    

    /**
     * Is this tab authorized to be viewed?
     */
    @Override
    public boolean isAuthorizedForUser(DetailsTab tab, BeanInfo entityType, BeanEntity entity) {
        if (PermissionManager.hasPermission("AC:AdaptiveCLI", FunctionalPerm.Permission.READ)) {
            // With the literal first, a missing family value gives false rather than an exception.
            return "Adaptive CLI".equals(entity.getTypedValue("RC-TaskDef_Family"));
        }
        return false;
    }
}
