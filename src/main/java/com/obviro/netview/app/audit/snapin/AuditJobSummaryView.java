/*
 * Shows job details for an audit-trail entry. When something is selected at create time, the job
 * ID stored on the first selected entity goes to a job viewer inside a fixed-height panel.
 * Otherwise a viewer built with a null ID is returned.
 */
package com.obviro.netview.app.audit.snapin;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class AuditJobSummaryView extends AbstractEntitySummarySnapin {

	JobViewer jobviewer;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {

		// Only the first selected entity is read; any further selections are ignored.
		if (CollectionUtils.isNotEmpty(handler.getCurrentSelection())) {
			return Component.panel().styleCSS("height:550px;")
					.add(new JobViewer(
							handler.getCurrentSelection().get(0).getValue("com.obviro.redcell.audit.AuditTrail_JobID"),
							true).getComponent())
					.build();
		}

		return JobViewer.getViewer(null);

	}
	

	@Override
	public void refresh() {
		
	}

	@Override
	public String getEntityType() {
		return "AuditTrail";
	}

	@Override
	public String getTitle() {
		return "Job Information";
	}

}
