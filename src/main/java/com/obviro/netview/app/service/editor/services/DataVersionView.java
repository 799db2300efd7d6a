/*
 * Shows a popup listing the stored data versions of one edited service. In it the user can view or
 * compare the attributes of those versions, delete inactive versions and make one version active.
 * createPopup builds the view, which loads its messages and registers itself under CID, so the EL
 * expressions built from CID reach its getters and action methods. initDataModel fetches the
 * versions; getComponent then builds the versions table and an AttributeView snap-in, and each row
 * selection passes the chosen versions' detail into that snap-in. Setting a version active calls
 * IServiceTreeEditController.applyDataVersion and closes the popup.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.monitor.MonitorEntityPanel;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.service.adaptive.api.model.DisplayValue;
import com.obviro.redcell.service.adaptive.api.model.ServiceDataVersion;
import com.obviro.redcell.service.adaptive.api.model.ServiceDetail;
import com.obviro.transport.beans.IEditKey;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DataVersionView implements IAsyncComponent<UIComponent>,RowSelectionListener,IPopupContext,ITableSortProvider<ServiceDataVersion> {
	
	/**
	 * Registry id under which the constructor registers this view; every EL expression built in
	 * getComponent and createTable uses it.
	 */
	static final String CID = "scdvvId";
	/**
	 * Message category for the popup's titles, column headings and notices, looked up either by
	 * number or by key.
	 */
	static final String MSG_CAT = "version.view";

	/**
	 * Versions for the edited key as returned by the service; null until initDataModel runs, and
	 * fetched again after each delete.
	 */
	List<ServiceDataVersion> model;
	/**
	 * Versions chosen in the table, rebuilt on each selection change; stays null until the first
	 * selection event.
	 */
	List<ServiceDataVersion> selection;
	IServiceTreeEditController controller;
	ISCService service;
	IPopupPanel<?,?> popup;
	IEditKey key;
	IMessages msg;
	/**
	 * Snap-in showing attributes of the selected versions; it is created in getComponent, so
	 * rowSelectionChange depends on getComponent having run first.
	 */
	AttributeView av;
	/**
	 * Versions table builder, kept so onTableAction can bind the reloaded model after a delete.
	 */
	BeanTableBuilder table;
	
	/*
	 * ctor - load messages and register with the component registry
	 */
	DataVersionView(final IEditKey key,final IServiceTreeEditController controller, final ISCService service) {
		
		this.controller = controller;
		this.service = service;
		this.key = key;
		
		msg = MessageFactory.load("localization.services_messages");
		ComponentRegistry.register(CID,this);
	}
	
	/*
	 * create the backing DataVersionView and its popup
	 */
	public static AsyncPopup createPopup(final IEditKey key, final String name, final IServiceTreeEditController controller, final ISCService service) {

		final DataVersionView dv = new DataVersionView(key, controller, service);
		// The title is message 0 with the service name filled in, message 1 is the second
		// argument, and the view itself is the popup's asynchronous content.
		return new AsyncPopup(dv.msg.get(MSG_CAT,0,name), dv.msg.get(MSG_CAT,1), dv);
	}
	
	/*
	 * fetch the model
	 */
	@Override
	public void initDataModel() {
		
		// Replaces the model; getComponent treats a null result as a failed load.
		model = service.getDataVersions(key);	
	}
	
	/*
	 * get the attribute view
	 */
	public AttributeView getServiceView() {
		
		return av;
	}
	
	/*
	 * build the component
	 */
	@Override
	public UIComponent getComponent() {

		// A null model means the versions could not be loaded: the popup is closed, a warning is
		// shown and an empty text component is returned, so setPopupReference must already have
		// been called.
		if(model == null) {
			
			popup.close();
			Notify.getInstance().warn(msg.get(MSG_CAT,3));
			return Component.text().build();
		}

		// A new snap-in is made on every build, and later selections reach it through
		// rowSelectionChange.
		av = new AttributeView();
		av.skinType = SkinType.DEFAULT;
		
		// Layout is the versions table, then a scrollable section titled by getViewTitle that
		// holds the snap-in, then an apply button whose disabled state comes from
		// isSetActiveDisabled.
		return Component.panel().size(700,600).
				add(Component.panelSection().heading(msg.get(MSG_CAT,2)).
					add(createTable())).
				add(Component.panelSection().headingVE(EL.get(CID,"viewTitle")).
					add(Component.panel().styleCSS("height:275px;overflow-y:auto;").
						add(av.create(EL.chain(CID,"serviceView"),null,null)))).
				add(Component.buttonGroup().
					addButton(Component.button(ButtonType.APPLY).
						title(msg.get(MSG_CAT,"setactive")).actionListener(EL.get(CID,"onSetActive")).
						ve("disabled",EL.get(CID,"setActiveDisabled"),Boolean.class)).
					addCloseButton(EL.get(CID,"onClose"))).
				build();
	}
	
	/*
	 * build the table
	 */
	private UIComponent createTable() {
		
		// The version, action, date and active columns read ServiceDataVersion properties. The
		// last column holds a delete button bound to onTableAction and is given an expression that
		// is true only for rows that are not the active version. The table shows five rows per
		// page, allows multi-selection and sorts through this object as sort provider 0.
		table = Component.table().bean("dvvtbl").
			column("version", msg.get(MSG_CAT,"version"),60).
			column("action", msg.get(MSG_CAT,"action")).
			column("versionDate", msg.get(MSG_CAT,"date")).
			column("activeVersion", msg.get(MSG_CAT,"active"),UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).
			column("OID","",UserColumnFunctions.cellButtons(EL.get(CID,"onTableAction"),"${!dataItem.activeVersion}",UserColumnFunctions.TableCellButton.CellButton.DELETE),30).
			paginated(5).rowSelectListener(this).sort(true).defaultSortColumn("version").sortProvider(this,0).model(model).multiSelection(true);
		
		return table.build();
	}
	
	/*
	 * get view title
	 */
	public String getViewTitle() {
		
		// Two selected versions give a compare heading with both version numbers, for example 4
		// and 7 fill hcompare with "4" and "7". One, or three or more, give a view heading for the
		// first selected version only. None gives the no-view heading.
		if(selection != null && selection.size() != 0) {
			
			if(selection.size() == 2) {
				
				return msg.fetch(MSG_CAT+".hcompare",new String[] {selection.get(0).getVersion()+"",selection.get(1).getVersion()+""});

			} else return msg.fetch(MSG_CAT+".hview",new String[] {selection.get(0).getVersion()+""});
		
		} else return msg.get(MSG_CAT,"hnoview");
	}
	
	/*
	 * delete version button
	 */
	public void onTableAction(ActionEvent e) {
		
		// Row index of the clicked cell button, read from the cell button helper rather than from
		// the event.
		final int index = MonitorEntityPanel.TableCellButton.getIndex();
		
		// Indexes past the end of the model are ignored.
		if(index < model.size()) {
			
			try {

				service.removeVersionDetail(key,model.get(index).getOID());
				// After the removal the versions are fetched again and the table is rebound, so
				// the list shows the server's current state; on a service failure the model is
				// left as it was and the error message is shown.
				initDataModel();
				table.model(model);
				
			} catch(NVServiceException se) {
				
				Notify.getInstance().error(se.getMessage());				
			}
		}
	}
	
	/*
	 * close popup
	 */
	public void onClose(ActionEvent e) {
		
		popup.close();
	}
	
	/*
	 * toggle setactive button
	 */
	public boolean isSetActiveDisabled() {

		// With exactly one selection the button is disabled only when that version is already
		// active; with zero or several it is always disabled, so it is enabled just for a single,
		// non-active version.
		if(selection != null && selection.size() ==  1) return selection.get(0).isActiveVersion();
		
		return selection == null || selection.size() !=  1;
	}
	
	/*
	 * set active button
	 */
	public void onSetActive(ActionEvent e) {
		
		// Sends the selected version's OID and version number to the tree controller, then closes
		// the popup.
		controller.applyDataVersion(selection.get(0).getOID(),selection.get(0).getVersion());
		popup.close();
	}

	/*
	 * row selection
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {

		// The list is created once and cleared on every change, so it holds only the rows of the
		// latest event.
		if(selection == null) selection = Lists.newArrayList();
		
		selection.clear();
		
		if(e.getSelectedRows() != null && e.getSelectedRows().size() > 0) {
			
			for(Integer row: e.getSelectedRows()) {
				
				// Row numbers past the end of the model are skipped.
				if(row < model.size()) selection.add(model.get(row));
			}
			
			final int size = selection.size();
			ServiceDetail sd;
			
			// Detail is fetched for the first selected version, and the second OID is passed only
			// when exactly two are selected; with three or more selected, only the first is shown
			// and compare mode stays off.
			sd = service.getVersionDetail(key,selection.get(0).getOID(), (size == 2 ? selection.get(1).getOID() : null));
			
			av.setModel(selection, sd, size == 2);
			
		} else av.setModel(null,null,false);
	}

	/*
	 * set the popup reference
	 */
	@Override
	public void setPopupReference(IPopupPanel<?,?> popup) {
		
		this.popup = popup;		
	}
	
	/*
	 * text to be shown while the inner table is loading
	 */
	@Override
	public String getLoadingText() {
		
		return msg.get(MSG_CAT,"loading");
	}

	/*
	 * handle table sort
	 */
	@Override
	public List<ServiceDataVersion> currentModelFor(int sortProviderId) {
		
		// Returns the same list for any provider id; this view registers only id 0.
		return model;
	}
	@Override
	public Comparable<?> valueFor(ServiceDataVersion bean, String columnName) {
		
		// Sort keys for the three sortable columns; any other column name, such as action, yields
		// null.
		if(columnName.equals("version")) return bean.getVersion();
		if(columnName.equals("versionDate")) return bean.getVersionDate();
		if(columnName.equals("activeVersion")) return bean.isActiveVersion();
		
		return null;
	}
	
	/*
	 * the snap-in
	 */
	public class AttributeView extends ServiceViewSnap {

		private ServiceDetail model;
		/**
		 * Saved by setModel and read in buildColumns for the column titles.
		 */
		List<ServiceDataVersion> selection;
		boolean isCompare;

		public AttributeView() {

		}

		/*
		 * set the model
		 */
		public void setModel(List<ServiceDataVersion> selection, ServiceDetail model, boolean isCompare) {

			this.model = model;
			this.selection = selection;
			this.isCompare = isCompare;
			// The columns depend on the compare flag, so they are rebuilt on every model change.
			buildColumns();
		}

		/*
		 * build the interface based on selection
		 */
		private void buildColumns() {

			columns.clear();
			// The attribute label column always comes first.
			columns.add(ColumnDescriptor.create("label", true).titleOverride(msg.get("snapin.serviceview","attribute")).width(155));

			// In compare mode with a detail present there are two value columns, titled with the
			// first and second selected version numbers (for example "Version 4" and "Version 7"),
			// and both highlight modified rows; otherwise there is one value column.
			if (isCompare && model != null) {

				columns.add(ColumnDescriptor.create("value", true).styleClassEL(
						"cellModified#{dataItem.modified}").titleOverride("Version "+selection.get(0).getVersion())
						.view(ValueColumnFunction.instance));
				columns.add(ColumnDescriptor.create("newValue", true).styleClassEL(
						"cellModified#{dataItem.modified}").titleOverride("Version "+selection.get(1).getVersion())
						.view(ValueColumnFunction.instance));

			} else {

				columns.add(ColumnDescriptor.create("value", true).styleClassEL(
						"cellModified#{dataItem.modified}").titleOverride(msg.get("snapin.serviceview","value"))
						.view(ValueColumnFunction.instance));
			}

			table.refreshColumns(columns);
		}

		/*
		 * getModel
		 */
		@Override
		public List<DisplayValue> getModel() {

			// Null when nothing is selected, as set by rowSelectionChange.
			if(model == null) return null;
			return model.getAttributes();
		}

		/*
		 * auto refresh
		 */
		@Override
		public void refresh() {

			// auto-refresh of attributes not allowed on this snap-in
		}
	}
}
