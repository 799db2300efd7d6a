/*
 * Tree controller that shows the service discovery hierarchy for a service definition or a
 * discovery group and turns the checked task nodes into the selection on a ServiceDiscoveryData
 * model. Instances are obtained through ComponentRegistry under CONTROLLER, which is also the EL
 * prefix the tree bindings use. showModelFor installs a placeholder root and submits an async job.
 * onAsyncExecute fetches the nodes, with the group taking precedence, and either sets the real
 * root or records an error in the tuple. renderView reports that error and makes the tree visible.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.sc.model.DiscoveryHierarchyNode;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ServiceDiscoveryTree extends AbstractTreeController<DiscoveryHierarchyNode, DiscoveryHierachyUserObject>
        implements ICustomComponent<UIComponent>, IController, IAsyncView<Tuples.T2<String, NVSError>> {
    static Log LOG = Logger.getLogger(ServiceDiscoveryTree.class);
    /**
     * Serves as both the registry key and the EL name that buildTree binds treeVisible and model
     * through.
     */
    private static final String CONTROLLER = "serviceDiscoveryTree";

    private ISvcDiscService service;
    private Tree serviceTypeTree;
    private DiscoveryHierarchyNode root;
    private boolean treeVisible;
    private String serviceDefOid;
    private String groupOid;
    private IDataSourceHandler<List<BeanEntity>> handler;

    /**
     * groupOid is reset explicitly because the instance comes from registerOrGet, and initialize
     * reads that field.
     */
    public static ServiceDiscoveryTree create(IDataSourceHandler<List<BeanEntity>> parentHandler) {
        ServiceDiscoveryTree view = (ServiceDiscoveryTree) ComponentRegistry.registerOrGet(CONTROLLER,
                new ServiceDiscoveryTree());
        view.groupOid = null;
        view.initialize(null, parentHandler);
        return view;
    }

    public static ServiceDiscoveryTree create(String groupOid, String serviceDefOid,
            IDataSourceHandler<List<BeanEntity>> parentHandler) {
        ServiceDiscoveryTree view = (ServiceDiscoveryTree) ComponentRegistry.registerOrGet(CONTROLLER,
                new ServiceDiscoveryTree());
        // Must be set before initialize, which decides from this field whether to load.
        view.groupOid = groupOid;
        view.initialize(serviceDefOid, parentHandler);
        return view;
    }

    private void initialize(String serviceDefOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this.serviceDefOid = serviceDefOid;
        this.handler = parentHandler;
        try {

            this.service = getService();
            // The tree is hidden and any existing root cleared before a new load starts.
            treeVisible = false;
            root = getRoot();
            if (root != null) {
                setRoot(null, null);
            }
            // With neither id the tree stays empty and hidden until showModelFor is called.
            if (StringUtils.isNotEmpty(serviceDefOid) || StringUtils.isNotEmpty(groupOid)) {
                this.showModelFor(groupOid, serviceDefOid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showModelFor(String serviceDefOid) {
        showModelFor(null, serviceDefOid);
    }

    public void showModelFor(String groupOid, String serviceDefOid) {
        try {
            // The placeholder root uses the name "*", which the user object ignores on check
            // changes, and has a single loading child.
            DiscoveryHierarchyNode rootNode = new DiscoveryHierarchyNode("*", "ROOT", "ROOT", false, false,
                    0);
            rootNode.add(
                    new DiscoveryHierarchyNode("Loading Service Hierarchy ...", "LOADING", "", false, false, 0));
            setRoot(rootNode, DiscoveryHierachyUserObject.class);
            // The fields are set before the async submit because onAsyncExecute reads them, not
            // the tuple's first element.
            this.groupOid = groupOid;
            this.serviceDefOid = serviceDefOid;
            // the hierarchy is loaded in onAsyncExecute and shown in renderView
            NVThreadService.asyncSubmit(this, new Tuples.T2<String, NVSError>(serviceDefOid, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ISvcDiscService getService() {
        if (service == null) {
            service = ServiceFactory.get(ISvcDiscService.class);
        }
        return service;
    }

    @Override
    public String getControllerName() {
        return CONTROLLER;
    }

    @Override
    public void updateModel(List<DiscoveryHierarchyNode> nodes) {
    }

    @Override
    public UIComponent getComponent() {
        // The tree is rebuilt on each call and wrapped in a 282-pixel-high padded panel with a
        // scrollable inner panel.
        this.serviceTypeTree = buildTree();
        HtmlPanelGroup group = Component.panel().style().height(282).padding(new int[] { 5, 5, 5, 5 }).end()
                .add(Component.panel().id("serviceTypeScrollpnl").styleClass("mxSize oflwAuto")
                        .add(serviceTypeTree).<UIComponent>build())
                .build();
        return group;
    }

    /**
     * Walks the tree breadth-first and collects distinct task OIDs of selected nodes. For example,
     * three selected nodes with OIDs a, a and b give the list [a, b] and return true.
     */
    public boolean validate(ServiceDiscoveryData model) {
        Set<String> tasks = null;
        if (this.getRoot() != null) {
            DiscoveryHierarchyNode root = this.getRoot();
            Enumeration<DiscoveryHierarchyNode> en = root.breadthFirstEnumeration();
            while (en.hasMoreElements()) {
                DiscoveryHierarchyNode node = en.nextElement();
                if (node.isSelected() && node.getTaskDefinitionOID() != null) {
                    if (tasks == null) {
                        tasks = Sets.newHashSet();
                    }
                    tasks.add(node.getTaskDefinitionOID());
                }
            }
        }
        if (tasks != null) {
            model.setSelectedTaskOids(Lists.newArrayList(tasks));
        } else {
            // With no selection the model gets null rather than an empty list, and validate
            // returns false.
            model.setSelectedTaskOids(null);
        }
        return CollectionUtils.isNotEmpty(tasks);
    }

    private Tree buildTree() {
        // Each node shows a checkbox only when its item has a taskDefinitionOID; the checkbox is
        // an immediate partial submit that calls the user object's onNodeCheckChange.
        return Component.tree().ve("rendered", EL.get(CONTROLLER, "treeVisible"), Boolean.class)
                .ve("value", EL.get(CONTROLLER, "model"), DefaultTreeModel.class)
                .add(Component.treeNode()
                        .addContent(Component.panel().styleCSS("display: inline-block;")
                                .add(Component.addEventPhase(Component.checkbox(null).partialSubmit(true).immediate(true)
                                        .ve("value", "#{item.checked}", Boolean.class)
                                        .ve("rendered", EL.notEmpty("item", "taskDefinitionOID"), Boolean.class)
                                        .valueChangeListener("#{item.userObject.onNodeCheckChange}")))
                                .add(Component.text().ve("value", "#{item.userObject.text}", String.class))))
                .build();

    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public boolean isTreeVisible() {
        return treeVisible;
    }

    @Override
    public void onAsyncExecute(Tuples.T2<String, NVSError> t2) {
        try {
            // A group id takes precedence over the service definition. The method uses the service
            // field set in initialize, not getService, so initialize must run first.
            SimpleModelParams<DiscoveryHierarchyNode> result = this.groupOid != null
                    ? service.getDiscoveryTreeNodesForGroup(this.groupOid)
                    : service.getDiscoveryTreeNodes(this.serviceDefOid);
            if (result.isSuccess()) {
                List<DiscoveryHierarchyNode> modelNodes = result.getModel();
                // The first returned node becomes the root.
                DiscoveryHierarchyNode rootNode = modelNodes.get(0);
                setRoot(rootNode, DiscoveryHierachyUserObject.class);
            } else {
                NVSError error = result.getResponse();
                // Failures, including thrown errors below, are stored in the tuple's second
                // element for renderView.
                t2.set(1, error);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            t2.set(1, NVSError.create(NVSErrorType.ERROR, t.getMessage()));
        }

    }

    @Override
    public void renderView(Tuples.T2<String, NVSError> t2) {
        // The tree is made visible even after an error; the placeholder root from showModelFor
        // then stays in place.
        if (t2.e1 != null) {
            Notify.getInstance().error("Unable to load hierarchy", t2.e1.getMessage());
        }
        this.treeVisible = true;
    }

}
