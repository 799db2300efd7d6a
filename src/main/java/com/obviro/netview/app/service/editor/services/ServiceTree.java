/*
 * Drives a service editor screen made of a tree of service and membership nodes beside an editor
 * area whose single child is swapped by switchEdtorView. Selecting a node goes through
 * nodeSelected to either showMembership or showService, and showService builds or refreshes a
 * ServiceObjectEditor that reports save results back through onSaveSuccess and onSaveFail. The
 * isEdit and isSaving flags, together with the selected node and the editor model, feed the
 * getters that the toolbar's EL bindings on the "servTreeId" bean use to show or hide buttons.
 * Context-menu actions act on currentContext, which displayMenu sets. Pinning narrows the tree to
 * a subtree and records crumbs in navComp, so getHeaderContent and getContentView must run before
 * the handlers that touch navComp or editorRoot.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.app.service.editor.ServiceEditorPortlet;
import com.obviro.netview.app.service.editor.services.vo.ServiceTreeUserObject;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.FormByPassController;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.beanobject.IBOEditActionListener;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.NavigationBarBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;

import java.util.Collection;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ServiceTree extends AbstractServiceTree<ServiceTreeUserObject>
	implements IServiceTreeEditController, IBOEditActionListener,IAsyncView<AsyncWrapper<Integer>> {

	protected static final Log LOG = LogFactory.getLog(ServiceTree.class);

	/**
	 * Holds exactly one child, the active service editor or membership view; it is created in
	 * getContentView and its child is replaced by switchEdtorView.
	 */
	HtmlPanelGroup editorRoot;
	/**
	 * Created on first use by showMembership and reused for every membership node after that.
	 */
	ServiceMembershipView memberView;

	/**
	 * True while the selected service is open for editing; it drives button visibility and the
	 * help link, and it blocks the context menu.
	 */
	boolean isEdit;
	/**
	 * Set to null whenever a membership node is shown, so every method that reads
	 * editor.getModel() assumes a service instance is the current view.
	 */
	ServiceObjectEditor editor;
	/**
	 * The save or progress popup currently on screen; the success, failure, cancel and delete
	 * paths close it.
	 */
	GenericPopup popup;
	NavigationBarBuilder navComp;

	/**
	 * True from the start of saveAction until the save succeeds, fails for good or is cancelled;
	 * while it is set, the save and draft buttons are hidden.
	 */
	boolean isSaving;

	/**
	 * The save panel of the current save; saveAction and onSaveFail use it to show a warning or to
	 * offer saving as a draft.
	 */
	ServiceSavePanel ssp;

	/**
	 * Filled from the service on the first call to getLockableAttributes and fetched again only
	 * while it is null or empty.
	 */
	List<String> lockableAttrNames;
	String viewEntityType;

	/**
	 * Picks the help anchor from the entity type: "SCPolicy" gives RCSynPolicyEditor,
	 * "SCPolicyTemplate" gives RCSynPolicyTemplateEditor, and any other value, null included,
	 * falls back to the service editor anchor.
	 */
	ServiceTree(final String viewEntityType, IDataSourceHandler<List<BeanEntity>> handler, ISEController controller) {
		super(handler, controller);
		this.viewEntityType = viewEntityType;
		String helpMarker;
		if ("SCPolicy".equals(viewEntityType)) {
			helpMarker = "RCSynPolicyEditor";
		} else if ("SCPolicyTemplate".equals(viewEntityType)) {
			helpMarker = "RCSynPolicyTemplateEditor";
		} else {
			helpMarker = "RCSynServiceEditor";
		}

		// Builds a script that opens the help page at that anchor in a 750 by 600 window;
		// getHelpOnClick returns it whenever no node-specific marker applies.
		editorHelp = String.format("window.open('/nvhelp/#%s','helpwindow','width=750,height=600');", helpMarker);

	}

	public static ServiceTree create(String viewEntityType, IDataSourceHandler<List<BeanEntity>> handler,
			ISEController controller) {
		return new ServiceTree(viewEntityType, handler, controller);
	}

	@Override
	public UIComponent getHeaderContent() {
		// The bar starts hidden, and its navigation events go to onNavigation on the bean bound as
		// "servTreeId"; each call replaces the stored builder.
		navComp = Component.navigation().rendered(false).listener(EL.get("servTreeId", "onNavigation"));
		return navComp.build();
	}

	/**
	 * The home crumb restores the full tree rooted at serviceNode and hides the bar again. Any
	 * other crumb re-pins to that crumb's id without adding another crumb.
	 */
	public void onNavigation(NavigationEvent e) {
		if (e.isHome()) {
			setRoot(serviceNode, ServiceTreeUserObject.class);
			setSelectedNode(serviceNode);
			nodeSelected(serviceNode);
			navComp.rendered(Boolean.FALSE);
		} else {
			setupPin((String) e.getSelection().getId(), false);
		}

	}

	/**
	 * On the first pin, the bar is shown with the root name as its home label. Then
	 * currentContext, the node the context menu was opened on, becomes the pinned root and gets
	 * its own crumb.
	 */
	@Override
	public void onPinNode(ActionEvent e) {
		if (!navComp.isRendered()) {
			navComp.homeLabel(this.getRootName());
			navComp.rendered(Boolean.TRUE);
		}
		setupPin(currentContext.getId(), true);
	}

	/**
	 * Fetches a fresh subtree for the id from the service, makes it the tree root, selects it and
	 * shows its view; with isAdd false, the crumbs stay as they are.
	 */
	private void setupPin(String id, boolean isAdd) {
		ServiceTreeNode pinnedNode = service().getServiceTree(id);
		if (isAdd)
			navComp.add(pinnedNode.getId(), pinnedNode.getName());
		setRoot(pinnedNode, ServiceTreeUserObject.class);
		setSelectedNode(pinnedNode);
		nodeSelected(pinnedNode);
	}

	@Override
	public boolean isRefreshRendered() {
		return !isEditEnabled();
	}

	@Override
	public void refreshTree() {
		initDataModel();
		setRoot(serviceNode, ServiceTreeUserObject.class);
	}

	@Override
	protected UIComponent getContentView() {
		// editorRoot must exist before any view swap, so it is created here before nodeSelected
		// runs.
		editorRoot = (HtmlPanelGroup) Component.panel().styleClass("etMrgTop10").build();

		// When serviceNode is null, no root is set and the tree is not made visible.
		if (serviceNode != null) {
			setRoot(serviceNode, ServiceTreeUserObject.class);
			this.treeVisible = Boolean.TRUE;
			this.setSelectedNode(serviceNode);
			nodeSelected(serviceNode);
		}
		

		
		// Two title bars are built, and the serviceSelected binding renders only one of them: the
		// one with buttons or the plain heading. Preview and Edit both render only while isEdit is
		// false. Cancel, the divider and the editing buttons render only while isEdit is true. The
		// draft button is immediate, so its listener fires before the other inputs are validated.
		return Component.panel()
				.styleClass("etCntRight")
				// Edit Hide behaviour for Add Save Cancel
				.add((IBaseBuilder) ((PanelBarBuilder) ((PanelBarBuilder.ItemGroup) Component.panelBar()
				.titleGroup()
				.icon(msg.get("service.editor", 2))
				.headingVE(EL.get("servTreeId", "nodeTitle"))
				.end().itemGroup()
				.orientation(BarGroup.Orientation.RIGHT))
				.add(Component.button()
						.image(ButtonImageType.ALERT, msg.get("service.editor", 3))
						.ve("rendered", EL.get("servTreeId", "auditEnabled"), Boolean.class)
						.actionListener(EL.get("servTreeId", "onAudit")))
				// VE when Preview is enabled.
				.add(Component.button()
						.imageButton(ButtonImageType.DOCUMENT_B, "Preview", true, EL.get("servTreeId", "onPreview"))
						.ve("rendered", EL.get("servTreeId", "previewEnabled"), Boolean.class))
				.add(Component.button()
						.imageButton(ButtonImageType.PENCIL, msg.get("service.editor", 5), true,
								EL.get("servTreeId", "onEdit"))
						.ve("rendered", EL.not("servTreeId", "editEnabled"), Boolean.class))
				.add(Component.button()
						.imageButton(ButtonImageType.PERSON, msg.get("service.editor", 6), true,
								EL.get("servTreeId", "onSubscribers"))
						.ve("rendered", EL.get("servTreeId", "editSubscribers"), Boolean.class))
				.add(Component.button()
						.imageButton(ButtonImageType.CLIPBOARD, msg.get("service.editor", 4), true,
								EL.get("servTreeId", "onDataVersions"))
						.ve("rendered", EL.get("servTreeId", "editExisting"), Boolean.class))
				.divider(EL.get("servTreeId", "editEnabled"))
				.add(Component.button().image(ButtonImageType.LOCKED , msg.get("service.editor", 9))
						.ve("rendered", EL.get("servTreeId", "showLockableAttributes"), Boolean.class)
				 		.actionListener(EL.get("servTreeId", "onShowLockableAttributes")))
				.add(Component.button(ButtonType.SAVE)
						.id("svcSafedraft").title(msg.get("service.editor", 8)).immediate(Boolean.TRUE)
						.actionListener(EL.get("servTreeId", "onSaveDraft"))
						.ve("rendered", EL.get("servTreeId", "draftEnabled"), Boolean.class))
				.add(Component.button(ButtonType.SAVE)
						.actionListener(EL.get("servTreeId", "onSave"))
						.ve("rendered", EL.get("servTreeId", "saveEnabled"), Boolean.class))
				.add(Component.button(ButtonType.CANCEL).toggleStateOnSubmit(false)
						.actionListener(EL.get("servTreeId", "onCancel"))
						.ve("rendered", EL.get("servTreeId", "editEnabled"), Boolean.class))
				.end()).ve("rendered", EL.get("servTreeId", "serviceSelected"), Boolean.class))
				.add(Component.panelBar().titleGroup().icon(msg.get("service.editor", 2))
						.headingVE(EL.get("servTreeId", "nodeTitle")).end().ve("rendered", EL.not("servTreeId", "serviceSelected"), Boolean.class))
				.add(editorRoot)
				.build();

	}

	public boolean isEditEnabled() {
		return isEdit;
	}

	public boolean isPreviewEnabled() {
		return !isEdit;
	}

	@Override
	public String getHelpOnClick() {
		if (isEdit && getSelectedNode() != null && getSelectedNode().getHelpMarker() != null)
			return String.format("window.open('/nvhelp/#%s','helpwindow','width=750,height=600');",
					getSelectedNode().getHelpMarker());
		return editorHelp;
	}

	public boolean isSaveEnabled() {
		if (isSaving) {
			return false;
		}
		return isEdit;
	}

	/**
	 * Models flagged as templates get no draft button: with IsTemplate true it returns false, and
	 * with IsTemplate false it returns true while editing. When the flag has no value, the result
	 * is just isEdit.
	 */
	public boolean isDraftEnabled() {
		if (isSaving) {
			return false;
		}
		if (isEdit && editor.getModel().hasValue("SC-AdaptiveService_IsTemplate"))
			return !(boolean) editor.getModel().getTypedValue("SC-AdaptiveService_IsTemplate");
		return isEdit;
	}

	/**
	 * True only while editing a node whose edit state is EXISTING, so the data-versions button is
	 * hidden for new or copied nodes.
	 */
	public boolean isEditExisting() {
		if (getSelectedNode() != null && isEditEnabled()) {
			return getSelectedNode().getEditState() == ServiceTreeNode.EditState.EXISTING;
		}
		return Boolean.FALSE;
	}

	/**
	 * Keeps the model's attributes whose names are in the cached list, in the model's own order;
	 * with a null model the list is empty.
	 */
	List<IAttribute> getLockableAttributes() {
		List<IAttribute> lockAttributes = Lists.newArrayList();

		if (editor.getModel() != null) {

			if (CollectionUtils.isEmpty(lockableAttrNames))
				lockableAttrNames = service.getServiceDataAttributes(editor.getModel().getEditKey());

			for (String attr : editor.getModel().getAttributeNames()) {
				if (lockableAttrNames.contains(attr)) {
					IAttribute cattr = editor.getModel().getAttribute(attr);
					lockAttributes.add(cattr);
				}
			}
		}
		return lockAttributes;
	}

	@Override
	public void applyAttributeLocks() {

	}

	/**
	 * Only the policy-template view, while editing with an IsTemplate value present, shows the
	 * lock button, and then only when that flag is true.
	 */
	public boolean isShowLockableAttributes() {
		if ("SCPolicyTemplate".equals(this.viewEntityType) && getSelectedNode() != null && isEditEnabled()
				&& editor.getModel().hasValue("SC-AdaptiveService_IsTemplate")) {
			return (boolean) editor.getModel().getTypedValue("SC-AdaptiveService_IsTemplate");
		} else {
			return Boolean.FALSE;
		}
	}

	public void onShowLockableAttributes(ActionEvent e) {
		controller.viewController().display(
				AttributesLockView.createPopup(getSelectedNode().getName(), this, this.getLockableAttributes()));
	}

	/**
	 * Shown only while editing a TEMPLATE-state service that has a template binding attribute, and
	 * only when that binding's string value does not start with "0": for example "1" shows the
	 * button and "0" hides it.
	 */
	public boolean isEditSubscribers() {
		if (getSelectedNode() != null && isEditEnabled()
				&& getSelectedNode().service().getState() == ServiceState.TEMPLATE
				&& editor.getModel().hasAttribute("com.obviro.redcell.service.Service_TemplateBinding")) {
			return !editor.getModel().getAttribute("com.obviro.redcell.service.Service_TemplateBinding").getValueAsString()
					.startsWith("0");
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Asks the service to make versionOID the active version, loads the returned bean object into
	 * the editor and mounts its component again so the view shows it. On NVServiceException the
	 * editor is left unchanged and only the message is shown.
	 */
	@Override
	public void applyDataVersion(String versionOID, int version) {
		try {
			BeanObject bo = service.setActiveVersion(editor.getModel(), versionOID);
			editor.setDataModel(bo);
			switchEdtorView(editor.getComponent());
			Notify.getInstance().success(msg.get("service.editor", 0, String.valueOf(version)));
		} catch (NVServiceException se) {
			Notify.getInstance().error(se.getMessage());
		}
	}

	public void onSubscribers(ActionEvent e) {
		controller.viewController()
				.display(ServiceSubscribersView.createPopup(editor.getModel().getEditKey(),
						getSelectedNode().service().getDefinitionOID()));
	}

	/**
	 * Works on currentContext, the context-menu node, rather than on the selected node; any
	 * throwable is reported as an error notice.
	 */
	@Override
	public void onViewConsumers(ActionEvent e) {
		try {
			controller.viewController().display(ServiceSubscribersView.createConsumerPopup(this.currentContext.getId(),
					this.currentContext.service().isConsumerEditable(), this));
		} catch (Throwable t) {
			t.printStackTrace();
			Notify.getInstance().error(t.getMessage());
		}

	}

	public void onPreview(ActionEvent e) {
		controller.viewController().display(ServicePreviewView.createPopup(getSelectedNode(), msg));
	}

	/**
	 * isEdit is set before showService, so the editor is built or refreshed as editable with tree
	 * selection turned off; the crumb bar is disabled so the root cannot change during the edit.
	 */
	public void onEdit(ActionEvent e) {
		isEdit = Boolean.TRUE;
		
		showService(Boolean.TRUE);
		
		navComp.disabled(Boolean.TRUE);
		((ServiceTreeUserObject) getSelectedNode().getUserObject()).showEdit(Boolean.TRUE);
	}

	/**
	 * A draft save marks the model as a user draft and skips validation.
	 */
	public void onSaveDraft(ActionEvent e) {
		toggleDraftMode();
		saveAction(Boolean.FALSE);
	}

	void toggleDraftMode() {
		editor.getModel().getAttribute("SC-AdaptiveService_UserDraft").setValue(Boolean.TRUE);
	}

	/**
	 * A normal save clears the draft mark and goes through validation.
	 */
	public void onSave(ActionEvent e) {
		editor.getModel().getAttribute("SC-AdaptiveService_UserDraft").setValue(Boolean.FALSE);
		saveAction(Boolean.TRUE);
	}

	/**
	 * Central save call
	 * 
	 * @param isValidate
	 */
	private void saveAction(boolean isValidate) {
		// The flag is set first, so the save buttons disappear while the popup is up.
		isSaving = Boolean.TRUE;
		ssp = new ServiceSavePanel(this);
		popup = new GenericPopup("", null, ssp);
		popup.setStyle(PopupStyle.DEFAULT_NO_HEADER);
		controller.viewController().display(popup);
		// Draft path: save straight away with no validation.
		if (!isValidate) {
			if(LOG.isDebugEnabled()){
				LOG.info("Calling Object Save...");
			}
			editor.save();
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.info("Calling Object isValid...");
			}
			// If valid with a warning, the panel shows the warning and the save waits for
			// proceedWithConfirmedSave. If valid with no warning, it saves. If invalid with an
			// error, the panel offers a draft choice. If invalid with no error, the save is
			// dropped through cancelFailedSave.
			if (editor.isValidBeforeSave()) {
				if (editor.getModel().hasWarning()) {
					ssp.displayWarning(editor.getModel().getWarning());
				} else {
					if (LOG.isDebugEnabled()) {
						LOG.info("Calling Object Save...");
					}
					editor.save();
				}
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.info("Object not valid...");
				}
				if (editor.getModel().hasError()) {
					ssp.displayDraftChoice(editor.getModel().getError());
				} else {
					cancelFailedSave();
				}
			}
		}
	}

	/**
	 * Marks the model as a draft and saves without validating again.
	 */
	void retrySaveInDraft() {
		toggleDraftMode();
		editor.save();
	}

	void proceedWithConfirmedSave() {
		editor.save();
	}

	/**
	 * Ends the save attempt: clears isSaving and closes the popup, but leaves isEdit set so the
	 * user stays in the editor.
	 */
	void cancelFailedSave() {
		editor.getModel().setAttributes(editor.getModel().getAttributes());
		isSaving = Boolean.FALSE;
		if (popup != null) {
			popup.close();
			popup = null;
		}
	}

	/**
	 * A failed validated save (UserDraft present and false) keeps the popup and isSaving and
	 * offers a draft retry. A failed draft save, or a model without the flag, shows the error and
	 * ends the save.
	 */
	@Override
	public void onSaveFail(NVSError error) {
		if (editor.getModel().hasAttribute("SC-AdaptiveService_UserDraft")
				&& !(boolean) editor.getModel().getTypedValue("SC-AdaptiveService_UserDraft")) {
			ssp.displayDraftChoice(error);
		} else {
			Notify.getInstance().error(error.getMessage());
			isSaving = Boolean.FALSE;
			if (popup != null)
				popup.close();
			popup = null;
		}
	}

	@Override
	public void onSaveSuccess() {
		if (LOG.isDebugEnabled()) {
			LOG.info("Save Success...");
		}
		isSaving = Boolean.FALSE;
		((ServiceTreeUserObject) getSelectedNode().getUserObject()).showEdit(Boolean.FALSE);
        navComp.disabled(Boolean.FALSE);
		String saveId = getSelectedNode().getId();
		if ((getSelectedNode().getEditState() == ServiceTreeNode.EditState.NEW
				|| getSelectedNode().getEditState() == ServiceTreeNode.EditState.COPY)
				&& getSelectedNode().isRoot()) { /* New RootNode */
			((ServiceEditorPortlet) handler).setNewSelection(saveId);
			serviceNode = service().getServiceTree(saveId);
			setRoot(serviceNode, ServiceTreeUserObject.class);
			setSelectedNode(serviceNode);
			this.nodeSelected(serviceNode);
		} else if (getSelectedNode().getParent() != null && getSelectedNode().getParent().getParent() != null) {
			// Service instances hang under membership nodes, which hang under their service, so
			// the grandparent is the service that owns the saved node.
			ServiceTreeNode parent = (ServiceTreeNode) getSelectedNode().getParent().getParent();
			String currentId = parent.getId();
            ServiceTreeNode stn = service().getServiceTree(currentId);
            if (parent.isRoot()) {
				// When the owner is the root, the whole tree is replaced, the expansion state of
				// the old root is carried over and the saved id is found again in the new tree.
				setRoot(stn, ServiceTreeUserObject.class, TreeStateFunction.getInstance(getRoot()));
				ServiceTreeNode sel = TreeUtil.findTreeNode(stn, saveId);
				this.setSelectedNode(sel);
			} else {
				// Otherwise the reloaded subtree is put back into the great-grandparent at the
				// same index, so sibling order and the captured expansion state are kept.
				ServiceTreeNode pp = (ServiceTreeNode) parent.getParent();
				TreeStateFunction tsf = TreeStateFunction.getInstance(pp);
				int idx = pp.getIndex(parent);

				parent.removeFromParent();
				getModel().insertNodeInto(stn, pp, idx);
				buildUserObjects(pp, ServiceTreeUserObject.class, -1, tsf);

				ServiceTreeNode sel = TreeUtil.findTreeNode(stn, saveId);
				this.setSelectedNode(sel);
			}
		} else { // ROOT
			if (editor.getModel().hasAttribute("com.obviro.redcell.service.Service_Name")) {
				getSelectedNode().service().setName(editor.getModel().getValue("com.obviro.redcell.service.Service_Name"));
			}
			buildUserObjects(getSelectedNode(), ServiceTreeUserObject.class);
		}
		if (popup != null)
			popup.close();

		// Leaving edit mode last makes showService refresh the editor as read-only and turn tree
		// selection back on.
		isEdit = Boolean.FALSE;
		showService(Boolean.FALSE);
	}

	@Override
	public String getObjectName() {
		return (getSelectedNode() != null ? getSelectedNode().getName() : null);
	}

	/**
	 * Re-enables the crumb bar before anything that might throw, and prints any throwable.
	 */
	public void onCancel(ActionEvent e) {
		// RE-ENABLE ALL REQUIRED
		navComp.disabled(Boolean.FALSE);
		try{
			((ServiceTreeUserObject) getSelectedNode().getUserObject()).showEdit(Boolean.FALSE);
			isEdit = Boolean.FALSE;
			this.setSelectionEnabled(Boolean.TRUE);

			ServiceTreeNode.EditState state = getSelectedNode().getEditState();

			// A new or copied root is handed back to the controller. A new or copied child is
			// dropped from the tree: if it was its membership node's only child, that membership
			// node goes too and its parent is selected; otherwise the tree root is selected. An
			// existing node just goes back to its read-only view.
			if ((state == ServiceTreeNode.EditState.NEW || state == ServiceTreeNode.EditState.COPY)
					&& getSelectedNode().isRoot()) {
				this.controller.cancelNew();
			} else if (state == ServiceTreeNode.EditState.NEW || state == ServiceTreeNode.EditState.COPY) {
				ServiceTreeNode parent = getSelectedNode().parent();
				if (parent.getChildCount() == 1) {
					ServiceTreeNode parent2 = parent.parent();
					parent.removeFromParent();
					parent = parent2;
					setSelectedNode(parent);
					nodeSelected(parent);
				} else {
					getSelectedNode().removeFromParent();
					setSelectedNode((ServiceTreeNode) parent.getRoot());
					nodeSelected((ServiceTreeNode) parent.getRoot());
				}
			} else {
				this.showService(Boolean.FALSE);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void onDataVersions(ActionEvent e) {
		controller.viewController().display(DataVersionView.createPopup(editor.getModel().getEditKey(),
				getSelectedNode().getName(), this, service));
	}

	@Override
	public void nodeSelected(ServiceTreeNode selectedNode) {
		if (selectedNode.getType() == ServiceTreeNode.Type.MEMBERSHIP) {
			showMembership(selectedNode);
		} else {
			this.showService(Boolean.FALSE);
		}
	}

	/**
	 * Tree selection is turned off while editing. If the editor already shows this OID, it is
	 * refreshed with new params, which switches between read-only and editable. Otherwise a new
	 * editor is created, this class is registered for its save callbacks, its data is loaded and
	 * its component is mounted. Because showMembership nulls editor, coming back to a service
	 * always builds a new editor.
	 */
	private void showService(boolean isEdit) {
		setSelectionEnabled(!isEdit);

		ServiceTreeNode selectedNode = getSelectedNode();
		if (selectedNode != null && selectedNode.getType() == ServiceTreeNode.Type.SERVICE_INSTANCE) {
			ServiceNode data = (ServiceNode) selectedNode.getData();

			if (isEdit) {
				// Runs only when entering edit mode, before the editor is built or refreshed.
				FormByPassController.initialize();

			}
			if (editor != null && data.getOID().equals(editor.getOID())) {
				editor.refresh("SC_Service", data.getOID(),
						getParams(selectedNode.isRoot(), isEdit));
			} else {
				editor = ServiceObjectEditor.create("SC_Service", data.getOID(), getParams(selectedNode.isRoot(), isEdit));
				editor.addListener(this);
				editor.initDataModel();
				switchEdtorView(editor.getComponent());
			}

		}
	}

	private void showMembership(ServiceTreeNode selectedNode) {
		editor = null;
		if (memberView == null) {
			memberView = ServiceMembershipView.create(EL.chain("servTreeId", "memberView"));
		}
		memberView.setModel(selectedNode);
		switchEdtorView(memberView.getComponent());
	}

	public ServiceMembershipView getMemberView() {
		return this.memberView;
	}

	/**
	 * A root uses the CID option and a child uses "OPT_EDITCHILD", both set to true. Read-only is
	 * added only when not editable, and containment is ignored in both cases.
	 */
	private IBOCreateParams getParams(boolean isRoot, boolean isEditable) {
		if (isEditable) {
			return ((BasicBOCreateParams) BasicBOCreateParams.create()
					.addValue(isRoot ? CID : "OPT_EDITCHILD", true)).ignoreContainment();
		} else {
			return ((BasicBOCreateParams) BasicBOCreateParams.create()
					.addValue(isRoot ? CID : "OPT_EDITCHILD", true)).readonly().ignoreContainment();
		}
	}

	/**
	 * The menu is cleared each time and stays empty while editing. Otherwise the node whose id
	 * matches the event's context value becomes currentContext, which the pin, add, new, copy,
	 * delete, order and consumer actions all use.
	 */
	public void displayMenu(DisplayEvent event) {
		MenuPopup menu = (MenuPopup) event.getComponent();
		menu.getChildren().clear();
		if (isEditEnabled())
			return;
		currentContext = (ServiceTreeNode) TreeUtil.findTreeNode(this.getModel(), event.getContextValue() + "");
		if (currentContext != null)
			menu.getChildren().addAll((Collection) menuActions.apply(currentContext));
	}

	/**
	 * Clearing first keeps editorRoot at exactly one child.
	 */
	private void switchEdtorView(UIComponent newView) {
		editorRoot.getChildren().clear();
		editorRoot.getChildren().add(newView);
	}

	/**
	 * The selector calls back onNew; the last argument is FALSE here and TRUE in onCopy.
	 */
	@Override
	public void onNewSelector(ActionEvent e) {
		controller.viewController()
				.display(MemberSelector.createPopup(currentContext.availableMembers,
						EL.get("servTreeId", "onNew"), currentContext, Boolean.FALSE));
	}

	public void setViewEntityType(String viewEntityType) {
		this.viewEntityType = viewEntityType;
	}

	public String getViewEntityType() {
		return this.viewEntityType;
	}

	/**
	 * Opens a brand-new root service: names it, makes it serviceNode and the tree root, and opens
	 * an editor on the given model in edit mode with tree selection off.
	 */
	public void loadNew(MemberDTO member, String name) {
		((ServiceNode) member.node.getData()).setName(name);
		serviceNode = member.node;
		setRoot(serviceNode, ServiceTreeUserObject.class);
		editor = ServiceObjectEditor.create(member.model);
		editor.addListener(this);
		FormByPassController.initialize();
		switchEdtorView(editor.getComponent());
		setSelectedNode(member.node);
		isEdit = Boolean.TRUE;
		this.setSelectionEnabled(Boolean.FALSE);
		this.treeVisible = Boolean.TRUE;
	}

    @Override
    public void onMemberOrder(ActionEvent e) {
        controller.viewController().display(ServiceMembershipOrder.create(currentContext, this));
    }
    
    /**
     * The parent argument is not used; the whole tree is reloaded.
     */
    @Override
    public void refreshChildren(ServiceTreeNode parent) {
    	refreshTree();
    }

	/**
	 * The confirmation's action is bound to onAfterConfirmDelete, and its message includes the
	 * context node's name.
	 */
	@Override
	public void onDelete(ActionEvent event) {

		Confirmation confirm = Confirmation.createDelete(EL.get("servTreeId", "onAfterConfirmDelete"), true,
				msg.get("service.editor", 7, currentContext.getName() ));
		controller.viewController().display(new AlertPanel(AlertType.RESTRICTED, confirm));

	}

	/**
	 * Shows a progress popup, then submits an async job whose wrapped value is 0; renderView runs
	 * the delete only for that value.
	 */
	public void onAfterConfirmDelete(ActionEvent event) {
		popup = new GenericPopup("", null, new ServiceProgressPanel("Deleting......."));
		popup.setStyle(PopupStyle.DEFAULT_NO_HEADER);
		controller.viewController().display(popup);
		NVThreadService.asyncSubmit(this, AsyncWrapper.create(0));

	}

	/**
	 * Removes the membership from its nearest direct service on the server first, then from the
	 * local tree. If the parent is left empty and is not the root, the grandparent is selected and
	 * the empty parent is removed; otherwise the parent is selected. On NVServiceException the
	 * tree is left as it was and an error alert is shown.
	 */
	private void actionDelete() {
		try {
			service().removeMember(currentContext.findDirectService().getId(), currentContext.getId());
			popup.close();
			ServiceTreeNode parent = currentContext.parent();
			currentContext.removeFromParent();
				if (parent != null && !parent.isRoot() && parent.getChildCount() == 0) {
					this.setSelectedNode(parent.parent());
					nodeSelected(parent.parent());
					parent.removeFromParent();
			} else {
				this.setSelectedNode(parent);
				nodeSelected(parent);
			}
			// currentContext still points at the removed node, so its name is still available for
			// the notice.
			Notify.getInstance().success(currentContext.getName() + " was deleted");
		} catch (NVServiceException e) {
			popup.close();
			controller.viewController().display(new AlertPanel(AlertType.ERROR, "Error", e.getMessage()));
		}
	}

	@Override
	public void onCopy(ActionEvent e) {
		try {
			controller.viewController()
					.display(MemberSelector.createPopup(currentContext.availableMembers,
							EL.get("servTreeId", "onNew"), currentContext, Boolean.TRUE));
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * memberContext may hold "memberId,defId": for example "m1,d7" gives member m1 and definition
	 * d7. If the member is available, the add popup offers only that membership. Otherwise it
	 * offers all available members, and a DEFOIDContext attribute, when present, replaces defId.
	 */
	@Override
	public void onAdd(ActionEvent e) {
		String defId = null;
		if (e.getComponent().getAttributes().containsKey("memberContext")) {
			String memberId = String.valueOf(e.getComponent().getAttributes().get("memberContext"));
			if (memberId.indexOf(",") > -1) {
				String[] defOpt = memberId.split(",");
				memberId = defOpt[0];
				defId = defOpt[1];
			}
			if (currentContext.availableMembers.contains(ServiceMembershipNode.lookup(memberId))) {
				ServiceMembershipNode mn = currentContext.availableMembers
						.get(currentContext.availableMembers.indexOf(ServiceMembershipNode.lookup(memberId)));
				controller.viewController()
						.display(MemberSelector.createAddPopup(Lists.newArrayList(mn), this, currentContext, defId));
				return;
			}
		}
		if (e.getComponent().getAttributes().containsKey("DEFOIDContext")) {
			defId = String.valueOf(e.getComponent().getAttributes().get("DEFOIDContext"));
		}
		controller.viewController()
				.display(MemberSelector.createAddPopup(currentContext.availableMembers, this, currentContext, defId));
		return;
	}

	@Override
	public void onAddComplete() {
		this.refreshTree();
	}

	/**
	 * Resolves the membership node to create under. If it is an existing child, it is expanded and
	 * moved to. If it is an available membership not yet in the tree, a new membership node is
	 * added and expanded. Otherwise nothing happens. Without memberContext, currentContext itself
	 * must be a membership node for the cast below.
	 */
	@Override
	public void onNew(ActionEvent e) {
		String defId = null;
		boolean isCopy = e.getComponent().getAttributes().containsKey("copyContext");
		if (e.getComponent().getAttributes().containsKey("memberContext")) {
			String memberId = String.valueOf(e.getComponent().getAttributes().get("memberContext"));
			if (memberId.indexOf(",") > -1) {
				String[] defOpt = memberId.split(",");
				memberId = defOpt[0];
				defId = defOpt[1];
			}
			if (currentContext.findDirectChild(memberId) != null) {
				ServiceTreeUserObject ccuser = (ServiceTreeUserObject) currentContext.getUserObject();
				if (!ccuser.isExpanded()) {
					ccuser.setExpanded(Boolean.TRUE);
				}
				currentContext = currentContext.findDirectChild(memberId);
			} else if (currentContext.availableMembers.contains(ServiceMembershipNode.lookup(memberId))) {
				ServiceMembershipNode mn = currentContext.availableMembers
						.get(currentContext.availableMembers.indexOf(ServiceMembershipNode.lookup(memberId)));
				ServiceTreeNode smn = new ServiceTreeNode(mn);
				currentContext.add(smn);
				buildUserObjects(currentContext, ServiceTreeUserObject.class);
				((ServiceTreeUserObject) currentContext.getUserObject()).setExpanded(true);
				currentContext = smn;
			} else {
				return;
			}
		} else if (e.getComponent().getAttributes().containsKey("DEFOIDContext")) {
			defId = String.valueOf(e.getComponent().getAttributes().get("DEFOIDContext"));
		}
		// The membership node's parent is the service that receives the new member.
		String serviceId = ((ServiceTreeNode) currentContext.getParent()).getId();

		ServiceMembershipNode node = (ServiceMembershipNode) currentContext.getData();
		// membership entry
		try {
			// copyContext selects creation from a template; the definition comes from defId when
			// given, otherwise from the membership's associated definition.
			MemberDTO member = (isCopy ? service.createMemberFromTemplate(serviceId,
					defId != null ? defId : node.getAssocDefinitionOID(), node.getName())
					: service.createMember(serviceId, defId != null ? defId : node.getAssocDefinitionOID(),
							node.getName()));
			((ServiceNode) member.node.getData()).setName(member.model.getValue("com.obviro.redcell.service.Service_Name"));
			editor = ServiceObjectEditor.create(member.model);
			editor.addListener(this);
			FormByPassController.initialize();
			switchEdtorView(editor.getComponent());

			// The new instance is added, selected and opened for editing with tree selection off.
			// Any failure is only printed, and a membership node added above stays in the tree.
			currentContext.add(member.node);

			buildUserObjects(currentContext, ServiceTreeUserObject.class);
			((ServiceTreeUserObject) currentContext.getUserObject()).setExpanded(true);

			setSelectedNode(member.node);
			isEdit = Boolean.TRUE;
			this.setSelectionEnabled(Boolean.FALSE);

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
	
		@Override
		public void onAsyncExecute(AsyncWrapper<Integer> userObject) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void renderView(AsyncWrapper<Integer> userObject) {
			if(userObject.getUserObject() == 0 ) {
				actionDelete();
			}
		}


}
