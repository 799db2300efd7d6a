/*
 * Edits one named association of a bean object inside a tree editor. getComponent shows a table of
 * current associates with optional delete buttons, an add button, and a popup entity selector;
 * selecting an entity adds it to the model, while a delete removes it. Each associate also gets a
 * child tree node and a read-only form editor, kept in the editors map under a generated id, with
 * oidToEditorId mapping entity ids to those ids. Model deltas from adds and deletes go to the
 * controller, and processModelAdditions and processModelRemovals apply changes made elsewhere.
 * setEditController must run before any label update, since updating the label calls the
 * controller; the refreshData flag lets refreshEditors reload the table only after changes.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class BeanObjectTreeAssociateEditor
    implements IBOTreeEditHandler<BeanTreeNode>, IEntitySelectorListener
{

    BeanInfo beanInfo;
    BeanObject model;
    ContainmentInfo cInfo;
    String accessor;
    EntityTableBuilder table;
    HtmlPanelGroup content;
    /**
     * Read through the accessor's "selectionVisible" expression to decide whether the selection
     * popup renders.
     */
    boolean selectionVisible;
    /**
     * Cached associate list; getModel() reuses it while getModel(true) reloads it from the model.
     */
    List<BeanEntity> dataModel;
    IBOTreeEditController<BeanTreeNode> controller;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    /**
     * Id of the rendered panel and the prefix of every child editor id.
     */
    String editorId;
    BeanTreeNode myTreeNode;
    PanelStackBuilder stack;
    /**
     * Keyed by generated editor id; its size is the count shown in the tree node label.
     */
    Map<String, ABeanObjectTreeForm> editors;
    /**
     * Maps an associate's entity id to its editor id so a removal can find the editor to drop.
     */
    Map<String, String> oidToEditorId;
    /**
     * Set when associates change so the next refreshEditors call reloads the table once.
     */
    boolean refreshData = true;
    private int nextEditorIndex = 0;

    BeanObjectTreeAssociateEditor(
            String id,
            BeanTreeNode associatedNode,
            PanelStackBuilder stack,
            String accessor,
            ContainmentInfo cinfo,
            BeanObject model,
            BeanInfo beanInfo
            )
    {
        super();
        this.accessor = accessor;
        this.model = model;
        this.beanInfo = beanInfo;
        this.cInfo = cinfo;
        this.editorId = id;
        this.myTreeNode = associatedNode;
        this.stack = stack;     // stack to add the editors to.
    }

    @Override
    public UIComponent getComponent()
    {
        content = (HtmlPanelGroup) Component.panel().build();
        entitySelector = Component.entitySelectionPanel(cInfo.entityType)
                .listener(this)
                .multiSelect(false)
                .usedInPopup(true);
        // A domain id of 0 limits the selector to the global domain.
        if (model.getDomainId() == 0)   // user in global domain
            entitySelector.constrainGlobalDomain(true);
        // An empty containment label falls back to a message built from the bean's name.
        String title = StringUtils.isNotEmpty(cInfo.label) ?
                cInfo.label : MessageFactory.fetch("beanobject.associations", beanInfo.getName());
        PanelSectionBuilder ps =
                Component.panelSection()
                .heading(title, beanInfo.getDescription());
        // Clicks reach onAddElement through the accessor, and the button is disabled whenever
        // isAddEnabled returns false.
        ButtonBuilder button = Component.button(ButtonType.ADD).id(null).actionListener(EL.get(accessor, "onAddElement"));
        button.ve("disabled", EL.not(accessor, "addEnabled"), Boolean.class);
        ps.items().add(button)
            .end();
        // Creates the table builder, which must exist before it is built and added below.
        buildEditContent();
        content.getChildren().add(table.build());
        return Component.panel().id(editorId)
                .add(
                    Component.simplePopup(null)
                        .ve("rendered", EL.get(accessor, "selectionVisible"), Boolean.class)
                        .body(entitySelector))
                    .add(ps.add(content))
                .build();
    }

    public boolean isAddEnabled() {
        return cInfo.isAddEnabled();
    }

    public boolean isDeleteEnabled() {
        return cInfo.isDeleteEnabled();
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    @Override
    public void refresh()
    {
        table.dataModel(getModel(true));
    }

    /**
     * Opens the selection popup with the current associates' oids preselected; entitySelector
     * exists only after getComponent has run.
     */
    public void onAddElement(ActionEvent e)
    {
        selectionVisible = Boolean.TRUE;
        if (dataModel != null)
            entitySelector.currentSelection(Functions.foreach(dataModel, EntityFunctions.<BeanEntity>toOid()));
        entitySelector.loadModel();
    }

    /**
     * Reads actionId and rowIndex from the request; rowIndex indexes the cached list, e.g. 2 picks
     * its third entry, and only DELETE has an effect. An unknown actionId or non-numeric rowIndex
     * makes valueOf or parseInt throw.
     */
    public void onTableAction(ActionEvent e)
    {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked =
            UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        String entityId = getModel().get(rowIndex).getEntityID();
        switch (buttonClicked)
        {
        case DELETE:
            deleteEntity(entityId);
            break;
        default:
            break;
        }
    }

    /**
     * Removes the associate from the model first to obtain the delta, drops its editor and tree
     * node, then has the controller apply the delta and update the parent containment.
     */
    public void deleteEntity(String oid)
    {
        BeanObjectDelta modelChanges = model.removeAssociate(cInfo.name, oid);
        deleteEntityFromModel(oid);
        controller.processModelChanges(modelChanges);
        controller.updateParentContainment(model);
    }

    /**
     * The editor is removed through the oid mapping before that mapping is removed, then the tree
     * node is dropped and the count in the label updated.
     */
    private void deleteEntityFromModel(String oid)
    {
        this.editors.remove(this.oidToEditorId.get(oid));
        this.oidToEditorId.remove(oid);
        controller.removeTreeNode(myTreeNode, oid);
        updateTreeNodeLabel();
    }

    public ContainmentInfo getContainmentInfo() {
        return cInfo;
    }

    public List<BeanEntity> getModel() {
        return getModel(false);
    }

    private List<BeanEntity> getModel(boolean fetch)
    {
        if (fetch || dataModel == null)
            dataModel = model.getAssociates(cInfo.name);
        return dataModel;
    }

    public Map<String, ABeanObjectTreeForm> getEditors() {
        return editors;
    }

    public void setEditors(Map<String, ABeanObjectTreeForm> editors) {
        this.editors = editors;
    }

    /**
     * Columns come from the first registry lookup that returns non-null: selection view, summary
     * view, app-generic, and finally the bean's viewable attributes.
     */
    private void buildEditContent()
    {
        List<ColumnDescriptor> cols = Registry.getColumns(beanInfo.getEntityType(), ViewContext.SELECTION);
        if (cols == null)
            cols = Registry.getColumns(beanInfo.getEntityType(), ViewContext.SUMMARY);
        if (cols == null)
            cols = Registry.getColumnsAppGeneric(beanInfo.getEntityType());
        if (cols == null)
        {
            int idx = 0;
            cols = Lists.newArrayList();
            for (String attr : beanInfo.getViewableAttributes().keySet())
            {
                // Takes at most four attributes: with six, idx runs 0 to 3, the loop breaks at 4,
                // and the trim below keeps three.
                if (idx > 3)
                    break;
                cols.add(ColumnDescriptor.create(attr));
                idx++;
            }
        }
        if (cols.size() > 3)
            cols = cols.subList(0, 3);
        UserColumnFunctions.TableCellButton del =
            UserColumnFunctions.cellButtons(EL.get(accessor, "onTableAction"),
                    UserColumnFunctions.TableCellButton.CellButton.DELETE);
        // The delete column is appended after the trim, so there are at most four columns; it
        // reuses the first column's attribute, so cols.get(0) throws if no columns were found.
        if (isDeleteEnabled()) {
            cols.add(ColumnDescriptor.create(cols.get(0).getAttrName()).noTitle().width(40).view(del));
        }
        // Paginated at 20 rows and loaded with a freshly fetched associate list.
        table = Component.table()
                .entity(EntityFunctions.<BeanInfo>uniqueId().apply(beanInfo), beanInfo)
                .toolTipsDisabled(true)
                .columns(cols)
                .dataModel(getModel(true))
                .paginated(20);
    }

    /**
     * The controller is stored before the tree is built because building ends with a label update
     * that calls controller.refreshTreeNodes.
     */
    @Override
    public void setEditController(IBOTreeEditController<BeanTreeNode> controller)
    {
        this.controller = controller;
        initDataModel(true);
    }

    /**
     * Reloads associates and creates the maps only if missing, so existing editors survive; with
     * buildTree and a tree node, one child per associate is appended directly to the node rather
     * than through the controller.
     */
    private void initDataModel(boolean buildTree)
    {
        getModel(true); // set dataModel
        if (editors == null) {
            editors = Maps.newHashMap();
        }
        if (oidToEditorId == null) {
            oidToEditorId = Maps.newHashMap();
        }
        if (buildTree && myTreeNode != null)
        {
            if (dataModel != null) {
                IDSIWriteService service = ServiceFactory.get(IDSIWriteService.class);
                int idx = 0;
                for (BeanEntity be : dataModel)
                    addBeanObjectAssociate(service, be.getEntityType(), be.getEntityID(), false);
            }
        }
        updateTreeNodeLabel();
    }

    /**
     * Opens the entity for editing, creates a tree node and a form (layout form if the object has
     * a layout, otherwise a plain form), and registers the form; addToController routes the node
     * and component through the controller for additions after the initial build.
     */
    public void addBeanObjectAssociate(IDSIWriteService service,
            String entityType,
            String entityOid,
            boolean addToController)
    {
        BeanObject contObject = service.editEntity(entityType, entityOid);
        // The id suffix is a running counter, so an id is not reused after a delete.
        String newEditorId = editorId + "_" + nextEditorIndex++;
        BeanTreeNode newItemNode = new BeanTreeNode(newEditorId, contObject, cInfo);
        if (addToController)
            this.controller.addTreeNode(myTreeNode, newItemNode);
        else
            this.myTreeNode.add(newItemNode);
        // With editorId "assoc" and counter 2 the key is "assoc_2", and the expression reaches
        // editors['assoc_2'] through this editor's accessor.
        String newAccessor = EL.chain(accessor, "editors['" + newEditorId + "']");
        ABeanObjectTreeForm editor = null;
        if (contObject != null && contObject.hasLayout())
        {
            editor = BeanObjectTreeLayoutForm.create(
                    newEditorId,
                    newItemNode,
                    stack,                      // stack to add editor to.
                    newAccessor,
                    contObject,
                    controller,
                    false, false, this, cInfo);
        }
        else
        {
            editor = BeanObjectTreeFormCreator.create(
                    newEditorId,
                    newItemNode,
                    stack,                          // stack to add editor to.
                    newAccessor,
                    contObject,
                    controller,
                    false, false, this, cInfo);
        }

        this.editors.put(newEditorId, editor);
        // Associate forms start with editing and saving disabled.
        editor.setEditEnabled(Boolean.FALSE);
        editor.setSaveEnabled(Boolean.FALSE);
        oidToEditorId.put(contObject.getEntityID(), newEditorId);
        if (stack != null)
            stack.add(editor.getComponent());
        if (addToController)
            controller.addEditor(editor.getComponent());
        this.updateTreeNodeLabel();
    }

    /**
     * A single selection adds the associate to the model and builds its node and editor here.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent evt)
    {
        if (evt.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && evt.getSelection() != null
                && evt.getSelection().size() > 0)
        {

            String addedEntityOid = evt.getSelection().get(0).getEntityID();
            BeanObjectDelta modelChanges = model.addAssociate(cInfo.name, addedEntityOid);
            IDSIWriteService service = ServiceFactory.get(IDSIWriteService.class);
            addBeanObjectAssociate(service, cInfo.entityType, addedEntityOid, true);
            // The just-added oid is removed from the delta's added set for this association, so
            // the delta sent to the controller no longer lists the associate whose node and editor
            // were just built.
            if (MapUtils.isNotEmpty(modelChanges.getAddedAssociates()) &&
                CollectionUtils.isNotEmpty((Collection) modelChanges.getAddedAssociates().get(cInfo.name)))
            {
                ((Set) modelChanges.getAddedAssociates().get(cInfo.name)).remove(addedEntityOid);
            }
            refreshData = true;
            controller.setSelectedTreeNode(this.myTreeNode);
            controller.processModelChanges(modelChanges);
            controller.updateParentContainment(model);
        }
        // Any closing action hides the popup, whether or not something was selected.
        if (evt.getType().isClosingAction())
            selectionVisible = Boolean.FALSE;
    }

    /**
     * Save, edit, cancel and the containment callbacks do nothing for an association list; changes
     * happen through add and delete.
     */
    @Override
    public void save(String editorId) {}

    @Override
    public void edit(String editorId) {}
    @Override
    public void cancel(String editorId) {}
    @Override
    public void updateContained(BeanObject child) {}
    @Override
    public void refreshParent(BeanObject parent) {}


    /**
     * Additional associated entities have been added to the parent model.
     * Adds tree nodes and editors for them.
     */
    void processModelAdditions(Set<String> addedAssociates)
    {
        if (CollectionUtils.isNotEmpty(addedAssociates))
        {

            IDSIWriteService service = ServiceFactory.get(IDSIWriteService.class);
            for (String addedAssociateOid : addedAssociates) {
                // Passing true routes each new node and editor through the controller.
                addBeanObjectAssociate(service, cInfo.entityType, addedAssociateOid, true);
            }
            updateTreeNodeLabel();
            refreshData = true;
        }
    }

    /**
     * Associated entities have been removed from the parent model.
     * Remove them from the current state of this tree.
     */
    void processModelRemovals(Set<String> removedAssociates)
    {
        if (CollectionUtils.isNotEmpty(removedAssociates))
        {
            // Each removal also updates the label through deleteEntityFromModel; refreshData
            // defers the table reload to refreshEditors.
            for (String removedOid : removedAssociates) {
                deleteEntityFromModel(removedOid);
            }
            updateTreeNodeLabel();
            refreshData = true;
        }
    }


    /**
     * Change the containment info.
     */
    void setContainmentInfo(ContainmentInfo cInfo)
    {
        // Only the field is replaced; the table and editors already built are not rebuilt.
        this.cInfo = cInfo;
    }

    /**
     * Replaces a trailing count or appends one: "Ports" with two editors becomes "Ports (2)", and
     * "Ports (2)" with three becomes "Ports (3)"; everything after the last "(" is replaced.
     */
    private void updateTreeNodeLabel()
    {
        String title = myTreeNode.getTitle();
        if (title.endsWith(")"))
        {
            title = title.substring(0, title.lastIndexOf("(")) + "(" + editors.size() + ")";
        }
        else
            title = title + " (" + editors.size() + ")";
        myTreeNode.setTitle(title);
        controller.refreshTreeNodes();
    }

    /**
     * Reloads the table only when a change was flagged, then clears the flag, so repeated calls
     * between changes reload once.
     */
    @Override
    public void refreshEditors() {
        if (refreshData)
            refresh();
        refreshData = false;
    }


}
