/*
 * Backs the selection side of a MIB browser: it shows details of the file or node picked in the
 * tree and keeps a table of nodes the user has chosen, then hands them back to whoever asked. The
 * tree drives it through nodeSelectionChanged, which refreshes the node fields and the
 * addSelectionDisabled flag, and the JSF view reads all of these through EL expressions built
 * under the controller name. Add puts the current node into nodeSelections and into
 * selectionLookup under the MIB name joined to the OID, and a row's Delete button removes it from
 * both. Done groups the looked-up node data per MIB name, passes that map to the requester and
 * closes the browser, while Cancel only notifies the requester and closes.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Acts as view builder, EL controller bean and tree listener at once, so the instance that builds
 * the components also answers their value bindings and button actions; every EL expression built
 * here names CONTROLLER, the key create registers this instance under.
 */
@SuppressWarnings("unchecked")
public class MibSelectionPanel implements ICustomComponent<UIComponent>, IController, IMibTreeListener {

    /**
     * Serves both as the registry key in create and as the bean name inside every expression from
     * getAttributeEL, so changing it changes both at once.
     */
    static final String CONTROLLER = "mibSelectionPanel";
    /**
     * Message categories looked up in msg: file header labels, node form labels, and selection
     * table and button labels respectively.
     */
    static final String VIEW_MSG_CAT_FILEINFO = "view.mibbrowser.mibinfo";
    static final String VIEW_MSG_CAT_NODEINFO = "view.mibbrowser.mibnodeinfo";
    static final String VIEW_MSG_CAT_SELECTIONINFO = "view.mibbrowser.mibselection";

    private IMessages msg;
    private PanelBuilder rootPanel;

    private String fileInfoTitle; // "Last Updated" and "SMI Version" messages
    private String nodeInfoTitle; // "Node information" title Oid for selected Node if available in brackets after name
    private MibFileData currMibFileData; // Current MIB File being viewed
    private MibNodeData currMibNodeData; // Selected MIB Node Data
    private boolean showNodeInfoPanel; // To turn on and off for selected file versus node
    private String nodeName;
    private String nodeOid;
    private String nodeType; // same as the SMI Terminology, eg MODULE-IDENTITY, OBJECT-TYPE etc
    private String nodeStatus;
    private String nodeSyntax;
    private String nodeAccess;
    private String nodeDescription;
    private String nodeComments;
    /**
     * Starts true so Add stays off until a node of an allowed type is chosen; it is set false only
     * in updateNodeInfoPanel or when the current node's row is deleted.
     */
    private boolean addSelectionDisabled = true;
    /**
     * Holds only the last value isDoneSelectionDisabled computed; no handler sets it.
     */
    private boolean doneSelectionDisabled = true;

    /**
     * Null when create was given no requester; each handler checks it before acting.
     */
    private IMibSelectionRequester selectionRequester;

    // MIB node types allowed to be selected
    private List<String> selectableTypes;
    // Table of nodes selected
    private List<NodeSelectionRow> nodeSelections;
    // The end result lookup fully populated by MibFile and list of MibNodes per file
    private Map<String, List<MibNodeData>> selectedMibNodes;
    /**
     * Maps the MIB name concatenated with the node OID, with no separator, to the node data of
     * each row in nodeSelections; it keeps Add off for a node already chosen and supplies the node
     * data on Done.
     */
    private Map<String, MibNodeData> selectionLookup;

    /**
     * Closed after Done or Cancel has told the requester the outcome.
     */
    private IMibBrowserController browserController;

    // ==========================================================
    // == Factory ==
    // ==========================================================
    public static MibSelectionPanel create(IMibSelectionRequester selectionRequestor, IMibBrowserController browserController) {
        // Registration comes before initialize, so the instance is already reachable under
        // CONTROLLER while its messages and selection state are set up.
        MibSelectionPanel view = (MibSelectionPanel) ComponentRegistry.register(CONTROLLER, new MibSelectionPanel());
        view.initialize(selectionRequestor, browserController);
        return view;
    }

