package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.schedule.ScheduledItem;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.DynamicResource;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.listener.IResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.DeviceResultsParams;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Panel is called by the MIB Browser to contain the results of a Get or Walk/table operation,
 * performed on the currently selected node in the MIB Tree.
 */
public class DeviceResultsPanel implements ICustomComponent<UIComponent>, IController, IMibTreeListener, 
	IServiceCallback, IResourceProvider, RowSelectionListener {

	static final String CONTROLLER = "deviceResultsPanel";
	static final String VIEW_MSG_CAT = "view.mibbrowser.deviceresults";
	private IMessages msg;
	
	private PanelBuilder rootPanel;
	private String resultsTitle;
	private MibTreeNode currTreeNode;
	private MibNodeData currMibNode;
	private String mibFileName;
	private boolean showNodeInfoPanel;
	
	private SnmpDeviceAuth deviceAuth;		// device authentication info
	private String deviceIp;				// may contain the device IP
	private List<MibNodeData> readNodes;	// MIB Nodes read by service
	private IMibService dataService;
	
	private PanelBuilder tablePanel;		// contains either the map table or default table
	private MapTableBuilder defaultTable;	// default table for property name-values display
	private MapTableBuilder mapTable;		// multi-column table for tabular data display
	private List<Map<String, Comparable<?>>> mapTableModel;			// multi-column results table model
	private List<Map<String, Comparable<?>>> defaultMapTableModel;	// default results table model
	private boolean showingDefaultTable;	// a results display flag
	private boolean readingData;			// true: a device read is in progress
	private int readGeneration;				// identifies the current read; replies of older reads are dropped
	private boolean isTableNodes;			// true: active nodes are tabular
	private int noIpWarnCount;				// number of warnings shown that no device IP has been specified
	
	private IMibBrowserController browserController;
	private List<MibNodeData> indexNodes;		// collected INDEX nodes for column/row
	private List<Map<String, Comparable<?>>> currentSelectedRows; // record of currently selected row(s)
	private boolean selectMode;					// true: using in selector mode
	private MibNodeData selectNode;				// node to return with index
	private String indexName;					// name of INDEX column to return with result
	private IMibResultsSelectionListener selectionListener;	// listener for selector results
	
	
	//========================================================
	// Class Methods to create a new Device Results instance
	//--------------------------------------------------------

	/**
	 * Create a new Device Results panel, register it under the controller name
	 * and return a reference to it.
	 * @param browserController	Controller of the MIB Browser Editor
	 * @param deviceIp	IP address/host name in the selected subnet that is queried for the node
	 * @return DeviceResultsPanel new instance
	 */
	public static DeviceResultsPanel create(IMibBrowserController browserController, String deviceIp) {
		DeviceResultsPanel view = (DeviceResultsPanel) ComponentRegistry.register(CONTROLLER, new DeviceResultsPanel());
		view.initialize(deviceIp, browserController);
		return view;
	}
	/**
	 * Create a new Device Results panel, register it under the controller name
	 * and return a reference to it.
	 * @param deviceAuth the device authentication information.
	 * @param browserController	Controller of the MIB Browser Editor
	 * @return DeviceResultsPanel new instance
	 */
	public static DeviceResultsPanel create(SnmpDeviceAuth deviceAuth, IMibBrowserController browserController) {
		DeviceResultsPanel view = (DeviceResultsPanel) ComponentRegistry.register(CONTROLLER, new DeviceResultsPanel());
		view.initialize(deviceAuth, browserController);
		return view;
	}
	
	/* (non-Javadoc)
	 * Perform common initialization
	 * @param deviceAuth	the device authentication information.
	 */
	private void initialize(SnmpDeviceAuth deviceAuth, IMibBrowserController browserController){
		try {
			this.deviceAuth = deviceAuth;
			this.browserController = browserController;
			initCommon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * Perform common initialization
	 * @param deviceIp		the IP identifying the device
	 */
	private void initialize(String deviceIp, IMibBrowserController browserController){
		try {
			this.deviceIp = deviceIp;
			this.browserController = browserController;
			initCommon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initCommon() {
		msg = MessageFactory.loadByType("MibBrowser");
		dataService = getMibService();
		mapTableModel = Lists.newArrayList();
		currentSelectedRows = Lists.newArrayList();	
	}
	
	/**
	 * Return the name identifier for this controller, which is used as the javax.el.ValueExpression 
	 * when getting the component.
	 */
	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	/** 
	 * Return the root component for this renderer - a panel 
	 */
	@Override
	public UIComponent getComponent() {
		if (rootPanel == null) {
			try {
				// tablePanel is kept (retained) across renders, so later table swaps can change
				// its children after the first build.
				if (tablePanel == null)	tablePanel = Component.panel().retain();
				// Create default table for display
				defaultTable = buildDefaultTable();

				// Define attributes of the dynamically created table
				defaultTable.retain();
				// The 380 px height with vertical auto overflow keeps long results scrolling
				// inside the panel.
				tablePanel.style().height(380).overflow().Y(OverFlowType.AUTO).end().add(defaultTable);
				showingDefaultTable = true;
				
				rootPanel = Component.panel().add(Component.panelSection().headingVE(getAttributeEL("resultsTitle"))
					.add(tablePanel).add(getButtonPanel()));
			} catch (Throwable e) {
				e.printStackTrace();
				// A failure while building still yields a panel, showing the error message in
				// place of the results.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}				
		}
		
		return rootPanel.build();
	}
	
	/**
	 * Return the panel containing the action buttons.
	 * Buttons will be enabled or disabled using the readingData flag value.
	 */
	private UIComponent getButtonPanel() {
		// Selector mode replaces Export with Select, Close and Auth buttons. Cancel is enabled
		// only while a read is running because it uses the negated buttonsDisabled expression.
		if (selectMode) {
			return Component.grid().cols(2).add(Component.buttonGroup()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "refreshBtn"), false, 
					getAttributeEL("refreshResults"), ButtonImageType.REFRESH).ve("disabled",
						getAttributeEL("buttonsDisabled"), Boolean.class).end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "selectBtn"), false, 
					getAttributeEL("selectResults"), ButtonImageType.CHECK).ve("disabled",
						getAttributeEL("selectDisabled"), Boolean.class).end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), false, 
					getAttributeEL("cancelResults"), ButtonImageType.CANCEL).ve("disabled",
						getAttributeELNot("buttonsDisabled"), Boolean.class).end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "closeBtn"), false, 
					getAttributeEL("cancelSelection"), ButtonImageType.CLOSE).ve("disabled",
						getAttributeEL("buttonsDisabled"), Boolean.class).end()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "authBtn"), false,
					getAttributeEL("editAuth"), ButtonImageType.WRENCH).ve("disabled",
						getAttributeEL("authDisabled"), Boolean.class).end())
			.add(Component.panel().style().width(150).end().add(Component.image().loadingImage().style()
				.size(100, 20).padding(new int[] { 5, 5, 5, 100 }).end().ve("rendered", 
					getAttributeEL("buttonsDisabled"), Boolean.class))).build();
			}
		
		return Component.grid().cols(2).add(Component.buttonGroup()
			.addDownloadButton(this, "exportBtnId", msg.get(VIEW_MSG_CAT, "exportBtn"), 
				getAttributeEL("exportDisabled"))
			.addTitleImageButton(msg.get(VIEW_MSG_CAT, "refreshBtn"), false, 
				getAttributeEL("refreshResults"), ButtonImageType.REFRESH).ve("disabled", 
					getAttributeEL("buttonsDisabled"), Boolean.class).end()
			.addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), false, 
				getAttributeEL("cancelResults"), ButtonImageType.CANCEL).ve("disabled", 
					getAttributeELNot("buttonsDisabled"), Boolean.class).end()
			).add(Component.panel().style().width(150).end().add(Component.image().loadingImage().style()
				.size(100, 20).padding(new int[] { 5, 5, 5, 100 }).end().ve("rendered",
					getAttributeEL("buttonsDisabled"), Boolean.class))).build(); 
	}

	/**
	 * Return TRUE if the export button is to be disabled.  The export button is conditionally disabled
	 * if neither the default nor multi-column table contains data.  The method name starts with "is" so
	 * that the getAttributeEL() can be used to access it.
	 */
	public boolean isExportDisabled() {
		if (isButtonsDisabled()) {
			return true;
		} else {
			// Both models are checked because export uses whichever matches isTableNodes.
			if (CollectionUtils.isEmpty(defaultMapTableModel) && CollectionUtils.isEmpty(mapTableModel))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Return TRUE if the Refresh, X and [x] buttons are to be disabled.  The Refresh, X and [x] 
	 * buttons are conditionally disabled if readingData is true.  The method name starts with "is" 
	 * so that the getAttributeEL() can be used to access it.
	 */
	public boolean isButtonsDisabled() {
		return readingData;
	}
	/**
	 * Return TRUE if the authorize setting button is to be disabled.  
	 * @see #isButtonsDisabled()
	 */
	public boolean isAuthDisabled() {
		return readingData;
	}
	

	/**
	 * Get an instance of the SNMP Service, caching the service for subsequent
	 * usage in this controller scope.
	 * @return IMibService instance.
	 */
	private IMibService getMibService() {
		if (dataService == null) {
			dataService = ServiceFactory.get(IMibService.class);
		}
		return dataService;
	}
	
	/** 
	 * Build a table with default values to be initially displayed on the page.
	 * This table data model is static and different than the dynamic table,
	 * which is later built when the data is retrieved and formatted.
	 * @return MapTableBuilder for default display
	 */
	@SuppressWarnings("unchecked")
	private MapTableBuilder buildDefaultTable() {
		MapTableBuilder tbl = Component.table().map("defaultTable");
		tbl.column("Property", msg.get(VIEW_MSG_CAT, "table.colProperty")); //$NON-NLS-1$
		tbl.column("Value", msg.get(VIEW_MSG_CAT, "table.colValue")); //$NON-NLS-1$
		tbl.dataModel(null).style(SkinType.DEFAULT);
		tbl.ve("rendered", getAttributeEL("showingDefaultTable"), Boolean.class);
		defaultMapTableModel = Lists.newArrayList();
		
		return tbl;
	}

	/** 
	 * Build a dynamic multi-column map table to display tabular results data; (the default
	 * table is built separately, which is also used for device property results); then add 
	 * this new table to the tablePanel (where the default table was previously being shown.)
	 * @param nodes	list of MIB nodes being read, which define the columns
	 * @return MapTableBuilder with columns matching the MibNodeData
	 */
	@SuppressWarnings("unchecked")
	private MapTableBuilder buildMultiColumnTable(List<MibNodeData> nodes) {
		// The panel holds either the default table or an earlier multi-column table. It is cleared
		// so only the new table is shown.
		if (tablePanel.hasChildren()) {
			tablePanel.clear();
		}
		mapTable = Component.table().map("tableId");
		// Define attributes of the dynamically created table	
		mapTable.ve("rendered", getAttributeELNot("showingDefaultTable"), Boolean.class);
		// Add all columns; if table contains more than 5 columns, add a fixed
		// width to each column and create a horizontal scroll bar; table has
		// a parent panel containing the scrolling element
		int tableWidth = 0;
		boolean useHorizScroll = false;
		boolean hasIndexNodes = false;	// true: using row/column index
		if (CollectionUtils.isNotEmpty(indexNodes)) hasIndexNodes = true;
		
		// Start with any INDEX columns, when present
		if (hasIndexNodes) {
			// More than 5 columns, INDEX columns included, switches to fixed widths inside a
			// horizontally scrolling panel. For example, 3 INDEX plus 4 data columns gives 7, so
			// scrolling is used.
			useHorizScroll = (nodes.size() + indexNodes.size() > 5);
			for (MibNodeData node : indexNodes) {
				if (useHorizScroll) {
					String colName = node.getName();
					// Column width is 10 px per character of the name. For example, "ifDescr" (7
					// chars) gives 70 px, and tableWidth is the sum of all columns.
					int colWidth = colName.length() * 10;
					mapTable.column(colName, colName).style().width(colWidth).end();
					tableWidth += colWidth;
				} else
					mapTable.column(node.getName(), node.getName());
			}
		} else {
			useHorizScroll = (nodes.size() > 5);
		}
		//// Continue with node columns
		for (MibNodeData node : nodes) {
			if (useHorizScroll) {
				String colName = node.getName();
				int colWidth = colName.length() * 10;
				mapTable.column(colName, colName).style().width(colWidth).end();
				tableWidth += colWidth;
			} else
				mapTable.column(node.getName(), node.getName());
		}
		// Include row selection listener if in selector mode and only one column is being selected
		if (selectMode && nodes.size() == 1) mapTable.rowSelectListener(this);

		if (useHorizScroll) {
			PanelBuilder scrollChild = Component.panel().add(mapTable);
			tablePanel.style().widthPercent(100).overflow().X(OverFlowType.AUTO);
			tablePanel.add(scrollChild.style().width(tableWidth).end());
		} else tablePanel.add(mapTable);
		mapTable.dataModel(null).style(SkinType.DEFAULT);
		tablePanel.build();
		// The flag drives the "rendered" expressions of both tables, so exactly one of them is
		// visible.
		showingDefaultTable = false;
		
		return mapTable;
	}
	
	/**
	 * Create a dynamic resource when the user clicks on the Export/Download button.
	 * @param resourceName name of resource to be returned
	 * @return DynamicResource resource/records to be exported and/or downloaded
	 */
	@Override
	public DynamicResource onResourceRequest(String resourceName) throws Exception {
		DynamicResource exportedResource = null;
		try {
			// export the SNMP results table data
			exportedResource = exportDeviceResults((isTableNodes) ? mapTableModel : defaultMapTableModel);
		} catch (Exception e1) {
			e1.printStackTrace();
			Notify.getInstance().show(AlertType.WARN, "", msg.get(VIEW_MSG_CAT, "exportFailed")); //$NON-NLS-1$
		}
		
		return exportedResource;
	}

	/**
	 * Refresh the results by restarting the last read.  This event handler is invoked 
	 * when the user clicks the Refresh button. 
	 */
	public void refreshResults(ActionEvent event) {
		if (readNodes != null) {
			startRead(readNodes, isTableNodes);
		}
	}
	
	/**
	 * Invoke the updateAuthSettings() method in the parent controller to edit the
	 * SNMP authorization settings.
	 * @param event event invoking this method
	 */
	public void editAuth(ActionEvent event) {
		if (browserController != null) browserController.updateAuthSettings();
	}
	
	/**
	 * Close the browser and pass the selected node and index value to the selection listener.
	 * @param event event invoking this method
	 */
	public void selectResults(ActionEvent event) {
		try {
			if (!currentSelectedRows.isEmpty() && selectionListener != null) {
				browserController.close();
				// The selected row's INDEX cell is cast to Integer. A non-integer index throws
				// here and is caught below, after the browser has already been closed.
				int index = (Integer)currentSelectedRows.get(0).get(indexName);
				selectionListener.selectionCompleted(selectNode, index); 
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bean method for setting the selection by row(s) button disabled.
	 * @return boolean of whether the selection button should be disabled
	 */
	public boolean isSelectDisabled() {
		return (selectNode == null || currentSelectedRows.isEmpty());
	}

	/**
	 * Cancel reading service data called when the user clicks the Cancel button in the UI.
	 * @param event the cancel action
	 */
	public void cancelResults(ActionEvent event) {
		readingData = false;
		readGeneration++;
		browserController.setState(IEditorStateController.STATE.ENABLED);
		if (selectMode) browserController.close();	// close mib browser when running as Selector
	}
	
	/**
	 * Cancel the ResultsSelector.  This method is called when the user clicks the X button.
	 */
	public void cancelSelection(ActionEvent event) {
		if (selectionListener != null) {
			browserController.close();
			selectionListener.selectionCancelled();
		}
	}
	
	/**
	 * Return a value expression name for the specified attribute 
	 */
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}	
	/**
	 * Return the logical NOT value for a get (attribute)
	 */
	public String getAttributeELNot(String attribute) {	
		return EL.not(getELName(), attribute);
	}
	
	/* (non-Javadoc)
	 * Provide method to get the computed title on each retrieval
	 */
	public String getResultsTitle() {
		// resultsTitle is set in initiateResults(), so it is only shown once a node's data has
		// been taken.
		if (currMibNode != null)
			return resultsTitle;
		if (mibFileName != null) {
			return "Select a MIB node in " +mibFileName;
		}
		return "No MIB Selected";
	}	

	/** Table model containing the default property/value results data */
	public List<Map<String, Comparable<?>>> getDefaultMapTableModel() {
		return defaultMapTableModel;
	}
	
	/** Table model containing the multi-columned results data */
	public List<Map<String, Comparable<?>>> getMapTableModel() {
		return mapTableModel;
	}

	/** True: the default table is currently shown */
	public boolean isShowingDefaultTable() {
		return showingDefaultTable;
	}

	/** True: the MIB node info panel is currently shown */
	public boolean isShowNodeInfoPanel() {
		return showNodeInfoPanel;
	}
	
	/** Provide method for getting the current MIB file node data */
	public MibNodeData getCurrMibFileData() {
		return currMibNode;
	}

	/** 
	 * When the user selects a new MIB tree node, this method will be called.
	 * Remove any previous data; determine if valid data can be read from device
	 * for this new node, and if so, read that device data and populate the fields.
	 * @param treeNode	the selected MIB tree node
	 */
	@Override
	public void nodeSelectionChanged(MibTreeNode treeNode) {
		currTreeNode = treeNode;
		// readNodes is reset first, so Refresh does nothing until a new readable selection has
		// been made.
		readNodes = null;
		if (treeNode == null) {
			// Nothing is selected in MIB tree; clear panel and return to default
			clearResultsPanel();
			return;
		}
		// A MIB file node has no device data. Only the file name is kept for the "Select a MIB
		// node in ..." title.
		if (treeNode.getType() == MibTreeNodeType.FILE_NODE) {
			currMibNode = null;
			mibFileName = treeNode.getName();
			clearTableModels();
			showDefaultTable();
			return;
		} else {
			// Ensure INDEX->column query not performed for non-row/cell node selection
			if (CollectionUtils.isNotEmpty(indexNodes)) indexNodes.clear();
		}

		// Want to reload and display selected instance if panel is visible
		if (browserController.isResultsPanelVisible()) {
			// Perform an immediate refresh after a node is selected
			initiateResults(treeNode);
		}
	}
	
	/**
	 * Initiate reading the results for the current tree node, unless no node
	 * or a MIB file node is selected.
	 */
	public void initiate() {
		// File nodes are skipped, matching nodeSelectionChanged().
		if (currTreeNode != null && currTreeNode.getType() != MibTreeNodeType.FILE_NODE) {
			initiateResults(currTreeNode);
		}
	}
	
	/** 
	 * A node was selected in the tree; determine the kind of data for the node
	 * and start reading it; if the node holds neither tabular nor scalar data,
	 * show the default table.
	 * @param treeNode	the selected MIB tree node
	 */
	@SuppressWarnings("unchecked")
	private void initiateResults(MibTreeNode treeNode) {
		// Auth is checked before currMibNode changes, so a refused read leaves the title and
		// tables of the previous node in place.
		if (!checkDeviceAuth()) return;

		currMibNode = treeNode.getNodeData();
		selectNode = null;
		if (currMibNode != null) {
			String viewType = currMibNode.getViewType();
			clearTableModels();
			// For a TABLE node the columns come from its first child, the ROW entry. This assumes
			// the table node has at least one child.
			if (viewType.equals("TABLE")) {
				collectIndexNodes(treeNode.getChildren().get(0));
				// Data is a table
				readNodes = getChildNodesList(treeNode.getChildren().get(0), true);
				isTableNodes = true;
				if (!readNodes.isEmpty()) {
					buildMultiColumnTable(readNodes); // rebuild and start read
					startRead(readNodes, isTableNodes);
				} else {
					// With no readable columns the panel is emptied, and neither the default table
					// nor a read is started.
					tablePanel.clear();
					showingDefaultTable = false;
				}
			} else if (viewType.equals("ROW") || viewType.equals("COLUMN") || viewType.equals("INDEX")) {
				// Data may be tabular
				if (viewType.equals("ROW") || (selectMode && viewType.equals("COLUMN"))) {
					collectIndexNodes(treeNode); // ROW and COLUMN selected get index
				}
				readNodes = getChildNodesList(treeNode, true);
				isTableNodes = true;
				if (!readNodes.isEmpty()) {
					buildMultiColumnTable(readNodes); // rebuild and start read
					startRead(readNodes, isTableNodes);
				} else {
					tablePanel.clear();
					showingDefaultTable = false;
				}
			} else if (viewType.equals("SCALAR") || containsScalars(getChildNodesList(treeNode,false))) {
				readNodes = getScalarNodes(treeNode);
				// Can display only simple value results in a default table
				if (!showingDefaultTable) {
					tablePanel.clear();
					tablePanel.add(defaultTable);
					tablePanel.build();
					showingDefaultTable = true;
				}
				isTableNodes = false;
				if (!readNodes.isEmpty()) {
					startRead(readNodes, isTableNodes);
				}
			} else { 
				// MIB node is not defined as readable or gettable
				showDefaultTable();
			}
			// currMibNode is non-null here, so the title always names the selected node once a
			// read has been initiated.
			if (currMibNode != null) 
				resultsTitle = msg.get(VIEW_MSG_CAT, "title") + " " + currMibNode.getName();
		}
	}
	
	/**
	 * Return the nodes of the children, optionally only those defined as readable
	 * and not INDEX; a node without children returns its own data.
	 * @param treeNode
	 * @return list of nodes (data) or empty list
	 */
	private List<MibNodeData> getChildNodesList(MibTreeNode treeNode, boolean checkReadable) {
		List<MibNodeData> mibNodes = Lists.newArrayList();
		// A leaf node returns its own data, so a selected COLUMN reads just that column.
		if (treeNode.getChildren() == null) {
			MibNodeData mibNode = treeNode.getNodeData();
			if (checkReadable) {
				if (isNodeReadable(mibNode)) mibNodes.add(mibNode);
			} else mibNodes.add(mibNode);
		} else {
			for (MibTreeNode child : treeNode.getChildren()) {
				MibNodeData mibNode = child.getNodeData();
				if (checkReadable) {
					// INDEX children are left out here. collectIndexNodes() supplies them
					// separately, so they are not read twice.
					if (isNodeReadable(mibNode) && !mibNode.getViewType().equals("INDEX")) {
						mibNodes.add(mibNode);
					}
				} else mibNodes.add(mibNode);
			}
		}
		
		return mibNodes;
	}
	/**
	 * Based on the selected node, collect any INDEX columns for this row or
	 * column, which node has been selected as well.
	 */
	private void collectIndexNodes(MibTreeNode treeNode) {
		indexNodes = Lists.newArrayList();
		String viewType = treeNode.getNodeData().getViewType();
		if (viewType.equals("ROW")) {
			for (MibTreeNode child : treeNode.getChildren()) {
				MibNodeData mibNode = child.getNodeData();
				if (mibNode.getViewType().equals("INDEX")) {
					indexNodes.add(mibNode);
				}
			}
		} else if (viewType.equals("COLUMN")) {
			// A COLUMN under a non-ROW parent collects nothing and leaves selectNode null, so
			// Select stays disabled.
			MibTreeNode parentNode = (MibTreeNode)treeNode.getParent();
			viewType = parentNode.getNodeData().getViewType();
			if (viewType.equals("ROW")) {
				selectNode = treeNode.getNodeData();
				for (MibTreeNode child : parentNode.getChildren()) {
					MibNodeData mibNode = child.getNodeData();
					if (mibNode.getViewType().equals("INDEX")) {
						// With several INDEX columns, the last one found becomes indexName, and
						// selectResults() returns only that value.
						indexName = mibNode.getName();	// record the last INDEX
						indexNodes.add(mibNode);
					}
				}
			}
		}
	}

	
	/**
	 * Return the nodes that are defined as scalar and readable from the children nodes.
	 * @param treeNode
	 * @return list of scalar nodes (data) or empty list
	 */
	private List<MibNodeData> getScalarNodes(MibTreeNode treeNode) {
		List<MibNodeData> mibNodes = Lists.newArrayList();
		if (treeNode.getChildren() == null) {
			MibNodeData mibNode = treeNode.getNodeData();
			if (mibNode.getViewType().equals("SCALAR") && isNodeReadable(mibNode)) {
				mibNodes.add(mibNode);
			}
		} else {
			for (MibTreeNode child : treeNode.getChildren()) {
				MibNodeData mibNode = child.getNodeData();
				if (mibNode.getViewType().equals("SCALAR") && isNodeReadable(mibNode)) {
					mibNodes.add(mibNode);
				}
			}
		}
		
		return mibNodes;
	}
	
	/**
	 * Return TRUE if any of the specified children are type SCALAR.
	 * @param nodes list of children to be tested
	 * @return true if >= one node is SCALAR
	 */
	private boolean containsScalars(List<MibNodeData> nodes) {
		if (nodes == null || nodes.size() == 0) return false;
		
		for (MibNodeData node : nodes) {
			if (node.getViewType().equals("SCALAR")) return true;
		}
		
		return false;
	}
	
	
	/**
	 * Return TRUE if the specified node is readable.
	 * @param mibNode MibNodeData to be tested
	 * @return boolean true: node is readable
	 */
	private boolean isNodeReadable(MibNodeData mibNode) {
		// Missing access is treated as unreadable, and a warning is shown for each such node.
		// Since callers test every child, one selection can raise several notices.
		if (mibNode.getAccess() == null || mibNode.getAccess().trim().length() == 0) {
			Notify.getInstance().show(AlertType.WARN, msg.get(VIEW_MSG_CAT, "msgTitle"), "Not a valid access specified on node: "
				+ mibNode.getName() + " (" + mibNode.getOid() + ")", 3);
			return false;
		} else {
			// Any access value other than these three counts as readable, read-write and
			// read-create included.
			return (!mibNode.getAccess().equals("accessible-for-notify")
				&& !mibNode.getAccess().equals("not-accessible")
				&& !mibNode.getAccess().equals("write-only"));
		}
	}
	
	/**
	 * Clear all tables and return to default display; variable settings:
	 * currTreeNode = null
	 * currMibNode = null
	 * mibFileName = null
	 * mapTableModel and defaultMapTableModel cleared
	 */
	private void clearResultsPanel() {
		mibFileName = null;
		currTreeNode = null;
		currMibNode = null;
		clearTableModels();
		showDefaultTable();
	}
	
	/**
	 * Clear the table data models.
	 */
	private void clearTableModels() {
		if (mapTableModel != null) mapTableModel.clear();
		if (defaultMapTableModel != null) defaultMapTableModel.clear();
	}
	
	/*
	 * Show the default table, ensuring it isn't currently shown 
	 */
	private void showDefaultTable() {
		if (!showingDefaultTable) {
			tablePanel.clear();
			tablePanel.add(defaultTable);
			tablePanel.build();
			showingDefaultTable = true;
		}
	}

	/**
	 * Start the service call to receive the device data.
	 * Can't call directly in UI thread, so call via the ServiceExecutor,
	 * which will put thread in a pool and execute accordingly. 
	 * @param mibNodes the MIB nodes for which snmp Gets are performed
	 * @param isTableNodes true: readTable() else readProperties(); readTable()
	 * 			is invoked when reading at a tables leaf level; when any other
	 * 			level, a readProperties() is used
	 */
	private void startRead(List<MibNodeData> mibNodes, boolean isTableNodes) {
		if (!checkDeviceAuth()) return;

		// Only one read runs at a time. A Refresh or a node change while a read is in flight is
		// ignored, not queued.
		if (!readingData) {
			ScheduledItem scheduleItem = new ScheduledItem();
			// The service call runs through the ServiceExecutor after a 500 ms delay. The result
			// comes back to serviceAction() because this panel is passed as the callback.
			scheduleItem.setDelay(500);
			scheduleItem.setUnits(TimeUnit.MILLISECONDS);

			// readingData is set before the call is scheduled, so isButtonsDisabled() and the
			// loading image already reflect the pending read.
			readingData = true;
			final int generation = ++readGeneration;
			IServiceCallback callback = new IServiceCallback() {
				@Override
				public void serviceAction(IServiceEvent event) {
					if (generation == readGeneration) DeviceResultsPanel.this.serviceAction(event);
				}
			};
			browserController.setState(IEditorStateController.STATE.DISABLED);
			if (isTableNodes) {
				// INDEX nodes collected for a ROW or selected COLUMN are passed along, so each row
				// carries its index values as extra columns.
				if (CollectionUtils.isNotEmpty(indexNodes)) {
					ServiceExecutor.schedule(callback, scheduleItem).call(dataService).readTable(mibNodes, indexNodes);
				} else {
					ServiceExecutor.schedule(callback, scheduleItem).call(dataService).readTable(mibNodes);
				}
			}
			else {
				ServiceExecutor.schedule(callback, scheduleItem).call(dataService).readProperties(mibNodes);
			}
		}
	}
	
	/**
	 * Return TRUE if the device can be read: a given DeviceAuth must have an
	 * ip address, and in selector mode a DeviceAuth is required.
	 * @return true = device ip address is valid
	 */
	private boolean checkDeviceAuth() {
		// A DeviceAuth without an IP blocks every read. The notice is shown at most twice
		// (noIpWarnCount 0 and 1); later attempts fail silently.
		if (deviceAuth != null && (deviceAuth.getIp() == null)) {
			if (noIpWarnCount < 2) {
				Notify.getInstance().show(AlertType.INFO, msg.get(VIEW_MSG_CAT, "msgTitle"), //$NON-NLS-1$
						msg.get(VIEW_MSG_CAT, "noIpAddress"), 4);
				noIpWarnCount++;
			}
			return false;
		} else if (selectMode && deviceAuth == null) {
			return false;
		} else return true;
	}
	
	/**
	 * When the service action is completed, display the results in the default property
	 * or the map table.
	 * @param event Service event driving this method
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serviceAction(IServiceEvent event) {
		// A result is only applied while readingData is still true. Replies of a cancelled or
		// superseded read are dropped before they reach this method.
		if (event.isSuccess() && readingData) {
			DeviceResultsParams retParams = (DeviceResultsParams)event.getResult();
			if (retParams.isSuccess()) {
				if (retParams.isTableData()) {
					// An empty tabular reply keeps the previous mapTableModel. A non-empty reply
					// replaces the whole list reference instead of filling the existing list.
					if (CollectionUtils.isNotEmpty(retParams.getDisplayData())) {
						mapTableModel = retParams.getDisplayData();
						mapTable.dataModel(mapTableModel);
					}
				} else {
					// A property reply always replaces the default model, even when it is empty.
					defaultMapTableModel = retParams.getDisplayData();
					defaultTable.dataModel(defaultMapTableModel);
				}
			} else Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "msgTitle"),
					retParams.getResponse().getMessage());
		} else Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "msgTitle"), 
				"Service call to get device data failed."); //$NON-NLS-1$
		// The flag is cleared and the editor re-enabled on every path, success or failure, so the
		// buttons never stay disabled after a reply.
		readingData = false;
		browserController.setState(IEditorStateController.STATE.ENABLED);
	}
	
	/**
	 * Export the Device (SNMP Properties or Map Table) Results to a resource to 
	 * either be downloaded or saved (downloaded for the user to do something
	 * with).
	 * @param resultsData the table data to be saved
	 * @return DynamicResource containing the SNMP results, or null.
	 * @exception Exception error occurring while processing
	 */
	private DynamicResource exportDeviceResults(List<Map<String, Comparable<?>>> resultsData) throws Exception {
		
		PrintWriter writer = null;
		DynamicResource exportedData = null;
		// Nothing is exported when there are no rows. The download then receives a null resource.
		if (CollectionUtils.isEmpty(resultsData)) return null;

		// A DeviceAuth IP takes priority over the plain deviceIp in the file name, for example
		// "MibResults-10.0.0.1.csv".
		String ipInfo = (deviceAuth != null) ? deviceAuth.getIp() : deviceIp;
		String exportName = "MibResults-"+ipInfo+".csv"; //$NON-NLS-1$
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			writer = new PrintWriter(new BufferedOutputStream(outStream));
			if (isTableNodes) {
				exportTableRecords(writer, resultsData);
			} else {
				exportPropertyRecords(writer, resultsData);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (writer != null) {
				writer.flush();     
				writer.close();
			}
			throw e;
		} finally {
			// The resource is built from the bytes only after flush and close. The finally block
			// also runs after a failure, but the exception is rethrown, so that resource is never
			// returned.
			if (writer != null) {
				writer.flush();     
				writer.close();
				exportedData = new DynamicResource(exportName, outStream.toByteArray());
			}
		}

		return exportedData;
	}
	
	/**
	 * Write the Device property results records to a file.
	 * @param writer object writing the records
	 * @param resultsData the report records
	 */
	private void exportPropertyRecords(PrintWriter writer, 
			List<Map<String, Comparable<?>>> resultsData) {

		
		if (CollectionUtils.isEmpty(resultsData)) {
			return;
		}		
		writer.println("\"oid\",\"name\",\"value\""); //$NON-NLS-1$
		for (int i = 0; i < resultsData.size(); i++) {
			Map<String, Comparable<?>> rowData = resultsData.get(i);

			writer.print("\""+rowData.get("OID")+"\",");
			writer.print("\""+rowData.get("Property")+"\",");
			// Double quotes in values become single quotes so the quoted CSV field stays intact.
			// OID and Property are written unescaped.
			writer.print("\""+rowData.get("Value").toString().replace('"', '\'')+"\"");
			
			writer.println();
		}
	}
	
	/**
	 * Write the Device tabular results records to a file.
	 * @param writer object writing the records
	 * @param resultsData the report records
	 */
	private void exportTableRecords(PrintWriter writer, 
			List<Map<String, Comparable<?>>> resultsData) {

		
		if (CollectionUtils.isEmpty(resultsData)) {
			return;
		}	
		// The export column order matches the table, INDEX columns first, so each row lines up
		// with its header.
		List<MibNodeData> exportCols = readNodes;
		writer.print("\"instance\"");
		if(CollectionUtils.isNotEmpty(indexNodes)){
			exportCols = Lists.newArrayList(indexNodes);
			exportCols.addAll(readNodes);
		}
		for (int i = 0; i < exportCols.size(); i++) {
			MibNodeData node = exportCols.get(i);
			writer.print(',');
			writer.print("\""+node.getName().replace('"', '\'')+"\"");
		}
		writer.println();
		
		// The second line holds OIDs: the selected node's OID under "instance", then each column's
		// OID.
		writer.print("\""+currMibNode.getOid()+"\"");
		for (int i = 0; i < exportCols.size(); i++) {
			MibNodeData node = exportCols.get(i);
			writer.print(',');
			writer.print("\""+node.getOid()+"\"");
		}
		writer.println();		
		
		for (int i = 0; i < resultsData.size(); i++) {
			// The instance column is a 1-based row counter, not the SNMP instance suffix.
			writer.print("\""+(i+1)+"\"");
			Map<String, Comparable<?>> rowData = resultsData.get(i);
			for (int j = 0; j < exportCols.size(); j++) {
				String colKey = exportCols.get(j).getName();
				writer.print(','); // separate from the previous column
				Object data = rowData.get(colKey);
				// A missing cell is exported as an empty quoted field, keeping the column count
				// the same in every row.
				String s = (data != null ? data.toString() : "");   // export a blank when null data               
				writer.print("\""+s.replace('"', '\'')+"\"");					
			}
			writer.println();
		}
		writer.println();
	}

	/* (non-Javadoc)
	 * A table row has been selected or unselected, either user or programmatically.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		try {
			if (e.isRowSelected()) {
				currentSelectedRows = e.getCurrentSelection();
			} else currentSelectedRows.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * When run as MibResultsSelector, the button panel renders the Refresh, Select,
	 * Cancel, Close and Auth buttons instead of the export buttons.
	 * @param selectMode true = set as Selector
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	/**
	 * Set the IMibResultsSelectionListener to receive the results selection;
	 * when cancelled, the listener's selectionCancelled() is called.
	 */
	public void setSelectionListener(IMibResultsSelectionListener listener) {
		selectionListener = listener;
	}
	
	/**
	 * Called when results panel is used as an MIB Results Selector;
	 * Accept the SnmpDeviceAuth for the node being selected from.
	 * @param auth	SnmpDeviceAuth containing params for SNMP Get.
	 */
	public void setDeviceAuth(SnmpDeviceAuth auth) {
		deviceAuth = auth;
	}
}
