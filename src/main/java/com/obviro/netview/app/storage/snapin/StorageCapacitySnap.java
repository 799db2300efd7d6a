/*
 * Shows storage array capacity as a 3D pie chart with a total-capacity label and, unless the
 * HIDE_LEVELS_OPTION registry entry is set, category and level combos. create builds the component
 * tree and binds the chart, the total text and both change listeners through EL on accessor.
 * retrieveDiskCapacityData fills capacityData and totalCapacity from the storage service.
 * updatePieChart then turns the chosen category and level into slices in model. refresh runs both
 * steps for the handler's selection, while the combo listeners rerun only the second step on data
 * already fetched.
 */
package com.obviro.netview.app.storage.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.storage.IStorageService;
import com.obviro.nvsi.inventory.storage.model.CapacityResultParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

public class StorageCapacitySnap extends AbstractSnapinWidget {
	public static final String MSG_CAT = "snapin.arraycapacity";
	public static final String SNAP_ID = "StorageArrayCapSnpId";

	IMessages msg;
	IStorageService service;
	IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * EL base name through which the built components call back into this widget; create sets it
	 * before any expression is built.
	 */
	String accessor;

	PanelBuilder root;
	PanelBuilder chartPanel;
	ComboSelectBuilder levelsCombo;

	/**
	 * Capacity figures keyed by names such as "FREE CAPACITY", taken from the "TOTAL" entry of the
	 * service result and replaced on each fetch.
	 */
	Map<String, Float> capacityData;
	/**
	 * Created in create and afterwards only cleared and refilled in place, so the chart's value
	 * binding keeps pointing at the current slices.
	 */
	List<CapacityPieInfo> model;
	String categorySelection;
	String levelSelection;
	String totalCapacity;

	static final String CHART_CONTAINER_STYLE = "width: 500px; float: left;";

	/**
	 * Set in create when HIDE_LEVELS_OPTION is registered; it drops both combos and their labels
	 * and makes refresh chart Total/Total.
	 */
	boolean hideLevels;
	public static final String HIDE_LEVELS_OPTION = "scs_hidelevels";

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {

		this.accessor = accessor;
		this.handler = handler;
		model = Lists.newArrayList();

		msg = MessageFactory.load("localization.storage_messages");

		if (Registry.isRegistered(RegistryType.ADHOC, HIDE_LEVELS_OPTION))
			hideLevels = true;

		// Retained, unlike the category combo, because categoryChanged rewrites its items later.
		levelsCombo = Component.comboSelection("levelCombo").addItems("Total", "Assigned", "Allocated", "Unexposed")
				.onChange(EL.get(accessor, "levelChanged")).retain();
		categorySelection = "Total";
		levelSelection = "Total";

		chartPanel = Component.panel().retain();

		// The pie reads its slices from model via EL, each CapacityPieInfo supplying category as
		// the label and value as the slice size.
		chartPanel.add(Component.panel().size(280, 170).style().margin(0, 0, 0, 50).end()
				.styleCSS(CHART_CONTAINER_STYLE).add(Component.chart().pie3D("capacityPie")
						.formatString("#label : #yvalue (#percentage)").categoryField("category").dataField("value")
						.ve("value", EL.get(accessor, "model"), List.class)));

		// Two rows sit above the chart: a two-column grid with the total label and text bound to
		// totalCapacity, then a five-column grid whose four level controls are added only when
		// hideLevels is false.
		root = Component.panel()
				.add(Component.grid().cols(2).style().margin(0, 0, 10, 0).end()
						.add(Component.label().value(msg.get(MSG_CAT, "total")).style().margin(0, 5, 0, 0).end())
						.add(Component.text().ve("value", EL.get(accessor, "totalCapacity"), String.class)).<UIComponent>build())
				.add(Component.grid().cols(5)
						.add(!hideLevels, Component.label().value(msg.get(MSG_CAT, "category")))
						.add(!hideLevels,
								Component.comboSelection("categoryCombo")
										.addItems("Total", "Assigned", "Allocated", "Unexposed")
										.onChange(EL.get(accessor, "categoryChanged")).<UIComponent>build())
						.add(!hideLevels, Component.label().value(msg.get(MSG_CAT, "level")).style().margin(0, 0, 0, 50).end())
						.add(!hideLevels, levelsCombo))
				.add(chartPanel).retain();

		// With a context set, the widget charts that single entity at creation with the default
		// Total/Total selection; otherwise model stays empty until refresh.
		if (context != null) {
			retrieveDiskCapacityData(Lists.newArrayList(context.getId()));
			updatePieChart(categorySelection, levelSelection);
		}

		return root.build();
	}

	@Override
	public void refresh() {
		// A null or empty selection clears the chart and the total text instead of querying the
		// service.
		if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {
			// Refetches capacities for the current selection before redrawing, so the slices come
			// from the new fetch.
			retrieveDiskCapacityData(EntityFunctions.toOid().each(handler.getCurrentSelection()));
			// With levels hidden the combos are not shown, so the chart uses Total/Total rather
			// than the stored selections.
			if (hideLevels)
				updatePieChart("Total", "Total");
			else
				updatePieChart(categorySelection, levelSelection);
		} else {
			model.clear();
			totalCapacity = "";
		}
	}

