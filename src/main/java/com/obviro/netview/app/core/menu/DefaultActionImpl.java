/*
 * Implements the concrete menu commands over the current selection: sharing, domain assignment,
 * location tagging, custom attribute editing, import and export, PDF, audit and details views, and
 * deletion. Most commands build a popup around the selection and the inherited handler and display
 * it through the view source. Deletion runs as a job: onEntityDelete submits the delete through
 * the inventory service and registers this object for job completion under DELETE_KEY. onMessage
 * later reports the result and refreshes the handler. Predicates such as isShareUsersEnabled and
 * isDomainAssignEnabled gate the menu items.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.EntityPDFView;
import com.obviro.netview.app.location.GeoSelectionPanel;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.registry.common.DomainAssignMenuLocator;
import com.obviro.netview.registry.common.SocialMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.social.chat.support.ShareAssetPanel;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.details.DetailsViewManager;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.ExportItemsPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.panels.ImportItemsPopup;
import com.obviro.netview.ui.component.popup.panels.MaxItemMenuPopup;
import com.obviro.netview.ui.component.rc.core.CustomAttributeView;
import com.obviro.netview.ui.component.rc.core.DomainAssignmentView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.social.SocialService;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.util.List;

import javax.faces.event.ActionEvent;

/** Defines the action approach for all menu items. */
public class DefaultActionImpl extends BaseMenuActionImpl implements IMessageListener<Topic> {

	public static final String FACTORY_ID = "mgrMenuActions";
	/**
	 * Fetched lazily from the factory the first time isShareUsersEnabled needs a user count.
	 */
	SocialService social;

	/**
	 * Cached count of users in scope; -1 means not yet fetched, so the service is asked at most
	 * once for each instance.
	 */
	int userCount = -1;
	/**
	 * User key that tags delete-job completion messages so onMessage can recognise them.
	 */
	static final int DELETE_KEY = 1;

	/**
	 * Always false when HIDE_SOCIAL_FEATURES is registered as an adhoc key. Otherwise it is
	 * enabled when something is selected, the first selected entity's type is not registered for
	 * share exclusion, and at least one scoped user exists. An entity with no type skips the
	 * exclusion check.
	 */
	public boolean isShareUsersEnabled() {
		if (Registry.isRegistered(RegistryType.ADHOC, "HIDE_SOCIAL_FEATURES")) {
			return false;
		}
		if (!isSelected()) {
			return Boolean.FALSE.booleanValue();
		}
		BeanEntity entity = getSingleSelection();
		if ((entity == null) || (entity.getEntityType() == null)
				|| (!Registry.isRegistered(RegistryType.CONTEXT_MENU_EXCLUDE_SHARE, entity.getEntityType()))) {
			if (this.userCount == -1) {
				if (this.social == null) {
					this.social = Factory.getInstance(SocialService.class);
				}
				this.userCount = this.social.getScopedUsersCount();
			}
			return this.userCount > 0;
		}
		return false;
	}

	/**
	 * Opens the share panel for the first selected entity only.
	 */
	public void shareAsset(ActionEvent event) {
		getView()
				.display(new GenericPopup(SocialMenuLocator.getLabel(), SocialMenuLocator.getIcon(),
						ShareAssetPanel.create(getSingleSelection())));
	}

	/**
	 * Enabled only for MSP deployments whose domain id is zero and only when exactly one entity is
	 * selected.
	 */
	public boolean isDomainAssignEnabled() {
		if ((NVManager.isMSPEnabled()) && (NVManager.getDomainId() == 0L)) {
			if (!isSingleSelected()) {
				return Boolean.FALSE.booleanValue();
			}
			return Boolean.TRUE.booleanValue();
		}
		return Boolean.FALSE.booleanValue();
	}

	public void onDomainAssign(ActionEvent event) {
		BeanEntity entity = getSingleSelection();
		// Passes the first selected entity's type and ID, plus the handler, to the domain
		// assignment view.
		getView().display(
				new GenericPopup(DomainAssignMenuLocator.getLabel(), DomainAssignMenuLocator.getIcon(),
						new DomainAssignmentView(entity.getEntityType(), entity.getEntityID(), getHandler())));
	}

