/*
 * A form input that keeps a user-built list of values in an ordered map of key to label, shows
 * that map in a multi-select list box, and uses one input widget chosen when the component is
 * first built. The widget is a combo of valid values, a plain or CIDR IP address field, an entity
 * combo, or a free-text box. Plus and minus buttons call addAction and deleteAction through EL.
 * addAction reads the active widget, applies the optional validator and stores the value. For
 * combo and entity modes it also removes the value from the choices, and deleteAction puts it
 * back; when bound to a list attribute, both copy the map keys into it. Configuration must be set
 * before createComponent runs, because the widget is chosen once and the root panel is cached.
 * EditableListBuilder is a fluent builder that sets up one instance and hands it back.
 */
package com.obviro.web.component.composite;

import com.obviro.common.binder.Factory;
import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.validation.IElementValidator;
import com.obviro.ddi.view.form.validation.VText;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.faces.FacesMessages;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.ICollectionValueType;
import com.obviro.transport.attributes.type.IListAttribute;
import com.obviro.transport.attributes.type.IReferenceOIDAttribute;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputIPV4AddressExtBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * The Class EditableList. Provides support for adding/removing list of String
 * elements from a list.
 */
public class EditableList extends UIInputComposite<EditableList, ICollectionValueType<Comparable<?>, List<Comparable<?>>>> {

	/**
	 * Style classes given to the panels that wrap the plus and minus buttons.
	 */
	static final String BUTTON_CLASS = "sumselFld sumselFldES";

	String label;
	// Map structure to hold data in the list box
	Map<Comparable<?>, String> values;
	/**
	 * Optional check run in addAction on the string form of each new value; a rejected value adds
	 * an error message and is not stored.
	 */
	IEditableListValidator validator;
	/**
	 * Mode flags set by createComponent from the configuration; addAction and deleteAction branch
	 * on them to know which widget to read and which choice list to update.
	 */
	boolean isComboSelection = false;
	boolean isIpField = false;
	boolean isSubnetIpField = false;
	boolean isCidrIpField = false;
	/**
	 * Passed to the extended IP widget only when isCidrIpField is set.
	 */
	String defaultCidr;
	IPV4Mode ipMode = IPV4Mode.DEFAULT;
	boolean isOidField = false;

	/**
	 * Valid values not yet in the list, as value/label pairs. addAction removes the chosen entry
	 * and deleteAction re-adds it, and each time the list is re-sorted by label.
	 */
	private List<SelectItem> comboItems;
	private DataType dataType = DataType.STRING;
	/**
	 * Value-to-label pairs; a non-empty map switches the input to a combo, and labels for stored
	 * combo values are looked up here.
	 */
	private Map<String, String> validValues;
	private String refEntityType;
	/**
	 * Width in pixels, applied only to the free-text box and only when greater than zero.
	 */
	private int width;

	PanelBuilder root;
	/**
	 * Multi-select box whose items come from getListBoxItems through EL and whose selected keys
	 * deleteAction reads.
	 */
	HtmlSelectManyListbox listBox;

	InputTextBuilder inputBox;
	ComboSelectBuilder vvSelection;
	InputIPV4Address ipInput;
	InputIPV4AddressExtBuilder ipCidrInput;
	EntityComboSelectBuilder entityInput;
	/**
	 * Reused backing list for getListBoxItems, cleared and refilled on each call.
	 */
	List<SelectItem> items;
	/**
	 * Bound value; getCompositeValue rewrites its collection from the map keys, and the add and
	 * delete actions push keys into it when it is an IListAttribute.
	 */
	protected ICollectionValueType<Comparable<?>, List<Comparable<?>>> attrList;
	IElementValidator elemValidator;
	private Filter filter;
	/**
	 * Set only by setCompositeValue; when non-null, the entity combo is built with its controls
	 * hidden.
	 */
	IListAttribute listAttr;

	/**
	 * Instantiates a new editable list.
	 * 
	 * @param id is the id of the component
	 */
	public EditableList(String id) {
		super(id);
	}

	/**
	 * Instantiates a new editable list.
	 * 
	 * @param id the id
	 * @param binding the binding
	 */
	public EditableList(String id, String binding) {
		super(id, binding);
	}

	/**
	 * Sets the title of the list.
	 */
	@Override
	public void setTitle(String title) {
		this.label = title;
	}

