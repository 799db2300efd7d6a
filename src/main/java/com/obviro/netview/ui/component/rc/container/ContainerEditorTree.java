/*
 * Backs a popup editor's tree of containers. It builds a tree component bound by EL to this
 * controller and seeds it with one top node, given as a container DTO or looked up by oid.
 * Children load lazily: invokeLazyChildren submits a ContainerRequest, onAsyncExecute fetches the
 * children through the tree service, and renderView attaches them. Adding, renaming and deleting
 * change the nodes in place, tell the registered IEditorTreeListeners, and refresh the popup title
 * with the selected node's path. The addingContainer flag carries a pending add across that async
 * expand, so the new child is created only after the parent's children have loaded.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.ContainerOpParams;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;

public class ContainerEditorTree extends AbstractTreeController<ContainerNode, ContainerEditUserObject>
	implements ICustomComponent<UIComponent>, IController, IEditorPanelListener, IAsyncView<ContainerRequest>{
	static Log LOG = Logger.getLogger(ContainerEditorTree.class);
	/**
	 * Key under which create registers or fetches the instance; getControllerName and buildTree
	 * use the same literal, so the EL bindings resolve to this controller.
	 */
	static final String CONTROLLER = "containerEditorTree";
    static final String VIEW_MSG_CAT = "view.container.maineditor";
    static final String DEFAULT_ICON = "/images/application/container.gif";
    /**
     * Base name for new child containers; getUniqueChildContainerName adds a numeric suffix when
     * the name is taken.
     */
    static final String DEFAULT_NEW_NAME = "NewMgmtView";
    private IMessages msg;
    private IContainerTreeService service;
    private IContainerClientService clientService;
    private ContainerNode topNode;
    private List<IEditorTreeListener> treeListeners;
    private Tree containerTree;
    private ContainerDTO currentContainer;
    private ContainerNode root;
    private IPopupPanel<?, ?> popup;
    /**
     * Set by addNewContainerNode and cleared by addChild; while true, renderView adds a child
     * after a lazy load and resetState leaves the expanded and leaf flags untouched.
     */
    private boolean addingContainer;
    /**
     * Set only by an addChild call made while addingContainer is true.
     */
    private ContainerNode addedNode;
    
    /**
     * Each call builds a new instance for ComponentRegistry.registerOrGet, then reinitializes
     * whichever instance that call returns.
     */
    public static ContainerEditorTree create(Integer containerOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
    	ContainerEditorTree view = ComponentRegistry.registerOrGet(CONTROLLER, new ContainerEditorTree());
    	view.initialize(containerOid, parentHandler);
    	return view;    	
    }
    public static ContainerEditorTree create(ContainerDTO containerData, IDataSourceHandler<List<BeanEntity>> parentHandler) {
    	ContainerEditorTree view = ComponentRegistry.registerOrGet(CONTROLLER, new ContainerEditorTree());
    	view.initialize(containerData, parentHandler);
    	return view;   
    	
    }
    
    /**
     * Builds the top node from the DTO with no parent, so its id stays at the placeholder 0. It
     * rebuilds the model around that node and marks it expanded. Any exception is printed, which
     * can leave the fields partly set.
     */
    private void initialize(ContainerDTO containerData, IDataSourceHandler<List<BeanEntity>> parentHandler) {
    	try {
			this.msg = MessageFactory.loadByType("Container");
			this.service = this.getService();
			// Called only for its side effect of caching the client service in the field.
			this.getClientService();
			
			this.topNode = this.createNewNode(null, containerData);
			List<ContainerNode> nodes = Lists.newArrayList();			
			nodes.add(this.topNode);

			// This local shadows the root field; clearing any earlier root makes updateModel start
			// from a new "*" root instead of the previous tree.
			ContainerNode root = this.getRoot();
            if (root != null) {
                this.setRoot(null, null);
            }
            this.updateModel(nodes);
            ((ContainerEditUserObject)this.topNode.getUserObject()).setExpanded(true);			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Gets the top node from the tree service by oid. Unlike the DTO variant, it does not set up
     * the client service here or mark the top node expanded.
     */
    private void initialize(Integer cid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
    	try {
			this.msg = MessageFactory.loadByType("Container");
			this.service = this.getService();
			this.topNode = this.service.getNode(cid);
			
			List<ContainerNode> nodes = Lists.newArrayList();			
			nodes.add(this.topNode);

			ContainerNode root = this.getRoot();
            if (root != null) {
                this.setRoot(null, null);
            }
            this.updateModel(nodes);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Looks up the service once through ServiceFactory and reuses the cached field afterwards.
     */
    private IContainerTreeService getService() {
		if (this.service == null) {
			this.service = ServiceFactory.get(IContainerTreeService.class);
		}
		return this.service;
	}
    private IContainerClientService getClientService() {
		if (this.clientService == null) {
			this.clientService = ServiceFactory.get(IContainerClientService.class);
		}
		return this.clientService;
	}

	@Override
	public String getControllerName() {
		return "containerEditorTree";
	}

	@Override
	public void updateModel(List<ContainerNode> nodes) 	{
		LOG.trace("ContainerEditorTree.updateModel()");	
        this.root = this.getRoot();
        ContainerNode startNode = null;
        if (CollectionUtils.isNotEmpty(nodes)) {
            this.sortTreeNodes(nodes);
        }
        if (this.root == null) {
            this.root = ContainerNode.create(Integer.valueOf(0), "*", ContainerAccessType.SHARED);
        }
        if (nodes != null) {
            for (ContainerNode child : nodes) {
                if (child.isRootContainer()) {
                    startNode = child;
                }
                this.root.add(child);
            }
        }
        this.setRoot(this.root, ContainerEditUserObject.class, 80);
        
        if(startNode != null )
        	this.setSelectedNode(startNode);
	}
	

	@Override
	public UIComponent getComponent() {
		this.containerTree = this.buildTree();
		HtmlPanelGroup group = (HtmlPanelGroup) (Component.panel()
                .style()
                .height(430)
                .padding(new int[]{5,5,4})
                .end()
                .add(Component.panel()
                .style()
                .bgColor(WebColor.colorOf("#f5f5f5"))
                .end()
                .id("containereditortreescrollpnl")
                .styleClass("mxSize oflwAuto")
                .add(this.containerTree)
            .<UIComponent>build())
            .build());
		return group;
	}
	/**
	 * The listener list is created on first use, and a listener already present by equals is not
	 * added again.
	 */
	public void addListener(IEditorTreeListener treeListener) {
		if (this.treeListeners == null) {
			this.treeListeners = Lists.newArrayList();
		}
			if (!this.treeListeners.contains(treeListener)) {
				this.treeListeners.add(treeListener);
		}
	}
	public void removeListener(IEditorTreeListener treeListener) {
		if ((this.treeListeners!=null) && (this.treeListeners.contains(treeListener))) {
			this.treeListeners.remove(treeListener);
		}
	}
	/**
	 * Hides the synthetic "*" root node. Tree actions go to treeAction and the value binds to the
	 * model, both through EL on the controller name. Each node shows the icon from its user object
	 * and its content by "oid".
	 */
	private Tree buildTree() {
		return (Tree) Component.tree()
        		.hideRootNode()
        		.actionListener(EL.get("containerEditorTree", "treeAction"))
                .ve("value", EL.get("containerEditorTree", "model"), DefaultTreeModel.class)
                .add(Component.treeNode()                		
                	.addIcon(Component.image()
                			.ve("value", "#{item.userObject.icon}", String.class)
                			)
                	.addContent(this, "oid")
                	)
                .build();
        
	}
	

	@Override
	public void nodeSelected(ContainerNode node) {
		LOG.debug("nodeSelected() : " + node.getName());	
		if(this.treeListeners != null) {
			for(IEditorTreeListener listener: this.treeListeners) {
				listener.selectionChanged(node.getOid());
			}
		}
		this.displaySelectionTitle(this.getSelectionPath(node));
	}
	@Override
	public String getELName() {
		return ContainerEditorTree.CONTROLLER ;
	}
	@Override
	public void editingContainer(ContainerDTO container, boolean editState) {
		LOG.debug("editingContainer() : " + container.getName() + "," + editState);
		this.currentContainer = container;
	}
	@Override
	public void containerUpdated(ContainerDTO container) {
		LOG.debug("containerUpdated() : " + container.getName());
		ContainerNode node = this.getSelectedNode();
		  if (node != null) {
			  boolean needsUpdate = BooleanUtils.isFalse(node.getName().equals(container.getName()));
	            if (needsUpdate) {
	            this.updateNode(node, container);
	            this.getModel().nodeChanged((TreeNode)node);
	            }
		  }		
	}
	
	/**
	 * Needs a selected node. If that node is collapsed, has no children and is not a member, it is
	 * expanded first and renderView adds the child once the load finishes; otherwise the child is
	 * added right away.
	 */
	public void addNewContainerNode()
	{
		addingContainer = true;
		ContainerNode parent = this.getSelectedNode();
		if (!((ContainerEditUserObject)parent.getUserObject()).isExpanded()
				&& parent.getChildCount() <= 0 && !parent.isMember()) {
			this.expandNode(parent);			
		}
		else {
			this.addChild(parent);
		}
        
	}
	public ContainerNode getAddedNode() {
		return this.addedNode;
	}
	/**
	 * Creates the container through the client service under the parent's id and with the parent's
	 * access type, and flags it modified. It attaches the new node, selects it, tells the
	 * listeners and updates the title. Any failure also clears addingContainer, so a pending add
	 * is never retried.
	 */
	private void addChild(ContainerNode parent) {
		 if (parent != null) {
			 try {
				 ContainerNode newNode = null;
         	     String newName = this.getUniqueChildContainerName(parent);
         	     ContainerDTO parentData = this.getClientService().getContainer(parent.getOid());  
         	     ContainerDTO containerData = this.getClientService().createContainer(newName, parentData.getId(), parentData.getAccessType());
         	     containerData.setModified(true);
         	     newNode = this.createNewNode(parent, containerData);
         	     
				 ((ContainerEditUserObject)parent.getUserObject()).setExpanded(true);
				 parent.add(newNode);
         	     this.setSelectedNode(newNode);
         	     for(IEditorTreeListener listener : treeListeners) {
         	    	 listener.newContainer(containerData);
         	     }
         	     this.displaySelectionTitle(this.getSelectionPath(newNode));
         	     // When a pending add is in progress, the flag is cleared and the new node is kept
         	     // so getAddedNode can return it.
         	     if(this.addingContainer) {
         	    	this.addingContainer = false;
         	    	this.addedNode = newNode;
         	     }

              }
              catch (Exception e) {
            	  this.addingContainer = false;
                  e.printStackTrace();
              }		
		 }
	}
	public ContainerNode getTopNode() {
		return this.topNode;
	}
	/**
	 * Copies the name into the node and into its user object's text and tooltip, then shows this
	 * node's path as the title.
	 */
	public void updateNode(ContainerNode node,ContainerDTO container) {
		node.setName(container.getName());
		ContainerEditUserObject userObject = (ContainerEditUserObject)node.getUserObject();
		userObject.setText(container.getName());
		userObject.setTooltip(container.getName());
		node.setUserObject(userObject);	
		
		this.displaySelectionTitle(this.getSelectionPath(node));		
	}
	/**
	 * Direct children of the synthetic root cannot be deleted. The service delete runs only when
	 * the node's oid ends with the current container's id as a string; any other node is removed
	 * from the tree alone. After removal, the parent is selected, announced to the listeners and
	 * shown as the title.
	 */
	public void deleteSelectedNode() {
		ContainerNode deleteNode =this.getSelectedNode();			         
		if (deleteNode != null){
			try {
				if (deleteNode.getParent() == this.root) {
					Notify.getInstance().show(AlertType.INFO, msg.fetch("view.container.maineditor.rootDeleteTitle"), msg.fetch("view.container.maineditor.rootDelete"));
					return;
				}
				String deleteOid = deleteNode.getOid();
				//根容器不可以删除
				if (this.currentContainer.getId() != null && deleteOid.endsWith(this.currentContainer.getId().toString())) {
					if (this.currentContainer.getParentId() == null) {							
						Notify.getInstance().show(AlertType.INFO, msg.fetch("view.container.maineditor.rootDeleteTitle"), msg.fetch("view.container.maineditor.rootDelete"));
						return;
					}
					// A response with an error aborts before the local removal, so the tree stays
					// in step with the server.
					ContainerOpParams retParams = this.getClientService().deleteContainer(deleteOid);
					if (retParams.hasError()) {
						Notify.getInstance().error(msg.fetch("view.container.maineditor.deleteFailed", this.currentContainer.getName()));
						LOG.error(retParams.getResponse().getMessage());
						return;
					} else {
						Notify.getInstance().success(msg.fetch("view.container.maineditor.deleteSuccess", this.currentContainer.getName()));
					}
				}
					
				ContainerNode parentNode = (ContainerNode)deleteNode.getParent();
				parentNode.remove(deleteNode);
				this.setSelectedNode(parentNode);											
				for(IEditorTreeListener listener : treeListeners) {
	         	    listener.selectionChanged(parentNode.getOid());
	            }
				this.displaySelectionTitle(this.getSelectionPath(parentNode));
			}
			catch (Exception e) {
           	  	e.printStackTrace();
			}	
	    }      	
	}
	/**
	 * The user object gets its defaults from the finished node, so they reflect the name and
	 * access type passed to create.
	 */
	private ContainerNode createNewNode(ContainerNode parent, ContainerDTO containerData) {
		ContainerNode newNode = ContainerNode.create(Integer.valueOf(0), containerData.getName(),
                containerData.getAccessType());
        if (parent != null) {
            // A child node takes its container's own id; a top node keeps the placeholder value 0
            // passed to create.
            newNode.setId(containerData.getId());
        }
        
        ContainerEditUserObject userObject = new ContainerEditUserObject();
        userObject.setDefaults(newNode);
        newNode.setUserObject(userObject);
		
		return newNode;
	}
	public void setPopupController(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }
	public String getSelectionPath() {
		return this.getSelectionPath(this.getSelectedNode());
	}
	public void displayEditorTitle() {
		this.displaySelectionTitle(this.getSelectionPath(this.getSelectedNode()));
	}
	/**
	 * Walks the node's path from the top, drops the synthetic root and joins the names with "->".
	 * For example, "*" > "Sites" > "East" gives "Sites->East".
	 */
	private String getSelectionPath(ContainerNode selection) {
		String nodePath = "";		
		List<TreeNode> pathNodes = Lists.newArrayList(selection.getPath());
		pathNodes.remove(0);   // remove root node
		for (TreeNode node : pathNodes) {
			nodePath = nodePath.isEmpty()?((ContainerNode)node).getName():nodePath + "->" + ((ContainerNode)node).getName();
   	} 
		return nodePath;
	}
	/**
	 * Does nothing until setPopupController has supplied a popup; any failure while setting the
	 * title is printed and ignored.
	 */
	private void displaySelectionTitle(String selectionPath) {		
		try {							
			if(this.popup != null) {
				this.popup.setTitle(msg.fetch("popup.container.title.2", selectionPath ));
			}					
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}	
	/**
	 * Names already used are the children's names plus the parent's own name. For example, with
	 * children "NewMgmtView" and "NewMgmtView1", suffix 1 is taken and suffix 2 is free, so the
	 * result is "NewMgmtView2".
	 */
	private String getUniqueChildContainerName( ContainerNode parent) {
        List<String> existingNames = Lists.newArrayList();
        String newName = DEFAULT_NEW_NAME;
        if (parent.getChildCount() > 0) {
            for (ContainerNode node : parent.getChildren()) {
            	existingNames.add(node.getName());
            }
        }
        existingNames.add(parent.getName());
        int suffix = 1;
        while (existingNames.contains(newName)) {
            newName = String.valueOf(DEFAULT_NEW_NAME) + suffix++;
        }
        
        return newName;
    }
	 /**
	  * Ignored while selection is disabled. Expanding a node with no children starts a lazy load.
	  * Collapsing a non-root node drops its children, so the next expand reloads them from the
	  * service.
	  */
	 public void treeAction(ActionEvent event) {
	        if (!this.isSelectionEnabled()) {
	            return;
	        }
	        Tree tree = (Tree)event.getSource();
	        ContainerNode currentNode = (ContainerNode)tree.getNavigatedNode();
	        if (tree.isNavigationTypeExpand()) {
	            this.expandNode(currentNode);	       
	        }
	        else if (tree.isNavigationTypeCollapse() && !currentNode.isRoot() && currentNode.getChildCount() > 0) {
	            currentNode.removeAllChildren();
	        }
	}
	 
	@Override
	public void onAsyncExecute(ContainerRequest req){
		try{			
			if (req.root == null || !req.isExpand) return;
			req.data = service.getChildren(req.root.getId());
			if(CollectionUtils.isEmpty((List<?>) req.data()))
				this.resetState(req.root, this.addingContainer);							
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void renderView(ContainerRequest req){
		if(req.isExpand){
			this.updateLazyChildren(req);
			if(this.addingContainer) this.addChild(this.getSelectedNode());
		}
	}
	private void expandNode(ContainerNode currentNode) {
        if (currentNode.getChildCount() <= 0) {
        	this.invokeLazyChildren(currentNode);
        }
	}
	/**
	 * Member nodes never load children. Other nodes are marked as expanding, and a request is
	 * submitted that carries no data and is flagged as an expand.
	 */
	private void invokeLazyChildren(ContainerNode node) {
		 if(!node.isMember()){
        	 ((ContainerEditUserObject)node.getUserObject()).setExpanding();
			 NVThreadService.asyncSubmit(this, new ContainerRequest(node, null, Boolean.TRUE));
		 }
	 }

	/**
	 * Sorts and attaches the loaded children and builds user objects for them. It then resets the
	 * node's state, which updates its expanded and leaf flags for the new child count unless an
	 * add is pending.
	 */
	private void updateLazyChildren(ContainerRequest req) {
		List<ContainerNode> childNodes = (List<ContainerNode>) req.data();
		ContainerNode node = req.root;		
         if (childNodes != null && childNodes.size() > 0) {
        	 this.sortTreeNodes(childNodes);
             node.addChildren(childNodes);
             this.buildUserObjects(node, ContainerEditUserObject.class, 80);
           }
         this.resetState(node, this.addingContainer);
		
	}
	/**
	 * Sorts with ContainerTreeController.ContainerTreeSorter.SORTER at each level, recursing into
	 * any node that has children.
	 */
	private void sortTreeNodes(List<ContainerNode> nodes){
		Collections.sort(nodes, ContainerTreeController.ContainerTreeSorter.SORTER);
        for (ContainerNode node : nodes){
        	if (node.hasChildren()){
        		this.sortTreeNodes(node.getChildren());
        	}
        }
	}
	
	/**
	 * Restores the user object's defaults. When no add is pending, a node is expanded exactly when
	 * it has children and is a leaf when it has none; during an add, addChild marks the parent
	 * expanded itself.
	 */
	private void resetState(ContainerNode node, boolean addingContainer) {
		((ContainerEditUserObject)node.getUserObject()).setDefaults(node);       
        if(!addingContainer) {
        	((ContainerEditUserObject)node.getUserObject()).setExpanded(node.getChildCount() > 0);
        	((ContainerEditUserObject)node.getUserObject()).setLeaf(node.getChildCount() == 0);
        }
	}
	
}
