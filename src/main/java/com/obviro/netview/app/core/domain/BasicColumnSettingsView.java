/*
 * Builds a column-chooser panel for an entity table and writes the user's choices back to the
 * table's handler and to stored preferences. initState fills model with one RadioGroupContainer
 * per column: first the handler's own column definitions in their given order, then the other
 * candidate columns from the registry and the entity's attributes, sorted by name. descriptors
 * indexes the same containers by attribute name. Each row's buttons carry that attribute name as
 * their label, which is how toggleColumn, showAdvColumnSettings and invokeAction find their row.
 * toggleColumn, showAdvColumnSettings and applyChanges rely on getComponent having run first,
 * because it calls initState and builds the popup.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.domain.IDataController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.containers.PanelPositioned;
import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.ifw.html.HtmlOutputLabel;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class BasicColumnSettingsView implements ICustomComponent<UIComponent>, IActionController<ColumnDescriptor> {

	/**
	 * The EL expressions below use this name to reach the instance registered in the constructor:
	 * the model binding, the row labels and the action listeners.
	 */
	final public static String CID = "basicColSetView";
	/**
	 * Used as a prefix with an EL boolean appended. For a visible row, the show button's class
	 * becomes "columnButton columnButton_selectedtrue" and the hide button's becomes "columnButton
	 * columnButton_selectedfalse".
	 */
	final public static String BUTTON_SEL_CLASS = "columnButton columnButton_selected";
	final public static String MSGCAT = "action.column.popup";
	/**
	 * Used for both the outer panel's min-width and its height, giving a 530 by 530 pixel area.
	 * The inner scrolling panel is 460 high.
	 */
	final private static int PANEL_HEIGHT = 530;
	final private static int INNER_PANEL_HEIGHT = 460;
	/**
	 * Message numbers within MSGCAT. MSG_AUTO_WIDTH and MSG_PIXELS supply the width text in
	 * getWidthPixelsDisplay.
	 */
	final public static int MSG_AUTO_WIDTH = 9;
	final public static int MSG_SPECIFIC_WIDTH = 10;
	final public static int MSG_DEFAULT_WIDTH = 13;
	final public static int MSG_PIXELS = 11;
	
	BeanInfo entityType;
	IManagedSettingsProvider handler;
	IMessages msg;
	/**
	 * Holds the same container objects as model, keyed by attribute name, so a button label leads
	 * straight to its row.
	 */
	Map<String, RadioGroupContainer> descriptors;
	/**
	 * Display order of the rows. The positioned panel iterates it, and apply and
	 * applyAndGetChanged walk it in this order.
	 */
	List<RadioGroupContainer> model;
	/**
	 * Captured once from the handler and reread by every initState. initState writes resized
	 * widths onto these descriptors in place.
	 */
	List<ColumnDescriptor> defaultState;
	boolean isColumnsReOrdered;
	boolean isColumnsReSized;
	/**
	 * Width strings aligned by index with defaultState. A non-empty array marks the columns as
	 * resized from the start.
	 */
	String[] columnWidthsReSized;

	AdvancedColumnSettingsView advColSettingsView;
	SimplePopupBuilder ppAdvColSettings;
	boolean popupPanelVisible;
	String editKey;
	/**
	 * Widths from the candidate columns, keyed by attribute name. They are the fallback for the
	 * width label and are passed to the advanced settings view.
	 */
	Map<String, Integer> defaultColWidths;
	
	public BasicColumnSettingsView(IManagedSettingsProvider handler, BeanInfo entityType, String[] columnWidthsReSized) {
		ComponentRegistry.register(CID, this);
		this.handler = handler;
		this.entityType = entityType;
		defaultState = handler.getColumnDefinitions();
		msg = MessageFactory.loadAppBundle();
		this.columnWidthsReSized = columnWidthsReSized;
	}
	
	public static BasicColumnSettingsView create(IManagedSettingsProvider handler, BeanInfo entityType, String[] columnWidthsReSized) {
		return new BasicColumnSettingsView(handler, entityType, columnWidthsReSized);
	}
	
	@Override
	public UIComponent getComponent() {
		// Rebuilds model and descriptors on every call, so toggles not yet applied are lost. With
		// false, each row keeps the visibility its descriptor currently reports.
		initState(Boolean.FALSE);
		return Component.panel().styleCSS(String.format("min-width:%dpx;height:%dpx;", PANEL_HEIGHT, PANEL_HEIGHT))
			.add(
				Component.label().value(msg.get(MSGCAT, 7))
			)
			.add(
				buildAdvanceView()
			).build();
	}
	
	private UIComponent buildAdvanceView() {
		PanelBuilder control = Component.panel().styleClass("columnCtrlPnl");
		HtmlCommandButton show = new HtmlCommandButton();
		// The label is never shown. It holds the row's attribute name, which toggleColumn and
		// showAdvColumnSettings read back from the clicked button. Show is disabled while the row
		// is already visible, and hide while it is hidden.
		show.setValueExpression("label", ContextUtil.createValueExpression(EL.get("item", "name"), String.class));
		show.setValueExpression("disabled", ContextUtil.createValueExpression(EL.get("item", "visible"), Boolean.class));
		show.setValue(msg.get(MSGCAT, 1));
		show.setStyle("float:center;width:50px;height:24px;");
		show.addActionListener(ContextUtil.createActionListener(String.format("#{%s.toggleColumn}",CID), ActionEvent.class));

		HtmlCommandButton hide = new HtmlCommandButton();
		hide.setValueExpression("label", ContextUtil.createValueExpression(EL.get("item", "name"), String.class));
		hide.setValueExpression("disabled", ContextUtil.createValueExpression(EL.not("item", "visible"), Boolean.class));
		hide.setValue(msg.get(MSGCAT, 2));
		hide.setStyle("float:right;width:50px;height:24px;margin-left:10px;");
		hide.addActionListener(ContextUtil.createActionListener(String.format("#{%s.toggleColumn}",CID), ActionEvent.class));
		
		show.setValueExpression("styleClass", ContextUtil.createValueExpression(String.format("%s#{item.visible}",BUTTON_SEL_CLASS), String.class));
		hide.setValueExpression("styleClass", ContextUtil.createValueExpression(String.format("%s#{not item.visible}",BUTTON_SEL_CLASS), String.class));
		
		HtmlOutputLabel widthPixelsLabel = new HtmlOutputLabel();
		widthPixelsLabel.setValueExpression("value", ContextUtil.createValueExpression(EL.get("item", "widthPixelsDisplay"), String.class));
		widthPixelsLabel.setValueExpression("visible", ContextUtil.createValueExpression(EL.get("item", "visible"), Boolean.class));
		widthPixelsLabel.setTitle(msg.get(MSGCAT, 8));
		widthPixelsLabel.setStyle("float:left;vertical-align:middle;text-align:center;width:90px;margin-left:10px;margin-top:3px;");
		
		HtmlCommandButton settings = new HtmlCommandButton();
		settings.setValueExpression("label", ContextUtil.createValueExpression(EL.get("item", "name"), String.class));
		settings.setValueExpression("visible", ContextUtil.createValueExpression(EL.get("item", "visible"), Boolean.class));
		settings.setValue(msg.get(MSGCAT, 12));
		settings.setStyle("float:center;width:60px;height:24px;margin-right:10px;");
		settings.addActionListener(ContextUtil.createActionListener(String.format("#{%s.showAdvColumnSettings}",CID), ActionEvent.class));
		
			control.add(Component.panel().styleClass("columnCtrlInnerPnl highlightPanel")
					.add(Component.panel().style().floating(FloatType.LEFT).end()
							.add(
									Component.label()
									.ve("value", String.format("#{%s.entityType.attributes[item.name].name}",CID), String.class)
									.ve("title", String.format("#{%s.entityType.attributes[item.name].description}",CID), String.class)))
											
							.add(
									Component.panel().style().margin(Corner.RIGHT, 10).floating(FloatType.RIGHT).end()
									.add(widthPixelsLabel)
									.add(settings)
									.add(show))
									.add(hide));
			
			// Repeats the control panel once per model entry, exposing the entry as item to the EL
			// expressions above.
			PanelPositioned pos = new PanelPositioned();
			pos.setId("tcpPanPos");
			pos.setVar("item");
			// With 12 or more rows the list gets a fixed 550px width.
			if(model.size() > 11) {
				pos.setStyle("width:550px;");
			}
			pos.setConstraint("vertical");
			pos.setValueExpression("value", ContextUtil.createValueExpression(EL.get(CID, "model"),List.class));
			pos.getChildren().add(control.build());
			
			// Gives the popup an initial body. showAdvColumnSettings replaces this view with one
			// built for the chosen column.
			advColSettingsView = new AdvancedColumnSettingsView();
			advColSettingsView.setMesssageBundle(msg);
			
			// The popup renders only while popupPanelVisible is true. invokeAction clears that
			// flag again.
			ppAdvColSettings = Component.simplePopup("ppAdvColSettingsId").ve("rendered", EL.get(CID,"popupPanelVisible"),Boolean.class);
			ppAdvColSettings.body(advColSettingsView.getComponent());
			
		return Component.panel().style().height(INNER_PANEL_HEIGHT).overflow().Y(OverFlowType.AUTO).end()
			.add(pos)
			.add(ppAdvColSettings).build();
	}
	
	public List<RadioGroupContainer> getModel() {
		return model;
	}
	
	public BeanInfo getEntityType() {
		return entityType;
	}

	/**
	 * Both show and hide call this. The button matching the current state is disabled, so flipping
	 * the flag moves the row to the other state. The change reaches the column only in apply.
	 */
	public void toggleColumn(ActionEvent event){
		if(event.getComponent() != null) {
			HtmlCommandButton button = (HtmlCommandButton)event.getComponent();
			descriptors.get(button.getLabel()).toggleVisible();
		}
	}
	
	/**
	 * Remembers the row's attribute name in editKey so invokeAction can update the same row later.
	 * The default width is looked up by the attribute's attrName. Any failure is printed and the
	 * popup stays hidden.
	 */
	public void showAdvColumnSettings(ActionEvent event) {
		try {
			if(event.getComponent() != null) {
				HtmlCommandButton button = (HtmlCommandButton)event.getComponent();
				editKey = button.getLabel();
				ColumnDescriptor columnData = descriptors.get(editKey).getColumn();
				AttributeInfo attrInfo = entityType.getAttributes().get(editKey);
				Integer defaultColWidth = defaultColWidths.get(attrInfo.getAttrName());
				advColSettingsView = AdvancedColumnSettingsView.create(this,attrInfo.getName(), columnData, msg,defaultColWidth);
				loadPopup();
				setPopupPanelVisible(true);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Reuses the existing popup builder and replaces its header and body with the current advanced
	 * view.
	 */
	private void loadPopup() {
		ppAdvColSettings.header(null, null, msg.get(MSGCAT, "advancedTitle"));
		ppAdvColSettings.body(advColSettingsView.getComponent());
	}

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {
		this.popupPanelVisible = popupPanelVisible;
	}

	@Override
	public void invokeAction(ACTION action, ColumnDescriptor columnData) {
		try {
			switch (action) {
				case UPDATE:
					RadioGroupContainer rgc = descriptors.get(editKey);
					if(rgc != null) {
						rgc.setColumn(columnData);
						isColumnsReSized = true;
					}
					break;
	
				default:
					break;
			}
			setPopupPanelVisible(false);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public String validateAction(ACTION action, ColumnDescriptor model) { 
		return null;
	}
	
	public void applyChanges(ActionEvent event) {
		apply();
	}
	
	/**
	 * Copies each row's pending visibility onto its column. Visible attribute names are stored as
	 * the preference in model order, or null when none is visible. All columns, visible or not, go
	 * to the handler when it is an IDataController.
	 */
	private void apply() {
		List<ColumnDescriptor> cols = Lists.newArrayList();
		List<String> prefCols = Lists.newArrayList();
		for(RadioGroupContainer rg : model) {
			rg.column.visible(rg.visible);
			if(rg.visible) {
				prefCols.add(rg.column.getAttrName());	
			}
			// recording all with their visibility...
			cols.add(rg.column);
		}
		storePreference(CollectionUtils.isEmpty(prefCols) ? null : prefCols.toArray(new String[0]));
		// Tests the handler's runtime class, so handlers that do not implement IDataController
		// only get the stored preference.
		if(IDataController.class.isAssignableFrom(handler.getClass())) {
			((IDataController)handler).updateColumns(cols);
		}
	}

	/**
	 * Returns only the visible columns and stores no preference. isColumnsReOrdered is set when
	 * the visible set equals defaultState but the order differs. For example, defaults [a,b]
	 * against visible [b,a] compare equal as collections, then differ at index 0. The index loop
	 * cannot overrun, because equal collections have the same size.
	 */
	public List<ColumnDescriptor> applyAndGetChanged() {
		List<ColumnDescriptor> cols = Lists.newArrayList();
		List<String> prefCols = Lists.newArrayList();
		for(RadioGroupContainer rg : model) {
			rg.column.visible(rg.visible);
			if(rg.visible) {
				prefCols.add(rg.column.getAttrName());
				cols.add(rg.column);
			}
		}
		if(CollectionUtils.isEqualCollection(defaultState, cols)) {
			for(int i = 0;i < defaultState.size();i++) {
				if(!defaultState.get(i).getAttrName().equals(cols.get(i).getAttrName())) {
					isColumnsReOrdered = Boolean.TRUE;
					break;
				}
			}
		} else {
			return cols;
		}
		return cols;
	}

	public boolean isColumnsReOrdered() {
		return isColumnsReOrdered;
	}	
	
	public boolean isColumnsReSized() {
		return isColumnsReSized;
	}

	/**
	 * Rebuilds the rows with each column's default visibility, then applies and stores the result
	 * at once.
	 */
	public void resetChanges(ActionEvent event) {
		initState(Boolean.TRUE);
		apply();
	}
		
	/**
	 * Uses a fresh preferences object on each call. A failure to save or store is printed and
	 * swallowed, so the handler update in apply still runs.
	 */
	private void storePreference(String[] columns) {
		EntityTablePreferences prefs = new EntityTablePreferences();
		try {
			prefs.saveColumns(columns);	    
			prefs.store();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
		
	private void initState(boolean toDefault) {
		isColumnsReOrdered = Boolean.FALSE;
		model = Lists.newArrayList();
		descriptors = Maps.newHashMap();
		defaultColWidths = Maps.newHashMap();
		// Starts true whenever resized widths were supplied; invokeAction can also set it later.
		isColumnsReSized = (!ArrayUtils.isEmpty(columnWidthsReSized));
		String width = null;
		for(int index = 0;index < defaultState.size();index++) {
			ColumnDescriptor cd = defaultState.get(index);
			if(entityType.hasAttribute(cd.getAttrName())) {
				// Only indexes within the resized-widths array take a width; columns past its end
				// keep theirs.
				if(isColumnsReSized && (((columnWidthsReSized.length-1) >= index))) {
					width = columnWidthsReSized[index];
					// isNumeric accepts digits only, so "-5" or "12px" are skipped. A "0" is
					// raised to 1.
					if(StringUtils.isNotEmpty(width) && StringUtils.isNumeric(width)) {
						int widthVal = Integer.parseInt(width);
						if(widthVal < 1) {
							widthVal = 1;
						}
						cd.width(widthVal);
					}
				}
				
				// Rows for the handler's definitions keep the descriptor's own visibility unless
				// toDefault asks for the default.
				RadioGroupContainer rg = new RadioGroupContainer(cd);
				if(toDefault) {
					rg.visible = rg.column.isDefaultVisible();
				}
				model.add(rg);
				descriptors.put(cd.getAttrName(),rg);
			}
		}
		List<ColumnDescriptor> cols = null;
		// When maximized, only the FULL view columns are used. Otherwise the SUMMARY columns come
		// first, followed by FULL columns not already in that list.
		if(ContextUtil.isPortletMaximized()) {
			cols = Registry.getColumns(entityType.getEntityType(), ViewContext.FULL);
		}
		else {
			cols = Registry.getColumns(entityType.getEntityType(), ViewContext.SUMMARY); // not maximized: start from the summary view columns
			if(cols == null) {
				cols = Registry.getColumns(entityType.getEntityType(), ViewContext.FULL);	
			}
			else {
				// lets get anything not available in summary view.
				List<ColumnDescriptor> full = Registry.getColumns(entityType.getEntityType(), ViewContext.FULL);
				if(full != null) {
					for(ColumnDescriptor c : full) {
						if(!cols.contains(c)) {
							cols.add(c);
						}
					}
					full.clear();
				}
			}
		}
		// Falls back to the generic app columns when no view-specific list exists.
		if(cols == null) {
			cols = Registry.getColumnsAppGeneric(entityType.getEntityType());
		}
		// One candidate column per entity attribute, used to fill in columns the view lists lack.
		List<ColumnDescriptor> allCols = Functions.foreach(entityType.getAttributes().values(),EntityFunctions.ATTRIBUTE_TO_COLUMN,Boolean.TRUE);
		
		// A domain id of 0 means there is no domain context. DOMAIN-typed attributes are then
		// added. With an id above 0, any DOMAIN-typed column already listed is removed instead.
		long domainId = NVManager.getDomainId();
		for(ColumnDescriptor c : allCols) {
			if(!cols.contains(c)) {
				 // Hidden attributes are never added from this list.
				 if(entityType.hasAttribute(c.getAttrName()) && !entityType.getAttribute(c.getAttrName()).isPropertySet(AttributeProperty.HIDDEN)) {
					 if(DataType.DOMAIN == entityType.getAttribute(c.getAttrName()).getDataType()) {
						 if(domainId == 0) {
							 cols.add(c);
						 }
					 }
					 else {
						 cols.add(c);
					 }
				 }
			}
			else {
				// uncheck if domain context...
				if(entityType.hasAttribute(c.getAttrName())) {
					if(DataType.DOMAIN == entityType.getAttribute(c.getAttrName()).getDataType() && domainId > 0) {
						cols.remove(c);
					}
				}
			}
		}
		
		// Every candidate records its default width, including columns already in model.
		// Candidates not yet in model become extra rows, appended after the handler's columns.
		if((cols != null) && (cols.size() > 0)) {
			List<RadioGroupContainer> hidden = Lists.newArrayList();
			for(ColumnDescriptor cd : cols) {
				defaultColWidths.put(cd.getAttrName(), cd.getWidth());
				if(!descriptors.containsKey(cd.getAttrName())) {
					cd.toggleVisible(Boolean.FALSE);
					RadioGroupContainer rg = new RadioGroupContainer(cd);
					if(toDefault) {
						rg.visible = rg.column.isDefaultVisible();
					}
					hidden.add(rg);
					descriptors.put(cd.getAttrName(),rg);
				}
			}
			// Only the extra rows are sorted; the handler's columns keep their order.
			Collections.sort(hidden,new RadioGroupContainerComparator(entityType));
			model.addAll(hidden);
		}
	}
	
	/**
	 * Orders rows by the display name of their attributes. Rows with no matching attribute, or
	 * whose comparison throws, compare as equal.
	 */
	private static class RadioGroupContainerComparator implements Comparator<RadioGroupContainer> {
		BeanInfo entityType;
		
		RadioGroupContainerComparator(BeanInfo entityType) {
			this.entityType = entityType;
		}
		
		@Override
		public int compare(RadioGroupContainer r1, RadioGroupContainer r2) {
			AttributeInfo a1 = entityType.getAttribute(r1.getName());
			AttributeInfo a2 = entityType.getAttribute(r2.getName());
			try {
				if(a1 == null || a2 == null) {
					return 0;
				}
				return a1.getName().compareTo(a2.getName());
			}
			catch(Throwable t) {
				// skip for now..., but blow trace
				t.printStackTrace();
				return 0;
			}
		}	
	}
	
	
	/**
	 * Non-static, so getWidthPixelsDisplay can read the outer msg and defaultColWidths. visible is
	 * the pending choice, separate from the column's own flag until apply copies it.
	 */
	public class RadioGroupContainer {
		ColumnDescriptor column;
		boolean visible;
		
		public RadioGroupContainer(ColumnDescriptor column) {
			this.column = column;
			this.visible = column.isVisible();
		}
		
		public String getName() {
			return this.column.getAttrName();
		}
		
		public boolean isVisible() {
			return this.visible;
		}
		
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		
		public void toggleVisible() {
			this.visible = !visible;
		}

		public ColumnDescriptor getColumn() {
			return column;
		}

		public void setColumn(ColumnDescriptor column) {
			this.column = column;
		}
		
		/**
		 * A width of 120 gives " 120 " plus the pixels text. A width of 0 with a default of 80
		 * gives " 80 " plus the pixels text. When neither is above 0, the auto-width text is used.
		 */
		public String getWidthPixelsDisplay() {
			Integer widthPixels = column.getWidth();
			String retval = "";
			Integer defaultWidth = defaultColWidths.get(column.getAttrName());
			if(widthPixels > 0){
				retval += (" " + widthPixels + " " + msg.get(MSGCAT, MSG_PIXELS));
			}
			else if((defaultWidth != null) && (defaultWidth > 0)) {
				retval += (" " + defaultWidth + " " + msg.get(MSGCAT, MSG_PIXELS));
			}
			else {
				retval += (msg.get(MSGCAT, MSG_AUTO_WIDTH));
			}
			return retval;
		}
	}
}
