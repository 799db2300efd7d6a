/*
 * Builds and drives a JSF service tree view whose EL expressions resolve back to this controller,
 * because the constructor registers it under "servTreeId". initDataModel loads the root
 * ServiceTreeNode for the first entity in the handler's current selection. getComponent then
 * builds a header slot, a left panel holding the toolbar and the tree, and a content view that
 * subclasses supply. Queries such as isServiceSelected, isAuditEnabled and onAudit read the
 * selection through the inherited getSelectedNode. The ISCService is fetched lazily and then kept
 * in the service field.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.audit.AuditPanelViewer;
import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

/**
 * Abstract tree controller over ServiceTreeNode items, where U is the per-node user object that
 * the tree markup reads through item.userObject.
 */
public abstract class AbstractServiceTree<U extends AbstractTreeUserObject> extends
        AbstractTreeController<ServiceTreeNode, U> implements
        IAsyncComponent<UIComponent>, IServiceTree {

    public static final String MSG_CAT = "service.editor";

    /**
     * JavaScript snippet for an onclick handler; the %s is filled with the anchor placed after '#'
     * in the help path.
     */
    public static final String BASE_HELP_FORMAT = "window.open('/nvhelp/#%s','helpwindow','width=750,height=600');";

    /**
     * Style class returned by getGroupLeftSC for the left panel; it is static and not final, so a
     * change affects every instance.
     */
    protected static String SC_CNT_LEFT = "etGrpPan";

    /**
     * Returned by getHelpOnClick and bound as the help button's onclick script.
     */
    String editorHelp;

    ISCService service;

    protected ServiceTreeNode serviceNode, currentContext;

    /**
     * Bound to the tree's rendered attribute; it defaults to false, so the tree stays hidden until
     * something sets it.
     */
    protected boolean treeVisible;

    protected Tree tree;

    protected IDataSourceHandler<List<BeanEntity>> handler;

    protected ISEController controller;

    protected IMessages msg;

    /**
     * Registration must precede any EL evaluation against "servTreeId", and calling service() here
     * fills the service cache up front.
     */
    protected AbstractServiceTree(
            IDataSourceHandler<List<BeanEntity>> handler,
            ISEController controller) {
        this.handler = handler;
        this.controller = controller;
        msg = MessageFactory.load("localization.services_messages");
        ComponentRegistry.register("servTreeId", this);
        service();
    }

    @Override
    public void initDataModel() {
        try {
            // Only the first selected entity is used; if the selection is empty or the lookup
            // fails, the exception is caught below.
            serviceNode = service().getServiceTree(
                    handler.getCurrentSelection().get(0).getEntityID());
        } catch (Throwable t) {
            // Failures are only printed, so serviceNode keeps its previous value, and getRootName
            // returns null if nothing was ever loaded.
            t.printStackTrace();
        }

    }

    public String getRootName() {
        if (serviceNode != null) {
            return serviceNode.getName();
        }
        return null;
    }

    @Override
    public UIComponent getComponent() {
        // The tree is rebuilt on every call and kept in the tree field; the controller's context
        // menu id is passed down to each node's content.
        tree = buildTree("::::" + controller.getContextMenu().getId());
        UIComponent cnt = Component
                .panel()
                .styleClass(getGroupLeftSC())
                .add(getTreePanelBar()) // pb
                .add(Component.panel()
                        .id("serviceTypeScrollpnl")
                        .styleClass("etMrgTop10 mxSize oflwAuto").add(tree)) // leftPanel
                .build();

        // Layout order is the header (null by default), then the left panel, then the subclass
        // content view.
        return Component
                .panel()
                .add(getHeaderContent())
                .add(cnt)
                .add(getContentView())
                .build();
    }

    /**
     * Hook that subclasses override to supply a header component.
     */
    public UIComponent getHeaderContent() {
        return null;
    }

    public String getGroupLeftSC() {
        return SC_CNT_LEFT;
    }

    /**
     * The legend and refresh buttons are disabled whenever refreshRendered is false; the base
     * isRefreshRendered always returns false, so both stay disabled unless a subclass overrides
     * it.
     */
    protected PanelBarBuilder getTreePanelBar() {
        return Component
                .panelBar()
                .itemGroup()
                .add(Component
                        .button()
                        .image(ButtonImageType.HELP)
                        .ve("onclick",
                                EL.get("servTreeId", "helpOnClick"),
                                String.class))
                .add(Component
                        .button()
                        .image(ButtonImageType.STAR)
                        .title(msg.get(MSG_CAT, 10))
                        .actionListener(EL.get("servTreeId", "onLegend"))
                        .ve("disabled", EL.not("servTreeId", "refreshRendered"),
                                Boolean.class)).divider()
                .add(Component
                        .button()
                        .image(ButtonImageType.REFRESH)
                        .title(msg.get(MSG_CAT, 11))
                        .ve("disabled", EL.not("servTreeId", "refreshRendered"),
                                Boolean.class).actionListener(EL.get("servTreeId", "onRefresh")))
                .end();
    }

    protected abstract UIComponent getContentView();

    public String getHelpOnClick() {
        return editorHelp;
    }

    public boolean isRefreshRendered() {
        return false;
    }

    /**
     * No-op hook that onRefresh calls; subclasses override it to reload.
     */
    public void refreshTree() {
    }

    public void onRefresh(ActionEvent e) {
        refreshTree();
    }

    public boolean isTreeVisible() {
        return treeVisible;
    }

    protected Tree buildTree(String menuId) {

        // The two children use complementary rendered conditions on memberNode, so a member node
        // shows a styled text decorator and any other node shows an image decorator.
        UIComponent decorator =
                Component
                        .panel()
                        .styleClass("decorator")
                        .add(Component
                                .panel()
                                .ve("rendered",
                                        "#{item.userObject.memberNode}",
                                        Boolean.class)
                                .ve("styleClass",
                                        "#{item.userObject.memberStyle}",
                                        String.class)
                                .add(Component
                                        .text()
                                        .ve("value",
                                                "#{item.userObject.memberDecorator}",
                                                String.class)))
                        .add(Component
                                .image()
                                .ve("rendered",
                                        "#{not item.userObject.memberNode}",
                                        Boolean.class)
                                .ve("value",
                                        "#{item.userObject.nodeDecorator}",
                                        String.class)).build();

        // The tree's value is bound to the controller's "model" property; each node gets content
        // tied to userObject.id with the given menu id, plus an icon.
        return (Tree) Component
                .tree()
                .ve("rendered", EL.get("servTreeId", "treeVisible"),
                        Boolean.class)
                .ve("value", EL.get("servTreeId", "model"),
                        DefaultTreeModel.class)
                .add(Component
                        .treeNode()
                        .addContent(this, "userObject.id", menuId, "id",
                                decorator)
                        .addIcon(
                                Component
                                        .image()
                                        .ve("value",
                                                "#{item.userObject.icon}",
                                                String.class))).build();

    }

    public boolean isServiceSelected() {
        // Only nodes of type SERVICE_INSTANCE count as a selected service.
        return (getSelectedNode() != null) && (getSelectedNode().getType() == ServiceTreeNode.Type.SERVICE_INSTANCE);
    }

    /**
     * A selected service instance shows its own text, other nodes show message 1 with the text as
     * a parameter, and no selection yields "".
     */
    public String getNodeTitle() {
        if (getSelectedObject() != null) {
            if (isServiceSelected()) {
                return getSelectedObject().getText();
            }
            return msg.get(MSG_CAT, 1, new String[]{getSelectedObject().getText()});
        }
        return "";
    }

    public void onLegend(ActionEvent e) {
        controller.viewController()
                .display(new GenericPopup(msg.get(MSG_CAT, 12), "/images/contextmenu/tick-shield.png", new LegendPanel()));
    }

    /**
     * Audit is allowed only for nodes whose edit state is EXISTING; with no selection it returns
     * false.
     */
    public boolean isAuditEnabled() {
        if (getSelectedNode() != null) {
            return (getSelectedNode().getEditState() == ServiceTreeNode.EditState.EXISTING);
        }
        return false;
    }

    /**
     * Requires a selected node whose data is a ServiceNode; its OID keys the audit popup.
     */
    public void onAudit(ActionEvent e) {
        ServiceNode data = (ServiceNode) (getSelectedNode().getData());
        controller.viewController()
                .display(AuditPanelViewer.createPopup(
                        MessageFactory.load("localization.audit_messages"),
                        data.getOID()));
    }

    @Override
    public String getControllerName() {
        return "servTreeId";
    }

    /**
     * Model updates pushed through this interface are ignored here.
     */
    @Override
    public void updateModel(List<ServiceTreeNode> model) {
    }

    @Override
    public String getLoadingText() {
        return null;
    }

    /**
     * The lookup runs on the first call and the cached instance is returned after that.
     */
    public ISCService service() {
        if (service == null) {
            service = ServiceFactory.get(ISCService.class);
        }
        return service;
    }

}
