/*
 * Tree-controller version of the bean object editor. It has the same registry name, popup hookup,
 * service and type/oid pair as the plain editor, plus two maps of child editors, one for
 * containments and one for associates. processModelChanges spreads a BeanObjectDelta to every
 * child editor, passing each one the parts filed under its own containment name. The controller
 * name is the registry name, so tree callbacks and getEL resolve to the same object.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

public abstract class ABeanObjectTreeEditor extends AbstractTreeController<BeanTreeNode, BeanTreeUserObject>
        implements IAsyncComponent<UIComponent>, IPopupContext, IPopupCloseHook {

    private static final String CID = "boeditorId";
    protected BeanObject model;
    protected IPopupPanel<?, ?> popup;
    protected IDSIWriteService service;
    protected IBOCreateParams params;
    protected Tuples.T2<String, String> typeOid;
    private String cidInstance;
    /**
     * Child editors for contained objects; only the values are read when changes are handed out,
     * so the keys do not affect dispatch.
     */
    protected Map<String, BeanObjectTreeContainedEditor> myContainmentEditors;
    /**
     * Child editors for associated objects, dispatched in the same way as the containment editors.
     */
    protected Map<String, BeanObjectTreeAssociateEditor> myAssociateEditors;

    protected ABeanObjectTreeEditor(String entityType, String oid, IBOCreateParams params) {
        this(entityType, oid, params, 0);
    }

    /**
     * Both maps are created before registration, so a registered editor never has null maps.
     */
    protected ABeanObjectTreeEditor(String entityType, String oid, IBOCreateParams params, int instance) {
        this.params = params;
        this.typeOid = Tuples.t(entityType, oid);
        this.service = ServiceFactory.get(IDSIWriteService.class);
        cidInstance = CID + instance;
        myContainmentEditors = Maps.newHashMap();
        myAssociateEditors = Maps.newHashMap();
        ComponentRegistry.register(cidInstance, this);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        this.popup.registerCloseHook(this);
    }

    public String getELName() {
        return cidInstance;
    }

    protected String getEL(String value) {
        return EL.get(cidInstance, value);
    }

    public String getOID() {
        return typeOid.e1;
    }

    protected String getEntityType() {
        return typeOid.e0;
    }

    protected void setTypeOID(String entityType, String oid) {
        typeOid = Tuples.t(entityType, oid);
    }

    @Override
    public String getLoadingText() {
        return MessageFactory.get("beanobject.loading");
    }

    public IDSIWriteService getService() {
        return service;
    }

    /**
     * Overridden only to forward to the superclass model.
     */
    @Override
    public DefaultTreeModel getModel() {
        return super.getModel();
    }

    /**
     * Returns the registry name, the same value as getELName.
     */
    @Override
    public String getControllerName() {
        return cidInstance;
    }

    /**
     * Does nothing; the node list passed in is ignored.
     */
    @Override
    public void updateModel(List<BeanTreeNode> nodes) {

    }

    /**
     * For each containment editor, passes the whole delta, then the removals found under the
     * editor's containment name, then replaces its ContainmentInfo if the delta has one for that
     * name. The lookups use the editor's current name, so the replacement happens last.
     */
    public void processModelChanges(BeanObjectDelta delta) {
        for (BeanObjectTreeContainedEditor boce : myContainmentEditors.values()) {
            boce.processModelChanges(delta);
            boce.processModelRemovals(delta.getRemovedContainment().get(boce.getContainmentInfo().name));
            if (delta.getContainmentInfo().get(boce.getContainmentInfo().name) != null) {
                boce.setContainmentInfo(delta.getContainmentInfo().get(boce.getContainmentInfo().name));
            }
        }
        // Associate editors get the added and then the removed associates under their name, and
        // their ContainmentInfo is replaced the same way.
        for (BeanObjectTreeAssociateEditor boae : myAssociateEditors.values()) {
            boae.processModelAdditions(delta.getAddedAssociates().get(boae.getContainmentInfo().name));
            boae.processModelRemovals(delta.getRemovedAssociates().get(boae.getContainmentInfo().name));
            if (delta.getContainmentInfo().get(boae.getContainmentInfo().name) != null) {
                boae.setContainmentInfo(delta.getContainmentInfo().get(boae.getContainmentInfo().name));
            }
        }
    }
}
