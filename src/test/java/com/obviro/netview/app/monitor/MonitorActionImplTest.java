package com.obviro.netview.app.monitor;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.monitor.ThresholdIntervalEditPanel;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorThresholdInterval;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Monitors menu disables the selected monitors and enables them again; a threshold interval's
 * bounds are applied as typed.
 */
public class MonitorActionImplTest {

    private static final String ENABLED = "com.obviro.broadscope.monitor.Monitor_Enabled";

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Any monitor type serves; the first key of the types map is taken. The stored entity is read
     * back so it carries its id.
     */
    private BeanEntity monitor(String name) {
        IMonitorEditService edit = server.service(IMonitorEditService.class);
        Monitor m = edit.newMonitor("monitor-test", edit.getMonitorTypes().keySet().iterator().next()).getModel().get(0);
        m.setName(name);
        return read(edit.saveMonitor("monitor-test", m, null).getEntityId());
    }

    /**
     * Reads afresh so the asserts see the stored state, not the bound entities.
     */
    private BeanEntity read(String oid) {
        return server.service(IDSIService.class).getEntityByID("PMMonitor", null, oid);
    }

    @Test
    public void selectedMonitorsAreDisabledAndEnabled() {
        BeanEntity cpu = monitor("Menu test CPU"), memory = monitor("Menu test memory");
        // Both monitors are bound, so the menu acts on a selection of two.
        MonitorActionImpl menu = new Screen("PMMonitor").bind(new MonitorActionImpl(), cpu, memory);

        menu.disable(null);
        assertEquals(Boolean.FALSE, read(cpu.getEntityID()).getTypedValue(ENABLED));
        assertEquals(Boolean.FALSE, read(memory.getEntityID()).getTypedValue(ENABLED));

        menu.enable(null);
        assertEquals(Boolean.TRUE, read(cpu.getEntityID()).getTypedValue(ENABLED));
        assertEquals(Boolean.TRUE, read(memory.getEntityID()).getTypedValue(ENABLED));
    }

    @Test
    public void thresholdBoundsTypedWithSpacesAreApplied() {
        MonitorThresholdInterval interval = new MonitorThresholdInterval();
        // An integer interval, so the bounds land in the int fields read below.
        interval.setIntAttribute(true);
        ThresholdIntervalEditPanel panel = ThresholdIntervalEditPanel.create(null, false);
        panel.setModel(interval, true);
        // Spaces around the digits must not stop parsing: " 10" gives 10 and "20 " gives 20.
        panel.setLowerBoundaryString(" 10");
        panel.setUpperBoundaryString("20 ");

        panel.applyAction(null);
        assertEquals(10, interval.getLowerBoundaryInt());
        assertEquals(20, interval.getUpperBoundaryInt());
    }
}
