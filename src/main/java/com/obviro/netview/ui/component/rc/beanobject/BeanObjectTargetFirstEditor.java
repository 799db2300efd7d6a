/*
 * Lets the user pick a target entity first and only then shows the bean object editor.
 * getComponent builds a single-select entity selection panel inside a root panel and registers
 * this object as its listener. When a single entity is selected, selectionApplied builds fresh
 * create params whose init values hold the chosen entity's id under the configured attribute name,
 * plus any extra values. On a closing action it either cancels and closes the popup, or runs the
 * parent's model initialization with those params and swaps the selector in the root panel for the
 * editor. getComponent must therefore run before any selection event.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class BeanObjectTargetFirstEditor extends BeanObjectEditor implements IEntitySelectorListener
{
    /**
     * Pair whose e0 is the entity type used to pick the selection panel and its bean info, and
     * whose e1 is the attribute name that receives the selected entity's id.
     */
    Tuples.T2<String, String> entityTypeAttributeName;
    /**
     * Merged into the init values after the target id, so a key equal to e1 replaces the selected
     * id.
     */
    protected Map<String, Serializable> additionalParams;
    protected Filter entityFilter;
    /**
     * Built by getComponent; selectionApplied later clears its children and puts the editor in
     * their place.
     */
    protected HtmlPanelGroup root;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    protected BeanObjectTargetFirstEditor(String entityType, String oid, IBOCreateParams params,
            IDataSourceHandler<List<BeanEntity>> handler, Tuples.T2<String, String> entityTypeAttributeName)
    {
        super(entityType, oid, params, handler);
        this.entityTypeAttributeName = entityTypeAttributeName;
    }

    /**
     * No oid and no params are passed, so params stays null until a target is selected.
     */
    public static BeanObjectTargetFirstEditor create(String entityType,
            IDataSourceHandler<List<BeanEntity>> handler, Tuples.T2<String, String> entityTypeAttributeName)
    {
        return new BeanObjectTargetFirstEditor(entityType, null, null, handler, entityTypeAttributeName);
    }

    /**
     * Only the filter is set here; no factory sets both a filter and additional params.
     */
    public static BeanObjectTargetFirstEditor create(String entityType,
            IDataSourceHandler<List<BeanEntity>> handler, Tuples.T2<String, String> entityTypeAttributeName,
            Filter entityFilter)
    {
        BeanObjectTargetFirstEditor boe = new BeanObjectTargetFirstEditor(entityType, null, null, handler,
                entityTypeAttributeName);
        boe.entityFilter = entityFilter;
        return boe;
    }

    public static BeanObjectTargetFirstEditor create(String entityType,
            IDataSourceHandler<List<BeanEntity>> handler, Tuples.T2<String, String> entityTypeAttributeName,
            Map<String, Serializable> additionalParams)
    {
        BeanObjectTargetFirstEditor boe = new BeanObjectTargetFirstEditor(entityType, null, null, handler,
                entityTypeAttributeName);
        boe.additionalParams = additionalParams;
        return boe;
    }

    /**
     * Values below 750 are ignored, matching the 750px CSS minimum in getComponent: 600 leaves the
     * width unchanged, 900 sets it; returns this for chaining.
     */
    public BeanObjectTargetFirstEditor minWidth(int minWidth)
    {
        if (minWidth >= 750)
            setMinWidth(minWidth);
        return this;
    }

    /**
     * Parent model setup is deferred because params do not exist until a target is chosen;
     * initDataWithTarget runs it later.
     */
    @Override
    public void initDataModel()
    {
        // NOP
    }

    public void initDataWithTarget()
    {
        super.initDataModel();
    }

    @Override
    public UIComponent getComponent()
    {
        // "Equipment" has its own panel builder; any other type builds a generic panel from the
        // bean info looked up through NVManager.
        if ("Equipment".equals(entityTypeAttributeName.e0))
            entitySelector = Component.entitySelectionPanelEquipment();
        else
            entitySelector = Component.entitySelectionPanel(
                    NVManager.getInstance().getBeanInfo(entityTypeAttributeName.e0));
        if (entityFilter != null)
            entitySelector.filter(entityFilter);
        // Single select keeps the target at index 0 of the selection, which selectionApplied
        // reads.
        entitySelector.listener(this).multiSelect(false).hideOverlayFloatPanel(true);
        root = (HtmlPanelGroup) Component.panel().styleCSS("min-width:750px;").add(entitySelector).build();
        entitySelector.loadModel();
        return root;
    }

    @Override
    public void selectionApplied(EntitySelectionEvent evt)
    {
        // Each qualifying selection replaces params with new ones, so only the latest selected
        // target is used.
        if (evt.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && evt.getSelection() != null
                && evt.getSelection().size() > 0)
        {
            params = BasicBOCreateParams.create();
            Map<String, Serializable> vals = Maps.newHashMap();
            vals.put(entityTypeAttributeName.e1, evt.getSelection().get(0).getEntityID());
            if (additionalParams != null)
                vals.putAll(additionalParams);
            params.setInitValues(vals);
        }
        // With no target ever chosen (params null) or on cancel the edit is cancelled; otherwise
        // the parent initializes from params and the editor replaces the selector.
        if (evt.getType().isClosingAction())
        {
            if (params == null || evt.getType() == EntitySelectionEvent.Type.CANCEL)
            {
                cancelEdit();
                popup.close();
            }
            else
            {
                initDataWithTarget();
                root.getChildren().clear();
                root.getChildren().add(getEditor());
                // The editor may not be shown in a popup, so recentering only happens when one
                // exists.
                if (popup != null)
                    popup.resetToCenterPosition();
            }
        }
    }
}
