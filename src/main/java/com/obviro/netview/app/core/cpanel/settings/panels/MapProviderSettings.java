package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.MapProviderManager;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.maps.vo.MapProvider;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

/**
 * Settings panel for the map provider of the map views (read by MapProviderManager).
 */
public class MapProviderSettings implements IAppSettingsPanel {
	private static final String CID = "MapProviderSettings";
	private static final String MSG_CAT = "cp.app.settings.mapprovider";

	private IMessages msg = MessageFactory.loadAppBundle();
	private MapSettings model;

	public MapSettings getModel() {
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
						.addField(Component.comboSelection("mapProvider").addItems(getProviders())
								.ve("value", attrEL("provider"), String.class))
						.end())
				.build();
	}

	private List<SelectItem> getProviders() {
		List<SelectItem> items = Lists.newArrayList();
		for (MapProvider p : MapProvider.values()) {
			// Labels come from the ".provider" category keyed by the lower-cased name, e.g. GOOGLE
			// is looked up as "google".
			items.add(new SelectItem(p.name(), msg.get(MSG_CAT + ".provider", p.name().toLowerCase())));
		}
		return items;
	}

	@Override
	public void initDataModel(AppSettings settings) {
		// Must run before saveToModel, which otherwise fails on a null model.
		this.model = new MapSettings(settings);
	}

	@Override
	public void saveToModel(AppSettings settings) throws Exception {
		model.applyToSettings(settings);
	}

	@Override
	public void postSave() {
		// MapProviderManager reads the stored settings on each use.
	}

	@Override
	public Category getCategory() {
		return Category.UI;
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
	 * The stored map settings; the provider defaults to MapProviderManager's default.
	 */
	public static class MapSettings implements Serializable {
		private static final long serialVersionUID = 1L;

		private String provider;

		MapSettings(AppSettings settings) {
			// Null when the key is missing. An unknown name is kept and saved back unchanged;
			// MapProviderManager then falls back to its default.
			this.provider = settings.getProperty(MapProvider.SETTINGS_KEY_MAP_TYPE);
			if (provider == null) {
				provider = MapProviderManager.DEFAULT_PROVIDER.name();
			}
		}

		void applyToSettings(AppSettings settings) {
			// Writes into the given settings only; storing them is left to the caller.
			settings.setProperty(MapProvider.SETTINGS_KEY_MAP_TYPE, provider);
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}
	}
}
