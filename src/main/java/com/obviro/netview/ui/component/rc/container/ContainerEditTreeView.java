package com.obviro.netview.ui.component.rc.container;

import com.obviro.core.security.PermittedAction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.transport.EntityModificationParams;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * This class manages the presentation layer of the Container Editor’s main
 * view: {@link ContainerEditorTree} and {@link ContainerEditView}
 *
 */
@SuppressWarnings("serial")
public class ContainerEditTreeView implements IAsyncComponent<UIComponent>, IController, IPopupContext, IEditorStateController {

	static Log LOG = Logger.getLogger(ContainerEditTreeView.class);
	
	static final String CONTROLLER = "containerEditorTreeView"; //$NON-NLS-1$
	static final String VIEW_MSG_CAT = "view.container.maineditor"; //$NON-NLS-1$
	static final int DEFAULT_EDITOR_HEIGHT = 480;
	
	private IMessages msg;
	private IContainerClientService service;
	private IPopupPanel<?, ?> popup;
	private ContainerDTO containerData;
	private PanelBuilder editorPanel;
    private PanelBuilder treePanel;
	private boolean isSaved = false; 
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	
	private boolean saving;
	private boolean editorDisabled;
	private boolean actionsDisabled;
	private boolean containerModified;
	private boolean creatingNewRoot;
	private boolean addingContainer;
	
	private ContainerEditorTree editorTree;
	private ContainerEditView editorView;
    private ContainerNode addedNode;

	private String containerOid;

	private static final String DEFAULT_TOP_NAME = "Top Container"; 
	
	private boolean editingMode;
	
	
	/**
	 * Creates and initializes the main view of the container editor for the 
	 * container to be created at the top level of the container hierarchy.
	 * 
	 * @param parentHandler
	 *           data source handler for the editor’s containing component
	 * @return the main/top view of the container editor
	 */
	public static ContainerEditTreeView create(IDataSourceHandler<List<BeanEntity>> parentHandler) {
		return create(null, parentHandler);
	}

	/**
	 * Creates and initializes the main view of the container editor for the 
	 * container specified by the Container DTO OID parameter.
	 * 
	 * @param containerOid
	 *           container DTO OID
	 * @param parentHandler
	 *           data source handler for the editor’s containing component
	 * @return the main/top view of the container editor
	 */
	public static ContainerEditTreeView create(String containerOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		// The view is registered under CONTROLLER so that EL expressions such as
		// containerEditorTreeView.saveContainer resolve to this instance.
		ContainerEditTreeView view = (ContainerEditTreeView) ComponentRegistry.register(CONTROLLER, new ContainerEditTreeView());
		view.initialize(containerOid, parentHandler);
		return view;
	}
	
	private void initialize(String containerOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		try {
			this.parentHandler = parentHandler;
			this.msg = MessageFactory.loadByType("Container"); //$NON-NLS-1$
			this.service = getService();
		    this.containerOid = containerOid;
		    // The authorization caches are cleared when the editor opens, so permission checks do
		    // not reuse results left over from an earlier editor session.
		    ContainerAuthHelper.getInstance().clearAuthCaches();
		} catch (Exception e) {
			// Any failure here is only printed to the console. The view is still returned, but its
			// msg and service fields may be null.
			e.printStackTrace();
		}
	}

	@Override
	public String getLoadingText() {
		return msg.get(VIEW_MSG_CAT, "loading"); //$NON-NLS-1$
	}

