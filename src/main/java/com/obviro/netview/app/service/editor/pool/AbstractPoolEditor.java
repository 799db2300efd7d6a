/*
 * Base class for pool editing popups. The constructor registers the instance under a fixed control
 * id, loads localized messages, creates a blank "Pool" entity model, stores the data-source
 * handler and then calls the subclass's initialize hook. getComponent builds a two-state UI in
 * which one flag, read through EL on the registered id, decides whether the entity selector or the
 * subclass's editor panel is rendered. The same flag disables Save while the selector shows.
 * Subclasses switch that flag with showSelection and hideSelection, and reach inventory services
 * through the lazily fetched getDSI and getPool.
 */
package com.obviro.netview.app.service.editor.pool;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.pool.IPoolService;
import com.obviro.pool.domain.vo.PoolScope;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * One instance serves as UI factory, popup content and the selection callback of its own embedded
 * entity selector.
 */
public abstract class AbstractPoolEditor<T extends AbstractPoolEditor<T>> implements ICustomComponent<UIComponent>,
        IPopupContext, IEntitySelectorListener {
    /**
     * Registry key and EL root for every binding built here and in subclasses, so the expressions
     * resolve against the instance registered under it.
     */
    protected static final String CID = "poolEditCntrl";
    protected IPopupPanel<?, ?> popup;
    protected PoolScope scope;
    protected IMessages msg;

    private IDSIService dsiService;
    private IPoolService poolService;
    private IDataSourceHandler<List<BeanEntity>> handler;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    /**
     * Starts false, so the editor panel shows first. Subclasses in this package read it directly.
     */
    boolean selectorVisible;
    BeanEntity model;

    // *************************************************************************************
    // - INSTANTIATION
    // *************************************************************************************
    protected AbstractPoolEditor(PoolScope scope, IDataSourceHandler<List<BeanEntity>> handler) {
        // Registration comes before initialize so the instance can be found by id while subclasses
        // prepare their data.
        ComponentRegistry.register(CID, this);
        this.scope = scope;
        this.msg = MessageFactory.load("localization.services_messages");
        this.model = new BeanEntity();
        this.model.setEntityType("Pool");
        this.handler = handler;
        // Runs inside the superclass constructor, before subclass field initializers execute, so
        // an override must not rely on them. Any value it writes to a field that has an
        // initializer would be overwritten afterwards.
        initialize();
    }

    // *************************************************************************************
    // - PUBLIC METHODS
    // *************************************************************************************

    public BeanEntity getModel() {
        return model;
    }

    /**
     * @return the fully implemented editor's UI.
     */
    @Override
    public UIComponent getComponent() {
        // Kept in a field so showSelection can later retarget and reload it, which means
        // showSelection must not be called before getComponent has run.
        entitySelector = entitySelectionPanel(getSelectionEntityType()).listener(this).multiSelect(false);

        // Both inner panels sit in the same tab with complementary rendered conditions on
        // selectionVisible, so exactly one of them shows at a time.
        return panel().add(
                panel().size(700, 500).add(
                        tabset().add(
                                tab().label("General").add(
                                        panel().ve("rendered", EL.get(CID, "selectionVisible"), Boolean.class)
                                                .add(entitySelector))
                                        .add(panel().ve("rendered", EL.not(CID, "selectionVisible"), Boolean.class)
                                                .add(getEditorPanel()))))).add(
                buttonGroup()
                        .addButton(
                                button(ButtonType.SAVE).actionListener(EL.get(CID, "onSave")).ve("disabled",
                                        EL.get(CID, "selectionVisible"), Boolean.class))
                        .addButton(button(ButtonType.CLOSE).actionListener(EL.get(CID, "onClose")))).build();
    }

    public void onSave(ActionEvent e) {
        System.out.println("onSave...");
    }

    public void onClose(ActionEvent e) {
        System.out.println("onClose...");
        // Needs setPopupReference to have been called first, since the popup field starts null.
        popup.close();
    }

    protected void hideSelection() {
        selectorVisible = false;
    }

    /**
     * Shows or hides the entity selector; when shown, it is loaded with entities of the given type.
     */
    protected void showSelection(boolean isVisible, String entityType) {
        // Passing false only clears the flag and leaves the selector's type and loaded data as
        // they were.
        selectorVisible = isVisible;

        if (isVisible) {
            entitySelector.entityType(entityType);
            entitySelector.loadModel();
        }
    }

    /**
     * Prepares the editor's data; called from the constructor.
     */
    protected abstract void initialize();

    protected abstract UIComponent getEditorPanel();

    protected abstract String getSelectionEntityType();

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public boolean isSelectionVisible() {
        return selectorVisible;
    }

    protected IDSIService getDSI() {
        // Looked up once on first use and cached for later calls.
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }

        return dsiService;
    }

    protected IPoolService getPool() {
        // Same lazy lookup as getDSI. It may already run during initialize, which is called from
        // the constructor.
        if (poolService == null) {
            poolService = ServiceFactory.get(IPoolService.class);
        }

        return poolService;
    }

    protected IDataSourceHandler<List<BeanEntity>> getHandler() {
        return handler;
    }
}
