package com.obviro.netview.app.netrestore.backup;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;

import org.junit.Rule;
import org.junit.Test;

/** The backup editor shows one table of targets, however often its view is built. */
public class BackupGeneralTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aRebuiltViewShowsOneTargetTable() {
        BackupGeneral backup = new BackupGeneral("backupTest", null, null, null, null);
        backup.getComponent();
        assertEquals(1, tables(backup.getComponent()));
    }

    private static int tables(UIComponent component) {
        int tables = component instanceof UIData ? 1 : 0;
        for (UIComponent child : component.getChildren())
            tables += tables(child);
        return tables;
    }
}
