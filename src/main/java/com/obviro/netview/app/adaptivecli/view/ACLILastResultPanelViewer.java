/*
 * Shows the latest results of the context task's adaptive CLI run in an async popup. A drop-down
 * switches between two views: all results joined in one read-only editor, or a device table next
 * to an editor that holds the selected device's output. initDataModel fetches the result list by
 * the context's implementor OID, keeps it as the device table model and builds the combined text.
 * When there are no results, on an error or on an exception it notifies the user and closes the
 * popup. The instance registers under CID, so the view's expressions read its state and call its
 * action methods.
 */
package com.obviro.netview.app.adaptivecli.view;

import com.obviro.activeconfig.interfaces.dto.ACLIResultDTO;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ACLILastResultPanelViewer implements IPopupContext, IAsyncComponent<UIComponent>, RowSelectionListener {

	/**
	 * The view type values are the drop-down item keys and also message keys; onViewTypeAction
	 * stores the clicked component's id, so those ids must equal these values.
	 */
	private static final String VIEW_TYPE_BY_DEVICE = "device";
	private static final String VIEW_TYPE_ALL = "all";
	private static final String MSG_CAT = "popup.last.result";
	private static final String MSG_CAT_VIEW_TYPE = MSG_CAT + ".view.type";
	private static final String CID = "acliShowLastPnlViewerId";

	private BeanEntity context;
	private IPopupPanel<?, ?> popup;
	/**
	 * Stays null when no results were loaded.
	 */
	private String totalResults;

	private String deviceResult;
	private List<ACLIResultDTO> deviceResults;
	/**
	 * Starts on the combined view.
	 */
	private String currentViewType = VIEW_TYPE_ALL;

	private IMessages msg = MessageFactory.load("localization.acli_messages");

	ACLILastResultPanelViewer(final BeanEntity context) {
		this.context = context;
		ComponentRegistry.register(CID, this);
	}

	public static ACLILastResultPanelViewer create(final BeanEntity context) {
		return new ACLILastResultPanelViewer(context);
	}

	public static AsyncPopup createPopup(final IMessages msg, final BeanEntity context) {
		BeanSummary beanSummary = NVManager.getInstance().getSummary().get(context.getEntityID());
		return new AsyncPopup(msg.fetch(MSG_CAT, new String[] { beanSummary.getName() }), msg.get(MSG_CAT, 1), ACLILastResultPanelViewer.create(context));
	}

	/**
	 * Appends a blank line after each result: the results "a" and "b" give "a\n\nb\n\n". An empty
	 * or null list leaves totalResults unchanged.
	 */
	private void processResults() {
		if (CollectionUtils.isNotEmpty(deviceResults)) {
			StringBuffer str = new StringBuffer();
			for (ACLIResultDTO dto : deviceResults) {
				str.append(dto.getResults()).append("\n\n");
			}
			this.totalResults = str.toString();
		}
	}

	@Override
	public UIComponent getComponent() {
		String onActionVe = EL.get(CID, "onViewTypeAction");
		String disabledVe = EL.get(CID, "isDropButtonDisabled");
		PanelBuilder root = Component.panel().styleCSS("width:900px;");

		root//
		.add(Component.panelSection()//
				.heading(msg.get(MSG_CAT, "view"))//
				.items().add(//
						Component.buttonDropDown("resultViewType")//
						.ve("value", EL.get(CID, "selectedViewType"), String.class)//
						.width(150)//
						.addItem(VIEW_TYPE_ALL, msg.get(MSG_CAT_VIEW_TYPE, VIEW_TYPE_ALL), onActionVe, disabledVe)//
						.addItem(VIEW_TYPE_BY_DEVICE, msg.get(MSG_CAT_VIEW_TYPE, VIEW_TYPE_BY_DEVICE), onActionVe, disabledVe))//
				.end()//

				.add(Component.panel()//
						.ve("rendered", EL.get(CID, "currentViewTypeAll"), Boolean.class)//
						.add(Component.inputEditor()//
								.readonly(true)//
								.langSyntax(SyntaxMode.TEXT)//
								.toolbar(true)//
								.height(500)//
								.ve("value", EL.field(CID, "totalResults"), String.class))//
						)//

				.add(Component.panel()//
						.ve("rendered", EL.not(CID, "currentViewTypeAll"), Boolean.class)//
						.style().height(529).end()//

						.add(Component.panel().style().floating(FloatType.LEFT).widthPercent(36).end()//
								.add(Component.table().bean("deviceTableId")//
										.style().padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()//
										.paginated(19)//
										.sort(true)//
										.rowSelectListener(this)//
										.column("equipmentOid", "Device Name", UserColumnFunctions.summary("equipmentOid"))// TODO :: message
										.modelEL(EL.get(CID, "deviceTableModel"))))//

						.add(Component.panel().style().floating(FloatType.RIGHT).widthPercent(64).end()//
								.add(Component.inputEditor()//
										.id("deviceRstEd")//
										.readonly(true)//
										.langSyntax(SyntaxMode.TEXT)//
										.toolbar(true)//
										.height(500)//
										.ve("value", EL.get(CID, "deviceResult"), String.class))))//

		)//
		.add(Component.buttonGroup().addCloseButton(EL.get(CID, "onClose")));
		return root.build();
	}


	public String getSelectedViewType() {
		// Returns the localized label for the current view, not its key.
		return this.msg.get(MSG_CAT_VIEW_TYPE, currentViewType);
	}

	public boolean isCurrentViewTypeAll() {
		return currentViewType.equals(VIEW_TYPE_ALL);
	}

	public void onViewTypeAction(final ActionEvent e) {
		currentViewType = e.getComponent().getId();
	}

	public boolean isDropButtonDisabled(final String btnId) {
		// Disables the drop-down item for the view already shown.
		return btnId.equals(currentViewType);
	}

	public void onClose(final ActionEvent e) {
		close();
	}

	private void close() {
		// close does nothing until setPopupReference has supplied a popup.
		if (popup != null) {
			popup.close();
		}
	}

	@Override
	public void setPopupReference(final IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public String getLoadingText() {
		return msg.get(MSG_CAT, "loading");
	}

	@Override
	public void initDataModel() {
		try {
			String acliOid = (String) context.getTypedValue("RC-TaskDef_ImplementorOID");
			SimpleModelParams<ACLIResultDTO> results = ServiceFactory.get(IAdaptiveCLIService.class).getLastResults(acliOid);
			if (results.isSuccess()) {
				this.deviceResults = results.getModel();
				processResults();
			} else {
				// A NORESULTS response is shown as an info alert; any other failure is shown as an
				// error, and in both cases the popup closes.
				if (results.getResponse().getType() == NVSErrorType.NORESULTS) {
					Notify.getInstance().show(AlertType.INFO, msg.get(MSG_CAT, "no.results"), msg.get(MSG_CAT, "no.results.msg"));
					close();
				} else {
					Notify.getInstance().error("Error fetching last results: "+results.getResponse().getMessage());
					close();
					
				}
			}
		} catch (Exception e) {
			Notify.getInstance().error("Exception fetching last results: " + e.getMessage());
			close();
		}
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// Reset first, so a deselection, a multi-selection or a failed lookup leaves the device
		// editor empty; the selected row is used directly as an index into deviceResults.
		deviceResult = "";
		try {
			if (e.isRowSelected() && !e.isMultipleSelection()) {
				ACLIResultDTO acliResultDTO = deviceResults.get(e.getSelectedRow());
				if (acliResultDTO != null) {
					deviceResult = acliResultDTO.getResults();
				}
			}
		} catch (Throwable t) {
			Notify.getInstance().error("Exception showing target results: " + t.getMessage());
		}
	}

	public List<ACLIResultDTO> getDeviceTableModel() {
		// Returns the loaded list itself, or null before initDataModel succeeds.
		return this.deviceResults;
	}

	public String getDeviceResult() {
		return deviceResult;
	}

	public void setDeviceResult(String deviceResult) {

	}
}
