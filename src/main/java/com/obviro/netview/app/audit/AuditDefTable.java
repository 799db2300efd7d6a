/*
 * Builds and drives the paged, sortable table of audit action definitions, registered under the
 * controller name that its EL expressions use. initDataModel loads every definition from the audit
 * service into fullTableModel and points activeTableModel at the same list. The table model,
 * sorting and row actions all read activeTableModel. The search toolbar swaps activeTableModel for
 * a filtered copy and back, and isSearchModel records which list is shown so that refresh can
 * reset the search before reloading. The edit cell button opens an AuditDefinitionEditor in a
 * popup owned by the parent control panel view.
 */
package com.obviro.netview.app.audit;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.audit.AuditDefinitionEditor;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.audit.AuditDef;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class AuditDefTable implements IServiceCallback, IController, IAsyncComponent<UIComponent>, ITableSortProvider<AuditDef>, ISearchListener ,IDataSourceHandler<BeanEntity>{

	private static final String VIEW_MSG_CAT = "auditDef.controlPanel";
	private static final String TABLE_MSG_CAT = "auditDef.controlPanel.table";
	
	private static final String CONTROLLER = "AuditDefControlTable";

	private BeanTableBuilder table;

	/**
	 * Every definition from the last successful load; searching never changes it.
	 */
	private List<AuditDef> fullTableModel;

	/**
	 * The list actually displayed, sorted and indexed by row actions: either fullTableModel itself
	 * or a filtered copy of it.
	 */
	private List<AuditDef> activeTableModel;

	private PanelBuilder rootPanel;

	private AuditDef auditDefDTO;

	private AuditDefinitionEditor auditDefEditor;
	
	private AuditDefControlPanelView parent;

	private TableToolbar ttb;
	
	/**
	 * True while activeTableModel holds search results rather than the full list.
	 */
	private boolean isSearchModel;
	
	private IMessages msg;

	/**
	 * The EL expressions built from CONTROLLER in getComponent, such as model and tableAction,
	 * name this registration.
	 */
	public AuditDefTable() {
		ComponentRegistry.register(CONTROLLER, this);
		msg = MessageFactory.load("localization.audit_messages");
	}
	
	public AuditDefTable(AuditDefControlPanelView parent) {
		this();
		this.parent = parent;
	}

	@Override
	public UIComponent getComponent() {
		// The builder tree is created once and cached, and each call builds the component from
		// that cached builder.
		if (rootPanel == null) {
			try {
				// The second column bound to actionKey renders a per-row edit button that calls
				// tableAction. Rows are paged 15 at a time, and sorting goes through valueFor
				// using sort provider ID 1.
				table = Component.table().bean("auditDefTable").sort(true).sortProvider(this, 1)
						.column("actionName", msg.get(TABLE_MSG_CAT, "actionName"))
						.column("actionKey", msg.get(TABLE_MSG_CAT, "actionKey"), 100)
						.column("ownerName", msg.get(TABLE_MSG_CAT, "ownerName"), 300)
						.column("securityLevel", msg.get(TABLE_MSG_CAT, "securityLevel"), 100)
						.column("disabled", msg.get(TABLE_MSG_CAT, "disabled"),UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 80)
						.column("emitEvent", msg.get(TABLE_MSG_CAT, "emitEvent"),UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 80)
						.column("actionKey", msg.get(TABLE_MSG_CAT, "actions"),UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"),CellButton.EDIT), 60)
						.modelEL(EL.get(CONTROLLER, "model")).paginated(15).style(SkinType.DEFAULT);
				

				rootPanel = Component.panel()
						.add(Component.panelSection()
									.heading(msg.get(VIEW_MSG_CAT, "title"))
									.ve("rendered", EL.not(getELName(), "editPanelVisible"), Boolean.class)
									.add(Component.panel().add(table))
									.add(getTableSearchPanel()));
			} catch (Throwable e) {
				e.printStackTrace();
				// If the build fails, the view falls back to a single error label showing the
				// exception message instead of the table.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	
	private UIComponent getTableSearchPanel() {
		// The toolbar is created once, so its state survives re-rendering; this object receives
		// its search and clear callbacks.
		if (ttb == null) {
			ttb = TableToolbar.create("AuditDefViewSearch");
			ttb.addSearch(this);
		}
		return Component.panel().style().margin(Corner.TOP, 4).end().add(ttb.getComponent()).build();
	}

	@Override
	public String getLoadingText() {
		return "Loading audit definitions";
	}

	public void initDataModel() {
		getAuditDefList();
	}

	private void getAuditDefList() {
		try {
			IAuditService service = ServiceFactory.get(IAuditService.class);
			SimpleModelParams<AuditDef> result = service.getAuditDefinitions();
			// On failure both lists keep their previous values, and a notification shows the
			// service message, or a fallback text when that message is null. Exceptions are only
			// printed.
			if (result.isSuccess()) {
				fullTableModel = result.getModel();
				// Both fields refer to the same list, so the full set is shown until a search
				// replaces activeTableModel.
				activeTableModel = fullTableModel;
			} else
				Notify.getInstance().error("Unable to get audit definitions list: " + (result.getResponse().getMessage() == null ? "No audit definitions found" : result.getResponse().getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getELName() {
		return CONTROLLER;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public List<AuditDef> getModel() {
		return activeTableModel;
	}

	@Override
	public void serviceAction(IServiceEvent event) {

	}

	public boolean isEditPanelVisible() {
		return false;
	}

	public void tableAction(ActionEvent e) {
		// The clicked button and row come from request parameters. rowIndex is used as an index
		// into activeTableModel, so 2 picks the third entry of the current, possibly filtered,
		// list.
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		auditDefDTO = activeTableModel.get(rowIndex);
		switch (buttonClicked) {
			case EDIT:
				if (auditDefDTO != null)
					editAuditDefAction(auditDefDTO);
		}
	}
	

	private void editAuditDefAction(AuditDef auditDef) {
		auditDefEditor = AuditDefinitionEditor.editAuditDefinition(auditDef,this);
		// The popup opens only when the editor factory returns an editor, and it goes through the
		// parent view's popup controller.
		if (auditDefEditor != null)
			parent.getPopupController().display(new GenericPopup(null, "/images/application/notdetermined.png", auditDefEditor));
	}

	@Override
	public List<AuditDef> currentModelFor(int sortProviderId) {
		return activeTableModel;
	}

	@Override
	public Comparable<?> valueFor(AuditDef bean, String columnName) {
		if ("actionName".equals(columnName)) {
			return bean.getActionName();
		} else if ("actionKey".equals(columnName)) {
			return bean.getActionKey();
		} else if ("ownerName".equals(columnName)) {
			return bean.getOwnerName();
		} else if ("securityLevel".equals(columnName)) {
			return bean.getSecurityLevel();
		} else if ("emitEvent".equals(columnName)) {
			return bean.isEmitEvent();
		} else if ("disabled".equals(columnName)) {
			return bean.isDisabled();
		}
		return null;
	}

	@Override
	public void updateView() {

	}

	@Override
	public void refresh() {
		// When a search is active, the toolbar's search toggle runs first. initDataModel then
		// replaces both lists with fresh service data.
		if(isSearchModel && ttb!=null) {
			ttb.searchToggleAction(null);
		}
		initDataModel();
	}

	@Override
	public BeanEntity getCurrentSelection() {
		return null;
	}

	@Override
	public boolean rendersForm() {
		return false;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return "AuditActionDef";
	}
	
	@Override
	public void searchAction(String searchText) {
		try {
			// Filtering always starts from fullTableModel, so successive searches do not narrow
			// one another.
			activeTableModel = searchTableModel(fullTableModel, searchText);
			isSearchModel = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void searchClearAction() {
		try {
			activeTableModel = fullTableModel;
			isSearchModel = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps rows whose action name, owner name or action key contains the text, ignoring case and
	 * skipping null fields. For example, "Del" lowers to "del" and matches an action named
	 * "deleteUser". A null or empty source list gives an empty result.
	 */
	private List<AuditDef> searchTableModel(List<AuditDef> tableModel, String searchText) {
		List<AuditDef> filteredModel = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(tableModel)) {
			searchText = searchText.toLowerCase();
			for(AuditDef auditDefRow : tableModel) {
				if ((auditDefRow.getActionName()!=null && auditDefRow.getActionName().toLowerCase().contains(searchText)) || (auditDefRow.getOwnerName()!=null && auditDefRow.getOwnerName().toLowerCase().contains(searchText)) || (auditDefRow.getActionKey()!=null && auditDefRow.getActionKey().toLowerCase().contains(searchText))) {
					filteredModel.add(auditDefRow);
				}
			}
		}
		return filteredModel;
	}

	@Override
	public com.obviro.transport.filter.Filter getFilter() {
		return null;
	}


}
