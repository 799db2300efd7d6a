/*
 * Base view for Top-N performance tables: subclasses supply the row model, table ID, message ID,
 * metric attribute and top-level flag, and this class builds the table, toolbar and
 * domain-selection popup around them. initialize must run before getView, because getView uses
 * msg, attribute, topLevel and domainId. getView must run before updateModel, setTopCount or
 * onContextChange, because only getView creates table. The constructor registers the instance
 * under CID, so the EL bindings in the toolbar and popup resolve to this object's getters and
 * action methods. The preferences hold the row count and the chosen domain; changing either stores
 * the new value and reloads the data.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.tooltip.APMToolTipInfo;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.SiteSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.ICustomerSiteSelectorListener;
import com.obviro.netview.ui.component.rc.monitor.MonitorKeyDomainUtil;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PrefAttribute;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.BasicMetricValueType;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.events.UpdateRequestEvent;
import com.obviro.web.component.ifw.html.HtmlForm;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Abstract Portlet for Top N components. Supports uniform rendering strategies and standardized
 * look and feel for Top N performance tables.
 */
public abstract class AbstractTopNPortlet implements IPortletView, ITTDataSource<IToolTipInfo>, IContextChangeListener, ICustomerSiteSelectorListener {
 
  private static Log LOG = Logger.getLogger(AbstractTopNPortlet.class);

  /**
   * Preference key for the row count; initialize defaults it to "10" when absent.
   */
  public static final String PREF_TOP_ITEMS = "topItems";
  /**
   * Preference key for the selected domain id, written by siteSelected and read back in
   * initialize.
   */
  public static final String PREF_DOMAIN_ID = "topDomainID";
  
  // Constants
  static final String CID = "topNCntrId"; //Bean Controller ID
  
  // UI controls
  GridBuilder grid;
  
  // Other
  IPerformance perfService;

  /**
   * Top-N row count, bound to the "Top:" combo (5 to 25) through EL, so a selection calls
   * setTopCount.
   */
  int topCount;
 
  // UI controls
  MapTableBuilder table;
  PanelBuilder bRoot;
  
  String accessor;
  boolean topLevel;
  IMessages msg;
  Preferences prefs;

  List<Map<String, Comparable<?>>> model;
  
  public String attribute;
  IWebContext webContext;
  /**
   * Instance id from the current NVContext, passed when registering for context changes in
   * getView.
   */
  long domainId;
  
  /**
   * Table ID from getTableID, used both as the table's ID and as the key for context-change
   * registration.
   */
  String listenerId;
  
  SiteSelectionView selectView;
  
  protected boolean isProcessing;
  //The domain id stored off in the preferences
   long selectedDomainID = 0;
  String domainName = "";
  
  // UI controls
  protected SimplePopupBuilder popupPanel;
  
  // flags
  protected boolean popupPanelVisible;
  
  // Constructor
  AbstractTopNPortlet() {
    // Ensures that the chart resources are loaded
    Component.chart().loadResources();
    // The EL expressions built with EL.get(CID, ...) in getView depend on this registration to
    // reach this instance.
    ComponentRegistry.register(CID, this);
  }
  
