package com.obviro.netview.app.service.snapin;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.service.menu.PoolActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.type.IReferenceOIDAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A system pool made from a pool definition imported with the services shows the ranges of the
 * definition's style, and its use is counted from its allocations; a pool added with Add Pool has
 * the definition picked for it.
 */
public class PoolRangeSnapTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes attribute name/value pairs, saves a new entity with them and returns its oid.
     */
    private String save(String entityType, String[][] values) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject e = write.createEntity(entityType, BasicBOCreateParams.create());
        e.setWriteService(write);
        for (String[] v : values)
            e.getAttribute(v[0]).setValue(v[1]);
        e.save();
        return e.getEntityID();
    }

    /** Imports a pool definition with the services, as the program's Import Entities does, and gives its oid. */
    private String definition(String name, int scope, int style) throws Exception {
        File definitions = folder.newFile(name + ".xml");
        // A file holding exactly one PoolDefinition, in the form Import Entities reads.
        Files.write(definitions.toPath(), ("<entities><entity type=\"PoolDefinition\"><attribute name=\"Name\">" + name
            + "</attribute><attribute name=\"Scope\">" + scope + "</attribute><attribute name=\"Style\">" + style
            + "</attribute></entity></entities>").getBytes(StandardCharsets.UTF_8));
        // A count of 1 means the one definition was imported, not skipped or doubled.
        assertEquals(1, server.service(ImportExportService.class)
            .importFromURL(ImportExportType.SERVICE, definitions.toURI().toString()).getCount());
        // The import returns only a count, so the new definition is found by its name.
        for (BeanEntity d : server.service(IDSIService.class).getEntitiesFromType(-1, "PoolDefinition").getResults())
            if (name.equals(d.getValue("PoolDefinition_Name")))
                return d.getEntityID();
        throw new AssertionError("no pool definition " + name);
    }

    @Test
    public void systemPoolShowsItsStylesRangesAndItsUse() throws Exception {
        String definition = definition("VLAN IDs", 1, 3);
        IDSIService dsi = server.service(IDSIService.class);

        // MaxAlloc of 10 is the base for the percentage checked below.
        String pool = save("Pool", new String[][] { { "Pool_PoolDefOID", definition }, { "Pool_Description", "VLANs" },
            { "Pool_MaxAlloc", "10" } });
        save("Allocation", new String[][] { { "Allocation_PoolOID", pool }, { "Allocation_Value", "100" } });
        save("Allocation", new String[][] { { "Allocation_PoolOID", pool }, { "Allocation_Value", "101" } });

        final List<BeanEntity> selection = Collections.singletonList(dsi.getEntityByID("Pool", null, pool));
        PoolRangeSnap ranges = new PoolRangeSnap();
        // A minimal handler whose current selection is the saved pool. Its other members return
        // null or do nothing.
        ranges.create("ranges", null, new IDataSourceHandler<List<BeanEntity>>() {
            public List<BeanEntity> getCurrentSelection() { return selection; }
            public String getParentTypeKey() { return "Pool"; }
            public Filter getFilter() { return null; }
            public List<ColumnDescriptor> getColumnDefinitions() { return null; }
            public void refresh() { }
            public void updateView() { }
            public boolean rendersForm() { return true; }
        });
        ranges.refresh();
        // Style 3 is the one given to the "VLAN IDs" definition.
        assertEquals(3, ranges.lastStyle);

        // The pool is read again so the use counted on the server is seen. Two allocations of 10
        // give Used 2 and PercentUsed 20.
        BeanEntity used = dsi.getEntityByID("Pool", null, pool);
        assertEquals(2L, used.getTypedValue("Pool_Used"));
        assertEquals(20, used.getTypedValue("Pool_PercentUsed"));
    }

    /**
     * Add Pool offers the pool definitions to pick from (a reference to one) and saves a pool only
     * with one: each pool it saves shows the ranges of its definition's style.
     */
    @Test
    public void addPoolSavesAPoolOnlyWithAPickedDefinition() throws Exception {
        String definition = definition("Loopbacks", 0, 1);
        Screen pools = new Screen("Pool").baseline();
        pools.bind(new PoolActionImpl()).addPool(null);
        BeanObjectEditor editor = pools.shown(BeanObjectEditor.class);
        editor.getModelAttribute("Pool_Description").setValue("Loopback pool");
        // Saving before a definition is picked must store no pool.
        editor.save();
        assertEquals("[]", pools.listed("Pool_Description").toString());

        // The definition field is a reference restricted to PoolDefinition entities.
        IReferenceOIDAttribute picked = (IReferenceOIDAttribute) editor.getModelAttribute("Pool_PoolDefOID");
        assertEquals("PoolDefinition", picked.getEntityType());
        picked.setValue(definition);
        // The same editor saves again, now with the definition set.
        editor.save();
        PoolRangeSnap ranges = new PoolRangeSnap();
        ranges.create("ranges", null, pools.select(pools.find("Pool_Description", "Loopback pool")));
        ranges.refresh();
        // Style 1 comes from the "Loopbacks" definition picked above.
        assertEquals(1, ranges.lastStyle);
    }

    /** An unlimited pool whose size was left empty shows the Not Applicable chart. */
    @Test
    public void unlimitedPoolWithoutASizeShowsNotApplicable() throws Exception {
        String definition = definition("Tunnel IDs", 0, 1);
        // MaxAlloc is 10, but the Unlimited flag must win over it.
        String pool = save("Pool", new String[][] { { "Pool_PoolDefOID", definition }, { "Pool_Description", "Tunnels" },
            { "Pool_MaxAlloc", "10" }, { "Pool_Unlimited", "true" } });
        save("Allocation", new String[][] { { "Allocation_PoolOID", pool }, { "Allocation_Value", "7" } });

        PoolAllocChartSnap chart = new PoolAllocChartSnap();
        chart.create("alloc", null, new Screen("Pool").select(server.service(IDSIService.class).getEntityByID("Pool", null, pool)));
        chart.refresh();
        // One allocation exists, yet the chart holds only the single Not Applicable category.
        assertEquals(1, chart.getChartModel().size());
        assertEquals(PoolAllocChartSnap.NOT_APPLICABLE, chart.getChartModel().get(0).getCategory());
    }
}
