/*
 * Lets the user pick one map position for an entity, by typing an address to geocode or by
 * clicking the map, and then saves or deletes that entity's stored coordinate through the
 * coordinate service. The constructor registers the instance under CID, so every EL expression
 * built in getComponent (address binding, search, map click, apply, delete, cancel) resolves back
 * to this object. initGeo preloads any stored coordinate into dto and into the marker list, and
 * updateCurrent always leaves exactly one marker in that list, which the map, getValue and
 * applyAction all read. Save, delete and cancel close the popup only after setPopupReference has
 * supplied it.
 */
package com.obviro.netview.app.location;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.redcell.interfaces.common.coordinate.ICoordinateService;
import com.obviro.redcell.interfaces.common.coordinate.dto.CoordinateDTO;
import com.obviro.redcell.interfaces.common.coordinate.exceptions.CoordinateException;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.maps.UIMap;
import com.obviro.web.component.maps.events.MapClickEvent;
import com.obviro.web.component.maps.geo.GeoAddress;
import com.obviro.web.component.maps.geo.GeoLocation;
import com.obviro.web.component.maps.geo.Geocoder;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings("unused")
public class GeoSelectionPanel implements ICustomComponent<UIComponent>, IPopupContext {
	
	/**
	 * Message category used for every msg lookup in this panel.
	 */
	public static final String MSG_CAT = "action.geo.location";
	
	/**
	 * Registry key that all EL.get(CID, name) bindings in getComponent point at.
	 */
	private static final String CID = "gspCntrlId";
	
	BeanEntity location;
	
	IMessages msg;
	
	IPopupPanel<?,?> popup;
	
	String address;
	
	List<MapMarker> current;
		
	UIMap map;

	ICoordinateService service;
	
	/**
	 * Stored coordinate for the entity; it is null until initGeo finds one or applyAction creates
	 * one, and whether it is null decides if the delete button renders.
	 */
	CoordinateDTO dto;
	
	private GeoSelectionPanel(BeanEntity location) {
		this.location = location;
		this.msg = MessageFactory.loadByType("Location");
		// Registration comes before initGeo, so the instance is reachable under CID before any
		// coordinate lookup runs.
		ComponentRegistry.register(CID, this);
		initGeo();
	}
	
	public static GeoSelectionPanel create(BeanEntity location) {
		return new GeoSelectionPanel(location);
	}
	
	private void initGeo() {
		this.service = ServiceFactory.get(ICoordinateService.class);
		if (this.location != null) {
			// The query takes a one-element id list; when several coordinates come back, only the
			// first becomes dto and the marker.
			List<CoordinateDTO> coords = this.service.findByEntityId(Lists.newArrayList(location.getEntityID()));
			if (CollectionUtils.isNotEmpty(coords)) {
				dto = coords.get(0);
				updateCurrent(getMarkerFromCoord(coords.get(0)));
			}
		}
	}
	
	public UIComponent getComponent() {
		
		// The time suffix gives each built map its own id; current may still be null here when the
		// entity has no stored coordinate.
		map = (UIMap) (Component.map()
				.asPortalPreferred("gmapLocate" + System.currentTimeMillis())
				.markerClustering(false)
				.value(current)
				.build());
		map.setStyle("width:500px; height:500px;");
		map.setMapClickListener(ContextUtil.voidMethodExpression(
				EL.get(CID, "onMapClick"), MapClickEvent.class)
		);
		
		return Component.panel()
			.add(Component.panel().size(500, 570)
				.add(Component.panel()
						.hoverHighlightStyle()
						.add(Component.label().value(msg.get(MSG_CAT, "search.title")))
						.add(Component.inputText("cityAddress")
								.title(msg.get(MSG_CAT, "search.tooltip"))
								.width(370)
								.ve("value", EL.get(CID, "address"), String.class)
						)
						.add(Component.button(ButtonType.SEARCH)
								.actionListener(EL.get(CID, "onSearch"))
						)
				)
				.add(Component.panel()
						.add(map)
						.styleCSS("margin-top:5px;")
				)
			)
			.add(Component.buttonGroup()
					.addApplyButton(EL.get(CID, "applyAction"))
					.addButton(Component.button(ButtonType.DEL)
							.actionListener(EL.get(CID, "onDelete"))
							.title(msg.get(MSG_CAT, "deleteTag"))
							.rendered(dto != null)
							.onClick("if (!confirm('" + msg.get(MSG_CAT, "deleteTag.confirm") + "')) return false;")
					)
					.addCancelButton(EL.get(CID, "cancelAction"))
			)
			.build();
	}
	