  @Override
  public UIComponent getView() {
    
    // Must be set before the table and listener registration below, which both use it.
    listenerId = getTableID();

    PanelBuilder bRoot = Component.panel().sizePercent(100, 100);

    // This form is added to the root separately from "topNForm" and is also handed to the table as
    // its popup form.
    HtmlForm popupForm = (HtmlForm)Component.form().build();
    
    //Setup the Popup Panel manually so it can be rendered in the UI based upon our bean state
    popupPanel = Component
        .simplePopup("topnDomainPopPanId")
        .ve("rendered",EL.get(CID, "popupPanelVisible"),Boolean.class);
    
    //create a Table Builder for the model
    table = Component.table().map(listenerId)
        .initialSort("column3", true)
        .style(SkinType.DEFAULT_LIGHT_BLUE_NB)
        .shrinkToSize(Boolean.TRUE)
        .paginated(calculatePagination())
        .popupForm(popupForm)
        .addEntityBasedContextMenu("entity_oid", "PM_ATTRIBUTE", "attribute_id")
        .addTooltip(this,"column3");

    // Register the table to receive context change updates
    ListenerFactory.getInstance().registerContextChange(this, listenerId, domainId);

    // Setup columns
    if (topLevel) {
      // A top-level view shows only the first column.
      table.column("column1", msg.get(getId(), "column1"), "iconCol1", true);
      
    } else {
      // Other views show two identifying columns; headers come from msg keyed by getId().
      table.column("column1", msg.get(getId(), "column1"), "iconCol1", true);
      table.column("column2", msg.get(getId(), "column2"), "iconCol2", true);
    }
    
    // for the 3rd column create the line chart renderer if possible
    if (isPercentColumn()) {
      // Line chart only for percent metrics.
      table.column("column3", msg.get(attribute), UserColumnFunctions.lineChart(
          WebColor.BLUE, PerformanceFunctions.toThresholds().apply(attribute), 0));
    } else {
      // Non-percent metrics get a plain value column headed by the localized attribute name.
      table.column("column3", msg.get(attribute));
    }

    // Set the data model
    table.dataModel(model);
    
    UIComponent helpComp;
    // The verbose toolbar theme uses a help link, otherwise a help button.
    if (Registry.isPortletThemeToolBarVerbose()){
    	helpComp = NVHelpUtil.helpLinkComponent(Boolean.TRUE);
    } else {
    	helpComp = NVHelpUtil.helpButtonComponent(Boolean.TRUE);
    }
    UIComponent tb = null;
    // The toolbar is built only when a help component exists; otherwise tb stays null. Refresh is
    // disabled while processing is true, and the domain key button and label show only when domain
    // assignment is enabled.
    if (helpComp!= null){
    	tb = Component
    		        .panelBar()
    		        .styleClass("portletPanelBar")
    		        .itemGroup().add(helpComp)
        		    .add(Component.button().image(ButtonImageType.REFRESH,"Refresh")
        		       .actionListener(EL.get(CID, "refresh"))
        		       .ve("disabled", EL.get(CID, "processing"), Boolean.class))
        		    .add(Component.button().image(ButtonImageType.KEY, "Domain Assignment")
        		       .actionListener(EL.get(CID, "assignDomain"))        		       .ve("rendered",EL.get(CID,"domainAssignEnabled"),Boolean.class)
        		       )
        		    .divider()
        		    .add(Component.label().value("Top:").build())
        		    .add(Component.comboSelection("topChcId")
        		        .addItems(5, 10, 15, 20, 25)
        		        .ve("value", EL.get(CID, "topCount"), Integer.class)
        		        .partialSubmit(Boolean.TRUE)
        		    .build())
        		    .divider()
        		    .add(Component.panel().ve("rendered",EL.get(CID, "domainAssignEnabled"),Boolean.class)
        		    	    .styleCSS("display: inline-block; vertical-align: middle; white-space: nowrap; line-height: 22px;")
        		 			.add(Component.panel().styleClass("filter-container-inner")
        		 				.add(Component.text()
        		 						.ve("value",EL.get(CID, "domainDisplayLabel"),String.class)
        		 						.nospan()
        		 					.html())
        		 				)
        		    .build())
        		    .end()
    		    .build();
    }
   
    // Build the portlet
    bRoot.add(popupForm)
      .add(Component.form()
        .id("topNForm")
        .add(popupPanel)
        .add(Component.panel().styleClass("portletOuterBrd")
            .add(tb)
            .add(table))
        .add(NVManager.portalHintsEnabled(), 
	        Component.text()
	            .styleCSS("margin-left: 15px; color: #696969;")
	            .value(MessageFactory.get("portlet.context.hint"))
	            .<UIComponent>build()));
    return bRoot.build();
  }
  
