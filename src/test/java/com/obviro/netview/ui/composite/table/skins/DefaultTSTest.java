package com.obviro.netview.ui.composite.table.skins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.ui.CommandSortHeader;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A sortable table sorts by its titled columns only: a column without a title (such as the
 * picture column of the share popup, named like the sorted column beside it) gets a plain header,
 * which the sort header renderer could not render for the sorted column.
 */
public class DefaultTSTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        // Runs after a failing assertion too, so the next test never finds this request still
        // current.
        context.release();
    }

    @Test
    public void untitledColumnGetsNoSortHeader() {
        ITableSortProvider<String> sorter = new ITableSortProvider<String>() {
            public List<String> currentModelFor(int sortProviderId) {
                return new ArrayList<String>();
            }

            public Comparable<?> valueFor(String o, String orderBy) {
                return o;
            }
        };
        // Both columns read "fullName"; only the second has a title, so only it may get a sort
        // header.
        UIComponent panel = Component.table().bean("shareTbl").model(new ArrayList<String>())
            .sortProvider(sorter, 1)
            .column("fullName", null, 28)
            .column("fullName", "Name")
            .build();

        // The panel holds the data table among other children. If it holds none, table stays null
        // and the asserts below throw NullPointerException.
        HtmlDataTable table = null;
        for (UIComponent c : panel.getChildren()) {
            if (c instanceof HtmlDataTable) {
                table = (HtmlDataTable) c;
            }
        }
        // Columns keep the order of the column() calls: index 0 is the untitled one, index 1 the
        // titled one.
        assertFalse(table.getChildren().get(0).getFacet("header") instanceof CommandSortHeader);
        assertTrue(table.getChildren().get(1).getFacet("header") instanceof CommandSortHeader);
    }
}
