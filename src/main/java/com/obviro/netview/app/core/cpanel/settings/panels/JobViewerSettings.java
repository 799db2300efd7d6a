package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.util.EL;

import java.io.Serializable;

import javax.faces.component.UIComponent;

/**
 * Settings panel for the job viewer: whether it opens after a task, action or service runs, whether
 * it lists information messages, and the width of its popup.
 */
public class JobViewerSettings implements IAppSettingsPanel {
	private static final String CID = "JobViewerSettings";
	private static final String MSG_CAT = "cp.app.settings.jobviewer";

	private static final String KEY_SHOW_AFTER_EXECUTION = "jobviewer.show.after.execution";
	private static final String KEY_SHOW_ACTIONS = "jobviewer.show.actions";
	private static final String KEY_SHOW_INFO = "jobviewer.show.info";
	private static final String KEY_POPUP_WIDTH = "jobviewer.popup.width";

	/**
	 * The spinner limits and the clamp applied on save share these bounds.
	 */
	static final int MIN_POPUP_WIDTH = 400;
	static final int MAX_POPUP_WIDTH = 1600;

	private IMessages msg = MessageFactory.loadAppBundle();
	private JobSettings model;

	/**
	 * Reads the stored global settings into a fresh model on each call.
	 */
	public static JobSettings getSettings() {
		// Each call queries the settings service and builds a new model, so keep the result when
		// several values are needed.
		return new JobSettings(Factory.getInstance(IAppSettingsService.class).getGlobalSettings());
	}

	/**
	 * @return the width of the job viewer popup, in pixels
	 */
	public static long getPopupWidthSetting() {
		// Stored values are not clamped on read; only values saved through this panel are held
		// within 400 to 1600.
		return getSettings().getPopupWidth();
	}

	/**
	 * @return true when the jobs of actions (action groups, adaptive tasks) are followed in the
	 *         job viewer
	 */
	public static boolean isActionJobsShown() {
		return getSettings().showActions();
	}

	public JobSettings getModel() {
		return model;
	}

	private String attrEL(String attribute) {
		return EL.get(CID, "model." + attribute);
	}

	@Override
	public UIComponent getComponent() {
		// The EL bindings below resolve this panel by CID.
		ComponentRegistry.register(CID, this);

		return Component.panel()
				.add(Component.formLayout()
						.hideHints(true)
						.localization(msg, MSG_CAT)
						.column()
						.width(600)
						.addField(Component.checkbox("jvAfterExec").partialSubmit(true)
								.ve("value", attrEL("viewerAfterExecution"), Boolean.class))
						.addField(Component.checkbox("jvActions").partialSubmit(true)
								.ve("value", attrEL("actions"), Boolean.class))
						.addField(Component.checkbox("jvInfo").partialSubmit(true)
								.ve("value", attrEL("informationMessages"), Boolean.class))
						.addField(Component.spinner("jvWidth").min(MIN_POPUP_WIDTH).max(MAX_POPUP_WIDTH)
								.ve("value", attrEL("popupWidth"), Long.class))
						.end())
				.build();
	}

	@Override
	public void initDataModel(AppSettings settings) {
		// Must run before saveToModel, which otherwise fails on a null model.
		this.model = new JobSettings(settings);
	}

	@Override
	public void saveToModel(AppSettings settings) throws Exception {
		// Writes into the given settings only; storing them is left to the caller.
		model.applyToSettings(settings);
	}

	@Override
	public void postSave() {
		// Read again from the stored settings on each use.
	}

	@Override
	public Category getCategory() {
		return Category.UI;
	}

	@Override
	public String getTitle() {
		// The title is message 0 of the category.
		return msg.get(MSG_CAT, 0);
	}

	@Override
	public boolean isPermitted() {
		return true;
	}

	/**
	 * The job viewer settings. When a key is missing the viewer opens after execution and for
	 * actions, hides information messages, and its popup is 800 pixels wide.
	 */
	public static class JobSettings implements Serializable {
		private static final long serialVersionUID = 1L;

		private boolean viewerAfterExecution;
		private boolean actions;
		private boolean informationMessages;
		private long popupWidth;

		JobSettings(AppSettings settings) {
			this.viewerAfterExecution = settings.getBoolean(KEY_SHOW_AFTER_EXECUTION, true);
			this.actions = settings.getBoolean(KEY_SHOW_ACTIONS, true);
			this.informationMessages = settings.getBoolean(KEY_SHOW_INFO, false);
			// The default of 800 lies within the spinner bounds, so it needs no clamping.
			this.popupWidth = settings.getLong(KEY_POPUP_WIDTH, 800);
		}

		void applyToSettings(AppSettings settings) {
			settings.setProperty(KEY_SHOW_AFTER_EXECUTION, viewerAfterExecution);
			settings.setProperty(KEY_SHOW_ACTIONS, actions);
			settings.setProperty(KEY_SHOW_INFO, informationMessages);
			// Clamped on save, e.g. 2000 is stored as 1600 and 100 as 400. The model itself keeps
			// the unclamped value.
			settings.setProperty(KEY_POPUP_WIDTH, Math.max(MIN_POPUP_WIDTH, Math.min(MAX_POPUP_WIDTH, popupWidth)));
		}

		/** True when the job viewer opens once a task or service is submitted. */
		public boolean showViewerAfterExecution() {
			return viewerAfterExecution;
		}

		/** True when the job viewer opens for actions (adaptive tasks, action groups). */
		public boolean showActions() {
			return actions;
		}

		/** True when the job viewer lists information messages from the start. */
		public boolean showInformationMessages() {
			return informationMessages;
		}

		public boolean isViewerAfterExecution() {
			return viewerAfterExecution;
		}

		public void setViewerAfterExecution(boolean viewerAfterExecution) {
			this.viewerAfterExecution = viewerAfterExecution;
		}

		public boolean isActions() {
			return actions;
		}

		public void setActions(boolean actions) {
			this.actions = actions;
		}

		public boolean isInformationMessages() {
			return informationMessages;
		}

		public void setInformationMessages(boolean informationMessages) {
			this.informationMessages = informationMessages;
		}

		public long getPopupWidth() {
			return popupWidth;
		}

		public void setPopupWidth(long popupWidth) {
			this.popupWidth = popupWidth;
		}
	}
}
