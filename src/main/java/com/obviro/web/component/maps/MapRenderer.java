package com.obviro.web.component.maps;

import com.obviro.web.component.maps.events.LinkCreateEvent;
import com.obviro.web.component.maps.events.MapClickEvent;
import com.obviro.web.component.maps.events.MarkerClickEvent;
import com.obviro.web.component.maps.vo.MapLink;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.vo.MapProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renders a UIMap as a div holding a hidden field, and asks the client script to draw the map with its
 * markers and links (Dorado.map.Create). The script reports back through the hidden field, as JSON:
 * {"type":"marker","id":..,"lat":..,"lng":..}, {"type":"click","lat":..,"lng":..},
 * {"type":"link","startLat":..,"startLng":..,"endLat":..,"endLng":..}, each may carry the current
 * "bounds" of the view.
 */
public class MapRenderer extends DomBasicRenderer {

	static final String HIDDEN_SUFFIX = ":evt";

	@Override
	public void decode(FacesContext facesContext, UIComponent component) {
		UIMap map = (UIMap) component;
		Map<?, ?> params = facesContext.getExternalContext().getRequestParameterMap();
		Object raw = params.get(map.getClientId(facesContext) + HIDDEN_SUFFIX);
		// An absent or blank field means the map reported nothing in this request.
		if (raw == null || raw.toString().trim().length() == 0)
			return;
		JsonObject evt = new JsonParser().parse(raw.toString()).getAsJsonObject();
		// The bounds are stored before any event is queued, so listeners see the view as it was at
		// the event.
		if (evt.has("bounds"))
			map.setBounds(evt.get("bounds").getAsString());
		// A missing or unknown type queues no event; the bounds are still kept.
		String type = evt.has("type") ? evt.get("type").getAsString() : "";
		if ("marker".equals(type)) {
			map.queueEvent(new MarkerClickEvent(map, evt.get("id").getAsInt(), evt.get("lat").getAsDouble(),
					evt.get("lng").getAsDouble()));
		} else if ("click".equals(type)) {
			map.queueEvent(new MapClickEvent(map, evt.get("lat").getAsDouble(), evt.get("lng").getAsDouble()));
		} else if ("link".equals(type)) {
			map.queueEvent(new LinkCreateEvent(map, evt.get("startLat").getAsDouble(), evt.get("startLng").getAsDouble(),
					evt.get("endLat").getAsDouble(), evt.get("endLng").getAsDouble()));
		}
	}

	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent component) throws IOException {
		UIMap map = (UIMap) component;
		String clientId = map.getClientId(facesContext);
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, map);
		// The div and the hidden field are built once for the DOM context; later renders only
		// update the style and send the script again.
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, map);
			Element hidden = domContext.createElement("input");
			hidden.setAttribute("type", "hidden");
			hidden.setAttribute("id", clientId + HIDDEN_SUFFIX);
			hidden.setAttribute("name", clientId + HIDDEN_SUFFIX);
			root.appendChild(hidden);
		}
		Element root = (Element) domContext.getRootNode();
		// Without a style the map fills its parent.
		root.setAttribute("style", map.getStyle() != null ? map.getStyle() : "width: 100%; height: 100%;");

		String script = getProviderScript(map.getProvider());
		// Only providers that have a script include a library; for any other provider only its
		// name reaches the client script.
		if (script != null)
			JavascriptContext.includeLib(script, facesContext);

		JsonObject options = new JsonObject();
		options.addProperty("id", clientId);
		options.addProperty("provider", map.getProvider().name());
		options.addProperty("hiddenId", clientId + HIDDEN_SUFFIX);
		// The enclosing form's client id is sent only when there is such a form.
		UIComponent form = findForm(map);
		if (form != null)
			options.addProperty("formId", form.getClientId(facesContext));
		options.addProperty("mapType", map.getMapType().getJavascriptType());
		options.addProperty("markerStyle", map.getMarkerStyle().value());
		options.addProperty("clustering", map.isClustering());
		// The centre is sent only when both latitude and longitude are known.
		if (map.getLatitude() != null && map.getLongitude() != null) {
			options.addProperty("lat", map.getLatitude());
			options.addProperty("lng", map.getLongitude());
		}
		if (map.getBounds() != null)
			options.addProperty("bounds", map.getBounds());
		// With skipBounds set the script is told not to fit the view to the markers.
		options.addProperty("fitMarkers", !map.skipBounds);
		Gson gson = new Gson();
		options.add("markers", markers(map.getValue()));
		// The focus markers are sent once and then cleared, so the next render fits the view as
		// usual.
		if (map.focus != null) {
			options.add("focus", markers(map.focus));
			map.focus = null;
		}
		options.add("links", links(map));
		if (map.getTooltip() != null)
			options.addProperty("tooltipId", map.getTooltip().getClientId(facesContext));
		// These flags tell the script which kinds of event have a listener.
		options.addProperty("markerClick", map.getMarkerClickListener() != null);
		options.addProperty("mapClick", map.getMapClickListener() != null);
		options.addProperty("linkCreate", map.getLinkCreateListener() != null);
		JavascriptContext.addJavascriptCall(facesContext, "Dorado.map.Create(" + gson.toJson(options) + ");");
	}

	static String getProviderScript(MapProvider provider) {
		switch (provider) {
		case GOOGLE:
			return MapProvider.GOOGLE_JAVASCRIPT;
		case NOKIA:
			return MapProvider.NOKIA_JAVASCRIPT;
		default:
			return null;
		}
	}

	private static JsonArray markers(Collection<MapMarker> markers) {
		// A null collection gives an empty array, so the script always receives an array.
		JsonArray array = new JsonArray();
		if (markers == null)
			return array;
		for (MapMarker m : markers) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.getId());
			o.addProperty("title", m.getTitle());
			o.addProperty("lat", m.getLatitude());
			o.addProperty("lng", m.getLongitude());
			o.addProperty("severity", m.getSeverity());
			array.add(o);
		}
		return array;
	}

	private static JsonArray links(UIMap map) {
		JsonArray array = new JsonArray();
		if (map.getLinks() == null)
			return array;
		for (MapLink l : map.getLinks()) {
			JsonObject o = new JsonObject();
			o.addProperty("id", l.getId());
			o.addProperty("title", l.getTitle());
			o.addProperty("description", l.getDescription());
			o.addProperty("startLat", l.getStartLatitude());
			o.addProperty("startLng", l.getStartLongitude());
			o.addProperty("endLat", l.getEndLatitude());
			o.addProperty("endLng", l.getEndLongitude());
			o.addProperty("width", l.getWidth());
			// The colour is left out when the link has none.
			if (l.getColor() != null)
				o.addProperty("color", l.getColor().toHTML());
			array.add(o);
		}
		return array;
	}

	@Override
	public boolean getRendersChildren() {
		return false;
	}
}
