/*
 * Backs a JSF panel that edits a container's name, description, domain and owner, registered under
 * the EL name "containerEditGeneralView" so that view expressions reach its getters, setters and
 * listener methods. create registers an instance and then runs initialize, which copies fields
 * from the editor controller's ContainerDTO model and builds the owner select items. getComponent
 * builds, once, an editable form and a read-only form that show in turn according to
 * modifyAllowed, plus an owner warning area. Setters write edits straight into the shared model,
 * and name changes are pushed to the registered IEditorPanelListeners. The tree callbacks
 * selectionChanged and newContainer re-read the model, and editingModeChanged brings
 * origContainerName and the domain back into line with it.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.common.binder.Factory;
import com.obviro.core.security.PermittedAction;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ContainerGeneralPanel implements ICustomComponent<UIComponent>, IController, IEditorTreeListener {
	static Log LOG = Logger.getLogger(ContainerGeneralPanel.class);
	/**
	 * The EL name returned by getELName; every value and method expression built in getComponent
	 * resolves against the instance registered under it in create.
	 */
	final static String CONTROLLER = "containerEditGeneralView";
	final static String VIEW_MSG_CAT = "view.container.general.edit";

	private IContainerEditController editorController;
	private PanelBuilder rootPanel;
	private IMessages msg;
	/**
	 * The controller's model object itself; setters change it directly, so the controller sees
	 * edits without a separate save step here.
	 */
	private ContainerDTO containerData;
	/**
	 * The stored name of a saved container, or null for a new one; isNameModified compares against
	 * it to decide whether containerValidator calls the service.
	 */
	private String origContainerName;

	private String containerName;
	private String containerDescription;

	private String ownerOid;
	/**
	 * Portal user keys taken from the portal-to-Redcell map, plus the current owner name when that
	 * is not among them.
	 */
	private List<String> ownerList;
	private String ownerName;
	private long domainId;
	private List<SelectItem> ownerItems;

	private List<IEditorPanelListener> panelListeners;

	private boolean fillerVisible = false;

	private boolean canChangeOwner;
	/**
	 * Suffix added to owner names that have no portal user; ownerChanged strips it again to get
	 * back the Redcell user name.
	 */
	private static final String NON_PORTAL_ID = " (Non-Portal)";
	private boolean ownerInAuthList;

	/**
	 * Static, so one map serves every instance; it is assigned in initialize and read by
	 * ComboSelectItem and getOwnerScreenName.
	 */
	private static Map<String, String> screenNamesMap;

	/**
	 * Calls initialize on the instance that ComponentRegistry.register returns, so the object
	 * handed back is the one that EL expressions resolve to.
	 */
	public static ContainerGeneralPanel create(IContainerEditController editorController) {
		ContainerGeneralPanel view = ComponentRegistry.register(CONTROLLER, new ContainerGeneralPanel());
		view.initialize(editorController);
		return view;
	}

	/**
	 * Any exception is printed and swallowed, so every field after the failing step keeps its
	 * default value.
	 */
	private void initialize(IContainerEditController editorController) {
		try {
			this.msg = MessageFactory.loadByType("Container");
			this.editorController = editorController;
			containerData = this.editorController.getModel();
			// Only a saved container (non-null id) gets an original name; for a new one it stays
			// null, and isNameModified then returns false.
			if (containerData.getId() != null) {
				origContainerName = containerData.getName();
			}
			containerName = containerData.getName();
			containerDescription = containerData.getDescription();
			ownerOid = containerData.getOwnerOID();
			domainId = containerData.getDomainId();

			Map<String, String> portalUsersMap = editorController.getPortalToRedcellUsersMap();
			screenNamesMap = editorController.getPortalScreenNamesMap();
			ownerList = Lists.newArrayList(portalUsersMap.keySet());
			// getOwnerName also assigns the ownerName field as a side effect.
			ownerName = getOwnerName();

			// Keeps the current owner selectable even when it is not a portal user key, for
			// example "svc1 (Non-Portal)".
			if (!ownerList.contains(ownerName)) {
				ownerList.add(ownerName);
			}
			// ComboSelectItem labels each item with its screen name, so screenNamesMap has to be
			// assigned before this line.
			ownerItems = Functions.foreach(ownerList, new ComboSelectItem());
			toggleOwnerItems();
			setCanChangeOwner();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables, disables and relabels owner items for the panel's domainId, and returns at once
	 * unless NVManager.isMSPEnabled(). Items whose value has no portal user in
	 * getUserSreenNamePortalUser are always disabled.
	 */
	private void toggleOwnerItems() {
		if (!NVManager.isMSPEnabled()) {
			return;
		}
		long currentDomain = NVManager.getDomainId();

		for (SelectItem item : ownerItems) {
			IAuthPortletUser user = editorController.getUserSreenNamePortalUser().get(item.getValue() + "");
			if (user == null) {
				item.setDisabled(true);
			} else {
				item.setDisabled(false);
				long currentUserDomain = user.getPrimaryGroupId();
				// With current domain 0 and container domain 0, only users whose primary group is
				// 0 stay enabled. With container domain 5, users in group 5 or 0 are enabled, a
				// user in group 7 is disabled, and every label gains a site name.
				if (currentDomain == 0) {
					// in master domain
					if (domainId == 0) {
						// master domain only users
						item.setLabel(user.getFullName());
						item.setDisabled(currentUserDomain != 0);
					} else {
						item.setDisabled(currentUserDomain != domainId && currentUserDomain != 0);
						item.setLabel(user.getFullName() + " [" + NVManager.getSiteNameForDomainId(currentUserDomain) + "]");
					}
				} else {
					// if domain user, only allow domain users
					item.setDisabled(currentUserDomain != domainId && !user.getScreenName().equals(ownerName));
				}
			}
		}
	}

	public ContainerDTO getContainerData() {
		return containerData;
	}

	/**
	 * Builds the builder tree on the first call only and keeps it in rootPanel; every call,
	 * including the first, returns a fresh build() of that tree.
	 */
	public UIComponent getComponent() {
		if (rootPanel == null) {
			try {
				// Editable form: the name is required, submitted partially and checked by the
				// containerValidator callback. The domain list appears only when isMSPEnabled()
				// and the current domain is 0, and it calls domainChanged. The owner combo is
				// disabled unless canChangeOwner and calls ownerChanged.
				FormLayoutBuilder detailsPanel = Component.formLayout()//
						.id("containerGeneralDetailsPanel")//
						.localization(msg, VIEW_MSG_CAT)//
						.title(msg.get(VIEW_MSG_CAT, "title1"))//
						.highlight()//

						.ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)//
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)//
						.column()//
						.widthPercent(80)//
						.addField(Component.inputText("name")//
								.width(300)//
								.partialSubmit(true)//
								.required(true)//
								.ve("value", getAttributeEL("containerName"), String.class)//
								.ve("disabled", EL.not(getELName(), "modifyAllowed"), Boolean.class)//
								.validate().callback(this, "containerValidator"))//
						.addField(Component.textarea().id("description")//
								.rows(4)//
								.style()//
								.width(300)//
								.end()//
								.partialSubmit(true)//
								.resizble(false)//
								.maxLength(254)//
								.ve("disabled", EL.not(getELName(), "modifyAllowed"), Boolean.class)//
								.ve("value", getAttributeEL("containerDescription"), String.class))//
						.addField(//
								NVManager.isMSPEnabled() && NVManager.getDomainId() == 0,
								Component.selectOne("domainId")//
										.styleCSS("width: 240px;")//
										.size(5)//
										.ve("value", getAttributeEL("domainId"), Long.class)//
										.onChange(this.getAttributeEL("domainChanged"), false)//							
										.partialSubmit(true)//
										.autoSort()//
										.addItems(Functions.foreach(NVManager.getDomainIdToSiteNameMap().entrySet(), EntityFunctions.SITEDOMAIN_ENTRY_TO_SELECT)))
						.addField(Component
								.comboSelection("owner")//
								.ve("value", getAttributeEL("ownerName"), String.class)//
								.ve("disabled", EL.not(getELName(), "canChangeOwner"), Boolean.class)//
								.onChange(this.getAttributeEL("ownerChanged"), true)//
								.autoSort()//
								.partialSubmit(true)//
								.addItems(ownerItems))

						.end();

				// Has its own id beside the editable form; the two are exclusive through opposite
				// "modifyAllowed" render flags.
				FormLayoutBuilder detailsPanelReadOnly = Component
						.formLayout()//
						.id("containerGeneralDetailsPanelReadOnly")//
						.localization(msg, VIEW_MSG_CAT)//
						.title(msg.get(VIEW_MSG_CAT, "title1"))//
						.highlight()//
						.ve("rendered", EL.not(getELName(), "modifyAllowed"), Boolean.class)//
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)//
						.column()//
						.widthPercent(80)//
						.addField(Component.text().ve("value", getAttributeEL("containerName"), String.class), "name2")//
						.addField(Component.textarea().id("description2").rows(4).style().width(300).//
								end().resizble(false).readonly(true).//
								ve("value", getAttributeEL("containerDescription"), String.class))//
						.addField(NVManager.isMSPEnabled() && NVManager.getDomainId() == 0 ? Component.text().ve("value", getAttributeEL("domainName"), String.class) : null, "domainIdRO")//
						.addField(Component.text().ve("value", getAttributeEL("ownerScreenName"), String.class), "ownerRO").end();

				// Rendered only when isShowOwnerAuthWarning is true; the links call
				// updateCurrentAuthList and updateRootAuthList, and the root link and its
				// separator show only when isShowTopNodeAuthAction is true.
				PanelBuilder hintArea = Component.panel()//
						.hoverHighlightStyle()//
						.background(WebColor.LIGHT_GRAY)//
						.style().margin(new int[] { 3, 0, 0, 0 })//
						.padding(new int[] { 3 })//
						.height(60)//
						.end()//
						.ve("rendered", EL.get(getELName(), "showOwnerAuthWarning"), Boolean.class)//
						.add(Component.grid()//
								.cols(2)//
								.add(Component.image()//
										.imagePath("/images/job/warning.png")//
										.style()//
										.margin(new int[] { 0, 10, 0, 5 }).end())//
								.add(Component.text()//
										.value(msg.get(VIEW_MSG_CAT, "ownerTooltip"))))//
						.add(Component.panel()
								.style()//
								.margin(new int[] { 10, 0, 0, 0 }).end()//
								.add(Component.label().style().margin(new int[] { 0, 0, 0, 30 }).end().
										value(msg.get(VIEW_MSG_CAT, "updateContainerAuthLabel")))//
								.add(Component.link().style().margin(new int[] { 0, 0, 0, 3 }).end()
										.action(getAttributeEL("updateCurrentAuthList"))
										.add(Component.text().value(msg.get(VIEW_MSG_CAT, "updateCurrentContainerLink")).<UIComponent>build()))
								.add(Component.text().value(" | ")
										.ve("rendered", EL.get(getELName(), "showTopNodeAuthAction"), Boolean.class))
								.add(Component.link().action(getAttributeEL("updateRootAuthList"))
										.ve("rendered", EL.get(getELName(), "showTopNodeAuthAction"), Boolean.class)
										.add(Component.text().value(msg.get(VIEW_MSG_CAT, "updateRootContainerLink")).<UIComponent>build()))//

								.<UIComponent>build());

				// Stacks the two forms and the hint area; modifyAllowed decides which of the two
				// forms renders.
				rootPanel = Component.panel().add(detailsPanel).add(detailsPanelReadOnly).add(hintArea);

			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure while building leaves a panel that shows the error message in place
				// of the forms.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	/**
	 * Creates the list on first use and ignores a listener that is already registered, so each
	 * listener gets one containerUpdated call per change.
	 */
	public void addListener(IEditorPanelListener panelListener) {
		if (panelListeners == null) {
			panelListeners = Lists.newArrayList();
		}
		if (!panelListeners.contains(panelListener)) {
			panelListeners.add(panelListener);
		}
	}

	public void removeListener(IEditorPanelListener panelListener) {
		if (panelListeners != null && panelListeners.contains(panelListener)) {
			panelListeners.remove(panelListener);
		}
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Returns the EL expression for an attribute of this controller, used for value bindings and
	 * method bindings alike.
	 */
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	private IContainerClientService getService() {
		return editorController.getService();
	}

	public boolean isFillerVisible() {
		return fillerVisible;
	}

	/**
	 * Ignored unless isModifyAllowed(). The model is updated and listeners notified only when the
	 * value really changes: setting the stored name again sends nothing, while clearing a non-null
	 * name to null does notify.
	 */
	public void setContainerName(String containerName) {
		if (!isModifyAllowed()) {
			return;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("setContainerName() : " + containerName);
		}
		this.containerName = containerName;
		if (containerName != null && !containerName.equals(containerData.getName())) {
			containerData.setName(containerName);
			sendContainerUpdated();
		} else if (containerName == null && containerData.getName() != null) {
			containerData.setName(containerName);
			sendContainerUpdated();
		}
	}

	public String getContainerName() {
		return containerName;
	}

	/**
	 * Same change checks as setContainerName, but description edits reach only the model and no
	 * listener event is sent.
	 */
	public void setContainerDescription(String containerDescription) {
		if (!isModifyAllowed()) {
			return;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("setContainerDescription() : " + containerDescription);
		}
		this.containerDescription = containerDescription;
		if (containerDescription != null && !containerDescription.equals(containerData.getDescription())) {
			containerData.setDescription(containerDescription);
		} else if (containerDescription == null && containerData.getDescription() != null) {
			containerData.setDescription(containerDescription);
		}
	}

	public String getContainerDescription() {
		// Stores an empty string in place of null, so the bound text area never receives null.
		if (containerDescription == null) {
			containerDescription = "";
		}
		return containerDescription;
	}

	/**
	 * Puts the number into a fixed prefix; for example 42 gives "Container:Container::42".
	 */
	public static String createContainerOid(Number id) {
		String oid = String.format("Container:Container::%d", id);
		return oid;
	}

	public void setDomainId(long domainId) {
	}

	public long getDomainId() {
		return domainId;
	}

	/**
	 * Reads the domain from the controller's model rather than from the domainId field, which
	 * domainChanged may have moved ahead.
	 */
	public String getDomainName() {
		return NVManager.getSiteNameForDomainId(editorController.getModel().getDomainId());
	}

	/**
	 * Stores the name only; the model's owner OID is changed in ownerChanged.
	 */
	public void setOwnerName(String creatorName) {
		this.ownerName = creatorName;
	}

	/**
	 * Looks first in the user-group OID map; if that fails, it asks IDSIService for a summary and
	 * maps the summary name to a portal user, falling back to the name plus NON_PORTAL_ID. With no
	 * summary, it returns the previous ownerName unchanged. Each path updates the field.
	 */
	public String getOwnerName() {
		String ownerOid = containerData.getOwnerOID();
		String screenName = editorController.getUserGroupOidToNameMap().get(ownerOid);
		if (screenName != null) {
			this.ownerName = screenName;
			return this.ownerName;
		}
		Map<String, String> redcellToPortalUser = editorController.getRedcellToPortalUsersMap();
		List<String> oids = Lists.newArrayList();
		oids.add(ownerOid);
		Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getSummaries(oids);
		if (results.containsKey(ownerOid)) {
			String portalUserName = redcellToPortalUser.get(results.get(ownerOid).getName());
			if (portalUserName == null) {
				ownerName = results.get(ownerOid).getName() + NON_PORTAL_ID;
			} else {
				ownerName = portalUserName;
			}
		}
		return ownerName;
	}

	/**
	 * Returns the display screen name for the owner when the static map has one, and otherwise the
	 * raw owner name.
	 */
	public String getOwnerScreenName() {
		ownerName = getOwnerName();
		if (screenNamesMap != null && screenNamesMap.containsKey(ownerName)) {
			return screenNamesMap.get(ownerName);
		}
		return ownerName;
	}

	/**
	 * Starts from false. It becomes true for the owner, or for an admin in domain 0 (&& binds
	 * tighter than ||). Anyone else needs WRITE permission plus the
	 * RCCore:ChangeContainerOwnership functional permission with the EXECUTE bit set. Any
	 * exception leaves it false.
	 */
	private void setCanChangeOwner() {
		canChangeOwner = false;
		try {
			ownerName = getOwnerName();
			IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
			if (currentUser.getScreenName().equals(ownerName) || NVManager.getDomainId() == 0 && currentUser.isAdmin()) {
				canChangeOwner = true;
				return;
			}

			if (!editorController.isActionPermitted(PermittedAction.WRITE)) {
				canChangeOwner = false;
				return;
			}

			// Permissions are kept per Redcell user, so the portal screen name is mapped first.
			String redcellUser = editorController.getPortalToRedcellUsersMap().get(currentUser.getScreenName());
			List<FunctionalPerm> funcPerms = ServiceFactory.get(IUserService.class).getPermissions(redcellUser);
			FunctionalPerm chgOwnerPerm = FunctionalPerm.get("RCCore:ChangeContainerOwnership");
			if (funcPerms.contains(chgOwnerPerm)) {
				// contains matched by equals, so this fetches the user's own entry in order to
				// read its mask.
				FunctionalPerm funcPerm = funcPerms.get(funcPerms.indexOf(chgOwnerPerm));
				if ((funcPerm.getMask() & FunctionalPerm.Permission.EXECUTE.flag()) != 0) {
					canChangeOwner = Boolean.TRUE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Outside editing mode the owner combo is always disabled, whatever setCanChangeOwner
	 * computed.
	 */
	public boolean isCanChangeOwner() {
		if (!editorController.isEditingMode()) {
			return false;
		}
		return canChangeOwner;
	}

	/**
	 * True only for a container with no parent id.
	 */
	public boolean isPortalOptionDisabled() {
		if (containerData.getParentId() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Requires editing mode, a model and WRITE permission; the setters and the choice between the
	 * two forms all depend on it.
	 */
	public boolean isModifyAllowed() {
		if (!editorController.isEditingMode()) {
			return false;
		}

		if (containerData != null) {
			return editorController.isActionPermitted(PermittedAction.WRITE);
		} else {
			return false;
		}
	}

	/**
	 * The warning is shown only to the owner, and only while ContainerAuthHelper reports that the
	 * owner is missing from the container's auth list.
	 */
	public boolean isShowOwnerAuthWarning() {
		IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
		if (!currentUser.getScreenName().equals(getOwnerName())) {
			return false;
		}
		ownerInAuthList = ContainerAuthHelper.getInstance().isOwnerInAuthList(containerData, getOwnerName(), ownerOid);
		return !ownerInAuthList;
	}

	/**
	 * Compares string forms, so choosing the current domain again does nothing. Otherwise it
	 * parses the new id and re-toggles the owner items. It empties the model's static members and
	 * group OIDs so that none carry over to the new domain, then tells the controller.
	 */
	public void domainChanged(ValueChangeEvent e) {
		if (StringUtils.equals(e.getNewValue() + "", domainId + "")) {
			return;
		} else {
			domainId = Long.valueOf(e.getNewValue() + "");
			toggleOwnerItems();
			if (CollectionUtils.isNotEmpty(editorController.getModel().getStaticMembers())) {
				editorController.getModel().getStaticMembers().clear();
			}
			if (CollectionUtils.isNotEmpty(editorController.getModel().getGroupOIDs())) {
				editorController.getModel().getGroupOIDs().clear();
			}
			editorController.domainChanged(domainId);
		}
	}

	/**
	 * Maps the chosen name to a Redcell user, stripping the suffix when there is no portal
	 * mapping, so "svc1 (Non-Portal)" becomes "svc1". It then sets that user's OID on the model
	 * only if it differs from the current one.
	 */
	public void ownerChanged(ValueChangeEvent e) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("ownerChanged() : " + e.getNewValue());
		}
		String newOwnerName = String.valueOf(e.getNewValue());
		Map<String, String> portalToRedcellUser = editorController.getPortalToRedcellUsersMap();
		String redcellUser = portalToRedcellUser.get(newOwnerName);
		if (redcellUser == null) {
			redcellUser = StringUtils.removeEnd(newOwnerName, NON_PORTAL_ID);
		}
		String newOwnerOid = editorController.getRedcellUserOids().get(redcellUser);
		if (!newOwnerOid.equals(containerData.getOwnerOID())) {
			containerData.setOwnerOID(newOwnerOid);
		}
	}

	public void updateCurrentAuthList(ActionEvent e) {
		// Uses the ownerName field, which the owner combo's value binding sets.
		editorController.addOwnerAuthListEntry(containerData.getId(), ownerName);
	}

	/**
	 * Does nothing when the controller has no top node.
	 */
	public void updateRootAuthList(ActionEvent e) {
		ContainerNode topNode = editorController.getTopNode();
		if (topNode != null) {
			editorController.addOwnerAuthListEntry(topNode.getId(), ownerName);
		}
	}

	/**
	 * Hidden when the top node id is 0 or this container is the top node; shown when there is no
	 * top node at all.
	 */
	public boolean isShowTopNodeAuthAction() {
		ContainerNode topNode = editorController.getTopNode();
		if (topNode != null && (topNode.getId() == 0 || (containerData.getId() != null && containerData.getId().equals(topNode.getId())))) {
			return false;
		}
		return true;
	}

	/**
	 * A null value passes. The service is called only for a new container with a non-empty name,
	 * or for a saved one whose name differs from origContainerName. A new container named ""
	 * therefore passes without a call, and a service error becomes the failure message.
	 */
	public ValidationResponse containerValidator(UIComponent component, Object value) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("containerValidator()");
		}

		// get the container entered
		// If not new and modified name validate it

		if (value == null) {
			return ValidationResponse.success();
		}

		// check all cases of empty container before calling the validate container
		String containerName = String.valueOf(value);

		if ((containerData.getId() == null && containerName.length() > 0) || isNameModified(containerName)) {
			ValidationParams retParams = getService().validateContainer(containerName, containerData.getParentId());
			if (retParams.hasError()) {
				return ValidationResponse.failed(retParams.getResponse().getMessage());
			}
		}
		return ValidationResponse.success();
	}

	/**
	 * Sends the shared model object, not a copy, to each listener in the order they were
	 * registered.
	 */
	private void sendContainerUpdated() {
		if (panelListeners != null) {
			for (IEditorPanelListener listener : panelListeners) {
				listener.containerUpdated(containerData);
			}
		}
	}

	/**
	 * Takes origContainerName from the model only while it is unset, so it keeps the stored name
	 * of a saved container.
	 */
	private boolean isNameModified(String containerName) {
		if (containerData.getId() != null && origContainerName == null) {
			origContainerName = containerData.getName();
		}
		// A new container (null id) is never reported as modified.
		if (containerData.getId() != null && origContainerName != null && !origContainerName.equals(containerName)) {
			return true;
		}
		return false;
	}

	/**
	 * The item value is the owner key and the label is its screen name when the static map has
	 * one; screenNamesMap must already be assigned.
	 */
	public static class ComboSelectItem implements ISelectItemFunction<String> {

		@Override
		public SelectItem apply(String item) {
			if (screenNamesMap.containsKey(item)) {
				return new SelectItem(item, screenNamesMap.get(item));
			}
			return new SelectItem(item, item);
		}
	}

	/**
	 * Uses the entry key as the item value and the entry value as its label.
	 */
	public static class parentComboSelectItem implements ISelectItemFunction<Map.Entry<String, String>> {

		@Override
		public SelectItem apply(Map.Entry<String, String> entry) {
			return new SelectItem(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Re-reads the controller's model and resets origContainerName, the local fields and the owner
	 * right; domainId and the owner items are left unchanged here.
	 */
	@Override
	public void selectionChanged(String selectionOid) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("selectionChanged() " + selectionOid);
		}
		containerData = editorController.getModel();
		if (containerData.getId() != null) {
			origContainerName = containerData.getName();
		} else {
			origContainerName = null;
		}
		containerName = containerData.getName();
		containerDescription = containerData.getDescription();

		ownerOid = containerData.getOwnerOID();

		setCanChangeOwner();

		if (LOG.isDebugEnabled()) {
			LOG.debug(containerData);
		}
	}

	@Override
	public void newContainer(ContainerDTO containerData) {
		this.containerData = editorController.getModel();
		origContainerName = null;
		containerName = this.containerData.getName();
		containerDescription = this.containerData.getDescription();

		ownerOid = this.containerData.getOwnerOID();
		setCanChangeOwner();
	}

	@Override
	public void containerDelete(String containerOid) {
	}

	/**
	 * Takes the name a saved container has now as the one isNameModified compares with. Acts on
	 * the domain only when editing begins with a domain that differs from the model's, so owner
	 * items and the controller follow the model.
	 */
	void editingModeChanged() {
		// Only a saved container keeps a name to compare against.
		origContainerName = containerData.getId() != null ? containerData.getName() : null;
		if (editorController.isEditingMode() && domainId != editorController.getModel().getDomainId()) {
			domainId = editorController.getModel().getDomainId();
			toggleOwnerItems();
			// The controller hears of the domain only when isMSPEnabled(), the same condition
			// under which toggleOwnerItems does any work.
			if (NVManager.isMSPEnabled()) {
				editorController.domainChanged(domainId);
			}
		}
	}
}
