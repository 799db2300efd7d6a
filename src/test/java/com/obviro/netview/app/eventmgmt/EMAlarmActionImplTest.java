package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EMAlarmActionImplTest {

    @Test
    public void acknowledgeIsOfferedForUnacknowledgedAlarmsAndBothForAMixedSelection() {
        EMAlarmActionImpl menu = new EMAlarmActionImpl();

        select(menu, alarm("false"));
        assertTrue(menu.isShowAck());
        assertFalse(menu.isShowUnAck());

        select(menu, alarm("true"));
        assertFalse(menu.isShowAck());
        assertTrue(menu.isShowUnAck());

        select(menu, alarm("true"), alarm("true"));
        assertFalse(menu.isShowAck());
        assertTrue(menu.isShowUnAck());

        // some of the alarms can be acknowledged and some unacknowledged
        select(menu, alarm("true"), alarm("false"));
        assertTrue(menu.isShowAck());
        assertTrue(menu.isShowUnAck());
    }

    private static BeanEntity alarm(String acknowledged) {
        BeanEntity e = new BeanEntity();
        e.setEntityType("EM_Alarm");
        BeanAttribute a = new BeanAttribute();
        a.setName("com.obviro.assure.alarm.Alarm_Acknowledged");
        a.setValue(acknowledged);
        e.getAttributes().put(a.getName(), a);
        return e;
    }

    private static void select(EMAlarmActionImpl menu, BeanEntity... alarms) {
        final List<BeanEntity> selection = Arrays.asList(alarms);
        menu.setDataSourceHandler(new IDataSourceHandler<List<BeanEntity>>() {
            public List<BeanEntity> getCurrentSelection() {
                return selection;
            }

            public String getParentTypeKey() {
                return "EM_Alarm";
            }

            public Filter getFilter() {
                return null;
            }

            public List<ColumnDescriptor> getColumnDefinitions() {
                return null;
            }

            public void refresh() {
            }

            public void updateView() {
            }

            public boolean rendersForm() {
                return true;
            }
        });
    }
}