	@Override
	public void initDataModel() {
		try {
			if (containerOid == null) {
				creatingNewRoot = true;
				// A null OID means a new top-level container: it is built locally with the default
				// name and marked modified at once, so Save and Discard start out enabled and the
				// tree stays locked until the first save.
				containerData = service.createContainer(getUniqueTopContainerName(), null, ContainerAccessType.SHARED);
				containerData.setModified(true);
			} else {
				creatingNewRoot = false;
				containerData = getService().getContainer(containerOid);
				containerData.setModified(false);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private IContainerClientService getService() {
		if (service == null) {
			service = ServiceFactory.get(IContainerClientService.class);
		}
		return service;
	}

	@Override
	public UIComponent getComponent() {
		
		if (creatingNewRoot) {
			// A new root has no ID yet, so the tree is built from the in-memory DTO; an existing
			// container is loaded by its ID.
			editorTree = ContainerEditorTree.create(containerData, parentHandler);
		} else {
			editorTree = ContainerEditorTree.create(containerData.getId(), parentHandler);
		}
		editorTree.setPopupController(popup);
		editorView = ContainerEditView.create(containerData, this, parentHandler);
		editorView.setTopNode(editorTree.getTopNode());

		treePanel = Component.panel().hoverHighlightStyle().style().widthPercent(23).height(468)
				.margin(Corner.LEFT, 0).margin(Corner.RIGHT, 10).floating(FloatType.LEFT)
				.padding(0).bgColor(WebColor.colorOf("#eeeeee")).end()
        	.add(getToolbarPanel())
        	.add(editorTree.getComponent());
		
		editorPanel = Component.panel()
				.add(editorView.getComponent())
				.style()
				.widthPercent(75).floating(FloatType.LEFT).end();
		
		// Pass dataSource handlers to one another
		editorTree.addListener(editorView);
		editorView.addListener(editorTree);

		// The view may hand back its own model instance, so the field is re-pointed to it; from
		// here on the view's model, not the fetched DTO, is what gets checked and saved.
		containerData = editorView.getModel();

		// default to editing mode when adding new container
		if (creatingNewRoot) {
			setEditingMode(true);
		}
		
		PanelBuilder builder = Component.panel().autoPanelWidth()
    		.add(treePanel)
    		.add(Component.confirmPanel("deleteNodeConfId").autoCenterToParent(true) //$NON-NLS-1$
    				.headerStyle(ConfirmationPanel.HeaderStyle.WARNING)
    				.message(msg.get(VIEW_MSG_CAT, "remove.node")))
    		.add(editorPanel)
    		.add(getButtonPanel());
		
		UIComponent panel = builder.build();
		return panel;
	}

	private UIComponent getToolbarPanel() {
		UIComponent treeTool = Component.buttonGroup()
	    		.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".addBtn"), 
	    				msg.fetch(VIEW_MSG_CAT + ".addToolTitle"), 	//$NON-NLS-1$
	    				false, getAttributeEL("addContainer"), ButtonImageType.PLUS) //$NON-NLS-1$
	    				.ve("disabled", getAttributeEL("addChildDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
	    		.end()
	    		
	    		.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".deleteBtn"),  //$NON-NLS-1$
	    				msg.fetch(VIEW_MSG_CAT + ".deleteToolTitle"), //$NON-NLS-1$
	    				false, getAttributeEL("deleteContainer"), ButtonImageType.MINUS) //$NON-NLS-1$
	    				.ve("disabled", getAttributeEL("deleteChildDisabled"), Boolean.class) //$NON-NLS-1$ used EL for action
						.confirmPanel("deleteNodeConfId")// points to id of confirm panel component
	    		.end().build();
		
		
		 UIComponent tree = Component.panelBar()	
		 	.itemGroup()
			    .add(Component.panel().style().margin(Corner.LEFT, 12).end()
			    		.add(treeTool)
			    	.build())
	    	.end().build();
		 
		return tree;
	}
	
	private UIComponent getButtonPanel() {
		PanelBuilder builder = Component.panel()
			.add(Component.buttonGroup()
					.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".editBtn"), false, //$NON-NLS-1$
							getAttributeEL("editContainer"), ButtonImageType.PENCIL) //$NON-NLS-1$
							.ve("rendered", getAttributeEL("editDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		    		.end()
		    		
					.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".saveBtn"), false, //$NON-NLS-1$
							getAttributeEL("saveContainer"), ButtonImageType.DISK) //$NON-NLS-1$
		        	.ve("rendered", getAttributeELNot("buttonsDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
	        		.ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		    		.end()
		    		
					.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".discardBtn"), false, //$NON-NLS-1$
							getAttributeEL("discardChanges"), ButtonImageType.CANCEL) //$NON-NLS-1$
		        	.ve("rendered", getAttributeELNot("discardButtonDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		        	.ve("disabled", getAttributeEL("discardButtonDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		    		.end()
		    		
					.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".closeBtn"), true, //$NON-NLS-1$
							getAttributeEL("closeContainer"), ButtonImageType.CLOSE) //$NON-NLS-1$
		        	.ve("rendered", getAttributeEL("discardButtonDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		        	.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class) //$NON-NLS-1$ : used EL for action
		    		.end()
			);
		return builder.build();
	}
	
	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Identifies this controller for EL
	 * 
	 * @param attribute name of the controller attribute
	 * @return name of EL attribute 
	 */
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	/**
	 * Identifies this controller for EL, negated
	 * 
	 * @param attribute name of the controller attribute
	 * @return name of EL attribute
	 */
	public String getAttributeELNot(String attribute) {
		return EL.not(getELName(), attribute);
	}
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		// The popup reference can arrive before or after getComponent has built the tree, so it is
		// passed on here too when the tree already exists.
		if (editorTree != null) {
			editorTree.setPopupController(popup);
		}
	}
	
