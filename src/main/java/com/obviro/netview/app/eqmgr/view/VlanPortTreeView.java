/*
 * Shows either the VLANs of the selected equipment or the ports of a supplied display model as a
 * JSF tree, and loads child nodes only when a node is expanded. The constructor registers the
 * instance under its controller id, and the tree's EL bindings (model, treeAction) resolve back to
 * it through that id. initDataModel builds the root through VlanStpFunctions and either installs
 * it or resets. treeAction then calls one of two lazy loaders, which query ILinkService and attach
 * children. The displayModel map is shared by both loaders, filled on first need and cleared by
 * reset.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.app.eqmgr.functions.VlanStpFunctions;
import com.obviro.netview.app.eqmgr.model.VlanNodeType;
import com.obviro.netview.app.eqmgr.model.VlanTreeNode;
import com.obviro.netview.app.eqmgr.model.VlanUserObject;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.network.readmodel.hostedvlan.EthernetPortHostedVlanData;
import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.link.ILinkService;
import com.obviro.nvsi.inventory.link.VlanParams;
import com.obviro.nvsi.inventory.link.VlanPortData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

public class VlanPortTreeView extends AbstractTreeController<VlanTreeNode, VlanUserObject>
		implements ICustomComponent<UIComponent>, IController
{
	
	
	/**
	 * The id is appended to component ids so a VLAN view and a PORT view on one page do not clash,
	 * e.g. "vltree0" and "vltree1".
	 */
	public static enum ViewType
	{
		VLAN(0,"vlan"), PORT(1,"port");
		private ViewType( int id, String desc )
		{
			this.id = id;
			this.description = desc;
		}
		int id;
		String description;
	}
	
	String controllerId;
	Tree tree;
	IDataSourceHandler<List<BeanEntity>> handler;
	ILinkService service;
	BeanEntity entity;
	VlanTreeNode root;
	public Map<String, VlanPortData> displayModel;
	ViewType type;

	/**
	 * Package-private, so outside callers go through create; registration must happen here so EL
	 * expressions naming controllerId reach this instance.
	 */
	VlanPortTreeView( ViewType type, String controllerId, ILinkService api,
			IDataSourceHandler<List<BeanEntity>> handler, Map<String, VlanPortData> displayModel )
	{
		this.controllerId = controllerId;
		this.service = api;
		this.handler = handler;
		this.displayModel = displayModel;
		this.type = type;
		ComponentRegistry.register( controllerId, this );

	}

	public static VlanPortTreeView create( ViewType type, String controllerId, ILinkService api,
			IDataSourceHandler<List<BeanEntity>> handler, Map<String, VlanPortData> displayModel )
	{
		return new VlanPortTreeView( type, controllerId, api, handler, displayModel);
	}

	@Override
	public String getControllerName()
	{
		return controllerId;
	}

	@Override
	public String getELName()
	{
		return this.controllerId;
	}
	
	@Override
	public UIComponent getComponent()
	{
		// The tree is rebuilt and the field replaced on every call, so each rendered panel gets a
		// fresh component.
		tree = buildTree();

		HtmlPanelGroup gr = (HtmlPanelGroup) Component.panel()
				.id("vlTreePnl" + this.type.id)
				.styleClass("mxSize")
				.add( 
Component.panel().id("filTreescrollpnl"+this.type.id).styleClass("mxSize oflwAuto")
												.styleCSS("overflow-x:auto;max-height:220px;").add(tree) 
									 .<UIComponent>build() )
				
				.build();
		return gr;
	}

	private Tree buildTree()
	{
		// The root is hidden so its children show as top-level entries, and the rendered
		// expression hides the whole tree while the controller's model is empty.
		return   Component.tree()
					.id("vltree"+this.type.id)
					.hideRootNode()
					.actionListener( EL.get( controllerId, "treeAction" ) )
					.ve("rendered", 
								"#{!empty "+ EL.chain(controllerId, "model")+" }", Boolean.class) 
					.ve( "value", EL.get( controllerId, "model" ), DefaultTreeModel.class )
					.add(
							Component.treeNode()
							 	.addIcon( Component.image().ve( "value", "#{item.userObject.icon}", String.class ) )
							 	.addContent( this, "id" ) )
					.build();
	}
	
	public void clearTree()
	{
		// Passing a null root and class empties the tree without touching displayModel.
		this.setRoot( null , null );
	}

	public void initDataModel()
	{
		// The entity is only replaced when the selection has items, so with an empty selection the
		// tree is rebuilt for the previously stored entity, if any.
		if(handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) entity = handler.getCurrentSelection().get( 0 );
		if(entity != null)
		{
			try
			{
				if(this.type == ViewType.VLAN)
				{
					// The VLAN view queries the service by entity id, while the PORT view is built
					// only from displayModel and makes no service call here.
					root = VlanStpFunctions.toVlanTree( service.getEquipmentVlanData( entity.getEntityID() ).getModel() );
				}
				else if(this.type == ViewType.PORT)
				{
					root = VlanStpFunctions.toPortTree( displayModel );
				}
				// A root with no children is not shown; reset also clears displayModel.
				if(root != null && root.getChildCount() > 0)
					setRoot(root, VlanUserObject.class);
				else reset();
				
			}
			catch( Exception e )
			{
				// Failures are printed and swallowed, so setRoot is not called and the tree keeps
				// whatever it showed before.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only expansions trigger a load, and only for a VLAN or PORT node whose parent is a DEVICE
	 * node and that has no children yet. Afterwards the node is marked expanded if children
	 * arrived and a leaf if none did.
	 */
	public void treeAction( ActionEvent e )
	{
		Tree tree = (Tree) e.getSource();
		if(tree.isNavigationTypeExpand())
		{
			VlanTreeNode node = (VlanTreeNode) tree.getNavigatedNode();
			VlanNodeType parentType = ((VlanTreeNode) node.getParent()).getType();
			if(node.getType() == VlanNodeType.VLAN && parentType == VlanNodeType.DEVICE && node.getChildCount() <= 0)
			{
				invokeLazyVlanChildren( node );
				( (VlanUserObject) node.getUserObject() ).setExpanded( node.getChildCount() > 0 );
				( (VlanUserObject) node.getUserObject() ).setLeaf( node.getChildCount() == 0 );
			}
			else if(node.getType() == VlanNodeType.PORT && parentType == VlanNodeType.DEVICE && node.getChildCount() <= 0)
			{
				invokeLazyPortChildren( node );
				( (VlanUserObject) node.getUserObject() ).setExpanded( node.getChildCount() > 0 );
				( (VlanUserObject) node.getUserObject() ).setLeaf( node.getChildCount() == 0 );
			}
			
		}
	}

	// Loads the port children of a VLAN node when it is first expanded
	private  void invokeLazyVlanChildren( VlanTreeNode vmaster )
	{
		// The last argument tells the service whether a display model is still missing; the
		// result's display model is adopted only in that case.
		VlanParams<VlanEndpoint, VlanPortData> result = service.getVlanData( entity.getEntityID(), vmaster.getNodeId(), displayModel == null );
		if(this.displayModel == null) this.displayModel = result.getDisplayModel();
		// With an empty or null result nothing is attached, so treeAction marks the node as a
		// leaf.
		if(result.getModel() != null && result.getModel().size() > 0)
		{

			VlanStpFunctions.fromTagGroupPortData( vmaster, result.getModel(), this.displayModel );
			buildUserObjects( vmaster, VlanUserObject.class );
		}
	}
	
	// Loads the VLAN children of a port node when it is first expanded
	private  void invokeLazyPortChildren( VlanTreeNode master )
	{
		VlanParams<EthernetPortHostedVlanData, VlanPortData> result = service.getPortVlanData( master.getOid() );
		if(this.displayModel == null) this.displayModel = result.getDisplayModel();
		// Children are attached only when exactly one hosted-VLAN record comes back; zero or
		// several records leave the node childless and it becomes a leaf.
		if(result.getModel() != null && result.getModel().size() == 1)
		{

			VlanStpFunctions.fromTagGroupVlanData( master, result.getModel().get( 0 ), this.displayModel );
			buildUserObjects( master, VlanUserObject.class );
		}
	}

	@Override
	public void updateModel( List<VlanTreeNode> items )
	{
		
	}
	
	/**
	 * Dropping displayModel means the next VLAN expansion asks the service for a new one.
	 */
	@Override
	public void reset() {
		super.reset();
		this.displayModel = null;
	}

	public Map<String, VlanPortData> getDisplayModel()
	{
		return displayModel;
	}

	public void setDisplayModel( Map<String, VlanPortData> displayModel )
	{
		this.displayModel = displayModel;
	}
}