  /**
   * The pagination size.  Shows 5 rows if the model is empty;
   * otherwise, shows as many rows as the model has.
   * @return a integer.
   */
  private int calculatePagination() {
    // A null or empty model gives a page size of 5; otherwise the page holds every row, so 12 rows
    // give a page size of 12.
    if (CollectionUtils.isEmpty(model)) {
      return 5;
    }
    return model.size();
  }
  
  /**
   * Supplies the rows for the table; each map holds the column values and an "entity_oid" used by
   * tooltips.
   */
  protected abstract List<Map<String, Comparable<?>>> getModel();
  
  protected abstract boolean isTopLevel();

  protected abstract String getTableID();
 
  protected abstract String getId();
  
  protected abstract String getAttribute();

  @Override
  public void initDataModel() {
    // The return value is not used here; onContextChange then passes the model field to the table.
    getModel();
  }

  @Override
  public void initialize(String accessor) throws Exception {
    this.accessor = accessor;    

    // domainId must be set here, before getView registers the context listener with it.
    domainId = NVContext.getCurrent().getInstanceId(); 
    perfService = ServiceFactory.get(IPerformance.class);
    msg = MessageFactory.load("localization.pm_messages");
    prefs = Preferences.getInstance();    
    
    // Client customizable
    topCount = Integer.parseInt(prefs.getValue(PREF_TOP_ITEMS, "10"));
    
    String prefDomainID=prefs.getValue(PREF_DOMAIN_ID, "0");
    // A missing or unparsable domain preference falls back to NVManager.getDomainId(); for
    // example, "abc" throws NumberFormatException and the fallback is used.
    if(prefDomainID!=null){
      try{
        
        long tempID=Long.parseLong(prefDomainID);
          selectedDomainID = tempID;
      }catch(Exception et){
        selectedDomainID= NVManager.getDomainId();
            
        
      }
    }else{
        selectedDomainID= NVManager.getDomainId();
    }
    // The name is looked up only when assignment is enabled; otherwise domainName stays "" for the
    // label.
    if(isDomainAssignEnabled())
        domainName=MonitorKeyDomainUtil.getInstance().getDomainName(selectedDomainID);
    topLevel = isTopLevel();

    attribute = getAttribute();
    
  }    
  
  /**
   * Repopulates the model and refreshes the table data with the new model.
   */
  protected void updateModel() {
    // Reloads rows from the subclass and resizes the page to match the new row count.
    table.dataModel(getModel());
    table.updatePaginationRows(calculatePagination());
  }
  
  public int getTopCount() {
    return topCount;
  }

  public void setTopCount(int newTopCount) {
    // Re-selecting the current count skips the preference write and the reload.
    if (topCount == newTopCount) {
      return;
    }
    
    topCount = newTopCount;
    
    /**
     * Only the owner or the admin can change it's preferences
     */      
    if (AdapterFactory.getPortlet().isOwner()
        || AdapterFactory.getUser().isAdmin()) {
      try {
        prefs.setValue(PREF_TOP_ITEMS, topCount + "");
        prefs.store();
      } catch (Exception e) {
        // A failed store is printed, and the new count is still applied below.
        e.printStackTrace();
      }
    }    
    
    updateModel();
  }
  
  protected boolean isPercentColumn() {
    // The attribute is matched against the BasicMetricType ids; when none matches, type is null
    // and this returns false.
    BasicMetricType type = getMetricValueType(attribute);
    return type != null && type.type() == BasicMetricValueType.PERCENT;
  }

  
  private BasicMetricType getMetricValueType(String type) {
    // Linear scan that returns the first type whose id equals the argument, or null when none
    // matches.
    Iterator<BasicMetricType> iter = Arrays.asList(BasicMetricType.values()).iterator();

    BasicMetricType val;
    while (iter.hasNext()) {
      val = iter.next();
      if (val.id().equals(type))
        return val;
    }
    return null;
  }
  