	public void onSearch(ActionEvent event) {
		// A null, empty or whitespace-only address does nothing.
		if (this.address != null && this.address.trim().length() > 0) {
			try {
				GeoLocation location = Geocoder.locate(GeoAddress.get(this.address), false);
				if (location != null) {
					// A search passes false to skipBounds, while a map click passes true.
					map.skipBounds(false);
					updateCurrent(getMarker(location));
					map.setValue(current);
				} else 
					Notify.getInstance().error("Could not find the specified address");
					
			} catch (IOException e) {
				// A geocoder IOException is only printed, and the marker and map stay as they
				// were.
				e.printStackTrace();
			}
		}
	}
	
	MapMarker getMarker(GeoLocation location) {
		// The title is the geocoder's formatted address, else the typed address, and it is written
		// back to address so the input shows it; if both are null the title becomes a coordinate
		// label, e.g. latitude 45.5 and longitude -73.6 give "LAT:45.5, LNG:-73.6".
		String tmp = location.getFormattedAddress() != null ? location.getFormattedAddress() : address;
		this.address = tmp;
		if (tmp == null) 
			tmp = "LAT:" + location.getLatitude() + ", LNG:" + location.getLongitude();
		return new MapMarker(tmp, location.getLatitude(), location.getLongitude(), 0);
	}
	
	MapMarker getMarkerFromCoord(CoordinateDTO location) {
		String tmp = "LAT:" + location.getLatitude() + ", LNG:" + location.getLongitude();
		return new MapMarker(tmp, location.getLatitude(), location.getLongitude(), 0);
	}
	
	public void onMapClick(MapClickEvent event) {
		map.skipBounds(true);
		// A clicked point gets a coordinate-only title and leaves the address field untouched.
		updateCurrent(new MapMarker("LAT:" + event.getLatitude() + ",LNG:" + event.getLongitude(), event.getLatitude(), event.getLongitude(), 0));
		map.setValue(current);
	}
	
	void updateCurrent(MapMarker marker) {
		// The list is created once and then cleared in place, so the same instance handed to the
		// map through setValue is reused.
		if (this.current == null) 
			this.current = Lists.newArrayList();
		else
			this.current.clear();
		this.current.add(marker);
	}
	
	public void onDelete(ActionEvent event) {
		try {
			this.service.deleteCoordinate(dto);
			// The entity's display name for the message comes from the NVManager summary, looked
			// up by entity id.
			Notify.getInstance().success(msg.fetch(MSG_CAT + ".untagged", NVManager.getInstance().getSummary().get(location.getEntityID()).getName()));
			if (popup != null) 
				popup.close();
		} catch (CoordinateException e) {
			Notify.getInstance().error(e.getMessage());
		}
	}
	
	public void applyAction(ActionEvent event) {
		// With no marker nothing is saved and the popup stays open.
		if (CollectionUtils.isEmpty(current)) {
			Notify.getInstance().error(msg.get(MSG_CAT, "errmarkertitle"), msg.get(MSG_CAT, "errmarkertext"));
			return;
		}
		
		MapMarker marker = current.get(0);
		// A new DTO gets the entity id; an existing one keeps its id, and only latitude and
		// longitude are overwritten, so the marker title is never stored.
		if (this.dto == null) {
			this.dto = new CoordinateDTO();
			this.dto.setEntityId(location.getEntityID());
		}
		this.dto.setLatitude(marker.getLatitude());
		this.dto.setLongitude(marker.getLongitude());
		
		try {
			this.service.updateCoordinate(this.dto);
			
			Notify.getInstance().success(msg.fetch(MSG_CAT + ".saved", NVManager.getInstance().getSummary().get(location.getEntityID()).getName()));
			
			if (popup != null) 
				popup.close();
		} catch (CoordinateException e) {
			Notify.getInstance().error(e.getMessage());
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void cancelAction(ActionEvent event) {
		if (this.popup != null) {
			this.popup.close();
		}
	}
	
	public GeoLocation getValue() {
		// Returns null with no marker; otherwise it builds a new GeoLocation from the first
		// marker's title and coordinates.
		if (CollectionUtils.isEmpty(current)) 
			return null;
		return new GeoLocation(current.get(0).getTitle(), current.get(0).getLatitude(), current.get(0).getLongitude());
	}
	
	public void setValue(GeoLocation geoLocation) {
		// A null location is ignored; a non-null one also overwrites address through getMarker.
		if (geoLocation != null) {
			updateCurrent(getMarker(geoLocation));
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
}
