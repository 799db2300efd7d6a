/*
 * Checks the backup editor: building its component twice leaves one data table in the tree, and
 * loading data without targets after data with one target leaves the members model empty.
 */
package com.obviro.netview.app.netrestore.backup;

import static org.junit.Assert.assertEquals;

import com.obviro.ddi.configure.model.BackupData;
import com.obviro.ddi.configure.model.BackupTarget;
import com.obviro.netview.service.StandInServer;

import java.util.Arrays;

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
        // The first build is discarded; the count is taken on the second, which must not add a
        // table.
        backup.getComponent();
        assertEquals(1, tables(backup.getComponent()));
    }

    @Test
    public void aScheduleWithoutTargetsShowsNoTargetsOfTheOneLoadedBefore() {
        BackupTarget target = new BackupTarget();
        target.setEntityID("EquipmentManager::1");
        BackupData withTarget = new BackupData();
        withTarget.setTargets(Arrays.asList(target));
        BackupGeneral backup = new BackupGeneral();
        backup.loadData(withTarget);
        // A fresh BackupData sets no targets, so the model must not keep the target from the first
        // load.
        backup.loadData(new BackupData());
        assertEquals(0, backup.getMembersModel().size());
    }

    /**
     * Counts UIData components through children only; facets are not searched.
     */
    private static int tables(UIComponent component) {
        int tables = component instanceof UIData ? 1 : 0;
        for (UIComponent child : component.getChildren())
            tables += tables(child);
        return tables;
    }
}
