/*
 * Service tree specialised for previewing changes. initDataModel subscribes to the preview topic
 * and fetches a preview tree for the handler's first selected entity, and getContentView builds
 * the detail pane: a type/status/modified form, a read-only preview text tab and a service view
 * snap-in. Preview messages arrive one by one. A partial message marks a single node existing and
 * stores its preview text, while the final one unsubscribes, replaces the whole preview map and
 * resets every node below the root. nodeSelected rejects membership nodes and nodes still pending
 * preview by restoring the previously selected node. All view bindings resolve through the
 * "servTreeId" root.
 */
package com.obviro.netview.app.service.editor.services;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.app.service.editor.services.vo.ServiceTreeUserObject;
import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.sc.ISCTopics;
import com.obviro.nvsi.sc.model.PreviewPayload;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;
import com.icesoft.faces.component.DisplayEvent;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractServicePreviewTree<U extends AbstractTreeUserObject> extends AbstractServiceTree<U>
        implements IMessageListener<Topic> {
    /**
     * Prefix for EL paths into the selected node's data. For example, DATA_EL + "serviceType"
     * gives "selectedNode.data.serviceType".
     */
    protected static final String DATA_EL = "selectedNode.data.";
    protected static final String SC_CNT_RIGHT = "etCntRight etPrvCntRight";

    protected HtmlPanelGroup contentRoot;
    /**
     * Maps a node id to its preview text, and stays null until the first preview message arrives.
     */
    protected Map<String, String> previewModel;
    protected ServiceViewSnap sv;
    protected String treePanelTitle;

    protected AbstractServicePreviewTree(IDataSourceHandler<List<BeanEntity>> handler, ISEController controller) {
        super(handler, controller);

    }

    @Override
    public void initDataModel() {
        // The listener is registered before the preview is requested. Any failure, including
        // get(0) on an empty selection, is only printed and leaves serviceNode as it was.
        try {
            ListenerFactory.getInstance().registerListener(ISCTopics.PREVIEW_TOPIC, this);
            serviceNode = this.service().getPreview(this.handler.getCurrentSelection().get(0).getEntityID());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public ServiceViewSnap getServiceView() {
        return sv;
    }

    /**
     * @return Service tree user-object class for this tree
     */
    protected abstract Class<U> getUserObjectType();

    @Override
    protected UIComponent getContentView() {
        // The snap-in must exist before nodeSelected runs below, because nodeSelected sets its
        // dropinOID and refreshes it.
        sv = new ServiceViewSnap();
        sv.skinType = SkinType.DEFAULT;
        UIComponent svc = sv.create(EL.chain("servTreeId", "serviceView"), null, null);

        // Without a preview tree, the tree stays hidden and no node is selected.
        if (serviceNode != null) {
            this.setRoot(serviceNode, this.getUserObjectType());
            this.treeVisible = true;
            this.setSelectedNode(serviceNode);
            // Refreshes the snap-in for the root. If the root is a membership node or still
            // pending preview, nodeSelected instead restores the previously tracked node.
            this.nodeSelected(serviceNode);
        }

        FormLayoutBuilder fl = formLayout().highlight(false).hideHints(true).localization(msg, "service.editor")
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT);

        FormLayoutBuilder.FormColumnBuilder fcb = fl.column();

        fcb.addField(
                text().ve("value", EL.get("servTreeId", DATA_EL + "serviceType"), String.class),
                "serviceType").addField(
                text().ve("value", EL.get("servTreeId", "serviceStatus"), String.class), "status").addField(
                text().ve("value", EL.get("servTreeId", DATA_EL + "lastModified"), Date.class), "lastModified");

        // Subclass hook that adds its fields before the column is closed.
        this.appendDetails(fcb);
        fcb.end();

        return panel()
                .styleClass(SC_CNT_RIGHT)
                .add(panelBar().titleGroup().iconVE(EL.get("servTreeId", "nodeIcon")).headingVE(
                        EL.get("servTreeId", "nodeTitle")).end().itemGroup().orientation(BarGroup.Orientation.RIGHT).add(
                        button().image(ButtonImageType.ALERT).title(msg.get("service.editor", 3)).ve("rendered",
                                EL.get("servTreeId", "auditEnabled"), Boolean.class).actionListener(
                                EL.get("servTreeId", "onAudit"))).end())
                .add(
                        panel().styleClass("etMrgTop10").add(
                                panelSection().heading(msg.get("service.editor", 20)).add(
                                        panel().styleClass("clearfix etMrgBot10").add(fl)).add(
                                        tabset().add(
                                                tab().label(msg.get("service.editor", 21)).add(
                                                        panel().styleCSS("width:100%; max-width:1000px;").add(
                                                                inputEditor().id("prevInpEditor").langSyntax(
                                                                        SyntaxMode.SERVICE_PREVIEW).height(300)
                                                                        .readonly(true).ve(
                                                                                "value",
                                                                                EL.get("servTreeId", "dataDetails"),
                                                                                String.class)))).add(
                                                tab().label(msg.get("service.editor", 22)).add(
                                                        panel().styleClass("previewDataPnl").add(svc))))))
                .build();
    }

    /**
     * Appends the details for this service (in the left-hand side form).
     * 
     * @param colInstance
     */
    protected void appendDetails(FormLayoutBuilder.FormColumnBuilder colInstance) {
    }

    @Override
    public String getGroupLeftSC() {
        // Adds the preview group class to the inherited left-container class.
        return SC_CNT_LEFT + " etPrvGrpPan";
    }

    public String getNodeIcon() {
        return (this.getSelectedNode() != null) ? ServiceTreeUserObject
                .iconForService(this.getSelectedNode()) : null;
    }

    public String getServiceStatus() {
        // The status's numeric value is used as the message index within "service.status".
        return this.getSelectedNode() != null ? this.msg.get("service.status", this
                .getSelectedNode().service().getStatus().value().intValue()) : null;
    }

    public String getDataDetails() {
        String retVal = null;
        // Preview text is shown only for service-instance nodes; other nodes, and any node before
        // the first message, yield null.
        if (this.previewModel != null && this.getSelectedNode() != null
                && this.getSelectedNode().getType() == ServiceTreeNode.Type.SERVICE_INSTANCE) {
            retVal = this.previewModel.get(this.getSelectedNode().getId());
        }

        return retVal;
    }

    @Override
    protected boolean isPreviousNodeTracked() {
        // Makes prevSelectedNode available, which nodeSelected falls back to for rejected nodes.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.obviro.netview.app.service.editor.services.AbstractServiceTree#nodeSelected
     * (com.obviro.nvsi.sc.model.ServiceTreeNode)
     */
    @Override
    public void nodeSelected(final ServiceTreeNode selectedNode) {
        // Membership nodes and nodes awaiting their preview cannot become the selection.
        if (selectedNode.getType() != ServiceTreeNode.Type.MEMBERSHIP
                && selectedNode.getEditState() != ServiceTreeNode.EditState.PENDING_PREVIEW) {

            this.sv.dropinOID = selectedNode.getId();
            this.sv.refresh();
            this.setSelectedNode(selectedNode);

        } else {
            this.setSelectedNode(prevSelectedNode);
        }
    }

    /**
     * @return the service type of the tree's root service
     */
    public String getTreePanelTitle() {
        // The title is cached once a model exists. Before that it stays null and is tried again on
        // the next call.
        if (this.treePanelTitle == null) {
            if (this.getModel() != null) {
                this.treePanelTitle = ((ServiceTreeNode) this.getModel().getRoot()).service().getServiceType();
            }
        }
        return treePanelTitle;
    }

    @Override
    protected PanelBarBuilder getTreePanelBar() {
        return panelBar().titleGroup().icon(msg.get("service.editor", 2)).headingVE(
                EL.get("servTreeId", "treePanelTitle")).end();

    }

    public void displayMenu(DisplayEvent event) {
    }

    @Override
    public void onMessage(Message message) {
        // The payload is cast without a check, so a payload of another type throws
        // ClassCastException.
        PreviewPayload pl = (PreviewPayload) message.getPayload();
        // Messages that arrive before the tree model exists are dropped.
        if (getModel() != null) {
            if (!pl.isComplete) {
                // A partial message names one node by currentOid, and an id not found in the tree
                // is ignored.
                ServiceTreeNode node = (ServiceTreeNode) TreeUtil.findTreeNode(this.getModel(), pl.currentOid);
                if (node != null) {
                    node.setEditState(ServiceTreeNode.EditState.EXISTING);
                    if (this.previewModel == null) {
                        this.previewModel = Maps.newHashMap();
                    }
                    this.previewModel.put(pl.currentOid, pl.currentPreview);
                    // User objects are rebuilt from the node's root so the tree reflects the
                    // changed edit state.
                    this.buildUserObjects((ServiceTreeNode) node.getRoot(), this.getUserObjectType());
                }

            } else {
                // The final message unsubscribes, so later preview messages no longer reach this
                // tree.
                ListenerFactory.getInstance().removeListener(ISCTopics.PREVIEW_TOPIC, this);

                // The full preview map replaces every entry collected from partial messages.
                this.previewModel = ((PreviewPayload) message.getPayload()).previewData;
                // Only the root's descendants are reset; the root keeps its current edit state.
                this.clearState(getRoot().getChildren());
                this.buildUserObjects(this.getRoot(), this.getUserObjectType());
            }
        }
    }

    /**
     * Marks the given nodes and all their descendants as existing.
     */
    private void clearState(Collection<ServiceTreeNode> children) {
        // A null or empty collection ends the recursion, whose depth equals the tree's depth.
        if (CollectionUtils.isNotEmpty(children)) {
            for (ServiceTreeNode n : children) {
                n.setEditState(ServiceTreeNode.EditState.EXISTING);
                if (n.getChildCount() > 0) {
                    clearState(n.getChildren());
                }
            }
        }

    }
}