	/**
	 * Adds a new container to the selected container in the editor tree.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void addContainer(ActionEvent event) {
		LOG.debug("addContainer() to:" + containerData.getName());
		editorTree.addNewContainerNode();
		// Selection is locked so that the newly added node stays selected while it is being
		// edited.
		editorTree.setSelectionEnabled(false);
		addingContainer = true;
		editContainer(event);
	}
	
	/**
	 * Removes the container(s) selected in the editor tree.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void deleteContainer(ActionEvent event) {
		editorTree.deleteSelectedNode();
	}

	/**
	 * Does nothing.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void refreshTree(ActionEvent event) {
	}

	/**
	 * Puts container editor into edit/add mode.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void editContainer(ActionEvent event) {
		setEditingMode(true);
	}

	/*
	 * Enables or disables editing mode .
	 */
	void setEditingMode(boolean editingMode) {
		this.editingMode = editingMode;
		// only enable selection of tree nodes if not editing a container
		editorTree.setSelectionEnabled(!this.editingMode); 
		editorView.setEditingMode(this.editingMode);
	}

	/**
	 * Saves changes made to the container currently selected in the container 
	 * editor’s tree - but does not close the editor.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void saveContainer(ActionEvent event) {
		save(false);
	}
	
	/**
	 * Cancels any modifications being made to the selected container.
	 * 
	 * @param event
	 *           the triggering action event
	 */
	public void discardChanges(ActionEvent event) {
		setEditingMode(false);
		editorTree.setSelectionEnabled(true);
		// A node added but never saved is simply removed from the tree. Reloading it from the
		// service is not possible because it has no stored OID yet.
		if (addingContainer && editorTree.getSelectedNode() != null) {
			editorTree.deleteSelectedNode();
			addingContainer = false;
			return;
		}
		// This assumes a node is selected; if nothing is selected, getSelectedNode() returns null
		// and this call fails.
		containerData = service.getContainer(editorTree.getSelectedNode().getOid());

		if (containerData != null) {
			containerData.setModified(false);
			// The authorization caches are cleared after a reload so that the ADD and DELETE
			// checks reflect the freshly loaded container.
			ContainerAuthHelper.getInstance().clearAuthCaches();
			editorTree.updateNode(editorTree.getSelectedNode(), containerData);
			editorTree.nodeSelected(editorTree.getSelectedNode());
		}

	}

	/**
	 * Closes the container editor.
	 * 
	 * @param e
	 *           the triggering action event
	 */
	public void closeContainer(ActionEvent e) {
		// Closing is ignored while a save is in progress, so the popup is never torn down in the
		// middle of a save.
		if (!saving) {
			isSaved = false;
			close();
		}
	}

	public boolean hasSavedSuccessfully() {
		return isSaved;
	}

	private void save(boolean closeView) {
		containerData = editorView.getModel();
		if (LOG.isDebugEnabled()) {
			LOG.debug(containerData);
		}
		try {
			EntityModificationParams saveParams = getService().saveContainer(containerData);
			// isSaved records only the last save attempt; closeContainer sets it back to false, so
			// hasSavedSuccessfully reports false after a plain close.
			isSaved = saveParams.isSuccess();
			if (saveParams.isSuccess()) {
				Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", containerData.getName()));//$NON-NLS-1$
				if (closeView) {
					close();
				} else {
					// clear modified flag
					containerData.setId(saveParams.getId());
					containerData.setModified(false);

					// once save completes, consider edit mode complete
					if (creatingNewRoot && editorTree.getTopNode() != null) {
						// set ID of existing node to the one saved
						editorTree.getTopNode().setId(containerData.getId());
						creatingNewRoot = false;
						editorTree.displayEditorTitle();
					}
					
					// The node is assigned inside the condition so that the ID is given only to
					// the node that was added, and only when one exists.
					if (addingContainer && (addedNode = editorTree.getAddedNode()) != null) {
						// set ID of existing node to the one saved
						addedNode.setId(containerData.getId());
						addingContainer = false;
					}
					
					// update copy of map of parent containers in the editor view
					editorView.getParentItems().put(ContainerGeneralPanel.createContainerOid(containerData.getId()), containerData.getName());
					// enable selection again
					editorTree.setSelectionEnabled(true);
					setEditingMode(false);
				}
			} else {
				Notify.getInstance().error(saveParams.getResponse().getMessage());
			}
		} catch (Exception e) {
			isSaved = false;
			e.printStackTrace();
			Notify.getInstance().error(e.toString());
		}
	}

	private void close() {
		if (popup != null) {
			popup.close();
		}
		if (parentHandler != null) {
			parentHandler.refresh();
		}
	}

