package com.obviro.netview.app.netrestore.config;

import com.obviro.ddi.configure.model.RestoreData;
import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.ddi.configure.model.RestoreType;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.netrestore.backup.AssignLabelsView;
import com.obviro.netview.app.netrestore.backup.BackupView;
import com.obviro.netview.app.netrestore.config.diff.DiffView;
import com.obviro.netview.app.netrestore.config.viewer.ConfigFileEditor;
import com.obviro.netview.app.netrestore.config.viewer.ConfigFileWorkflow;
import com.obviro.netview.app.netrestore.config.viewer.ViewType;
import com.obviro.netview.app.netrestore.model.LaunchType;
import com.obviro.netview.app.netrestore.restore.RestoreView;
import com.obviro.netview.app.osimage.OSImageView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSErrorType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Actions to be used for content menu contributions from RedCell
 */
@SuppressWarnings("unused")
public class ConfigFileActionImpl extends BaseMenuActionImpl {
	/**
	 * Logging utility
	 */
	protected static final Log LOG = LogFactory.getLog(ConfigFileActionImpl.class);
	/**
	 * image to show on restore popup
	 */
	private static final String RESTORE_VIEW_ICON = "/images/contextmenu/upload.png";
	/**
	 * request scope key of the current label map
	 */
	public static final String FACTORY_STATIC_LABEL_KEY = "CurrentLabelList";
	/**
	 * ID for this set of actions in the menu factory
	 */
	public static final String FACTORY_ID = "configFileMenuActions";
	/**
	 * ID prefix for dynamically added menu items
	 */
	public static final String FACTORY_LABEL_PREFIX_ID = "Label_oid_";
	/**
	 * message category for diff
	 */
	private static final String DIFF_ERROR_MSG_CAT = "popup.diff.error";
	/**
	 * message category for view file
	 */
	private static final String VIEW_ERROR_MSG_CAT = "popup.view.error";
	/**
	 * message category for popup titles
	 */
	private static final String VIEW_POPUP_MSG_CAT = "popup.view.title";
	/**
	 * image to show on backup popup
	 */
	private static final String BACKUP_VIEW_ICON = "/images/contextmenu/download.png";
	/**
	 * image to show on assign label popup
	 */
	private static final String LABELS_VIEW_ICON = "/images/configfile/label.png";
	/**
	 * CONST name for TEXT that appears in db
	 */
	private static final String CONFIG_TYPE_TEXT = "Text";
	/**
	 * image to show on create go image popup
	 */
	private static final String POPUP_ICON = "/images/application/disc-blue.png";
	/**
	 * Message properties object used for getting messages
	 */
	private IMessages msg = MessageFactory.load("localization.nr_backup_messages");

	/**
	 * show the archive popup for the selected config file
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void archiveConfig(ActionEvent e) {
		// if there are items selected AND there is only one selected
		if (isSelected() && isSingleSelected()) {
			// Only reached with exactly one selected item, so the single selection is the file to
			// archive; the trailing true turns on the archive (delete offered) mode of the export
			// popup.
			BeanEntity bean = getSingleSelection();
			getView().display(ExportConfigFilePopup.createPopup(getParentTypeKey(), getHandler(), getView(), bean, true));
		}
	}

	/**
	 * Compare the two selected Config Files, or a single one with its previous version
	 * 
	 * @param event
	 */
	public void compare(ActionEvent event) {
		// Multiple selection is checked first; a single selection falls through to comparing
		// against the previous version.
		if (isSelectionMultiple()) {
			try {
				List<BeanEntity> beans = getCurrentSelection();
				// Only the first two beans after sorting are compared, so a selection of more than
				// two silently ignores the rest.
				compare(beans);
			} catch (Exception e) {
				LOG.error("Error retrieving config file urls:", e);
			}
		} else if (isSingleSelected()) {
			try {
				// A single selection is compared against its own earlier version inside DiffView.
				BeanEntity configBean = getCurrentSelection().get(0);
				compare(configBean);
			} catch (Exception e) {
				LOG.error("Error retrieving config file urls:", e);
			}
		}
	}

