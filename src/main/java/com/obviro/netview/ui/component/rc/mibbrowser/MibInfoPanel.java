/*
 * Shows details of whatever is selected in a MIB tree: either a MIB file's info text, or a node's
 * attributes, description, comments, variables and valid values. getComponent builds the component
 * tree once and binds every field, title, table and iframe URL to EL expressions on this
 * controller's registered name, so the getters are read at render time. nodeSelectionChanged and
 * setMibFileData only store the selection in fields, and the rendered flags switch between the
 * file panel and the node panel. The URL getters turn the current texts into registered session
 * resources for the iframes. Instances come from create, which registers the controller and loads
 * the messages that the labels and titles use.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import static com.obviro.netview.ui.builder.Component.formLayout;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.panelSection;
import static com.obviro.netview.ui.builder.Component.tab;
import static com.obviro.netview.ui.builder.Component.table;
import static com.obviro.netview.ui.builder.Component.tabset;
import static com.obviro.netview.ui.builder.Component.text;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.nvsi.mib.model.MibValidValueData;
import com.obviro.nvsi.mib.model.MibVariableData;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.text.DateFormat;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Acts as the component, as the EL controller its own bindings resolve against, and as the tree
 * listener that updates the bound fields.
 */
public class MibInfoPanel implements ICustomComponent<UIComponent>, IController, IMibTreeListener {
    /**
     * Name the instance is registered under and the prefix of every EL expression built by
     * getAttributeEL, so the registry key and the bindings must match.
     */
    static final String CONTROLLER = "mibInfoPanel";

    /**
     * Message categories: file-level texts such as the title labels, and node-level texts such as
     * form labels, tab labels and table headings.
     */
    static final String VIEW_MSG_CAT_FILEINFO = "view.mibbrowser.mibinfo";
    static final String VIEW_MSG_CAT_NODEINFO = "view.mibbrowser.mibnodeinfo";

    private IMessages msg;
    private PanelBuilder rootPanel;

    private String fileInfoTitle; // Used as Section Title text when MIB file info is displayed
    private String nodeInfoTitle; // Used as Section Title text when MIB node info is displayed

    // Backing fields for MIB file info
    private MibFileData currMibFileData;

    // Backing fields for MIB node info
    private MibNodeData currMibNodeData;
    /**
     * Decides which sub panel renders. It is false after a file node is selected and true after
     * any other node.
     */
    private boolean showNodeInfoPanel;
    private String nodeName;
    private String nodeOid;
    private String nodeType;
    private String nodeStatus;
    private String nodeSyntax;
    private String nodeAccess;
    private String nodeDescription;
    private String nodeComments;
    private List<MibVariableData> nodeVariables;
    private List<MibValidValueData> nodeValidValues;

    /**
     * Session id used as the owner of the registered text resources.
     */
    private String session;

    /**
     * Registering before use lets EL expressions naming CONTROLLER reach this instance. The
     * registry's return value is cast back, so callers get whatever the registry holds for that
     * name.
     */
    public static MibInfoPanel create() {
        MibInfoPanel view = (MibInfoPanel) ComponentRegistry.register(CONTROLLER, new MibInfoPanel());
        view.initialize(null);
        return view;
    }

