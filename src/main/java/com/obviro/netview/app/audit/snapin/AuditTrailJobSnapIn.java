/*
 * Snap-in that shows the job behind one audit entry in a job viewer that is reused. create stores
 * the accessor, entity type and selection handler, and builds the viewer only on the first call.
 * refresh then reads the current selection and points the viewer at that entry's job ID. refresh
 * needs create to have run first, because it uses both the stored handler and the viewer.
 */
package com.obviro.netview.app.audit.snapin;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.JobViewerBuilder;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class AuditTrailJobSnapIn extends AbstractSnapinWidget {
    public static final String SNAP_ID = "AuditJobSnpId";
    protected final static Log log = LogFactory.getLog(AuditTrailJobSnapIn.class);

    JobViewerBuilder jobviewer;
    
    String accessor;
    BeanInfo entityType;
    IDataSourceHandler<List<BeanEntity>> handler;

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        this.accessor   = accessor;
        this.entityType = entityType;
        this.handler    = handler;

        if(jobviewer == null) {
        	jobviewer = Component.rc().jobviewer();
        }
        
        return jobviewer.horizontal(true).build();
    }


    @Override
    public String getTitle() {
        return "Audit Job Viewer";
    }

    @Override
    public void refresh() {
    	// A job ID is set only for exactly one selected entry whose ID is non-empty. No selection,
    	// several selections, or a null or empty ID all clear the viewer by passing a null ID.
    	if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() == 1) {
            BeanEntity auditTrail = handler.getCurrentSelection().get(0);
            String jobId = auditTrail.getValue("com.obviro.redcell.audit.AuditTrail_JobID");

            if (jobId != null && jobId.length() > 0) {
                jobviewer.jobId(jobId);
                return;
            }
        }

        jobviewer.jobId(null);
    }

	@Override
	public void setContext(IWebContext ctx) {
	}
}
