/*
 * Lets the user show or hide each column of an entity table, then saves the result and applies it.
 * The working state is a list of RadioGroupContainer wrappers, which the positioned panel iterates
 * as "item", plus a map from attribute name to the same wrappers. This lets a button press find
 * its column by label. getBody rebuilds that state from the handler's column definitions before
 * building one row of show and hide buttons per column. Those buttons only change the wrappers.
 * applyChanges writes the wrapper flags back onto the column descriptors, stores the visible
 * attribute names as a preference, and pushes the columns to the handler when it is an
 * IDataController. resetChanges first reverts every wrapper to its column's default visibility and
 * then applies.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.composite.table.domain.IDataController;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.containers.PanelPositioned;
import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class TableColumnsPopup extends AbstractPopupPanel {

	public static final String BUTTON_SEL_CLASS = "columnButton columnButton_selected";
	public static final String MSGCAT = "action.column.popup";
	private static final long serialVersionUID = -5681271543750666686L;
	private static final int PANEL_HEIGHT = 530;
	private static final int INNER_PANEL_HEIGHT = 460;

	BeanInfo entityType;
	IDataSourceHandler<List<BeanEntity>> handler;
	IMessages msg;
	Map<String, RadioGroupContainer> descriptors;
	List<RadioGroupContainer> model;
	List<ColumnDescriptor> defaultState;

	private TableColumnsPopup(IDataSourceHandler<List<BeanEntity>> handler, BeanInfo entityType) {
		this.handler = handler;
		this.entityType = entityType;
		// These descriptors are reused by every initState call. Because apply() sets their visible
		// flag, a later rebuild starts from the last applied visibility.
		this.defaultState = handler.getColumnDefinitions();
		msg = MessageFactory.loadAppBundle();
	}

	/**
	 * The entity metadata is resolved through NVManager from the handler's parent type key.
	 */
	public static TableColumnsPopup create(IDataSourceHandler<List<BeanEntity>> handler) {
		return new TableColumnsPopup(handler, NVManager.getInstance().getBeanInfo(
		    handler.getParentTypeKey()));
	}

	private UIComponent buildAdvanceView() {
		PanelBuilder control = Component.panel()
		    .styleClass("columnCtrlPnl");
		HtmlCommandButton show = new HtmlCommandButton();
		// The label is bound to the item's attribute name, and the value holds the localized show
		// text (message 1). toggleColumn reads the label to find the column and the value to
		// decide between showing and hiding it.
		show.setValueExpression(
		    "label",
		    ContextUtil
		        .createValueExpression(EL.get("item", "name"), String.class));
		show.setValue(msg.get(MSGCAT, 1));
		show.setStyle("float:left;width:50px;height:24px;");
		show.addActionListener(ContextUtil.createActionListener(
		    String.format(
		        "#{%s.toggleColumn}",
		        getContextPath()),
		    ActionEvent.class));
		HtmlCommandButton hide = new HtmlCommandButton();
		hide.setValueExpression(
		    "label",
		    ContextUtil
		        .createValueExpression(EL.get("item", "name"), String.class));
		hide.setValue(msg.get(MSGCAT, 2));
		hide.setStyle("float:right;width:50px;height:24px;"
		    + "margin-left:10px;");
		hide.addActionListener(ContextUtil.createActionListener(
		    String.format(
		        "#{%s.toggleColumn}",
		        getContextPath()),
		    ActionEvent.class));
		// The boolean is appended to the selected class, so a visible column gets "columnButton
		// columnButton_selectedtrue" on show and "columnButton columnButton_selectedfalse" on
		// hide.
		show.setValueExpression(
		    "styleClass",
		    ContextUtil.createValueExpression(
		        String.format(
		            "%s#{item.visible}",
		            BUTTON_SEL_CLASS),
		        String.class));
		hide.setValueExpression(
		    "styleClass",
		    ContextUtil.createValueExpression(
		        String.format(
		            "%s#{not item.visible}",
		            BUTTON_SEL_CLASS),
		        String.class));
		// Each row's label takes its text and tooltip from the entity attribute whose key is the
		// item's name.
		control.add(Component.panel()
		    .styleClass("columnCtrlInnerPnl highlightPanel")
		    .add(Component.panel()
		        .style()
		        .floating(FloatType.LEFT)
		        .end()
		        .add(Component.label()
		            .ve("value",
		                String.format(
		                    "#{%s.entityType.attributes[item.name].name}",
		                    getContextPath()),
		                String.class)
		            .ve("title",
		                String.format(
		                    "#{%s.entityType.attributes[item.name].description}",
		                    getContextPath()),
		                String.class)))
		    .add(Component.panel()
		        .style()
		        .margin(Corner.RIGHT, 10)
		        .floating(FloatType.RIGHT)
		        .end()
		        .add(show)
		        .add(hide)));
		// the positioned panel iterates the model as "item"
		PanelPositioned pos = new PanelPositioned();
		pos.setId("tcpPanPos");
		pos.setVar("item");
		// With more than 11 columns, the positioned panel is given a fixed width of 515px.
		if (model.size() > 11) {
			pos.setStyle("width:515px;");
		}
		pos.setConstraint("vertical");
		pos.setValueExpression("value", ContextUtil
		    .createValueExpression(EL.get(getContextPath(), "model"), List.class));
		pos.getChildren().add(control.build());
		// The fixed height with automatic vertical overflow makes a long column list scroll inside
		// the popup.
		return Component.panel()
		    .style()
		    .height(INNER_PANEL_HEIGHT)
		    .overflow()
		    .Y(OverFlowType.AUTO)
		    .end()
		    .add(pos)
		    .build();
	}

	public List<RadioGroupContainer> getModel() {
		return model;
	}

	public BeanInfo getEntityType() {
		return entityType;
	}

	/**
	 * Visibility is set rather than flipped: the column is shown when the button's value equals
	 * message 1 and hidden otherwise. A label that matches no attribute name makes get return
	 * null, and the call throws.
	 */
	public void toggleColumn(ActionEvent event) {
		if (event.getComponent() != null) {
			HtmlCommandButton button = (HtmlCommandButton) event.getComponent();
			descriptors.get(button.getLabel()).setVisible(msg.get(MSGCAT, 1).equals(button.getValue()));
		}
	}

	public void applyChanges(ActionEvent event) {
		apply();
	}

	/**
	 * cols keeps every column in model order, while prefCols keeps only the visible names. If only
	 * "name" is visible, ["name"] is stored. If none is visible, null is stored.
	 */
	private void apply() {
		List<ColumnDescriptor> cols = Lists.newArrayList();
		List<String> prefCols = Lists.newArrayList();
		for (RadioGroupContainer rg : model) {
			rg.column.visible(rg.visible);
			if (rg.visible) {
				prefCols.add(rg.column.getAttrName());
			}
			cols.add(rg.column);
		}
		storePreference(CollectionUtils.isEmpty(prefCols) ? null : prefCols
		    .toArray(new String[0]));
		// Handlers that do not implement IDataController get only the stored preference, not a
		// column update.
		if (IDataController.class.isAssignableFrom(handler.getClass())) {
			((IDataController) handler).updateColumns(cols);
		}
	}

	public void resetChanges(ActionEvent event) {
		// Reset rebuilds with default visibility and then applies at once, so it is saved without
		// pressing Apply.
		initState(Boolean.TRUE);
		apply();
	}

	/**
	 * Any failure while saving or storing the preference is caught and ignored, so applying still
	 * continues.
	 */
	private void storePreference(String[] columns) {
		EntityTablePreferences prefs = new EntityTablePreferences();
		try {
			prefs.saveColumns(columns);
			prefs.store();
		}
		catch (Throwable e) {

		}
	}

	@Override
	public String getId() {
		// The id is the entity type's unique id with "MTC" appended, so each entity type gets a
		// distinct popup id.
		return String.format(
		    "%sMTC",
		    EntityFunctions.uniqueId().apply(entityType.getEntityType()));
	}

	@Override
	public IPopupStyle getStyle() {
		return PopupStyle.DEFAULT;
	}

	@Override
	public UIComponent getBody() {
		// Rebuilding on every getBody call discards toggles that were never applied.
		initState(Boolean.FALSE);
		return Component.panel()
		    .size(PANEL_HEIGHT, PANEL_HEIGHT)
		    .add(Component.label()
		        .value(msg.get(MSGCAT, 7)))
		    .add(buildAdvanceView())
		    .add(Component.buttonGroup()
		        .addButton(Component.button(ButtonType.APPLY)
		            .actionListener(EL.get(getContextPath(), "applyChanges")))
		        .addButton(Component.button()
		            .title(msg.get(MSGCAT, 4))
		            .actionListener(EL.get(getContextPath(), "resetChanges")))
		        .addButton(Component.button()
		            .title(msg.get(MSGCAT, 5))
		            .actionListener(EL.get(getContextPath(), "closePopup"))))
		    .build();
	}

	/**
	 * model and descriptors are replaced together and share the same wrapper objects. If two
	 * columns had the same attribute name, the map would keep only the last wrapper while the list
	 * kept both.
	 */
	private void initState(boolean toDefault) {
		model = Lists.newArrayList();
		descriptors = Maps.newHashMap();
		for (ColumnDescriptor cd : defaultState) {
			RadioGroupContainer rg = new RadioGroupContainer(cd);
			if (toDefault) {
				rg.visible = rg.column.isDefaultVisible();
			}
			model.add(rg);
			descriptors.put(
			    cd.getAttrName(),
			    rg);
		}
	}

	/**
	 * Holds a column's pending visibility, which starts from the descriptor's isVisible flag and
	 * is written back only by apply().
	 */
	public static class RadioGroupContainer {
		ColumnDescriptor column;
		boolean visible;

		public RadioGroupContainer(ColumnDescriptor column) {
			this.column = column;
			visible = column.isVisible();
		}

		public String getName() {
			return column.getAttrName();
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void toggleVisible() {
			this.visible = !this.visible;
		}
	}

	@Override
	public String getIcon() {
		return msg.get(MSGCAT, 6);
	}

	@Override
	public String getTitle() {
		// Message 0 is formatted with the entity type's name as its argument.
		return msg.get(MSGCAT, 0, new String[] { entityType.getName() });
	}
}
