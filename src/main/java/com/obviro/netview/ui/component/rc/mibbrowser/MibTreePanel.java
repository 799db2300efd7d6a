/*
 * Shows one MIB file as a browsable tree and tells registered listeners which node is selected.
 * showTree fetches the file's root, textual convention and trap nodes from the MIB service, groups
 * the latter two under synthetic nodes, hangs everything below a file node and caches that root by
 * owner plus file name for five minutes after last access. Whenever showTree displays a tree it
 * selects the root and calls nodeSelected, which retitles the popup and forwards the node to each
 * listener. initialize and clearTree fall back to a placeholder root named * with the tree hidden.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.common.collections.ExpiringMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;

public class MibTreePanel extends AbstractTreeController<MibTreeNode, MibTreeUserObject> implements ICustomComponent<UIComponent>, IController {
	final static String CONTROLLER = "mibTreePanel";

	private IMibService service;

	private Tree mibTree;
	private MibTreeNode root;
	private String rootName;
	private boolean treeVisible;

	/**
	 * Keyed by owner followed by file name; expiry counts from last access, so files that are
	 * reopened often stay cached.
	 */
	private Map<String, MibTreeNode> treeRootCache;
	private List<IMibTreeListener> treeListeners;

	private MibFileData currentFileData;

	private IPopupPanel<?, ?> popup;

	private IMessages msg;

	private SnmpDeviceAuth deviceAuth;

	private String contextIp;

	public static MibTreePanel create() {
		MibTreePanel view = (MibTreePanel) ComponentRegistry.register(CONTROLLER, new MibTreePanel());
		view.initialize();
		return view;
	}

	private void initialize() {
		try {
			// Load MessageFactory
			msg = MessageFactory.loadByType("MibBrowser");
			// Loads MIB Service
			this.service = getService();
			// Clearing the root first makes updateModel(null) take its placeholder branch.
			setRoot(null, null);
			this.updateModel(null);
			this.treeVisible = false;
			// Creates tree root nodes cache (timeout 5min)
			this.treeRootCache = ExpiringMap.builder().expiration(5, TimeUnit.MINUTES).expirationPolicy(ExpiringMap.ExpirationPolicy.ACCESSED).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDeviceAuthInfo(SnmpDeviceAuth deviceAuth) {
		this.deviceAuth = deviceAuth;
	}

	/**
	 * currentFileData and treeVisible are set before anything is loaded, so they change even when
	 * a later service call fails and the exception is only printed.
	 */
	void showTree(MibFileData mibFileData) {
		try {
			this.currentFileData = mibFileData;
			String mibFile = mibFileData.getName();
			String mibOwner = mibFileData.getOwner();
			List<MibTreeNode> mibNodes = Lists.newArrayList();
			this.treeVisible = true;
			// On a cache hit the stored root is shown again without calling the service; for
			// example, owner admin and file IF-MIB share the key adminIF-MIB.
			if (treeRootCache.containsKey(mibOwner + mibFile)) {
				MibTreeNode existingRoot = treeRootCache.get(mibOwner + mibFile);
				setRoot(existingRoot, MibTreeUserObject.class, 80);
				((MibTreeUserObject) this.getRoot().getUserObject()).setExpanded(true);
				setSelectedNode(this.getRoot());
				nodeSelected(this.getRoot());
				return;
			}
			MibTreeNode mibRootNode = service.getRootNode(mibOwner, mibFile);
			List<MibTreeNode> mibTextualNodes = service.getTextualConventionsNodes(mibOwner, mibFile);
			List<MibTreeNode> mibTrapNodes = service.getTrapNodes(mibOwner, mibFile);
			mibNodes.add(mibRootNode);
			// Group nodes are added only when not empty, so a file without traps shows no Traps
			// node.
			if (CollectionUtils.isNotEmpty(mibTextualNodes)) {
				MibTreeNode textsRoot = new MibTreeNode();
				textsRoot.setType(MibTreeNodeType.TEXTUAL_GROUP_NODE);
				textsRoot.setName("Textual Conventions");
				for (MibTreeNode textNode : mibTextualNodes) {
					textsRoot.addChild(textNode);
				}
				mibNodes.add(textsRoot);
			}
			if (CollectionUtils.isNotEmpty(mibTrapNodes)) {
				MibTreeNode trapsRoot = new MibTreeNode();
				trapsRoot.setType(MibTreeNodeType.TRAPS_GROUP_NODE);
				trapsRoot.setName("Traps");
				for (MibTreeNode trapNode : mibTrapNodes) {
					trapsRoot.addChild(trapNode);
				}
				mibNodes.add(trapsRoot);
			}
			// Must be set before updateModel, which names a newly created file node from it.
			this.rootName = mibFile;
			MibTreeNode treeRoot = this.getRoot();
			// Dropping the old root forces updateModel to build a new file node instead of
			// appending these nodes under the previous file's tree.
			if (treeRoot != null) {
				setRoot(null, null);
			}
			// mibNodes always holds at least the root node here, so this branch always runs.
			if (CollectionUtils.isNotEmpty(mibNodes)) {
				this.updateModel(mibNodes);
				((MibTreeUserObject) this.getRoot().getUserObject()).setExpanded(true);
				// The root is cached only after it is built and expanded.
				this.treeRootCache.put(mibOwner + mibFile, this.getRoot());
				setSelectedNode(this.getRoot());
				nodeSelected(this.getRoot());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing null to nodeSelected resets the popup title and tells listeners that nothing is
	 * selected.
	 */
	void clearTree() {
		setRoot(null, null);
		this.updateModel(null);
		this.treeVisible = false;
		nodeSelected((MibTreeNode) null);
	}

	@Override
	public String getControllerName() {
		return CONTROLLER;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	@Override
	public UIComponent getComponent() {
		// Builds a new tree on every call; its visibility and content come from the treeVisible
		// and model bindings.
		mibTree = buildTree();
		HtmlPanelGroup group = Component.panel().style().heightPercent(99).padding(new int[] { 5, 5, 4 }).end().add(//
				Component.panel().id("mibtreescrollpnl").styleClass("mxSize oflwAuto").add(//
						mibTree)//
		).build();
		return group;
	}

	void setPopupPanel(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	private Tree buildTree() {
		return Component.tree().ve("rendered", EL.get(CONTROLLER, "treeVisible"), Boolean.class).ve("value", EL.get(CONTROLLER, "model"), DefaultTreeModel.class).add(Component.treeNode().addIcon(Component.image().ve("value", "#{item.userObject.icon}", String.class)).addContent(this, "id")).build();
	}

	/**
	 * Covers three cases: with no nodes and no root it makes a placeholder root named *; with no
	 * root it makes a new file node named rootName; otherwise it appends the nodes under the
	 * current root. Every path ends by passing the root to setRoot.
	 */
	@Override
	public void updateModel(List<MibTreeNode> nodes) {
		root = this.getRoot();
		if (nodes == null && root == null) {
			root = new MibTreeNode();
			root.setName("*");
			setRoot(root, MibTreeUserObject.class, 80);
			return;
		}

		if (root == null) {
			root = new MibTreeNode();
			root.setName(rootName);
			root.setType(MibTreeNodeType.FILE_NODE);
		}
		if (nodes != null) {
			for (MibTreeNode child : nodes) {
				root.add(child);
			}
		}
		setRoot(root, MibTreeUserObject.class, 80);
	}

	/**
	 * Creates the list on first use and ignores a listener that is already present by equals.
	 */
	public void addListener(IMibTreeListener treeListener) {
		if (treeListeners == null) {
			treeListeners = Lists.newArrayList();
		}
		if (!treeListeners.contains(treeListener)) {
			treeListeners.add(treeListener);
		}
	}

	public void removeListener(IMibTreeListener treeListener) {
		if (treeListeners != null && treeListeners.contains(treeListener)) {
			treeListeners.remove(treeListener);
		}
	}

	@Override
	public void nodeSelected(MibTreeNode treeNode) {
		// With no listeners registered, the popup title is not updated either.
		if (treeListeners != null) {
			if (treeNode != null) {
				// A non-null selection relies on showTree having set currentFileData.
				displaySelectionTitle(currentFileData.getName());
			} else {
				displayDefaultTitle();
			}
			for (IMibTreeListener listener : treeListeners) {
				// For file nodes, the info and selection panels also receive the current file data
				// before the general notification.
				if (treeNode != null && treeNode.getType() == MibTreeNodeType.FILE_NODE) {
					// Update File info listener
					if (listener instanceof MibInfoPanel) {
						((MibInfoPanel) listener).setMibFileData(currentFileData);
					} else if (listener instanceof MibSelectionPanel) {
						((MibSelectionPanel) listener).setMibFileData(currentFileData);
					}
				}
				listener.nodeSelectionChanged(treeNode);
			}
		}
	}

	public boolean isTreeVisible() {
		return treeVisible;
	}

	public void setContextIp(String ipAddress) {
		this.contextIp = ipAddress;

	}

	/**
	 * Appends an optional file suffix and an IP to the localized title, preferring the device's IP
	 * over contextIp; for example, title T, file F and device IP D give T (F) - D. Without a popup
	 * nothing changes.
	 */
	private void displaySelectionTitle(String selectionInfo) {
		try {
			if (popup != null) {
				String title = msg.fetch("popup.mibbrowser.title");
				if (selectionInfo != null) {
					title += " (" + selectionInfo + ")";
				}
				if (deviceAuth != null && deviceAuth.getIp() != null) {
					title += " - " + deviceAuth.getIp();
				} else if (contextIp != null) {
					title += " - " + contextIp;
				}
				popup.setTitle(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayDefaultTitle() {
		displaySelectionTitle(null);
	}

	/**
	 * Looks the service up once and reuses it afterwards.
	 */
	private IMibService getService() {
		if (service == null) {
			service = ServiceFactory.get(IMibService.class);
		}
		return service;
	}

}
