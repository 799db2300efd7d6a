package com.obviro.netview.registry.et.nfv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.core.menu.MenuCreator;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The SDN controllers' menu offers Edit to a user who may write the controllers, not to one who
 * may only read them (the type has no entity permission of its own that would ask for it).
 */
public class SdnControllerMenuLocatorTest {

    private static final String SDN = "NFV-SDN-Controller";

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Builds one OssInstance permission holding exactly the given actions, with their flags OR-ed
     * into a single mask. For example, READ and WRITE give READ.flag() | WRITE.flag().
     */
    private static List<FunctionalPerm> holding(FunctionalPerm.Permission... actions) {
        int mask = 0;
        for (FunctionalPerm.Permission action : actions)
            mask |= action.flag();
        return Collections.singletonList(new FunctionalPerm("NFV:OssInstance", mask, "Oss Instance"));
    }

    @Test
    public void editIsOfferedToWritersOnly() {
        MenuCreator<BeanEntity> menus = new MenuCreator<BeanEntity>(SDN, null, null, null, null);
        BaseMenuDescriptor<?> edit = null;
        // Edit is found by its label. If no item carries that label, edit stays null.
        for (BaseMenuDescriptor<?> item : menus.<BaseMenuDescriptor<?>> getDefinitions(SDN)) {
            if ("Edit".equals(item.getLabel()))
                edit = item;
        }
        // The SDN type's own entity permission asks for nothing. Whether Edit is granted is
        // therefore decided by the held permissions below.
        FunctionalPerm owner = PermissionManager.getEntityPermission(SDN);

        // READ alone must not offer Edit, and adding WRITE must offer it.
        assertFalse(menus.isGranted(edit, owner, holding(FunctionalPerm.Permission.READ)));
        assertTrue(menus.isGranted(edit, owner,
            holding(FunctionalPerm.Permission.READ, FunctionalPerm.Permission.WRITE)));
    }
}
