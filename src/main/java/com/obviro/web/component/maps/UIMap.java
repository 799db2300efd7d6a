package com.obviro.web.component.maps;

import com.obviro.netview.ui.component.tooltip.IToolTip;
import com.obviro.web.component.maps.events.LinkCreateEvent;
import com.obviro.web.component.maps.events.MapClickEvent;
import com.obviro.web.component.maps.events.MarkerClickEvent;
import com.obviro.web.component.maps.vo.MapLink;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.vo.MapProvider;
import com.obviro.web.component.maps.vo.MapType;
import com.obviro.web.component.maps.vo.MarkerPinStyle;
import com.obviro.web.component.util.VE;

import java.util.Collection;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * A street map of one provider (GMap, YMap, NMap) drawn by the client script, showing markers and links.
 * Each attribute set locally wins over its value expression. The map sends back marker clicks, clicks on
 * the map, drawn links and the bounds of its view (see MapRenderer).
 */
public abstract class UIMap extends UIComponentBase implements VE {

	/**
	 * The renderer is registered under this family and renderer type.
	 */
	public static final String COMPONENT_FAMILY = "javax.faces.UIMap";
	public static final String RENDERER_TYPE = "com.obviro.faces.UIMap";

	/**
	 * A null local field means the value expression of the same name is used instead.
	 */
	private Collection<MapMarker> value;
	private List<MapLink> links;
	private MapType mapType;
	private MarkerPinStyle markerStyle;
	private Boolean clustering;
	private Double latitude;
	private Double longitude;
	private String bounds;
	private String style;
	/**
	 * Package visible so that MapRenderer reads it.
	 */
	boolean skipBounds;
	/**
	 * Markers to zoom to at the next render (updateBounds), then cleared.
	 */
	transient List<MapMarker> focus;
	/**
	 * Not part of the saved state; it is set again through tooltipPanel.
	 */
	private transient UIComponent tooltip;
	private MethodExpression markerClickListener;
	private MethodExpression mapClickListener;
	private MethodExpression linkCreateListener;

	protected UIMap() {
		setRendererType(RENDERER_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * The provider whose script draws this map.
	 */
	public abstract MapProvider getProvider();

	@SuppressWarnings("unchecked")
	public Collection<MapMarker> getValue() {
		// A local value wins over the value expression.
		if (value != null)
			return value;
		return (Collection<MapMarker>) ve(VALUE);
	}

	public void setValue(Collection<MapMarker> value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public List<MapLink> getLinks() {
		if (links != null)
			return links;
		return (List<MapLink>) ve("links");
	}

	public void setLinks(List<MapLink> links) {
		this.links = links;
	}

	public MapType getMapType() {
		if (mapType != null)
			return mapType;
		MapType type = (MapType) ve(MAP_TYPE);
		// With neither a local value nor an expression value, the map type is ROADMAP.
		return type != null ? type : MapType.ROADMAP;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public MarkerPinStyle getMarkerStyle() {
		if (markerStyle != null)
			return markerStyle;
		MarkerPinStyle pin = (MarkerPinStyle) ve(MARKER_STYLE);
		// With neither a local value nor an expression value, the pin style is DEFAULT.
		return pin != null ? pin : MarkerPinStyle.DEFAULT;
	}

	public void setMarkerStyle(MarkerPinStyle markerStyle) {
		this.markerStyle = markerStyle;
	}

	public boolean isClustering() {
		if (clustering != null)
			return clustering;
		Boolean b = (Boolean) ve(MARKER_CLUSTERING);
		// A null expression value counts as false.
		return b != null && b;
	}

	public void setClustering(Boolean clustering) {
		this.clustering = clustering;
	}

	public Double getLatitude() {
		if (latitude != null)
			return latitude;
		// May be null; the renderer sends a centre only when both coordinates are set.
		return (Double) ve(LATITUDE);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		if (longitude != null)
			return longitude;
		return (Double) ve(LONGITUDE);
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * The bounds of the map's view as "south-west|north-east" corners ("lat,lng|lat,lng"), as last
	 * reported by the client or set from saved preferences.
	 */
	public String getBounds() {
		return bounds;
	}

	public void setBounds(String bounds) {
		this.bounds = bounds;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * With true the map keeps its current view when its markers change, instead of fitting them all.
	 */
	public void skipBounds(boolean skip) {
		this.skipBounds = skip;
	}

	/**
	 * Zooms the map to the given markers at the next render.
	 */
	public void updateBounds(List<MapMarker> markers) {
		this.focus = markers;
	}

	/**
	 * Shows the given tooltip when the pointer rests on a marker; the marker's id is its context value.
	 */
	public UIMap tooltipPanel(IToolTip tooltipMgr) {
		// A null manager removes the tooltip.
		this.tooltip = tooltipMgr != null ? tooltipMgr.getComponent() : null;
		return this;
	}

	UIComponent getTooltip() {
		return tooltip;
	}

	public MethodExpression getMarkerClickListener() {
		return markerClickListener;
	}

	public void setMarkerClickListener(MethodExpression markerClickListener) {
		this.markerClickListener = markerClickListener;
	}

	public MethodExpression getMapClickListener() {
		return mapClickListener;
	}

	public void setMapClickListener(MethodExpression mapClickListener) {
		this.mapClickListener = mapClickListener;
	}

	public MethodExpression getLinkCreateListener() {
		return linkCreateListener;
	}

	public void setLinkCreateListener(MethodExpression linkCreateListener) {
		this.linkCreateListener = linkCreateListener;
	}

	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// Listeners added to the component get the event first, then the bound method for its
		// type.
		super.broadcast(event);
		MethodExpression me = null;
		if (event instanceof MarkerClickEvent)
			me = markerClickListener;
		else if (event instanceof MapClickEvent)
			me = mapClickListener;
		else if (event instanceof LinkCreateEvent)
			me = linkCreateListener;
		// Events of other types, or types with no bound method, go to no method.
		if (me != null)
			me.invoke(getFacesContext().getELContext(), new Object[] { event });
	}

	private Object ve(String name) {
		ValueExpression ve = getValueExpression(name);
		// Without an expression the result is null, which the getters turn into their defaults.
		return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Fourteen slots; restoreState reads them at the same indexes, so a new field needs a slot
		// in both.
		Object[] values = new Object[14];
		values[0] = super.saveState(context);
		values[1] = value;
		values[2] = links;
		values[3] = mapType;
		values[4] = markerStyle;
		values[5] = clustering;
		values[6] = latitude;
		values[7] = longitude;
		values[8] = bounds;
		values[9] = style;
		// The tooltip and the focus markers are not saved.
		values[10] = skipBounds;
		values[11] = saveAttachedState(context, markerClickListener);
		values[12] = saveAttachedState(context, mapClickListener);
		values[13] = saveAttachedState(context, linkCreateListener);
		return values;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		value = (Collection<MapMarker>) values[1];
		links = (List<MapLink>) values[2];
		mapType = (MapType) values[3];
		markerStyle = (MarkerPinStyle) values[4];
		clustering = (Boolean) values[5];
		latitude = (Double) values[6];
		longitude = (Double) values[7];
		bounds = (String) values[8];
		style = (String) values[9];
		// skipBounds was saved boxed, so it is always a Boolean here.
		skipBounds = (Boolean) values[10];
		markerClickListener = (MethodExpression) restoreAttachedState(context, values[11]);
		mapClickListener = (MethodExpression) restoreAttachedState(context, values[12]);
		linkCreateListener = (MethodExpression) restoreAttachedState(context, values[13]);
	}
}