	/**
	 * Narrows the level combo to the chosen category and the levels listed after it, and resets
	 * the level to the category itself; for example, choosing "Allocated" offers Allocated and
	 * Unexposed and charts Exposed against Unexposed capacity. A value outside the four names
	 * leaves the combo empty and levelSelection unchanged.
	 */
	public void categoryChanged(ValueChangeEvent e) {
		categorySelection = (String) e.getNewValue();
		levelsCombo.clearItems();

		if (categorySelection.equals("Total")) {
			levelsCombo.addItems("Total", "Assigned", "Allocated", "Unexposed");
			levelSelection = "Total";
		} else if (categorySelection.equals("Assigned")) {
			levelsCombo.addItems("Assigned", "Allocated", "Unexposed");
			levelSelection = "Assigned";
		} else if (categorySelection.equals("Allocated")) {
			levelsCombo.addItems("Allocated", "Unexposed");
			levelSelection = "Allocated";
		} else if (categorySelection.equals("Unexposed")) {
			levelsCombo.addItems("Unexposed");
			levelSelection = "Unexposed";
		}

		levelsCombo.build();

		updatePieChart(categorySelection, levelSelection);
	}

	/**
	 * Changes only the level; capacityData is reused, so no service call is made.
	 */
	public void levelChanged(ValueChangeEvent e) {
		levelSelection = (String) e.getNewValue();
		updatePieChart(categorySelection, levelSelection);
	}

	/**
	 * The parameters shadow the fields, so refresh can chart Total/Total without overwriting the
	 * stored choice. Each category/level pair maps to a fixed set of capacityData keys, and pairs
	 * the combos cannot produce, such as Unexposed with Total, leave model empty.
	 */
	void updatePieChart(String categorySelection, String levelSelection) {
		try {

			// Clearing first means an exception below leaves only the slices added before it.
			model.clear();

			// Filling is skipped only when no context is set and the selection is an empty list; a
			// null selection still proceeds.
			if (context != null || handler.getCurrentSelection() == null || handler.getCurrentSelection().size() > 0) {

				if (categorySelection.equals("Total")) {
					if (levelSelection.equals("Total")) {
						// capacityData.get returns a Float that is unboxed into the float
						// parameter, so a missing key throws NullPointerException, which the catch
						// below logs; with the empty map left by a failed fetch the chart ends up
						// with no slices.
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieAssigned"), capacityData.get("ASSIGNED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnassigned"), capacityData.get("UNASSIGNED CAPACITY")));
					} else if (levelSelection.equals("Assigned")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnassigned"), capacityData.get("UNASSIGNED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieFree"), capacityData.get("FREE CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieAllocated"), capacityData.get("ALLOCATED CAPACITY")));
					} else if (levelSelection.equals("Allocated")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieFree"), capacityData.get("FREE CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnexposed"), capacityData.get("UNEXPOSED CAPACITY")));
					} else if (levelSelection.equals("Unexposed")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmapped"), capacityData.get("UNMAPPED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmasked"), capacityData.get("UNMASKED CAPCAITY")));
					}
				} else if (categorySelection.equals("Assigned")) {
					if (levelSelection.equals("Assigned")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieAllocated"), capacityData.get("ALLOCATED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieFree"), capacityData.get("FREE CAPACITY")));
					} else if (levelSelection.equals("Allocated")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieFree"), capacityData.get("FREE CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnexposed"), capacityData.get("UNEXPOSED CAPACITY")));
					} else if (levelSelection.equals("Unexposed")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmapped"), capacityData.get("UNMAPPED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmasked"), capacityData.get("UNMASKED CAPCAITY")));
					}
				} else if (categorySelection.equals("Allocated")) {
					if (levelSelection.equals("Allocated")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnexposed"), capacityData.get("UNEXPOSED CAPACITY")));
					} else if (levelSelection.equals("Unexposed")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieExposed"), capacityData.get("EXPOSED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmapped"), capacityData.get("UNMAPPED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmasked"), capacityData.get("UNMASKED CAPCAITY")));
					}
				} else if (categorySelection.equals("Unexposed")) {
					if (levelSelection.equals("Unexposed")) {
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmapped"), capacityData.get("UNMAPPED CAPACITY")));
						model.add(new CapacityPieInfo(msg.get(MSG_CAT, "pieUnmasked"), capacityData.get("UNMASKED CAPCAITY")));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets both outputs first, so a failed or empty result does not leave figures from the
	 * previous selection in place.
	 */
	@SuppressWarnings("unchecked")
	void retrieveDiskCapacityData(List<String> storageArrayOIDs) {
		capacityData = null;
		totalCapacity = "";
		try {

			CapacityResultParams results = getService().getArrayCapacities(storageArrayOIDs);
			if (results.isSuccess() && results.hasCapacityData()) {
				Map<String, Map<String, Float>> dataMap = results.getCapacityData();
				// Only the "TOTAL" entry of the nested map is used. Its inner "TOTAL" key feeds
				// the label, so a value of 1024.0f becomes "1024.0 GB".
				capacityData = dataMap.get("TOTAL");
				totalCapacity = capacityData.get("TOTAL").toString() + " GB";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Guarantees capacityData is non-null after any call, even when the service call fails or
		// reports no data, so later lookups return null values instead of failing on the map
		// itself. A failed refresh leaves an empty map and an empty totalCapacity.
		if (capacityData == null)
			capacityData = Maps.newHashMap();

	}

	public String getTotalCapacity() {
		return totalCapacity;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "title");
	}

	/**
	 * Looks the service up on first use and caches it in the field for later calls.
	 */
	private IStorageService getService() {
		if (service == null) {
			service = ServiceFactory.get(IStorageService.class);
		}
		return service;
	}

	@Override
	public void setContext(IWebContext ctx) {
		this.context = ctx;
	}

	/**
	 * Returns the live list, not a copy; the chart binding reads it through this getter.
	 */
	public List<CapacityPieInfo> getModel() {
		return model;
	}

	/**
	 * One pie slice: a localized label and the matching capacity value from capacityData.
	 */
	public static class CapacityPieInfo {
		public CapacityPieInfo(String category, float value) {

			this.category = category;
			this.value = value;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}

		String category;
		float value;
	}
}
