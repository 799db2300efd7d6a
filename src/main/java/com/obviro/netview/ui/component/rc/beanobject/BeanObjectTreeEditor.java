/*
 * Builds a two-pane editor for one entity: a tree on the left holding the entity itself,
 * organizational groups, and its containment and association groups, and a panel stack on the
 * right whose visible panel is chosen through getCurrentPanel. getEditor renders the model that
 * initDataModel loaded, or the error it recorded, so that load has to happen first. Each group
 * node gets its own contained or associate editor, registered by panel id in containmentEditors so
 * that EL expressions, node selection and the context-menu actions can reach it. Saving runs
 * through NVThreadService: save sets isSaving, onAsyncExecute saves on the worker and marks tree
 * nodes with nested errors by severity, and renderView then either shows the errors or ends the
 * session and notifies the listener and the data-table handler. The class also acts as the
 * data-source handler and edit controller that its group editors call back into.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.FormByPassController;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanAttributes;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.error.NVSNestedError;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.builders.core.SplitPanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.builders.menu.MenuItemBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.menubar.MenuItem;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.icesoft.faces.component.DisplayEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The editor class that coordinates a set of editors intended to create or edit any NVS entity type.
 * Each contained or associated entity has its own small class in the tree. The individual panels to edit 
 * each leaf of the tree is contructed within this editor. 
 * This editor has been designed to be used as a single editor within a popup, or as a tab within an existing screen.
 */
