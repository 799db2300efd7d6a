/*
 * Builds the general-details form for an OS image (name, description, version and, outside
 * configlet views, a driver combo and an image-type combo), with every field bound through EL
 * expressions built from the accessor string back to this object and its model. At construction it
 * loads the firmware drivers from the IOSImage service, keys them by owner code and picks a
 * selected driver. The image-type choices and multi-file support are derived from that selected
 * driver. A change in the driver combo replaces the selection and pushes its multi-file flag to
 * the owning OSImageView.
 */
package com.obviro.netview.app.osimage;

import com.obviro.ddi.deploy.model.ImageType;
import com.obviro.netview.app.osimage.functions.OSImageFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.netrestore.model.FirmwareDriverData;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class OSImageGeneral implements ICustomComponent<UIComponent> {
	private static final String VIEW_MSG_CAT = "edit.osimages";

	// INSTANCES
	private String accessor;
	private OSImageData model;
	private IMessages msg = MessageFactory.loadByType("NR_Archive");
	private IOSImage service;
	private FormLayoutBuilder.FormColumnBuilder formPanel1;
	/**
	 * Firmware drivers keyed by owner code; if two drivers share an owner code, the later one in
	 * the service list replaces the earlier.
	 */
	private Map<String, FirmwareDriverData> driverList;
	/**
	 * Driver whose image types feed getCurrentImageTypes and whose multi-file flag feeds
	 * supportsMultiFile; stays null when the service returns no drivers.
	 */
	private FirmwareDriverData selectedDriver;
	private OSImageView view;
	private boolean hidden;

	// CONSTRUCTION/CONFIGURATION
	OSImageGeneral() {
	}

	public OSImageGeneral(String accessor, OSImageData model, OSImageView osImageView) {
		this();
		this.accessor = accessor;
		this.model = model;
		this.view = osImageView;
		// Must run after model is set, because the driver choice depends on model.isNew() and
		// model.getDriverId().
		initInternal();
	}

	private void initInternal() {
		// prepare driverId to image type and selectedDriver data
		List<FirmwareDriverData> drivers = getService().getFirmwareDrivers();
		driverList = getListAsMap(drivers);
		// An existing image keeps its stored driver when that id is a key in the map. Otherwise
		// the driver whose name sorts first, ignoring case, is chosen: for names "beta" and
		// "Alpha" it picks "Alpha". The sort reorders the list returned by the service in place.
		if (!model.isNew() && driverList.containsKey(model.getDriverId())) {
			// edit mode
			selectedDriver = driverList.get(model.getDriverId());
		} else if (MapUtils.isNotEmpty(driverList)) {
			// new
			Collections.sort(drivers, new DriverComparator());
			// Reached only when the map is non-empty, so the list has at least one element.
			selectedDriver = drivers.get(0);
		}
	}

	private Map<String, FirmwareDriverData> getListAsMap(List<FirmwareDriverData> firmwareDeviceDrivers) {
		Map<String, FirmwareDriverData> map = new HashMap<String, FirmwareDriverData>();
		if (CollectionUtils.isNotEmpty(firmwareDeviceDrivers)) {
			for (FirmwareDriverData driver : firmwareDeviceDrivers) {
				map.put(driver.getOwnerCode(), driver);
			}
		}
		return map;
	}

	// PUBLIC METHODS
	@Override
	public UIComponent getComponent() {
		try {
			// Name is read-only for existing images and is checked by nameValidator on each
			// partial submit; version is read-only for configlets.
			formPanel1 = Component.formLayout().id("fsViewPanel").title(msg.get(VIEW_MSG_CAT, "general"))
					.localization(msg, VIEW_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(60)
					.addField(Component.inputText("name").readonly(!model.isNew()).immediate(true).required(true)
							.focus(model.isNew()).ve("value", EL.get(accessor, "model.imageName"), String.class)
							.partialSubmit(true).validate().callback(EL.get(accessor, "nameValidator")))
					.addField(Component.inputText("description").ve("value", EL.get(accessor, "model.description"), String.class)
							.partialSubmit(true))
					.addField(Component.inputText("version").ve("value", EL.get(accessor, "model.version"), String.class)
							.readonly(isConfiglet()).required(true).partialSubmit(true));

			// Skip drivers and imageTypes for configlets
			if (view != null && !view.isConfiglet()) {
				// drivers
				formPanel1.addField(Component.comboSelection("driver").autoSort()
								.ve("value", EL.get(accessor, "model.driverId"), String.class)
								.onChange(EL.get(accessor, "driverChanged"), true).immediate(true).partialSubmit(true)
								.style().width(180).end().items(Lists.newArrayList(driverList.values()), OSImageFunctions.drivers()));
				// imageTypes
				formPanel1.addField(Component.comboSelection("imageType").autoSort()
								.ve("value", EL.get(accessor, "model.imageType"), String.class).immediate(true)
								.partialSubmit(true).style().width(180).end().elList(EL.get(accessor, "currentImageTypes")));
			}

			// The whole panel is rendered only while isHidden() returns false.
			PanelBuilder compPanel = Component.panel().ve("rendered", EL.not(accessor, "hidden"), Boolean.class).add(formPanel1.end());
			return compPanel.build();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only when building the form threw; the caller then gets null and no component.
		return null;
	}

	public List<SelectItem> getCurrentImageTypes() {
		List<SelectItem> items = new ArrayList<SelectItem>();
		if (selectedDriver != null) {
			List<ImageType> types = selectedDriver.getImageTypes();
			// Sorts the driver's own image-type list in place by name, ignoring case, on every
			// call.
			Collections.sort(types, new ImageTypeComparator());
			if (CollectionUtils.isNotEmpty(types)) {
				for (ImageType type : types) {
					items.add(OSImageFunctions.imageType().apply(type));
				}
			} else {
				// A driver with no image types still yields one "NONE" placeholder entry. When no
				// driver is selected, the list is empty.
				items.add(new SelectItem("NONE", "< No Image Types Returned >"));
			}
		}
		return items;
	}

	public void driverChanged(ValueChangeEvent e) {
		if (e.getNewValue() == null) {
			return;
		}
		try {
			String driverId = String.valueOf(e.getNewValue());
			// The combo value is looked up as a key in the owner-code map.
			this.selectedDriver = driverList.get(driverId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even after a caught exception, so the view always receives the multi-file flag
			// of whatever selectedDriver holds at that point.
			this.view.setSupportForMultiFile(this.selectedDriver.isMultiFile());
		}
	}

	public OSImageData getModel() {
		return model;
	}

	// VALIDATORS
	public ValidationResponse nameValidator(UIComponent component, Object value) {
		// Null and empty names pass without a service call; the required check on the field covers
		// the empty case.
		if (value == null) {
			return ValidationResponse.success();
		}
		String profileName = String.valueOf(value);
		if (profileName.length() > 0) {
			// The new-image flag and oid go to the service along with the name.
			boolean isOSNameInUse = getService().isNameInUse(model.isNew(), profileName, model.getOid());
			if (isOSNameInUse) {
				return ValidationResponse.failed(msg.fetch("edit.osimages.name.in.use", profileName));
			}
			// Configlet names may contain only letters, digits, underscore, hyphen and dot:
			// "img-1.0_a" passes, while "img 1" fails because of the space.
			if (this.view != null && this.view.isConfiglet() && !profileName.matches("[_a-zA-Z0-9\\-\\.]+")) {
				return ValidationResponse.failed("Value must be Alpha-Numeric with [_-.] characters permitted.");
			}
		}
		return ValidationResponse.success();
	}

	private IOSImage getService() {
		if (service == null) {
			// Looked up once and cached for later validator and init calls.
			service = ServiceFactory.get(IOSImage.class);
		}
		return service;
	}

	/**
	 * False when no driver is selected.
	 */
	public boolean supportsMultiFile() {
		if (this.selectedDriver != null) {
			return this.selectedDriver.isMultiFile();
		}
		return false;
	}

	public boolean isValid() {
		return true;
	}

	// inner objects
	class ImageTypeComparator implements Comparator<ImageType> {
		public int compare(ImageType t1, ImageType t2) {
			return t1.getName().compareToIgnoreCase(t2.getName());
		}
	}

	class DriverComparator implements Comparator<FirmwareDriverData> {
		public int compare(FirmwareDriverData d1, FirmwareDriverData d2) {
			return d1.getName().compareToIgnoreCase(d2.getName());
		}
	}

	public boolean isHidden() { return hidden; }
	public void setHidden(boolean hidden) { this.hidden = hidden; }
	public boolean isConfiglet() { return view.isConfiglet(); }
}
