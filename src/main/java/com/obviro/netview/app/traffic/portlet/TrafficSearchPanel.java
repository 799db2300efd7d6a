/*
 * Runs a pattern search against the traffic service and shows the results in a paginated table
 * that can be filtered by object type. Each row's buttons are either passed on to the search
 * controller or open a popup for editing. create registers the instance under the controller name
 * and loads its messages, and the EL expressions in the layout resolve to this object's properties
 * and actions through that same name. getComponent builds the layout lazily and creates both
 * lists, so searchAction and the filter handlers depend on it having run first. This panel is also
 * the edit panel's listener: invokeAction hides the popup again.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netflow.business.TASummaryType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.traffic.model.TASearchBundle;
import com.obviro.nvsi.traffic.model.TASearchResult;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * This is the panel which shows the UI for all the traffic analytics pinned/saved data that can be
 * searched for and used.  It allows the selected traffic analytics data to be
 * "viewed" in the netview, as well as allowing the traffic analytics data to be modified.
 */
public class TrafficSearchPanel implements ICustomComponent<UIComponent>, 
                                           IController,
                                           ITableModelProvider<TASearchResult>,
                                           IActionController<TASearchResult>
{
  /** Logger */
  static Log LOG = Logger.getLogger(TrafficSearchPanel.class);

  /**
   * Used both to register the instance and in every EL expression built here, so the buttons,
   * inputs and popup flag all bind back to this object.
   */
  private static final String CONTROLLER = "TrafficSearchView";

  static final String VIEW_MSG_CAT = "traffic.search";
  static final String ACTION_MSG_CAT = "actions.search.button";

  private PanelBuilder rootPanel;

  private IMessages msg;

  private ITrafficSearchController searchController;

  private BeanTableBuilder searchTable;

  private String searchPattern = "";

  /**
   * Rows currently shown in the table. It is cleared and refilled in place rather than reassigned,
   * so the list given to the table builder and the one returned by getDataModel stay the same
   * object.
   */
  private List<TASearchResult> tableModel;
  /**
   * Bundles from the last search, kept so that the type filters can rebuild tableModel without
   * querying the service again.
   */
  private List<TASearchBundle> searchModel;

  /**
   * Replaced with a newly created and initialized panel on each EDIT click. The instance made in
   * getComponent is never initialized or shown.
   */
  private TrafficEntityEditPanel editPanel;

  /**
   * Drives the popup's rendered attribute through the popupPanelVisible EL property.
   */
  private boolean popupPanelVisible;

  private SimplePopupBuilder popup;

  /**
   * Creates an instance of this class with the given search controller.
   * 
   * @param searchController
   *          controller for event handling in search panel.
   * @return an instance of this class, ready for use
   */
  public static TrafficSearchPanel create(ITrafficSearchController searchController) {

    TrafficSearchPanel view = ComponentRegistry.register(CONTROLLER,
        new TrafficSearchPanel());
    // Initialization happens after registration, so the registered object is the one that receives
    // the controller and messages.
    view.initialize(searchController);
    return view;
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
   */
  @Override
  public UIComponent getComponent() {
    // The layout is built only once; later calls reuse the retained builder and just call build
    // again.
    if (rootPanel == null) {
      try {
        // This must run before the table is configured so that model(tableModel) receives a
        // non-null list.
        initTableModels();

        // Shows 15 rows per page. The third column reuses the name property only to host the four
        // cell buttons, whose ids tableAction maps to search actions.
        searchTable = Component
            .table()
            .bean("searchTable")
            .sortProvider(ReflectingBeanSorter.create(this), 0)
            .paginated(15)
            .column("objectType", msg.get(VIEW_MSG_CAT,
                "searchtable.type"))
            .column("name",
                msg.get(VIEW_MSG_CAT, "searchtable.name"))
            .column(
                "name",
                MessageFactory.get("tablecolumn.action"),
                UserColumnFunctions.cellButtons(
                    EL.get(CONTROLLER, "tableAction"),
                    msg,
                    ACTION_MSG_CAT,
                    CellButton.EXECUTE,
                    CellButton.TEST,
                    CellButton.EXPORT,
                    CellButton.EDIT)).model(tableModel);
        
        editPanel = new TrafficEntityEditPanel();
        
        // The popup starts with an empty body and is rendered only while isPopupPanelVisible
        // returns true.
        popup = Component.simplePopup("ppAdvColSettingsId")
            .ve("rendered", EL.get(CONTROLLER, "popupPanelVisible"),
                Boolean.class);
        
        // The body stays empty until loadPopup supplies the edit panel for a chosen row.
        popup.body(Component.panel());

        rootPanel = Component
            .panel()
            .retain()
            .style()
            .height(560)
            .width(600)
            .end()
            .add(
                Component
                    .panelSection()
                    .heading(msg.get(VIEW_MSG_CAT, "title"))
                    .items()
                    .add(
                        Component
                            .buttonDropDown(
                                null,
                                msg.get("traffic.search.icon"), false)
                            .tooltip(
                                msg.get("traffic.search.type.tooltip"))
                            .floatItemsLeft()
                            .addItem("All", msg.get("traffic.search.type", "All"),
                                      getEL("searchAll"))
                            .addItem(TASummaryType.Application.name(),
                                      msg.get("traffic.search.type", "App"),
                                      getEL("searchApp"),
                                      getEL("isItemDisabled"))
                            .addItem(TASummaryType.Protocol.name(),
                                      msg.get("traffic.search.type", "Pro"),
                                      getEL("searchPro"),
                                      getEL("isItemDisabled"))
                            .addItem(TASummaryType.AutonomousSystem.name(),
                                      msg.get("traffic.search.type", "AS"),
                                      getEL("searchAS"),
                                      getEL("isItemDisabled"))
                            .addItem(TASummaryType.Endpoint.name(),
                                      msg.get("traffic.search.type", "End"),
                                      getEL("searchEnd"),
                                      getEL("isItemDisabled")))
                    .end()
                    .add(
                        Component
                            .grid()
                            .cols(3)
                            .colStyle().width(150).on(0).colStyle().width(200).on(1).colStyle().width(40).on(2)
                            .add(
                                Component.text().h4().value(msg.get(VIEW_MSG_CAT, "pattern")))
                            .add(
                                Component
                                    .inputText("txtPattern")
                                    .focus(true)
                                    .ve("value", getEL("searchPattern"),
                                        String.class))
                            .add(
                                Component.button(ButtonType.SEARCH).actionListener(
                                    getEL("searchAction")))).add(
                                        searchTable))
            .add(popup)
            .add(getButtonPanel());
      }
      catch (Throwable e) {
        // Any failure while building leaves an error label as rootPanel. Because it is then
        // non-null, later calls show the label instead of retrying. A null msg, for example, fails
        // at the first msg.get and ends up here.
        rootPanel = Component.panel().add(
            Component.label().error().value(e.getMessage()));
      }
    }
    return rootPanel.build();
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.nvcore.el.IController#getELName()
   */
  @Override
  public String getELName() {
    return CONTROLLER;
  }

  /**
   * Convenience method to call EL.get with the ./CONTROLLER/param syntax.
   * 
   * @param param
   *          - The component being accessed through EL.
   * @return String containing the complete EL syntax.
   */
  public String getEL(String param) {
    return EL.get(getELName(), param);
  }

  /**
   * Handles action being executed.
   * @param e - The Event related to the action being executed.
   */
  public void tableAction(ActionEvent e) {

    
    try {
      // The button id must match a CellButton constant name. An unknown id makes valueOf throw,
      // and a non-numeric rowIndex makes parseInt throw; both are caught below and only logged.
      UserColumnFunctions.TableCellButton.CellButton buttonClicked = CellButton
          .valueOf(FacesUtils
          .getRequestParameter("actionId"));
      int rowIndex = Integer.parseInt(FacesUtils
          .getRequestParameter("rowIndex"));

      // EXPORT becomes TOP_CONVERSATIONS, EXECUTE becomes VIEW_DETAIL, TEST becomes ADD_TO_CURRENT
      // and EDIT becomes EDIT. Any other button leaves action null.
      ITrafficSearchController.TrafficSearchAction action = null;
      switch (buttonClicked) {
        case EXPORT:
          action = ITrafficSearchController.TrafficSearchAction.TOP_CONVERSATIONS;
          break;
        case EXECUTE:
          action = ITrafficSearchController.TrafficSearchAction.VIEW_DETAIL;
          break;
        case TEST:
          action = ITrafficSearchController.TrafficSearchAction.ADD_TO_CURRENT;
          break;
        case EDIT:
          action = ITrafficSearchController.TrafficSearchAction.EDIT;
          break;
      default:
        break;
      }
    // rowIndex indexes tableModel directly. An index past the end throws and is caught below.
    TASearchResult result = tableModel.get(rowIndex);
    // Editing is allowed only when the row's object type equals Application's resource key; any
    // other type only gets an error notification naming that type.
    if (action == ITrafficSearchController.TrafficSearchAction.EDIT) {
      // For now only support edit of application types
      if (result.getObjectType().equals(TASummaryType.Application.getResourceKey())) {
          // Popup a window on top of this panel
          editPanel = TrafficEntityEditPanel.create(this, result);
          // The popup's header and body are filled before it is made visible, so it renders with
          // this row's edit panel.
          loadPopup(result.getObjectType());
          setPopupPanelVisible(true);
        } else {
          Notify.getInstance().error(msg.fetch("traffic.search.editNotSupported", 
              new String[]{result.getObjectType()}));        
      }
    } else {
      // All non-edit buttons go to the search controller together with the chosen row.
      searchController.executeAction(action, result);
    }
    }
    catch (Exception ex) {
      // Logs every failure in this handler, including bad request parameters; the user sees no
      // notification.
      LOG.error("Exception occured removing a row from the table:", ex);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.netview.ui.component.editor.IActionController#invokeAction(com.obviro.netview.ui.component.editor.IActionController.ACTION,
   *      java.lang.Object)
   */
  @Override
  public void invokeAction(ACTION action, TASearchResult model) {
    try {
     // UPDATE and CANCEL both only hide the popup. The edit panel has already saved the model or
     // restored its original name and keywords before calling back.
     switch (action) { 
       /*  every action (CANCEL, UPDATE) removes the popup */ 
       default: 
        setPopupPanelVisible(false); 
        return; 
     } 
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.netview.ui.component.editor.IActionController#validateAction(com.obviro.netview.ui.component.editor.IActionController.ACTION,
   *      java.lang.Object)
   */
  @Override
  public String validateAction(ACTION action,
      TASearchResult model)
  {
    // Always returns null; neither the action nor the model is checked.
    return null;
  }
  
  /**
   * Initialized this panel with parameters needed to edit the given entity.
   * @param searchController - The controller for UI actions.
   */
  private void initialize(ITrafficSearchController searchController) {
    try {
      // Loads the same "TAEntityType" bundle as the edit panel. If loading fails, the error is
      // logged and msg stays null.
      msg = MessageFactory.loadByType("TAEntityType");
      this.searchController = searchController;
    }
    catch (Exception e) {
      LOG.error("Error initializing traffic search panel", e);
    }
  }
  
  /** Initialize the table models. */
  private void initTableModels() {
    try {
      // Each build creates new empty lists, discarding any earlier results.
      tableModel = Lists.newArrayList();
      searchModel = Lists.newArrayList();
    }
    catch (Throwable t) {
      LOG.error("Error", t);
    }
  }
  
  /**
   * Update the panel.
   */
  public void updatePanel() {
    // Only the visible rows are cleared. searchModel is kept, so a later filter click refills the
    // table from the last search.
    tableModel.clear();
  }
  
  /**
   * Builds the close button group.
   */
  private ButtonGroupBuilder getButtonPanel() {
    // The close button calls cancelAction through EL.
    return Component.buttonGroup().enabledTopBorderLine(false)
             .addButton(
                 ButtonType.CLOSE,
                 getEL("cancelAction"))
                 .end().noLeftMargin(true);
  }
  
  public void cancelAction(ActionEvent e) {
    // Closing is left entirely to the search controller.
    searchController.closeSearchPanel();
  }
  
  /**
   * Runs the search for the current pattern and shows all results.
   * 
   * @param event 
   */
  public void searchAction(ActionEvent event) {
    // The bundle cache is emptied first so that results from an earlier pattern are not mixed in.
    searchModel.clear();
    // The query goes through the service the controller exposes, using the pattern bound to
    // txtPattern.
    SimpleModelParams<TASearchBundle> searchBundle = 
      searchController.getTrafficService().search(searchPattern);

    searchModel.addAll(searchBundle.getModel());
    // A new search always shows every type, whichever filter was chosen last.
    updateModel("All");
  }
  /**
   * 
   * Update the model for the table in the panel based on the search type.
   * 
   * @param searchType
   */
  public void updateModel(String searchType) {
    // Flattens the matching bundles into rows. With an Application bundle of 2 results and a
    // Protocol bundle of 3, "All" gives 5 rows, a Protocol filter gives 3, and an Endpoint filter
    // gives 0.
    tableModel.clear();
    for (TASearchBundle bundle: searchModel) {
      if (searchType.equals("All") || searchType.equals(bundle.getObjectType())) {
        List<TASearchResult> results = bundle.getResults();
        for (TASearchResult result: results) {
          tableModel.add(result);
        }
      }
    }
  }
  /**
   * @return pattern
   */
  public String getSearchPattern() {
    return searchPattern;
  }

  public void setSearchPattern(String searchPattern) {
    this.searchPattern = searchPattern;
  }
  
  /**
   * Each filter handler passes either "All" or the enum constant's name, which updateModel
   * compares with each bundle's object type.
   */
  public void searchAll(ActionEvent event) {
    updateModel("All");
  }
  
  public void searchApp(ActionEvent event) {
    updateModel(TASummaryType.Application.name());
  }
  
  public void searchPro(ActionEvent event) {
    updateModel(TASummaryType.Protocol.name());
  }
  
  public void searchAS(ActionEvent event) {
    updateModel(TASummaryType.AutonomousSystem.name());
  }

  public void searchEnd(ActionEvent event) {
    updateModel(TASummaryType.Endpoint.name());
  }
  
  /**
   * Determines if the search type is disabled depending on whether
   * or not there are any search results for that type.
   * 
   * @param searchType 
   * @return True if disabled
   */
  public boolean isItemDisabled(String searchType) {
    // A type is enabled as soon as one bundle has that object type. Before any search, searchModel
    // is empty, so every type item is disabled; the "All" item is given no disabled expression.
    for (TASearchBundle bundle: searchModel) {
      if (searchType.equals(bundle.getObjectType())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public List<TASearchResult> getDataModel() {
    return tableModel;
  }
  
  private void loadPopup(String summaryType) {
    // The title message is filled with the row's object type, and the body is replaced with the
    // newly created edit panel's component.
    popup.header(null, null, msg.fetch("traffic.edit.title", 
        new String[]{summaryType}));
    popup.body(editPanel.getComponent());
  }

  /**
   * @return flag to set whether popup is visible
   */
  public boolean isPopupPanelVisible() {
    return popupPanelVisible;
  }

  public void setPopupPanelVisible(boolean popupPanelVisible) {
    this.popupPanelVisible = popupPanelVisible;
  }
}
