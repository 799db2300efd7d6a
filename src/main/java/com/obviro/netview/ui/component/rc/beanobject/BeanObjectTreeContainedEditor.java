/*
 * Manages one named containment of a parent BeanObject as a table of its child entities, a stack
 * of per-child edit forms and child nodes under a tree node. The owning controller must be set
 * with setEditController before getComponent or onAddElement, because that call loads the rows,
 * creates the editor maps and builds a form for each existing child. Table buttons and add, save
 * and cancel actions change the parent model and pass the resulting BeanObjectDelta to the
 * controller. The controller pushes deltas and removals back through processModelChanges and
 * processModelRemovals. Those calls set a flag that makes the next refreshEditors reload the table
 * and every child form.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import static com.obviro.netview.common.function.EntityFunctions.uniqueId;
import static com.obviro.netview.common.view.columns.UserColumnFunctions.cellButtons;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.EntityTypeProperty;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as the edit handler for one containment; it registers itself on its tree node in the
 * constructor, and child forms call back into it for save, cancel and delete.
 */
public class BeanObjectTreeContainedEditor implements
        IBOTreeEditHandler<BeanTreeNode> {
    private static Log log4j = Logger
            .getLogger(BeanObjectTreeContainedEditor.class);

    BeanInfo beanInfo;
    BeanObject model;
    String containmentName;
    ContainmentInfo cInfo;

    /**
     * Base EL expression for this instance; each child form gets the accessor plus editors['id'],
     * so JSF can resolve it through getEditors().
     */
    String accessor;

    EntityTableBuilder table;

    HtmlPanelGroup content;

    boolean overlayVisible;

    /**
     * Child forms keyed by generated editor id; it is kept in step with oidToEditorId, and its
     * size is what the tree node label shows.
     */
    Map<String, ABeanObjectTreeForm> editors;
    
    /**
     * Maps a child entity id to the id of its form in editors; every add and remove updates both
     * maps together.
     */
    Map<String, String> oidToEditorId;

    ABeanObjectTreeForm selectedEditor;

    /**
     * Cached rows of the containment, sorted by the ordinal attribute when one is set; table row
     * indexes refer to this list.
     */
    List<BeanEntity> dataModel;

    IBOTreeEditController<BeanTreeNode> controller;

    SimplePopupBuilder sp;

    String editorId;

    BeanTreeNode myTreeNode;

    PanelStackBuilder stack;

    boolean isEdit = Boolean.FALSE;

    boolean editEnabled = Boolean.TRUE;

    int panelIndex = 1;
    
    String ordinalAttributeName = null;

    /**
     * Set when the controller reports changes or removals, and cleared by refreshEditors after it
     * reloads.
     */
    boolean refreshData = true;

    long beginTableAction;

    /**
     * cinfo is dereferenced here, so it must not be null; the tree node is linked back to this
     * editor before anything else reads it.
     */
    BeanObjectTreeContainedEditor(String id, BeanTreeNode myTreeNode, PanelStackBuilder stack,
            String accessor, ContainmentInfo cinfo,
            BeanObject model, BeanInfo beanInfo) {
        this.accessor = accessor;
        this.model = model;
        this.beanInfo = beanInfo;
        this.cInfo = cinfo;
        this.editorId = id;
        this.myTreeNode = myTreeNode;
        this.myTreeNode.setContainmentEditor(this);
        this.stack = stack;
        this.containmentName = cinfo.getName();
        this.ordinalAttributeName = cInfo.getOrdinalAttributeName();
    }

    

    /**
     * Builds the panel section on each call and replaces content and sp. buildEditContent must run
     * before table.build(), since it is what assigns table.
     */
    public UIComponent getComponent() {
        content = (HtmlPanelGroup)Component.panel().build();

        // An explicit containment label wins; otherwise the localized summary name for the entity
        // type (falling back to the bean name) is used with " Items" appended.
        String title = StringUtils.isNotEmpty(cInfo.label) ? cInfo.label :
                MessageFactory.load("localization.icon_overrides").fetchWithDefault(
                        "summary.name." + beanInfo.getEntityType().toLowerCase(), beanInfo.getName())
                        + " Items";

        PanelSectionBuilder ps = Component.panelSection().heading(title,beanInfo.getDescription());
        // Static entity types get no add button at all; for the rest, the button's disabled state
        // is bound through EL to isAddEnabled.
        if (!beanInfo.isPropertySet(EntityTypeProperty.STATIC_ENTITY)) {
            ButtonBuilder addButton = Component.button(ButtonType.ADD).actionListener(
                    EL.get(accessor, "onAddElement"));
            addButton.ve("disabled", EL.not(accessor, "addEnabled"),
                    Boolean.class);
            // Edit permission is taken from the containment's write flag only while building the
            // add button, so static types keep the default of true.
            setEditEnabled(cInfo.isWriteEnabled());
            ps.items().add(addButton).end();
        }


        buildEditContent();
        content.getChildren().add(table.build());
        
        // The popup is rendered only while isOverlayVisible returns true, and the outer panel gets
        // this editor's id so it can be selected as a panel.
        sp = Component.simplePopup(null).ve("rendered",
                EL.get(accessor, "overlayVisible"), Boolean.class);
        return Component.panel().id(editorId).add(sp).add(ps.add(content)).build();
    }

    public boolean isAddEnabled() {

        return cInfo.isAddEnabled();
    }

    public boolean isEditEnabled() {
        return editEnabled;
    }

    public void setEditEnabled(boolean enabled){
        editEnabled = enabled;
    }

    public boolean isDeleteEnabled() {
        return cInfo.isDeleteEnabled();
    }

    /**
     * Reloads the rows from the parent model and re-sorts them before handing them to the table.
     */
    public void refresh() {
        table.dataModel(getModel(true));
    }
    
    /**
     * Removes the child through the parent model and sends the delta to the controller, which then
     * updates the parent's own containment; any failure is printed and swallowed.
     */
    public void deleteEntity(String oid) {
        try {
            BeanObjectDelta modelChanges =  model.removedContained(cInfo.name, oid);
            controller.processModelChanges(modelChanges);
            controller.updateParentContainment(model);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Drops local state for a child that the model has already removed: its edit key, its tree
     * node, the table rows, both map entries and the count in the label.
     */
    public void deleteContainedFromModel(String oid) {
        try {
            model.removeEditKey(cInfo.name, oid);
            controller.removeTreeNode(getTreeNode(), oid);
            refresh();
            getEditors().remove(oidToEditorId.get(oid));
            oidToEditorId.remove(oid);
            updateTreeNodeLabel();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Needs setEditController to have run, since editors.size() and oidToEditorId are used before
     * the null check below.
     */
    public void onAddElement(ActionEvent e) {
        try {
            BeanObject co = model.createContained(cInfo.name);
            // A null child means the model refused to create one; the message key is the
            // containment name plus ".1", and the user is notified only if that key resolves.
            if(co == null){
                String msg = MessageFactory.load("localization.nfv_messages").get("nfv.lifecycle",cInfo.name + ".1");
                if(msg !=null){
                    Notify.getInstance().error(msg);
                }
                return;
            }
            co.setUpdateable(Boolean.TRUE);
            
            // The size argument is ignored by getNextId, so the id comes only from the shared
            // counter.
            String newEditorId = getNextId(editorId, editors.size()+1);
            String newAccessor = EL.chain(accessor, "editors['" + newEditorId
                    + "']");
            ABeanObjectTreeForm editor = null;
            BeanTreeNode newItemNode = null; 
            // A child gets its own tree node only if it has containments or associations;
            // otherwise newItemNode stays null and the form works as a plain panel.
            if (buildTreeNodes(co)) {
                newItemNode = new BeanTreeNode(newEditorId, co,cInfo);           
            }
            // Children with a layout get a layout-driven form; all others use the generic form
            // creator, with the same arguments.
            if (co.hasLayout()){
                editor = BeanObjectTreeLayoutForm.create(newEditorId, newItemNode, stack,
                        newAccessor, co, controller, true,false,this,cInfo);
            }
            else {                
                editor = BeanObjectTreeFormCreator.create(newEditorId, newItemNode, stack,
                        newAccessor, co, controller, true,false,this,cInfo);
            }
            if (editors == null) {
                editors = Maps.newHashMap();
            }
            editors.put(newEditorId, editor);
            oidToEditorId.put(co.getEntityID(), newEditorId);
            
            model.setUpdateable(Boolean.TRUE);
            
            // A new child opens with saving enabled and the new flag set, which makes cancel
            // delete it rather than revert it.
            isEdit = Boolean.FALSE;
            editor.editEnabled=Boolean.FALSE;
            editor.saveEnabled=Boolean.TRUE;
            editor.isNew = Boolean.TRUE;
            editor.getModel().setUpdateable(Boolean.TRUE);
            editor.setPreviousPanelNode(myTreeNode);
            UIComponent newEditPanel = editor.getComponent();
            stack.add(newEditPanel);
            controller.addEditor(newEditPanel);
            // With a tree node, the new node is added to the tree; without one, the controller
            // switches straight to the new panel by its editor id.
            if (buildTreeNodes(co)) {
                controller.addTreeNode(getTreeNode(), newItemNode);
            }
            else {
                controller.setSelectedPanel(newEditorId);
            }
            selectedEditor = editor;
            // Disables the controller's buttons until save or cancel calls hideEditor.
            showEditor();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True when the object has at least one containment or association, which is the only case
     * that gets a child tree node.
     */
    private boolean buildTreeNodes(BeanObject beanObject) {

        return MapUtils.isNotEmpty(beanObject.getContainmentInfo())
                || MapUtils.isNotEmpty(beanObject.getAssociatesInfo());
    }

    /**
     * Shared by every instance, so generated editor ids never repeat while the class stays loaded.
     */
    static long index = 1;

    // ids come from a class-wide counter; startIdx is not used
    private String getNextId(String prefix, int startIdx) {
        // For example, prefix "ed" with the counter at 7 returns "ed_7" and leaves the counter at
        // 8.
        String newId = String.format("%s_%d", prefix, index++);
        return newId;
    }

    /**
     * The button and row come from request parameters; rowIndex indexes the cached, ordinal-sorted
     * list, so it must match the table's row order.
     */
    public void onTableAction(ActionEvent e) {
        CellButton buttonClicked = CellButton.valueOf(FacesUtils
                .getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils
                .getRequestParameter("rowIndex"));
        String oid = getModel().get(rowIndex).getEntityID();
        BeanObjectDelta modelChanges = null;
        beginTableAction = System.currentTimeMillis();
        switch (buttonClicked) {
        // UP passes the clicked row first and the row above second. DOWN passes the row below
        // first and the clicked row second. So DOWN on row 2 makes the same service call as UP on
        // row 3. Edge rows do nothing.
        case UP:
            if (rowIndex > 0) {
                String entityOIDToDecrement = getModel().get(rowIndex - 1).getEntityID();
                modelChanges =  ServiceFactory.get(IDSIWriteService.class).updateOrdinals(model.getEditKey(), containmentName, oid, entityOIDToDecrement);
                controller.processModelChanges(modelChanges);
                controller.updateParentContainment(model);
            }
            break;
        case DOWN:
            if (rowIndex < getModel().size() - 1) {
                String entityOIDToIncrement = getModel().get(rowIndex + 1).getEntityID();
                modelChanges =  ServiceFactory.get(IDSIWriteService.class).updateOrdinals(model.getEditKey(), containmentName, entityOIDToIncrement, oid);
                controller.processModelChanges(modelChanges);
                controller.updateParentContainment(model);
            }
            break;
        // Selects the child's tree node when it has one, otherwise its panel, and records this
        // editor's node as the place to return to.
        case EDIT:
            isEdit = Boolean.TRUE;
           
            selectedEditor = getEditors().get(oidToEditorId.get(oid));
            
            if (selectedEditor.getTreeNode() != null) {
                controller
                        .setSelectedTreeNode(selectedEditor.getTreeNode());
            } else {
                controller.setSelectedPanel(selectedEditor.getPanelId());
            }
            selectedEditor.setPreviousPanelNode(myTreeNode);
            selectedEditor.onEdit(null);
            break;
        // The parent model removes the child first and local maps and label are updated next. The
        // controller then handles the tree node, the delta and the parent containment update.
        case DELETE:
            modelChanges =  model.removedContained(cInfo.name, oid);
            getEditors().remove(oidToEditorId.get(oid));
            oidToEditorId.remove(oid);
            updateTreeNodeLabel();
            controller.removeTreeNode(myTreeNode, oid);

            controller.processModelChanges(modelChanges);
            controller.updateParentContainment(model);
            break;
        }

    }

    /**
     * Cancels the current form and clears the selection; a null selectedEditor here would throw.
     */
    public void onCancel(ActionEvent e) {
        cancel(selectedEditor.getPanelId());
        selectedEditor = null;
        updateTreeNodeLabel();
    }

    /**
     * Makes the editor with the given id the selected one and reloads its
     * model from the parent.
     * 
     * @param editorId
     *            id of the editor to select
     */
    public void edit(String editorId) {
        selectedEditor = getEditors().get(editorId);

        selectedEditor.setModel(model.getContained(selectedEditor.cInfo.name,
                selectedEditor.model.getEntityID()), false);

    }

    /**
     * Uses selectedEditor to decide the path: existing children have their edit cancelled and
     * their model reloaded from the parent, and new ones are removed entirely.
     */
    public void cancel(String editorId) {

        if (!selectedEditor.isNew) {
            selectedEditor.getModel().cancelEdit();
            selectedEditor.setModel(model.getContained(cInfo.name,
                    selectedEditor.getModel().getEntityID()), true);
        } else {
            // if is not an edit and cancel is hit it needs to be removed from
            // the containment
            controller.removeTreeNode(getTreeNode(), selectedEditor.getModel()
                    .getEntityID());

            ABeanObjectTreeForm editor = editors.get(editorId);

            oidToEditorId.remove(editor.getModel().getEntityID());
            
            editors.remove(editorId);
            try {
                // Any exception from the removal is ignored, so the tree selection, hideEditor and
                // refresh below still run.
                BeanObjectDelta modelChanges =  model.removedContained(cInfo.name, editor.getModel().getEntityID());
                controller.processModelChanges(modelChanges);
                
                // Errors in the removal delta are marked on the parent bean node when one exists,
                // otherwise on this editor's own node.
                BeanObjectTreeEditor.applyNestedNVSError(modelChanges.getError(),(myTreeNode.getParent() != null ? myTreeNode.getParentBeanNode() : myTreeNode));
                controller.refreshTreeNodes();
            } catch (Exception e) {
            }
            // After a new child is discarded, the tree goes back to this containment's node.
            controller.setSelectedTreeNode(myTreeNode);

            hideEditor();
            refresh();
        }
    }

    /**
     * The editorId argument is not read; the work is done on selectedEditor, and nothing happens
     * if it is null.
     */
    public void save(String editorId) {
        try {
            if (selectedEditor != null) {
                // The parent is made updateable for the duration of updateContained and is reset
                // to false afterwards, even when the update fails.
                model.setUpdateable(true);
                BeanObject co = selectedEditor.getModel();
                NVManager.getInstance().refreshSummary(co.getEntityID());
                co.setUpdateable(Boolean.TRUE);
                BeanObjectDelta delta = model.updateContained(cInfo.name, co);
                // refresh the item's tree node with the saved entity
                if (selectedEditor.getTreeNode() != null) {
                    // Looks up the child's node by panel id, points it at the saved entity and
                    // rebuilds its user objects so the tree shows the new values.
                    BeanTreeNode curNode = TreeUtil.findTreeNode(selectedEditor.getTreeNode(), selectedEditor.panelId);
                    curNode.setEntity(selectedEditor.model);
                    TreeUtil.buildTreeObjects(curNode, BeanTreeUserObject.class);
                }
                controller.processModelChanges(delta);
                controller.updateParentContainment(model);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // These steps run whether or not the save succeeded, so the buttons are re-enabled and the
        // selection is cleared every time.
        model.setUpdateable(false);
        hideEditor();
        selectedEditor = null;
    }

    public void onSave(ActionEvent e) {
        save(selectedEditor.getPanelId());
        updateTreeNodeLabel();
    }

    public List<BeanEntity> getModel() {

        return getModel(false);
    }

    /**
     * Loads from the parent only when forced or when nothing is cached yet; getModel() without
     * arguments reuses the cached list.
     */
    private List<BeanEntity> getModel(boolean fetch) {
        if (fetch || dataModel == null) {
            dataModel = model.getContainmentData(cInfo);
            
            // Ordinal sorting needs every row to hold a numeric value in that attribute, or the
            // comparator throws.
            if ((StringUtils.isNotEmpty(ordinalAttributeName)) && (CollectionUtils.isNotEmpty(dataModel))) {
                Collections.sort(dataModel, new OrdinalBeanListComparator(ordinalAttributeName));
            }
        }
        return dataModel;
    }

    public BeanTreeNode getTreeNode() {
        return myTreeNode;
    }

    public void setTreeNode(BeanTreeNode treeNode) {
        this.myTreeNode = treeNode;
    }

    /**
     * Builds the table columns and action buttons for the child rows and assigns table; the data
     * is loaded fresh.
     */
    private void buildEditContent() {

        // Registry columns are used only when the parent has no containment attribute list;
        // otherwise cols starts null and is built from that list.
        List<ColumnDescriptor> cols = model.getContainmentAttributes(cInfo) == null ? Registry
                .getColumnsAppGeneric(beanInfo.getEntityType())
                : null;
        ColumnDescriptor col = null;
        // When an ordinal attribute exists, the order comes from the ordinals, so table sorting
        // and column searching are turned off.
        boolean sortable = !StringUtils.isNotEmpty(ordinalAttributeName);

        if (cols == null) {
            cols = Lists.newArrayList();
            int idx = 0;
            List<String> cattrs = model.getContainmentAttributes(cInfo);
            if (cattrs != null) {
                for (String attr : cattrs) {
                    // The check comes before the add, so these loops add up to six columns (idx 0
                    // to 5), while a registry list is cut to five below.
                    if (idx > 5)
                        break;
                    col = ColumnDescriptor.create(attr);
                    col.searchable(sortable);
                    cols.add(col);
                    idx++;
                }
            } else {
                for (String attr : beanInfo.getViewableAttributes().keySet()) {
                    if (idx > 5)
                        break;
                    col = ColumnDescriptor.create(attr);
                    col.searchable(sortable);
                    cols.add(col);
                    idx++;
                }
            }
        } else if (cols.size() > 5) {
            cols = cols.subList(0, 5);
        }

        if (cInfo == null || cInfo.isDeleteEnabled() || cInfo.isReadEnabled()) {
            // A row is treated as static, so it has no delete button, when the type is static or
            // the containment forbids deletes. Read permission decides whether the edit button
            // appears.
            boolean isStatic = beanInfo
                    .isPropertySet(EntityTypeProperty.STATIC_ENTITY)
                    || (cInfo == null ? false : !cInfo.isDeleteEnabled());
            boolean isEditable = cInfo == null ? true : cInfo.isReadEnabled();
            boolean isDeleteable = !isStatic;
            TableCellButton tc = null;
            int width = 35;
            // Ordered containments also get UP and DOWN, and twice the width (70 instead of 35).
            // For example, read allowed and delete disallowed gives EDIT, UP, DOWN.
            if (StringUtils.isNotEmpty(ordinalAttributeName)) {
                tc = isDeleteable && isEditable ? cellButtons(
                        EL.get(accessor, "onTableAction"), CellButton.EDIT,
                        CellButton.DELETE, CellButton.UP, CellButton.DOWN) :
                            isEditable ? cellButtons(
                            EL.get(accessor, "onTableAction"), CellButton.EDIT, CellButton.UP, CellButton.DOWN)
                            :
                            cellButtons(
                            EL.get(accessor, "onTableAction"), CellButton.DELETE, CellButton.UP, CellButton.DOWN);
                width = 70;
            }
            else {
                tc = isDeleteable && isEditable ? cellButtons(
                        EL.get(accessor, "onTableAction"), CellButton.EDIT,
                        CellButton.DELETE)
                        : isEditable ? cellButtons(
                                EL.get(accessor, "onTableAction"), CellButton.EDIT)
                                : cellButtons(
                                        EL.get(accessor, "onTableAction"), CellButton.DELETE);
                width = 35;
            }
            
            // The action column reuses the first column's attribute name, so cols must not be
            // empty at this point.
            cols.add(ColumnDescriptor.create(cols.get(0).getAttrName())
                    .noTitle().width(width).view(tc));
        }
        ColumnDescriptor errorState = ColumnDescriptor
                .create("ERROR_STATE");

        errorState.width(18).noTitle().searchable(false)
                .view(new ErrorStateFunction());
        // The error-state icon column goes first, ahead of the data columns, and the table shows
        // 20 rows per page.
        table = Component
                .table()
                .entity(uniqueId().apply(beanInfo), beanInfo)
                .toolTipsDisabled(true)
                 .column(errorState)
                .columns(cols).dataModel(getModel(true)).sort(sortable).paginated(20);
    }

    /**
     * Showing and hiding an edit form here only toggles the controller's buttons; the overlay flag
     * is not changed.
     */
    public void showEditor() {
        controller.setButtonsDisabled(true);
    }

    public void hideEditor() {
        controller.setButtonsDisabled(false);
    }
    

    public boolean isOverlayVisible() {

        return overlayVisible;
    }

    /**
     * Must be called before the component is built or a child is added, since it creates the
     * editor maps and the child forms.
     */
    public void setEditController(IBOTreeEditController<BeanTreeNode> controller) {
        this.controller = controller;
        initDataModel(true);
    }

    /**
     * Loads rows and creates the maps if they are missing. With buildTree, it builds one form per
     * existing child without registering its panel with the controller.
     */
    private void initDataModel(boolean buildTree) {
        getModel(true);
        if (editors == null) {
            editors = Maps.newHashMap();
        }
        if (oidToEditorId == null) {
            oidToEditorId = Maps.newHashMap();
        }
        // Skipped when there is no tree node or no data, leaving the label unchanged.
        if (buildTree && myTreeNode != null && dataModel != null) {
            int idx = 0;
            for (BeanEntity be : dataModel) {
                addBeanObjectTreeForm(be.getEntityID(),false);
            }

            updateTreeNodeLabel();

        }


    }

    /**
     * Creates the form, the optional tree node and the stack panel for one existing child. With
     * addToController, it also registers the panel and reloads the table.
     */
    public void addBeanObjectTreeForm(String entityId, boolean addToController) {
        BeanObject contObject = model.getContained(cInfo.name, entityId);
        String newEditorId = getNextId(editorId, editors.size()+1);
        
        BeanTreeNode newItemNode = null;

        // The child node is attached to this editor's tree node right away, before the form is
        // created.
        if (buildTreeNodes(contObject)) {
            newItemNode = new BeanTreeNode(newEditorId, contObject,cInfo);
            myTreeNode.add(newItemNode);
        }

        String newAccessor = EL.chain(accessor, "editors['" + newEditorId + "']");
        ABeanObjectTreeForm editor = null;

        // The generated id comes from the shared counter, so this check normally passes; if it did
        // not, a tree node could already have been added without a form.
        if (!editors.containsKey(newEditorId)) {
            if (contObject.hasLayout()){
                editor = BeanObjectTreeLayoutForm.create(newEditorId, newItemNode, stack, newAccessor,
                        contObject, controller,true,false,this,cInfo);
            }
            else {
                editor = BeanObjectTreeFormCreator.create(newEditorId, newItemNode, stack, newAccessor,
                        contObject, controller,true,false,this,cInfo);
            }
            editors.put(newEditorId, editor);
            oidToEditorId.put(contObject.getEntityID(), newEditorId);
            UIComponent newEditPanel = editor.getComponent();
            if (stack != null) 
                stack.add(newEditPanel);
            if (addToController) {
                controller.addEditor(newEditPanel);
                refresh();
            }
        }
    }
    
    public ContainmentInfo getContainmentInfo() {
        return cInfo;
    }

    public Map<String, ABeanObjectTreeForm> getEditors() {
        return editors;
    }

    public void setEditors(Map<String, ABeanObjectTreeForm> editors) {
        this.editors = editors;
    }

    public void updateContained(BeanObject child) {
        BeanObjectDelta delta = model.updateContained(containmentName, child);
        controller.processModelChanges(delta);
        controller.updateParentContainment(model);
    }

    /**
     * The parent model is replaced only when the entity types match; otherwise the call has no
     * effect.
     */
    public void refreshParent(BeanObject parent) {
        if (model.getEntityType().contentEquals(parent.getEntityType())) {
            model = parent;
        }

    }

    /**
     * Handles only the changes listed under this containment's name; deltas for other containments
     * are ignored.
     */
    void processModelChanges(BeanObjectDelta delta) {
       if (CollectionUtils.isNotEmpty(delta.getModifiedContainment().get(containmentName))) {
           for (BeanObjectDelta changes : delta.getModifiedContainment().get(containmentName)) {
                   // A known child has its form reloaded from the parent model. An unknown one
                   // gets a new form registered with the controller, and its new id is then looked
                   // up.
                   String editorId = oidToEditorId.get(changes.getEntityOid());
                   if (StringUtils.isNotEmpty(editorId)) {
                       editors.get(editorId).setModel(model.getContained(containmentName, changes.getEntityOid()),true);
                   }
                   else {
                       addBeanObjectTreeForm(changes.getEntityOid(), true);
                       editorId = oidToEditorId.get(changes.getEntityOid());
                   }
                   // Nested changes are then passed down to the child form so its own containments
                   // are updated as well.
                   if (StringUtils.isNotEmpty(editorId)) {
                       editors.get(editorId).processModelChangesFromTop(changes);
                   }
           }
           updateTreeNodeLabel();
           refreshData = true;
       }
    }
    
    /**
     * Each removed id goes through deleteContainedFromModel, which also updates the label after
     * each removal.
     */
    void processModelRemovals(Set<String> containmentRemovals) {
        if (CollectionUtils.isNotEmpty(containmentRemovals)) {
            for (String removedOid : containmentRemovals) {
                deleteContainedFromModel(removedOid);
            }
            updateTreeNodeLabel();
            refreshData = true;
        }
    }
    
    void setContainmentInfo(ContainmentInfo cInfo) {
        this.cInfo = cInfo;
    }
    
    /**
     * Writes the number of child forms into the node title and asks the controller to redraw the
     * tree.
     */
    private void updateTreeNodeLabel() {
        String title = myTreeNode.getTitle();
        
        // A title ending in ")" has its last parenthesised part replaced: "Ports (2)" with three
        // forms becomes "Ports (3)". Any other title gets " (3)" appended.
        if (title.endsWith(")")) {
            title = title.substring(0,title.lastIndexOf("(")) + "(" + editors.size() + ")"; 
        }
        else{
            title = title + " (" + editors.size() + ")";
        }
        myTreeNode.setTitle(title);
        controller.refreshTreeNodes();
    }
    public String getContainmentName() {
        return containmentName;
    }

    
    
    /**
     * Column view that shows an image whose value is bound to the row's ERROR_STATE attribute.
     */
    public static class ErrorStateFunction extends ColumnFunctions.ColumnView {

        protected ErrorStateFunction() {
            super(0);
        }

        public UIComponent apply(ColumnDescriptor col) {
            // The EL is evaluated per row against dataItem, the row variable the table is expected
            // to supply.
            String imgEL = String.format("#{dataItem.attributes['%s'].value}",
                    "ERROR_STATE");

            PanelBuilder pb = Component.panel()
                    .add(Component.image()
                            .ve("value", imgEL, String.class)
                            .styleClass("tblimg-left"));
            return pb.build();
        }
    }
            
    
    /**
     * Every cached row is overwritten with the map's value for its id, so a row missing from the
     * map gets whatever the map returns for an absent key (null for a standard HashMap).
     */
    void processErrorStates(Map<String, NVSError> errors) {
        for (BeanEntity entity : dataModel) {
            NVSError error = errors.get(entity.getEntityID());
            entity.setErrorState(error);            
        }        
    }
    
    /**
     * Reloads the table and recurses into every child form only when a change or removal was
     * reported since the last call; the flag is cleared either way.
     */
    public void refreshEditors() {
        if (refreshData) {
            refresh();
            for (ABeanObjectTreeForm editor : editors.values()) {
                editor.refreshEditors();
            }
        }
        refreshData = false;
    }
    /**
     * Orders rows by the ordinal attribute parsed as a long, ascending; for example, "10" sorts
     * after "9", which a string comparison would not do.
     */
    private class OrdinalBeanListComparator implements Comparator<BeanEntity> {
        private String ordinalAttributeName = null;
        
        public OrdinalBeanListComparator(String ordinalAttributeName) {
            this.ordinalAttributeName = ordinalAttributeName;
        }
        
        public int compare(BeanEntity o1, BeanEntity o2) {
            String a1 = o1.getAttribute(ordinalAttributeName).getValue();
            String a2 = o2.getAttribute(ordinalAttributeName).getValue();
            // A missing attribute or a non-numeric value throws here and stops the sort in
            // getModel.
            Long l1 = Long.parseLong(a1);
            Long l2 = Long.parseLong(a2);
           
            return l1 > l2 ? 1
                    : (l1 < l2 ? -1
                            : 0);
        }
    }
}