	private String getUniqueTopContainerName() {
		return DEFAULT_TOP_NAME;
	}
	
	/**
	 * Tests whether authorization to add a child container to the selected parent container 
	 * has been disabled.
	 * 
	 * @return <code>true</code> if the action has been disabled, otherwise <code>false</code>.
	 */
	public boolean isAddChildDisabled() {
		// if saving or disabled is true, just disable
		if (isActionsDisabled()) {
			return true;
		}
		
		// Before the view is built, or if loading failed, there is nothing to check authorization
		// against, so the action is reported as enabled.
		if (editorView != null && containerData != null) {
			// then add needs to be disabled appropriately.
			return !ContainerAuthHelper.getInstance().isActionAuthorized(containerData, PermittedAction.ADD);
		}
		return false;
	}
	
	/**
	 * Tests whether authorization to delete all selected containers from its parent 
	 * container on removal has been disabled.
	 * 
	 * @return <code>true</code> if the action has been disabled, otherwise <code>false</code>.
	 */
	public boolean isDeleteChildDisabled() {
		// if saving or disabled is true, just disable
		if (isActionsDisabled()) {
			return true;
		}
		
		if (editorView != null && containerData != null) {
			// then delete needs to be disabled appropriately.
			return !ContainerAuthHelper.getInstance().isActionAuthorized(containerData, PermittedAction.DELETE);
		}
		return false;
	}

	/**
	 * Identifies whether the Save and Discard button should be disabled.
	 * 
	 * @return true if saving, if the editor is disabled, or if not in editing mode and the container is not modified
	 */
	public boolean isButtonsDisabled() {
		// This getter is evaluated from EL on every render and, as a side effect, turns tree
		// selection on or off, so selection follows the editing and modified state without any
		// explicit event.
		containerData = editorView.getModel();
		boolean modified = containerData.isModified();
		// tree selection is only enabled while not editing, unmodified and not disabled
		boolean enable = !editingMode && !modified && !editorDisabled;
		editorTree.setSelectionEnabled(enable);
		// The button is disabled while a save is under way, while the editor is disabled, or when
		// the container is neither being edited nor modified. For example, editingMode=false with
		// modified=false disables it, and editingMode=true enables it.
		return saving || editorDisabled || (!modified && !editingMode);
	}

	/**
	 * Identifies whether the Edit button should be disabled.
	 * 
	 * @return false if the write action is not permitted, 
	 * otherwise whether the save button is disabled
	 */
	public boolean isEditDisabled() {
		// When WRITE is not permitted this returns false, and that value feeds the Edit button's
		// "rendered" attribute, so the button is hidden rather than disabled.
		if (editorView != null && !editorView.isActionPermitted(PermittedAction.WRITE)) {
			return false;
		}
		
		return isButtonsDisabled();
	}

	/**
	 * Identifies whether the Discard button should be disabled.
	 * 
	 * @return true if a new root container is being created, the editor is disabled, saving, or 
	 * if not in editing mode and container isn't being modified; otherwise false
	 */
	public boolean isDiscardButtonDisabled() {
		// always disabled while creating a new root container
		if ( creatingNewRoot) {
			return true;
		}
		
 	 	containerData = editorView.getModel();
		boolean modified = containerData.isModified();
		return saving || editorDisabled || (!editingMode && !modified);
	}

	/**
	 * Identifies whether the container editor is disabled.
	 * 
	 * @return disabled state of the container editor
	 */
	public boolean isEditorDisabled() {
		return editorDisabled;
	}

	/**
	 * Identifies whether a container is being modified.
	 * 
	 * @return true if the container is being modified, otherwise false
	 */
	public boolean isContainerModified() {
		LOG.debug("isContainerModified() : " + containerData.isModified());
		containerModified = containerData.isModified();
		return containerModified;
	}

	/**
	 * Identifies whether the tree actions should be disabled; actions are disabled
	 * while editing or while the container is modified.
	 * 
	 * @return saving || editorDisabled || actionsDisabled
	 */
	public boolean isActionsDisabled() {
		
		containerData = editorView.getModel();
		// Tree actions stay locked while an edit is open or changes are unsaved, so a selection
		// change cannot silently drop those edits.
		actionsDisabled = editingMode || containerData.isModified();
		return saving || editorDisabled || actionsDisabled;
	}

	@Override
	public void setState(STATE state) {
		// Any state other than DISABLED re-enables the editor and tree selection.
		editorDisabled = (state == STATE.DISABLED);
		editorTree.setSelectionEnabled(!editorDisabled);
	}
	
}
