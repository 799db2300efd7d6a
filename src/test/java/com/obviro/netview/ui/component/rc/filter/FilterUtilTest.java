package com.obviro.netview.ui.component.rc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class FilterUtilTest {

    /**
     * Properties is a set of flags, where 0 means none, for example filterable.
     */
    private static AttributeInfo attr(String name, DataType type, int properties) {
        AttributeInfo ai = AttributeInfo.of(name);
        ai.setType(type.value());
        ai.setProperties(properties);
        return ai;
    }

    @Test
    public void searchFilterMatchesTextInFilterableTextAttributes() {
        Map<String, AttributeInfo> attrs = new LinkedHashMap<String, AttributeInfo>();
        // There are two text-like attributes, one integer, and one string marked not filterable,
        // so each reason for leaving an attribute out is covered.
        for (AttributeInfo ai : Arrays.asList(attr("Dev_Name", DataType.STRING, 0), attr("Dev_IP", DataType.IP, 0),
                attr("Dev_Slots", DataType.INT, 0),
                attr("Dev_Secret", DataType.STRING, AttributeProperty.NOT_FILTERABLE.value()))) {
            attrs.put(ai.getAttrName(), ai);
        }
        BeanInfo et = new BeanInfo();
        et.setEntityType("Device");
        et.setAttributes(attrs);

        // A null list of names means every attribute of the entity type is considered.
        Filter f = FilterUtil.createSearchFilter(et, null, "core");

        assertEquals("Device", f.getEntityType());
        FilterCriteriaGroup group = (FilterCriteriaGroup) f.getFilterCriteria();
        assertEquals(FilterConcatOperator.OR, group.getOperator());
        TreeSet<String> searched = new TreeSet<String>();
        for (FilterCriteriaBase c : group.getCriteriaList()) {
            FilterValueCriteria<?> vc = (FilterValueCriteria<?>) c;
            assertEquals(FilterOperator.CONTAINS, vc.getOperator());
            assertEquals("core", vc.getValue());
            searched.add(vc.getAttribute().getAttrName());
        }
        // Dev_Slots is left out as an integer and Dev_Secret for its NOT_FILTERABLE flag. The
        // TreeSet makes the check ignore the order of criteria.
        assertEquals(new TreeSet<String>(Arrays.asList("Dev_IP", "Dev_Name")), searched);

        // With a fourth argument of 1, the group is expected to hold a single criterion.
        assertEquals(1, ((FilterCriteriaGroup) FilterUtil.createSearchFilter(et, null, "core", 1).getFilterCriteria())
                .getCriteriaList().size());
        // When none of the named attributes can be searched, whether unknown, non-text or not
        // filterable, the result is null rather than an empty group.
        assertNull(FilterUtil.createSearchFilter(et, Arrays.asList("Dev_Slots", "Dev_Secret", "Nope"), "core"));
    }
}