	/**
	 * compare single selected file with the previous version
	 * 
	 * @param configBean
	 */
	private void compare(BeanEntity configBean) {
		INetRestore service = ServiceFactory.get(INetRestore.class);
		String fileVersionOID = configBean.getEntityID();
		// Binary files cannot be diffed, so a warning is shown instead of the popup.
		if (!service.isConfigBinary(fileVersionOID)) {
			getView().display(
					new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "configFileCompare"), "/images/application/document-view.png",
							new DiffView(configBean)));
		} else {
			Notify.getInstance().show(AlertType.WARN, msg.get(DIFF_ERROR_MSG_CAT, 5), msg.get(DIFF_ERROR_MSG_CAT, 6), 10);
		}
	}

	/**
	 * compare multiple ConfigFilesBeans
	 * 
	 * @param beans
	 */
	private void compare(List<BeanEntity> beans) {
		INetRestore service = ServiceFactory.get(INetRestore.class);
		// Sorting newest first means configBean1 is always the later file and configBean2 the
		// earlier one, whatever order the user selected them in. The list is sorted in place, so
		// the caller's list order changes.
		Collections.sort(beans, new ConfigFileBeanComparator());
		BeanEntity configBean1 = beans.get(0);
		BeanEntity configBean2 = beans.get(1);
		// Both files must be text; if either is binary the same warning as the single-file case is
		// shown.
		if (!service.isConfigBinary(configBean1.getEntityID()) && !service.isConfigBinary(configBean2.getEntityID())) {
			getView().display(
					new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "configFileCompare"), "/images/application/document-view.png",
							new DiffView(configBean1, configBean2)));
		} else {
			Notify.getInstance().show(AlertType.WARN, msg.get(DIFF_ERROR_MSG_CAT, 5), msg.get(DIFF_ERROR_MSG_CAT, 6), 10);
		}
	}

	/**
	 * Compare the selected Config File with the version of the same Equipment assigned to the chosen label
	 * 
	 * @param e
	 */
	public void compareToLabel(ActionEvent e) {
		// The menu item id carries the label key with a component prefix; transformID strips it so
		// it matches the keys of the request-scoped label map.
		String id = transformID(e.getComponent().getId());
		// if there are items selected AND there is only one selected
		if (isSelected() && isSingleSelected()) {
			try {
				// 1. Get the label OID for the file
				BeanEntity selectedConfigBean = getCurrentSelection().get(0);
				@SuppressWarnings("unchecked")
				Map<String, String> labelMap = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST,
						FACTORY_STATIC_LABEL_KEY);
				// Blank or unknown label keys do nothing; no message is shown.
				String labelOID = labelMap.get(id);
				if (StringUtils.isNotBlank(labelOID)) {
					// 2. get config bean for label and equipment
					INetRestore service = ServiceFactory.get(INetRestore.class);
					String equipmentOID = selectedConfigBean.getValue("NR_Config_ProjectName");
					ReturnParams result = service.getConfigBeanFor(labelOID, equipmentOID);
					if (result.isSuccess()) {
						// Only the first result is used; the label's config for this equipment is
						// compared with the selection via the dated sort in compare(List).
						BeanEntity labelConfigBean = result.getResults().get(0);
						List<BeanEntity> list = Lists.newArrayList(selectedConfigBean, labelConfigBean);
						compare(list);
					} else {
						Notify.getInstance().error(result.getResponse().getMessage());
					}
				}
			} catch (Throwable t) {
				// Any failure, including a missing label map in request scope, is only printed and
				// the action does nothing visible.
				t.printStackTrace();
			}
		}
	}

	/**
	 * Delete the stored backup config file
	 * 
	 * @param ActionEvent
	 *            e
	 */
	public void deleteConfig(ActionEvent e) {
		List<BeanEntity> entities = getCurrentSelection();
		// Null or empty selection is a no-op; no refresh happens either.
		if (entities != null && entities.size() > 0) {
			// get Network Restore server from service factory
			INetRestore service = ServiceFactory.get(INetRestore.class);
			List<String> configOIDs = Functions.foreach(entities, EntityFunctions.toOid());
			if (CollectionUtils.isNotEmpty(configOIDs)) {
				ReturnParams result = service.deleteConfigFiles(configOIDs);
				if (result.isSuccess()) {
					Notify.getInstance().success(msg.fetch("config.file.deleteSuccess", configOIDs.size() + ""));
					// remove summaries from cache in the client
					NVManager.getInstance().refreshSummaries(configOIDs);
				} else if (result.getResponse().getType() == NVSErrorType.DELETE_FAILED) { // if not able to delete the file show
																							// warning image, else error
					Notify.getInstance().show(AlertType.WARN, msg.fetch("config.file.deleteFailed"),
							result.getResponse().getMessage(), 10);
				} else {
					Notify.getInstance().error(result.getResponse().getMessage());
				}
				// refresh the view
				getHandler().refresh();
			}
		}
	}

	/**
	 * show the popup for editing the selected config file
	 * 
	 * @param e
	 */
	public void editConfig(ActionEvent e) {
		try {
			if (this.isSingleSelected()) {
				BeanEntity entity = getSingleSelection();
				// The message bundle is loaded again here rather than reusing msg; both name the
				// same bundle.
				getView().display(
						ConfigFileEditor.createPopup(MessageFactory.load("localization.nr_backup_messages"), entity,
								getHandler()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Notify.getInstance().error(ex.getMessage());
		}
	}

	/**
	 * fire off file download for config file
	 * 
	 * @param e
	 */
	public void exportConfig(ActionEvent e) {
		// if there are items selected AND there is only one selected
		if (isSelected() && isSingleSelected()) {
			getView().display(
					ExportConfigFilePopup.createPopup(getParentTypeKey(), getHandler(), getView(), getSingleSelection(), false));
		}
	}

	/**
	 * Answers whether or not the selected item should be allowed for view.
	 * 
	 * @param configBean
	 *            {@link BeanEntity} that represents the selected item
	 * @return <code>true</code> if the view content is allowed for viewing in editer/viewer, <code>false</code> if not.
	 */
	private boolean isAllowedToView(BeanEntity configBean) {
		// Check order matters: the binary test runs before parsing the size, so binary files never
		// reach the size parse.
		INetRestore service = ServiceFactory.get(INetRestore.class);

		// if it is a binary file show warning image
		if (service.isConfigBinary(configBean.getEntityID())) {
			Notify.getInstance().show(AlertType.WARN, msg.get(VIEW_ERROR_MSG_CAT, 5), msg.get(VIEW_ERROR_MSG_CAT, 6), 10);
			return false;
		}

		// if the file size is larger than "6MB", display warning image
		long fileSize = Long.parseLong(configBean.getValue("NR_Config_FileSize"));
		// Limit is 6,000,000 bytes (decimal), so for example a 6,000,001 byte file is refused. The
		// warning shows both sizes in readable form.
		if (fileSize > 6000000L) {
			Notify.getInstance().show(
					AlertType.WARN,
					msg.get(VIEW_ERROR_MSG_CAT, 7),
					msg.get(VIEW_ERROR_MSG_CAT, 8,
							new String[] { FileUtils.byteCountToDisplaySize(fileSize),
									FileUtils.byteCountToDisplaySize(6000000L) }), 10);
			return false;
		}

		// if all conditions were passed by viewable
		return true;
	}

	/**
	 * return true if compare with the previous version is allowed
	 * 
	 * @return
	 */
	public boolean isShowComparePrevious() {
		if (isSelected() && isSingleSelected()) {
			BeanEntity entity = getCurrentSelection().get(0);
			// Version 1 has no previous version to compare against.
			int version = Integer.parseInt(entity.getAttribute("NR_Config_Version").getValue());
			if (version > 1) {
				return true;
			}
		}
		// Every path returns true, so the version check above does not change the result.
		return true;
	}

	/**
	 * return true if exactly two entities are selected
	 * 
	 * @return
	 */
	public boolean isShowCompareSelected() {
		// True only for exactly two selected entities, the count compare(List) needs.
		if (isSelected()) {
			int count = getCurrentSelection().size();
			if (count == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Change the ID to match the actual label OID
	 * 
	 * @param id
	 * @return
	 */
	private String transformID(String id) {
		// The first underscore ends the prefix, e.g. "pmstST_Label_oid_5" becomes "Label_oid_5".
		if (id.indexOf("pmstST_") > -1) {
			id = id.substring(id.indexOf("_") + 1);
		} else if (id.indexOf("topConfigTblST_") > -1) {
			id = id.substring(id.indexOf("_") + 1);
		} else if ((id.indexOf("pmstNRConfigST_") > -1) || (id.indexOf("pmsttNRConfigST_") > -1)) {
			id = id.substring(id.indexOf("_") + 1);
		}
		// Anything before "_Label" is dropped, leaving the text from "Label" on, matching
		// FACTORY_LABEL_PREFIX_ID keys.
		if (id.indexOf("_Label") > -1) {
			id = id.substring(id.indexOf("_Label") + 1);
		}
		return id;
	}

	/**
	 * show the selected config file for viewing
	 * 
	 * @param event
	 */
	public void viewConfig(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			// view the first selected item
			BeanEntity configBean = getCurrentSelection().get(0);

			if (isAllowedToView(configBean)) {
				showConfigFile(configBean);
			}
		}
	}

	/**
	 * Shows configuration file popup for viewing
	 * 
	 * @param configBean
	 *            {@link BeanEntity} that represents the selected file
	 */
	private void showConfigFile(BeanEntity configBean) {
		String equipmentOid = configBean.getValue("NR_Config_ProjectName");
		// Assumes the equipment summary is in the client cache; a missing entry throws here.
		String title = msg.fetch("popup.config.workflow.title", NVManager.getInstance().getSummary().get(equipmentOid).getName());
		getView().display(
				new AsyncPopup(title, "/images/application/ems.png", new ConfigFileWorkflow(ViewType.SELECTED, configBean)));
	}

	/**
	 * perform a restore for the select config file
	 * 
	 * @param event
	 */
	public void restoreConfig(ActionEvent event) {
		if (isSelected()) {
			// Only the owner attribute is fetched for each equipment entity.
			List<String> attribs = Lists.newArrayList("RedCell.Config.EquipmentManager_Owner");
			RestoreData restoreData = new RestoreData();
			List<RestoreTarget> restoreTargets = Lists.newArrayList();
			List<BeanEntity> selection = getCurrentSelection();
			for (BeanEntity entity : selection) {
				RestoreTarget model = new RestoreTarget();
				String equipmentID = entity.getValue("NR_Config_ProjectName");
				model.setEntityID(equipmentID);
				model.setType(RestoreType.CONFIG);
				model.setConfigOID(entity.getEntityID());
				String fileName = entity.getValue("NR_Config_FileName");
				String version = entity.getValue("NR_Config_Version");
				model.setConfigSummary(fileName + " / " + version);
				IDSIService service = ServiceFactory.get(IDSIService.class);
				// One service lookup per selected file; the owner becomes the restore target's
				// owner.
				BeanEntity eqBean = service.getEntityByID("EquipmentManager", attribs, equipmentID);
				String equipmentOwner = (String) eqBean.getTypedValue("RedCell.Config.EquipmentManager_Owner");
				model.setOwnerID(equipmentOwner);
				restoreTargets.add(model);
			}
			restoreData.setTargets(restoreTargets);
			RestoreView view = new RestoreView(LaunchType.EDIT, restoreData, getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "configFileRestore"), RESTORE_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * Opens the create go images popup with the one configuration file if possible
	 * 
	 * @param event
	 *            the event that was launched to show the menu
	 */
	public void promoteConfig(ActionEvent event) {
		// Uses the first selected item with no selection check; an empty selection throws here.
		// Menu visibility is decided by isShowPromote.
		OSImageView view = new OSImageView(IDeployType.CONFIGLET, getHandler(), true, getCurrentSelection().get(0));
		AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "configFileCreate"), POPUP_ICON, view);
		getView().display(popup);
	}

	/**
	 * return true if Restore is allowed
	 * 
	 * @return
	 */
	public boolean isShowRestore() {
		if (isSelected()) {
			// A multi-selection restore is allowed only when every file belongs to a different
			// equipment, so no device gets two configs in one restore.
			if (isSelectionMultiple()) {
				// make sure there are no two config files selected for the same
				// equipment
				List<String> eqOids = Lists.newArrayList();
				List<BeanEntity> selection = getCurrentSelection();
				for (BeanEntity entity : selection) {
					String eqOid = (String) entity.getTypedValue("NR_Config_ProjectName");
					if (eqOids.contains(eqOid)) {
						return false;
					} else {
						eqOids.add(eqOid);
					}
				}
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * check if the selected config file should allow promote/image build
	 * 
	 * @return
	 */
	public boolean isShowPromote() {
		if (isSingleSelected()) {
			BeanEntity entity = getCurrentSelection().get(0);
			String type = (String) entity.getTypedValue("NR_Config_Type");
			if (type != null && type.equals(CONFIG_TYPE_TEXT)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * import a config file onto the selected equipment
	 * 
	 * @param event
	 */
	public void importConfig(ActionEvent event) {
		if (isSingleSelected()) {
			BeanEntity configBean = getSingleSelection();
			String equipmentID = configBean.getValue("NR_Config_ProjectName");
			ImportConfigFilePopup<List<BeanEntity>> popup = new ImportConfigFilePopup<List<BeanEntity>>(
					"NR_Config", getHandler(), getView());
			popup.setEquipmentTarget(equipmentID);
			getView().display(popup);
		}
	}

	/**
	 * backup configs for selected devices
	 * 
	 * @param event
	 */
	public void backupConfig(ActionEvent event) {
		if (isSelected()) {
			// Backup works per device, so the selected files are reduced to their distinct
			// equipment ids.
			BackupView view = new BackupView(LaunchType.SELECTED_DEVICE, getEqpSelectionAsOIDs(), getHandler());
			AsyncPopup popup = new AsyncPopup(msg.get(VIEW_POPUP_MSG_CAT, "backupDevice"), BACKUP_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * open the label editor for our selected equipment
	 * 
	 * @param event
	 */
	public void assignLabel(ActionEvent event) {
		if (isSelected()) {
			// Only the first selected file's equipment is used for the title and label editor.
			BeanEntity selection = getCurrentSelection().get(0);
			String equipmentOid = selection.getValue("NR_Config_ProjectName");
			String title = msg.fetch("labelassign.popup.title",
					NVManager.getInstance().getSummary().get(equipmentOid).getName());
			AssignLabelsView view = new AssignLabelsView(selection, getHandler());
			AsyncPopup popup = new AsyncPopup(title, LABELS_VIEW_ICON, view);
			getView().display(popup);
		}
	}

	/**
	 * retrieve selection for operations of equipment
	 * 
	 * @return
	 */
	private List<String> getEqpSelectionAsOIDs() {
		List<String> eqOids = Lists.newArrayList();
		for (BeanEntity entity : getCurrentSelection()) {
			// Keeps first-seen order and drops duplicate equipment ids.
			if (!eqOids.contains(entity.getTypedValue("NR_Config_ProjectName"))) {
				eqOids.add((String) entity.getTypedValue("NR_Config_ProjectName"));
			}
		}
		return eqOids;
	}

	/**
	 * check if we allow the archive
	 * 
	 * @return
	 */
	public boolean isShowArchive() {
		// check if linked or not
		if (isSingleSelected()) {
			// Archive deletes the file afterwards, so it is hidden for files marked in use.
			return !inUse();
		}
		return false;
	}

	/**
	 * check if delete show be active
	 * 
	 * @return
	 */
	public boolean isShowDelete() {
		if (isSelected()) {
			return !inUse();
		}
		return false;
	}

	/**
	 * @brief check if we should show the edit menu item
	 * @return
	 */
	public boolean isShowEdit() {
		if (this.isSingleSelected()) {
			BeanEntity entity = getSingleSelection();
			String type = (String) entity.getTypedValue("NR_Config_Type");
			// Unboxing throws if the size attribute is null. Editing is limited to text files of
			// at most 1,000,000 bytes, smaller than the 6,000,000 byte view limit.
			long size = (Long) entity.getTypedValue("NR_Config_FileSize");
			return type.equals(CONFIG_TYPE_TEXT) && size <= 1000000L
					? true : false;
		}
		return false;
	}

	/**
	 * check if current config oids are in use or not
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean inUse() {
		try {
			List<BeanEntity> selection = getCurrentSelection();
			if (CollectionUtils.isNotEmpty(selection)) {
				for (BeanEntity selected : selection) {
					// Value comparison with Boolean.TRUE, so any Boolean object holding true
					// counts.
					if (Boolean.TRUE.equals(selected.getTypedValue("NR_Config_InUse"))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// On exception the files are treated as not in use.
			LOG.warn("Warning: Exception thrown retrieving IN USE: " + e.getMessage());
		}
		return false;
	}
}