	/**
	 * Acts only when exactly one entity is selected. Any failure while looking up the summary name
	 * or building the panel is printed and shown as an error notification instead of a popup.
	 */
	public void tagLocation(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if ((entities != null) && (entities.size() == 1)) {
			BeanEntity location = entities.get(0);
			IMessages msg = MessageFactory.loadAppBundle();
			try {
				String locationName = NVManager.getInstance().getSummary().get(location.getEntityID())
						.getName();
				String icon = msg.get("menu.tagging.101");
				// The popup title inserts the location's summary name into the localized
				// "tagging.coords" message.
				GenericPopup popup = new GenericPopup(msg.fetch("tagging.coords", new String[] { locationName }), icon,
						GeoSelectionPanel.create(location));

				getView().display(popup);
			} catch (Exception e) {
				e.printStackTrace();
				getAlerts().error(e.getMessage());
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onCustomAttributeEdit(ActionEvent event)

	{
		IMessages msg = MessageFactory.loadAppBundle();
		// The title and icon come from indexes 0 and 1 of the "custom.attr.edit" message.
		this.getView().display(new AsyncPopup(
				msg.get("custom.attr.edit", 0),
				msg.get("custom.attr.edit", 1),
				new CustomAttributeView(this.getHandler())));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void importEntities(ActionEvent event)

	{
		this.getView().display(
				new ImportItemsPopup(this.getParentTypeKey(), this.handler, this.vs));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void exportEntities(ActionEvent event)

	{
		// Selected entities are converted to OIDs. With nothing selected, null is passed, which
		// opens the same popup as exportEntitiesAll.
		List<String> oids = this.isSelected()
				? EntityFunctions.toOid().each(this.getCurrentSelection())
				: null;
		this.getView().display(ExportItemsPopup.createPopup(this.getParentTypeKey(),
				this.handler, this.vs, oids));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void exportEntitiesAll(ActionEvent event)

	{
		this.getView().display(ExportItemsPopup.createPopup(this.getParentTypeKey(),
				this.handler, this.vs, null));
	}

	public void visualize(ActionEvent event)

	{
		System.out.println("visualize.... action");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void menuPopupAction(ActionEvent event)

	{
		// Reads the descriptor from request scope under "maxMenuItems" followed by the triggering
		// component's id.
		MenuContainerDescriptor mcd = (MenuContainerDescriptor) Registry
				.getScopedValue(Scope.REQUEST, "maxMenuItems" + event.getComponent().getId());

		getView().display(new MaxItemMenuPopup(mcd, this.handler, this.vs));
	}

	public void printTable(ActionEvent event) {
		getAlerts().show(AlertType.RESTRICTED, "Did you know?",
				"This would print if it was implemented!");
	}

	/**
	 * Does nothing on an empty selection. Otherwise it exports every selected entity, using
	 * indexes 1 and 2 of "entity.export.pdf" as title and icon.
	 */
	public void showEntityPDF(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if ((entities == null) || (entities.size() <= 0)) {
			return;
		}
		IMessages msg = MessageFactory.loadAppBundle();
		getView().display(new AsyncPopup(msg.get("entity.export.pdf", 1),
				msg.get("entity.export.pdf", 2), EntityPDFView.create(entities)));
	}

	public void onAuditView(ActionEvent event) {
		// Audits only the first selected entity.
		if (isSelected()) {
			showAuditPopup(getSingleSelection().getEntityID());
		}
	}

	/**
	 * Re-fetches the first selected entity by type and ID from the inventory service instead of
	 * using the row bean, then pushes it onto the details view manager's navigation. Any failure
	 * becomes an error notification.
	 */
	public void showDetails(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if ((entities != null) && (entities.size() > 0)) {
			try {
				BeanEntity be = ServiceFactory.get(IDSIService.class).getEntityByID(
						entities.get(0).getEntityType(), null,
						entities.get(0).getEntityID());

				DetailsViewManager vm = (DetailsViewManager) ComponentRegistry.get("detviewmgr");

				vm.addNavigation(be);
			} catch (Exception e) {
				Notify.getInstance().error(e.getMessage());
			}
		}
	}

	public void onEntityDelete(ActionEvent event)

	{
		// A null or empty selection does nothing.
		List<BeanEntity> entities = getCurrentSelection();
		if ((entities != null) && (entities.size() > 0)) {
			if (entities.size() == 1) {
				NVManager.getInstance().getSummary()
						.get(entities.get(0).getEntityID());
			}
			// Deletes all selected entities in one call using the first entity's type, so the
			// selection is expected to share a single type.
			ReturnParams params = ServiceFactory.get(IDSIService.class).deleteEntities(
					entities.get(0).getEntityType(),
					Functions.foreach(entities, EntityFunctions.toOid()));

			// An immediate error is shown, but the listener is still registered for the returned
			// token.
			if (params.hasError()) {
				getAlerts().error(params.getResponse().getMessage());
			}

			getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY, false);
		}
	}

	@Override
	public void onMessage(Message message) {
		PayloadAction action = (PayloadAction) message.getPayload();

		if (message.getUserKey() > -1) {
			switch (message.getUserKey()) {
				case DELETE_KEY: {
					if (action.isSuccess()) {
						if (isSelected()) {
							if (getCurrentSelection().size() == 1) {
								BeanSummary bs = NVManager.getInstance().getSummary()
										.get(getSingleSelection().getEntityID());
								getAlerts(message).success(bs.getName() + " was deleted");
							} else {

								BeanInfo bi = NVManager.getInstance().getBeanInfo(
										getSingleSelection().getEntityType());
								getAlerts(message).success(bi.getDescription(), "deleted",
										Integer.valueOf(getCurrentSelection().size()));
							}
						} else {
							getAlerts(message).success("Delete was successful");
						}
						// The handler is refreshed only after a successful delete.
						refresh();
					} else if (action.hasError()) {
						getAlerts(message).error(action.getError().getMessage());
					} else {
						getAlerts(message).warn("Errors occurred during delete.  See the Job Details in your Alert(s)");
					}
					break;
				}
			}
		}
	}

}
