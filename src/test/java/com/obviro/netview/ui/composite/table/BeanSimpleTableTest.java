package com.obviro.netview.ui.composite.table;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * A table of beans with a sort provider, as the Saved Actions widget of Actions (70): the row
 * clicked stays selected when the table reads its rows to draw them again.
 */
public class BeanSimpleTableTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aClickedRowStaysSelectedWhenTheTableIsDrawn() {
        final List<String> rows = new ArrayList<String>(Arrays.asList("first saved", "second saved"));
        BeanSimpleTable table = new BeanSimpleTable("saved");
        table.setSortProvider(new ITableSortProvider<String>() {
            public List<String> currentModelFor(int sortProviderId) {
                return rows;
            }

            public Comparable<?> valueFor(String row, String column) {
                return row;
            }
        }, 1);
        table.setDefaultSortColumn("description");
        table.setModel(rows);
        table.preBuildInit();
        // The first draw reads the rows from the sort provider under the default sort column, so
        // the selection below is made against the drawn model.
        table.getModel(); // drawn

        // Index 1 of the drawn rows; the expected "second saved" relies on both rows sorting by
        // their own text.
        table.getTracker().setRowSelected(1); // clicked
        // Reading the rows again for a redraw must not lose the row selected between the two
        // draws.
        table.getModel(); // drawn again

        assertEquals(Arrays.asList("second saved"), table.getCurrentSelection());
    }
}
