package com.obviro.netview.app.fileserver;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.fileserver.model.FileServerData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * New Server saves the file servers the user fills in, and Edit changes the selected one, as the
 * File Servers list shows them.
 */
public class FileServerActionImplTest {

    private static final String FS = "com.obviro.redcell.filexferapi.FileServer_";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen("FX_FileServer");

    @Before
    public void baseline() throws Exception {
        list.baseline();
    }

    @Test
    public void newServersAreSavedAndAnOpenedOneIsEdited() throws Exception {
        FileServerActionImpl action = list.bind(new FileServerActionImpl());
        // Each pass opens a fresh editor with New Server, fills it in and saves it, giving one row
        // per name.
        for (String name : new String[] { "Alpha", "Beta" }) {
            action.newServer(null);
            FileServerView view = list.shown(FileServerView.class);
            FileServerData fs = view.getModel();
            fs.setName(name);
            fs.setDescription(name + " store");
            fs.setInternalIPAddress(name.equals("Alpha") ? "192.0.2.10" : "192.0.2.11");
            fs.setLogin(name.toLowerCase());
            // The password is set but is not one of the listed columns.
            fs.setPassword("secret");
            view.saveClicked(null);
        }
        // Rows read name/description/IP address/login. The IP address column shows the internal
        // address, and the login is the lower-cased name.
        assertEquals("[Alpha/Alpha store/192.0.2.10/alpha, Beta/Beta store/192.0.2.11/beta]",
            list.listed(FS + "Name", FS + "Description", FS + "IPAddress", FS + "Login").toString());

        // Beta becomes the selection before Open, so the editor shown is bound to Beta.
        list.bind(action, list.find(FS + "Name", "Beta")).openServer(null);
        FileServerView view = list.shown(FileServerView.class);
        assertEquals("Beta", view.getModel().getName());
        view.getModel().setDescription("Backup store");
        view.getModel().setInternalIPAddress("192.0.2.12");
        view.saveClicked(null);
        // Only Beta's description and address change; its name and login stay, and Alpha is
        // untouched.
        assertEquals("[Alpha/Alpha store/192.0.2.10/alpha, Beta/Backup store/192.0.2.12/beta]",
            list.listed(FS + "Name", FS + "Description", FS + "IPAddress", FS + "Login").toString());
    }
}
