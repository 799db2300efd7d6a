/*
 * Shows a summary widget for one RTCP session: Avg, Max and Min text labels plus a round gauge
 * showing the average. A subclass calls init with the attribute names, units and gauge maximum
 * before create, which builds the layout and runs updateSession. refresh and refreshDataModel run
 * updateSession again. updateSession picks the session from the web context or from a single-row
 * selection, reloads the session's domain and rebuilds the gauge only when the domain name
 * changes, and then stores the average in dialValue. The labels and gauge read their values back
 * through EL expressions rooted at the accessor passed to create.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.rtcp.IRTCPDefs;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.gauges.GaugeBuilder;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract so that each concrete snap-in fixes, by calling init, which session attributes, units
 * and thresholds it shows.
 */
public abstract class SessionSummarySnapIn extends AbstractSnapinWidget implements IRTCPDefs {

  BeanInfo  entityType;

  EntityTableBuilder table;

  /**
   * Source of the table selection; updateSession uses it only when no web context is set and
   * exactly one row is selected.
   */
  IDataSourceHandler<List<BeanEntity>> handler;

  /**
   * Localized texts loaded in create; getTitle reads from it, so create must have run first.
   */
  IMessages                                 msg;

  PanelBuilder bRoot;

  /**
   * EL base name under which the page reaches this object; the labels and gauge bind to its
   * avgLabel, maxLabel, minLabel and dialValue properties.
   */
  String                            accessor;

  /**
   * Gauge value, bound through the dialValue EL property and set at the end of each updateSession.
   */
  double dialValue;

  private String                    units;

  /**
   * Names of the session attributes whose values fill the Min, Max and Avg labels; the Avg
   * attribute also drives the gauge.
   */
  private String                    minAttr;

  private String                    maxAttr;

  private String                    avgAttr;

  /**
   * Used both as the root panel id and as the message-key prefix for the title.
   */
  private String                    snapID;

  /**
   * Kept between refreshes, so when neither the context nor the selection yields a session the
   * previous one stays shown.
   */
  private BeanEntity                currentSession;

  private BeanEntity                currentDomain;

  /**
   * Starts empty, so the first session with a non-empty domain name triggers a domain lookup and
   * the first gauge build.
   */
  private String                    currentDomainName = StringUtils.EMPTY;

  private IDSIService               dsiService;

  /**
   * Names of the domain attributes read as the gauge's warning and error alert thresholds.
   */
  private String                    warnAttr;

  private String                    errorAttr;

  /**
   * Upper bound of the gauge scale; it is raised only if a larger value is passed to
   * createGaugeStyle.
   */
  private int maxValue;
  private JSGaugeStyle gaugeStyle;
  
  /**
   * Holds the gauge as its only child; updateSession replaces that child, so the panel must exist
   * before updateSession first runs.
   */
  HtmlPanelGroup chartHolderPanel;


  /* ***********************************************************
   * Initialization
   * *********************************************************** */

  protected void init(String snapID, String units, 
      String maxAttr, String minAttr, String avgAttr,
      String warnAttr, String errorAttr, int maxValue) {
    
    // Must run before create: create uses snapID, and updateSession uses the stored attribute
    // names and the service.
    this.snapID = snapID;
    this.units = units;
    this.minAttr = minAttr;
    this.maxAttr = maxAttr;
    this.avgAttr = avgAttr;
    this.warnAttr = warnAttr;
    this.errorAttr = errorAttr;
    this.maxValue = maxValue;

    // Service used to look up sessions and domains and to create an empty domain.
    dsiService = ServiceFactory.get(IDSIService.class);

  }

  @Override
  public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {

    this.accessor = accessor;
    this.entityType = entityType;
    this.handler = handler;

    bRoot = Component.panel().id(snapID).retain();
    // Created before updateSession, because a domain change inside updateSession puts the gauge
    // into this panel.
    chartHolderPanel = (HtmlPanelGroup)Component.panel().build();
    
    msg = MessageFactory.load("localization.rtcp_messages");
    
    // initialize page
    updateSession();
    
    // Two-column grid: the first column, width 100, stacks the Avg, Max and Min labels, and the
    // second holds the gauge panel.
    bRoot.add(
        Component.panel().style().margin(Corner.TOP, 7).end()
          .add(Component.grid().cols(2).colStyle().width(100).on(0)
                 .add(Component.grid().cols(1)
                        .add(Component.label().ve("value", EL.get(accessor, "avgLabel"), String.class))
                        .add(Component.label().ve("value", EL.get(accessor, "maxLabel"), String.class))
                        .add(Component.label().ve("value", EL.get(accessor, "minLabel"), String.class)))
                 .add(chartHolderPanel))
          
    );
    
    return bRoot.build();
  }

  
  @Override
  public String getTitle() {
    // The key is the snap ID plus ".title"; for example, snap ID X gives "X.title".
    return msg.get(snapID + ".title" );
  }


  /* ***********************************************************
   * MSI DataSource
   * *********************************************************** */
  public void refreshDataModel() {
    // Same path as refresh: reloads the session and, if its domain changed, the gauge.
    refresh();
  }
  
