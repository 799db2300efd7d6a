/*
 * Builds grouped tables inside a test faces context. An Apache EL expression factory is installed
 * before each test, and the context is released after it. One test puts two family names into the
 * request map, gives the builder the expression #{families} and a function that makes a group of
 * each name, then reads the built table's groups back in order. The other test gives the rows as a
 * list with the map mode flag set and checks the column's parent and child paths.
 */
package com.obviro.netview.ui.composite.table.builder;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.sun.faces.application.ApplicationAssociate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A grouped table whose rows are given as an expression and the function that makes a group of
 * each of them.
 */
public class GroupTableBuilderTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        // Adapters are bound before the context is made.
        AdapterFactory.bind();
        context = new ComponentTest.TestContext();
        ApplicationAssociate.getInstance(context.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
    }

    @After
    public void release() {
        // The context is released after each test so none is left over for the next.
        context.release();
    }

    @Test
    public void rowsGivenAsAnExpressionAreShown() {
        // The builder gets only the expression #{families}, so the rows must come from this
        // request map entry.
        context.getExternalContext().getRequestMap().put("families", Arrays.asList("The Millers", "The Dukes"));
        GroupTableBuilder table = new GroupTableBuilder("families").column("name", "Name")
            .dataModel("#{families}", new IGroupRecordFunction<String, String>() {
                public TableRecordGroupBean<String> apply(String family) {
                    // Each group is made with false and carries the family name as its data, which
                    // is what the test reads back.
                    TableRecordGroupBean<String> group = new TableRecordGroupBean<String>(false);
                    group.setData(family);
                    return group;
                }
            });
        table.build();

        List<Object> shown = new ArrayList<Object>();
        // getModel on the built table's reference gives the groups in row order, and the data of
        // each group is collected to compare with the input list.
        for (TableRecordGroup<?> group : table.reference.getModel())
            shown.add(group.getData());
        assertEquals(Arrays.asList("The Millers", "The Dukes"), shown);
    }

    @Test
    public void childPathsFollowTheMapModeGivenWithTheRows() {
        GroupTableBuilder table = new GroupTableBuilder("families").column("family", "name", "Family / Member")
            .dataModel(Collections.singletonList("The Millers"), new IGroupRecordFunction<String, Map<String, String>>() {
                public TableRecordGroupBean<Map<String, String>> apply(String family) {
                    TableRecordGroupBean<Map<String, String>> group = new TableRecordGroupBean<Map<String, String>>(false);
                    group.setData(Collections.singletonMap("family", family));
                    return group;
                }
            }, true);

        // The first and only column is the one declared with family and name.
        ColumnDescriptor column = table.columns.get(0);
        assertEquals("data['family']", column.pojoAttr);
        assertEquals("data['name']", column.pojoChildAttr);
    }
}
