/*
 * Registers the same message category, entity name "NFV-SoftwareImage" and SoftwareImageActionImpl
 * module as the software image locator. However, locate() returns a new empty list on every call,
 * so it contributes no menu entries.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;

import java.util.ArrayList;
import java.util.List;

public class VimImageMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.image.action";

    static final VimImageMenuLocator instance = new VimImageMenuLocator();

    public VimImageMenuLocator() {
        super(MSG_CAT, "NFV-SoftwareImage", "localization.nfv_messages");
        addModule("nfvImageMenuAction", SoftwareImageActionImpl.class);
    }

    public static VimImageMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        return items;
    }
}
