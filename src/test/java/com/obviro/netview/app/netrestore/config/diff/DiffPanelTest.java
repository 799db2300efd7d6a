package com.obviro.netview.app.netrestore.config.diff;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.transport.beans.BeanEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Compare of a configuration file version opens the comparison of that version. */
public class DiffPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theOldestOfSeveralVersionsIsCompared() throws Exception {
        String r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Diff R1").getEntityID();
        File file = File.createTempFile("diff-", ".cfg");
        // The temp file goes at JVM exit; its name ends up in the compare URL.
        file.deleteOnExit();
        INetRestore configs = server.service(INetRestore.class);
        // Three different texts, so each import stores a new version.
        for (String text : new String[] { "hostname R1\n", "hostname R1\nend\n", "hostname R1\nexit\n" }) {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            assertTrue(configs.importConfigFile(r1, file.toURI().toString()).isSuccess());
            Thread.sleep(20); // each version is stored at a later time
        }
        List<BeanEntity> versions = configs.getConfigs(20, r1);
        // The last of the list is expected to be the first import: its URL must carry version=1
        // and the file's name.
        BeanEntity oldest = versions.get(versions.size() - 1);

        DiffPanel diff = new DiffPanel(oldest);
        assertTrue(diff.getUrl2(), diff.getUrl2().endsWith("&version=1&filename=" + file.getName()));
    }
}
