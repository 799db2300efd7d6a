/*
 * Builds and runs a JSF edit form for one APMDashboardViewComponent. The form has a general tab
 * (title, component type, monitor, attribute and per-type options), a targets tab with a table of
 * entities, and an attributes tab with a dual child list. create registers the instance under its
 * EL name and calls initialize, which fills the monitor list and the combos. setModel must run
 * before getComponent, because getComponent reads the model and setModel builds the dual child
 * list. Type changes, monitor changes, popup selections and table deletes rewrite the shared
 * model, tableModel, itemsAvailable, itemsSelected and attrComboItems, and the EL bindings read
 * these back on each render. saveAction copies the table order and the chosen attributes into the
 * model, validates, and passes the model to the action listener as ADD or UPDATE.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs.ComponentType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView.EntitySelectionViewBuilder;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent.Type;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.model.MonitorAttributeDef;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.composite.DualChildListBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Serves as the EL controller behind every binding in the form, and also receives the results of
 * entity and monitor selection popups through selectionApplied.
 */
public class DashboardComponentEditPanel implements ICustomComponent<UIComponent>, IController, IEntitySelectorListener
{
	private static Log LOG = Logger.getLogger(DashboardComponentEditPanel.class);
	/**
	 * EL name that every binding here resolves against; create registers the instance under this
	 * name, so only one editor is reachable through it at a time.
	 */
	private static final String CONTROLLER = "dashCompEditView";
	/**
	 * Format for bindings onto model properties; getAttributeEL turns "title" into an expression
	 * for model.title on this controller.
	 */
	private static final String ATTR_EL = "model.%s";
	/**
	 * Suffix stripped from selected attribute values in saveAction, and the value and label of the
	 * extra child row offered under composite attributes.
	 */
	private static final String OVERALL = "overall";
	/**
	 * Placed between the encoded monitor id and "MonitorTargets" when createTargetTypeName builds
	 * a target entity type.
	 */
	private static final String TRENDABLE_KLUDGE_DELIM = "+";
	private static final String VIEW_MSG_CAT = "dash.comp.edit";
	private static final String COMPTYPE_MSG_CAT = "dash.comp.type";
	/**
	 * When the monitor map passed to create has more entries than this, the combo is not filled
	 * and the popup-based monitor picker is rendered instead.
	 */
	private static final int MAX_MONITOR_COMBO_SIZE = 20;

	/**
	 * Replacement codes applied in createTargetTypeName, one for each character that is swapped
	 * out of the monitor id.
	 */
	private static final String AT_SIGN_CODE = "_a_";
	private static final String CARAT_CODE = "_c_";
	private static final String QUESTION_CODE = "_q_";
	private static final String LEFTPAREN_CODE = "_lp_";
	private static final String RIGHTPAREN_CODE = "_rp_";

	/**
	 * Fetched from ServiceFactory on first use by getDashboardService; perfService below works the
	 * same way through getPerformanceService.
	 */
	private IDashboardService dashService;
	private IPerformance perfService;

	/**
	 * Single-select builders that are rebuilt each time the summary picker or the monitor picker
	 * opens the shared popup.
	 */
	private EntitySelectionViewBuilder eqEntitySelector;
	private EntitySelectionViewBuilder monitorSelector;
	private PanelBuilder rootPanel;
	private IMessages msg;
	/**
	 * Component being edited. setModel assigns it, most getters and setters read through it, and
	 * saveAction hands it to the action listener.
	 */
	private APMDashboardViewComponent model;

	private ComboSelectBuilder typeCombo;
	private ComboSelectBuilder attrCombo;
	private ComboSelectBuilder monitorCombo;
	/**
	 * Attributes tab list. setModel rebuilds it for each model; later handlers push new
	 * itemsAvailable and itemsSelected into it, and saveAction reads its selected items.
	 */
	private DualChildListBuilder dcl;

	/**
	 * Drives nearly every rendered and disabled flag. setModel takes it from the model with NONE
	 * mapped to LINE, the type combo changes it, and saveAction writes it back.
	 */
	private ComponentType componentType;

	/**
	 * summarySelection shows the single target for DIAL and the group for AT_RISK_CHILDREN;
	 * monitorSelection shows the monitor when the monitor picker panel replaces the combo.
	 */
	private SummarySelection summarySelection;
	private SummarySelection monitorSelection;
	/**
	 * Single attribute for DIAL, AT_RISK, AT_RISK_CHILDREN and TOP_TABLE, saved as the only
	 * attribute id; updateAttrComboList resets it from the model's first attribute.
	 */
	private String selectedAttr = "";
	/**
	 * One popup shared by the entity, summary and monitor pickers; each opener swaps its body and
	 * the flags below decide whether it renders.
	 */
	private SimplePopupBuilder popupPanel;

	/**
	 * Each opener sets one of these flags and clears the other two. selectionApplied clears all
	 * three when it finishes, which hides the popup.
	 */
	private boolean isAddEntity = false;
	private boolean isSelectEntity = false;
	private boolean isSelectMonitor = false;
	private EntitySelectionViewBuilder selectionView;

	/**
	 * Value shown in the percentile spinner; it reaches the model only through setShowPercentile,
	 * and only while the checkbox is checked.
	 */
	private Integer spinnerValue = 95;
	private boolean isPercentileChecked = false;

	/**
	 * Decided once in initialize from the monitor count; getComponent uses it to choose between
	 * the monitor combo and the picker composite.
	 */
	private boolean monitorPnlRendered = false;
	private boolean attributeTabDisabled;

	/**
	 * Attribute definitions from the last successful getAttributeDefs call in updateAttributeList;
	 * updateCompositeSeries builds the list items from them.
	 */
	private List<MonitorAttributeDef> attributeDefs = Lists.newArrayList();

	/**
	 * One map per target row with keys "summary" (display name) and "entityID". Its row order is
	 * the entity order that saveAction stores.
	 */
	protected List<Map<String, Comparable<?>>> tableModel;

	/**
	 * Set by updateOverall before each series rebuild; when false, no overall row is offered or
	 * selected for composite attributes.
	 */
	private boolean allowOverall = true;
	/**
	 * Read once from the dashboard service in initialize; it is one of the conditions for showing
	 * the tosValue field.
	 */
	private boolean tosEnabled = false;
	/**
	 * Monitor type id of the current monitor, set by updateMonitorType and cleared when
	 * AT_RISK_CHILDREN drops the monitor; isTosRendered reads it.
	 */
	private String monitorType = null;
	/**
	 * Maps each parent attribute item to its child series items, or to null for a leaf. The dual
	 * child list shows these as available entries.
	 */
	Map<SelectItem, List<SelectItem>> itemsAvailable;
	List<SelectItem> itemsSelected;
	List<SelectItem> attrComboItems;
	List<SelectItem> monitorItems;
	/**
	 * setModel assigns it: a new APMDateRange for new components, otherwise whatever getRange
	 * rebuilds from the model. It stays null when the stored timespan type is neither 1 nor 2, and
	 * then setRange leaves the model's range fields alone.
	 */
	APMDateRange dateRange = null;
	IActionController<APMDashboardViewComponent> actionListener;
	/**
	 * ADD for a new component and UPDATE otherwise, set in setModel and passed with the model on
	 * save.
	 */
	IActionController.ACTION action;

