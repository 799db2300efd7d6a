/*
 * Popup content that lists the audit trail records for one subject OID and shows the job linked to
 * the selected record. The record table reads getModel through EL under the registered CID.
 * getModel queries the DSI service for AuditTrail entities matching the subject OID and caches the
 * list. Row selection events pass the chosen record's job ID to the embedded JobViewer. The close
 * button closes the popup reference that arrives through setPopupReference.
 */
package com.obviro.netview.app.audit;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class AuditPanelViewer implements ICustomComponent<UIComponent>, IPopupContext, RowSelectionListener {

	final static String MSG_CAT = "popup.audit";
	final static String CID = "auditPnlViewerId";

	String subjectOID;
	List<BeanEntity> model;
	IPopupPanel<?, ?> popup;
	JobViewer jobs;
	IMessages msg;

	AuditPanelViewer(String subjectOID) {
		this.msg = MessageFactory.load("localization.audit_messages");
		this.subjectOID = subjectOID;
		// Registration under CID is what the EL expressions for model and onClose in getComponent
		// refer to.
		ComponentRegistry.register(CID, this);
	}

	public static AuditPanelViewer create(String subjectOID) {
		return new AuditPanelViewer(subjectOID);
	}

	public static GenericPopup createPopup(IMessages msg, String subjectOID) {
		// The popup's first two arguments come from entries 0 and 1 of the popup.audit message
		// category.
		return new GenericPopup(msg.get(MSG_CAT, 0), msg.get(MSG_CAT, 1), create(subjectOID));
	}

	public List<BeanEntity> getModel() {
		// Loaded on first use only, with at most 100 matching entries requested. If the service
		// returns null, the field stays null and the next call queries again.
		if (model == null) {
			ReturnParams p = ServiceFactory.get(IDSIService.class).getEntitiesFromFilter(100, new Filter("AuditTrail", new FilterValueCriteria("com.obviro.redcell.audit.AuditTrail_SubjectOID", FilterOperator.EQUAL, subjectOID)));
			model = p.getResults();
		}
		return model;
	}
	
	@Override
	public UIComponent getComponent() {
		
		// A new JobViewer is created on every build, and rowSelectionChange drives the most recent
		// one, so getComponent must run before any row selection.
		jobs = new JobViewer();
		jobs.renderSlim(true);
		PanelBuilder root = Component.panel().styleCSS("width:700px;").add(
		Component.panelSection()
		.heading(msg.get(MSG_CAT,"title.records"))
		.add(Component.panel().styleCSS("height:200px;")
			.add(Component.table()
				.entity("auditViewer",NVManager.getInstance().getBeanInfo("AuditTrail"))
				.columns(Registry.getColumns("AuditTrail", ViewContext.SUMMARY))
				.paginated(5)
				.rowSelectListener(this)
				.dataModelEL(EL.get(CID, "model"))
			)
		)
	).add(
		Component.panelSection().heading(msg.get(MSG_CAT,"title.jobs"))
		.add(Component.panel().styleCSS("height:320px;").add(jobs.getComponent()))
	)
	.add(Component.buttonGroup().addCloseButton(EL.get(CID, "onClose")))
			;

		return root.build();
	}

	public void onClose(ActionEvent e) {
		// Depends on setPopupReference having been called before the close button is used.
		popup.close();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		
		if(e.isRowSelected()) {
			// The selected index is checked against the cached records, so an index past the end
			// is ignored; with 3 records, index 3 does nothing.
			if(model != null && e.getSelectedRow() < model.size()) {
				String jid = model.get(e.getSelectedRow()).getValue("com.obviro.redcell.audit.AuditTrail_JobID");
				jobs.setJob(jid);
			}
		}
		else {
			// Deselecting a row clears the job view by passing a null job ID.
			jobs.setJob(null);
		}
		
	}
}
