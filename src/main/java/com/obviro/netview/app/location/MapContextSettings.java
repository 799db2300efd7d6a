/*
 * Builds a popup form for a map's marker style, marker clustering and whether to keep the current
 * view bounds, and saves those choices in portlet preferences. The constructor registers the
 * instance under CID and copies the map's current clustering and marker style into fields. The
 * form's controls bind to those fields, and its buttons to onSave and onCancel, through EL
 * expressions built from CID. onSave writes the fields to the preferences and to the map, and the
 * static applyPreferencesToMap reads the same keys back onto a map. setPopupReference must be
 * called before either button handler runs, since both close the popup.
 */
package com.obviro.netview.app.location;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.maps.UIMap;
import com.obviro.web.component.maps.vo.MarkerPinStyle;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

public class MapContextSettings implements ICustomComponent<UIComponent>, IPopupContext
{
	/**
	 * Registry key under which the constructor publishes this instance; every EL expression in the
	 * form is built from it, so the two must match.
	 */
	static final String CID = "mapctxSettings";
	
	//keys in the portlet preferences
	static final String PREF_BOUNDS = "bounds";
	/**
	 * The same strings are passed to EL.get with CID for the form's value bindings, so they also
	 * name the bean properties markerStyle and clustering; renaming a key changes which getter and
	 * setter its control reaches.
	 */
	static final String PREF_CLUSTERING = "clustering";
	static final String PREF_MARKERSTYLE = "markerStyle";
	
	static final String MSG_CAT = "mapcontext.settings";
	
	protected IPopupPanel<?, ?> popup;
	protected UIMap map;
	protected PortletPreferences prefs;
	
	
	// internal
	int markerStyle;
	boolean clustering;
	/**
	 * Starts false on each new instance, so bounds are kept only when the user ticks the box in
	 * this popup.
	 */
	boolean saveBounds;
	
	private MapContextSettings(UIMap map)
	{
		ComponentRegistry.register(CID, this);
		this.map = map;
		// Seeding from the map makes the form open on the map's live settings rather than on the
		// stored ones.
		this.clustering = map.isClustering();
		this.markerStyle = map.getMarkerStyle().value();
		
		this.prefs = loadPrefs();
	}
	
	/**
	 * Without a portlet request (no portal) the preferences are the portal adapter's. Returns null
	 * on any failure, so callers must handle a null result.
	 */
	private static PortletPreferences loadPrefs()
	{
		try {
			PortletRequest req = ContextUtil.getPortletRequest();
			if (req == null)
				return AdapterFactory.getPortletPreferences(ContextUtil.getPortletVK());
			return req.getPreferences();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	public static MapContextSettings create(UIMap map)
	{
		return new MapContextSettings(map);
	}
	
	public static void applyPreferencesToMap(UIMap map)
	{
		//apply saved settings to map
		PortletPreferences prefs = loadPrefs();
		if (prefs != null) {
			// Stored values are strings; a missing marker style falls back to "0" and missing
			// clustering to "true", so a user with no saved settings gets pins with clustering on.
			map.setMarkerStyle(IValueEnum.Resolver.resolve(MarkerPinStyle.class, Integer.parseInt(prefs.getValue(PREF_MARKERSTYLE, "0")))); //default to Pins
			map.setClustering(Boolean.parseBoolean(prefs.getValue(PREF_CLUSTERING, "true")));
			// Bounds are applied only when some were saved; otherwise the map keeps its own
			// bounds.
			if (prefs.getValue(PREF_BOUNDS, null) != null)
				map.setBounds(prefs.getValue(PREF_BOUNDS, null));
		}
	}
	
	@Override
	public UIComponent getComponent() 
	{
		String bounds = map.getBounds();
		// Bounds in the form "sw|ne" are shown as two labelled corners, for example "a|b" becomes
		// "SW: a, NE: b"; a value without "|" is shown unchanged.
		if (bounds != null && bounds.indexOf("|") > -1) {
			bounds = String.format("SW: %s, NE: %s", (Object[]) bounds.split("\\|"));
		}
		
		// The bounds checkbox and text are rendered only when the map reports bounds, so for a map
		// without bounds saveBounds stays false.
		return Component.panel()
							.size(600, 0)
							.add(
								Component.formLayout().hideHints(true)
									.column()
									.addField(
										MessageFactory.get(MSG_CAT, "markerStyle"), 
										Component.comboSelection("markerStyle")
											.addItem(0, "Pins")
											.addItem(1, "Alert Triangles")
											.ve("value", EL.get(CID, PREF_MARKERSTYLE), Integer.class)
									)
									.addField(MessageFactory.get(MSG_CAT, "markerClustering"),
											Component.checkbox("markerClustering").ve("value", EL.get(CID, PREF_CLUSTERING), Boolean.class)
									)
									.addField(MessageFactory.get(MSG_CAT, "saveBounds"), MessageFactory.get(MSG_CAT, "saveBounds.tooltip"),
											Component.checkbox("currentBounds").ve("value", EL.get(CID, "saveBounds"), Boolean.class).rendered(bounds != null)
									)
									.addField(
										Component.text().value(bounds).rendered(bounds != null), "curBounds", MessageFactory.get(MSG_CAT, "mapBounds")
									)
								.end()
							)
						.add(
								Component.buttonGroup()
									.addSaveButton(EL.get(CID, "onSave"))
									.addCancelButton(EL.get(CID, "onCancel"))
							)
							.build();
	}
	
	public void onSave(ActionEvent e)
	{
		try {
			prefs.setValue(PREF_MARKERSTYLE, getMarkerStyle()+"");
			prefs.setValue(PREF_CLUSTERING, isClustering()+"");
			// An unticked box clears any stored bounds, so applyPreferencesToMap will then leave
			// the map's bounds alone.
			if (isSaveBounds())
				prefs.setValue(PREF_BOUNDS, map.getBounds());
			else 
				prefs.reset(PREF_BOUNDS); //reset the map bounds
			map.setClustering(isClustering()); //refresh the map so user can see changes
			map.setMarkerStyle(IValueEnum.Resolver.resolve(MarkerPinStyle.class, getMarkerStyle()));
			// store() runs last: if it throws, the map already shows the new settings but they are
			// not persisted.
			prefs.store();
		} catch (Throwable t) {
			Notify.getInstance().error("Error saving settings: "+ t.getMessage());
			t.printStackTrace();
		}
		
		// Reached both on success and after an error has been reported, so Save closes the popup
		// in both cases.
		popup.close();
	}
	
	public void onCancel(ActionEvent e)
	{
		popup.close();
	}
	

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
	

	public int getMarkerStyle() {
		return markerStyle;
	}

	public void setMarkerStyle(int markerStyle) {
		this.markerStyle = markerStyle;
	}

	public boolean isClustering() {
		return clustering;
	}

	public void setClustering(boolean clustering) {
		this.clustering = clustering;
	}

	public boolean isSaveBounds() {
		return saveBounds;
	}

	public void setSaveBounds(boolean saveBounds) {
		this.saveBounds = saveBounds;
	}
	
	

}