	/**
	 * Registers a new editor under the controller name and initializes it with the listener and
	 * the monitor summaries; the caller must still call setModel.
	 */
	public static DashboardComponentEditPanel create(IActionController<APMDashboardViewComponent> actionListener,
		Map<String, BeanSummary> monitors)
	{
		DashboardComponentEditPanel view = ComponentRegistry.register(CONTROLLER, new DashboardComponentEditPanel());
		view.initialize(actionListener, monitors);
		return view;
	}

	/**
	 * Opens the popup with a multi-select panel for the target type derived from the current
	 * monitor, with the model's entities preselected. PIE also allows equipment groups. Nothing
	 * happens when no monitor is set. The chosen entities arrive in selectionApplied.
	 */
	public void addEntityAction(ActionEvent e)
	{
		try
		{
			String monitorOID = model.getMonitorOID();
			if (monitorOID != null)
			{
				String entityType = createTargetTypeName(monitorOID);
				List<String> types = Lists.newArrayList(entityType);
				if (componentType == ComponentType.PIE)
					types.add("RC_EquipmentGroup");
				// Two target types use the list overload of the selection panel; a single type
				// uses the string overload.
				if (types.size() > 1)
					selectionView = Component.entitySelectionPanel(types).multiSelect(true).listener(this);
				else
					selectionView = Component.entitySelectionPanel(types.get(0)).multiSelect(true).listener(this);

				// A copy is passed so the picker's selection list is not the model's own list.
				selectionView.currentSelection(Lists.newArrayList(model.getEntityIDs()));
				selectionView.usedInPopup(true);
				popupPanel.headerRemove();
				popupPanel.body(selectionView);
				// Add mode, unlike the summary picker, makes selectionApplied append to the entity
				// list instead of replacing it.
				isSelectEntity = false;
				isSelectMonitor = false;
				isAddEntity = true;
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Tells the listener to cancel, passing the unsaved model; a missing listener makes this a
	 * no-op.
	 */
	public void cancelAction(ActionEvent event)
	{
		try
		{
			if (actionListener != null)
				actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
		} catch (Throwable t)
		{
			LOG.error("Exception saving monitor", t);
		}
	}

	public void entityChanged(ValueChangeEvent e)
	{
	}

	/**
	 * Maps the model's 0/1 order onto radio values 1/2: a stored 0 shows as 1 (ascending) and a
	 * stored 1 as 2 (descending). Without a model the radio shows 2. setAtRiskOrder maps back.
	 */
	public int getAtRiskOrder()
	{
		if (model != null)
			return model.getAtRiskOrder() + 1;
		return 2;
	}

	/**
	 * @return the composite panel
	 */
	public PanelBuilder getComboComponent()
	{
		//@formatter:off
		return Component
				.panel()
				.add(
						Component
								.grid()
								.cols(2)
								.add(Component
										.checkbox("percentile")
										.onChange(EL.get(CONTROLLER, "onChecked"))
										.ve("value", getEL("showPercentile"),
												Boolean.class)
								).add(Component.spinner("spinner")
												.style().margin(Corner.LEFT, 15).end()
												.stepFactor(1).min(0).max(100)
												.styleCSS("width:25px")
												.ve("value",getEL("spinnerValue"),Integer.class)
												.ve("rendered", getEL("renderSpinner"), Boolean.class))
				);
		//@formatter:on
	}

	/**
	 * Builds the builder tree once and keeps it in rootPanel (marked retain); later calls only
	 * build it again. An exception while assembling replaces the whole form with an error label,
	 * and a failure in build is logged and returns null.
	 */
	@Override
	public UIComponent getComponent()
	{
		if (rootPanel == null)
		{
			try
			{
				// The summary picker starts on the model's first entity, when it has any.
				summarySelection = new SummarySelection("summarySel", null, EL.get(getELName(), "onSummarySelection"),
					40);
				if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
					summarySelection.setOID(model.getEntityIDs().get(0));

				monitorSelection = new SummarySelection("monitorSel", null, EL.get(getELName(), "onMonitorSelection"),
					40);
				// The monitor type is loaded here so that isTosRendered is correct on the first
				// render.
				monitorSelection.setOID(model.getMonitorOID());
				updateMonitorType(model.getMonitorOID());
				monitorSelection.setWidth("295");

				// @formatter:off
               PanelBuilder generalPanel = Component
                               .panel()
                               .style().height(150).end()
                               .add(Component.formLayout().id("genLayout")
                                               .localization(msg, VIEW_MSG_CAT)
                                               .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                                               .hideHints(true)
                                               .column().widthPercent(45)
                                                             .addField(Component.inputText("title").focus(true).ve("required", EL.not(getELName(), "popupPanelVisible"), Boolean.class)
                                                                             .ve("value", getAttributeEL("title"), String.class))
                                                             .addField(typeCombo)
                                                             .addField(!isMonitorPnlRendered(), monitorCombo)
                                                             .addField(isMonitorPnlRendered(), Component
                                                                             .composite("monitorID", getMonitorComposite())
                                                                             .style().widthPercent(100).end())
                                                             .addField(attrCombo)
                                               .end()
                                               .column().widthPercent(55)
                                                             .addField(Component.checkbox("showTitle").style().margin(Corner.LEFT, 5).end()
                                                                             .ve("value", getAttributeEL("showTitle"), Boolean.class))
                                                             .addField(Component.spinner("minChartValue").stepFactor(1).min(0).max(1E07)
                                                                             .ve("value", getAttributeEL("minChartValue"), Double.class)
                                                                             .ve("rendered", getEL("dial"), Boolean.class))
                                                             .addField(Component.spinner("maxChartValue").stepFactor(1).min(0).max(1E07)
                                                                             .ve("value", getAttributeEL("maxChartValue"), Double.class)
                                                                             .ve("rendered", getEL("dial"), Boolean.class))
                                                             .addField(Component.spinner("maxCount")
                                                                             .stepFactor(1).min(1).max(20).ve("value", getEL("maxCount"), Integer.class)
                                                                             .ve("rendered", getEL("atRisk"), Boolean.class)
                                                             )
                                                             .addField(Component.radioSelect("radOrder").id("order").layout(RadioLayout.LINE_DIRECTION)
                                                                             .ve("value", getEL("atRiskOrder"), Integer.class)
                                                                             .partialSubmit(true)
                                                                             .immediate(true)
                                                                             .addItem(1, msg.get(VIEW_MSG_CAT, "ascending"))
                                                                             .addItem(2, msg.get(VIEW_MSG_CAT, "descending"))
                                                                             .ve("rendered", getEL("showOrder"), Boolean.class))
                                                             .addField(Component.composite("summaryPnl", getComposite()).style()
                                                                             .widthPercent(100).end()
                                                                             .ve("rendered", getEL("summaryPnlRendered"), Boolean.class))
                                                             .addField(Component.checkbox("aggregateData").style().margin(Corner.LEFT, 5).end()
                                                                             .ve("value", getAttributeEL("aggregateData"), Boolean.class)
                                                                             .ve("rendered", getEL("aggregateRendered"), Boolean.class))
                                                             .addField(Component.composite("showPercentile", getComboComponent())
                                                                         .ve("rendered", getEL("percentileRendered"), Boolean.class))
                                                             .addField(Component.inputText("tosValue")
                                                            		 .ve("rendered", getEL("tosRendered"), Boolean.class)
                                                                     .ve("value", getAttributeEL("tosValue"), String.class))
                                               .end());

               // The popup renders only while isPopupPanelVisible is true, that is, while an add,
               // summary or monitor selection is in progress.
               popupPanel = Component
                            .simplePopup("dashCompEdPopPanId")
                            .ve("rendered", this, "popupPanelVisible", Boolean.class);
              
               // The general tab is always present. The second tabset (targets and attributes)
               // renders only for types that take a list of targets, per isTabsetRendered.
               PanelBuilder compPanel = Component.panel()
                               .id("dashCompEditPanel")
                               .style()                              
                               .height(500)
                               .end()
                               					.add(Component.tabset().tabsTop()
                               						.add(Component.tab().label(msg.get(VIEW_MSG_CAT, "general")).add(generalPanel)))
                               					.add(Component.panel()
                               										.add(Component.tabset().tabsTop()
                               										.ve("rendered", getEL("tabsetRendered"), Boolean.class)
	                               										.add(Component.tab().label(msg.get(VIEW_MSG_CAT, "targets"))
	                               												.ve("disabled", getEL("entityTabDisabled"), Boolean.class)
	                               												    .add(Component.panelBar().itemGroup().orientation(BarGroup.Orientation.RIGHT)
                               							   				 						.add(Component.button(ButtonType.ADD)
                               															 .partialSubmit(true)
                               															 .actionListener(getEL("addEntityAction"))
                               															 .ve("disabled", getEL("addButtonDisabled"), Boolean.class))
                               													.add(Component.button()
                               															 .titleButton(msg.get(VIEW_MSG_CAT, "removeAllBtn"), true, getEL("removeAllEntitiesAction"), null))
                               													.end()
                               												)
	                               											.add(Component.table().map("entityTable")
	                               					                        	              .paginated(5)
	                               					                                          .column("summary", msg.get(VIEW_MSG_CAT, "target"), UserColumnFunctions.summary("entityID"))
	                               					                                          .column("entityID", MessageFactory.get("tablecolumn.action"),
	                               					                                                                  UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"), CellButton.DELETE), 70)
	                               					                                          .dataModel(tableModel))
	                               										)
	                               										.add(Component.tab()
	                               												.ve("disabled", getEL("attributeTabDisabled"), Boolean.class)
	                               												.label(msg.get(VIEW_MSG_CAT, "attrs"))
	                               												.add(Component.panel().add(dcl)))
                               							)
                               );

               // The popup sits in its own absolutely positioned panel ahead of the tabs, and the
               // save and cancel buttons follow them.
               rootPanel = Component.panel().retain()
                            	.add(Component.panel()
                            			.add(Component.panel().styleCSS("position:absolute;")
                            				.add(popupPanel))
                            			.add(compPanel))
                            	.add(getButtonPanel());
				// @formatter:on
			} catch (Throwable e)
			{
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		try
		{
			return rootPanel.build();
		} catch (Throwable t)
		{
			LOG.error("Error building edit panel", t);
			return null;
		}
	}

	/**
	 * Exposes the enum name as the combo value; setComponentTypeSelection parses it back with
	 * valueOf.
	 */
	public String getComponentTypeSelection()
	{
		return componentType.toString();
	}

	/**
	 * Backing list for the attribute combo. updateAttrComboList clears and refills this same list
	 * object, so the binding sees the new items.
	 */
	public List<SelectItem> getCurrentAttrTypes()
	{
		return attrComboItems;
	}

	public Integer getSpinnerValue()
	{
		return spinnerValue;
	}

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	/**
	 * Falls back to 5 when there is no model or reading fails; setModel also stores 5 into models
	 * whose count is not positive.
	 */
	public Integer getMaxCount()
	{
		try
		{
			if (model != null)
				return model.getAtRiskMaxCount();
		} catch (Exception e)
		{
			LOG.error("Exception getting max count", e);
		}

		return 5;
	}

	public APMDashboardViewComponent getModel()
	{
		return model;
	}

	public List<SelectItem> getMonitorItems()
	{
		return monitorItems;
	}

	/**
	 * Returns the same list as getMonitorItems.
	 */
	public List<SelectItem> getMonitors()
	{
		return monitorItems;
	}

	public String getSelectedAttr()
	{
		return selectedAttr;
	}

	/**
	 * Adding targets needs a monitor, because addEntityAction derives the target type from the
	 * monitor id.
	 */
	public boolean isAddButtonDisabled()
	{
		if (model != null && model.getMonitorOID() != null)
			return false;
		return true;
	}

	/**
	 * @return true if the aggregate checkbox can be rendered
	 */
	public boolean isAggregateRendered()
	{
		switch (componentType)
		{
		case LINE:
		case BAR:
			return false;
		default:
			break;
		}

		return false;
	}

	/**
	 * Types that show the max-count spinner.
	 */
	public boolean isAtRisk()
	{
		return componentType == ComponentType.AT_RISK || componentType == ComponentType.AT_RISK_CHILDREN || componentType == ComponentType.TOP_TABLE;
	}

	public boolean isDial()
	{
		return componentType == ComponentType.DIAL;
	}

	/**
	 * Types that take no list of targets: DIAL uses the summary picker, and the at-risk and
	 * top-table types pick nothing or a group. Besides disabling the tab, this makes
	 * updateCompositeSeries return early and stops monitorChanged from clearing targets.
	 */
	public boolean isEntityTabDisabled()
	{
		switch (componentType)
		{
		case NONE:
		case DIAL:
		case AT_RISK:
		case AT_RISK_CHILDREN:
		case TOP_TABLE:
			return true;
		default:
			return false;
		}
	}

	public boolean isAttributeTabDisabled()
	{
		return attributeTabDisabled;
	}

	public void setAttributeTabDisabled(boolean disabled)
	{
		this.attributeTabDisabled = disabled;
	}

	public boolean isMonitorPnlRendered()
	{
		return monitorPnlRendered;
	}

	public void setMonitorPnlRendered(boolean rendered)
	{
		this.monitorPnlRendered = rendered;
	}

	/**
	 * Non-short-circuit OR over the three popup-mode flags; the popup's rendered binding reads it.
	 */
	public boolean isPopupPanelVisible()
	{
		return isAddEntity | isSelectEntity | isSelectMonitor;
	}

	/**
	 * AT_RISK_CHILDREN takes its attributes from the selected group rather than a monitor, so the
	 * monitor input is hidden for that type only.
	 */
	public boolean isRenderMonitor()
	{
		return componentType != ComponentType.AT_RISK_CHILDREN;
	}

	public boolean isRenderSpinner()
	{
		return isPercentileChecked;
	}

	/**
	 * Single-attribute types. Besides rendering the combo, this gates updateAttrComboList, which
	 * returns at once for the other types.
	 */
	public boolean isShowAttrCombo()
	{
		switch (componentType)
		{
		case DIAL:
		case AT_RISK:
		case AT_RISK_CHILDREN:
		case TOP_TABLE:
			return true;

		default:
			return false;
		}
	}

	public boolean isShowOrder()
	{
		return componentType == ComponentType.AT_RISK || componentType == ComponentType.AT_RISK_CHILDREN;
	}

	/**
	 * A getter with side effects. A stored percentile such as 90 turns the checkbox state on and
	 * loads 90 into the spinner every time it runs, while a stored 0 leaves both as they were.
	 * setShowPercentile writes the state back to the model on save.
	 */
	public boolean isShowPercentile()
	{
		if (model != null && model.getPercentile() > 0)
		{
			isPercentileChecked = true;
			spinnerValue = model.getPercentile();
		}

		return isPercentileChecked;
	}

	/**
	 * Besides deciding whether the summary panel renders, it moves the summary picker to the first
	 * entity for DIAL and AT_RISK_CHILDREN on every call.
	 */
	public boolean isSummaryPnlRendered()
	{
		switch (componentType)
		{
		case DIAL:
			if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
				summarySelection.setOID(model.getEntityIDs().get(0));
			return true;
		case AT_RISK_CHILDREN:
			if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
				summarySelection.setOID(model.getEntityIDs().get(0));
			return true;
		}

		return false;
	}

	/**
	 * Percentile options render for LINE and AT_RISK only.
	 */
	public boolean isPercentileRendered()
	{
		return componentType.equals(ComponentType.LINE) || componentType.equals(ComponentType.AT_RISK);
	}

	/**
	 * The tosValue field needs all of these: TOS enabled on the service, a monitor type containing
	 * "IPSLAMonitor", and a LINE component.
	 */
	public boolean isTosRendered()
	{
		return (tosEnabled && monitorType != null && monitorType.contains("IPSLAMonitor") && componentType.equals(ComponentType.LINE));
	}

	/**
	 * Shows the targets and attributes tabset for the same types whose targets tab is enabled in
	 * isEntityTabDisabled.
	 */
	public boolean isTabsetRendered()
	{
		switch (componentType)
		{
		case NONE:
		case DIAL:
		case AT_RISK:
		case AT_RISK_CHILDREN:
		case TOP_TABLE:
			return false;

		default:
			return true;
		}
	}

	public boolean isTopTalkers()
	{
		return componentType == ComponentType.AT_RISK;
	}

	/**
	 * Handles a change in the monitor combo; a null new value is ignored.
	 */
	public void monitorChanged(ValueChangeEvent e)
	{
		if (e.getNewValue() != null)
		{
			String monitorOID = String.valueOf(e.getNewValue());
			monitorChanged(monitorOID);
		}
	}

	public void onChecked(ValueChangeEvent e)
	{

	}

	/**
	 * Clears the summary picker's entity; the model's entity list is left as it is.
	 */
	public void onSubjectRemove(ActionEvent e)
	{
		summarySelection.setOID(null);
	}

	/**
	 * Opens a single-select popup for the summary target. AT_RISK_CHILDREN offers
	 * "EquipmentManager" entities; DIAL offers the current monitor's target type and passes null
	 * when no monitor is set. Every other type does nothing.
	 */
	public void onSummarySelection(ActionEvent e)
	{
		String entityType = null;
		if ((componentType == ComponentType.DIAL) || (componentType == ComponentType.AT_RISK_CHILDREN))
		{
			if (componentType == ComponentType.AT_RISK_CHILDREN)
			{
				entityType = "EquipmentManager";
			} else
			{
				String monitorOID = model.getMonitorOID();
				updateMonitorType(monitorOID);
				if (monitorOID != null)
					entityType = createTargetTypeName(model.getMonitorOID());
			}

			eqEntitySelector = Component.entitySelectionPanel(entityType).listener(this).multiSelect(false);
			eqEntitySelector.usedInPopup(true);
			// The popup body gets a built component here, while addEntityAction passes the
			// builder.
			popupPanel.body(eqEntitySelector.<UIComponent>build());
			isAddEntity = false;
			isSelectMonitor = false;
			isSelectEntity = true;
		}
	}

	/**
	 * Opens a single-select popup over "PMMonitor" entities; selectionApplied recognises this
	 * result by that entity type.
	 */
	public void onMonitorSelection(ActionEvent e)
	{
		monitorSelector = Component.entitySelectionPanel("PMMonitor").listener(this).multiSelect(false);
		monitorSelector.usedInPopup(true);
		popupPanel.body(monitorSelector.<UIComponent>build());
		isAddEntity = false;
		isSelectEntity = false;
		isSelectMonitor = true;
	}

	/**
	 * Empties both the model's entity list and the table rows so the two stay in step; errors are
	 * printed rather than propagated.
	 */
	public void removeAllEntitiesAction(ActionEvent e)
	{
		try
		{
			model.getEntityIDs().clear();
			tableModel.clear();
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Saves the edited component. Returns without saving if validation fails.
	 */
	public void saveAction(ActionEvent event)
	{
		// The checkbox and spinner state reaches the model first, before validation can return.
		setShowPercentile(isPercentileChecked);

		List<String> entityIDs = getEntityIDsByOrder();

		// Replaces the model's entities with the table order. Because this happens before
		// validate, a rejected save still leaves the reordered list in the model.
		model.getEntityIDs().clear();
		model.setEntityIDs(entityIDs);

		if (!validate())
			return;

		try
		{
			if (componentType != ComponentType.AT_RISK_CHILDREN)
			{
			}

			// Writes the range only when dateRange is not null; otherwise the stored range fields
			// stay as they were.
			setRange(model, dateRange);

			model.setComponentType(componentType);

			// update the attributes to monitor
			List<String> attrs = Lists.newArrayList();
			// A selected value ending in "overall", for example "cpu~overall", is saved as "cpu~",
			// the form that updateCompositeSeries later recognises as the overall row of "cpu".
			for (SelectItem item : dcl.getItemsSelected())
			{
				String val = String.valueOf(item.getValue());
				if (val.endsWith(OVERALL))
					val = val.substring(0, val.length() - OVERALL.length());
				attrs.add(val);
			}

			// Single-attribute types save only selectedAttr; the others save every item selected
			// in the dual child list.
			if ((componentType == ComponentType.DIAL) || (componentType == ComponentType.AT_RISK_CHILDREN)
							|| (componentType == ComponentType.AT_RISK) || (componentType == ComponentType.TOP_TABLE))
			{
				model.setAttributeIDs(Lists.newArrayList(selectedAttr));
			} else
			{
				model.setAttributeIDs(attrs);
			}

			if (actionListener != null)
				actionListener.invokeAction(action, model);

		} catch (Throwable t)
		{
			LOG.error("Error saving dashboard component", t);
		}
	}

	/**
	 * Handles every popup result. A monitor pick stores the id, runs monitorChanged, hides the
	 * popup and returns. An entity pick replaces the list when it came from the summary picker and
	 * appends to it when it came from add mode. A closing event then rebuilds the table, the
	 * attribute combo and the series lists.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event)
	{
		if ((event.getType() == Type.SELECT_SINGLE) && event.getEntityType().equals("PMMonitor"))
		{
			List<BeanEntity> monitors = event.getSelection();
			if (CollectionUtils.isNotEmpty(monitors))
			{
				String oid = monitors.get(0).getEntityID();
				if (isMonitorPnlRendered())
					monitorSelection.setOID(oid);
				monitorChanged(oid);
				isAddEntity = false;
				isSelectEntity = false;
				isSelectMonitor = false;
			}

			// A monitor result returns here, so the closing steps below do not run for it.
			return;
		} else if ((event.getType() == Type.SELECT_MULTI) || (event.getType() == Type.SELECT_SINGLE))
		{
			// Summary selection holds one entity, so the old list is cleared before the new pick
			// is added.
			if (isSelectEntity)
				model.getEntityIDs().clear();
			List<BeanEntity> beans = event.getSelection();
			if (CollectionUtils.isNotEmpty(beans))
				for (BeanEntity entity : beans)
					model.getEntityIDs().add(entity.getEntityID());

		}
		// On a closing action the table is rebuilt from the model, the popup is hidden, and the
		// attribute data is recomputed for the new targets.
		if (event.getType().isClosingAction())
		{
			updateTableModel();

			isAddEntity = false;
			isSelectEntity = false;
			isSelectMonitor = false;

			if (isSummaryPnlRendered())
			{
				// The summary shows the first entity when the list is non-empty.
				if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
					summarySelection.setOID(model.getEntityIDs().get(0));

				// AT_RISK_CHILDREN reads attributes from the first selected group, so the monitor
				// is dropped; other summary types keep using the monitor id.
				String oid = null;
				if (componentType == ComponentType.AT_RISK_CHILDREN)
				{
					// the attributes come from the selected group, not from a monitor
					model.setMonitorOID(null);
					// clear monitor type
					monitorType = null;
					if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
						oid = model.getEntityIDs().get(0);
				} else if (model.getMonitorOID() != null)
				{
					oid = model.getMonitorOID();
				}
				updateAttrComboList(oid);
			}
			// Series names can depend on the targets (a single target gets its own series), so the
			// available items are rebuilt and pushed into the list.
			updateCompositeSeries(model.getMonitorOID(), model.getEntityIDs());
			if (dcl != null)
				dcl.availabilityChanged(itemsAvailable, new AttributeSelectFunction());
		}
	}

	public void setSpinnerValue(Integer spinnerValue)
	{
		this.spinnerValue = spinnerValue;
	}

	/**
	 * Radio value 1 stores 0 and 2 stores 1; any other value leaves the model unchanged.
	 */
	public void setAtRiskOrder(int order)
	{
		if (model != null)
		{
			if (order == 1)
				model.setAtRiskOrder(0);
			else if (order == 2)
				model.setAtRiskOrder(1);
		}
	}

	/**
	 * An empty value is ignored, and picking the current type changes nothing. Switching to
	 * AT_RISK, AT_RISK_CHILDREN or TOP_TABLE drops all targets, since those types have no target
	 * list. Other types reload the attribute combo, and DIAL also takes the monitor's first
	 * target. A name that valueOf rejects is logged.
	 */
	public void setComponentTypeSelection(String type)
	{
		if (StringUtils.isEmpty(type))
			return;
		try
		{
			ComponentType oldType = componentType;
			componentType = ComponentType.valueOf(type);
			if (componentType != oldType)
			{
				if ((componentType == ComponentType.AT_RISK) || (componentType == ComponentType.AT_RISK_CHILDREN)
								|| (componentType == ComponentType.TOP_TABLE))
				{
					tableModel.clear();
					clearSummarySelection();
					removeAllEntitiesAction(null);
					if (componentType == ComponentType.AT_RISK_CHILDREN)
					{
						// clear monitor id
						model.setMonitorOID(null);
						// clear monitor type
						monitorType = null;
						String oid = null;
						// The entity list was cleared just above, so oid stays null here and
						// updateAttrComboList leaves the combo empty.
						if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
							oid = model.getEntityIDs().get(0);
						updateAttrComboList(oid);
					} else
					{
						updateAttrComboList(model.getMonitorOID());
					}
				} else
				{
					updateAttrComboList(model.getMonitorOID());
					if (componentType == ComponentType.DIAL)
					{
						// DIAL always shows exactly one target: the first one the performance
						// service reports for the monitor.
						String firstOID = getPerformanceService().getFirstTarget(model.getMonitorOID());
						model.setEntityIDs(Lists.newArrayList(firstOID));
					}

					clearSummarySelection();
				}
			}
		} catch (Throwable t)
		{
			LOG.error("Error getting componentType type = " + type);
			t.printStackTrace();
		}
	}

	/**
	 * Zero or negative counts are ignored, so the model keeps its last positive value.
	 */
	public void setMaxCount(Integer maxCount)
	{
		try
		{
			if ((model != null) && (maxCount > 0))
				model.setAtRiskMaxCount(maxCount);
		} catch (Exception e)
		{
			LOG.error("Exceptions setting max count", e);
		}
	}

	/**
	 * Loads a component into the form. Its type, entity table, attribute lists, attribute combo
	 * and a new dual child list all come from this model. A new component becomes an ADD with a
	 * fresh date range and the first monitor in the sorted list. An existing one becomes an UPDATE
	 * with its stored range, and gets the first monitor only when it has none.
	 */
	public void setModel(APMDashboardViewComponent model, boolean isNew)
	{
		try
		{
			this.model = model;

			// Ensures the max-count spinner starts at 5 rather than at zero or a negative value.
			if (this.model.getAtRiskMaxCount() <= 0)
				this.model.setAtRiskMaxCount(5);

			action = IActionController.ACTION.UPDATE;
			dateRange = null;

			if (isNew)
			{
				action = IActionController.ACTION.ADD;
				dateRange = new APMDateRange();
				if (CollectionUtils.isNotEmpty(monitorItems))
				{
					// monitorItems is sorted by label, so this is the monitor whose label sorts
					// first, which may be the "System Metrics" entry.
					String monitorOID = String.valueOf(monitorItems.get(0).getValue());
					if (monitorOID != null)
					{
						this.model.setMonitorOID(monitorOID);
						updateMonitorType(monitorOID);
						monitorCombo.value(this.model.getMonitorOID());
						if (monitorSelection != null)
							monitorSelection.setOID(this.model.getMonitorOID());
					}
				}
			} else
			{
				dateRange = getRange(model);

				// componentType still holds the value from before this call here; it is set from
				// the model further down.
				if (componentType != ComponentType.AT_RISK_CHILDREN)
				{
					if (this.model.getMonitorOID() == null && CollectionUtils.isNotEmpty(monitorItems))
					{
						String monitorOID = String.valueOf(monitorItems.get(0).getValue());
						if (monitorOID != null)
						{
							this.model.setMonitorOID(monitorOID);
							updateMonitorType(monitorOID);
						}
					}
					monitorCombo.value(this.model.getMonitorOID());
					if (monitorSelection != null)
						monitorSelection.setOID(this.model.getMonitorOID());
				}
			}

			if (dateRange != null)
				dateRange.update();

			// NONE is not offered in the type combo, so it is shown and saved as LINE.
			componentType = model.getComponentType();
			if (componentType == ComponentType.NONE)
				componentType = ComponentType.LINE;

			updateTableModel();

			// run this after we've loaded the entity table
			String oid = null;
			// A fresh map, so the dual child list built below never shares its entries with the
			// previous model's list.
			itemsAvailable = Maps.newHashMap();

			if (componentType == ComponentType.AT_RISK_CHILDREN)
			{
				// show the atRisk attributes based on the selected system group,
				// not based on the selected monitor like the other component types.
				if (CollectionUtils.isNotEmpty(model.getEntityIDs()))
					oid = model.getEntityIDs().get(0);
				updateAttrComboList(oid);
			} else
			{
				if (StringUtils.isNotEmpty(model.getMonitorOID()))
				{
					updateAttributeList(model.getMonitorOID(), model.getEntityIDs());
					updateAttrComboList(model.getMonitorOID());
				}
			}

			// The list is rebuilt for every model and allows at most 12 selected items.
			dcl = Component.dualChildList("dashAttrDCList")
							.titleAvailable(msg.get(VIEW_MSG_CAT, "available"))
							.titleSelected(msg.get(VIEW_MSG_CAT, "selected"))
							.titleChildren(msg.get(VIEW_MSG_CAT, "children"))
							.itemsAvailable(itemsAvailable, new AttributeSelectFunction())
							.itemsSelected(itemsSelected, new AttributeSelectFunction())
							.maxItems(12);
		} catch (Throwable t)
		{
			LOG.error("Error setting model", t);
		}
	}

	public void setSelectedAttr(String selectedAttr)
	{
		this.selectedAttr = selectedAttr;
	}

	/**
	 * Checked with a spinner value of 95 stores 95. Unchecked, or a null spinner value, stores 0,
	 * which isShowPercentile treats as off.
	 */
	public void setShowPercentile(boolean showPercentile)
	{
		isPercentileChecked = showPercentile;
		if (showPercentile && spinnerValue != null)
			model.setPercentile(spinnerValue);
		else
			model.setPercentile(0);
	}

	/**
	 * Handles the delete button in a table row. It reads the button and row index from the
	 * request, removes that entity id from the model, and removes the row by index. The series
	 * lists are then rebuilt for the remaining targets. A missing or bad parameter is caught and
	 * logged.
	 */
	public void tableAction(ActionEvent e)
	{
		try
		{
			CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

			if (buttonClicked == CellButton.DELETE)
			{
				Map<String, Comparable<?>> m = tableModel.get(rowIndex);
				String entity = String.valueOf(m.get("entityID"));
				// Removal by value takes out the first matching id in the model list, while the
				// table row goes by index.
				model.getEntityIDs().remove(entity);
				tableModel.remove(rowIndex);
				updateCompositeSeries(model.getMonitorOID(), model.getEntityIDs());
				if (dcl != null)
					dcl.availabilityChanged(itemsAvailable, new AttributeSelectFunction());
			}
		} catch (Exception ex)
		{
			LOG.error("Exception occured removing a row from the table:", ex);
		}

	}

	/**
	 * <p>
	 * Copies each item of the dual child list in the Attributes Tab into a new SelectItem with the same value and label.
	 * </p>
	 */
	public class AttributeSelectFunction implements ISelectItemFunction<SelectItem>
	{
		@Override
		public SelectItem apply(SelectItem from)
		{
			return new SelectItem(from.getValue(), from.getLabel());
		}
	}

	/**
	 * <p>
	 * Orders SelectItems by their labels.
	 * </p>
	 */
	public class SelectItemComparator implements Comparator<SelectItem>
	{
		@Override
		public int compare(SelectItem s1, SelectItem s2)
		{
			// Uses String.compareTo, so ordering is case sensitive and uppercase labels sort
			// before lowercase ones.
			return s1.getLabel().compareTo(s2.getLabel());
		}
	}

	private void clearSummarySelection()
	{
		summarySelection.setOID(null);
	}

	/**
	 * Create the target type for the given monitor ID
	 * 
	 * @param pMonitorOID the monitor OID
	 * @return target type name
	 */
	private static String createTargetTypeName(String pMonitorOID)
	{
		// The "SystemMetrics" pseudo monitor maps to "EquipmentManager" targets; every other id is
		// reduced and encoded below.
		if (pMonitorOID.equals("SystemMetrics"))
		{
			return "EquipmentManager";
		}
		// Strips the "com.obviro.broadscope.monitor.Monitor" prefix plus two more characters, then
		// replaces @, ^, ?, ( and ) with underscore codes so the remainder can form a type name.
		// The prefix is assumed present; a shorter OID throws StringIndexOutOfBoundsException.
		String monitorID = pMonitorOID.substring("com.obviro.broadscope.monitor.Monitor".length() + 2);
		monitorID = monitorID.replace("@", AT_SIGN_CODE).replace("^", CARAT_CODE).replace("?", QUESTION_CODE).replace("(", LEFTPAREN_CODE)
						.replace(")", RIGHTPAREN_CODE);
		// For example, a remaining id "a@b(1)" becomes "a_a_b_lp_1_rp_+MonitorTargets".
		return monitorID + TRENDABLE_KLUDGE_DELIM + "MonitorTargets";
	}

	private String getAttributeEL(String attributeName)
	{
		return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
	}

	/**
	 * Save and cancel buttons bound to saveAction and cancelAction; only save is marked for
	 * partial submit.
	 */
	private ButtonGroupBuilder getButtonPanel()
	{
		return Component.buttonGroup().enabledTopBorderLine(false)
						.addButton(Component.button(ButtonType.SAVE).partialSubmit(true).actionListener(EL.get(getELName(), "saveAction")))
						.addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelAction"))
						.end().noLeftMargin(true);
	}

	private PanelBuilder getComposite()
	{
		return Component.panel().add(summarySelection);
	}

	private IDashboardService getDashboardService()
	{
		if (dashService == null)
			dashService = ServiceFactory.get(IDashboardService.class);
		return dashService;
	}

	private String getEL(String attribute)
	{
		return EL.get(getELName(), attribute);
	}

	/**
	 * Reads the ids in table row order, which is the order saveAction stores in the model.
	 */
	private List<String> getEntityIDsByOrder()
	{
		List<String> entityIDs = Lists.newArrayList();
		for (Map<String, Comparable<?>> idMap : tableModel)
			entityIDs.add(idMap.get("entityID").toString());

		return entityIDs;
	}

	private PanelBuilder getMonitorComposite()
	{
		//@formatter:off
               return Component
                               .panel()
                               .add(monitorSelection)
                               .ve("rendered", getEL("renderMonitor"), Boolean.class);
               //@formatter:on
	}

	private IPerformance getPerformanceService()
	{
		if (perfService == null)
			perfService = ServiceFactory.get(IPerformance.class);

		return perfService;
	}

	/**
	 * Rebuilds the form's range from the model, the reverse of setRange. Type 1 is a duration of
	 * timeBack in timespanUnits, type 2 is a fixed start and end date, and any other value gives
	 * null.
	 */
	private APMDateRange getRange(APMDashboardViewComponent model)
	{
		APMDateRange dateRange = null;
		if (model.getTimespanType() == 1)
		{
			TimeDuration duration = new TimeDuration(model.getTimeBack(), TimeUnit.fromIntValue(model.getTimespanUnits()));
			dateRange = new APMDateRange(duration);
		} else if (model.getTimespanType() == 2)
		{
			dateRange = new APMDateRange(model.getStartDate(), model.getEndDate());
		}
		return dateRange;
	}

	/**
	 * Loads messages, reads the TOS setting and creates the shared item lists. It then builds the
	 * monitor list: the "System Metrics" entry always, plus every passed monitor when there are no
	 * more than 20 of them. The three combos are built with their EL bindings. Failures are
	 * logged, which leaves the editor partly set up.
	 */
	private void initialize(IActionController<APMDashboardViewComponent> actionListener, Map<String, BeanSummary> monitors)
	{
		try
		{
			msg = MessageFactory.load("localization.pm_messages");
			tosEnabled = getDashboardService().isTOSEnabled();
			itemsAvailable = Maps.newHashMap();
			itemsSelected = Lists.newArrayList();
			attrComboItems = Lists.newArrayList();
			monitorItems = Lists.newArrayList();
			monitorItems.add(new SelectItem("SystemMetrics", "System Metrics"));

			// Over the limit, the combo keeps only the system metrics entry, and other monitors
			// are reached through the picker popup.
			if (monitors.size() > MAX_MONITOR_COMBO_SIZE)
			{
				setMonitorPnlRendered(true);
			} else
			{
				for (Map.Entry<String, BeanSummary> entry : monitors.entrySet())
					monitorItems.add(new SelectItem(entry.getKey(), entry.getValue().getName()));
			}
			Collections.sort(monitorItems, new SelectItemComparator());

			this.actionListener = actionListener;
			typeCombo = Component.comboSelection("componentType")
							.retain()
							.styleCSS("min-width:150px !important; width:150px !important;")
							.autoSort()
							.ve("value", EL.get(CONTROLLER, "componentTypeSelection"), String.class)
							.partialSubmit(true)
							.onChange(EL.get(CONTROLLER, "entityChanged"));

			// NONE is never offered as a type.
			for (ComponentType type : ComponentType.values())
				if (type != ComponentType.NONE)
					typeCombo.addItem(type.toString(), msg.get(COMPTYPE_MSG_CAT, type.toString()));

			attrCombo = Component.comboSelection("attrCombo")
							.retain()
							.ve("value", EL.get(CONTROLLER, "selectedAttr"), String.class)
							.ve("rendered", getEL("showAttrCombo"), Boolean.class)
							.elList(EL.get(CONTROLLER, "currentAttrTypes"))
							.partialSubmit(true);

			// The combo does not sort again, since monitorItems was already sorted by label above.
			monitorCombo = Component.comboSelection("monitorID")
							.retain()
							.autoSort(false)
							.ve("rendered", getEL("renderMonitor"), Boolean.class)
							.ve("value", getAttributeEL("monitorOID"), String.class)
							.elList(EL.get(CONTROLLER, "monitorItems"))
							.onChange(getEL("monitorChanged"));

			tableModel = Lists.newArrayList();
		} catch (Throwable t)
		{
			LOG.error("Error initializing dashboard component edit panel", t);
		}
	}

	/**
	 * Switches the model to another monitor. For types with a target list, a real change drops the
	 * old targets and the list's children, since they belong to the previous monitor. It then
	 * reloads the monitor type, the attribute lists and the combo; DIAL gets the new monitor's
	 * first target. Errors are printed.
	 */
	private void monitorChanged(String monitorOID)
	{
		try
		{
			if (!isEntityTabDisabled())
			{

				if ((model.getMonitorOID() != null) && (!model.getMonitorOID().equals(monitorOID)))
				{
					removeAllEntitiesAction(null);
					dcl.clearChildren();
				}
			}

			model.setMonitorOID(monitorOID);
			updateMonitorType(monitorOID);
			updateAttributeList(monitorOID, model.getEntityIDs());
			updateAttrComboList(model.getMonitorOID());

			if (componentType == ComponentType.DIAL)
			{
				String firstOID = getPerformanceService().getFirstTarget(monitorOID);
				model.setEntityIDs(Lists.newArrayList(firstOID));
			}

			clearSummarySelection();

			// Pushes both the available and the selected items into the list, because
			// updateAttributeList rebuilt both.
			if (dcl != null)
				dcl.selectionChanged(itemsAvailable, itemsSelected, new AttributeSelectFunction());

		} catch (Throwable e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Looks in the monitors cache first and then asks the DSI service; unlike updateOverall, it
	 * does not store the fetched entity. When no monitor is found, monitorType keeps its previous
	 * value.
	 */
	private void updateMonitorType(String monitorOID)
	{
		BeanEntity monitor = monitors.get(monitorOID);
		if (monitor == null)
		{
			monitor = getDSIService().getEntityByID("PMMonitor", null, monitorOID);
		}

		if (monitor != null)
		{
			monitorType = monitor.getValue("com.obviro.broadscope.monitor.Monitor_MonitorTypeID");
		}
	}

	/**
	 * Writes the form's range into the model, the reverse of getRange. A timespan mode stores type
	 * 1 with a whole-number amount and a unit code; range mode stores type 2 with start and end
	 * dates. A null range is only logged.
	 */
	private void setRange(APMDashboardViewComponent model, APMDateRange range)
	{
		if (range != null)
		{
			if (range.getMode() == APMDateRange.MODE.TIMESPAN)
			{
				model.setTimespanType(1);
				TimeDuration duration = range.getDuration();
				model.setTimeBack((int) duration.getDuration());
				model.setTimespanUnits(duration.getUnit().intValue());
			} else if (range.getMode() == APMDateRange.MODE.RANGE)
			{
				model.setTimespanType(2);
				model.setStartDate(range.getStart());
				model.setEndDate(range.getEnd());
			}
		} else
		{
			if (LOG.isDebugEnabled())
				LOG.debug("setRange date range is null");
		}
	}

	/*
	 * Fills the attribute combo with the attributes of the given oid (a monitor, or the selected group for
	 * at-risk children) and keeps the current attribute selected.
	 * 
	 * @param oid the oid to render attributes for
	 */
	private void updateAttrComboList(String oid)
	{
		if (!isShowAttrCombo())
			return;

		SimpleModelParams<MonitorAttributeDef> params = null;
		boolean isChildren = (componentType == ComponentType.AT_RISK_CHILDREN);
		String selAttr = null;
		if (CollectionUtils.isNotEmpty(model.getAttributeIDs()))
			selAttr = model.getAttributeIDs().get(0);

		// Cleared first, so a null oid or a failed lookup leaves the combo with no items.
		attrComboItems.clear();
		if (oid != null)
		{
			if (oid.equals("SystemMetrics"))
			{
				for (BasicMetricType type : BasicMetricType.values())
				{
					final String name = msg.get(type.id());
					SelectItem item = new SelectItem(type.id(), name);
					attrComboItems.add(item);
					if (isChildren && selAttr != null && name.endsWith(selAttr))
						selAttr = msg.get(type.id());

				}
				Collections.sort(attrComboItems, new SelectItemComparator());
			} else
			{
				if (isChildren)
				{
					params = getDashboardService().getChildAttributeDefs(oid);
				} else
				{
					params = getDashboardService().getAttributeDefs(oid);
				}
			}
		}

		if (params != null && params.isSuccess())
		{
			for (MonitorAttributeDef def : params.getModel())
			{
				SelectItem item = new SelectItem(def.getName(), def.getDisplayName());
				attrComboItems.add(item);
				// For AT_RISK_CHILDREN a stored id is matched by suffix: a stored "load" and a
				// definition named "grp.load" make selectedAttr "grp.load".
				if (isChildren && selAttr != null && def.getName().endsWith(selAttr))
					selAttr = def.getName();
			}
			Collections.sort(attrComboItems, new SelectItemComparator());
		}

		// With no stored attribute, selectedAttr keeps whatever value it had before.
		if (selAttr != null)
		{
			setSelectedAttr(selAttr);
		}
	}

	/**
	 * Clears both lists and refills them for a monitor. System metrics come from the fixed enum:
	 * ids already in the model go to selected and the rest become leaf entries. Other monitors
	 * load their definitions and build items through updateCompositeSeries. When that lookup
	 * fails, both lists stay empty and attributeDefs keeps its earlier contents.
	 */
	private void updateAttributeList(String monitorOID, List<String> entityIDs)
	{
		itemsSelected.clear();
		itemsAvailable.clear();

		if (monitorOID.equals("SystemMetrics"))
		{
			List<String> selected = Lists.newArrayList();
			if (model.getAttributeIDs() != null)
				selected.addAll(model.getAttributeIDs());

			for (BasicMetricType type : BasicMetricType.values())
			{
				SelectItem item = new SelectItem(type.id(), msg.get(type.id()));
				if (selected.contains(type.id()))
					itemsSelected.add(item);
				else
					itemsAvailable.put(item, null);

			}
			return;
		}

		SimpleModelParams<MonitorAttributeDef> params = getDashboardService().getAttributeDefs(monitorOID);
		if (params.isSuccess())
		{
			attributeDefs.clear();
			attributeDefs.addAll(params.getModel());
			updateCompositeSeries(monitorOID, entityIDs);
		}
	}

	/**
	 * Rebuilds the available and selected attribute items, adding the series of composite attributes as children.
	 */
	private void updateCompositeSeries(String monitorOID, List<String> entityIDs)
	{
		// Component types without a targets tab, and system metrics (filled from a fixed enum),
		// skip the series rebuild entirely, so itemsAvailable keeps its previous contents.
		if (isEntityTabDisabled() || "SystemMetrics".equals(monitorOID))
			return;

		// The overall row depends on the monitor type, so its permission is settled before any
		// items are built.
		updateOverall(monitorOID);

		try
		{
			// The attributes tab stays disabled while the items are rebuilt; the finally block
			// enables it again even when a lookup throws.
			setAttributeTabDisabled(true);
			itemsAvailable.clear();
			List<String> selected = Lists.newArrayList();
			if (model.getAttributeIDs() != null)
				selected.addAll(model.getAttributeIDs());

			for (MonitorAttributeDef def : attributeDefs)
			{
				SelectItem item = new SelectItem(def.getName(), def.getDisplayName());
				if (def.isComposite())
				{
					List<SelectItem> subItems = null;
					SimpleModelParams<String> ps;

					// With exactly one target the series for that target are requested, falling
					// back to the monitor-wide names when the call throws or fails; several or no
					// targets use the monitor-wide names directly.
					if (entityIDs.size() == 1)
					{
						// try to get the series for the single target
						try
						{
							ps = getDashboardService().getSeriesNamesForTarget(monitorOID, def.getName(), entityIDs.get(0));
						} catch (Throwable e)
						{
							ps = null;
							e.printStackTrace();
						}
						if ((ps == null) || !ps.isSuccess())
							ps = getDashboardService().getSeriesNames(monitorOID, def.getName());
					} else
					{
						ps = getDashboardService().getSeriesNames(monitorOID, def.getName());
					}

					boolean addAll = false;
					if (ps != null && ps.isSuccess())
					{
						subItems = Lists.newArrayList();
						// Three cases are told apart here. A saved "name~" selects the overall
						// row. A saved plain name selects every series. Anything else offers
						// overall as a child, when allowOverall permits.
						String compositeName = def.getName() + "~";
						if (selected.contains(compositeName))
						{
							if (allowOverall)
								itemsSelected.add(new SelectItem(compositeName, def.getDisplayName() + " : " + OVERALL));
						} else if (selected.contains(def.getName()))
						{
							addAll = true;
						} else
						{
							if (allowOverall)
								subItems.add(new SelectItem(OVERALL, OVERALL));
						}
						List<String> seriesNames = ps.getModel();
						if (CollectionUtils.isNotEmpty(seriesNames))
						{
							for (String series : seriesNames)
							{
								if (StringUtils.isEmpty(series))
									continue;
								// For example, a saved "cpu~eth0" with series eth0 and eth1
								// selects "CPU : eth0". Both series, plus the overall child, still
								// appear under CPU as available children.
								compositeName = def.getName() + "~" + series;
								if (addAll || selected.contains(compositeName))
									itemsSelected.add(new SelectItem(compositeName, def.getDisplayName() + " : " + series));

								subItems.add(new SelectItem(series, series));
							}
						}

						// An attribute with no usable series is stored with a null child list and
						// shows as a leaf.
						if (subItems.isEmpty())
						{
							subItems = null;
						}
					}

					itemsAvailable.put(item, subItems);
				} else
				{
					// Non-composite attributes go either to the selected list or to the available
					// list, never both.
					if (selected.contains(def.getName()))
						itemsSelected.add(item);
					else
						itemsAvailable.put(item, null);
				}
			}
		} catch (Throwable t)
		{
			LOG.error("Exception", t);
		} finally
		{
			setAttributeTabDisabled(false);
		}
	}

	/**
	 * Overall rows are allowed unless the monitor's type id contains "RPMMonitor", and also when
	 * the monitor cannot be found. A monitor fetched from the DSI service is cached in monitors.
	 */
	private void updateOverall(String monitorOID)
	{
		BeanEntity monitor = monitors.get(monitorOID);
		if (monitor == null)
		{
			monitor = getDSIService().getEntityByID("PMMonitor", null, monitorOID);
			if (monitor != null)
			{
				monitors.put(monitorOID, monitor);
			}
		}

		boolean allow = true;
		if (monitor != null)
		{
			String monitorType = monitor.getValue("com.obviro.broadscope.monitor.Monitor_MonitorTypeID");
			if (monitorType.contains("RPMMonitor"))
				allow = false;
		}
		allowOverall = allow;
	}

	/**
	 * Rebuilds every table row from the model's entity ids, taking display names from the
	 * manager's summary map, in list order.
	 */
	private void updateTableModel()
	{
		tableModel.clear();
		List<String> entityList = model.getEntityIDs();
		if (entityList != null)
		{
			Map<String, BeanSummary> summaryMap = NVManager.getInstance().getSummary();
			for (String entity : entityList)
			{
				Map<String, Comparable<?>> m = Maps.newHashMap();
				m.put("summary", summaryMap.get(entity).getName());
				m.put("entityID", entity);
				tableModel.add(m);
			}
		}
	}

	/**
	 * <p>
	 * Validate the user's selections and returns false if the user's validate fails.
	 * </p>
	 * 
	 * @return a value shown below:
	 *         <ol>
	 *         <li>true if the user selection valid</li>
	 *         <li>false if the user selection is invalid</li>
	 *         </ol>
	 */
	private boolean validate()
	{
		try
		{
			if (isDial())
			{
				if (model.getMaxChartValue() <= model.getMinChartValue())
				{
					Notify.getInstance().error(msg.get(VIEW_MSG_CAT, 1));
					return false;
				}
			} else if (componentType == ComponentType.LINE || componentType == ComponentType.BAR || componentType == ComponentType.PIE)

			{
				if (model.getEntityIDs().size() > 1)
				{
					if (dcl.getItemsSelected().size() > 1)
					{
						Notify.getInstance().error(msg.get(VIEW_MSG_CAT, 2));
						return false;
					}
				}
			}
		} catch (Throwable e)
		{
			LOG.error("Error validating dashboard", e);
		}
		return true;
	}

	/**
	 * Fetched from ServiceFactory on first use by getDSIService.
	 */
	IDSIService dsiService;

	/**
	 * Cache of monitor entities by id. updateOverall adds entries and updateMonitorType reads
	 * them. It is separate from the summary map passed to create, which only fills the combo.
	 */
	Map<String, BeanEntity> monitors = Maps.newHashMap();

	private IDSIService getDSIService()
	{
		if (dsiService == null)
			dsiService = ServiceFactory.get(IDSIService.class);
		return dsiService;
	}
}
