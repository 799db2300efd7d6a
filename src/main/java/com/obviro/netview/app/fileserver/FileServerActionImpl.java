/*
 * Handles the file server table menu: create, open, test, enable, disable and delete, plus the
 * isShow* checks that decide which items appear. Enable and disable run synchronously, show a
 * notification at once and then refresh. Delete and test are asynchronous: the service returns a
 * token, and the token is registered with the listener factory under a user key. onMessage later
 * reads that key to pick the alert text and then refreshes the table. Internal file servers, and
 * internal file server mode, hide most editing actions. The service handle is fetched lazily and
 * cached in a field.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.netview.ui.composite.table.EntitySimpleTable;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

public class FileServerActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final String FILE_SERVER_ICON = "/images/application/server-network.png";
	/**
	 * User keys passed to registerActionComplete and matched in the onMessage switch, so the two
	 * values must stay distinct.
	 */
	private static final int DELETE_KEY = 3;
	private static final int TEST_KEY = 6;
	public static final String FACTORY_ID = "fileserverMenuAction";

	private static Log log = Logger.getLogger(FileServerActionImpl.class);
	private IFileServerService service;
	private IMessages msg;
	/**
	 * Message category for popup titles (new, edit, test).
	 */
	private final static String MSGCAT = "fileserver.title";
	/**
	 * Message category for the result notifications of enable, disable and delete.
	 */
	private final static String MSGCAT_MSG = "msg.fileserver";

	public FileServerActionImpl() {
		msg = MessageFactory.loadByType("FX_FileServer");
	}

	public void deleteServer(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();

		try {
			if (entities != null && entities.size() > 0) {

				EntitySimpleTable table = (EntitySimpleTable) getHandler();
				// Deletion runs only when the table's row count is not exactly 1. With a single
				// row in the table, a warning is shown and nothing is deleted.
				if (table.getDataModel().getRowCount() != 1) {
					// OIDs are the keys of the map that EntityFunctions builds from the selection.
					List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());

					ReturnParams params = getService().deleteFileServers(selectedOIDs);
					// No notification is shown here; the outcome arrives later in onMessage under
					// DELETE_KEY.
					getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
				}
				else {
					Notify.getInstance().warn(
							MessageFactory.get("getting.started.fileserver", "form.delete.error.title"),
							MessageFactory.get("getting.started.fileserver", "form.apply.error.msg"));
				}
			}

		} catch (Exception e) {
			// A failure is only logged, and the user gets no message.
			log.error("Exception thrown:", e);
		}

	}

	public void disableServer(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() > 0) {

				List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());

				// The flag false turns the selected servers off, and success is reported from the
				// returned params right away.
				ReturnParams params = getService().enableFileServer(selectedOIDs, false);
				if (params.isSuccess()) {
					Notify.getInstance().success(msg.get(MSGCAT_MSG, "disabled"));
				}
				else {
					Notify.getInstance().warn(msg.get(MSGCAT_MSG, "notDisabled"));
				}
				// The table is refreshed whether or not the call succeeded.
				refresh();
			}
		} catch (Exception e) {
			log.error("Exception thrown:", e);
		}
	}

	public void enableServer(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() > 0) {

				List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());

				ReturnParams params = getService().enableFileServer(selectedOIDs, true);
				if (params.isSuccess()) {
					Notify.getInstance().success(msg.get(MSGCAT_MSG, "enabled"));
				}
				else {
					Notify.getInstance().warn(msg.get(MSGCAT_MSG, "notEnabled"));
				}
				refresh();
			}
		} catch (Exception e) {
			log.error("Exception thrown:", e);
		}
	}

	/**
	 * The first call looks up the service and later calls reuse the cached instance.
	 */
	private IFileServerService getService() {
		if (service == null) {
			service = ServiceFactory.get(IFileServerService.class);
		}
		return service;
	}

	/**
	 * Returns true only when exactly one row is selected and its IsInternal attribute is Boolean
	 * true. A null attribute, several selected rows, or any exception gives false.
	 */
	private boolean isInternalSelected() {
		try {
			if (isSelected() && isSingleSelected()) {
				List<BeanEntity> entities = getCurrentSelection();
				Boolean isInternal = (Boolean) entities.get(0).getTypedValue(
						"com.obviro.redcell.filexferapi.FileServer_IsInternalFileServer");
				if (isInternal == null) {
					return false;
				}
				return isInternal;
			}
			else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public boolean isShowDelete() {
		// isInternalSelected looks only at single selections, so with several rows selected the
		// Delete item shows.
		return isSelected() && !isInternalSelected();
	};

	public boolean isShowNew() {
		// New is hidden whenever the service reports internal file server mode.
		return !getService().isInternalFileServerMode();
	};

	/**
	 * The checks run in order: internal mode, internal single row, then the first row's Enabled
	 * value. For several selected rows, all Enabled values must also match. Example: rows with
	 * Enabled true and false give a first row of true, but the values differ, so the result is
	 * false.
	 */
	public boolean isShowDisable() {
		try {
			if (isSelected()) {
				boolean isInternalMode = getService().isInternalFileServerMode();
				if (isInternalMode) {
					return false;
				}
				boolean isInternal = isInternalSelected();
				if (isInternal) {
					return false;
				}
				// parseBoolean treats anything except "true" (case ignored) as false, so a missing
				// value counts as disabled.
				boolean isDisabled = !Boolean.parseBoolean(getCurrentSelection().get(0).getAttributes()
						.get("com.obviro.redcell.filexferapi.FileServer_Enabled").getValue());
				if (isDisabled) {
					return false;
				}

				if (isSelectionMultiple()) {
					if (isSelectedValuesEqual("com.obviro.redcell.filexferapi.FileServer_Enabled")) {
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return !isDisabled;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	};

	public boolean isShowEnable() {
		// Mirrors isShowDisable: the item shows only if the first row is not enabled and, for
		// several selected rows, all Enabled values are equal.
		try {
			if (isSelected()) {
				boolean isInternalMode = getService().isInternalFileServerMode();
				if (isInternalMode) {
					return false;
				}
				boolean isInternal = isInternalSelected();
				if (isInternal) {
					return false;
				}
				boolean isEnabled = Boolean.parseBoolean(getCurrentSelection().get(0).getAttributes()
						.get("com.obviro.redcell.filexferapi.FileServer_Enabled").getValue());
				if (isEnabled) {
					return false;
				}

				if (isSelectionMultiple()) {
					if (isSelectedValuesEqual("com.obviro.redcell.filexferapi.FileServer_Enabled")) {
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return !isEnabled;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	};

	public boolean isShowOpen() {
		// Open needs exactly one selected row that is not internal.
		return isSingleSelected() && !isInternalSelected();
	};

	public void newServer(ActionEvent event) {
		// With no entity passed, the view is built for a new server.
		FileServerView view = new FileServerView(getHandler());
		AsyncPopup popup = new AsyncPopup(msg.get(MSGCAT, "new"), FILE_SERVER_ICON, view);
		getView().display(popup);
	}

	@Override
	public void onMessage(Message message) {

		try {
			PayloadAction action = (PayloadAction) message.getPayload();
			// Negative user keys skip the dispatch, and unknown keys fall through to the empty
			// default.
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
					case DELETE_KEY:
						if (action.isSuccess()) {
							getAlerts().success(msg.get(MSGCAT_MSG, "deleted"));
						}
						else {
							getAlerts().warn(msg.get(MSGCAT_MSG, "notDeleted"));
						}
						break;
					case TEST_KEY:
						if (action.isSuccess()) {
							// The test result text comes from the message itself, not from the
							// bundle.
							getAlerts().success(message.getMessage());
						}
						else {
							getAlerts().warn(message.getMessage());
						}
						break;
					default:
				}
			}

		} catch (Exception e) {
			log.error("Exception thrown processing message:", e);
		}

		// Runs after every message, even when handling it threw an exception.
		refresh();
	}

	public void openServer(ActionEvent event) {

		List<BeanEntity> entities = getCurrentSelection();

		// Nothing happens unless exactly one row is selected.
		if (entities != null && entities.size() == 1) {
			BeanEntity entity = getCurrentSelection().get(0);
			// The title is the edit label, a space, and the server's name.
			String title = msg.get(MSGCAT, "edit") + " "
					+ entity.getAttribute("com.obviro.redcell.filexferapi.FileServer_Name").getValue() + "";
			FileServerView view = new FileServerView(getCurrentSelection().get(0), getHandler());
			AsyncPopup popup = new AsyncPopup(title, FILE_SERVER_ICON, view);
			getView().display(popup);
		}

	};

	public void testServer(ActionEvent event) {
		if (isSingleSelected()) {
			BeanEntity entity = getCurrentSelection().get(0);

			String oid = entity.getEntityID();
			ReturnParams params = getService().testFileServer(oid);
			// The token is registered under TEST_KEY and also given to the JobPopup, so the popup
			// and onMessage follow the same job.
			getListenerFactory().registerActionComplete(params.getToken(), this, TEST_KEY, false);
			JobPopup popup = new JobPopup(params.getToken(), msg.get(MSGCAT, "test") + " "
					+ entity.getAttribute("com.obviro.redcell.filexferapi.FileServer_Name").getValue() + "");
			getView().display(popup);
		}

	}

}
