/*
 * Serves as a JSF component holding a vector map's configuration and turning it into the two XML
 * documents the renderer publishes. Its settings, map definition, targets and state-label flag
 * each come from a field set directly, as the builder does, or else from a value expression on the
 * component, with defaults for the definition and the flag. getXML writes the settings as nested
 * elements. getDataXML combines the map definition's bounds, area and label text files read from
 * disk, title lines and each target's own XML. saveState and restoreState carry settings,
 * definition, flag and targets in a fixed array order; labels and the cached session id are not
 * part of that state.
 */
package com.obviro.web.component.maps.vector;

import com.obviro.netview.controllers.NVManager;
import com.obviro.web.component.domain.ConfigNode;
import com.obviro.web.component.maps.vector.config.IMapDefinition;
import com.obviro.web.component.maps.vector.config.MapProperty;
import com.obviro.web.component.maps.vector.config.MapTypes;
import com.obviro.web.component.maps.vector.domain.IMapObject;
import com.google.common.collect.Maps;
import com.icesoft.faces.util.CoreUtils;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

import org.apache.commons.io.FileUtils;

/**UI component class for vector maps.
 * 
 *
 */
public class VectorMap extends UIComponentBase implements IMaps {
	
	/** Component identifier */
	public static final String COMPONENT_TYPE = "com.obviro.faces.VectorMap";

	/** Family identifier */
	public static final String COMPONENT_FAMILY = "javax.faces.VectorMap";
	
	/** attribute names for value expressions */
	public static final String VE_MAP_DEFINITION = "mapDefinition";
	public static final String VE_SETTINGS = "settings";
	public static final String VE_STATE_LABELS="stateLabels";
	public static final String VE_TARGETS="targets";
	
	/**
	 * Keyed first by config node, then by property name; entries under MapProperty.GENERAL are
	 * written at the top level of the settings XML, the other nodes each in their own element.
	 */
	Map<ConfigNode, Map<String, Comparable<?>>> settings;
	List<IMapObject> targets;
	IMapDefinition mapDefinition;
	Boolean showStateLabels;
	
	/**
	 * Filled from NVManager on the first getSessionKey call and reused after that.
	 */
	String session;

	/**
	 * Title lines written into the labels element of the data XML; a null list means no title
	 * labels are written.
	 */
	public List<String> labels;
	