  @Override
  public void onContextChange(IWebContext context) {
    // The context is set first, so the performance service is rebound before the model is
    // reloaded.
    setWebContext(context);
    initDataModel();
    table.dataModel(model);
  }

  /**
   * Set the web context for our portlet
   */
  public void setWebContext(IWebContext c){
    webContext=c;
    // The field is replaced with the service returned for the new context.
    perfService=ServiceFactory.updateContext(perfService, c);
  }
  
  @Override
  public IToolTipInfo getToolTipValue(String componentId, Object contextValue) {
    CellContext context=CellContext.parseContext(contextValue);
    // The cell's row index selects the model row; an index outside the model throws
    // IndexOutOfBoundsException.
    APMToolTipInfo info=new APMToolTipInfo((String) model.get(context.getRow()).get("entity_oid"),attribute);
    return info;
  
  }
 
  @Override
  public PreferenceHook getPreferences() {
    
    // Exposes one boolean preference, "isTopLevel", for choosing whether the root resource is
    // displayed.
    return PreferenceHook.create("Top-N Preferences")
    .add(PrefAttribute.create(PrefAttribute.Type.BOOLEAN, "isTopLevel", "Display Root Resource"));
  }

  public void requestViewChange(UpdateRequestEvent event) {
    updateModel();   
  }
  /**
   * Process flag that sets the state of the portlet if displaying the processing message
   */
  public boolean isProcessing() {
    // Bound as "processing" to disable the Refresh button.
    return isProcessing;
  }
  
  public void assignDomain(ActionEvent e) {
	  // This portlet is the selector's listener, so siteSelected or siteSelectionCancelled is
	  // called back; the current domain is preselected.
	  selectView=SiteSelectionView.create(this, selectedDomainID)
	    .heading(msg.get(getId(), "siteheading"));
    
    popupPanel.header(null, null, msg.fetch("topNTbl.key.domain.title"));
    popupPanel.body(selectView.getComponent());
    // The popup's rendered state is bound to this flag, so setting it shows the popup on the next
    // render.
    popupPanelVisible = true;
  }
  
  public void refresh(ActionEvent e){
      // Delegates to the no-argument refresh, which does nothing here unless a subclass overrides
      // it.
      refresh();
  }
  
  /**
   * Dummy refresh method to be implemented by the child class
   */
  public void refresh(){
      
  }
    /**
   * Domain assignment is only enabled if msp is enabled and there is no domain assigned to the owner.
   * @return a boolean 
   */
  public boolean isDomainAssignEnabled() {

     // Both conditions must hold: MSP is enabled and the owner's domain id is 0.
     if (NVManager.isMSPEnabled()&& NVManager.getDomainId()==0L) {
            return(true);
    }
    return(false);
  }

  public boolean isPopupPanelVisible() {
    return popupPanelVisible;
  }
  
  @Override
 public void siteSelected(long domainId) {
      selectedDomainID=domainId;
    try {
      // Unlike setTopCount, the domain is stored without an owner or admin check; a failed store
      // is only printed.
      prefs.setValue(PREF_DOMAIN_ID, domainId + "");
      prefs.store();
    } catch (Exception e) {
        e.printStackTrace();
    }
    if (LOG.isDebugEnabled()) {
    	LOG.debug("siteSelected domainid = " + domainId);
    }
    // The name is refreshed before the popup closes, so the label shows the new domain.
    domainName=MonitorKeyDomainUtil.getInstance().getDomainName(selectedDomainID);
    popupPanelVisible=false;
    
    this.refresh();      
  }

  @Override
  public void siteSelectionCancelled() {
    // Cancelling hides the popup and leaves the selected domain unchanged.
    popupPanelVisible=false;
  }

  //get the domainDisplay
  public String getDomainDisplayLabel() {
    // Formats the message "<id>.domainLabel" with the current domain name as its single argument.
    return(msg.fetch(getId()+".domainLabel", new String[]{domainName}));    
  }
}
