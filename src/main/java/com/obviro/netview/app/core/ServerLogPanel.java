/*
 * Shows a table of log categories with their levels, lets the user filter the rows by level,
 * search categories, and add or edit a category's level through a popup, and sends level changes
 * to the cluster through ILogService. create registers the instance under the EL name
 * ServerLogView and then initializes it, so the EL bindings built here resolve to that registered
 * instance; use create rather than the bare constructor. Two lists are kept: categoryModel holds
 * what the service last returned (visible categories, all categories, or search results), and
 * tableModel holds the subset whose level is ticked in levelSettings. updateTableModel rebuilds
 * tableModel after each filter change, search or toggle. Editing opens a ServerLogEditPanel in the
 * popup, and that panel reports back through invokeAction.
 */
package com.obviro.netview.app.core;

import com.obviro.mbeans.ILogService;
import com.obviro.mbeans.model.LogCategory;
import com.obviro.mbeans.model.LogLevel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class ServerLogPanel implements ICustomComponent<UIComponent>, IController, IActionController<LogCategory>
{
  private static final Log LOG = Logger.getLogger(ServerLogPanel.class);
  /**
   * The EL name under which create registers the instance; every EL.get(CONTROLLER, ...) binding
   * in the view names it.
   */
  private static final String CONTROLLER = "ServerLogView";

  static final String VIEW_MSG_CAT = "server.log";
  static final String ACTION_MSG_CAT = VIEW_MSG_CAT + ".actions";
  
  ILogService logService;
  /**
   * The rows the table shows, a level-filtered copy of categoryModel; the sorter hands this list
   * to the table, and the row indexes in tableAction refer to it.
   */
  List<LogCategory> tableModel;
  /**
   * The categories last loaded from the service, before level filtering.
   */
  List<LogCategory> categoryModel;
  ServerLogEditPanel editPanel;
  HtmlInputText searchFld;

  private IActionController<?> actionController;
  private IMessages msg;
  private BeanTableBuilder logTable;
  private SimplePopupBuilder popupPanel;
  private boolean popupPanelVisible = false;
  private PanelBuilder rootPanel;

  /**
   * Keyed by each LogLevel's string form, with one Boolean per level; each checkbox binds to its
   * own entry, and updateTableModel unboxes the entry for a category's level.
   */
  private Map<String, Boolean> levelSettings;
  private String searchText;
  private boolean isSearchVisible;

  /**
   * Registration happens before initialize and before any component is built, because the bindings
   * created later name CONTROLLER.
   */
  public static ServerLogPanel create(IActionController<String> actionController)
  {
    ServerLogPanel view = (ServerLogPanel) ComponentRegistry.register(CONTROLLER, new ServerLogPanel());
    view.initialize(actionController);
    return view;
  }

  /**
   * Passing null to ServerLogEditPanel.create opens the popup for a new category, while
   * tableAction passes the chosen row instead. Because visibility is set last, a failure is
   * printed and leaves the popup's visibility unchanged.
   */
  public void addCategoryAction(ActionEvent e)
  {
    try
    {
      editPanel = ServerLogEditPanel.create(this, null);

      popupPanel.header(null, null, msg.get(VIEW_MSG_CAT, "new.title"));
      popupPanel.body(editPanel.getComponent());

      setPopupPanelVisible(true);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Bound to the Close button, this sends CANCEL with no model to the controller given to create;
   * ServerStatsPortlet, which creates this panel, hides its popup on any action.
   */
  public void cancelAction(ActionEvent e)
  {
    if (actionController != null)
      actionController.invokeAction(ACTION.CANCEL, null);
  }

  /**
   * The component tree is built once and reused, so later calls only call build on the retained
   * root. updateTableModel runs before the table receives tableModel so that the first render
   * shows filtered rows. The third column reuses the name property only to carry the EDIT cell
   * button, which posts to tableAction. Any failure while building replaces the root with a panel
   * showing the error message, and that error panel is kept for later calls.
   */
  public UIComponent getComponent()
  {
    if (rootPanel == null)
    {
      popupPanel = Component
          .simplePopup("srvrLogPopPanId")
          .ve("rendered", EL.get(CONTROLLER, "popupPanelVisible"), Boolean.class);
      try
      {
        updateTableModel();

        logTable = Component.table().bean("logTable")
            .paginated(10).sortProvider(new LogCategorySorter(), 0)
            .column("name", msg.get(VIEW_MSG_CAT, "category.name"))            
            .column("level", msg.get(VIEW_MSG_CAT, "category.level"), 70)
            .column("name", 
                MessageFactory.get("tablecolumn.action"),
                UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                    UserColumnFunctions.TableCellButton.CellButton.EDIT), 50)
            .model(tableModel);

        rootPanel = Component
            .panel()
            .retain()
            .style().width(600).end()
            .add(popupPanel)
            .add(
                Component.panelSection()
                    .heading(msg.get(VIEW_MSG_CAT, "category.title"))
                    .items()
                    .add(Component.button(ButtonType.ADD)
                        .actionListener(EL.get(CONTROLLER, "addCategoryAction"))
                    ).end()
                    .add(getFilterPanel())
                    .add(getSearchPanel())
                    .add(logTable));
        rootPanel.add(getButtonPanel());
      }
      catch (Throwable e)
      {
        LOG.error("Exception", e);
        rootPanel = Component
            .panel()
            .add(Component.label().error().value(e.getMessage()));
      }
    }
    return rootPanel.build();
  }

  public String getELName()
  {
    return CONTROLLER;
  }

  public String getEL(String attribute)
  {
    return EL.get(getELName(), attribute);
  }

  public Map<String, Boolean> getLevelSettings()
  {
    return levelSettings;
  }

  public String getSearchText()
  {
    return searchText;
  }

  /**
   * Called back by the edit popup. ADD appends straight to tableModel, so the new row lasts only
   * until updateTableModel next rebuilds the list from categoryModel. ADD and UPDATE both push the
   * level to the cluster, and every action closes the popup.
   */
  public void invokeAction(ACTION action, LogCategory model)
  {
    switch (action)
    {
      case ADD:
      {
        tableModel.add(model);
        logService.setLevelOnCluster(model.getName(), model.getLevel());
        break;
      }
      case UPDATE:
      {
        logService.setLevelOnCluster(model.getName(), model.getLevel());
        break;
      }
      default:
        break;
    }

    setPopupPanelVisible(false);
  }

  public boolean isPopupPanelVisible()
  {
    return popupPanelVisible;
  }

  public boolean isSearchVisible()
  {
    return isSearchVisible;
  }

  /**
   * Checkbox ids are "cb" plus the level name, so substring(2) recovers the level; for example,
   * cbOFF gives OFF. An id that is not a level name makes valueOf throw, and the exception is
   * printed.
   */
  public void onCBClick(ValueChangeEvent e)
  {
    try
    {

      String id = e.getComponent().getId().substring(2);
      LogLevel level = LogLevel.valueOf(id);
      levelSettings.put(level + "", (Boolean) e.getNewValue());

      // Only the OFF box changes which categories are loaded. While searching, it reruns the
      // search with the new flag; otherwise it loads all categories when ticked and only the
      // visible ones when not. Boxes for other levels just refilter the loaded list.
      if (level == LogLevel.OFF)
      {
        if (isSearchVisible)
        {
          categoryModel.clear();
          categoryModel.addAll(logService.searchCategories(getSearchText(),
              levelSettings.get(LogLevel.OFF + "")));
        }
        else
        {
          refreshCategoryModel((Boolean) e.getNewValue());
        }
      }
      updateTableModel();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Bound to the search field's action; it replaces categoryModel with the results for the current
   * text, passing the OFF box state along with it, and then refilters.
   */
  public void searchAction(ActionEvent e)
  {
    categoryModel.clear();
    categoryModel.addAll(logService.searchCategories(getSearchText(),
        levelSettings.get(LogLevel.OFF + "")));
    updateTableModel();
  }

  /**
   * Showing the field only moves focus to it. Hiding it drops the search results by reloading
   * categories as the OFF box dictates, then refilters.
   */
  public void searchToggleAction(ActionEvent e)
  {
    setSearchVisible(!isSearchVisible);

    if (isSearchVisible())
    {
      searchFld.requestFocus();
    }
    else
    {
      refreshCategoryModel(levelSettings.get(LogLevel.OFF + ""));
      updateTableModel();
    }
  }

  public void setPopupPanelVisible(boolean popupPanelVisible)
  {
    this.popupPanelVisible = popupPanelVisible;
  }

  public void setSearchText(String searchText)
  {
    this.searchText = searchText;
  }

  public void setSearchVisible(boolean isSearchVisible)
  {
    this.isSearchVisible = isSearchVisible;
  }

  /**
   * The cell button posts actionId and rowIndex as request parameters, and rowIndex indexes
   * tableModel, the filtered list, not categoryModel. A bad parameter or out-of-range index is
   * caught and logged.
   */
  public void tableAction(ActionEvent e)
  {
    try
    {
      UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
          .valueOf(FacesUtils.getRequestParameter("actionId"));
      int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

      switch (buttonClicked)
      {
        case EDIT:
        {
          LogCategory category = tableModel.get(rowIndex);
          editPanel = ServerLogEditPanel.create(this, category);

          popupPanel.header(null, null, msg.fetch(VIEW_MSG_CAT
              + ".edit.title",
              new String[] { category.getName() }));
          popupPanel.body(editPanel.getComponent());
          setPopupPanelVisible(true);
          break;
        }
        default:
          break;
      }
    }
    catch (Exception ex)
    {
      LOG.error("Exception occured removing a row from the table:", ex);
    }
  }

  /**
   * Returns null for every action and model.
   */
  public String validateAction(ACTION action, LogCategory model)
  {
    return null;
  }
  
  /**
   * Holds the Close button, which is bound to cancelAction.
   */
  private ButtonGroupBuilder getButtonPanel() {
    return Component.buttonGroup()
        .enabledTopBorderLine(false)
        .addButton(ButtonType.CLOSE, getEL("cancelAction"))
        .end()
        .noLeftMargin(true);
  }

  /**
   * Writes show back into levelSettings before binding the checkbox value to that same map entry,
   * so the entry exists whenever the box renders; the id cb + level is what onCBClick parses.
   */
  private PanelBuilder getCheckbox(String level, boolean show)
  {
    levelSettings.put(level + "", show);

    return Component.panel()
        .style()
        .padding(0, 5, 0, 0)
        .end()
        .add(Component.label().value(level + ""))
        .add(Component.checkbox("cb" + level)
            .ve("value",
                EL.map(EL.chain(CONTROLLER, "levelSettings"), level.toString()),
                Boolean.class)
            .title(level + "")
            .onChange(EL.get(CONTROLLER, "onCBClick")));
  }

  /**
   * Creates one grid column per level and adds the boxes from the last enum constant to the first;
   * each box starts from the state initialize stored in levelSettings.
   */
  private PanelBuilder getFilterPanel()
  {
    LogLevel[] levels = LogLevel.values();
    GridBuilder grid = Component.grid().cols(levels.length)
        .style()
        .padding(10, 0, 10, 0)
        .end();

    for (int i = levels.length - 1; i >= 0; i--)
    {
      grid.add(getCheckbox(levels[i] + "", levelSettings.get(levels[i] + "")));
    }
    return Component.panel().add(grid);
  }

  /**
   * searchFld is kept so that searchToggleAction can focus it. Its visible binding reads
   * isSearchVisible through the property name searchVisible, and submitting the field runs
   * searchAction. The link beside it runs searchToggleAction with a partial submit.
   */
  private UIComponent getSearchPanel()
  {
    searchFld = (HtmlInputText)Component
        .inputText("srvrLogsrchTxt")
        .size(24)
        .styleCSS("outline:none;")
        .title(MessageFactory.get("paginator", 5))
        .ve("value", EL.get(getELName(), "searchText"), String.class)
        .ve("visible", EL.get(getELName(), "searchVisible"), Boolean.class)
        .actionListener(EL.get(getELName(), "searchAction"))
        .build();
        

    return Component
        .panel()
        .style()
        .padding(10, 0, 10, 0)
        .end()
        .add(
            Component.grid()
                .cols(2)
                .add(Component
                    .link()
                    .action(EL.get(getELName(), "searchToggleAction"))
                    .partialSubmit(true)
                    .add(Component
                        .text()
                        .styleClass("tbarTxt")
                        .styleCSS("margin-right:2px;")
                        .value(MessageFactory.get("button.search", 1)))).add(searchFld)).build();
  }

  /**
   * Every level starts ticked except ALL and OFF, and only the service's visible categories are
   * loaded, matching the unticked OFF box. An exception is logged and leaves the remaining fields
   * unset; for example, a failing service lookup leaves levelSettings and both lists null.
   */
  private void initialize(IActionController<String> actionController)
  {
    try
    {
      this.actionController = actionController;
      this.logService = ServiceFactory.get(ILogService.class);
      this.msg = MessageFactory.loadAppBundle();

      levelSettings = Maps.newHashMap();
      for (LogLevel level : LogLevel.values())
      {
        boolean show = (level != LogLevel.ALL && level != LogLevel.OFF);
        levelSettings.put(level + "", show);
      }
      this.tableModel = Lists.newArrayList();
      this.categoryModel = Lists.newArrayList();
      categoryModel.addAll(logService.findVisibleCategories());
    }
    catch (Exception e)
    {
      LOG.error("Error initializing server log panel", e);
    }
  }

  /**
   * Keeps a category when the entry for its level is true. A level missing from levelSettings
   * makes the unboxing throw; the error is logged and the table keeps only the rows added before
   * that category.
   */
  private void updateTableModel()
  {
    try
    {
      tableModel.clear();
      for (LogCategory cat : categoryModel)
      {
        if (levelSettings.get(cat.getLevel() + ""))
          tableModel.add(cat);
      }
    }
    catch (Throwable t)
    {
      LOG.error("Error", t);
    }
  }

  /**
   * showOff chooses findAllCategories over findVisibleCategories.
   */
  private void refreshCategoryModel(boolean showOff)
  {
    categoryModel.clear();
    if (showOff)
      categoryModel.addAll(logService.findAllCategories());
    else
      categoryModel.addAll(logService.findVisibleCategories());
  }

  /**
   * Registered with provider id 0 in getComponent, this sorter hands the table the filtered
   * tableModel as the list to sort.
   */
  public class LogCategorySorter implements ITableSortProvider<LogCategory>
  {
    public List<LogCategory> currentModelFor(int sortProviderId)
    {
      return tableModel;
    }

    /**
     * Returns the name or the level for the matching column. For a null category, any other column
     * name, or a thrown exception, it returns the Integer 0.
     */
    public Comparable<?> valueFor(LogCategory cat, String columnName)
    {
      try
      {
        if (cat != null)
        {
          if ("name".equals(columnName))
            return cat.getName();
          else if ("level".equals(columnName))
            return cat.getLevel();
        }
      }
      catch (Exception e)
      {
        // Nothing to do
      }

      return 0;
    }
  }
}
