/*
 * Binds four named implementations of ISchedulerParams, one for each netrestore schedule kind:
 * backup, restore, deploy and archive. The netrestore Loader loads this module through
 * Factory.loadModules, and the public constants are the binding names.
 */
package com.obviro.netview.registry.et.netrestore;

import com.obviro.common.binder.AbstractModule;
import com.obviro.netview.app.netrestore.archive.DeployArchive;
import com.obviro.netview.app.netrestore.backup.BackupGeneral;
import com.obviro.netview.app.netrestore.deploy.DeployGeneral;
import com.obviro.netview.app.netrestore.restore.RestoreView;
import com.obviro.netview.ui.component.rc.schedule.ISchedulerParams;

public class NetrestoreModule extends AbstractModule {

    public static final String REDCELL_NR_BU = "NetrestoreBackup";
    public static final String REDCELL_NR_RS = "NetrestoreRestore";
    public static final String REDCELL_NR_DP = "NetrestoreDeploy";
    public static final String REDCELL_NR_AD = "NetrestoreArchive";

    protected void configure() {
        configureSchedulePanels();
    }

    private void configureSchedulePanels() {
        // Each constant names exactly one binding. Restore is bound to a view class, while the
        // others are bound to General or Archive classes.
        bind(ISchedulerParams.class).as(REDCELL_NR_BU).to(BackupGeneral.class);
        bind(ISchedulerParams.class).as(REDCELL_NR_RS).to(RestoreView.class);
        bind(ISchedulerParams.class).as(REDCELL_NR_DP).to(DeployGeneral.class);
        bind(ISchedulerParams.class).as(REDCELL_NR_AD).to(DeployArchive.class);
    }
}
