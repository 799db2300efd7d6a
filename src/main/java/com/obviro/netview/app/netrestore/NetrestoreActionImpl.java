/*
 * Menu actions for network configuration work: backup, restore, firmware deploy, viewing and
 * comparing stored configs, and importing a config file. Each public action reads the current
 * selection from BaseMenuActionImpl and builds a view (BackupView, RestoreView, DeployView,
 * DiffView, ConfigFileWorkflow or ImportConfigFilePopup). Most actions wrap that view in an
 * AsyncPopup with a localized title and icon and pass it to getView().display. When a selection
 * exists, its OIDs are handed to the view with a matching launch type; otherwise NONE is used and
 * the view gets only the handler. Compare and view first fetch configs from the INetRestore
 * service and warn through Notify when none can be shown.
 */
package com.obviro.netview.app.netrestore;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.netrestore.backup.BackupView;
import com.obviro.netview.app.netrestore.config.ConfigFileBeanComparator;
import com.obviro.netview.app.netrestore.config.ImportConfigFilePopup;
import com.obviro.netview.app.netrestore.config.diff.DiffView;
import com.obviro.netview.app.netrestore.config.viewer.ConfigFileWorkflow;
import com.obviro.netview.app.netrestore.config.viewer.ViewType;
import com.obviro.netview.app.netrestore.deploy.DeployContext;
import com.obviro.netview.app.netrestore.deploy.DeployView;
import com.obviro.netview.app.netrestore.model.LaunchType;
import com.obviro.netview.app.netrestore.restore.RestoreView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implements the netrestore menu actions (backup, restore, deploy, view,
 * compare and import of configurations) on top of BaseMenuActionImpl.
 * 
 */
public class NetrestoreActionImpl extends BaseMenuActionImpl {

	/**
	 * Standard LOG property using the NVA log utility.
	 */
	protected static final Log LOG = LogFactory
			.getLog(NetrestoreActionImpl.class);

	/**
	 * Identifier used to register this action with the factory.
	 */
	public static final String FACTORY_ID = "backupMenuAction";

	/**
	 * Icon paths shown in the title bar of the deploy, backup and restore popups.
	 */
	private static final String DEPLOY_VIEW_ICON = "/images/contextmenu/drive-disc-blue.png";
	private static final String BACKUP_VIEW_ICON = "/images/contextmenu/download.png";
	private static final String RESTORE_VIEW_ICON = "/images/contextmenu/upload.png";
	/**
	 * Message categories for msg.get(category, key); the two error categories use numeric keys in
	 * title/body pairs (1/2, 3/4, 5/6).
	 */
	private static final String DIFF_ERROR_MSG_CAT = "popup.diff.error";
	private static final String VIEW_ERROR_MSG_CAT = "popup.view.error";
	private static final String VIEW_POPUP_MSG_CAT = "popup.view.title";

	/**
	 * The messages instance.
	 */
	private IMessages msg = MessageFactory.load("localization.nr_backup_messages");

	/**
	 * Default constructor
	 */
	public NetrestoreActionImpl() {
		super();
	}

	// Methods used to spawn gui components from menu actions