	/**
	 * Used by composite framework to retrieve the value of the component at
	 * any given point in time.
	 * 
	 * @return Collection of AttributeValue attrList.
	 */
	@Override
	public ICollectionValueType<Comparable<?>, List<Comparable<?>>> getCompositeValue() {
		// Creates an AttributeListValue on first use, then empties the existing collection and
		// refills it with the map keys in insertion order. Example: values {a→a, b→b} gives [a,
		// b]; a null or empty map gives an empty collection.
		if (attrList == null)
			attrList = (ICollectionValueType<Comparable<?>, List<Comparable<?>>>) new AttributeListValue();

		if (attrList.getCollection() == null) {
			attrList.setCollection(new ArrayList<Comparable<?>>());
		} else {
			attrList.getCollection().clear();
		}

		attrList.getCollection().clear();

		if ((values != null) && (values.size() > 0)) {
			attrList.getCollection().addAll(values.keySet());
		}

		return attrList;

	}

	/**
	 * The required check runs only after the list box exists and has a non-null value, and never
	 * during a partial phase. An empty map then adds the standard REQUIRED message and returns
	 * false.
	 */
	@Override
	public boolean isValid() {
		boolean isValid = true;

		if (isRequired() && (listBox != null) && (listBox.getValue() != null) && !isPhasePartial()) {
			// Check the list box
			if (values.isEmpty()) {
				Factory.getInstance(FacesMessages.class).addError(this,
						MessageFactory.get("javax.faces.component.UIInput.REQUIRED"), MessageFactory.get("javax.faces.component.UIInput.REQUIRED"));
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Sets the value validator. Value validator can be used to validate the
	 * values being entered into the list.
	 * 
	 * @param validator the validator
	 */
	public void setValueValidator(IEditableListValidator validator) {
		this.validator = validator;
	}

	/**
	 * Reset the component.
	 */
	@Override
	public void reset() {
		// Remove all items from the list box.
		values.clear();

		// Clear input box.
		if (inputBox != null)
			inputBox.value("").build();
	}

	/**
	 * Builds the tree once and keeps it in root, so later calls return the same retained
	 * components. The widget is chosen in priority order: valid values first, then IP data type,
	 * then OWOID or MEMBERSHIP with an entity type, otherwise a text box.
	 */
	@Override
	protected UIComponent createComponent() {
		if (root == null) {
			root = Component.panel().retain().styleCSS("width:100%; margin-left:-5px; padding:0px !important;");

			String inputId = null;
			// Creates the map here so getListBoxItems and the actions have a map even when no
			// initial items were set.
			if (values == null)
				values = new LinkedHashMap<Comparable<?>, String>();

			// Create list box.
			listBox = new SelectManyBuilder(id + "Sel").size(4).retain()
					.style().margin(Corner.LEFT, 0).width(100, ValueType.PERCENT).end().elList(getEL("listBoxItems")).build();

			// Create layout for input fields.
			GridBuilder grid = Component.grid().cols(2).widthPercent(100).styleClass("editList").colAlignRight().on(0, 1).colStyle().width(16).on(1)
					.colVertAlignTop().onCols(0, 1).forAllRows();
			// Add input components
			if (validValues != null && validValues.size() > 0) {
				// The combo branch wins over the data type, so an IP list with valid values still
				// uses the combo.
				isComboSelection = true;
				comboItems = Lists.newArrayList();
				// Add valid values to combo.
				for (Map.Entry<String, String> entry : validValues.entrySet()) {
					comboItems.add(new SelectItem(entry.getKey(), entry.getValue()));
				}

				// Sorts by label before the combo is created, because the combo reads comboItems
				// through EL.
				sortSelectItems();
				vvSelection = Component.comboSelection(id + "Cmb").partialSubmit(true).autoSort().style().width(95, ValueType.PERCENT).end().elList(getEL("comboItems")).retain();

				grid.add(Component.panel().style().width(100, ValueType.PERCENT).margin(Corner.RIGHT, 2).end().add(vvSelection));
			} else if (dataType == DataType.IP) {
				isIpField = true;
				// The CIDR flag picks the extended widget, which also takes the default CIDR; both
				// IP widgets take the subnet flag and mode.
				if (!isCidrIpField) {
					ipInput = Component.ipAddress(id + "iptxtfld").isSubnet(isSubnetIpField).mode(ipMode).retain();
					grid.add(Component.panel().style().width(100, ValueType.PERCENT).margin(Corner.RIGHT, 2).end().add(ipInput));
				} else {
					ipCidrInput = Component.rc().ipAddressExtended(id + "ipExTxt").isSubnet(isSubnetIpField).cidrDefault(defaultCidr).mode(ipMode).retain();
					grid.add(Component.panel().style().width(100, ValueType.PERCENT).margin(Corner.RIGHT, 2).end().add(ipCidrInput));
				}
			} else if ((dataType == DataType.OWOID || dataType == DataType.MEMBERSHIP) && refEntityType != null) {
				// The entity combo is built before the filter is applied. The filter field holds a
				// constraint that setCompositeValue read before this widget existed.
				entityInput = Component.comboEntitySelection(id + "oidInpt").retain().entityType(refEntityType).hideControls(listAttr != null);
				grid.add(Component.panel().style().width(100, ValueType.PERCENT).margin(Corner.RIGHT, 2).end().add(entityInput.<UIComponent>build()));
				if (filter != null)
					entityInput.filter(filter);
				isOidField = true;
			} else {
				// inputId is set only in the text branch, so the error message component below is
				// added only for the text box.
				inputId = id + "Input";
				inputBox = Component.inputText(inputId).retain().style().width(95, ValueType.PERCENT).end();

				// Set tooltip.
				if ((attrList != null) && (attrList instanceof IAttribute)) {
					IAttribute al = (IAttribute) attrList;

					if ((al.getDescription() != null) && (al.getDescription().length() > 0)) {
						inputBox.title(al.getDescription());
						inputBox.styleClass("inputT1");
					}
				}

				// Set width
				if (width > 0) {
					inputBox.width(width);
				}

				// Validation
				if ((elemValidator != null) && (elemValidator.getSupportedTypes().contains(IElementValidator.ValueType.STRING))) {
					// Any validator that supports STRING is cast to VText. A common pattern type
					// is mapped to RegExpTypes by enum name; otherwise a custom regex is applied
					// if one is present.
					VText vText = (VText) elemValidator;

					if (vText.isCommonPatternType()) {
						inputBox.validate().pattern(RegExpTypes.valueOf(vText.getPatternType().name()));
					} else if (vText.getRegexPattern() != null) {
						inputBox.validate().pattern(vText.getRegexPattern());
					}
				}

				grid.add(Component.panel().style().width(100, ValueType.PERCENT).margin(Corner.RIGHT, 2).end().add(inputBox));
			}

			// Two-column grid: row one holds the input and the plus button, row two holds the list
			// box and the minus button. Both buttons partially submit to addAction and
			// deleteAction.
			grid.add(Component.panel().styleClass(BUTTON_CLASS).add(Component.button().image(ButtonImageType.PLUS).actionListener(getEL("addAction")).partialSubmit(true))).add(
					Component.panel().add(listBox)).add(Component.panel().styleClass(BUTTON_CLASS).add(Component.button().image(ButtonImageType.MINUS).actionListener(getEL("deleteAction")).partialSubmit(true)));

			root.add(grid);

			if (inputId != null) {
				root.add(Component.message(id + "errMsg").forComponent(inputId));
			}
		}

		return root.build();
	}

	/**
	 * Returns the items currently within the list box.
	 * 
	 * @return items of the list box.
	 */
	public List<SelectItem> getListBoxItems() {
		// Returns null, not an empty list, when the map is null or empty. Otherwise it rebuilds
		// the reused list from the map entries in insertion order.
		List<SelectItem> retval = null;

		if ((values != null) && (values.isEmpty() == false)) {
			if (items == null)
				items = new ArrayList<SelectItem>();
			else
				items.clear();

			for (Map.Entry<Comparable<?>, String> entry : values.entrySet()) {
				items.add(new SelectItem(entry.getKey(), entry.getValue()));
			}

			retval = items;
		}

		return retval;
	}

	/**
	 * Loads the attribute's String elements into the map. For an OWOID element type with a
	 * template, it also reads the referenced entity type and any filter constraint. The filter is
	 * applied now if the entity combo exists, and is kept for createComponent in every case.
	 */
	public void setCompositeValue(IListAttribute value) {
		this.attrList = (ICollectionValueType<Comparable<?>, List<Comparable<?>>>) value;
		this.setItems(attrList.getCollection());
		listAttr = value;

		if (value.hasTemplate() && value.getElementType() == DataType.OWOID) {
			IReferenceOIDAttribute roa = (IReferenceOIDAttribute) value.getTemplate();
			refEntityType = roa.getEntityType();
			if (roa.hasFilterConstraint()) {
				if (entityInput != null) {
					entityInput.filter(roa.getFilterContraint());
				}
				filter = roa.getFilterContraint();
			}
		}
	}

	/**
	 * Returns the combo items associated with each field.
	 * 
	 * @return combo items.
	 */
	public List<SelectItem> getComboItems() {
		return comboItems;
	}

	/**
	 * Returns the data type of the field.
	 * 
	 * @return the dataType
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Returns the valid values for the set of values.
	 * 
	 * @return the validValues
	 */
	public Map<String, String> getValidValues() {
		return validValues;
	}

	/**
	 * Gets the entity type for a OID field.
	 * 
	 * @return the refEntityType
	 */
	public String getRefEntityType() {
		return refEntityType;
	}

	/**
	 * Sets the data type for the list.
	 * 
	 * @param dataType the dataType to set
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Sets the valid values for the set. Once set, input field will contain a
	 * combo box with valid values.
	 * 
	 * @param validValues the validValues to set
	 */
	public void setValidValues(Map<String, String> validValues) {
		this.validValues = validValues;
	}

	/**
	 * Sets the valid values as a list. Once set, input field will contain a
	 * combo box with valid values.
	 * 
	 * @param validValues the validValues to set
	 */
	public void setValidValues(List<String> validValues) {
		// Each string becomes both key and label; a null list leaves the current valid values
		// unchanged. HashMap order is lost, but the combo items are sorted by label anyway.
		if (validValues != null) {
			Map<String, String> vvmap = Maps.newHashMap();
			for (String vv : validValues) {
				vvmap.put(vv, vv);
			}

			setValidValues(vvmap);
		}
	}

	/**
	 * Sets the entity type for a OID managed object field.
	 * 
	 * @param refEntityType the refEntityType to set
	 */
	public void setRefEntityType(String refEntityType) {
		this.refEntityType = refEntityType;
	}

	/**
	 * Set combo box items.
	 * 
	 * @param comboItems the comboItems to set
	 */
	public void setComboItems(List<SelectItem> comboItems) {
		this.comboItems = comboItems;
	}

	/**
	 * Reads the list box value as an Object array of selected keys, so createComponent must have
	 * run first.
	 */
	public boolean isSelected() {
		Object[] selected = (Object[]) listBox.getValue();
		return (selected != null) && (selected.length > 0);
	}

	/**
	 * Each selected key is removed from the map by its String.valueOf form, which matches the
	 * String keys stored by addAction and setItems.
	 */
	public void deleteAction(ActionEvent event) {
		if (isSelected()) {
			Object[] selected = (Object[]) listBox.getValue();

			for (Object o : selected) {
				String value = String.valueOf(o);
				values.remove(value);

				// The value goes back into the combo with its label from validValues, and the
				// combo is re-sorted.
				if (isComboSelection) {
					comboItems.add(new SelectItem(value, validValues.get(value)));
					sortSelectItems();
				} else if (isOidField) {
					// For entity mode, the summary is fetched from the NVManager summary map by
					// oid, given the oid, and added back to the entity combo.
					BeanSummary summary = NVManager.getInstance().getSummary().get(value);
					summary.setOid(value);
					entityInput.addItem(summary);
					if (comboItems != null)
						sortSelectItems();
				}
			}

			// Replaces the bound list attribute's collection with a fresh copy of the remaining
			// keys.
			if ((attrList != null) && (attrList instanceof IListAttribute))
				((IListAttribute) attrList).setCollection(Lists.newArrayList(values.keySet()));
		}
	}

	/**
	 * Reads the active widget's value according to the mode flags, then stores it if it is
	 * non-blank and accepted by the validator.
	 */
	public void addAction(ActionEvent event) {
		Object submittedVal = null;
		SelectItem selectedSummary = null;

		if (isComboSelection) {
			// Get the value from the component and insert into list box.
			submittedVal = vvSelection.getRetainedInput().getValue();

			// Remove value from combos, since it is used.
			int i = 0;
			// Linear search by value. If nothing matches, i ends equal to the size and nothing is
			// removed.
			for (SelectItem item : comboItems) {
				if (item.getValue().equals(submittedVal)) {
					break;
				}
				i++;
			}

			if (i < comboItems.size())
				comboItems.remove(i);
			sortSelectItems();
		} else if (isIpField && !isCidrIpField) {
			submittedVal = ipInput.getRetainedInput().getValue();
			// Falls back to the submitted value only when an extended IP widget also exists and
			// the plain widget has no converted value.
			if (ipCidrInput != null && submittedVal == null) {
				submittedVal = ipInput.getRetainedInput().getSubmittedValue();
			}

			String newVal = (String) submittedVal;
			if (newVal != null && newVal.contains("-1"))
				submittedVal = newVal.replaceAll("-1", "0");
		} else if (isIpField && isCidrIpField) {
			submittedVal = ipCidrInput.getValue();
			String newVal = (String) submittedVal;
			if (newVal != null && newVal.contains("-1"))
				submittedVal = newVal.replaceAll("-1", "0");
		} else if (isOidField) {
			// The selected summary's value is the oid; it is removed from the entity combo and the
			// combo re-sorted, so it cannot be picked twice.
			selectedSummary = entityInput.getSelectedSummary();
			if (selectedSummary != null) {
				submittedVal = selectedSummary.getValue();
				entityInput.removeItem((String) submittedVal);
				entityInput.sort();
			}
		} else {
			submittedVal = inputBox.getRetainedInput().getValue();
		}

		if (submittedVal != null) {
			String value = String.valueOf(submittedVal);

			// Whitespace-only input is ignored without a message.
			if (value.trim().length() > 0) {
				if ((validator != null) && (validator.isValid(value) == false)) {
					FacesMessages msg = Factory.getInstance(FacesMessages.class);
					msg.addError(this, "Invalid selection", "Rejected");
				} else {
					// The label comes from validValues in combo mode, from the selected summary in
					// entity mode, and is the value itself otherwise. Re-adding an existing key
					// overwrites its label and keeps its position.
					if (isComboSelection)
						values.put(value, validValues.get(value));
					else if (isOidField && selectedSummary != null)
						values.put(value, selectedSummary.getLabel());
					else
						values.put(value, value);

					// Empties the widget that supplied the value; combo and entity widgets are not
					// cleared here because the chosen item was already removed from them.
					if (!isComboSelection && !isIpField && !isOidField) {
						inputBox.value("");
						inputBox.style().color(WebColor.BLACK).end();
						inputBox.build();
					} else if (isIpField && !isCidrIpField) {
						ipInput.value("");
						ipInput.build();
					} else if (isIpField && isCidrIpField) {
						ipCidrInput.reset();
					}

					// When bound to a list attribute, addError(null) is called if it reports an
					// error, and then its collection is replaced with a copy of the current keys.
					if ((attrList != null) && (attrList instanceof IListAttribute)) {
						IListAttribute al = (IListAttribute) attrList;
						if (al.hasError()) {
							al.addError(null);
						}
						((IListAttribute) attrList).setCollection(Lists.newArrayList(values.keySet()));
					}
				}
			}
		}
	}

	/**
	 * Sorts the select items by label.
	 */
	private void sortSelectItems() {
		// Orders by label with String.compareTo, so an item with a null label throws a
		// NullPointerException.
		Collections.sort(comboItems, new Comparator<SelectItem>() {
			@Override
			public int compare(SelectItem item1, SelectItem item2) {
				return item1.getLabel().compareTo(item2.getLabel());
			}
		});
	}

	/**
	 * Always true; checks happen in isValid and in the validator used by addAction.
	 */
	@Override
	public boolean isValuesValid() {
		return true;
	}

	/**
	 * Adds to the existing map without clearing it. Only String elements are taken and others are
	 * skipped; a duplicate overwrites itself with the same label.
	 */
	public void setItems(List<Comparable<?>> list) {
		if (CollectionUtils.isNotEmpty(list)) {
			if (values == null)
				values = new LinkedHashMap<Comparable<?>, String>();
			for (Comparable<?> value : list) {
				if (value instanceof String)
					values.put((String) value, (String) value);
			}
		}
	}

	/**
	 * Copies all entries into the existing map, keeping their labels; an empty or null map changes
	 * nothing.
	 */
	public void setItems(Map<Comparable<?>, String> items) {
		if (MapUtils.isNotEmpty(items)) {
			if (values == null)
				values = new LinkedHashMap<Comparable<?>, String>();

			values.putAll(items);
		}
	}

	public void setSubnetProperty(boolean isSubnet) {
		this.isSubnetIpField = isSubnet;
	}

	public void setCidrIp(boolean isCidr) {
		this.isCidrIpField = isCidr;
	}

	public void setCidrDefault(String cidr) {
		this.defaultCidr = cidr;
	}

	public void setIpMode(IPV4Mode ipMode) {
		this.ipMode = ipMode;
	}

	/**
	 * Each setter forwards to the single wrapped instance, and build returns that same instance,
	 * so all configuration must happen before the framework builds its tree.
	 */
	public static class EditableListBuilder extends AbstractInputBuilder<EditableListBuilder> {
		EditableList ref;

		EditableListBuilder(String id) {
			ref = new EditableList(id);
		}

		public static EditableListBuilder create(String id) {
			return new EditableListBuilder(id);
		}

		public EditableListBuilder dataType(DataType dataType) {
			ref.setDataType(dataType);
			return this;
		}

		public EditableListBuilder elementValidator(IElementValidator elemValidator) {
			ref.elemValidator = elemValidator;
			return this;
		}

		/**
		 * Maps form element types to data types. Of these, only IPADDRESS changes the widget in
		 * createComponent; BOOL, DATE and CODED_VALUE fall through to the text box unless valid
		 * values are set.
		 */
		public EditableListBuilder dataType(ElementType type) {
			DataType dt;
			switch (type) {
				case CHECKBOX:
					dt = DataType.BOOL;
					break;

				case IPADDRESS:
					dt = DataType.IP;
					break;

				case DATE:
					dt = DataType.DATE;
					break;

				case SELECTION:
					dt = DataType.CODED_VALUE;
					break;

				default:
					dt = DataType.STRING;
					break;
			}

			ref.setDataType(dt);
			return this;
		}

		/**
		 * Unlike the IListAttribute overload, this reads no entity type or filter and leaves
		 * listAttr unset, so the entity combo keeps its controls.
		 */
		public EditableListBuilder compositeValue(AttributeListValue value) {
			ref.attrList = (ICollectionValueType<Comparable<?>, List<Comparable<?>>>) value;
			ref.setItems(ref.attrList.getCollection());
			return this;
		}

		public EditableListBuilder compositeValue(IListAttribute value) {
			ref.setCompositeValue(value);
			return this;
		}

		public EditableListBuilder entityType(String refEntityType) {
			ref.setRefEntityType(refEntityType);
			return this;
		}

		public EditableListBuilder comboItems(List<SelectItem> comboItems) {
			ref.setComboItems(comboItems);
			return this;
		}

		public EditableListBuilder title(String title) {
			ref.setTitle(title);
			return this;
		}

		public EditableListBuilder subnet(boolean isSubnet) {
			ref.setSubnetProperty(isSubnet);
			return this;
		}

		public EditableListBuilder cidr(boolean isCidr) {
			ref.setCidrIp(isCidr);
			return this;
		}

		public EditableListBuilder cidrDefault(String cidr) {
			ref.setCidrDefault(cidr);
			return this;
		}

		public EditableListBuilder ipMode(IPV4Mode ipMode) {
			ref.setIpMode(ipMode);
			return this;
		}

		@Override
		public EditableListBuilder required(boolean required) {
			ref.setRequired(required);
			return this;
		}

		public EditableListBuilder width(int pixels) {
			ref.width = pixels;
			return this;
		}

		public EditableListBuilder validValues(Map<String, String> validValues) {
			ref.setValidValues(validValues);
			return this;
		}

		public EditableListBuilder validValues(List<String> validValues) {
			ref.setValidValues(validValues);
			return this;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends UIComponent> T build() {
			// Returns the same EditableList on every call rather than creating a new one.
			return (T) ref;
		}

		@Override
		public InputType getInputType() {
			// Reports the input as a select-many type to the form layout.
			return InputType.SELECT_MANY;
		}
	}
}
