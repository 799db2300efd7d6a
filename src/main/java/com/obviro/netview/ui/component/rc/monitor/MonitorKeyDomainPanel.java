/*
 * Shows the key values of a MonitorEntity, lets the user assign each one a customer-site domain,
 * and hands the result back through an action listener. create registers the instance under its
 * controller name and stores the listener, edit service and key type. setModel must come before
 * getComponent or any action: it fills keyValuesModel and its filtered view tableModel, which the
 * actions use without null checks. Row buttons either reset a row to the entity's default domain
 * or open a site-selection popup, whose callbacks write the chosen domain and hide it. saveAction
 * writes the values back and sends UPDATE; cancelAction sends CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.core.SiteSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.ICustomerSiteSelectorListener;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.nvsi.monitor.model.MonitorKeyValue;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Key Domain selection for monitors
 */
public class MonitorKeyDomainPanel implements ICustomComponent<UIComponent>, IController,
		ICustomerSiteSelectorListener, ITableModelProvider<MonitorKeyValue> {

	private static Log LOG = Logger.getLogger(MonitorKeyDomainPanel.class);
	private static final String MSGCAT_KEYPANEL = "view.monitor.keypanel";
	private static final String CONTROLLER = "monitorKeyDomainView";
	// controller fields
	private String viewMsgCategory;
	private PanelBuilder rootPanel;
	private IMessages msg;
	private MonitorEntity model;
	/**
	 * Key type given to create; it selects the key-column label category and the popup title key.
	 */
	private String keyType;

	// controller fields for table
	private AbstractTableBuilder<?> keyTable;
	/**
	 * All key values, copied from the entity in setModel. The list is a shallow copy, so it holds
	 * the same objects as tableModel, and edits made through a filtered row also appear here.
	 */
	private List<MonitorKeyValue> keyValuesModel;
	/**
	 * Rows the table shows: all of keyValuesModel, or only the rows matching the last search. The
	 * table binds to it via EL.
	 */
	private List<MonitorKeyValue> tableModel;
	/**
	 * Index into tableModel of the row whose domain is being picked in the popup; stays -1 until a
	 * TEST button is clicked.
	 */
	private int selectedIndex = -1;
	/**
	 * The entity's default domain, fetched in setModel and used when a row is reset.
	 */
	private long defaultDomainID;
	private String defaultDomainLabel;
	private String entityLabel;
	private String searchText;
	private boolean isSearchVisible;
	/**
	 * Built in getSearchPanel and focused by searchToggleAction when the field is shown.
	 */
	HtmlInputText searchFld;
	
	protected SimplePopupBuilder popupPanel;
	/**
	 * Drives the popup's rendered binding; set by tableAction and cleared by both site-selection
	 * callbacks.
	 */
	protected boolean popupPanelVisible;
	
	IActionController<MonitorEntity> actionListener;
	SiteSelectionView selectView;
	IMonitorEditService editService;
    
	public static MonitorKeyDomainPanel create(IActionController<MonitorEntity> actionListener, IMonitorEditService editService, String keyType) {
		MonitorKeyDomainPanel view = ComponentRegistry.register(CONTROLLER, new MonitorKeyDomainPanel());
		view.initialize(actionListener, editService, keyType);
		return view;
	}

	/**
	 * Sends CANCEL with the current entity; errors are only logged.
	 */
	public void cancelAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
			}
		}
		catch (Throwable t) {
			LOG.error("Exception saving monitor", t);
		}
	}

	public MonitorEntity getmodel() {
		return model;
	}

	/**
	 * The layout is built once. entityLabel and defaultDomainLabel are read at that moment, so
	 * they stay empty unless setModel ran first.
	 */
	public UIComponent getComponent() {

		if (rootPanel == null) {
			keyTable = buildTable();
			try {

				// The popup's header and body stay unset until a TEST button fills them in
				// tableAction.
				popupPanel = Component.simplePopup("MtrKeyDmnPopPanId").ve("rendered", this, "popupPanelVisible",
						Boolean.class);

				rootPanel = Component.panel().retain().style().width(400).end()
				.add(popupPanel)
				.add(Component.panel().add(Component.text().h4().value(entityLabel))
						.add(Component.text().h4().value(defaultDomainLabel))
						.add(Component.panel().style().height(10).end())
						.add(getSearchPanel())
						.add(keyTable))
				.add(getButtonPanel());

			}
			catch (Throwable e) {
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		try {
			return rootPanel.build();
		}
		catch (Throwable t) {
			// If the build fails, the error is logged and null is returned.
			LOG.error("Error building edit panel", t);
			return null;
		}
	}

	public String getELName() {
		return CONTROLLER;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	/*
	 * table model
	 */
	public List<MonitorKeyValue> getDataModel() {
		return tableModel;
	}
	
	public List<MonitorKeyValue> getKeyValuesModel() {
		return keyValuesModel;
	}
	
	public String getSearchText() {
		return searchText;
	}
	
	public List<MonitorKeyValue> getTableModel() {
		return tableModel;
	}
	
	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	public boolean isSearchVisible() {
		return isSearchVisible;
	}

	/**
	 * Writes back all of keyValuesModel rather than the filtered tableModel, so rows hidden by a
	 * search are kept.
	 */
	public void saveAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				model.setKeyValues(keyValuesModel);
				actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
			}
		}
		catch (Throwable t) {
			LOG.error("error saving filter", t);
		}

	}

	/**
	 * Refills tableModel in place with rows whose value or domain name contains the search text,
	 * ignoring case. For example, "lab" matches the value "Lab-01" or the domain "Main LAB". The
	 * else-if adds each row at most once. searchText must be non-null.
	 */
	public void searchAction(ActionEvent e) {
		tableModel.clear();
		String searchLC = searchText.toLowerCase();
		for (MonitorKeyValue val : keyValuesModel) {
			if (val.getValue().toLowerCase().contains(searchLC)) {
				tableModel.add(val);
			} else if (val.getDomainName().toLowerCase().contains(searchLC)) {
				tableModel.add(val);
			}
		}		
	}

	/**
	 * Showing the field focuses it. Hiding it refills tableModel with every row, clearing any
	 * filter.
	 */
	public void searchToggleAction(ActionEvent e) {
		setSearchVisible(!isSearchVisible);
		if(isSearchVisible()) {
			searchFld.requestFocus();
		} else {
			tableModel.clear();
			tableModel.addAll(keyValuesModel);
		}
	}

	/**
	 * Resolves each key value's domain name through MonitorKeyDomainUtil, then builds the labels.
	 * A failure is logged and can leave only some of the fields set.
	 */
	public void setModel(MonitorEntity model) {
		
		try {
			this.model = model;		
			MonitorKeyDomainUtil util = MonitorKeyDomainUtil.getInstance();
			keyValuesModel = Lists.newArrayList(model.getKeyValues());
			
			for(MonitorKeyValue val: keyValuesModel) {
				val.setDomainName(util.getDomainName(val.getDomainID()));
			}
			tableModel = Lists.newArrayList(keyValuesModel);
			defaultDomainID = editService.getDefaultDomainID(model.getOid());
			entityLabel = "Entity : " + model.getName();
			defaultDomainLabel = "Default Domain : " + util.getDomainName(defaultDomainID);
		} catch(Throwable t) {
			LOG.error("Error setting model", t);
		}
	}
	
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
	public void setSearchVisible(boolean isSearchVisible) {
		this.isSearchVisible = isSearchVisible;
	}
	
    /**
     * Applies the chosen domain to the row recorded when the popup opened and marks that row as
     * overridden. The popup is hidden either way.
     */
    public void siteSelected(long domainId) {
		if(selectedIndex > -1) {
			MonitorKeyValue val = tableModel.get(selectedIndex);
			val.setDomainID(domainId);	
			val.setDomainName(MonitorKeyDomainUtil.getInstance().getDomainName(domainId));
			val.setOverrideDomainID(true);
		}
		popupPanelVisible = false;
	}
	
	public void siteSelectionCancelled() {
		popupPanelVisible = false;
	}
	
	/**
	 * Reads actionId and rowIndex from the request. rowIndex points into tableModel, the filtered
	 * list, not into keyValuesModel.
	 */
	public void tableAction(ActionEvent e) {
		try {

			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils
					.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			long domainID = 0;
			MonitorKeyValue val;
			switch (buttonClicked) {
				
				// The EDIT button drops the override and puts the row back on the default domain.
				case EDIT:
					val = tableModel.get(rowIndex);
					val.setOverrideDomainID(false);
					val.setDomainID(defaultDomainID);			
					MonitorKeyDomainUtil util = MonitorKeyDomainUtil.getInstance();
					
					val.setDomainName(util.getDomainName(defaultDomainID));				
					break;
				// The TEST button remembers the row and opens the site selector preset to the
				// row's current domain.
				case TEST:
					selectedIndex = rowIndex;
					val = tableModel.get(selectedIndex);
					if(val != null) {
						domainID = val.getDomainID();
					}
					selectView = SiteSelectionView.create(this, domainID).heading(msg.get(MSGCAT_KEYPANEL, "siteheading"));
					// The title key comes from keyType, for example "monitor.key.domain.foo.title"
					// for key type "foo".
					popupPanel.header(null, null, msg.fetch("monitor.key.domain." + keyType + ".title"));				    		
					popupPanel.body(selectView.getComponent());
					popupPanelVisible = true;	
				default:
			}
		}
		catch (Exception ex) {
			// Any failure is logged, including a bad actionId or a row index out of range.
			LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
		}
	}

	/**
	 * Columns: key value, domain name (width 150), and an action column with TEST and EDIT buttons
	 * that post to tableAction. Rows come from tableModel, 10 per page, sorted by value by
	 * default.
	 */
	private AbstractTableBuilder<?> buildTable() {
		BeanTableBuilder tbl = null;

		tbl = Component.table().bean("keyDomainTable").sortProvider(ReflectingBeanSorter.create(this), 0)
				.defaultSortColumn("value")
				// columns for attributes
				.column("value", msg.get(viewMsgCategory, "keyValueCol"))
				.column("domainName", msg.get(MSGCAT_KEYPANEL, "keyDomainCol"), 150)
				.column("value", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(getAttributeEL("tableAction"), msg, MSGCAT_KEYPANEL,
								UserColumnFunctions.TableCellButton.CellButton.TEST, UserColumnFunctions.TableCellButton.CellButton.EDIT), 50)
				.modelEL(getAttributeEL("tableModel")) .paginated(10).style(SkinType.DEFAULT);

		return tbl;
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(false)
				.addSaveButton(getEL("saveAction"))
				.addCancelButton(getEL("cancelAction")).noLeftMargin(true);
	}

	private String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	/**
	 * The text field is visible only while searchVisible is true and triggers searchAction when
	 * submitted; the link next to it switches visibility.
	 */
	private UIComponent getSearchPanel() {
		searchFld = Component.inputText("srvrLogsrchTxt").size(24).styleCSS("outline:none;")
				.title(MessageFactory.get("paginator", 5))
				.ve("value", EL.get(getELName(), "searchText"), String.class)
				.ve("visible", EL.get(getELName(), "searchVisible"), Boolean.class)
				.actionListener(EL.get(getELName(), "searchAction")).build();
		return Component
				.panel()
				.style()
				.padding(10, 0, 10, 0)
				.end()
				.add(Component
						.grid()
						.cols(2)
						.add(Component.link().action(EL.get(getELName(), "searchToggleAction"))
								.partialSubmit(true).add(Component.text().styleClass("tbarTxt")
										.styleCSS("margin-right:2px;").value(MessageFactory.get("button.search", 1)))).add(searchFld)).build();

	}

	private void initialize(IActionController<MonitorEntity> actionListener, IMonitorEditService editService, String keyType) {
		try {
			this.actionListener = actionListener;
			this.editService = editService;
			this.keyType = keyType;
			// For example, key type "foo" gives the category "monitor.key.browse.foo", which
			// supplies the key column's label.
			viewMsgCategory= "monitor.key.browse." + keyType;
			msg = MessageFactory.loadByType("PMMonitor");
		}
		catch (Throwable t) {
			LOG.error("Error initializing panel", t);
		}
	}

}
