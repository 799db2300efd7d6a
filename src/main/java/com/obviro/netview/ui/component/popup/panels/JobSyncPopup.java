package com.obviro.netview.ui.component.popup.panels;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

/**
 * JobPopup that keeps the close button disabled and refuses to close while the viewer's controller
 * reports the job as running; once closing is allowed it refreshes the handler if one was given.
 */
public class JobSyncPopup extends JobPopup {

    private static final long serialVersionUID = -6462635177876036347L;

    IDataSourceHandler<List<BeanEntity>> handler;

    public JobSyncPopup(String jobID, String jobName, boolean isInfoEnabled,
            IDataSourceHandler<List<BeanEntity>> handler) {
        super(jobID, jobName, isInfoEnabled);
        this.handler = handler;
    }

    @Override
    protected boolean isClosedPermitted() {
        // Requires jobViewer to exist, i.e. getBody has run; a null handler just skips the
        // refresh.
        if (!jobViewer.getController().isRunning()) {
            if (handler != null)
                handler.refresh();
            return Boolean.TRUE;
        }
        else
            return Boolean.FALSE;
    }

    @Override
    public boolean isCloseDisabled() {
        // Before the viewer or its controller exists, close stays enabled.
        if (jobViewer == null || jobViewer.getController() == null)
            return Boolean.FALSE;

        return jobViewer.getController().isRunning();
    }
}
