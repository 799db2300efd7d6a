/*
 * Shows an entity type's attribute hierarchy as a tree under a hidden root and passes node
 * selections on to an attribute controller. The static create method reinitializes the registered
 * panel: it clears any earlier root and, when an oid is given, installs an empty one. getComponent
 * later builds the tree component and rebuilds the root from the stored hierarchy list, which
 * loadModel or showModel supply. The tree finds this controller through EL expressions on the name
 * attributeDefTree, which getControllerName and getELName also return. selectAttribute, updateNode
 * and removeAttribute then edit the live tree.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.util.EL;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class AttributeTreePanel<T extends IBeanEntity> extends
		AbstractTreeController<AttributeHierarchyNode, AttributeHierachyUserObject>
		implements ICustomComponent<UIComponent>, IController  {
	static Log LOG = Logger.getLogger(AttributeTreePanel.class);
	/**
	 * Key under which create registers or looks up the panel in ComponentRegistry.
	 */
	private static final String CID = "attributeDefTree";
	private IEntityTypeService<T> service;
	
	private Tree tree;
	private AttributeHierarchyNode root;
	private IDataSourceHandler<List<BeanEntity>> handler;

	private IAEEController<T> attributeController;
	private List<AttributeHierarchyNode> hierarchy;

	/**
	 * The fresh instance is offered to registerOrGet, and whichever panel it returns is
	 * reinitialized, so state from an earlier use of that panel is overwritten.
	 */
	public static <T extends IBeanEntity> AttributeTreePanel<T> create(IAEEController<T> attributeController, String accessor,
			String entityTypeDefOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		AttributeTreePanel<T> view = (AttributeTreePanel) ComponentRegistry.registerOrGet(CID,
				new AttributeTreePanel());
		view.initialize(attributeController, entityTypeDefOid, parentHandler);
		return view;
	}
		

	/**
	 * Appends each model node as a direct child of rootNode in list order; a null or empty list
	 * leaves rootNode childless.
	 */
	private void addTreeNodes(AttributeHierarchyNode rootNode, List<AttributeHierarchyNode> modelNodes) {
		if (CollectionUtils.isNotEmpty(modelNodes)) {
			Iterator<AttributeHierarchyNode> it = modelNodes.iterator();
			while (it.hasNext()) {
				AttributeHierarchyNode node = it.next();
				rootNode.add(node);
			}
		}
	}

	/**
	 * The rendered and value attributes resolve through EL to isTreeVisible and the model of the
	 * controller named attributeDefTree, and each node shows its attributeName content from this
	 * controller.
	 */
	private Tree buildTree() {
		
		return (Tree) Component.tree().hideRootNode()
				.ve("rendered", EL.get("attributeDefTree", "treeVisible"), Boolean.class)
						.ve("value", EL.get("attributeDefTree", "model"), DefaultTreeModel.class)
								.add(Component.treeNode().addContent(this, "attributeName")).build();
	}

	public UIComponent getComponent() {
		tree = buildTree();
		
		// A new root named ROOT at level 0 is built on every call, so the tree follows whatever
		// hierarchy list is stored at that moment.
		AttributeHierarchyNode rootNode = new AttributeHierarchyNode("*", "ROOT", Boolean.valueOf(false), Integer.valueOf(0));
		
		if (hierarchy != null) {
			addTreeNodes(rootNode, hierarchy);
		}
		
		setRoot(rootNode, AttributeHierachyUserObject.class);
		buildUserObjects(rootNode, AttributeHierachyUserObject.class);

		// Wraps the tree in a padded outer panel of height 460, inside an inner panel whose style
		// classes handle sizing and overflow.
		HtmlPanelGroup group = (HtmlPanelGroup) Component.panel()
				.style()
				.height(460)
				.padding(new int[] { 5, 5, 5, 5 }).end().add(Component.panel().id("attributeTypeScrollpnl")
						.styleClass("mxSize oflwAuto").add(tree).<UIComponent>build())
								.build();
		return group;
	}

	public String getControllerName() {
		return "attributeDefTree";
	}

	public String getELName() {
		return "attributeDefTree";
	}
	
	private IEntityTypeService<T> getService() {
		// Looked up once and cached for later calls.
		if (service == null) {
			service = ServiceFactory.get(IEntityTypeService.class);
		}
		return service;
	}

	@SuppressWarnings("unchecked")
	private void initialize(IAEEController<T> attributeController, String entityTypeDefOid,
			IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this.attributeController = attributeController;
		this.handler = parentHandler;
		try {
			service = getService();
			// Clearing an existing root drops nodes left over from a previous use of the reused
			// panel.
			root = getRoot();
			if (root != null) {
				setRoot(null, null);
			}

			if (StringUtils.isNotEmpty(entityTypeDefOid)) {
				// Passing null as the hierarchy clears the stored list, so the tree starts empty
				// until loadModel supplies nodes.
				showModel(entityTypeDefOid,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isTreeVisible() {
		return true;
	}

	public void showModel(String entityTypeDefOid, List<AttributeHierarchyNode> hierarchy) {
		// Stores the list, then rebuilds the root and its user objects from it; any exception is
		// printed and leaves whatever state was reached.
		try {
			this.hierarchy = hierarchy;
			AttributeHierarchyNode rootNode = new AttributeHierarchyNode("*", "ROOT", Boolean.valueOf(false), Integer.valueOf(0));
			addTreeNodes(rootNode, hierarchy);
			setRoot(rootNode, AttributeHierachyUserObject.class);
			buildUserObjects(rootNode, AttributeHierachyUserObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateModel(List<AttributeHierarchyNode> nodes) {
		
	}

	/**
	 * Forwards the selection unchanged to the attribute controller.
	 */
	public void nodeSelected(AttributeHierarchyNode node) {
		attributeController.nodeSelected(node);
	}
	
	@SuppressWarnings("unchecked")
	public void selectAttribute(T attribute) {
		BeanObject bObj = (BeanObject) attribute;
		String attrName = (String)bObj.getTypedValue("RCDSI-AttributeDefinition_AttrName");
		String label = (String)bObj.getTypedValue("RCDSI-AttributeDefinition_Label");
		// Nodes are matched by the attribute's AttrName value; a new attribute gets a level-1 node
		// labelled with its Label under the root, user objects are rebuilt so it can be shown, and
		// it is selected.
		DefaultMutableTreeNode currentContext = TreeUtil.findTreeNode(getModel(), attrName);
		if (currentContext == null) {
			AttributeHierarchyNode newNode = new AttributeHierarchyNode(label, attrName, Boolean.valueOf(false), Integer.valueOf(1));
			getRoot().add(newNode);
			buildUserObjects(getRoot(), AttributeHierachyUserObject.class);
			setSelectedNode(newNode);			
			attributeController.nodeSelected(newNode);
		} else {
			setSelectedNode((AttributeHierarchyNode)currentContext);
			attributeController.nodeSelected((AttributeHierarchyNode)currentContext);
		}
	}

	public void updateNode(AttributeHierarchyNode node,String attrName, String label) {
		node.setName(label);
		// The cast assumes user objects were already built for this node's tree.
		AttributeHierachyUserObject userObject = (AttributeHierachyUserObject)node.getUserObject();
		userObject.setText(label);
		node.setUserObject(userObject);
	}

	/**
	 * Only stores the list; the tree shows it the next time getComponent rebuilds the root.
	 */
	public void loadModel(String oid, List<AttributeHierarchyNode> hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void removeAttribute(String name) {
		// Acts on the currently selected node, taking it out of the stored hierarchy and its
		// parent; nothing happens when no node is selected.
		AttributeHierarchyNode node = getSelectedNode();
		if (node != null) {
			if (hierarchy != null) {
				hierarchy.remove(node);
			}
			node.removeFromParent();
		}
	}
}
