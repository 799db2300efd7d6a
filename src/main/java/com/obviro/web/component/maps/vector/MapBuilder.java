package com.obviro.web.component.maps.vector;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.domain.ConfigNode;
import com.obviro.web.component.maps.vector.config.MapProperty;
import com.obviro.web.component.maps.vector.config.MapTypes;
import com.obviro.web.component.maps.vector.domain.IMapObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**Builder and utility class to create a VectorMap for the
 * <code>map</code> tag handler.
 * 
 *
 */
public class MapBuilder extends BaseBuilder<MapBuilder> {
	
	MapTypes map;
	Map<ConfigNode, Map<String, Comparable<?>>> settings;
	VectorMap reference;
	Boolean showStateLabels;
	
	String mapId;
	
	List<IMapObject> targets;
	List<String> labels;

	/**Constructor with a mapId.
	 * @param mapId the id of the {@link VectorMap} to be built.
	 */
	public MapBuilder(String mapId) {
		this.mapId=mapId;
		initDefaults();
	}
	
	/**Set up a default set of configurations to provide a proper look and feel
	 * for the map.
	 */
	private void initDefaults() {
		// Replaces any settings, so the defaults below are the starting point and later set calls
		// override them.
		settings=VectorMap.createSettingsMap();
		
		//general
		set(MapProperty.GENERAL, IMaps.PROP_PROJECTION, "mercator");
		set(MapProperty.GENERAL, IMaps.PROP_REDRAW, true);
		
		//default area colors
		set(MapProperty.AREA, IMaps.PROP_COLOR_SOLID, "#CCCCCC");
		set(MapProperty.AREA, IMaps.PROP_COLOR_LIGHT, "#B2AFA7");
		set(MapProperty.AREA, IMaps.PROP_COLOR_HOVER, "#356AA0");

		//zoom
		set(MapProperty.ZOOM, "outline_color", "#FFFFFF");
		set(MapProperty.ZOOM, "color", "#000000");
		set(MapProperty.ZOOM, "mouse_wheel_enabled", "true");
		set(MapProperty.ZOOM, "locked", "true");
		set(MapProperty.ZOOM, "x", "5");
		set(MapProperty.ZOOM, "y", "25");
		set(MapProperty.ZOOM, "height", "120");
		
		//background
		set(MapProperty.BACKGROUND, "alpha", "0");
		set(MapProperty.BACKGROUND, "color", "#000000");
		set(MapProperty.BACKGROUND, "file", "/icons/custom/blue_bg.jpg");
		set(MapProperty.BACKGROUND, "stretch", true);
		set(MapProperty.BACKGROUND, "border_alpha", 100);
		
		//movie
		set(MapProperty.MOVIE, "balloon_text", "<![CDATA[{title} - Click for Details]]>");
		
		//small map
		set(MapProperty.SMALL_MAP,"border_width","3");
		set(MapProperty.SMALL_MAP,"color", "#356AA0");
		set(MapProperty.SMALL_MAP,"width","20%");
	}
	
	/**Add a title string to the map. Expected only a single String
	 * or lines of text.
	 * @param title lines of text of the title
	 * @return this builder
	 */
	public MapBuilder title(String title) {
		// Each call adds a line, so calling title twice gives two labels drawn at the same
		// position.
		if(labels==null)
			labels=Lists.newArrayList();
		labels.add(title);
		return this;
	}
	
	/**Load a map from a pre-defined map type, see {@link MapTypes}.
	 * @param map the map type to use
	 * @return this builder
	 */
	public MapBuilder loadMap(final MapTypes map) {
		this.map=map;
		return this;
	}
	
	/**Use to disable the showing of State labels on the map
	 * @param showStateLabels if TRUE, State labels will be displayed
	 * @return this builder
	 */
	public MapBuilder showStateLabels(boolean showStateLabels) {
		// Until this is called the field stays null, and the component then falls back to its
		// value expression or TRUE.
		this.showStateLabels=showStateLabels;
		return this;
	}
	
	/**Add a single {@link IMapObject} to the target
	 * @param target the IMapObject (city, movement, etc.)
	 * @return this builder
	 */
	public MapBuilder addTarget(final IMapObject target) {
		if(targets==null)
			targets=Lists.newArrayList();
		targets.add(target);
		return this;
	}
	
	/**replace the list of targets on the map with those provided
	 * @param targets the new list of targets
	 * @return this builder
	 */
	public MapBuilder addTargets(final List<IMapObject> targets) {
		// The given list is stored as is, not copied, so later changes to it by the caller show up
		// on the map; passing null removes all targets.
		this.targets=targets;
		return this;
	}
	
	/**
	 * The cast is unchecked; asking for any type other than VectorMap or a supertype fails with
	 * ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		
		//reuse the existing component if already built
		if(reference==null)
			reference=new VectorMap();
		// Every field is pushed on each build, so nulls left on the builder overwrite values set
		// on a reused component.
		reference.setId(mapId);
		reference.setMapDefinition(map);
		reference.setSettings(settings);
		reference.setStateLabels(showStateLabels);
		reference.setTargets(targets);
		reference.labels=labels;
		return (T) reference;
	}
	
	/**Add a configuration to the map settings. This settings map will be converted into an XML
	 * string upon rendering and must be valid XML to be rendered properly.
	 * <p>If property is already set, the value will replace the original.
	 * @param node the node block the property applies to
	 * @param property the node property name
	 * @param value the value of the property
	 * @return this builder
	 * @see #set(ConfigNode, String, Comparable, boolean)
	 */
	protected MapBuilder set(ConfigNode node, String property, Comparable<?> value) {
		return set(node,property,value,false);
	}
	
	/**Add a configuration to the map settings. This settings map will be converted into an XML
	 * string upon rendering and must be valid XML to be rendered properly.
	 * @param node the node block the property applies to
	 * @param property the node property name
	 * @param value the value of the property
	 * @param append if TRUE, values will be appended forming a {@link String}.concat() operation,
	 * else value will replace the original if already set.
	 * @return this builder
	 */
	protected MapBuilder set(ConfigNode node, String property, Comparable<?> value, boolean append) {
		// With append, the old value and the new one are joined as strings, so "5" then 0 gives
		// "50"; without append, or when the property is absent, the new value replaces it.
		if(settings.containsKey(node)) {
			if(append && settings.get(node).containsKey(property))
				settings.get(node).put(property, String.valueOf(settings.get(node).get(property))+value);
			else
				settings.get(node).put(property, value);
		}
		else {
			// A new node gets a HashMap, so properties within it are written to XML in no set
			// order.
			Map<String,Comparable<?>> propCategory=Maps.newHashMap();
			propCategory.put(property, value);
			settings.put(node, propCategory);
		}
		return this;
	}

}