  @Override
  public void refresh() {
    updateSession();
  }

  
  /* ***********************************************************
   * Bean Attribute Accessors
   * *********************************************************** */

  public double getDialValue() {
    return dialValue;
  }

  public String getAvgLabel() {
    return getLabel("Avg", avgAttr);
  }

  public String getMaxLabel() {
    return getLabel("Max", maxAttr);
  }

  public String getMinLabel() {
    return getLabel("Min", minAttr);
  }
  
  /* ***********************************************************
   * Private utility methods
   * *********************************************************** */
  @Override
  public void setContext(IWebContext ctx) {
    // Once set, updateSession prefers this context over the handler selection.
    this.context = ctx;
  }

  private void createGaugeStyle(String units, int value, int maxValue) {

    gaugeStyle = JSGaugeStyle.options().embeddedLabel(units).alertLineFine();

    double min = 0;
    // updateSession passes value 0, so max equals maxValue whenever maxValue is positive; a larger
    // value would widen the scale, e.g. 600 against 500 gives 600.
    double max = Math.max(value, maxValue);

    gaugeStyle.minValue((int) min);
    gaugeStyle.maxValue((int) (max));

    // warning and error thresholds come from the current domain
    int warn = SessionUtil.getDataValueInt(currentDomain, warnAttr);
    int error = SessionUtil.getDataValueInt(currentDomain, errorAttr);

    // Three alerts in rising order: warn in green, error in yellow and the scale maximum in red; a
    // threshold attribute missing from the domain reads as 0.
    gaugeStyle.addAlert(warn, WebColor.GREEN);
    gaugeStyle.addAlert(error, WebColor.YELLOW);

    // add one more alert for scaling to the max value.
    gaugeStyle.addAlert((int) max, WebColor.RED);


  }

  /**
   * Builds text such as "Max : 120 ms" for prefix Max, value 120 and units ms. Returns an empty
   * string when no session is loaded, the attribute is missing, the value is empty, or any
   * exception is thrown.
   */
  private String getLabel(String prefix, String attributeName) {
    try {
      if (currentSession == null)
        return "";
  
      BeanAttribute attr = currentSession.getAttribute(attributeName);
      if (attr == null)
        return "";
  
      String s = attr.getValue();
  
      if (!StringUtils.isNotEmpty(s))
        return "";
  
      return (prefix + " : " + s + " " + units);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Loads the current session and its RTCP Domain data.
   */
  private void updateSession() {
    
    // inline model to get session ID
    if (context != null) {
      // Fetches the session bean named by the context's entity type and id and takes the first
      // result as the session.
      ReturnParams params = dsiService.getBeanObj(context.getEntityType(), context.getId());
      currentSession = params.getResults().get(0);
    } else if (handler.getCurrentSelection().size() == 1) {
      currentSession = handler.getCurrentSelection().get(0);
    }

    if (currentSession != null) {
      // get domain
      BeanAttribute domainNameAttr = currentSession.getAttribute("com.obviro.rtcp.session.RTCPSession_DomainName");
      String domainName = domainNameAttr.getValue();

      // check for domain name changes
      if (!currentDomainName.equals(domainName)) {
        // Domain Name changed!
        // get domain information
        currentDomainName = domainName;

        // The domain is looked up only here, inside the name-change branch, so repeated refreshes
        // of the same domain cost no service calls.
        List<BeanEntity> model = null;

        // try to get the RTCPDomain entity by name
        ReturnParams p = dsiService.getEntitiesFromFilter(100,
            new Filter("RTCPDomain", new FilterValueCriteria("com.obviro.rtcp.domain.RTCPDomain_Name", FilterOperator.EQUAL, domainName)));
        // The filter asks for up to 100 RTCPDomain entities with exactly this name and keeps the
        // first; a failed or empty result falls through to the fallback below.
        if (p.isSuccess()) {
          model = p.getResults();
          if (!model.isEmpty())
            currentDomain = model.get(0);
        }

        // create empty RTCPDomain for use
        if (currentDomain == null) {
          // An empty RTCPDomain bean lets the threshold lookups still run; each missing attribute
          // then reads as 0.
          p = dsiService.createBeanEntity("RTCPDomain");
          model = p.getResults();
          currentDomain = model.get(0);
        }

        // The gauge style is rebuilt only on a domain change, because its alert thresholds come
        // from the domain.
        createGaugeStyle(units, 0, maxValue);
        
        // Clearing first keeps a single gauge in the panel across domain changes.
        chartHolderPanel.getChildren().clear();
        
        chartHolderPanel.getChildren().add(
              Component.svggauge().diameter(200).style(gaugeStyle).ve("value", 
                  EL.get(accessor, "dialValue"), Double.class).build()
          );
        
      }

      // The dial is refreshed on every update, even when the domain is unchanged, but through the
      // int value, so fractions are cut off.
      dialValue = SessionUtil.getDataValueInt(currentSession, avgAttr);
    }
  }

}