    /**
     * Loads the MibBrowser message bundle. If that throws, the stack trace is printed and
     * execution continues.
     */
    private void initialize(IMibSelectionRequester selectionRequestor) {
        try {
            this.msg = MessageFactory.loadByType("MibBrowser");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public UIComponent getComponent() {
        // Built lazily on the first call and cached. Later calls build again from the same
        // builders, so the layout is fixed after the first call and only the EL-bound values
        // change.
        if (rootPanel == null) {
            try {
                // file info components
                int iFrameNodeInfoHeight = 220;
                // The iframe source is evaluated through EL, so each render calls getMibInfoURL
                // and shows the text for the current file.
                IFrameBuilder iframe = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).height(410)
                        .widthPercent(100).veURL(getAttributeEL("mibInfoURL"));
                IFrameBuilder iframeNodeDesc = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).height(220)
                        .widthPercent(100).veURL(getAttributeEL("nodeDescriptionURL"));
                IFrameBuilder iframeNodeComments = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG)
                        .height(220).widthPercent(100).veURL(getAttributeEL("nodeCommentsURL"));

                // build MIB node info components
                final FormLayoutBuilder nodeInfoForm = formLayout().id("mibNodeInfoForm")
                        .localization(msg, VIEW_MSG_CAT_NODEINFO).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column()
                        .widthPercent(60)
                        .addField(text().ve("value", getAttributeEL("nodeName"), String.class), "name")
                        .addField(text().ve("value", getAttributeEL("nodeOid"), String.class), "oid")
                        .addField(text().ve("value", getAttributeEL("nodeType"), String.class), "type").end().column()
                        .widthPercent(40)
                        .addField(text().ve("value", getAttributeEL("nodeStatus"), String.class), "status")
                        .addField(text().ve("value", getAttributeEL("nodeSyntax"), String.class), "syntax")
                        .addField(text().ve("value", getAttributeEL("nodeAccess"), String.class), "access").end();

                // Four tabs on top with the first selected: description iframe, comments iframe,
                // variables table and valid-values table. Their labels come from keys tab1 to
                // tab4.
                final TabSetBuilder nodeInfoTabSet = tabset().tabsTop().selected(0).retain().style().height(360).end();
                TabBuilder builder;

                builder = tab().label(msg.get(VIEW_MSG_CAT_NODEINFO, "tab1"))
                        .add(panel().style().bgColor(WebColor.WHITE).end().add(iframeNodeDesc));
                nodeInfoTabSet.add(builder);

                builder = tab().label(msg.get(VIEW_MSG_CAT_NODEINFO, "tab2"))
                        .add(panel().style().bgColor(WebColor.WHITE).end().add(iframeNodeComments));
                nodeInfoTabSet.add(builder);

                builder = tab().label(msg.get(VIEW_MSG_CAT_NODEINFO, "tab3"))
                        .add(panel().add(buildNodeVariablesTable()));
                nodeInfoTabSet.add(builder);

                builder = tab().label(msg.get(VIEW_MSG_CAT_NODEINFO, "tab4"))
                        .add(panel().add(buildNodeValidValuesTable()));
                nodeInfoTabSet.add(builder);

                // create file info panel and nodeinfo panel
                PanelBuilder fileInfoPanel = panel().style().margin(5, 5, 5, 5).end()
                        .ve("rendered", getAttributeELNot("showNodeInfoPanel"), Boolean.class)
                        .add(panel().style().bgColor(WebColor.WHITE).end().add(iframe));

                // The file panel is bound to the negation of the same flag, so exactly one of the
                // two panels renders for a given value of showNodeInfoPanel.
                PanelBuilder nodeInfoPanel = panel()
                        .ve("rendered", getAttributeEL("showNodeInfoPanel"), Boolean.class).add(nodeInfoForm)
                        .add(nodeInfoTabSet);

                // The section heading is bound to getPanelTitle, so it follows the same flag as
                // the panels.
                this.rootPanel = panel().style().margin(5, 5, 5, 5).end()
                        .add(panelSection().headingVE(getAttributeEL("panelTitle")).add(fileInfoPanel)
                                .add(nodeInfoPanel));
            } catch (Throwable t) {
                // Any failure while building leaves an error label carrying the exception message
                // as the cached root, so build below still returns a component.
                t.printStackTrace();
                rootPanel = panel().add(label().error().value(t.getMessage()));
            }
        }