public class BeanObjectTreeEditor extends ABeanObjectTreeEditor
        implements IBOTreeEditController<BeanTreeNode>, IDataSourceHandler<List<BeanEntity>>, IBOTreeEditHandler<BeanTreeNode>, IAsyncView<BeanObject>
{
    ///////////////////////////////////////////////////////////////////////////
    //  Private Members                                                      //
    ///////////////////////////////////////////////////////////////////////////
    private static Log log4j = Logger.getLogger(BeanObjectTreeEditor.class);    

    /**
     * Form for the root entity, either layout-driven or listing the attributes itself; the root
     * save, edit and cancel actions, the error display and the fallback panel all act on it.
     */
    protected ABeanObjectTreeForm form;
    PanelBuilder editorPanel;    
    TreeBuilder tree;

    /**
     * Group editors keyed by stack panel id, which is also the id of their tree node; EL reaches
     * them as containmentEditors['id'], and onAdd, doDelete and nodeSelected look them up from a
     * node id. getEditor creates the map only when none was set from outside.
     */
    protected Map<String, IBOTreeEditHandler<BeanTreeNode>> containmentEditors;

    /**
     * Data-table handler refreshed after close or a successful save; when it is null, refresh and
     * updateView do nothing and getColumnDefinitions returns null.
     */
    protected IDataSourceHandler<List<BeanEntity>> handler;
    /**
     * Set only by copy(), and it makes initDataModel call copyEntity instead of
     * editEntityWithOptions.
     */
    protected boolean isCopy;
    /**
     * Raw flag from setButtonsDisabled; isButtonsDisabled also reports true while isSaving, but
     * nodeSelected checks only this flag.
     */
    protected boolean isButtonsDisabled;
    /**
     * True from save() until renderView runs; it drives the saving status text and image and
     * disables buttons, menu items and tree.
     */
    protected boolean isSaving;

    /**
     * When set, getEditor builds no group nodes and returns the plain form panel.
     */
    protected boolean skipContained;
    protected boolean autoSplitColumns;
    /**
     * Stays null until setMinWidth accepts a value, and getMainStyle then falls back to 750
     * pixels.
     */
    Integer minWidth;

    /**
     * Single save listener; addListener replaces any earlier one.
     */
    IBOSaveListener listener;
    /**
     * Set when initDataModel fails; getEditor then renders only an error alert with a Close
     * button, and isClosePermitted skips cancelEdit.
     */
    NVServiceException error;
    /**
     * When false, a successful save ends the server edit session through cancelEdit; when true the
     * session is left open.
     */
    private boolean keepInMemoryAfterSave;    
    
    private static final String MSG_CAT = "beanobject";

    /**
     * Id of the stack panel to show; tree node ids double as panel ids, so selecting a node
     * selects its panel.
     */
    String currentPanel;
    /**
     * Tree root for the edited entity; its id is the root form's panel id, so selecting it shows
     * the form.
     */
    BeanTreeNode rootNode;
    PanelStackBuilder stack;
    /**
     * Built stack component; addEditor and removeEditor change its children directly, so they have
     * no effect before getEditor has built it.
     */
    UIComponent stackComp;

    /**
     * Created lazily by getContextMenu and kept for later menu displays.
     */
    MenuManager<List<BeanEntity>> menuManager;

    PopupController popupController;

    /**
     * Node id kept by onDelete between showing the confirmation popup and doDelete.
     */
    String currentDeletePanelId;
    
    /**
     * When true, getCurrentPanel returns currentPanel unchanged and skips the read-permission
     * check for member nodes; set by setSelectedPanel and cleared only by setSelectedTreeNode.
     */
    boolean bypassSelectNode = false;

    ///////////////////////////////////////////////////////////////////////////
    // constructors                                                          //
    ///////////////////////////////////////////////////////////////////////////
    /*
     * Protected constructor
     * 
     * @param entityType the bean type
     * @param entityID the bean UUID
     * @param params service params, e.g. layout
     * @param handler the handler for a datatable
     */
    protected BeanObjectTreeEditor(String entityType, String entityID, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler)
    {
        // Type, id and params go to the base class; a null handler means nothing outside is
        // refreshed after save or close.
        super(entityType, entityID, params);
        this.handler = handler;
    }
    
    protected BeanObjectTreeEditor(String entityType, String entityID, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler, int instance)
    {
        // Same as the four-argument form, with the instance number passed on to the base class
        // only.
        super(entityType, entityID, params, instance);
        this.handler = handler;
    }
    
    BeanObjectTreeEditor(String entityType, String entityID, IBOCreateParams params)
    {
        // No data-table handler, so close and save refresh nothing outside the editor.
        this(entityType, entityID, params, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Static Getters                                                       //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Getter for a BeanObject editor for creating a new entity when calllback to an existing view is required
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param handler The data table handler responsible for this entity type
     *
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, IDataSourceHandler<List<BeanEntity>> handler)
    {
        // A null entity id makes initDataModel create a new entity rather than edit one.
        return new BeanObjectTreeEditor(entityType, null, null, handler);
    }
    
    /**
     * Getter for a default BeanObjectEditor for creating a new entity when no callback is required
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     *
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType)
    {
        return new BeanObjectTreeEditor(entityType, null, null);
    }

    /**
     * Getter for a default BeanObjectEditor for editing an existing  entity.
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param oid The entity id        
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, String oid)
    {
    	return new BeanObjectTreeEditor(entityType,oid, null);
    }
    /**
     * Getter for a default BeanObjectEditor for editing an existing  entity.
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param handler The data table handler responsible for this entity type
     * @param oid The entity id        
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, String oid, IDataSourceHandler<List<BeanEntity>> handler)
    {
    	return new BeanObjectTreeEditor(entityType, oid, null, handler);
    }    
    /**
     * Getter for a BeanObjectEditor for editing an existing NVS entity.
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param oid The entity id        
     * @param params The IBOCreateParams instance to indicate service parameters
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler)
    {
    	return new BeanObjectTreeEditor( entityType, oid, params, handler);
    }
    /**
     * Getter for a BeanObjectEditor for copying an existing NVS entity. Analogous to 
     * a save-as for a file.
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param oid The entity id        
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor copy(String entityType, String oid, IDataSourceHandler<List<BeanEntity>> handler)
    {
    	// Built like an edit of oid; the copy flag is set here, before initDataModel runs, so the
    	// model comes from copyEntity and no params are used.
    	BeanObjectTreeEditor boe = new BeanObjectTreeEditor(entityType,oid, null, handler);
    	boe.isCopy = true;
    	return boe;
    }
    
    /**
     * Getter for a default BeanObjectEditor for editing an existing entity.
     *
     * @param be A BeanEntity entity
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(BeanEntity be)
    {
    	// Only the type and id are taken from the entity, and no handler is attached.
    	return new BeanObjectTreeEditor(be.getEntityType(), be.getEntityID(), null);
    }
    
    /**
     * Getter for a default BeanObjectEditor for creating a new entity.
     *
     * @param entityType   The entity type, which corresponds to the definition in the appropriate .beans file
     * @param params The IBOCreateParams instance to indicate service parameters
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, IBOCreateParams params)
    {
    	return new BeanObjectTreeEditor(entityType, null, params);
    }
    
    /**
     * Getter for a BeanObjectEditor for creating a new  entity when calllback to an existing view is required
     *
     * @param entityType The entity type, which corresponds to the definition in the appropriate .beans file
     * @param params The IBOCreateParams instance to indicate service parameters
     * @param handler The data table handler responsible for this entity type
     *
     * @return The BeanObjectEditor editor.
     */
    public static BeanObjectTreeEditor create(String entityType, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler)
    {
    	return new BeanObjectTreeEditor(entityType, null, params, handler);
    }
    ///////////////////////////////////////////////////////////////////////////
    //  Configuration Methods                                                //
    ///////////////////////////////////////////////////////////////////////////
   
    
    /**
     * This method annotates the BeanObjectEditor as one with row listener
     * @param listener The listener
     */
    public void addListener(IBOSaveListener listener)
    {
        // Replaces any previous listener; renderView calls onSaveFail or onSaveSuccess on it.
        this.listener = listener;
    }    
    /**
     * Indicate that contained or associated entities should be skipped.
     */
    public void skipContained()
    {
        skipContained = true;
    }  
    public void keepInMemoryAfterSave(boolean condition)
    {
        keepInMemoryAfterSave = condition;
    }    
    
    public void setMinWidth(int minWidth)
    {
        // Widths under 750 are ignored, so the main style never drops below 750px:
        // setMinWidth(900) gives "min-width:900px;", while setMinWidth(600) leaves the default
        // "min-width:750px;".
        if (minWidth >= 750)
            this.minWidth = minWidth;
    }    
    ///////////////////////////////////////////////////////////////////////////
    //  Implementation of ABeanObjectEditor                                  //
    ///////////////////////////////////////////////////////////////////////////    
    /**
     * Initializes the data model with the ability to handled errors.
     */
    @Override
    public void initDataModel()
    {
        try
        {
            // Three modes: an oid with isCopy copies the entity, an oid alone opens an edit
            // session with params, and no oid creates a new entity of the type with params.
            if (getOID() != null)
            {
    	        if (isCopy)
    	        	this.model = service.copyEntity(this.getEntityType(), this.getOID());
    	        else
    	        	this.model = service.editEntityWithOptions(getEntityType(), getOID(), params);
            }
            else
            {
            	this.model = service.createEntity(getEntityType(), params);
            }
            // Reached only when the service call returned a model; the write service is attached
            // to that model here.
            model.setWriteService(service);
        } 
        catch (NVServiceException e) 
        {
        	// The failure is kept rather than thrown; getEditor shows its message, and model keeps
        	// whatever value it had before.
        	this.error = e;
        }    	  
    }
    
    /**
     * Gets the edit component
     *
     * @return The edit component
     */
    @Override
    public UIComponent getComponent()
    {
        return getEditor();
    }    
    /*
     * This method creates the editor component with a tree to represent the layout of the full set of editors. 
     *     
     * @return the edit component for the bean     
     */
    protected UIComponent getEditor()
    {
        try
        {
            // A load error replaces the whole editor with an alert whose Close button runs
            // onClose, and the popup title becomes "Error".
            if (error != null)
            {
                if (popup != null)
                    popup.setTitle("Error");
                UIComponent ce = AlertStyle.getAlertPanel(AlertType.ERROR, error.getMessage());
                ce.getChildren().add(Component.panel().styleCSS("margin-top:10px;")
                        .add(Component.buttonGroup().addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose")))).build());
                return ce;
            }
            
            if (popup != null)
            {
                // Called only when the editor sits in a popup.
                FormByPassController.initialize();
            }
            // Starts at position 100 and is repositioned to 22 further down when the tree layout
            // is assembled.
            SplitPanelBuilder split = Component.panelSplit().vertical().position(100);
            // Bundle used only for the default titles of group nodes.
            IMessages cmsg = MessageFactory.load("localization.icon_overrides");
            BeanInfo bi = NVManager.getInstance().getBeanInfo(model.getEntityType());
            // The root form's panel id; the root node takes it as its id, so selecting the root
            // shows the form.
            currentPanel = "selIdForm_0";
            rootNode = new BeanTreeNode(currentPanel, model, null); //id doesn't matter here.
            rootNode.type = BeanNodeType.ROOT;
            rootNode.setRootGroup(Boolean.TRUE);
             
            // The menu is built before the tree because the tree node content refers to the menu's
            // id.
            MenuPopup menu = getContextMenu();
            menu.setStyle(" top=0px !important; left=0px !important;");
            // The tree's disabled state is bound to buttonsDisabled, which includes isSaving, so
            // the tree is locked during a save; its value is bound to the controller's model
            // property.
            tree = Component.tree().ve("disabled", getEL("buttonsDisabled"), Boolean.class)
                            .ve("value", EL.get(getControllerName(), "model"), DefaultTreeModel.class).styleCSS("max-height:600px;")
                            .add(Component.treeNode()
                            .addIcon(Component.image().ve("value", "#{item.userObject.icon}", String.class))
                            .addContent(this, "id", "::::"+menu.getId(), "uniqueId")
                    );

            stack = Component.stack().retain();
            // Binds the stack's visible panel to getCurrentPanel through EL, so every selection
            // change goes through its permission rule.
            stack.ve("selectedPanel", String.format("#{%s.currentPanel}", getELName()), String.class);

            // With a layout the form follows it and the popup flag is passed through; without one
            // the form lists the attributes itself, as the flat editor does.
            form = model.hasLayout() ? 
            		BeanObjectTreeLayoutForm.create(currentPanel, rootNode, stack, EL.chain(getELName(), "form"),  model, this, popup != null, false, this, null) 
            		: BeanObjectTreeFormCreator.create(currentPanel, rootNode, stack, EL.chain(getELName(), "form"), model, this, false, true, this, null);
            form.setEditEnabled(Boolean.TRUE);
            
            stack.add(form.getComponent());
            
            // A map set from outside through setContainmentEditors is kept; a new one is made only
            // when none exists.
            if (containmentEditors == null)
                containmentEditors = Maps.newHashMap();

            // The tree layout is built only when the model has containment or association info and
            // skipContained is not set; otherwise control falls through to the plain form panel at
            // the end.
            if ((model.getContainmentInfo() != null || model.getAssociatesInfo() != null) && !skipContained)
            {
                //we really only show one level of organizational grouping within a group.
                Map<String, BeanTreeNode> organizationalNodes = Maps.newConcurrentMap();
            	// Each containment becomes a CONTAINMENT_GROUP node with its own contained editor
            	// and stack panel.
            	if (MapUtils.isNotEmpty(model.getContainmentInfo())) 
            	{

            		for (ContainmentInfo ci : model.getContainmentInfo().values())
            		{
                        BeanTreeNode parent = rootNode;

                        // Panel ids come from the containment name: "ports" without a group gives
                        // toSafeName("selId_ports"); "ports" in group "net" gives
                        // toSafeName("selId_G_net_ports"), and the group's node gets
                        // toSafeName("selId_G_net").
                        String panelId = BeanAttributes.toSafeName(String.format("selId_%s", ci.name));
                        String newOrgPanelId = null;
                        if (StringUtils.isNotEmpty(ci.group))
                        {
                            newOrgPanelId = BeanAttributes.toSafeName(String.format("selId_G_%s", ci.group));
                            panelId = BeanAttributes.toSafeName(String.format("%s_%s", newOrgPanelId, ci.name));
                        }
                        
                        // Grouped containments share one ORGANIZATION_GROUP node per group name
                        // under the root, and the first one creates it as non-selectable.
                        // Ungrouped ones keep the root as parent, so the null branch is reached
                        // only for a group not seen yet.
                        if (StringUtils.isNotEmpty(ci.group))
                            parent = organizationalNodes.get(ci.group);
                        if (parent == null)
                        {
                        	//This just means we need to create the org node, but this isn't an error. 
                            BeanTreeNode organizationalGroupNode = new BeanTreeNode(newOrgPanelId, ci.group, BeanNodeType.ORGANIZATION_GROUP, null);
                            organizationalGroupNode.setSelectable(false);
                            rootNode.add(organizationalGroupNode);
                            organizationalNodes.put(ci.group, organizationalGroupNode);
                            parent = organizationalGroupNode;
                        }
                        // bi is switched to the contained type, and that type then supplies the
                        // title and the editor.
                        bi = NVManager.getInstance().getBeanInfo(ci.entityType);
                        // EL path by which the stack panel reaches this editor, for example
                        // "<elName>.containmentEditors['selId_ports']".
                        String editorAccessor = String.format("%s.containmentEditors['%s']", getELName(), panelId);
                        // The title is the info label when set; otherwise the icon-override key
                        // "summary.name." plus the lowercased type is used, falling back to the
                        // bean name, so type "Port" looks up "summary.name.port".
                        String title = StringUtils.isNotEmpty(ci.label) ? ci.label : cmsg.fetchWithDefault("summary.name." + bi.getEntityType().toLowerCase(), bi.getName());
                        BeanTreeNode containedGroupNode = new BeanTreeNode(panelId, title, BeanNodeType.CONTAINMENT_GROUP, ci);
                        
                        // The group node carries a BeanObject that holds only the contained entity
                        // type.
                        BeanObject entityType = new BeanObject(null);
                        entityType.setEntityType(ci.entityType);
                        containedGroupNode.setEntity(entityType);
                        parent.add(containedGroupNode);
                        BeanObjectTreeContainedEditor boce = new BeanObjectTreeContainedEditor(panelId, containedGroupNode, stack, editorAccessor, ci, model, bi);  
                        // The editor reports tree changes, selections and saves back to this
                        // controller.
                        boce.setEditController(this);
                        // Registered in both maps: containmentEditors for lookup by panel id and
                        // through EL, myContainmentEditors for the loop in refreshEditors.
                        containmentEditors.put(panelId, boce);
                        myContainmentEditors.put(panelId, boce);                                                
                        stack.add(boce.getComponent());                        
            		}
                }
                // Associations always hang directly under the root, never under an organizational
                // node, and their panel id is used as formatted, without toSafeName.
                if (MapUtils.isNotEmpty(model.getAssociatesInfo()))
                {
                	for (ContainmentInfo ci : model.getAssociatesInfo().values())
                    {
                		bi = NVManager.getInstance().getBeanInfo(ci.entityType);
                		String panelId = String.format("selId_%s", ci.name);
                    	String editorAccessor = String.format("%s.containmentEditors['%s']", getELName(), panelId);
                        String title = StringUtils.isNotEmpty(ci.label) ? ci.label : cmsg.fetchWithDefault("summary.name." + bi.getEntityType().toLowerCase(), bi.getName());
                        BeanTreeNode assocGroupNode = new BeanTreeNode(panelId, title, BeanNodeType.ASSOCIATION_GROUP, ci);
                        
                        BeanObject entityType = new BeanObject(null);
                        
                        // Besides the type, the association placeholder also gets ci.name as its
                        // summary.
                        entityType.setSummary(ci.name);
                        entityType.setEntityType(ci.entityType);
                        assocGroupNode.setEntity(entityType);
                        rootNode.add(assocGroupNode);
                		BeanObjectTreeAssociateEditor boce = new BeanObjectTreeAssociateEditor(panelId, assocGroupNode, stack, editorAccessor, ci, model, bi);  
                		boce.setEditController(this);
                		containmentEditors.put(panelId, boce);
                        myAssociateEditors.put(panelId, boce);                                                                                        
                
                        stack.add(boce.getComponent());                                                                                                
                    }
                }
                //bind the tree to the root node and select the root node.
                setRoot(rootNode, BeanTreeUserObject.class);                                                                                
                setSelectedNode(rootNode);
                currentPanel = rootNode.getId();
                                                                                                
                // When typeOid.e1 is null, onEdit(null) is called on the root form right away.
                if (typeOid.e1 == null)
                {
                    form.onEdit(null);
                }


                stack.style().widthPercent(100).end();
                // The stack is built only after every panel is added, and the result is kept in
                // stackComp for addEditor and removeEditor.
                stackComp = stack.build();
                // Layout: tree, context menu and popup controller in the left pane at position 22,
                // the panel stack on the right, buttons below.
                PanelBuilder root = Component.panel().styleCSS("min-width:750px;").styleCSS("max-height:700px;").add(
                    split.position(22)
                        .first(Component.panel().styleCSS("max-height:600px;").add(tree).add(menu).add(getPopupController().getComponent()).build())
                        .second(Component.panel().styleCSS("min-height:565px;").add(stackComp).build())
                    ).add(createButtons());
                                                  
                // Inside a popup the panel width is set automatically.
                if (popup != null)
                    root.autoPanelWidth();
                return root.build();
            }
        }
        catch (Throwable t)
        {
            // Any failure while building is logged, and the plain form panel below is returned
            // instead.
            log4j.error("Having issues - ", t);
        }
        
        // Reached when there are no groups, when skipContained is set, or after a caught failure:
        // the root form and buttons only, with the width from getMainStyle.
        return Component.panel().styleCSS(getMainStyle()).add(form.getComponent()).add(createButtons()).build();
    }

    protected String getMainStyle()
    {
        if (minWidth != null)
            return String.format("min-width:%dpx;", minWidth);
        return "min-width:750px;";
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Tab Change Listener                                                  //
    ///////////////////////////////////////////////////////////////////////////
    public void onTabChange(TabChangeEvent e)
    {
        // Index 0 refreshes nothing; for later tabs the editor found with idx-1 is refreshed when
        // present.
        int idx = e.getNewTabIndex();
        //the tabindex in the pager changes, not the index of containment list. Decrement by 1 to get actual index
        if (idx > 0 && containmentEditors != null)
        {
            IBOTreeEditHandler<BeanTreeNode> editor = containmentEditors.get(idx-1);
            if (editor != null)
                editor.refresh();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  COntrollers                                                          //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void nodeSelected(ActionEvent event)
    {
    	// Clicks are ignored while the isButtonsDisabled flag is set; isSaving is not checked
    	// here.
    	if (!isButtonsDisabled)
    	{
    		super.nodeSelected(event);
    		// The selected node's id becomes the panel id to show.
    		this.currentPanel = selectedNode.getId();
                boolean refreshParent = true;
                // For member nodes, the ContainmentInfo of the owning group, looked up by group
                // name on the parent entity, decides what is shown.
                if (selectedNode.type == BeanNodeType.MEMBER)
                {
                    BeanObject parentBeanObject = selectedNode.getParentBeanObject();
                    ContainmentInfo ci = null;
                    if (((BeanTreeNode)selectedNode.getParent()).type == BeanNodeType.CONTAINMENT_GROUP)
                    {
                        ci = parentBeanObject.getContainmentInfo().get(selectedNode.getGroupName());
                    }
                    else if (((BeanTreeNode)selectedNode.getParent()).type == BeanNodeType.ASSOCIATION_GROUP)
                    {
                        ci = parentBeanObject.getAssociatesInfo().get(selectedNode.getGroupName());
                    }
                    if (ci != null)
                    {
                        // A readable member keeps its own panel, and its editor inside the group
                        // editor gets editing switched on or off to match write permission; an
                        // unreadable member shows the group's panel instead, as getCurrentPanel
                        // does.
                        refreshParent = ci.isReadEnabled();
                        if (refreshParent)
                            ((BeanObjectTreeContainedEditor)containmentEditors.get(((BeanTreeNode)selectedNode.getParent()).getId())).editors.get(currentPanel).setEditEnabled(ci.isWriteEnabled());
                    }
                }
                // Reached with false only for a member without read permission, whose group editor
                // is then refreshed; other nodes, and members with no info, refresh nothing.
                if (!refreshParent)
                    containmentEditors.get(((BeanTreeNode)selectedNode.getParent()).getId()).refresh();
    	}
    }    /**
     * For a tree, this will simply check the isSelectable property.
     *
     * @param selectedNode - the tree node to check
     *
     * @return true if the node is not null and is selectable, false otherwise.
     */
    @Override
    public boolean isNodeSelectable(BeanTreeNode selectedNode)
    {
        // Null nodes are never selectable.
        return selectedNode != null && selectedNode.isSelectable();
    }
    public boolean isTreeDisabled()
    {
    	return this.isButtonsDisabled;
    }
    
    /**
     * Picks the visible stack panel with the same rule as nodeSelected: a member whose group info
     * is missing or not readable shows its parent group's id, so an unreadable member of group
     * "selId_ports" shows "selId_ports".
     */
    public String getCurrentPanel()
    {
        if (bypassSelectNode)
        	return currentPanel;
        if (this.selectedNode != null)
        {
        	if (selectedNode.type == BeanNodeType.MEMBER)
        	{
        		BeanObject parentBeanObject = selectedNode.getParentBeanObject();
        		ContainmentInfo ci = null;
        		if (((BeanTreeNode)selectedNode.getParent()).type == BeanNodeType.CONTAINMENT_GROUP)
        			ci = parentBeanObject.getContainmentInfo().get(selectedNode.getGroupName());
        		else if (((BeanTreeNode)selectedNode.getParent()).type == BeanNodeType.ASSOCIATION_GROUP)
        			ci =  parentBeanObject.getAssociatesInfo().get(selectedNode.getGroupName());
        		if (ci != null && ci.isReadEnabled())
    			{
        			
        			return currentPanel;
    			}
        		else
        			return ((BeanTreeNode)selectedNode.getParent()).getId();
        	}
        	return currentPanel;
        }
        //It's possible for a null selection if nothing has been selected yet.
        return null;
    }    
    
    ///////////////////////////////////////////////////////////////////////////
    //  Error or Success Styles                                              //
    ///////////////////////////////////////////////////////////////////////////    
    /**
     * The error or success display will be handled automatically by the isStatusShowing() method,
     * since this property will be true when a validation error occurs locally or upon save
     */
    protected ButtonGroupBuilder createButtons()
    {
        // Save and Close buttons with a status area exist only inside a popup; outside one, no
        // buttons are created and null is returned.
        if (popup != null)
        {
            ButtonGroupBuilder bgb = Component.buttonGroup()
                    .addButton(Component.button(ButtonType.SAVE).id("boeditorSave").actionListener(getEL("onSave")).ve("disabled", getEL("buttonsDisabled"), Boolean.class))
                    .addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose")).ve("disabled", getEL("buttonsDisabled"), Boolean.class))
                    .addStatus(getEL("statusShowing"), getEL("statusText"), getEL("statusImage"));
            return bgb;
        }
        return null;
    }
  
    /**
     * Saving takes priority over a validation error, and null is returned when neither applies.
     */
    public String getStatusImage()
    {
    	if (isSaving)
    		return "/css/css-images/loading2.gif";
    	else if (isValidationError())
    		return "/css/css-images/validationerror.png";
    	return null;
    }
    
    public boolean isSaving()
    {
    	return isSaving;
    }
    
    public boolean isValidationError()
    {
    	return this.model.hasError();
    }    
    
    public boolean isStatusShowing()
    {
        return isSaving || isValidationError();
    }
    /**
     * Returns the text for the status bar.
     * 
     * @return the status text
     */
    public String getStatusText()
    {
        // Follows the same order as getStatusImage, returning an empty string rather than null
        // when neither applies.
        if (isSaving)
            return MessageFactory.get("status.saving");
        else if (isValidationError())
        	return BeanObjectEditor.formatErrorMessage(model);
        return  "";
    } 
 
    ///////////////////////////////////////////////////////////////////////////
    //  Operational Handlers                                                 //
    ///////////////////////////////////////////////////////////////////////////
    public boolean isButtonsDisabled()
    {
    	// A save in progress also counts as disabled, so buttons, menu items and the tree are
    	// locked until renderView clears isSaving.
    	return this.isSaving || this.isButtonsDisabled;
    }
    
    @Override
    public void setButtonsDisabled(boolean isButtonsDisabled)
    {
        this.isButtonsDisabled = isButtonsDisabled;
    }    
    
    @Override
    public Map<String, IBOTreeEditHandler<BeanTreeNode>> getContainmentEditors()
    {
        return containmentEditors;
    }
    
    @Override
    public void setContainmentEditors(Map<String, IBOTreeEditHandler<BeanTreeNode>> containers)
    {
        this.containmentEditors = containers;
    }    
    /**
     * The action event fired for saving when a user clicks the save button.
     * 
     * @param e - the action event
     */    
    public void onSave(ActionEvent e)
    {
        save();
    }      
    ///////////////////////////////////////////////////////////////////////////
    //  Save Operation                                                       //
    ///////////////////////////////////////////////////////////////////////////      
    /**
     * Full validation outside of server.
     *
     * @return true if everything and anything validates
     */
    public boolean isValidBeforeSave()
    {
        // Each attribute receives addError(null) before validation runs.
        for (IAttribute a : model.getAttributes().values())
            a.addError(null);
        
        model.hasAttributeErrors();
        boolean valid = model.validate();
        
        // A failed validate is overridden to valid when no attribute reports an error and the
        // model error is null or has a blank message; then true is returned and no form errors are
        // displayed.
        if (!valid)
        {
        	boolean foundError = false;
        	for (IAttribute a : model.getAttributes().values())
        		if (a.hasError())
        			foundError = true;
        	if (!foundError && (model.getError() == null || !StringUtils.isNotBlank(model.getError().getMessage())))
        	{
        		valid = true;
        	}
        }
        if (!valid)
        	form.displayFormErrors();
        return valid;
    }
    
    /**
     * Saves all by launching the async thread.
     */
    public void save()
    {          
    	// The flag is set before submitting, so the status and disabled state show saving until
    	// renderView clears it; this.model is submitted, so the threadModel in the callbacks is
    	// the same object as model.
    	isSaving = true;
        NVThreadService.asyncSubmit(this, model);
    }       
    
    ///////////////////////////////////////////////////////////////////////////
    //  Cancel Operation                                                         //
    ///////////////////////////////////////////////////////////////////////////
    public void onClose(ActionEvent e)
    {
        // Order: the edit session is released, the popup closed, then the table refreshed; this
        // happens even when nothing was saved.
        cancelEdit();
        if (popup != null)
            popup.close();

        if (handler != null)
        {
            handler.refresh();
        }        
    }    
    /**
     * Makes a call to cancel the edit session to remove the server lock entity.
     */
    protected void cancelEdit()
    {        
        // Nothing is sent when no model was loaded.
        if (model != null)
            getService().cancelEdit(model.getEditKey());    	
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Getters/Setters                                                      //
    ///////////////////////////////////////////////////////////////////////////
    public IBOFormView getForm()
    {
        return form;
    }
    @Override
    public boolean isClosePermitted()
    {
        // Every path returns true; without a load error and with a model present, the edit session
        // is released first.
        if (error != null)
            return true;
        if (this.model != null) 
            cancelEdit();    	
        return true;
    }     
    ///////////////////////////////////////////////////////////////////////////
    //  Ansynchronous Operations                                               //
    ///////////////////////////////////////////////////////////////////////////   
    @Override
    public void onAsyncExecute(BeanObject threadModel)
    {
        // Worker-side step: after the save, the tree is marked with the resulting error, or
        // cleared when there is none, then nodes are rebuilt and editors refreshed.
        try {   
            threadModel.save();
            applyNestedNVSError(threadModel.getError(), rootNode);
            refreshTreeNodes();
            refreshEditors();
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including one after a successful save, becomes an ERROR on the model,
            // so renderView takes its failure path.
            threadModel.setError(NVSError.create(NVSErrorType.ERROR, t.getMessage()));
        }
    }
    
    /**
     * Recursive marker: ERROR and VALIDATION give severity 3 and WARN gives 2, each with the
     * message as tooltip, while other types leave the node's tooltip and severity unchanged; a
     * null error resets tooltip and severity to -1 and calls clearChildNodes on the node.
     */
    static void applyNestedNVSError(NVSError error, BeanTreeNode node)
    {
        if (error != null) {
            switch (error.getType())
            {
                case ERROR:
                case VALIDATION:
                    node.setTooltip(error.getMessage());
                    node.setSeverity(3);
                    break;
                case WARN:
                    node.setTooltip(error.getMessage());
                    node.setSeverity(2);
                    break;
            }
            if (error instanceof NVSNestedError)
            {
                // Children of a nested error are walked even when its child map is empty; those
                // without a matching entry receive null and are reset.
                Map<String, NVSError> childErrors = ((NVSNestedError)error).getChildErrors();
                //Drill down to the member nodes, skipping organizational group nodes, and apply each child error.
                List<BeanTreeNode> possibleChildNodes = mineChildNodes(node);
                for (BeanTreeNode childNode : possibleChildNodes)
                {
                    // Lookup key: a child whose entity has id "abc" reads childErrors["abc"]; a
                    // child without an entity id uses its group name.
                    String key = childNode.getEntity() != null && childNode.getEntity().getEntityID() != null ? childNode.getEntity().getEntityID() : childNode.getGroupName();
                    applyNestedNVSError(MapUtils.isNotEmpty(childErrors) ? childErrors.get(key) : null, childNode);
                }
                //Now process back up the hierarchy to the organizational group nodes.
                for (int i = 0; i < node.getChildCount(); i++)
                {
                    BeanTreeNode childNode = (BeanTreeNode) node.getChildAt(i);
                    if (childNode.type == BeanNodeType.ORGANIZATION_GROUP)
                        updateOrganizationalNode(childNode);
                }                
            }
        } else {
            node.setTooltip(null);
            node.setSeverity(-1); //no severity by default
            node.clearChildNodes();
        }
    }

    /**
     * Flattens the direct children, replacing each organizational node by its own children,
     * recursively, so organizational nodes never appear: root with [orgA with [g1, g2], g3] yields
     * [g1, g2, g3].
     */
    private static List<BeanTreeNode> mineChildNodes(BeanTreeNode node)
    {
        List<BeanTreeNode> possibleChildNodes = Lists.newArrayList();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            BeanTreeNode childNode = (BeanTreeNode) node.getChildAt(i);
            if (childNode.type == BeanNodeType.ORGANIZATION_GROUP)
                possibleChildNodes.addAll(mineChildNodes(childNode));
            else
                possibleChildNodes.add(childNode);
        }
        return possibleChildNodes;
    }

    /**
     * Highest severity among the direct children, or -1 when there are none or none is marked;
     * children at -1, 2 and 3 give 3.
     */
    private static void updateOrganizationalNode(BeanTreeNode node)
    {
        int severity = -1;
        for (int i = 0; i < node.getChildCount(); i++)
        {
            BeanTreeNode childNode = (BeanTreeNode) node.getChildAt(i);
            if (severity < childNode.getSeverity())
                severity = childNode.getSeverity();
        }
        node.setSeverity(severity);
    }


    @Override
    public void renderView(BeanObject threadModel)
    {
    	// Runs after the async save, and clearing the flag first restores the status area, buttons
    	// and tree.
    	isSaving = false;
    	// Failure path: errors are shown on the form, the listener gets the model error, and model
    	// and form are refreshed; the edit session stays open.
    	if (model.hasError())
    	{
    		form.displayFormErrors();
    		if (listener != null)
    			listener.onSaveFail(model.getError());
            model.refresh();
            form.refresh();                    
    	}
    	else
    	{
            // Success path: the session ends unless keepInMemoryAfterSave is set, and the popup
            // closes.
            if (!keepInMemoryAfterSave)            
                cancelEdit();
            if (popup != null)
                popup.close();
            
            if (listener != null) 
            {
                listener.onSaveSuccess();
                // An IBOEditActionListener with an object name gets its own success message, and
                // the method returns early, skipping the summary refresh and the handler refresh.
                if (listener instanceof IBOEditActionListener)
                {
                    IBOEditActionListener extListener = (IBOEditActionListener) listener;
                    if (extListener.getObjectName() != null)
                    {
                        Notify.getInstance().success(MessageFactory.fetch("beanobject.save.success", extListener.getObjectName()));
                        return;
                    }
                }
            } 
            
        	// A failed summary refresh is ignored, and the message then takes its name from the
        	// cached summary for the saved entity id.
        	try {
                NVManager.getInstance().refreshSummary(threadModel.getEntityID());
            } catch (Throwable t) {
                //do nothing;
            }
            Notify.getInstance().success(MessageFactory.fetch("beanobject.save.success", NVManager.getInstance().getSummary().get(threadModel.getEntityID()).getName()));

        	if (handler!= null)
        		handler.refresh();            
    	}    	
    }
    
    



    ///////////////////////////////////////////////////////////////////////////
    //  IBOEditHandler                                                       //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addTreeNode(BeanTreeNode parent, BeanTreeNode newChild)
    {
        // A node that is already a child is not inserted again but is still selected; otherwise it
        // goes in through the tree model when there is one, or by plain add.
        if (!parent.isNodeChild(newChild))
        {
            if (this.getModel() != null)
                this.getModel().insertNodeInto(newChild, parent, parent.getChildCount());
            else
                parent.add(newChild);
        }
        // The parent's user objects are rebuilt, then the new child is selected and its panel
        // shown.
        buildUserObjects(parent, BeanTreeUserObject.class);
        currentPanel = newChild.getId();
        setSelectedNode(newChild);
    }
    @Override
    public void removeTreeNode(BeanTreeNode parent, String childId)
    {
        // Removes the first child whose entity id equals childId; nothing happens when parent is
        // null or no child matches, and the editor panel in the stack is left alone.
        Integer foundIdx = null;
        BeanTreeNode childNode = null;
        if (parent != null)
        {
            int childCount = this.getModel().getChildCount(parent);
            for (int i = 0; i < childCount; i++)
            {
                childNode = (BeanTreeNode) parent.getChildAt(i);
                if (childNode != null && childNode.getEntity().getEntityID().equals(childId))
                {
                    foundIdx = i;
                    break;
                }
            }
            if (foundIdx != null)
            {
                foundIdx = this.getModel().getIndexOfChild(parent, childNode);
                this.getModel().removeNodeFromParent(childNode);
            }
        }
    }
    @Override
    public void addEditor(UIComponent editorPanel)
    {
        // Nothing is added before getEditor has built the stack.
        if (stackComp != null)
            stackComp.getChildren().add(editorPanel);
    }
    @Override
    public void removeEditor(String editorPanel)
    {
        // Removes the first stack child whose component id matches; others with the same id stay.
        if (stackComp != null && stackComp.getChildren() != null)
        {
            Iterator<UIComponent> uiIter = stackComp.getChildren().iterator();
            UIComponent c;

            while (uiIter.hasNext()) {
                c = uiIter.next();
                if (c.getId() != null && c.getId().equals(editorPanel))
                {
                    uiIter.remove();
                    break;
                }
            }
        }
    }
    @Override
    public void updateParentContainment(BeanObject child)
    {
        // Only the first containment info, in map order, whose entity type equals the child's type
        // is updated; later infos with the same type are left alone.
        for (ContainmentInfo ci : model.getContainmentInfo().values())
    	{
            if (ci.entityType.equals(child.getEntityType()))
            {
                this.model.updateContained(ci.name, child);
                break;
            }
        }
    }    
    @Override
    public void refreshEditors()
    {
    	// refresh() here only refreshes the data-table handler; then every registered group editor
    	// refreshes its own editors.
    	refresh();
    	for (BeanObjectTreeContainedEditor boce : myContainmentEditors.values())
    		boce.refreshEditors();
    	for (BeanObjectTreeAssociateEditor boae : myAssociateEditors.values())
    		boae.refreshEditors();
    	
    }    
    /**
     * Top-level controller, so a controller passed in here is ignored.
     */
    @Override
    public void setEditController(IBOTreeEditController<BeanTreeNode> controller)
    {
    }    


    @Override
    public void refreshTreeNodes()
    {
        // Rebuilds the BeanTreeUserObject wrappers from rootNode down, and is called after every
        // change to node severities or tooltips.
        TreeUtil.buildTreeObjects(this.rootNode,  BeanTreeUserObject.class);

    }

    @Override
    public void save(String editorId)
    {
        // Root form save inside the tree: editorId is not used, nothing is sent to the service,
        // the model runs extended validation, its error marks the tree from the root down, and the
        // form switches to a read-only view.
        form.getModel().extendedValidate();
        applyNestedNVSError(form.getModel().getError(), this.rootNode);
        refreshTreeNodes();
        form.getModel().setIsReadOnlyView(true);
        form.refresh();
        
    }
    @Override
    public void edit(String editorId)
    {
        // Returns the root form to an editable view; editorId is not used.
        form.getModel().setIsReadOnlyView(false);
        
        form.refresh();

    }
    @Override
    public void cancel(String editorId)
    {
    	// Discards form changes by reloading the model through initDataModel, which makes a new
    	// edit, copy or create call, and binding it to the form; on failure model stays as it was
    	// and error is set.
    	initDataModel();
    	form.setModel(model, true);
    }
    @Override
    public void updateContained(BeanObject child)
    {
    }
    @Override
    public void setSelectedTreeNode(BeanTreeNode selectedNode)
    {
        // A null node is ignored; the bypass is cleared so getCurrentPanel applies the permission
        // rule again, and selection runs through nodeSelected as if clicked, with a null event.
        if (selectedNode != null)
        {
            this.bypassSelectNode = false;
            this.setSelectedNode(selectedNode);
            this.nodeSelected((ActionEvent)null);
        }
   }
    
    public MenuPopup getContextMenu()
    {
        // The manager is created once and reused; its popup calls displayMenu when shown.
        if (menuManager == null)
            menuManager = new MenuManager<List<BeanEntity>>(getControllerName()+".menuManager", this, getPopupController());

        return menuManager.buildDynamicPopup(getControllerName(), "displayMenu");            
    }
    public PopupController getPopupController()
    {
        // Created once, named after the controller with "BTEM"; it serves both the delete
        // confirmation and the popup panel placed beside the tree.
        if (popupController == null)
            popupController  = PopupController.create(getControllerName().concat("BTEM"), this);
        return popupController;
    }
    
    public void displayMenu(DisplayEvent event)
    {    
    	// The node comes from the event's context value, and the items are rebuilt on every
    	// display so they match the node's type and permissions.
    	BeanTreeNode currentNode = (BeanTreeNode)TreeUtil.findTreeNode(this.getModel(), event.getContextValue() + "");
    	MenuPopup menu = (MenuPopup)event.getComponent();
    	menu.getChildren().clear();
        menu.getChildren().addAll(getMenuItems(currentNode));

    }
    private List<UIComponent> getMenuItems(BeanTreeNode node)
    {
        List<UIComponent> items = Lists.newArrayList();
        // Group nodes get Add when their info allows adding, members get Delete when their group
        // allows deleting, and the root, organizational nodes and any node without info get an
        // empty list.
        if (node != null)
        {
            BeanObject parentBeanObject = node.getParentBeanObject();
            ContainmentInfo ci = null;
            switch (node.type)
            {
                case CONTAINMENT_GROUP:
                    ci = parentBeanObject.getContainmentInfo().get(node.getGroupName());
                    if (ci != null && ci.isAddEnabled())
                        items.add(createAdd(0, true, 1, node));
                    break;
                case ASSOCIATION_GROUP:
                    ci = parentBeanObject.getAssociatesInfo().get(node.getGroupName());
                    if (ci != null && ci.isAddEnabled())
                        items.add(createAdd(0, true, 1, node));
                    break;
                case MEMBER:
                    if (((BeanTreeNode)node.getParent()).type == BeanNodeType.CONTAINMENT_GROUP)
                    	ci =  parentBeanObject.getContainmentInfo().get(node.getGroupName());
                    else if (((BeanTreeNode)node.getParent()).type == BeanNodeType.ASSOCIATION_GROUP)
                    	ci =  parentBeanObject.getAssociatesInfo().get(node.getGroupName());
                    if (ci != null && ci.isDeleteEnabled())
                            items.add(createDelete(0, true, 1, node));
                    break;
                default:
            }
        }

        return items;
    }    
    private UIComponent createAdd(int msgNum, boolean withIcon, int idx, BeanTreeNode node)
    {
        IMessages msg = MessageFactory.loadAppBundle();
        String icon = msg.get("actions.table.button.add.icon"); 
        // The node id is stored as the "context" attribute, read back by onAdd; the id here is
        // "boetre_add1", and the item is disabled whenever buttonsDisabled is true.
        UIComponent mi =
        		Component.menuItem("boetre_add"+idx).label(msg.get("button.add", 1))
        				 .actionListener(EL.get(getControllerName(), "onAdd"))
        				 .ve("disabled", EL.get(getControllerName(), "buttonsDisabled"), Boolean.class)
                         .icon(icon).context("context", node.getId()).build();
                return mi;
    }

    private UIComponent createDelete(int msgNum, boolean withIcon, int idx, BeanTreeNode node)
    {
        IMessages msg = MessageFactory.loadAppBundle();
        String icon = msg.get("actions.table.button.delete.icon"); 
        
        // Same pattern as createAdd, wired to onDelete with id "boetre_del1".
        MenuItemBuilder mib = Component.menuItem("boetre_del"+idx).label(msg.get("button.delete", 1))
				 .actionListener(EL.get(getControllerName(), "onDelete"))
				 .ve("disabled", EL.get(getControllerName(), "buttonsDisabled"), Boolean.class)
                 .icon(icon).context("context", node.getId());
        
        return mib.build();
    }    
    
    public void onDelete(ActionEvent e)
    {
    	MenuItem menuItem = (MenuItem)e.getSource();
    	// The id is kept until the user confirms, and the confirm button then runs doDelete.
    	this.currentDeletePanelId = (String) menuItem.getAttributes().get("context");
    	Confirmation confirm =  Confirmation.createDelete(EL.get(getControllerName(), "doDelete"), true, 
				                MessageFactory.loadAppBundle().get("actions.table.delete.confirm"));
    	AlertPanel<List<BeanEntity>> alertpanel = new AlertPanel<List<BeanEntity>>(AlertType.RESTRICTED, confirm);
    	getPopupController().display(alertpanel);    	
    }
    public void doDelete(ActionEvent e)
    {
    	// Depends on onDelete having stored the node id; the parent group is selected and shown
    	// before deleting, so the view does not stay on the removed member.
    	BeanTreeNode currentNode = (BeanTreeNode)TreeUtil.findTreeNode(this.getModel(), currentDeletePanelId);
    	BeanTreeNode parent = (BeanTreeNode)currentNode.getParent();
    	IBOTreeEditHandler<BeanTreeNode> containerPanel = getContainmentEditors().get(parent.getId());
    	selectedNode = parent;
    	currentPanel = parent.getId();
    	if (parent.type == BeanNodeType.CONTAINMENT_GROUP)
    	{
    		System.out.println("Trying delete 4!!!");
    		BeanObjectTreeContainedEditor bce = (BeanObjectTreeContainedEditor)containerPanel;
	    	// Deletion is delegated to the group's editor by the member's entity id; this class
	    	// removes no node itself.
	    	bce.deleteEntity(currentNode.getEntity().getEntityID());
    	}
    	else if (parent.type == BeanNodeType.ASSOCIATION_GROUP)
    	{
    		BeanObjectTreeAssociateEditor bae = (BeanObjectTreeAssociateEditor)containerPanel;
    		bae.deleteEntity(currentNode.getEntity().getEntityID());
    	}    	
    	// Cleared so a later doDelete cannot reuse the id.
    	currentDeletePanelId = null;
    }
    /**
     * onAdd delegates the add handling to the containment or association editor of the clicked group node.
     * @param e
     */
    public void onAdd(ActionEvent e)
    {
    	MenuItem menuItem = (MenuItem)e.getSource();
    	String currentPanelId = (String) menuItem.getAttributes().get("context");
    	// The clicked group's editor is found by its node id, which is also its panel id.
    	BeanTreeNode currentNode = (BeanTreeNode)TreeUtil.findTreeNode(this.getModel(), currentPanelId);
    	//Drill into editor of currentPanelId
    	IBOTreeEditHandler<BeanTreeNode> containerPanel = getContainmentEditors().get(currentNode.getId());
    	if (BeanNodeType.CONTAINMENT_GROUP.equals(currentNode.type))
    	{
    		BeanObjectTreeContainedEditor bce = (BeanObjectTreeContainedEditor)containerPanel;
	    	bce.onAddElement(null);
    	}
    	else if (BeanNodeType.ASSOCIATION_GROUP.equals(currentNode.type))
    	{
            // For an association group not already selected, it is selected, shown and its editor
            // refreshed before adding; a containment group adds without changing the selection.
            if (!this.getSelectedNode().getId().equals(currentPanelId))
            {
                this.setSelectedNode(currentNode);
                currentPanel = currentPanelId;
                if (containmentEditors.containsKey(currentPanel))
                    containmentEditors.get(currentPanel).refresh();
            }            			
    		BeanObjectTreeAssociateEditor bae = (BeanObjectTreeAssociateEditor)containerPanel;
    		bae.onAddElement(null);
    	}    	
    }    
    public MenuManager<List<BeanEntity>> getMenuManager()
    {
        return menuManager;
    }
    public void setMenuManager(MenuManager<List<BeanEntity>> menuManager)
    {
        this.menuManager = menuManager;
    }    
    public void setPopupController(PopupController popupController){
        this.popupController = popupController;
    }

    @Override
    public Filter getFilter()
    {
        // No filter applies to this editor.
        return null;
    }


    @Override
    public void updateView()
    {
        if (handler != null)
            handler.updateView();
    }

    @Override
    public void refresh()
    {
        // Delegates to the data-table handler, and does nothing without one.
        if (handler != null)
            handler.refresh();    }

    @Override
    public List<BeanEntity> getCurrentSelection()
    {
        // No selection is ever reported.
        return null;
    }

    @Override
    public boolean rendersForm()
    {
        return true;
    }

    @Override
    public List<ColumnDescriptor> getColumnDefinitions()
    {
    	if (handler != null)
    		return handler.getColumnDefinitions();
    	else 
    		return null;
    }

    @Override
    public String getParentTypeKey()
    {
        // No parent type key is supplied.
        return null;
    }

    @Override
    public void refreshParent(BeanObject parent)
    {

    }
    
    @Override
    public void setSelectedPanel(String panelId)
    {
        // An explicit panel choice overrides the node-based one until setSelectedTreeNode clears
        // the bypass.
        this.bypassSelectNode = true;
        currentPanel = panelId;
    }    
    
    @Override
    public void processModelChanges(BeanObjectDelta beanObjectDelta)
    {
        // The base class applies the delta first; then editors are refreshed, the delta's error
        // marks the tree, and the nodes are rebuilt.
        super.processModelChanges(beanObjectDelta);
        refreshEditors();
        applyNestedNVSError(beanObjectDelta.getError(), this.rootNode);
        refreshTreeNodes();    	
    }

}
