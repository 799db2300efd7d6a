/*
 * Builds a map UI component through a fluent API, creating the concrete map class once in the
 * constructor and writing each option straight into it. The nested provider class is the entry
 * point. It returns either a builder whose provider is picked at runtime or one fixed to a single
 * provider. Each subclass passes itself as the type parameter B, so the setters return the
 * caller's own builder type and calls can be chained. The build step attaches the stored value
 * expressions and hands back that same map instance.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.common.MapProviderManager;
import com.obviro.netview.ui.component.tooltip.IToolTip;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.maps.GMap;
import com.obviro.web.component.maps.NMap;
import com.obviro.web.component.maps.UIMap;
import com.obviro.web.component.maps.YMap;
import com.obviro.web.component.maps.events.LinkCreateEvent;
import com.obviro.web.component.maps.events.MarkerClickEvent;
import com.obviro.web.component.maps.vo.MapLink;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.vo.MapProvider;
import com.obviro.web.component.maps.vo.MapType;
import com.obviro.web.component.maps.vo.MarkerPinStyle;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * The (B) this casts are unchecked, and they hold only because every nested subclass declares
 * itself as B.
 */
@SuppressWarnings("unchecked")
public abstract class UIMapBuilder<B> extends BaseBuilder<UIMapBuilder<B>> {

	UIMap map;

	/**
	 * The map object exists from construction, so setters may be called in any order before build.
	 */
	protected UIMapBuilder(MapProvider provider, String id) {
		if (provider == MapProvider.GOOGLE) map = new GMap();
		else if (provider == MapProvider.YAHOO) map = new YMap();
		else if (provider == MapProvider.NOKIA) map = new NMap();
		map.setId(id);
	}

	public B markerStyle(MarkerPinStyle markerStyle) {
		map.setMarkerStyle(markerStyle);
		return (B) this;
	}
	
	/**
	 * The expression becomes a void method expression that takes a MarkerClickEvent, so the target
	 * method must accept that event type.
	 */
	public B markerClickListener(String expression) {
		map.setMarkerClickListener(ContextUtil.voidMethodExpression(expression, MarkerClickEvent.class));
		return (B) this;
	}
	public B linkCreateListener(String expression) {
		map.setLinkCreateListener(ContextUtil.voidMethodExpression(expression, LinkCreateEvent.class));
		return (B) this;
	}
	public B value(List<MapMarker> value) {
		map.setValue(value);
		return (B) this;
	}

	public B links(List<MapLink> value) {
		map.setLinks(value);
		return (B) this;
	}

	public B mapType(MapType mapType) {
		map.setMapType(mapType);
		return (B) this;
	}

	public B markerClustering(Boolean isEnabled) {
		map.setClustering(isEnabled);
		return (B) this;
	}
	
	/**
	 * Both coordinates are boxed, so either may be null and is passed through unchanged.
	 */
	public B position(Double latitude, Double longitude) {
		map.setLatitude(latitude);
		map.setLongitude(longitude);
		return (B) this;
	}

	/**
	 * T is chosen by the caller and the cast is erased, so a T that is not a supertype of the
	 * concrete map fails with ClassCastException where the result is assigned.
	 */
	@Override
	public <T extends UIComponent> T build() {
		this.setValueExpressions(map);
		return (T) map;
	}

	public static class UIMapBuilderProvider {

		public DynamicMapBuilder as(MapProvider provider, String id) {
			return new DynamicMapBuilder(provider, id);
		}

		/**
		 * The provider comes from MapProviderManager at the moment of the call, not when build
		 * runs.
		 */
		public DynamicMapBuilder asPortalPreferred(String id) {
			return as(MapProviderManager.getCurrentProvider(), id);
		}

		public GMapBuilder asGoogle(String id) {
			return new GMapBuilder(id);
		}

		public YMapBuilder asYahoo(String id) {
			return new YMapBuilder(id);
		}

		public NMapBuilder asNokia(String id) {
			return new NMapBuilder(id);
		}
	}

	public static class DynamicMapBuilder extends UIMapBuilder<DynamicMapBuilder> {
		public DynamicMapBuilder(MapProvider provider, String id) {
			super(provider, id);
		}
	}

	public static class GMapBuilder extends UIMapBuilder<GMapBuilder> {
		public GMapBuilder(String id) {
			super(MapProvider.GOOGLE, id);
		}

		/**
		 * Only the Google builder exposes tooltips, so the typed builder must be used to set them.
		 */
		public GMapBuilder markerToolTips(IToolTip tooltipMgr) {
			map.tooltipPanel(tooltipMgr);
			return this;
		}

	}

	public static class YMapBuilder extends UIMapBuilder<YMapBuilder> {
		public YMapBuilder(String id) {
			super(MapProvider.YAHOO, id);
		}
	}

	public static class NMapBuilder extends UIMapBuilder<NMapBuilder> {
		public NMapBuilder(String id) {
			super(MapProvider.NOKIA, id);
		}
	}

}
