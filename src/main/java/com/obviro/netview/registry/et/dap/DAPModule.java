/*
 * Binder module that picks the view class for each DAP type, with every IDAPTypeView binding keyed
 * by a DAPType constant. One further ISchedulerParams binding supplies the schedule view. The DAP
 * Loader loads this module through Factory.loadModules after its registry entries.
 */
package com.obviro.netview.registry.et.dap;

import com.obviro.common.binder.AbstractModule;
import com.obviro.netview.app.dap.view.DAPScheduleView;
import com.obviro.netview.app.dap.view.IDAPTypeView;
import com.obviro.netview.app.dap.view.type.AdaptiveCLIDAPTypeView;
import com.obviro.netview.app.dap.view.type.AlarmDAPTypeView;
import com.obviro.netview.app.dap.view.type.AuditTrailDAPTypeView;
import com.obviro.netview.app.dap.view.type.ConfigFileDAPTypeView;
import com.obviro.netview.app.dap.view.type.DAPTimeToKeepView;
import com.obviro.netview.app.dap.view.type.DiscoveryDefDAPTypeView;
import com.obviro.netview.app.dap.view.type.EventHistoryDAPTypeView;
import com.obviro.netview.app.dap.view.type.InventoryChangeDAPTypeView;
import com.obviro.netview.app.dap.view.type.InventoryTrackDAPTypeView;
import com.obviro.netview.app.dap.view.type.JobStatusDAPTypeView;
import com.obviro.netview.app.dap.view.type.PrinterDAPTypeView;
import com.obviro.netview.app.dap.view.type.RTCPSessionDAPTypeView;
import com.obviro.netview.app.dap.view.type.ReportsDAPTypeView;
import com.obviro.netview.ui.component.rc.schedule.ISchedulerParams;
import com.obviro.nvsi.inventory.dap.model.DAPType;

public class DAPModule extends AbstractModule {
    
    @Override
    protected void configure() {
        bind(IDAPTypeView.class).as(DAPType.ADAPTIVE_CLI).to(AdaptiveCLIDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.ALARM).to(AlarmDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.AUDIT_TRAIL).to(AuditTrailDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.CONFIG_FILE).to(ConfigFileDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.DISCOVERY_DEF_DATA).to(DiscoveryDefDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.EVENT_HISTORY).to(EventHistoryDAPTypeView.class);
        // The bound class names do not always follow the type names. HISTORICAL_REPORTS maps to
        // ReportsDAPTypeView, INVENTORY_CONFIG to InventoryTrackDAPTypeView, and USER_SIGNON
        // (below) to DAPTimeToKeepView. Read this table rather than inferring a view from a type.
        bind(IDAPTypeView.class).as(DAPType.HISTORICAL_REPORTS).to(ReportsDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.INVENTORY_CHANGE).to(InventoryChangeDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.INVENTORY_CONFIG).to(InventoryTrackDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.JOB_STATUS).to(JobStatusDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.PRINTER_DATA).to(PrinterDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.RTCP_SESSION).to(RTCPSessionDAPTypeView.class);
        bind(IDAPTypeView.class).as(DAPType.USER_SIGNON).to(DAPTimeToKeepView.class);

        // This binding is keyed by the string Redcell-RC:DAP rather than a DAPType value.
        bind(ISchedulerParams.class).as("Redcell-RC:DAP").to(DAPScheduleView.class);
    }
}
