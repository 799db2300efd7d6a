package com.obviro.netview.app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.container.ContainerEditTreeView;
import com.obviro.netview.ui.component.rc.container.ContainerEditView;
import com.obviro.netview.ui.util.ComponentRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Containers: New Container saves a top container, a container added under it in the editor's
 * tree and one under that; Delete removes the selected container with the ones below it.
 */
public class ContainerActionImplTest {

    private static final String TYPE = "Container";
    private static final String NAME = "com.obviro.redcell.container.Container_name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen containers = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        containers.baseline();
    }

    private void name(String name) {
        ((ContainerEditView) ComponentRegistry.get("containerEditView")).getModel().setName(name);
    }

    @Test
    public void containersAreMadeInTheTreeAndDeleted() throws Exception {
        ContainerActionImpl action = containers.bind(new ContainerActionImpl());
        action.newContainer(null);
        ContainerEditTreeView editor = containers.shown(ContainerEditTreeView.class);
        editor.getComponent();
        name("Sites");
        editor.saveContainer(null);
        assertTrue(editor.hasSavedSuccessfully());
        editor.addContainer(null);
        name("Lab");
        editor.saveContainer(null);
        editor.addContainer(null); // under the new container, which its members' panel took up
        name("Bench");
        editor.saveContainer(null);
        assertEquals("[Bench, Lab, Sites]", containers.listed(NAME).toString());

        containers.bind(action, containers.find(NAME, "Lab")).deleteContainer(null);
        assertEquals("[Sites]", containers.listed(NAME).toString());
    }
}
