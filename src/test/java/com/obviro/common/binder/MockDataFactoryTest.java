package com.obviro.common.binder;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;

import java.util.List;

import org.junit.Test;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Person;

/**
 * The demo tables get their rows from MockData, which builds the unbound model class through the
 * Factory, and sort them by the values that ReflectingBeanSorter reads through the bean getters.
 */
public class MockDataFactoryTest {

    @Test
    public void mockRowsComeThroughFactoryAndSortByGetter() {
        final List<Person> people = MockData.mock(Person.class).getCollection();
        assertEquals(6, people.size());

        ReflectingBeanSorter<Person> sorter = ReflectingBeanSorter.create(new ITableModelProvider<Person>() {
            public List<Person> getDataModel() {
                return people;
            }
        });
        assertEquals("1/3/2014 11:00", sorter.valueFor(people.get(0), "month"));
        assertEquals(292.61, (Double) sorter.valueFor(people.get(1), "rent"), 0.0);
        assertEquals(0, sorter.valueFor(people.get(1), "noSuchColumn"));
        assertEquals(people, sorter.currentModelFor(0));
    }
}