    /**
     * Selection state is only created when a requester is given. Without a requester, the add,
     * done and cancel handlers do nothing, and nodeSelections stays null, which keeps the
     * Done button disabled.
     */
    private void initialize(IMibSelectionRequester selectionRequestor, IMibBrowserController browserController) {
        try {
            // Any failure here, including one from getAllowedTypes, is only printed and leaves the
            // later fields unset; a failed message load leaves msg null.
            msg = MessageFactory.loadByType("MibBrowser");
            this.browserController = browserController;
            if (selectionRequestor != null) {
                selectionRequester = selectionRequestor;
                // These allowed types are matched against a node's syntax in updateNodeInfoPanel,
                // not against its type.
                selectableTypes = selectionRequester.getAllowedTypes();
                nodeSelections = Lists.newArrayList();
                selectedMibNodes = Maps.newHashMap();
                selectionLookup = Maps.newHashMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================================
    // == IController ==
    // ==========================================================
    @Override
    public String getELName() {
        return CONTROLLER;
    }

    // ==========================================================
    // == ICustomComponent ==
    // ==========================================================
    @Override
    public UIComponent getComponent() {
        // Components are described once and kept in rootPanel; each later call still asks the
        // cached builder to build.
        if (this.rootPanel == null) {
            try {
                // Read-only form whose fields show the current node's name, OID, type and syntax
                // through EL bindings to the getters, in a 60/40 two-column split; status, access,
                // description and comments are held in fields but not bound here.
                FormLayoutBuilder nodeInfoForm = Component
                        .formLayout()
                        .id("mibNodeInfoForm")
                        .localization(msg, "view.mibbrowser.mibnodeinfo")
                        .highlight()
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column()
                        .widthPercent(60)

                        .addField(Component
                                .inputText("name")
                                .readonly(true)
                                .ve("value", this.getAttributeEL("nodeName"), String.class))
                        .addField(Component
                                .inputText("oid")
                                .readonly(true)
                                .ve("value", this.getAttributeEL("nodeOid"), String.class))
                        .end()
                        .column()
                        .widthPercent(40)
                        .addField(Component
                                .inputText("type")
                                .readonly(true)
                                .ve("value", this.getAttributeEL("nodeType"), String.class))
                        .addField(Component
                                .inputText("syntax")
                                .readonly(true)
                                .ve("value", this.getAttributeEL("nodeSyntax"), String.class))
                        .end();

                // Stacks, top to bottom, the file header label, the node form, the selection table
                // title, the table and the button row. The header label is bound to
                // getFileInfoTitle, so it switches to the fallback text whenever no file is set.
                this.rootPanel = Component
                        .panel()
                        .add(Component
                                .panel()
                                .style()
                                .margin(5, 5, 5, 5)
                                .end()
                                .add(Component
                                        .panel()
                                        .style()
                                        .margin(2, 2, 2, 2)
                                        .widthPercent(98)
                                        .end()
                                        .add(Component
                                                .label()
                                                .style()
                                                .color(WebColor.DIGG_BLUE)
                                                .widthPercent(100)
                                                .end()
                                                .bold()
                                                .ve("value", this.getAttributeEL("fileInfoTitle"), String.class)))

                        .add(nodeInfoForm)

                        .add(Component
                                .panel()
                                .style()
                                .margin(5, 5, 5, 5)
                                .end()
                                .add(Component
                                        .panel()
                                        .style()
                                        .margin(2, 2, 2, 2)
                                        .widthPercent(98)
                                        .end()
                                        .add(Component
                                                .label()
                                                .style()
                                                .color(WebColor.DIGG_BLUE)
                                                .widthPercent(100)
                                                .end()
                                                .bold()
                                                .ve("value", msg.get(VIEW_MSG_CAT_SELECTIONINFO, "tableTitle"), String.class)))
                        .add(this.buildNodeSelectionsTable())
                        .add(this.getButtonPanel())))
                ;

            } catch (Throwable e) {
                e.printStackTrace();
                // If building fails, an error label carrying the exception message replaces the
                // panel and is cached like a normal one, so the build is not retried.
                this.rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }

        }
        return this.rootPanel.build();
    }

    // ==========================================================
    // == Inner Panels ==
    // ==========================================================
    private UIComponent getButtonPanel() {
        // Two-column grid with the Add, Done and Cancel buttons beside a 200-wide empty panel. Add
        // and Done bind their disabled state to the flag getters; Cancel is always enabled, though
        // it does nothing without a requester.
        return Component
                .grid()
                .cols(2)
                .add(Component
                        .buttonGroup()
                        .addTitleButton(msg.get(VIEW_MSG_CAT_SELECTIONINFO, "selectBtn"), false, this.getAttributeEL("addSelection"), null)
                        .ve("disabled", this.getAttributeEL("addSelectionDisabled"), Boolean.class)
                        .end()
                        .addTitleButton(msg.get(VIEW_MSG_CAT_SELECTIONINFO, "doneBtn"), false, this.getAttributeEL("doneSelection"), null)
                        .ve("disabled", this.getAttributeEL("doneSelectionDisabled"), Boolean.class)
                        .end()
                        .addTitleButton(msg.get(VIEW_MSG_CAT_SELECTIONINFO, "cancelBtn"), false, this.getAttributeEL("cancelSelection"), null)
                        .end())
                .add(Component
                        .panel()
                        .style()
                        .width(200)
                        .end()
                )
                .build();

    }

    // ==========================================================
    // == Event Handlers ==
    // ==========================================================
    public void addSelection(ActionEvent event) {
        // Needs a requester and a current node; currMibFileData is read as well, so a file must
        // also have been set.
        if (selectionRequester != null && currMibNodeData != null) {
            String mibName = currMibFileData.getName();
            // The row's type column receives the node's syntax, the same value the allowed-types
            // check in updateNodeInfoPanel matched.
            NodeSelectionRow rowData = new NodeSelectionRow(mibName, currMibNodeData.getName(), currMibNodeData.getOid(), currMibNodeData.getSyntax());
            nodeSelections.add(rowData);
            selectionLookup.put(mibName + currMibNodeData.getOid(), currMibNodeData);
            // Turning Add off at once stops the same node being added twice; it comes back on only
            // by choosing the node again while it is absent from the lookup, or by deleting its
            // row while it is shown.
            this.addSelectionDisabled = true;
        }
    }

    public void doneSelection(ActionEvent event) {
        // Done only acts when this panel was created with a requester. Otherwise the click does
        // nothing.
        if (selectionRequester != null) {
            // Rows are grouped by MIB name in table order, each row's node data taken from
            // selectionLookup under the same joined key. Two rows from MYMIB and one from OTHER
            // give a map of two entries, holding lists of two and one.
            for (NodeSelectionRow nodeRow : nodeSelections) {
                String mibName = nodeRow.getMibName();
                List<MibNodeData> nodeDataList;
                if (selectedMibNodes.containsKey(mibName)) {
                    nodeDataList = selectedMibNodes.get(mibName);
                } else {
                    nodeDataList = Lists.newArrayList();
                    selectedMibNodes.put(mibName, nodeDataList);
                }
                nodeDataList.add(selectionLookup.get(mibName + nodeRow.getNodeOid()));
            }
            // The requester receives the very map object kept in selectedMibNodes.
            selectionRequester.selectionCompleted(selectedMibNodes);
            browserController.close();
        }
    }

    public void cancelSelection(ActionEvent event) {
        if (selectionRequester != null) {
            // The current selections are left as they are; only the requester is told and the
            // browser closed.
            selectionRequester.selectionCancelled();
            browserController.close();
        }
    }

    // ==========================================================
    // == Available Actions ==
    // ==========================================================
    public boolean isAddSelectionDisabled() {
        return this.addSelectionDisabled;
    }

    public boolean isDoneSelectionDisabled() {
        // This is recomputed on every EL read so the Done button follows the table contents
        // without any handler needing to update the flag. Without a requester nodeSelections is
        // null, which keeps Done disabled.
        this.doneSelectionDisabled = CollectionUtils.isEmpty(nodeSelections);
        return this.doneSelectionDisabled;
    }

    // ==========================================================
    // == Node Selections Table ==
    // ==========================================================
    private BeanTableBuilder buildNodeSelectionsTable() {
        // Bean table bound to nodeSelections, sortable and showing ten rows per page. The last
        // column reuses the nodeOid property only to host a Delete cell button whose clicks go to
        // tableActionSelections.
        return Component
                .table()
                .bean("nodeSelectionsTable")
                .sort(true)
                .column("mibName", msg.get(VIEW_MSG_CAT_SELECTIONINFO, "table.colMib"))
                .column("nodeName", msg.get(VIEW_MSG_CAT_SELECTIONINFO, "table.colName"))
                .column("nodeOid", msg.get(VIEW_MSG_CAT_SELECTIONINFO, "table.colOid"))
                .column("nodeType", msg.get(VIEW_MSG_CAT_SELECTIONINFO, "table.colType"))
                .column("nodeOid", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(this.getAttributeEL("tableActionSelections"), TableCellButton.CellButton.DELETE))
                .modelEL(this.getAttributeEL("nodeSelections"))
                .paginated(10)
                .style(SkinType.DEFAULT);
    }

    public void tableActionSelections(ActionEvent e) {
        try {
            // The cell button posts its action and row index as request parameters; a missing or
            // malformed value throws here and the outer catch drops the click without notice.
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
                case DELETE:
                    try {
                        if (CollectionUtils.isNotEmpty(nodeSelections)) {
                            // rowIndex is used directly as an index into nodeSelections; an
                            // out-of-range index throws and is reported through Notify.
                            NodeSelectionRow deletedObj = nodeSelections.remove(rowIndex);
                            String deleteKey = deletedObj.getMibName() + deletedObj.getNodeOid();
                            // Removing the key keeps selectionLookup in step with the table, so
                            // the node can be added again later.
                            selectionLookup.remove(deleteKey);
                            // If the deleted row is the node now shown, Add is re-enabled at once
                            // instead of waiting for the next tree selection.
                            if (currMibNodeData != null && deleteKey.equals(currMibFileData.getName() + currMibNodeData.getOid())) {
                                this.addSelectionDisabled = false;
                            }

                        }
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    ;
                    break;
            }
        } catch (Exception e1) {
            // nothing to do
        }
    }

    // =============================================================
    // == EL Access ==
    // =============================================================
    public String getAttributeEL(String attribute) {
        // Builds the EL expression for a property of this controller; every value, disabled and
        // action binding in the view comes from here.
        return EL.get(this.getELName(), attribute);
    }

    public String getAttributeELNot(String attribute) {
        return EL.not(this.getELName(), attribute);
    }

    // ==========================================================
    // == Properties ==
    // ==========================================================

    public String getFileInfoTitle() {
        // The fallback text covers the case of no file, since fileInfoTitle is not cleared when
        // setMibFileData gets null or the tree is cleared.
        if (this.currMibFileData != null) {
            return this.fileInfoTitle;
        } else {
            return "No MIB Selected";
        }
    }

    public boolean isShowNodeInfoPanel() {
        return showNodeInfoPanel;
    }

    public String getNodeInfoTitle() {
        // Same fallback as getFileInfoTitle; nodeInfoTitle itself is null after a file node is
        // chosen.
        if (this.currMibFileData != null) {
            return this.nodeInfoTitle;
        } else {
            return "No MIB Selected";
        }
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public String getNodeOid() {
        return this.nodeOid;
    }

    public String getNodeType() {
        return this.nodeType;
    }

    public String getNodeStatus() {
        return this.nodeStatus;
    }

    public String getNodeSyntax() {
        return this.nodeSyntax;
    }

    public String getNodeAccess() {
        return this.nodeAccess;
    }

    public String getNodeDescription() {
        return this.nodeDescription;
    }

    public String getNodeComments() {
        return this.nodeComments;
    }

    public List<NodeSelectionRow> getNodeSelections() {
        // Returns the live list, so the table and the handlers work on the same instance; it is
        // null when there is no requester.
        return this.nodeSelections;
    }

    public void setMibFileData(MibFileData mibFileData) {
        this.currMibFileData = mibFileData;
        if (currMibFileData != null) {
            // Header text, for example ">> MYMIB", then the lastUpdated label, ": ", the date in
            // the default locale's default date style, the smiVersion label and the version; msg
            // must already be loaded.
            this.fileInfoTitle = ">> "
                    + currMibFileData.getName()
                    + " "
                    + msg.get(VIEW_MSG_CAT_FILEINFO, "title.lastUpdated")
                    + ": "
                    + DateFormat.getDateInstance().format(currMibFileData.getLastUpdated())
                    + " "
                    + msg.get(VIEW_MSG_CAT_FILEINFO, "title.smiVersion")
                    + " "
                    + currMibFileData.getSmiVersion();
        }

    }

    public MibFileData getCurrMibFileData() {
        return this.currMibFileData;
    }

    // ==========================================================
    // == IMibTreeListener ==
    // ==========================================================

    @Override
    public void nodeSelectionChanged(MibTreeNode treeNode) {
        // Add is disabled first on every change; only updateNodeInfoPanel can turn it back on.
        addSelectionDisabled = true;

        if (treeNode == null) { // Clear = same as MibFileData being set to null
            this.currMibFileData = null;
            this.clearNodeInfoPanel();
            return;
        }

        if (treeNode.getType() == MibTreeNodeType.FILE_NODE) {
            // have a mibfile data so remove any mibnode data
            this.clearNodeInfoPanel();
        } else {
            // have MibNodeData

            this.showNodeInfoPanel = true;

            this.updateNodeInfoPanel(treeNode);

        }

    }

    private void updateNodeInfoPanel(MibTreeNode treeNode) {
        clearNodeInfoPanel(); // clear any previous panel data
        // The title starts with the tree node's name even when there is no node data; with data
        // and an OID it becomes, for example, ">> sysDescr (1.3.6.1.2.1.1.1)".
        this.nodeInfoTitle = ">> " + treeNode.getName();

        // The current node is replaced even when the tree node carries no data, in which case
        // addSelection does nothing until a node with data is chosen.
        this.currMibNodeData = treeNode.getNodeData();

        if (this.currMibNodeData != null) {

            if (this.currMibNodeData.getOid() != null) {
                this.nodeInfoTitle = nodeInfoTitle + " (" + this.currMibNodeData.getOid() + ")";
            }

            this.nodeName = this.currMibNodeData.getName();
            this.nodeOid = this.currMibNodeData.getOid();
            this.nodeType = this.currMibNodeData.getType();
            this.nodeStatus = this.currMibNodeData.getStatus();
            this.nodeSyntax = this.currMibNodeData.getSyntax();
            this.nodeAccess = this.currMibNodeData.getAccess();
            this.nodeDescription = this.currMibNodeData.getDescription();
            this.nodeComments = this.currMibNodeData.getComment();

            // Add is offered only when a requester supplied allowed types, the node's syntax is
            // one of them and the node is not yet in the table; otherwise it stays disabled from
            // nodeSelectionChanged. The lookup key reads currMibFileData, so a file must be set
            // first.
            if (selectableTypes != null && selectableTypes.contains(nodeSyntax)) {
                // Keep check compared with nodeSelections
                if (this.selectionLookup.containsKey(this.currMibFileData.getName() + this.nodeOid)) {
                    this.addSelectionDisabled = true;
                } else {
                    this.addSelectionDisabled = false;
                }
            }
        }
    }

    private void clearNodeInfoPanel() {
        // Resets only the displayed strings and the node title; currMibNodeData and
        // currMibFileData are kept.
        this.nodeName = null;
        this.nodeOid = null;
        this.nodeType = null;
        this.nodeStatus = null;
        this.nodeSyntax = null;
        this.nodeAccess = null;
        this.nodeDescription = null;
        this.nodeComments = null;
        this.nodeInfoTitle = null;
    }

    // ==========================================================
    // == NodeSelectionRow class ==
    // ==========================================================
    public static class NodeSelectionRow {

        /**
         * One table row whose properties the table reads by name; the row's node data is found in
         * selectionLookup under mibName joined to nodeOid.
         */
        private String mibName;
        private String nodeName;
        private String nodeOid;
        private String nodeType;

        public NodeSelectionRow(String mibName, String nodeName, String nodeOid, String nodeType) {
            super();
            this.mibName = mibName;
            this.nodeName = nodeName;
            this.nodeOid = nodeOid;
            this.nodeType = nodeType;
        }

        public String getMibName() {
            return mibName;
        }

        /**
         * Changing mibName or nodeOid after a row is added would stop Done and Delete from finding
         * its lookup entry.
         */
        public void setMibName(String mibName) {
            this.mibName = mibName;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeOid() {
            return nodeOid;
        }

        public void setNodeOid(String nodeOid) {
            this.nodeOid = nodeOid;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

    }

}
