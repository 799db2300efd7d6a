package com.obviro.netview.registry.et.ScheduleMgr;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.msg.Messages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import org.junit.Test;

/**
 * The schedule views read their texts from the bundle their loader registers for their entity
 * types: the schedule bundle, so that the texts of the schedule menus are found by type.
 */
public class LoaderTest {

    @Test
    public void scheduleViewsFindTheirTextsByType() {
        new Loader().register();
        String bundle = (String) Registry.getValue(RegistryType.MESSAGE_BUNDLE, "ScheduleMgr");
        // CfgMgmtSchedule shares the ScheduleMgr bundle, so its views read the same texts.
        assertEquals(bundle, Registry.getValue(RegistryType.MESSAGE_BUNDLE, "CfgMgmtSchedule"));
        // The bundle is bound before loadByType reads texts from it.
        Messages.bind(bundle); // as at start-up, for each bundle on the class path
        IMessages texts = MessageFactory.loadByType("ScheduleMgr");
        // Only these two entries of menu.schedule are fixed here.
        assertEquals("Open", texts.get("menu.schedule", 2));
        assertEquals("Execute", texts.get("menu.schedule", 4));
    }
}
