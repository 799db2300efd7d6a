/*
 * Base for bean object editors shown in a popup. It keeps the entity type and oid as a pair, the
 * create parameters and the DSI write service. The constructor registers the editor in
 * ComponentRegistry under "boeditorId" plus an instance number, and getEL builds EL expressions
 * against that same name. setPopupReference links the popup and registers the editor as its close
 * hook.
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
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public abstract class ABeanObjectEditor implements IAsyncComponent<UIComponent>, IPopupContext, IPopupCloseHook {

    /**
     * Prefix of the registry name; the instance number is appended, so the default name is
     * "boeditorId0".
     */
    private static final String CID = "boeditorId";
    protected BeanObject model;
    protected IPopupPanel<?, ?> popup;
    protected IDSIWriteService service;
    protected IBOCreateParams params;
    protected Tuples.T2<String, String> typeOid;
    private String cidInstance;

    /**
     * Uses instance 0, so every editor built this way gets the same registry name.
     */
    protected ABeanObjectEditor(String entityType, String oid, IBOCreateParams params) {
        this(entityType, oid, params, 0);
    }

    /**
     * The write service comes from ServiceFactory, and registration under cidInstance happens
     * last, after every field is set.
     */
    protected ABeanObjectEditor(String entityType, String oid, IBOCreateParams params, int instance) {
        this.params = params;
        this.typeOid = Tuples.t(entityType, oid);
        this.service = ServiceFactory.get(IDSIWriteService.class);
        cidInstance = CID + instance;
        ComponentRegistry.register(cidInstance, this);
    }

    /**
     * Registers this editor as the popup's close hook, so the argument must not be null.
     */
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

    /**
     * The oid is the second element (e1) of the pair; the entity type is the first (e0).
     */
    public String getOID() {
        return typeOid.e1;
    }

    protected String getEntityType() {
        return typeOid.e0;
    }

    /**
     * Replaces the pair but leaves the registry name unchanged.
     */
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
}