        return rootPanel.build();
    }

    // Build node variables table (name,oid)
    private BeanTableBuilder buildNodeVariablesTable() {
        // Sortable name/oid table over getNodeVariables, seven rows per page. A null list comes
        // from clearNodeInfoPanel.
        return table().bean("nodeVariablesTable").sort(true)
                .column("name", msg.get("view.mibbrowser.mibnodeinfo", "table.colName"))
                .column("oid", msg.get("view.mibbrowser.mibnodeinfo", "table.colOid"))
                .modelEL(getAttributeEL("nodeVariables")).paginated(7).style(SkinType.DEFAULT);
    }

    // Build node valid values table (name, value)
    private BeanTableBuilder buildNodeValidValuesTable() {
        // Same layout as the variables table, but over getNodeValidValues with name/value columns.
        return table().bean("nodeValidValuesTable").sort(true)
                .column("name", msg.get("view.mibbrowser.mibnodeinfo", "table.colName"))
                .column("value", msg.get("view.mibbrowser.mibnodeinfo", "table.colValue"))
                .modelEL(getAttributeEL("nodeValidValues")).paginated(7).style(SkinType.DEFAULT);
    }

    /*
     * Property get methods
     */

    public String getAttributeEL(String attribute) {
        // Builds an EL expression that names the given property on the controller registered as
        // CONTROLLER.
        return EL.get(getELName(), attribute);
    }

    public String getAttributeELNot(String attribute) {
        // Negated form of getAttributeEL, used for the file panel's rendered flag.
        return EL.not(getELName(), attribute);
    }

    // File Info (multi line text area)
    public String getFileInfoTitle() {
        // fileInfoTitle is only set when setMibFileData gets non-null data. Without current file
        // data, the fixed text is returned instead.
        if (currMibFileData != null) {
            return fileInfoTitle;
        }

        // No selected mibfile info
        return "No MIB Selected";
    }

    public String getMibInfoURL() {
        // The session id is fetched once, on the first call, and reused afterwards.
        if (session == null) {
            session = NVManager.getSessionId();
        }
        // Each call registers under the same name "mibInfo" with the current text, so the iframe
        // follows the latest file. A single space is registered when there is no file, so a
        // resource still exists.
        if (currMibFileData != null) {
            String mibFileInfo = currMibFileData.getInfoText();
            return NVResourceProvider.register(session, "mibInfo", ResourceType.TEXT_DYNAMIC, mibFileInfo + "\n",
                    true);
        } else {
            return NVResourceProvider.register(session, "mibInfo", ResourceType.TEXT_DYNAMIC, " ", true);
        }
    }

    /**
     * Same pattern as getMibInfoURL, registering nodeDescription under "nodeDesc" with a trailing
     * newline, or a single space when it is null.
     */
    public String getNodeDescriptionURL() {
        if (session == null) {
            session = NVManager.getSessionId();
        }
        if (nodeDescription != null) {
            return NVResourceProvider.register(session, "nodeDesc", ResourceType.TEXT_DYNAMIC, nodeDescription + "\n",
                    true);
        } else {
            return NVResourceProvider.register(session, "nodeDesc", ResourceType.TEXT_DYNAMIC, " ", true);
        }
    }

    /**
     * Same pattern again, registering nodeComments under "nodeComm".
     */
    public String getNodeCommentsURL() {
        if (session == null) {
            session = NVManager.getSessionId();
        }
        if (nodeComments != null) {
            return NVResourceProvider.register(session, "nodeComm", ResourceType.TEXT_DYNAMIC, nodeComments + "\n",
                    true);
        } else {
            return NVResourceProvider.register(session, "nodeComm", ResourceType.TEXT_DYNAMIC, " ", true);
        }
    }

    // Node Info (individual readonly text fields)
    public boolean isShowNodeInfoPanel() {
        return showNodeInfoPanel;
    }

    /**
     * Depends on the file data rather than the node, so with no file set this returns the fixed
     * text even while a node is shown.
     */
    public String getNodeInfoTitle() {
        if (currMibFileData != null) {
            return nodeInfoTitle;
        }

        // No selected mibfile info
        return "No MIB Selected";
    }

    /**
     * Follows the panel flag. Both branches give "No MIB Selected" when currMibFileData is null.
     */
    public String getPanelTitle() {
        if (showNodeInfoPanel) {
            return getNodeInfoTitle();
        }

        return getFileInfoTitle();
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeOid() {
        return nodeOid;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public String getNodeSyntax() {
        return nodeSyntax;
    }

    public String getNodeAccess() {
        return nodeAccess;
    }

    public String getNodeDescription() {
        return nodeDescription;
    }

    public String getNodeComments() {
        return nodeComments;
    }

    public List<MibVariableData> getNodeVariables() {
        return nodeVariables;
    }

    public List<MibValidValueData> getNodeValidValues() {
        return nodeValidValues;
    }

    // File Info (multi line text area)
    public void setMibFileData(MibFileData mibFileData) {
        // Builds a title such as name, last-updated label, date in the default locale's default
        // style, then SMI label and version. For example "IF-MIB", an update date and version 2
        // give "IF-MIB <label>: <date> <label> 2". With null data the old title stays but is no
        // longer returned.
        currMibFileData = mibFileData;
        if (currMibFileData != null) {
            fileInfoTitle = currMibFileData.getName() + " "
                    + msg.get(VIEW_MSG_CAT_FILEINFO, "title.lastUpdated") + ": "
                    + DateFormat.getDateInstance().format(currMibFileData.getLastUpdated()) + " "
                    + msg.get(VIEW_MSG_CAT_FILEINFO, "title.smiVersion") + " " + currMibFileData.getSmiVersion();
        }
    }

    public MibFileData getCurrMibFileData() {
        return currMibFileData;
    }

    /*
     * Tree Listener implementation Methods
     */
    @Override
    public void nodeSelectionChanged(MibTreeNode treeNode) {
        // A null selection drops the file data and node fields. showNodeInfoPanel keeps its value,
        // and both title getters then return "No MIB Selected".
        if (treeNode == null) {
            currMibFileData = null;
            clearNodeInfoPanel();
            return;
        }
        // A file node only flips the flag. The file's data arrives through setMibFileData, and the
        // previous node's fields stay set while hidden.
        if (treeNode.getType() == MibTreeNodeType.FILE_NODE) {
            showNodeInfoPanel = false;
        } else {
            showNodeInfoPanel = true;
            updateNodeInfoPanel(treeNode);
        }
    }

    private void updateNodeInfoPanel(MibTreeNode treeNode) {
        // Clearing first means a node without node data shows empty fields and a title that is
        // just the tree node's name.
        clearNodeInfoPanel();

        nodeInfoTitle = treeNode.getName();
        currMibNodeData = treeNode.getNodeData();
        if (currMibNodeData != null) {
            if (currMibNodeData.getOid() != null) {
                // For example, name "ifTable" with OID "1.3.6.1.2.1.2.2" gives the title "ifTable
                // (1.3.6.1.2.1.2.2)".
                nodeInfoTitle += " (" + currMibNodeData.getOid() + ")";
            }

            nodeName = currMibNodeData.getName();
            nodeOid = currMibNodeData.getOid();
            nodeType = currMibNodeData.getType();
            nodeStatus = currMibNodeData.getStatus();
            nodeSyntax = currMibNodeData.getSyntax();
            nodeAccess = currMibNodeData.getAccess();
            nodeDescription = currMibNodeData.getDescription();
            nodeComments = currMibNodeData.getComment();
            // The lists are the node data's own references, read by the tables through EL.
            nodeVariables = currMibNodeData.getVariables();
            nodeValidValues = currMibNodeData.getValuesConstraints();
        }
    }

    /**
     * Resets every bound node field and nodeInfoTitle. currMibNodeData and showNodeInfoPanel are
     * left as they are.
     */
    private void clearNodeInfoPanel() {
        nodeName = null;
        nodeOid = null;
        nodeType = null;
        nodeStatus = null;
        nodeSyntax = null;
        nodeAccess = null;
        nodeDescription = null;
        nodeComments = null;
        nodeVariables = null;
        nodeValidValues = null;
        nodeInfoTitle = null;
    }

}
