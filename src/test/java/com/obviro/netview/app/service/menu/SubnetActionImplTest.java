package com.obviro.netview.app.service.menu;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Subnets: Edit Subnet saves the change, and the list shows it. */
public class SubnetActionImplTest {

    private static final String NAME = "com.obviro.redcell.pool.SubnetPool_Name";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anEditedSubnetIsShownInTheList() throws Exception {
        final List<String> shown = new ArrayList<String>();
        // refresh is overridden to record the rows the list loads, so shown changes only when the
        // list is reloaded.
        Screen subnets = new Screen("Subnet") {
            @Override
            public void refresh() { // the list loads its rows again
                shown.clear();
                shown.addAll(listed(NAME));
            }
        }.baseline();
        subnets.bind(new SubnetActionImpl(), Screen.save("Subnet", NAME, "Net-A", "com.obviro.redcell.pool.SubnetPool_SubnetID",
            "10.1.1.0")).editSubnet(null);
        BeanObjectEditor editor = subnets.shown(BeanObjectEditor.class);
        editor.getModelAttribute(NAME).setValue("Net-A2");
        editor.save();
        // Exactly one row with the new name shows that the save reloaded the list and changed the
        // subnet rather than adding another.
        assertEquals(Arrays.asList("Net-A2"), shown);
    }
}
