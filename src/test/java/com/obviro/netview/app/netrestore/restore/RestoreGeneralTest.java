package com.obviro.netview.app.netrestore.restore;

import static org.junit.Assert.assertEquals;

import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.netrestore.IRestoreService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Apply to All of a restore puts the chosen label on the targets of the restore. */
public class RestoreGeneralTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void applyToAllPutsTheLabelOnTargetsNotYetConfigured() {
        String core = Screen.save("RC_EquipmentGroup", "RC_EquipmentGroup_Name", "Restore core").getEntityID();
        String edge = Screen.save("RC_EquipmentGroup", "RC_EquipmentGroup_Name", "Restore edge").getEntityID();
        // Two groups, so Apply to All must set each target.
        List<RestoreTarget> targets = server.service(IRestoreService.class).getRestoreTargets(false, Arrays.asList(core, edge));
        RestoreGeneral restore = new RestoreGeneral("restore", null, targets, null);

        // No label is chosen first; both targets are expected to get the same label.
        restore.applyToAllClicked(null);
        List<String> labels = new ArrayList<String>();
        for (RestoreTarget target : targets)
            labels.add(target.getConfigOID());
        String current = "com.obviro.redcell.netrestore.label.Label::Current.1";
        assertEquals(Arrays.asList(current, current), labels);
    }
}
