/*
 * Backs a container tree: the constructor checks permissions and resolves domain services,
 * setTreeContext loads the root containers, and updateModel sorts them under a synthetic root,
 * selects the first one and starts the state monitor. Expanding a node runs treeAction, which
 * calls invokeLazyChildren and submits a ContainerRequest. onAsyncExecute fetches the children on
 * a worker thread, and renderView then calls updateLazyChildren to attach them. A right-click runs
 * displayMenu, which finds the clicked node, has createSelection build the BeanEntity list that
 * menu actions use, and picks menu items by the node type. A non-null errorMessage from the
 * constructor stops setTreeContext from loading anything.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.assure.interfaces.IAlarmService;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.exceptions.AuthException;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.locator.ISiteAdminLocator;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.context.DisposableBean;

import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;

public class ContainerTreeController extends AbstractTreeController<ContainerNode, ContainerUserObject> 
   implements IAsyncView<ContainerRequest>, IDataSourceHandler<List<BeanEntity>>, DisposableBean
{
	private final static Log LOG = LogFactory.getLog(ContainerTreeController.class);
	
	IContainerTreeService service;
	
	IContextService ctxService;
	IAlarmService alarmService;
	IMessages msg;

	IWebContext webContext;
	
	long domainId;
	
	/**
	 * Non-null when the constructor returned early or failed; setTreeContext then skips loading,
	 * and ContainerTree reports it through hasError/getError.
	 */
	public String errorMessage;
	
	IPortletUser currentUser;
	
	/**
	 * Serves both as the registry key and as the EL name that the page expressions resolve to.
	 */
	String accessor;
	
	IAuthProvider provider;
	
	MenuManager<List<BeanEntity>> menuManager;
	
	PopupController pc;
	
	/**
	 * The node last right-clicked; createSelection and getParentTypeKey read it.
	 */
	ContainerNode currentContext;
	
	/**
	 * Created only when the user can read alarm configuration; when it is null, start and dispose
	 * are skipped.
	 */
	ContainerTreeStateMonitor monitor;
	
	/**
	 * The same list is cleared and refilled on each menu display rather than replaced.
	 */
	List<BeanEntity> selection;
	
	boolean disposed;
	
	private ContainerTreeController(String accessor, long domainId)
	{
		this.domainId = domainId;
		this.accessor = accessor;
		provider = Factory.getInstance(IAuthProvider.class);
		// When no authentication is found, both permission checks are skipped and the services are
		// requested with a null auth.
		IAuthentication auth = provider.getAuthentication(domainId);
		if (auth != null) {
			if(PermissionManager.hasPermission(auth, "EM:ConfigureAlarms", FunctionalPerm.Permission.READ)) {
				monitor = new ContainerTreeStateMonitor(this);
			}
			
			FunctionalPerm perm = PermissionManager.getEntityPermission("Container", auth);
			
			// Access is denied only when a permission record exists and lacks EXECUTE; a null
			// record lets setup continue. The early return leaves the services null.
			if (perm != null && !perm.getPermissions().contains(FunctionalPerm.Permission.EXECUTE))
			{
				errorMessage = "Permission denied for domain: " + auth.getName();
				return;
			}
			
		}
		try {
			currentUser = Factory.getInstance(IPortletUser.class);

			// In MSP mode with a non-zero site domain, a user whose primary group is 0 works under
			// the site admin's first authentication instead of their own.
			if(NVManager.isMSPEnabled() && NVManager.getDomainId() != 0L)
			{
				if (LOG.isDebugEnabled())
				{
					if (currentUser != null)
					{
						LOG.debug("Primary Group Id for Site impersonation lookup: " + currentUser.getFullName() + " : " + currentUser.getPrimaryGroupId());
					}
					else
					{
						LOG.debug("Current user for site impersonation was null");
					}	
				}
				
				if(currentUser != null && currentUser.getPrimaryGroupId() == 0)
				{
					try
					{
						ISiteAdminLocator siteAdminLocator = Factory.getInstance(ISiteAdminLocator.class);
						long adminId = siteAdminLocator.findAdminIdForSiteId(NVManager.getDomainId());
						
						if(adminId > 0)
						{
							// Set Context to be the Sites NVAdmin
							List<IAuthentication> auths = provider.getAuthenticationForUser(adminId);
							
							if(CollectionUtils.isNotEmpty(auths))
							{
								auth = auths.get(0);
							}
						}
					}
					catch(Throwable t)
					{
						// On failure the lookup is only logged and the original auth is kept.
						LOG.error("Error getting authentication for Site Impersonation", t);
					}
				}			
			}
			
			service = ServiceFactory.get(IContainerTreeService.class, auth);
			alarmService = ServiceFactory.get(IAlarmService.class, auth);
			ctxService = ServiceFactory.get(IContextService.class, auth);

			// One web context is registered per portlet; nodeSelected later updates and publishes
			// it.
			webContext = ctxService.registerContext("Container", String.valueOf(NVContext.getCurrent().getPortletId()));
			webContext.setDomainId(domainId);
		}
		catch (AuthException e) 
		{
			// Setup failures are stored rather than thrown, so the page can still render and show
			// the error.
			errorMessage = e.getMessage();
		} 
		catch(Throwable t)
		{
			t.printStackTrace();
			errorMessage = t.getMessage();
		}	
	}
	
	public static ContainerTreeController getInstance(String id, long domainId)
	{
		// The new controller is passed to the registry under the accessor, and the registry's
		// result is returned.
		String accessor = "containerController" + id + domainId;
		return ComponentRegistry.register(accessor, new ContainerTreeController(accessor, domainId));
	}
	
	public MenuPopup getContextMenu()
	{
		// The menu manager is created once and tied to the popup; each call rebuilds the dynamic
		// popup, which is wired to this controller's displayMenu.
		if (menuManager == null)
		{
			menuManager = new MenuManager<List<BeanEntity>>(this.accessor + ".menuManager", this, popup());
		}
		return menuManager.buildDynamicPopup(accessor, "displayMenu");
	}
	
	PopupController popup() 
    {
        // One PopupController is kept per controller, with an id scoped by domain.
        if (pc == null) 
        {
            pc = PopupController.create("pccont" + domainId, this);
        }
       
        return pc;
    }
	
    public void displayMenu(DisplayEvent event)
    {
        MenuPopup menu = (MenuPopup)event.getComponent();
        // Old items are cleared so each display builds the menu from the clicked node only.
        menu.getChildren().clear();
        
        if (event.getContextValue() != null)
        {
            // The context value is turned into a string and used to look up the clicked node in
            // the current model.
            String oid = event.getContextValue() + "";
            
            DefaultTreeModel model = getModel();
            
            if (LOG.isDebugEnabled())
            {
            	LOG.debug("Model: " + model);
            }
            
            currentContext = (ContainerNode)TreeUtil.findTreeNode(model, oid);
            
            if (LOG.isDebugEnabled())
            {
            	LOG.debug("Current context: " + currentContext);
            }
            
            // The selection must be built before the menu so that member nodes can be checked for
            // a loadable entity.
            createSelection();
            
            // Container nodes get the "ContainerTree" items. A member node gets items for its
            // entity type only if createSelection could load it; otherwise an error is shown.
            if (!currentContext.isMember())
            {
                menuManager.addDynamicChildren(menu, "ContainerTree");
            }
            else
            {
            	if (LOG.isDebugEnabled())
            	{
            		LOG.debug("Container tree selection: " + selection);
            	}
            	
            	if (selection != null && selection.size() > 0)
            	{
            		menuManager.addDynamicChildren(menu, currentContext.getEntityType());
            	}
            	else
            	{
            		if (LOG.isDebugEnabled())
                	{
                		LOG.debug("Container selection not authorized");
                	}
            		if (msg == null)
            		{
            			// The message bundle is loaded on first use and kept.
            			msg = MessageFactory.load("localization.container_messages");
            		}
            		Notify.getInstance().error(msg.get("member.notauthorized"));
            	}
            }
        }
    }
    
    private void createSelection()
    {
    	// The list is rebuilt on each call; with no current context it stays empty.
    	if (selection == null)
    	{
    		selection = Lists.newArrayList();
    	}
    	else
    	{
    		selection.clear();
    	}
    	
    	if (currentContext != null)
    	{
    		// For a container node, a BeanEntity is built from the node's oid and type and the
    		// current NVManager domain.
    		if (!currentContext.isMember())
    		{
    			// This is a container node, so a bean needs to be constructed
    			BeanEntity be = new BeanEntity();
    			be.setEntityID(currentContext.getOid());
    			be.setEntityType(currentContext.getEntityType());
    			be.setDomainId(NVManager.getDomainId());
    			
    			if (LOG.isDebugEnabled())
            	{
            		LOG.debug("Bean entity: " + be);
            	}
    			selection.add(be);
    		}
    		else
    		{
    			LOG.debug("Retrieving container member for oid : " + currentContext.getName() + "( " + currentContext.getOid() + " )");
    			// A member node is loaded from the inventory service. A null result leaves the
    			// selection empty, and displayMenu reports that case as not authorized.
    			BeanEntity be = ServiceFactory.get(IDSIService.class).getEntityByID(
    					currentContext.getEntityType(), null, currentContext.getOid());
    			
    			if (LOG.isDebugEnabled())
            	{
            		LOG.debug("Bean entity: " + be);
            	}
    			
    			if (be != null)
    			{
    				selection.add(be);
    			}
    			else
    			{
    				LOG.debug("Unable to retrieve container member for oid : " + currentContext.getName() + "( " + currentContext.getOid() + " )");
    			}
    		}
    	}
    }

	public MenuManager<List<BeanEntity>> getMenuManager() 
	{
		return menuManager;
	}
	
	@Override
	public String getControllerName() 
	{
		return this.accessor;
	}

	public void setTreeContext(int depth)
	{
		// The depth argument is not used. The tree is reset and refilled with root containers only
		// when setup succeeded.
		if(errorMessage == null)
		{
			reset();
			List<ContainerNode> nodes = service.getRootContainers();
			updateModel(nodes);
		}
	}
	
	@Override
	public void updateModel(List<ContainerNode> nodes) 
	{
		// An existing root is reused; otherwise a "*" root with id Integer.MAX_VALUE is created as
		// a parent for the top-level containers.
		ContainerNode root = getRoot();
		
		// Add a synthetic root node when none exists yet
		if (root == null)
		{
			root = ContainerNode.create(Integer.MAX_VALUE, "*", ContainerAccessType.SHARED);
		}
		
		if (nodes != null)
		{
			// Nodes are sorted recursively before they are added, so every level already in the
			// list appears in name order.
			sortTreeNodes(nodes);
			for(ContainerNode child : nodes)
			{
				root.add(child);
			}
		}   
        
        setRoot(root, ContainerUserObject.class, 80);
        
        // Select the first visible node
        if (getSelectedNode() == null && CollectionUtils.isNotEmpty(root.getChildren()))
        {
        	setSelectedNode(root.getChildren().get(0));
        	nodeSelected(root.getChildren().get(0));
        }
        
        // Start a thread to monitor the state of each node in the tree
        // for any alarm state changes so we can update the icons appropriately
        if (monitor != null)
        {
        	// Each call to updateModel starts the monitor again, which schedules a poll 3 seconds
        	// later.
        	monitor.start();
        }
        
	}

	public void treeAction(ActionEvent event) 
    {
        Tree tree = (Tree)event.getSource();
        
        ContainerNode currentNode = (ContainerNode)tree.getNavigatedNode();
        
        if (tree.isNavigationTypeExpand()) 
        {
        	// Only expand a new/fresh node
        	if (currentNode.getChildCount() <= 0)
        	{
        		invokeLazyChildren(currentNode);
        	}
        }
        else if (tree.isNavigationTypeCollapse() && !currentNode.isRoot() && currentNode.getChildCount() > 0)
        {
        	currentNode.removeAllChildren();
        }
        
    }

	@Override
	public void nodeSelected(ContainerNode node)
	{
		// The web context is updated and then published with the user and domain so other views
		// can follow the selection.
		webContext.setEntityType(node.getEntityType());
		webContext.setId(node.getOid());

		ctxService.updateContext(webContext);
		ContextChangePublisher.getInstance().publish(webContext, currentUser.getUserId(), domainId);
	}
    
    private void invokeLazyChildren(ContainerNode node)
    {
    	// Only nodes that are NOT container members are expanded via the Container Tree service
    	if (!node.isMember())
    	{
	    	((ContainerUserObject)node.getUserObject()).setExpanding();
	        NVThreadService.asyncSubmit(this, new ContainerRequest(node, null, Boolean.TRUE));
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void updateLazyChildren(ContainerRequest req)
    {
    	// Children are sorted, attached and given user objects, and resetState then sets the
    	// expanded and leaf flags from the real child count.
    	List<ContainerNode> childNodes = (List<ContainerNode>)req.data();
    	ContainerNode node = req.root;
    	
    	if (childNodes != null && childNodes.size() > 0)
    	{
    		sortTreeNodes(childNodes);
    		node.addChildren(childNodes);
    		buildUserObjects(node, ContainerUserObject.class, 80);            	
    	}
    	
    	resetState(node);
    }
    
    void refreshNode(ContainerNode node)
    {
    	buildUserObjects(node, ContainerUserObject.class, 80);
    }
    
    private void sortTreeNodes(List<ContainerNode> nodes)
    {
    	// Sorts by node name through AlphaComparator, recursing into any children already present.
    	Collections.sort(nodes, ContainerTreeSorter.SORTER);
    	
    	for (ContainerNode node : nodes)
    	{
    		if (node.hasChildren())
    		{
    			sortTreeNodes(node.getChildren());
    		}
    	}
    }
    
    /**
     * setDefaults runs first, and then the expanded and leaf flags are set from the actual child
     * count. For example, 0 children gives leaf true and expanded false, and 3 children gives
     * expanded true and leaf false.
     */
    public void resetState(ContainerNode node)
    {
    	((ContainerUserObject)node.getUserObject()).setDefaults(node);
    	((ContainerUserObject)node.getUserObject()).setExpanded(node.getChildCount() > 0);
    	((ContainerUserObject)node.getUserObject()).setLeaf(node.getChildCount() == 0);
    }
    
    public static class ContainerTreeSorter extends AlphaComparator<ContainerNode>
    {
    	public static final ContainerTreeSorter SORTER = new ContainerTreeSorter();

		@Override
		protected String getValue(ContainerNode obj)
		{
			return obj.getName();
		}
    	
    }

	@Override
	public void onAsyncExecute(ContainerRequest req) 
	{
		// Runs on a worker thread. Only expand requests that have a node fetch anything, and on
		// failure data stays unset, so renderView treats the result as empty.
		try 
		{			
			if (req.root == null || !req.isExpand)
			{
				return;
			}
			
			// Ask remote Container Service for children of container (includes state)
			req.data = service.getChildrenWithState(req.root.getId());
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
	}
	
	@Override
	public void renderView(ContainerRequest req) 
	{
		if (req.isExpand)
		{
			// An empty or missing result restores the node's normal state and removes the spinner
			// icon.
			if (CollectionUtils.isEmpty((List<ContainerNode>)req.data()))
			{
				resetState(req.root);
			}
			
			updateLazyChildren(req);
			return;
		}
	}

	@Override
	public Filter getFilter() 
	{
		// no filtering required for this
		return null;
	}

	@Override
	public void updateView()
	{
	}

	@Override
	public void refresh()
	{
		
	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
	    return selection;
	}

	@Override
	public boolean rendersForm() {
		return Boolean.TRUE;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		// Uses the same "ContainerTree" key as displayMenu when no node has been right-clicked
		// yet.
		if (currentContext != null)
		{
			return currentContext.getEntityType();
		}
		
		// we need to return the root context
		return "ContainerTree";
	}

	@Override
	public void dispose() throws Exception 
	{
		// Stops the state monitor, which cancels its pending poll and leaves the render group.
		disposed = true;
		if (monitor != null)
		{
			monitor.dispose();
		}
	}

}