	/**
	 * Device Backup action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void backup(ActionEvent event) {
		// Always uses SELECTED_DEVICE but passes no selection OIDs, so the view is built from the
		// launch type and handler only.
		BackupView view = new BackupView(LaunchType.SELECTED_DEVICE, getHandler());
		AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupDevice"),
				BACKUP_VIEW_ICON, view);
		getView().display(popup);
	}

	/**
	 * EquipmentBackup action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void backupDevice(ActionEvent event) {
		// With a selection, every selected entity's OID goes to the view under SELECTED_DEVICE;
		// without one, NONE is used and no targets are passed.
		if (isSelected()) {
			BackupView view = new BackupView(LaunchType.SELECTED_DEVICE,
					getSelectionAsOIDs(), getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupDevice"),
					BACKUP_VIEW_ICON, view);
			getView().display(popup);
		} else {
			BackupView view = new BackupView(LaunchType.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupDevice"),
					BACKUP_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * GroupBackup action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void backupGroup(ActionEvent event) {
		// Same shape as backupDevice, but with SELECTED_GROUP and the "backupGroup" title key.
		if (isSelected()) {
			BackupView view = new BackupView(LaunchType.SELECTED_GROUP,
					getSelectionAsOIDs(), getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupGroup"),
					BACKUP_VIEW_ICON, view);
			getView().display(popup);
		} else {
			BackupView view = new BackupView(LaunchType.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupGroup"),
					BACKUP_VIEW_ICON, view);
			getView().display(popup);

		}
	}

	/**
	 * Compare Current action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void compareCurrent(ActionEvent event) {

		// Any exception from the service or popup creation is only logged; the user sees no
		// notification in that case.
		try {
			// Nothing happens unless isSingleSelected holds.
			if (isSingleSelected()) {
				List<BeanEntity> entities = this.getCurrentSelection();
				// Also guards against a null or empty selection, even after the single-selection
				// check.
				if (entities != null && entities.size() > 0) {
					BeanEntity deviceBean = this
							.getCurrentSelection().get(0);
					String deviceOID = deviceBean.getEntityID();
					INetRestore service = ServiceFactory
							.get(INetRestore.class);
					// The count check below requires this call to return exactly two entries
					// before a diff is offered.
					List<BeanEntity> beans = service.getConfigs(2, deviceOID);
					// Any size other than two falls to the else branch. For example, 0 or 1
					// entries warn, while 3 entries produce no message at all.
					if (CollectionUtils.isNotEmpty(beans) && beans.size() == 2) {

						// Sorting fixes which bean lands at index 0; only that bean is passed to
						// DiffView.
						Collections.sort(beans, new ConfigFileBeanComparator());

						BeanEntity configBean = beans.get(0);
						String fileVersionOID = configBean.getEntityID();
						// Only the first config is checked for binary content; a binary file shows
						// a WARN alert with keys 5/6 and the value 10 instead of the diff.
						boolean isTextFile = !service
								.isConfigBinary(fileVersionOID);

						if (isTextFile) {

							AsyncPopup popup = new AsyncPopup(msg
									.get(VIEW_POPUP_MSG_CAT, "configFileCompare"),
									"/images/application/document-view.png",
									new DiffView(configBean));
							this.getView().display(popup);

						} else {
							Notify.getInstance().show(
									AlertType.WARN,
									msg.get(DIFF_ERROR_MSG_CAT, 5),
									msg.get(DIFF_ERROR_MSG_CAT, 6), 10);
						}

					} else {

						// beans may be null here, so it is counted as 0. Count 0 maps to keys 1/2
						// and count 1 maps to keys 3/4.
						int currentCount = (beans == null) ? 0 : beans.size();
						if (currentCount == 0) {
							Notify.getInstance().warn(
									msg.get(DIFF_ERROR_MSG_CAT, 1),
									msg.get(DIFF_ERROR_MSG_CAT, 2));
						} else if (currentCount == 1) {
							Notify.getInstance().warn(
									msg.get(DIFF_ERROR_MSG_CAT, 3),
									msg.get(DIFF_ERROR_MSG_CAT, 4));
						}
					}
				}
			}
		} catch (Exception e) {
			// The logged text is the only trace of the failure.
			LOG.error("Error retrieving config file urls:", e);
		}
	}

	/**
	 * DeployFirmware action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void deployDevice(ActionEvent event) {
		// PRE_SELECTED_EQ_TARGET passes the selected OIDs; with no selection, DeployContext.NONE
		// is used instead.
		if (isSelected()) {
			DeployView view = new DeployView(
					DeployContext.PRE_SELECTED_EQ_TARGET, getSelectionAsOIDs(),
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "deployFirmware"),
					DEPLOY_VIEW_ICON, view);
			getView().display(popup);
		} else {
			DeployView view = new DeployView(DeployContext.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "deployFirmware"),
					DEPLOY_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * DeployGroup action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void deployGroup(ActionEvent event) {
		// Uses PRE_SELECTED_GROUP_TARGET but shares the "deployFirmware" title key with
		// deployDevice.
		if (isSelected()) {
			DeployView view = new DeployView(
					DeployContext.PRE_SELECTED_GROUP_TARGET, getSelectionAsOIDs(),
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "deployFirmware"),
					DEPLOY_VIEW_ICON, view);
			getView().display(popup);
		} else {
			DeployView view = new DeployView(DeployContext.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "deployFirmware"),
					DEPLOY_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * Gets OIDs as string of the currently selected objects.
	 * 
	 * @return List of OIDs as string
	 */
	private List<String> getSelectionAsOIDs() {
		// Maps the selection to entity IDs in selection order, keeping duplicates. A null or empty
		// selection yields a new, empty, mutable list, never null.
		List<BeanEntity> entities = getCurrentSelection();
		List<String> targetOIDs = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(entities)) {
			for (BeanEntity entity : entities) {
				targetOIDs.add(entity.getEntityID());
			}
		}
		return targetOIDs;
	}

	/**
	 * RestoreDevice action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void restoreDevice(ActionEvent event) {
		// SELECTED_DEVICE with the selected OIDs when something is selected; NONE with only the
		// handler otherwise.
		if (isSelected()) {
			RestoreView view = new RestoreView(LaunchType.SELECTED_DEVICE,
					getSelectionAsOIDs(), getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "restoreDevice"),
					RESTORE_VIEW_ICON, view);
			getView().display(popup);
		} else {
			RestoreView view = new RestoreView(LaunchType.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "restoreDevice"),
					RESTORE_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * GroupRestore action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void restoreGroup(ActionEvent event) {
		// Group variant of restoreDevice, using SELECTED_GROUP and the "restoreGroup" title key.
		if (isSelected()) {
			RestoreView view = new RestoreView(LaunchType.SELECTED_GROUP,
					getSelectionAsOIDs(), getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "restoreGroup"),
					RESTORE_VIEW_ICON, view);
			getView().display(popup);
		} else {
			RestoreView view = new RestoreView(LaunchType.NONE,
					getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "restoreGroup"),
					RESTORE_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * View Current action.
	 * 
	 * @param event
	 *            The JSF ActionEvent which initiated the action.
	 */
	public void viewCurrent(ActionEvent event) {
		// Unlike compareCurrent, this accepts one or more configs and has no try/catch, so service
		// exceptions reach the caller.
		if (isSingleSelected()) {
			List<BeanEntity> entities = this.getCurrentSelection();
			if (entities != null && entities.size() > 0) {
				BeanEntity deviceBean = this.getCurrentSelection()
						.get(0);
				String deviceOID = deviceBean.getEntityID();
				INetRestore service = ServiceFactory
						.get(INetRestore.class);
				// Even if two configs come back, only the first after sorting is displayed.
				List<BeanEntity> beans = service.getConfigs(2, deviceOID);
				if (CollectionUtils.isNotEmpty(beans)) {

					// The comparator decides which config counts as the current one shown at index
					// 0.
					Collections.sort(beans, new ConfigFileBeanComparator());

					BeanEntity configBean = beans.get(0);
					String fileVersionOID = configBean.getEntityID();
					boolean isTextFile = !service
							.isConfigBinary(fileVersionOID);
					// Text configs open in the workflow popup; binary ones get a WARN alert with
					// keys 3/4.
					if (isTextFile) {
						showConfigFile(configBean);
					} else {
						Notify.getInstance().show(AlertType.WARN,
								msg.get(VIEW_ERROR_MSG_CAT, 3),
								msg.get(VIEW_ERROR_MSG_CAT, 4), 10);
					}

				} else {

					// Reached when the service returns null or an empty list.
					Notify.getInstance().warn(
							msg.get(VIEW_ERROR_MSG_CAT, 1),
							msg.get(VIEW_ERROR_MSG_CAT, 2));
				}
			}
		}
	}

	/**
	 * Displays the given config file in a workflow popup titled with the
	 * owning equipment's name.
	 */
	private void showConfigFile(BeanEntity configBean) {
		// The config's NR_Config_ProjectName value is used as the key into the NVManager summary;
		// the matching entry's name fills the title template.
		String equipmentOid = configBean.getValue("NR_Config_ProjectName");
		String title = msg.fetch("popup.config.workflow.title", 
				new String[] { NVManager.getInstance().getSummary().get(equipmentOid).getName() });
		// The workflow is opened in CURRENT mode for the chosen config bean.
		this.getView().display(
				new AsyncPopup(title,
						"/images/application/ems.png",
						new ConfigFileWorkflow(ViewType.CURRENT, configBean)));
		
	}

	 /**
     * Action for when the user clicks on the 'importConfig' menu item.
     * @param event The back end event that is generated.
     */
    public void importConfig(final ActionEvent event) {
    	
    	// Exceptions are printed to standard error and shown to the user as an error notification
    	// containing the exception message.
    	try {
	    	
	    	if (this.isSingleSelected()) {
	    		// Retrieve a single key represented by the selected item.
	    		List<String> oids = EntityFunctions.toOid().each(this.getCurrentSelection());
	    		// The popup is typed by "NR_Config" and receives both the handler and the view,
	    		// since it is then displayed on that same view.
	    		ImportConfigFilePopup<List<BeanEntity>> popup = 
	    				new ImportConfigFilePopup<List<BeanEntity>>("NR_Config", getHandler(), getView());
	    		popup.setEquipmentTarget(oids.get(0));
	    		getView().display(popup);
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    		Notify.getInstance().error("Exception: " + e.getMessage());
    	}

    }
    
	
}
