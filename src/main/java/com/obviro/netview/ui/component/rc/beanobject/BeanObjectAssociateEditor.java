/*
 * Edits the associates that a bean object holds under one containment name. getComponent builds a
 * popup with a single-select entity selector, a section heading and, when the model is updatable,
 * an add button; refresh then puts a paginated table of associates into the content panel. Adding
 * goes from onAddElement, which opens the selector, to selectionApplied, which calls
 * model.addAssociate. Deleting goes through onTableAction. dataModel caches the associate list,
 * and the table is refilled from a fresh fetch after each change. getComponent must run before
 * refresh, because refresh writes into content.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class BeanObjectAssociateEditor implements IBOEditHandler, IEntitySelectorListener {

    BeanInfo beanInfo;
    BeanObject model;
    ContainmentInfo cinfo;
    /**
     * EL name that the add, table and popup-rendering expressions point at.
     */
    String accessor;
    EntityTableBuilder table;
    HtmlPanelGroup content;
    /**
     * Read through EL to decide whether the selection popup is rendered.
     */
    boolean selectionVisible;
    /**
     * Cached associates; row indexes from the table are resolved against this list.
     */
    List<BeanEntity> dataModel;
    IBOEditController controller;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    BeanObjectAssociateEditor(String accessor, ContainmentInfo cinfo, BeanObject model, BeanInfo beanInfo) {
        this.accessor = accessor;
        this.model = model;
        this.beanInfo = beanInfo;
        this.cinfo = cinfo;
    }

    @Override
    public UIComponent getComponent() {
        // Starts empty; refresh puts the table into it.
        content = (HtmlPanelGroup) Component.panel().build();

        entitySelector = Component.entitySelectionPanel(cinfo.entityType).listener(this).multiSelect(false)
                .usedInPopup(true);
        // A model with domain id 0 makes the selector constrain itself to the global domain.
        if (model.getDomainId() == 0) {
            entitySelector.constrainGlobalDomain(true);
        }

        PanelSectionBuilder ps = Component.panelSection()
                .heading(MessageFactory.fetch("beanobject.associations", beanInfo.getName()), beanInfo.getDescription());
        // The add button exists only for updatable models and calls onAddElement through the
        // accessor.
        if (model.isUpdatedable()) {
            ps.items().add(Component.button(ButtonType.ADD)
                    .id(null)
                    .actionListener(EL.get(accessor, "onAddElement")))
                    .end();
        }
        return Component.panel()
                .add(Component.simplePopup(null)
                        .ve("rendered", EL.get(accessor, "selectionVisible"), Boolean.class)
                        .body(entitySelector)
                )
                .add(ps.add(content)).build();
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    @Override
    public void refresh() {
        if (table != null && !model.isUpdatedable()) {
            if (model.isUpdatedable()) {
                table.dataModel(getModel(true));
            }
        } else {
            buildEditContent();
            // Clearing first keeps exactly one table in the content panel.
            content.getChildren().clear();
            content.getChildren().add(table.build());
        }
    }

    /**
     * Preselects the oids of the cached associates, then loads the selector's model.
     */
    public void onAddElement(ActionEvent e) {
        selectionVisible = Boolean.TRUE;
        if (dataModel != null) {
            entitySelector.currentSelection(Functions.foreach(dataModel, EntityFunctions.toOid()));
        }
        entitySelector.loadModel();
    }

    /**
     * Reads the button name and row index from request parameters. valueOf and parseInt throw on
     * an unknown name or a non-numeric index. The row index is resolved against the cached list,
     * not a fresh fetch: for example, index 2 removes the third cached associate, and then the
     * table is refetched. Buttons other than DELETE are ignored.
     */
    public void onTableAction(ActionEvent e) {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked
                = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch (buttonClicked) {
            case DELETE:
                model.removeAssociate(cinfo.name, getModel().get(rowIndex).getEntityID());
                refreshTableDisplay();
                break;
            default:
                break;
        }
    }

    private void refreshTableDisplay() {
        table.dataModel(getModel(true));
    }

    public List<BeanEntity> getModel() {
        return getModel(false);
    }

    /**
     * Fetches from the model when forced or when nothing is cached; otherwise it returns the
     * cached list.
     */
    private List<BeanEntity> getModel(boolean fetch) {
        if (fetch || dataModel == null) {
            dataModel = model.getAssociates(cinfo.name);
        }
        return dataModel;
    }

    /**
     * Columns come from the first source that is not null: selection view, summary view,
     * application-generic columns, then viewable attributes. The attribute loop stops only once
     * idx exceeds 3, so it can add four columns. The following trim then keeps three; for example,
     * six attributes give four columns, then three.
     */
    private void buildEditContent() {
        List<ColumnDescriptor> cols = Registry.getColumns(this.beanInfo.getEntityType(), ViewContext.SELECTION);
        if (cols == null) {
            cols = Registry.getColumns(this.beanInfo.getEntityType(), ViewContext.SUMMARY);
        }
        if (cols == null) {
            cols = Registry.getColumnsAppGeneric(this.beanInfo.getEntityType());
        }
        if (cols == null) {
            int idx = 0;
            cols = Lists.newArrayList();
            for (String attr : beanInfo.getViewableAttributes().keySet()) {
                if (idx > 3) {
                    break;
                }
                cols.add(ColumnDescriptor.create(attr));
                idx++;
            }
        }
        if (cols.size() > 3) {
            cols = cols.subList(0, 3);
        }

        if (model.isUpdatedable()) {
            // The delete column reuses the first column's attribute, has no title, is 40 wide and
            // sends its clicks to onTableAction.
            cols.add(ColumnDescriptor.create(cols.get(0).getAttrName())
                    .noTitle()
                    .width(40)
                    .view(UserColumnFunctions.cellButtons(
                            EL.get(accessor, "onTableAction"),
                            UserColumnFunctions.TableCellButton.CellButton.DELETE)
                    ));
        }
        // The table is keyed by the bean info's unique id, shows 12 rows per page and is filled
        // with freshly fetched associates.
        table = Component.table()
                .entity(EntityFunctions.uniqueId().apply(beanInfo), beanInfo)
                .toolTipsDisabled(true)
                .columns(cols)
                .dataModel(getModel(true))
                .paginated(12);
    }

    @Override
    public void setEditController(IBOEditController controller) {
        this.controller = controller;
    }

    /**
     * Only a single-select event with a non-empty selection adds an associate, and only its first
     * entity. Any closing action hides the popup and refetches the table, whether or not something
     * was added.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null
                && event.getSelection().size() > 0) {
            model.addAssociate(cinfo.name, event.getSelection().get(0).getEntityID());
        }
        if (event.getType().isClosingAction()) {
            selectionVisible = Boolean.FALSE;
            refreshTableDisplay();
        }
    }
}
