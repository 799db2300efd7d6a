/*
 * Builds the settings panel for the polling intervals of five state-change monitors: resources,
 * alarms, containers, visualizer and maps. Each interval's lower bound is read once, at class
 * load, from application properties, defaulting to 10 for alarms and 20 for the rest. The upper
 * bound is fixed at 3600. initDataModel loads a StateChangeSettings model from AppSettings, the
 * spinners edit it through EL bound to the instance registered under CID, and saveToModel writes
 * it back. A warning label appears while isError reports any interval below 10.
 */
package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class StateChangeMonitoringSettings implements IAppSettingsPanel {
	private static final String CID = "StateChangeMonSet";
	private static final String MSG_CAT = "cp.app.settings.statechange";

	/*package*/ static final int MIN_ALARMS_POLLING = AdapterFactory.getProperties()
			.getAsInt("min.alarms.polling", 10);
	/*package*/ static final int MIN_VISUALIZER_POLLING = AdapterFactory.getProperties()
			.getAsInt("min.visualizer.polling", 20);
	/*package*/ static final int MIN_RESOURCES_POLLING = AdapterFactory.getProperties()
			.getAsInt("min.resources.polling", 20);
	/*package*/ static final int MIN_CONTAINERS_POLLING = AdapterFactory.getProperties()
			.getAsInt("min.containers.polling", 20);
	/*package*/ static final int MIN_MAPS_POLLING = AdapterFactory.getProperties()
			.getAsInt("min.maps.polling", 20);

	/**
	 * Null until initDataModel runs, and getModel, isError and saveToModel all rely on it.
	 */
	private StateChangeSettings model;
	private IMessages msg = MessageFactory.loadAppBundle();

	@Override
	public UIComponent getComponent() {
		// Registration comes before building, so EL expressions such as "model.alarms", "error"
		// and "errorMsg" resolve to this instance.
		ComponentRegistry.register(CID, this);

		// Each spinner's minimum comes from its MIN_* property, and only the resources spinner
		// uses partialSubmit. The warning composite is rendered through the "error" expression
		// (isError) and shows the text from "errorMsg" (getErrorMsg).
		return Component
				.panel() //
				.add(Component
						.formLayout()//
						.localization(msg, MSG_CAT)
						.hideHints(true)
						.column()
						.width(600)
						.addField(
								Component
										.spinner("scmResources")
										.min(MIN_RESOURCES_POLLING)
										.max(3600)
										.ve("value",
												attrEL("resources"),
												Long.class).partialSubmit(true))
						.addField(
								Component
										.spinner("scmAlarms")
										.min(MIN_ALARMS_POLLING)
										.max(3600)
										.ve("value", attrEL("alarms"),
												Long.class))
						.addField(
								Component
										.spinner("scmContainers")
										.min(MIN_CONTAINERS_POLLING)
										.max(3600)
										.ve("value",
												attrEL("containers"),
												Long.class))
						.addField(
								Component
										.spinner("scmVisualizer")
										.min(MIN_VISUALIZER_POLLING)
										.max(3600)
										.ve("value",
												attrEL("visualizer"),
												Long.class))
						.addField(
								Component
										.spinner("scmMaps")
										.min(MIN_MAPS_POLLING)
										.max(3600)
										.ve("value", attrEL("maps"),
												Long.class))
						.addField(Component.composite("scmWarning",
								Component.panel().add(Component.label().error().ve("value",
										EL.get(CID, "errorMsg"), String.class))
										.ve("rendered", EL.get(CID, "error"),
												Boolean.class)))
						.end())
				.build();
	}

	@Override
	public void initDataModel(final AppSettings settings) {
		// Replaces the model from the given settings and discards any edits not yet saved.
		this.model = new StateChangeSettings(settings);
	}

	/**
	 * AppSettings keys under which the five intervals are stored.
	 */
	private static final String KEY_RESOURCES_TIME = "state.change.monitor.resources";
	private static final String KEY_ALARMS_TIME = "state.change.monitor.alarms";
	private static final String KEY_CONTAINER_TIME = "state.change.monitor.container";
	private static final String KEY_VISUALIZER_TIME = "state.change.monitor.visualizer";
	private static final String KEY_MAPS_TIME = "state.change.monitor.maps";
	/**
	 * These match the property names read into the MIN_* bounds above.
	 */
	private static final String PROP_MIN_ALARMS_POLLING = "min.alarms.polling";
	private static final String PROP_MIN_VISUALIZER_POLLING = "min.visualizer.polling";
	private static final String PROP_MIN_RESOURCES_POLLING = "min.resources.polling";
	private static final String PROP_MIN_CONTAINERS_POLLING = "min.containers.polling";
	private static final String PROP_MIN_MAPS_POLLING = "min.maps.polling";

	/**
	 * Reads stored global values directly from the service, independent of any panel's model.
	 */
	public static StateChangeSettings getSettings() {
		return new StateChangeSettings(Factory.getInstance(IAppSettingsService.class)
				.getGlobalSettings());
	}

	public StateChangeSettings getModel() {
		return model;
	}

	private String attrEL(String attribute) {
		return EL.get(CID, "model." + attribute);
	}

	@Override
	public void saveToModel(AppSettings settings) throws Exception {
		// Only mutates the passed settings object and does not persist it itself.
		this.model.applyToSettings(settings);
	}

	@Override
	public void postSave() {
		// Nothing to do here.
	}

	@Override
	public Category getCategory() {
		return Category.GENERAL;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, 0);
	}

	@Override
	public boolean isPermitted() {
		return true;
	}

	/**
	 * Compares against a fixed 10, not against the MIN_* bounds. For example, the defaults 40, 35,
	 * 40, 40, 60 give false, while setting maps to 5 gives true.
	 */
	public boolean isError() {
		return model.getAlarms() < 10 ||
				model.getResources() < 10 ||
				model.getContainers() < 10 ||
				model.getMaps() < 10 ||
				model.getVisualizer() < 10;
	}

	/**
	 * Entry 1 of the message category holds the warning text.
	 */
	public String getErrorMsg() {
		return msg.get(MSG_CAT, 1);
	}

	/**
	 * Holds the five intervals as longs, matching the Long.class value bindings on the spinners.
	 */
	public static class StateChangeSettings {
		private long	resources;
		private long	alarms;
		private long	containers;
		private long	visualizer;
		private long	maps;

		/*package*/ StateChangeSettings(AppSettings settings) {
			// Defaults for missing keys: resources 40, alarms 35, containers 40, visualizer 40,
			// maps 60.
			this.resources = settings.getLong(KEY_RESOURCES_TIME, 40);
			this.alarms = settings.getLong(KEY_ALARMS_TIME, 35);
			this.containers = settings.getLong(KEY_CONTAINER_TIME, 40);
			this.visualizer = settings.getLong(KEY_VISUALIZER_TIME, 40);
			this.maps = settings.getLong(KEY_MAPS_TIME, 60);
		}

		/*package*/ void applyToSettings(AppSettings settings) {
			// Writes all five keys on every save, overwriting the previous values.
			settings.setProperty(KEY_RESOURCES_TIME, resources);
			settings.setProperty(KEY_ALARMS_TIME, alarms);
			settings.setProperty(KEY_CONTAINER_TIME, containers);
			settings.setProperty(KEY_VISUALIZER_TIME, visualizer);
			settings.setProperty(KEY_MAPS_TIME, maps);
		}

		public long getResources() {
			return resources;
		}

		public void setResources(long resources) {
			this.resources = resources;
		}

		public long getAlarms() {
			return alarms;
		}

		public void setAlarms(long alarms) {
			this.alarms = alarms;
		}

		public long getContainers() {
			return containers;
		}

		public void setContainers(long containers) {
			this.containers = containers;
		}

		public long getVisualizer() {
			return visualizer;
		}

		public void setVisualizer(long visualizer) {
			this.visualizer = visualizer;
		}

		public long getMaps() {
			return maps;
		}

		public void setMaps(long maps) {
			this.maps = maps;
		}
	}
}
