/*
 * Runs a dashboard editor in which the user names a custom dashboard, picks its data source,
 * timeframe and grid layout, fills slots with components, and saves the result through the
 * dashboard service. create registers the instance and loads services, initDataModel loads or
 * starts the APMDashboardView, and getComponent builds the UI once. After that, actions edit the
 * shared components list, whose order is the slot order, and rebuildComponents redraws the grid
 * from it. Component edits go to a popup edit panel, which reports back through invokeAction.
 * saveAction copies the list, layout, range and name into the view before sending it.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboardDateTimePanel;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.core.LayoutUtils;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.LayoutThumb;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.DragDropContext;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.dragdrop.DragEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the EL-bound controller for the page, as the listener for the component edit panel, and
 * as the popup context that lets close() dismiss its host popup.
 */
public class DashboardCustomView implements IAsyncComponent<UIComponent>, IPopupContext, IActionController<APMDashboardViewComponent>,
    IDashboardCustomView {

  static Log LOG = Logger.getLogger(DashboardCustomView.class);
  private final static String CONTROLLER_ID = "dashCustomView";
  private static final String VIEW_MSG_CAT = "view.dashboards.edit";
  private final static String EDIT_MSG_CAT = "dash.comp.edit";
  private static final String MSGCAT_LAYOUT = "view.dashboards.layout";
  /**
   * Pixel width shared by the root panel and the component grid.
   */
  private final static int GRID_WIDTH = 750;
  /**
   * Row limit used by buildComponentGrid when working out whether the grid is full.
   */
  private final static int MAX_ROW_COUNT = 6;
  private PanelBuilder rootPanel;
  private APMDashboardDateTimePanel datePanel;
  /**
   * Holds the value of the data source combo ("0" to "3"); saveAction parses it into the view's
   * data source.
   */
  private String dataSourceTypeSelection = "0";
  private Map<String, BeanSummary> monitorNames;
  private IPopupPanel<?, ?> popup;
  private boolean saved;
  /**
   * Starts at the three-column layout until a saved view or a thumbnail choice replaces it.
   */
  private LayoutStyle currentLayout = LayoutStyle.C3;
  private SimplePopupBuilder popupPanel;
  private boolean popupPanelVisible;
  private PanelBuilder layoutPanel;
  /**
   * Monitor chosen in the most recent edit, pre-filled into new or monitor-less components so the
   * user need not pick it again.
   */
  private String lastMonitor;
  private String panelTitle;
  IMessages msg;;
  IDSIService service;
  IPerformance perfService;
  IDashboardService dashService;
  BeanEntity model;
  BeanInfo info;
  IDataSourceHandler<List<BeanEntity>> handler;
  APMDashboardView dashboardView;
  boolean showComposites = Boolean.TRUE;
  String viewName = "";
  String entityId;
  IActionController<BeanEntity> actionListener;
  HtmlPanelGroup compHolderPanel;
  DashboardComponentEditPanel editPanel;
  APMDateRange dateRange;
  /**
   * Slot order of the grid: a container's list index is its slot number, its drop-zone id suffix
   * and its edit index.
   */
  List<ComponentContainer> components;
  boolean isCopy = false;
  static final String customID = "customDash";

  /**
   * Registers the instance under CONTROLLER_ID, the same name every EL expression here is built
   * on, so the page's bindings reach this object; returns null if setup throws.
   */
  public static DashboardCustomView create(String entityId, IDataSourceHandler<List<BeanEntity>> handler, boolean isCopy) {
    try {
      DashboardCustomView view = ComponentRegistry.register(CONTROLLER_ID, new DashboardCustomView());
      view.initialize(entityId, handler, isCopy);
      return (view);
    } catch (Exception e) {
      e.printStackTrace();
      LOG.error("DashboardCustomView.create returning null");
    }
    return (null);
  }

  /**
   * Appends blank slots up to the end of the current row, so the grid never holds a partial row
   * plus a new one; e.g. C3 with 4 components adds 3 - 1 = 2, and with 6 adds a full row of 3.
   */
  public void addRowAction(ActionEvent e) {
    // numRows and numCols only feed the debug log below.
    Tuples.T2<Integer, Integer> dim = LayoutUtils.getLayoutDimensions(currentLayout, components.size());
    int numRows = dim.e0;
    int numCols = dim.e1;
    int colsToAdd = 0;

    switch (currentLayout) {
      case C1:
        colsToAdd = 1;
        break;
      case C25050:
      case C23070:
      case C27030:
        // Two-column layouts fill to an even count: 3 components add 1, 4 add 2.
        colsToAdd = 2 - (components.size() % 2);
        break;
      case C3:
        colsToAdd = 3 - (components.size() % 3);
        break;
      case C121:
      case C123070:
      case C127030:
        // The 1-2 layout repeats every three slots as one wide slot then two; a remainder of 1
        // means the wide slot is filled, so the pair of two follows.
        colsToAdd = ((components.size() % 3 == 1) ? 2 : 1);
        break;
      case C133:
        // The 1-3-3 layout repeats every seven slots as one wide slot and two rows of three. At a
        // remainder of 0 the wide slot comes next, so one is added; otherwise the slots up to the
        // next row of three are added, e.g. 2 components gives 3 - 1 = 2.
        colsToAdd = ((components.size() % 7 == 0) ? 1 : 3 - ((components.size() % 7 - 1) % 3));
        // A result above three would overshoot a three-slot row, so it falls back to a single
        // slot.
        if (colsToAdd > 3) {
          colsToAdd = 1;
        }
        break;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("addRow layout = " + currentLayout + " numRows = " + numRows + " numCols = " + numCols);
    }

    for (int i = 0; i < colsToAdd; i++) {
      ComponentContainer container = new ComponentContainer();
      String title = "";

      // The new component's index equals the size before it is appended, i.e. its future position
      // in the list, and it is placed in row 1 at that position plus one.
      container.viewComp = newComponent(components.size(), 1, components.size() + 1);
      container.viewComp.setTitle(title);

      // The accessor string is the slot index at creation and identifies the edit view's bindings.
      String compAccessor = "" + components.size();
      container.editView = DashboardCompView.create(compAccessor, this);
      container.editView.setComponentTitle(title);
      components.add(container);
    }

    rebuildComponents();
  }

  /**
   * Tells the listener the edit was cancelled, passing the loaded bean, then closes the host
   * popup.
   */
  public void cancelAction(ActionEvent e) {
    if (actionListener != null) {
      actionListener.invokeAction(ACTION.CANCEL, model);
    }
    close();
  }

  /**
   * Closes only the in-page layout chooser, not the editor.
   */
  public void cancelLayoutAction(ActionEvent e) {
    setPopupPanelVisible(false);
  }

  @Override
  public void deleteComponent(int index) {
    // Removing shifts later slots down one, so updateIndexes must renumber them before the grid is
    // redrawn.
    components.remove(index);
    updateIndexes();
    rebuildComponents();
  }

  @Override
  public void editComponent(int index) {
    ComponentContainer container = components.get(index);
    APMDashboardViewComponent comp = null;

    if (container.viewComp == null) {
      panelTitle = msg.get(EDIT_MSG_CAT, "title.new");
      container.isNew = true;
      container.viewComp = newComponent(index, container.row, container.column);
      comp = new APMDashboardViewComponent(container.viewComp);
      container.viewComp.setMonitorOID(lastMonitor);
    } else {
      panelTitle = msg.get(EDIT_MSG_CAT, "title.edit");
      container.isNew = false;
      container.viewComp.setIndex(index);
      if (StringUtils.isEmpty(container.viewComp.getMonitorOID())) {
        container.viewComp.setMonitorOID(lastMonitor);
      }
      comp = new APMDashboardViewComponent(container.viewComp);
    }

    // A new edit panel is built for every edit, so no state carries over from the previous one.
    editPanel = DashboardComponentEditPanel.create(this, monitorNames);
    editPanel.setModel(comp, container.isNew);
    loadPopup();
    setPopupPanelVisible(true);
  }

  @SuppressWarnings("unused")
  @Override
  public UIComponent getComponent() {
    try {
      if (rootPanel == null) {
        datePanel = new APMDashboardDateTimePanel(EL.chain(getELName(), "customDatePanel"), null);
        datePanel.editOnly(true);

        // dateRange stays null when initDataModel failed or was not called, leaving the date panel
        // at its own defaults.
        if (dateRange != null) {
          dateRange.update();
          datePanel.initDateRange(dateRange);
        }

        // Blank placeholder slots are only added for a new view (or when no view was loaded);
        // saved views show just their own components.
        boolean addEmptyComps = (dashboardView == null || dashboardView.isNewView());
        createComponents(dashboardView, addEmptyComps);

        popupPanel = Component.simplePopup("dashCustViewPopPanId");
        // The popup renders from popupPanelVisible, so opening or closing it is just setting that
        // flag and re-rendering.
        popupPanel.ve("rendered", getEL("popupPanelVisible"), Boolean.class);

        GridBuilder grid = buildComponentGrid();

        compHolderPanel = (HtmlPanelGroup) Component.panel().style().margin(Corner.TOP, 5).end().add(grid).build();

        FormLayoutBuilder propsPanel = Component.formLayout().id("propsLayout").section(msg.get(VIEW_MSG_CAT, "properties"))
            .localization(msg, VIEW_MSG_CAT).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).hideHints(true).column()
            .width(240).addField((AbstractInputBuilder) Component.inputText("viewname").focus(true)
                .ve("required", EL.not(getELName(), "popupPanelVisible"), Boolean.class)
                .ve("value", getEL("viewName"), String.class))
            .addField(Component.comboSelection("dataSourceType").retain().addItem("0", "Auto").addItem("1", "Current")
                .addItem("2", "Hourly").addItem("3", "Daily").ve("value", EL.get(CONTROLLER_ID, "dataSourceTypeSelection"),
                    String.class).partialSubmit(true))
            .end().column().width(500).addField(Component.composite("timeframe", datePanel.getComponent()))
            .addField(Component.composite("layout", Component.panel()
                .add(Component.label().style().padding(Corner.RIGHT, 5).end().ve("value", EL.get(CONTROLLER_ID, "layoutName"), String.class))
                .add(Component.button().titleButton("...", false, getEL("layoutAction"), null).partialSubmit(true)))).end();

        PanelBuilder editorPanel = Component.panel().styleCSS("height:615px;")
            .add(Component.panel().styleCSS("position:absolute;").add(popupPanel)).add(propsPanel)
            .add(Component.panel().style().width(750).end().add(Component.panelBar().titleGroup()
                .heading(msg.get(VIEW_MSG_CAT, "dashboardGrid")).end().itemGroup().orientation(BarGroup.Orientation.RIGHT)
                .add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "addRow"), false, getEL("addRowAction"), null)
                    .ve("disabled", getEL("addRowDisabled"), Boolean.class).partialSubmit(true))

                .end()))
            .add(Component.panel().styleCSS("width:750px; height:410px; overflow-x:hidden; overflow-y:auto;")
                .add(compHolderPanel));
        rootPanel = Component.panel().size(GRID_WIDTH, 650);
        // If the editor or buttons fail to assemble, the root is replaced by an error label
        // carrying the exception message.
        try {
          rootPanel.add(editorPanel);
          rootPanel.add(getButtonPanel());
        } catch (Throwable e) {
          e.printStackTrace();
          rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }

      }

      return rootPanel.build();
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  }

  public List<ComponentContainer> getComponents() {
    return components;
  }

  public APMDashboardDateTimePanel getCustomDatePanel() {
    return datePanel;
  }

  /**
   * Reads the loaded view directly, so it needs initDataModel to have set dashboardView.
   */
  public String getDataSourceType() {
    return dashboardView.getDataSource() + "";
  }

  public String getDataSourceTypeSelection() {
    return dataSourceTypeSelection;
  }

  public String getELName() {
    return CONTROLLER_ID;
  }

  public String getLayoutName() {
    if (currentLayout != null) {
      return msg.get(MSGCAT_LAYOUT, currentLayout.name());
    }
    return msg.get(MSGCAT_LAYOUT, LayoutStyle.C3.name());
  }

  /**
   * Builds the layout chooser once: nine thumbnails in a three-column grid, each row of three
   * followed by a row of labels taken from message keys 1 to 9 in the same order.
   */
  public UIComponent getLayoutPanel() {
    if (layoutPanel == null) {
      layoutPanel = Component.panel().style().height(450).width(350).end().add(Component.grid().cols(3).style().height(150).end()
          .add(createLayoutImage(LayoutThumb.THREE_COLS)).add(createLayoutImage(LayoutThumb.TWO_COLS))
          .add(createLayoutImage(LayoutThumb.ONE_COL)).add(Component.label().value(msg.get(MSGCAT_LAYOUT, 1)).style().margin(Corner.LEFT, 25).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 2)).style().margin(Corner.LEFT, 10).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 3)).style().margin(Corner.LEFT, 25).end())
          .add(createLayoutImage(LayoutThumb.TWO_COLS_30_70)).add(createLayoutImage(LayoutThumb.TWO_COLS_70_30))
          .add(createLayoutImage(LayoutThumb.ONE_TWO_COLS)).add(Component.label().value(msg.get(MSGCAT_LAYOUT, 4)).style().margin(Corner.LEFT, 5).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 5)).style().margin(Corner.LEFT, 10).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 6)).style().margin(Corner.LEFT, 20).end())
          .add(createLayoutImage(LayoutThumb.ONE_TWO_COLS_30_70)).add(createLayoutImage(LayoutThumb.ONE_TWO_COLS_70_30))
          .add(createLayoutImage(LayoutThumb.ONE_THREE_THREE_COLS)).add(Component.label().value(msg.get(MSGCAT_LAYOUT, 7)).style().margin(Corner.LEFT, 5).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 8)).style().margin(Corner.LEFT, 5).end())
          .add(Component.label().value(msg.get(MSGCAT_LAYOUT, 9)).style().margin(Corner.LEFT, 5).end())).add(Component.buttonGroup()
          .enabledTopBorderLine(false).addTitleImageButton(msg.get(VIEW_MSG_CAT, "btnClose"), Boolean.TRUE, getEL("cancelLayoutAction"),
              ButtonImageType.CLOSE).ve("disabled", getEL("layoutDisabled"), Boolean.class).end().noLeftMargin(true));
    }
    return layoutPanel.build();
  }

  @Override
  public String getLoadingText() {
    return msg.get(VIEW_MSG_CAT, "loadingCustom");
  }

  public BeanEntity getModel() {
    return model;
  }

  public String getSelectedLayout() {
    return msg.get(MSGCAT_LAYOUT, currentLayout.toString());
  }

  public boolean getShowComposites() {
    return showComposites;
  }

  public String getViewName() {
    return viewName;
  }

  /**
   * Loads the bean, then fetches the view as a copy or for edit and restores name, data source and
   * date range from it; without an entityId a new view is sized from the current layout. Failures
   * are only printed, which can leave dashboardView null.
   */
  @Override
  public void initDataModel() {
    try {
      loadModel();
      if (entityId != null) {
        if (this.isCopy) {
          this.dashboardView = getDashboardService().getDashboardViewCopy(entityId);
        } else {
          this.dashboardView = getDashboardService().getDashboardViewForEdit(entityId);
        }
        this.setDataSourceTypeSelection(String.valueOf(dashboardView.getDataSource()));
        this.viewName = this.dashboardView.getViewName();
        dateRange = getRange(dashboardView);
      } else {
        dashboardView = new APMDashboardView(viewName);
        dashboardView.setNewView(true);
        dashboardView.setNumColumns(currentLayout.getColCount());
        dashboardView.setNumRows(currentLayout.getRowCount());
        dateRange = new APMDateRange();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void invokeAction(ACTION action, APMDashboardViewComponent model) {
    if (action.equals(ACTION.UPDATE) || action.equals(ACTION.ADD)) {
      int index = model.getIndex();
      ComponentContainer container = components.get(index);
      container.viewComp = model;
      container.editView.setViewComponent(model);
      container.editView.setComponentTitle(model.getTitle());
      if (model.getMonitorOID() != null) {
        this.lastMonitor = model.getMonitorOID();
      }
      this.setPopupPanelVisible(false);
      List<APMDashboardViewComponent> viewcomps = Lists.newArrayList();
      for (ComponentContainer container1 : components) {
        viewcomps.add(container1.viewComp);
      }
      dashboardView.setViewComponents(viewcomps);
    } else if (action.equals(ACTION.CANCEL)) {
      this.setPopupPanelVisible(false);
    }
  }

  public boolean isAddRowDisabled() {

    return false;
  }

  /**
   * True while a popup is open; the Save and Close buttons are bound to it and are disabled
   * meanwhile.
   */
  public boolean isEditorDisabled() {
    return popupPanelVisible;
  }

  public boolean isLayoutDisabled() {

    return false;
  }

  public boolean isLayoutDisabled(String id) {
    try {
      if (currentLayout == null || !currentLayout.equals(id)) {
        return false;
      }
      return true;
    } catch (Exception e) {
      LOG.error("Error checking timeframe", e);
      return false;
    }
  }

  public boolean isPopupPanelVisible() {
    return popupPanelVisible;
  }

  public boolean isSaved() {
    return saved;
  }

  /**
   * Reuses the same popup as the component editor, swapping its header and body for the layout
   * chooser.
   */
  public void layoutAction(ActionEvent e) {
    panelTitle = msg.get(VIEW_MSG_CAT, "layout");
    popupPanel.header(null, null, panelTitle);
    popupPanel.body(getLayoutPanel());
    setPopupPanelVisible(true);
  }

  /**
   * The clicked thumbnail link's id is a LayoutThumb id, which layoutChanged passes to
   * LayoutStyle.valueOf; an id that matches no constant throws and is logged here, and the chooser
   * closes either way.
   */
  public void layoutSelected(ActionEvent e) {
    String layoutID = e.getComponent().getId();
    try {
      if (currentLayout != null || currentLayout.name().equals(layoutID)) {
        layoutChanged(layoutID);
      }
    } catch (Throwable t) {
      LOG.error("Exception changing layout", t);
    }
    setPopupPanelVisible(false);
  }

  /**
   * Swaps two slots when one is dropped on another.
   */
  public void onDragEvent(DragEvent e) {
    // 3 is the drop event type
    if (e.getEventType() == 3) {
      DragDropContext ddc = DragDropContext.parseEvent(e);

      // Holder ids have the form "slot_N" as set in createDropZone, so N after the prefix is the
      // list index; changing that id format breaks this parsing.
      int targetPos = Integer.parseInt(ddc.targetHolder.getId().substring("slot_".length()));
      int index = Integer.parseInt(ddc.sourceHolder.getId().substring("slot_".length()));

      ComponentContainer comp1 = components.get(index);
      ComponentContainer comp2 = components.get(targetPos);

      if (comp1 != null && comp2 != null) {
        int row1 = comp1.row;
        int row2 = comp2.row;
        int col1 = comp1.column;
        int col2 = comp2.column;

        // Each container takes over the other's row, column and edit index so its bindings point
        // at its new slot.
        comp1.editView.setIndex(targetPos);
        comp1.row = row2;
        comp1.column = col2;
        comp2.editView.setIndex(index);
        comp2.row = row1;
        comp2.column = col1;
      }

      // The list is swapped too, keeping list order equal to slot order.
      Collections.swap(components, targetPos, index);
      ddc.swapPositions();
    }
  }

  /**
   * Every container advances the column count, but only non-null components are saved, each in row
   * 1 at its 1-based position; e.g. 5 slots give columns 1 to 5 and numColumns 5.
   */
  public void saveAction(ActionEvent event) {
    if (!validate()) {
      return;
    }
    List<APMDashboardViewComponent> comps = Lists.newArrayList();
    int column = 0;
    int row = 1;
    for (ComponentContainer container : components) {
      column++;
      APMDashboardViewComponent comp = container.viewComp;
      if (comp != null) {
        comp.setRow(row);
        comp.setColumn(column);
        comps.add(comp);
      }
    }
    if (currentLayout != null) {
      // The layout is stored as its enum ordinal, which createComponents turns back into a
      // LayoutStyle, so the constant order must stay stable.
      dashboardView.setLayoutType(currentLayout.ordinal());
    }
    dashboardView.setNumRows(row);
    dashboardView.setNumColumns(column);
    setRange(dashboardView, datePanel.getDateRange());
    setDataSourceType(dataSourceTypeSelection);
    dashboardView.setViewName(viewName);
    dashboardView.setViewComponents(comps);
    BaseOutParams ps = getDashboardService().saveCustomDashboardView(dashboardView);
    // On success the bean is reloaded before the listener gets it, and close() refreshes the
    // handler because saved is now true; on failure the editor stays open with the service's
    // message.
    if (ps.isSuccess()) {
      saved = true;
      Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", new String[] { dashboardView.getViewName() }));
      if (actionListener != null) {
        loadModel();
        actionListener.invokeAction(ACTION.UPDATE, model);
      }
      close();
    } else {
      Notify.getInstance().error(ps.getResponse().getMessage());
    }
  }

  public void setActionListener(IActionController<BeanEntity> actionListener) {
    this.actionListener = actionListener;
  }

  public void setAddRowDisabled(boolean addRowDisabled) {

  }

  /**
   * A value that is not an integer is logged and leaves the view's data source unchanged.
   */
  public void setDataSourceType(String dataSourceType) {
    try {
      this.dashboardView.setDataSource(Integer.parseInt(dataSourceType));
    } catch (Exception e) {
      LOG.error("Exception setting calculation type", e);
    }
  }

  public void setDataSourceTypeSelection(String type) {
    this.dataSourceTypeSelection = type;
  }

  public void setModel(BeanEntity model) {
    this.model = model;
  }

  public void setPopupPanelVisible(boolean popupPanelVisible) {
    this.popupPanelVisible = popupPanelVisible;
  }

  @Override
  public void setPopupReference(IPopupPanel<?, ?> popup) {
    this.popup = popup;
  }

  public void setSaved(boolean saved) {
    this.saved = saved;
  }

  public void setShowComposites(boolean showComposites) {
    this.showComposites = showComposites;
  }

  public void setViewName(String viewName) {
    this.viewName = viewName;
  }

  @Override
  public String validateAction(ACTION action, APMDashboardViewComponent model) {
    return null;
  }

  /**
   * One grid slot: its row and column, whether it is being created, the widget that shows it, and
   * the component model behind it.
   */
  private class ComponentContainer {
    int row;
    int column;
    boolean isNew = false;
    DashboardCompView editView = null;
    APMDashboardViewComponent viewComp = null;
  }

  /**
   * Builds a grid whose rows come from LayoutUtils for the current layout and component count,
   * with one drop zone per container in list order.
   */
  private GridBuilder buildComponentGrid() {
    Tuples.T2<Integer, Integer> dim = LayoutUtils.getLayoutDimensions(currentLayout, components.size());
    int rowCount = dim.e0;

    LayoutStyle colStyle = getLayoutStyle();
    GridBuilder grid = Component.grid().id(customID).cols(colStyle.getColCount()).style().width(GRID_WIDTH).end();

    LayoutUtils.setGridForLayout(grid, currentLayout, rowCount);

    int index = 0;

    for (ComponentContainer comp : components) {
      grid.add(createDropZone(comp, index++));
    }

    // Works out whether the grid is full: past six rows it always is; at exactly six the cap is
    // component-based, e.g. 12 for two-column layouts, 18 for C3, 9 for the 1-2 layouts and 14 for
    // C133.
    boolean disabled = rowCount > MAX_ROW_COUNT;
    if (rowCount == MAX_ROW_COUNT) {
      switch (currentLayout) {
        case C1:
          disabled = true;
          break;
        case C25050:
        case C23070:
        case C27030:
          disabled = components.size() >= (MAX_ROW_COUNT + MAX_ROW_COUNT);
          break;
        case C3:
          disabled = components.size() >= (MAX_ROW_COUNT + MAX_ROW_COUNT + MAX_ROW_COUNT);
          break;
        case C121:
        case C123070:
        case C127030:
          disabled = components.size() >= 9;
          break;
        case C133:
          disabled = components.size() >= 14;
          break;
      }
    }

    setAddRowDisabled(disabled);

    return grid;
  }

  /**
   * Refreshes the data source handler only after a successful save, so a cancel leaves the list as
   * it was.
   */
  private void close() {
    if (popup != null) {
      popup.close();
    }

    if (handler != null && isSaved()) {
      handler.refresh();
    }
  }

  /**
   * For a saved view, replaces all slots with its sorted components and restores its layout;
   * otherwise only NONE placeholders are dropped. Then, when asked, pads with blank slots up to
   * the layout's minimum.
   */
  private void createComponents(APMDashboardView dashboardView, boolean addEmptyComponents) {
    int row = 1;
    int col = 1;

    if (dashboardView != null && !dashboardView.isNewView()) {
      components.clear();

      int layoutType = dashboardView.getLayoutType();
      // An ordinal of 0 leaves currentLayout as it is.
      if (layoutType > 0) {
        currentLayout = LayoutStyle.values()[layoutType];
      }

      List<APMDashboardViewComponent> compList = Lists.newArrayList(dashboardView.getViewComponents());

      DashboardUtils.sortDashboardComponents(compList);

      for (APMDashboardViewComponent comp : compList) {
        ComponentContainer container = new ComponentContainer();

        container.viewComp = comp;

        String compAccessor = "" + components.size();
        container.editView = DashboardCompView.create(compAccessor, this);
        container.editView.setViewComponent(comp);

        container.row = row;
        container.column = col++;

        // Row and column advance across the layout's column count, wrapping to the next row; the
        // 1-2 layout never wraps, so all its slots stay in row 1.
        if (currentLayout != LayoutStyle.C121 && col > currentLayout.getColCount()) {
          col = 1;
          row++;
        }

        components.add(container);
      }

    } else {
      // clear out any leftover empty
      // components
      int numComps = components.size();
      // Walking backwards lets removals happen without shifting the indexes still to be visited.
      for (int index = numComps - 1; index >= 0; index--) {
        ComponentContainer comp = components.get(index);
        if (comp.viewComp != null && comp.viewComp.getComponentType() == IDashboardDefs.ComponentType.NONE) {
          components.remove(index);
        }
      }
    }

    if (addEmptyComponents) {
      // In the non-saved branch row and column start at 1,1, so padding slots are placed from the
      // top-left regardless of existing slots.
      int minComps = this.currentLayout.getMinComps();
      while (components.size() < minComps) {
        ComponentContainer container = new ComponentContainer();
        String title = "";

        container.viewComp = newComponent(components.size(), row, col);
        container.viewComp.setTitle(title);

        String compAccessor = "" + components.size();
        container.editView = DashboardCompView.create(compAccessor, this);
        container.editView.setComponentTitle(title);

        col++;

        if (currentLayout != LayoutStyle.C121 && col > currentLayout.getColCount()) {
          col = 1;
          row++;
        }

        components.add(container);
      }
    }
  }

  /**
   * Nests three panels: an outer drop target with id "slot_N", a draggable "item_N" inside it
   * wired to onDragEvent, and the styled frame around the slot's edit view.
   */
  private UIComponent createDropZone(ComponentContainer comp, int slot) {

    PanelBuilder compPanel = Component.panel().style().bgColor(WebColor.WHITE).border(Border.SOLID.rounded()).heightPercent(99).end();

    compPanel.add(comp.editView.getComponent());

    PanelBuilder pnl = Component.panel().style().height(50).margin(2).bgColor(WebColor.DIGG_BLUE)
        .border(Border.SOLID.color(WebColor.BLACK).rounded()).padding(8).end().id("customDash" + slot).add(compPanel);

    return Component.panel().id("slot_" + slot).sizePercent(100, 100).border(Border.DOTTED.color(WebColor.LIGHTMED_GRAY)).dropTarget(true)
        .add(Component.panel().id("item_" + slot).sizePercent(97, 97).autoMargin().draggable(getEL("onDragEvent")).add(pnl)).build();
  }

  /**
   * The link's id carries the thumbnail id that layoutSelected reads back to pick the layout.
   */
  private LinkBuilder createLayoutImage(LayoutThumb layoutThumb) {
    return Component.link().id(layoutThumb.id()).action(getEL("layoutSelected")).style().margin(Corner.RIGHT, 5).end()
        .add(Component.image().imagePath(layoutThumb.image()).vertAlignMiddle());
  }

  private ButtonGroupBuilder getButtonPanel() {
    return Component.buttonGroup().enabledTopBorderLine(false)
        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "btnSave"), false, getEL("saveAction"), ButtonImageType.DISK)
        .ve("disabled", getEL("editorDisabled"), Boolean.class).end()
        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "btnClose"), Boolean.TRUE, getEL("cancelAction"), ButtonImageType.CLOSE)
        .ve("disabled", getEL("editorDisabled"), Boolean.class).end().noLeftMargin(true);
  }

  private String getEL(String name) {
    return EL.get(this.CONTROLLER_ID, name);
  }

  private LayoutStyle getLayoutStyle() {
    return currentLayout;
  }

  private IPerformance getPerformanceService() {
    if (perfService == null) {
      perfService = ServiceFactory.get(IPerformance.class);
    }
    return perfService;
  }

  private IDashboardService getDashboardService() {
    if (dashService == null) {
      dashService = ServiceFactory.get(IDashboardService.class);
    }
    return dashService;
  }

  /**
   * Timespan type 1 rebuilds a relative duration from timeBack and its unit code, type 2 an
   * absolute start and end; any other value gets a default range.
   */
  private APMDateRange getRange(APMDashboardView model) {
    APMDateRange dateRange = null;

    if (model.getTimespanType() == 1) {
      TimeDuration duration = new TimeDuration(model.getTimeBack(), TimeUnit.fromIntValue(model.getTimespanUnits()));
      dateRange = new APMDateRange(duration);
    } else if (model.getTimespanType() == 2) {
      dateRange = new APMDateRange(model.getStartDate(), model.getEndDate());
    } else {
      dateRange = new APMDateRange();
    }

    return dateRange;
  }

  private IDSIService getService() {
    if (service == null) {
      service = ServiceFactory.get(IDSIService.class);
    }

    return service;
  }

  /**
   * Keeps the handler and options, loads bean info and messages, creates the services and reads up
   * to 500 monitor summaries for the edit panel; errors are logged and leave later fields unset.
   */
  private void initialize(String entityId, IDataSourceHandler<List<BeanEntity>> handler, boolean isCopy) {
    try {
      this.handler = handler;
      this.info = NVManager.getInstance().getBeanInfo("PMDashboardView");
      this.msg = MessageFactory.loadByType("PMDashboardView");
      this.entityId = entityId;
      this.isCopy = isCopy;
      components = Lists.newArrayList();

      getService();
      getPerformanceService();
      getDashboardService();

      this.monitorNames = getService().getAllSummaries("PMMonitor", 500);
    } catch (Throwable t) {
      LOG.error("error initializing view panel", t);
    }
  }

  /**
   * A layout change keeps the existing components apart from NONE placeholders, pads to the new
   * layout's minimum and redraws.
   */
  private void layoutChanged(String id) {
    this.currentLayout = LayoutStyle.valueOf(id);
    createComponents(null, true);
    rebuildComponents();
  }

  /**
   * Takes the first result returned for the entity; on failure model keeps its previous value.
   */
  private void loadModel() {
    if (entityId != null) {
      ReturnParams results = null;
      results = getService().getBeanObjForEdit("PMDashboardView", entityId);
      if (results.isSuccess()) {
        model = results.getResults().get(0);
      } else {
        LOG.error("Error creating dashboard view bean. " + results.getResponse().getMessage());
      }
    }
  }

  private void loadPopup() {
    popupPanel.header(null, null, panelTitle);
    popupPanel.body(Component.panel().style().height(550).width(700).end().add(editPanel.getComponent()));
  }

  /**
   * Defaults for a blank slot: single row and column span, an at-risk list of 5 ordered by 1, and
   * type NONE, which marks it as a placeholder that createComponents may remove.
   */
  private APMDashboardViewComponent newComponent(int index, int row, int col) {
    APMDashboardViewComponent viewComp = new APMDashboardViewComponent();
    viewComp.setIndex(index);
    viewComp.setRow(row);
    viewComp.setColumn(col);
    viewComp.setRowSpan(1);
    viewComp.setColSpan(1);
    viewComp.setAtRiskMaxCount(5);
    viewComp.setAtRiskOrder(1);
    viewComp.setComponentType(IDashboardDefs.ComponentType.NONE);
    return viewComp;
  }

  /**
   * Needs compHolderPanel, so it only works after getComponent has run; the old grid is discarded
   * and a new one built from the current list.
   */
  private void rebuildComponents() {
    compHolderPanel.getChildren().clear();
    try {
      compHolderPanel.getChildren().add(buildComponentGrid().build());
    } catch (Throwable t) {
      LOG.error("Error", t);
    }
  }

  /**
   * Mirrors getRange: TIMESPAN is stored as type 1 with the duration truncated to int, RANGE as
   * type 2 with its dates; other modes leave the stored timespan fields unchanged.
   */
  private void setRange(APMDashboardView model, APMDateRange range) {
    if (range != null) {
      if (range.getMode() == APMDateRange.MODE.TIMESPAN) {
        model.setTimespanType(1);
        TimeDuration duration = range.getDuration();
        model.setTimeBack((int) duration.getDuration());
        model.setTimespanUnits(duration.getUnit().intValue());
      } else if (range.getMode() == APMDateRange.MODE.RANGE) {
        model.setTimespanType(2);
        model.setStartDate(range.getStart());
        model.setEndDate(range.getEnd());
      }
    } else {
      LOG.warn("setRange date range is null");
    }
  }

  /**
   * Renumbers every slot to its list position after a removal, with index = column - 1 and every
   * component put in row 1.
   */
  private void updateIndexes() {
    int column = 0;
    int row = 1;

    for (ComponentContainer container : components) {
      column++;
      container.editView.setIndex(column - 1);
      APMDashboardViewComponent comp = container.viewComp;
      if (comp != null) {
        comp.setRow(row);
        comp.setColumn(column);
        comp.setIndex(column - 1);
      }
    }
  }

  /**
   * Rejects a blank name; an edited view that keeps its own name skips the duplicate check, while
   * new views and renames must not match an existing dashboard name. An exception during the
   * checks is logged and the save goes ahead.
   */
  private boolean validate() {
    try {
      if (StringUtils.isEmpty(viewName.trim())) {
        Notify.getInstance().error(msg.get(VIEW_MSG_CAT, 2));
        return false;
      }

      if (!dashboardView.isNewView() && dashboardView.getViewName().equals(viewName)) {
        return true;
      }

      if (getPerformanceService().dashboardViewExists(viewName)) {
        Notify.getInstance().error(msg.get(VIEW_MSG_CAT, 1, new String[] { viewName }));
        return false;
      }
    } catch (Throwable e) {
      LOG.error("Error validating dashboard", e);
    }
    return true;
  }
}
