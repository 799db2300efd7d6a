package com.obviro.netview.ui.component.rc.filter;

import static org.junit.Assert.assertSame;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

import org.junit.Rule;
import org.junit.Test;

/**
 * A table's advanced filter: Go applies the conditions shown, and Reset goes back to the filter the
 * view was given, the user's own saved filter included.
 */
public class AdvancedFilterViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void applyingLeavesTheUsersOwnFilterForReset() {
        BeanInfo equipment = server.service(IAdhocDB.class).getBeanInfo("EquipmentManager");
        FilterCriteriaGroup core = new FilterCriteriaGroup(FilterConcatOperator.AND);
        core.addFilter(new FilterValueCriteria<String>(equipment.getAttribute("RedCell.Config.EquipmentManager_Name"),
            FilterOperator.CONTAINS, "Core"));
        // An OID and an owner make this the user's own saved filter, the case where Reset must
        // bring back the same conditions.
        Filter saved = new Filter("EquipmentManager", core);
        saved.setFilterOID("filter-1");
        saved.setOwner("admin");

        AdvancedFilterView view = AdvancedFilterView.getInstance(equipment);
        view.setValue(saved);
        // The component is built before Go, as when the page shows the view.
        view.getComponent();
        view.filterApply();

        // Reset sets the view to the filter it was given again, so Go must not replace its conditions
        assertSame(core, saved.getFilterCriteria());
    }
}