	public VectorMap() {
		// The component type string doubles as the renderer type, so drawing depends on a renderer
		// registered under that same id.
		setRendererType(COMPONENT_TYPE);
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	/**Return the key based on the component id used to
	 * register the map settings.
	 * @return the key
	 */
	public String getKey() {
		// For a component id of "usMap" this gives "usMapName", and getDataKey gives "usMapData";
		// the renderer registers the two XML resources under these keys.
		return getId()+"Name";
	}
	
	public String getDataKey() {
		return getId()+"Data";
	}
	
	public static Map<ConfigNode, Map<String, Comparable<?>>> createSettingsMap() {
		return Maps.newHashMap();
	}
	
	public void setSettings(Map<ConfigNode, Map<String, Comparable<?>>> settings) {
		this.settings=settings;
	}
	
	@SuppressWarnings("unchecked")
	public Map<ConfigNode, Map<String, Comparable<?>>> getSettings() {
		if(settings!=null)
			return settings;
		ValueExpression ve=getValueExpression(VE_SETTINGS);
		return (Map<ConfigNode, Map<String, Comparable<?>>>) (ve!=null ? ve.getValue(getFacesContext().getELContext()) : null);
	}
	
	public void setMapDefinition(IMapDefinition mapDefinition) {
		this.mapDefinition=mapDefinition;
	}
	
	public IMapDefinition getMapDefinition() {
		if(mapDefinition!=null)
			return mapDefinition;
		ValueExpression ve=getValueExpression(VE_MAP_DEFINITION);
		// When neither a field nor a value expression is set, the USA map type is used.
		return ve!=null ? (IMapDefinition) ve.getValue(getFacesContext().getELContext()) :MapTypes.USA;
	}
	
	public void setTargets(List<IMapObject> targets) {
		this.targets=targets;
	}
	
	@SuppressWarnings("unchecked")
	public List<IMapObject> getTargets() {
		if(targets!=null)
			return targets;
		
		ValueExpression ve=getValueExpression(VE_TARGETS);
		return (List<IMapObject>) (ve!=null ? ve.getValue(getFacesContext().getELContext()) : null);
	}
	
	public void setStateLabels(Boolean showStateLabels) {
		this.showStateLabels=showStateLabels;
	}
	
	public Boolean isStateLabelsVisible() {
		if(showStateLabels!=null)
			return showStateLabels;
		ValueExpression ve=getValueExpression(VE_STATE_LABELS);
		// Defaults to TRUE, so state labels appear unless turned off explicitly.
		return ve!=null ? (Boolean) ve.getValue(getFacesContext().getELContext()) : Boolean.TRUE;
	}
	
	/**Format the settings Map into an XML {@link String} that
	 * can be used by the map component.
	 * @return the XML string
	 */
	public String getXML() {
		Formatter f=new Formatter();
		// The root element reuses the "settings" name, so the output reads
		// <settings>...</settings>.
		f.format("<%s>", VE_SETTINGS);
		
		Map<ConfigNode, Map<String, Comparable<?>>> props=getSettings();

		//general values are written at the top level
		if(props.containsKey(MapProperty.GENERAL)) {
			// GENERAL entries are written first, straight under the root, e.g.
			// <projection>mercator</projection><redraw>true</redraw>; the loop below skips that
			// node so it is not written twice. Other nodes follow in the settings map's key order.
			formatVals(props.get(MapProperty.GENERAL), f);
		}
		for(ConfigNode node: props.keySet()) {
			if(MapProperty.GENERAL.equals(node))
				continue;
			f.format("<%s>", node.getNode());
			formatVals(props.get(node), f);
			f.format("</%s>",node.getNode());
		}
		f.format("</%s>",VE_SETTINGS);
		return f.toString();
	}
	
	/**Assembles the projection map XML data.
	 * @return the XML data string
	 */
	public String getDataXML() {
		final FacesContext context=FacesContext.getCurrentInstance();
		
		final IMapDefinition mapDef=getMapDefinition();
		final Formatter f=new Formatter();
		
		// The doubled %% emits a literal percent sign, so a zoom percent of 120 becomes
		// zoom="120%".
		f.format("<map map_file=\"%s\" tl_long=\"%s\" tl_lat=\"%s\" br_long=\"%s\" br_lat=\"%s\" zoom=\"%s%%\" zoom_x=\"%s%%\" zoom_y=\"%s%%\">", mapDef.getMapFile(), mapDef.getTL_Longitude(), mapDef.getTL_Latitude(), mapDef.getBR_Longitude(), mapDef.getBR_Latitude(), 
				String.valueOf(mapDef.getZoom_Percent()), String.valueOf(mapDef.getZoomX_Percent()), String.valueOf(mapDef.getZoomY_Percent()));
		
		//read area and label definitions from the map's path prefix
		try {
			
			f.format("<%s>", "areas");
			// The whole areas.txt file under the definition's path prefix, resolved to a real
			// path, is copied unchanged into the areas element.
			f.format("%s", FileUtils.readFileToString(new File(CoreUtils.getRealPath(context, mapDef.getPathPrefix()+"areas.txt"))));
			f.format("</%s>","areas");
			
			//special case labels
			if(isStateLabelsVisible()) {
				f.format("<%s>", "labels");
				f.format("%s", FileUtils.readFileToString(new File(CoreUtils.getRealPath(context, mapDef.getPathPrefix()+"labels.txt"))));
				// With title lines present the labels element is left open here so they can be
				// appended before it is closed below. State labels on with no titles gives
				// <labels>file text</labels>; labels off with titles gives
				// <labels>titles</labels>; labels off with no titles writes no labels element.
				if(labels==null)
					f.format("</%s>","labels");
			}
			else if(labels!=null)
				f.format("<%s>", "labels");
			
			if(labels!=null) {
				// Each title line gets the same fixed position, size and color attributes.
				for(String l: labels)
					f.format("%s<text>%s</text></label>","<label x=\"35.8193%\" y=\"5.0392%\" text_size=\"18\" color=\"#FFFFFF\" remain=\"true\">",l);
				f.format("</%s>","labels");
			}
			
		}
		catch(Throwable t) {
			// Any failure while reading the files is only printed; the targets and closing tag are
			// still written afterward.
			t.printStackTrace();
		}
		final List<IMapObject> mapTargets=getTargets();
		// The movies element is written only when at least one target exists.
		if(mapTargets!=null && !mapTargets.isEmpty()) {
			f.format("<%s>", "movies");
			for(IMapObject obj: mapTargets)
				f.format("%s", obj.getXML());
			f.format("</%s>","movies");
		}
		f.format("</%s>","map");
		// The text is taken before the formatter is closed in the finally block.
		try {
			return f.toString();
		}
		finally {
			f.close();
		}
	}
	
	/**Utility method to format the Comparable values
	 * @param vals the property values to write as XML elements
	 * @param f the formatter to write to
	 */
	private void formatVals(Map<String,Comparable<?>> vals, Formatter f) {
		// Each entry becomes an element named by its key holding the value's String.valueOf text,
		// e.g. redraw true gives <redraw>true</redraw>.
		for(String key: vals.keySet())
			f.format("<%s>%s</%s>", key, String.valueOf(vals.get(key)), key);
	}

	String getSessionKey(){
		if(session==null) {
			session=NVManager.getSessionId();
		}
		return session;
	}
	
	@Override
	public Object saveState(FacesContext context) {
		// restoreState reads these same indices, so any new field must be added at the same
		// position in both methods.
		Object[] values=new Object[]{
				super.saveState(context),
				settings,
				mapDefinition,
				showStateLabels,
				targets
		};
		return values;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(FacesContext context, Object state) {
		// Expects the five-element array built by saveState, with the parent state at index 0.
		Object[] values=(Object[]) state;
		super.restoreState(context, values[0]);
		settings=(Map<ConfigNode, Map<String, Comparable<?>>>) values[1];
		mapDefinition=(IMapDefinition) values[2];
		showStateLabels=((Boolean) values[3]);
		targets=(List<IMapObject>) values[4];
	}
}
