/*
 * Builds a demo map page whose markers load from an XML file and whose links start as two fixed
 * entries, with buttons that change that data in place. getView loads the data, registers this
 * object under CID, and returns a panel holding a tooltip, the map and six buttons. The map and
 * buttons call back into this object through expressions built from CID and a member name. The
 * handlers change the shared marker and link lists and two flags, and the map reads the flags
 * through its bindings.
 */
package test.netview.maps;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTip;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.UIMapBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.maps.UIMap;
import com.obviro.web.component.maps.events.LinkCreateEvent;
import com.obviro.web.component.maps.events.MarkerClickEvent;
import com.obviro.web.component.maps.vo.MapLink;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.vo.MapProvider;
import com.obviro.web.component.maps.vo.MarkerPinStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.util.CoreUtils;
import com.thoughtworks.xstream.XStream;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public abstract class ATestMap implements ITestView, ITTDataSource<EntityToolTipInfo> {
  /**
   * Registry key for this object; every callback expression for the map and buttons is built from
   * it.
   */
  static final String CID = "GYMapTest";
  
  /**
   * Reloaded on each getView call; the ids in the map's marker-click events are used as indexes
   * into this list.
   */
  List<MapMarker> markers;
  List<MapLink> links;
  /**
   * Seven colours that onLink and onLinkColor pick from uniformly at random.
   */
  List<WebColor> colors = Lists.newArrayList(WebColor.RED, WebColor.GREEN, WebColor.YELLOW, WebColor.MAGENTA, WebColor.BLUE, WebColor.PINK, WebColor.GMAIL_BLUE);
  /**
   * Both flags start true; the button handlers flip them and the map reads them through its
   * markerStyle and clustering bindings.
   */
  boolean isDefaultStyle  = Boolean.TRUE;
  boolean clustering = Boolean.TRUE;
  MapProvider provider;
  EntityToolTip entityToolTip;
  UIMap googleMap;
  
  
  protected ATestMap(MapProvider provider) {
    this.provider = provider;
  }

  /**
   * Registers this object before anything else so the view's expressions can resolve. Any failure
   * is shown as an error notification rather than thrown. Because the links are built after the
   * markers, a failed file read leaves links as they were too.
   */
  private void initDataModel() {
    ComponentRegistry.register(CID, this);
    try {
      XStream xs = new XStream();
      xs.aliasType("MapMarker", MapMarker.class);
      // XStream 1.4.18 and later read only the types they are allowed to.
      xs.allowTypes(new Class[] { MapMarker.class });
      // The file is found under the web application root through the current faces context, so
      // this needs an active request.
      markers  = (List<MapMarker>) xs.fromXML(new FileInputStream(CoreUtils.getRealPath(FacesContext.getCurrentInstance(), "/test/mapdemo.xml")));

      links = Lists.newArrayList();
      links.add(new MapLink("Link1", 
                            "Test Link 1", 
                            "This is a Test Link 1", 
                            42.425713, //Start
                            -122.850397,
                            39.04132,  //End
                            -94.59368,
                            2,
                            WebColor.RED));
      links.add(new MapLink("Link2", 
                            "Test Link 2", 
                            "This is a Test Link 2", 
                            33.80683,  //Start
                            -117.870432,
                            32.597377,  //End
                            -97.148736,
                            2,
                            WebColor.YELLOW));
    }
    catch(Throwable t) {
      Notify.getInstance().error("Error loading demo data: " + t.getMessage());
    }
  }
  
  @Override
  public UIComponent getView() {
    // Runs on every call, so changes made by the handlers are lost whenever the view is rebuilt.
    initDataModel();
    // With this object as data source, getToolTipValue supplies the tooltip content.
    entityToolTip = EntityToolTip.create("mapMgrTT", this);
    // Registers the same entity type that getToolTipValue puts into its BeanInfo.
    Registry.registerToolTip("EquipmentManager", "RedCell.Config.EquipmentManager_Name", ToolTipContext.USER_DATASOURCE);
    
    UIComponent comp = Component.panel().styleCSS("width:800px; height: 500px;")
      .add(Component.form()
        .add(Component.panel().add(entityToolTip.getComponent()))
        .add(Component.panel().add(getMap().tooltipPanel(entityToolTip)))
        .add(Component.panel()
          .add(Component.buttonGroup()
            .addButton(Component.button().imageButton(ButtonImageType.GEAR, "Random Severites", true, EL.get(CID,"onRandom")))
            .addButton(Component.button().imageButton(ButtonImageType.PLUS_THICK, "Add Location", true, EL.get(CID,"onAddLocation")))
            .addButton(Component.button().imageButton(ButtonImageType.PIN_B, "Toggle Pins", true, EL.get(CID,"onToggle")))
            .addButton(Component.button().imageButton(ButtonImageType.ARROW_4, "Clustering", true, EL.get(CID,"onClustering")))
            .addButton(Component.button().imageButton(ButtonImageType.PENCIL, "Random links", true, EL.get(CID,"onLink")))
            .addButton(Component.button().imageButton(ButtonImageType.BULLET, "Random link colors", true, EL.get(CID,"onLinkColor"))))))
      .build();

    return comp;
  }

  /**
   * Builds a new map on each call and keeps it in googleMap; its markerStyle and clustering
   * bindings name the properties that getMarkerStyle and isClustering below supply.
   */
  protected UIMap getMap() {
    googleMap = Component.map()
              .as(provider, "demoMap")
              .ve("markerStyle", EL.get(CID, "markerStyle"), MarkerPinStyle.class)
              .ve("clustering", EL.get(CID, "clustering"), Boolean.class)
              .markerClickListener(EL.get(CID, "onMarkerClick"))
              .linkCreateListener(EL.get(CID, "createLink"))
              .value(markers).links(links)
            .build();
    return googleMap;
  }
  
  /**
   * Called when a link is drawn on the map; appends a blue link between the event's start and end
   * points and reports the coordinates in a success notification.
   */
  public void createLink(LinkCreateEvent e) {
    
    links.add(new MapLink("Link", 
                          "new link", 
                          "new link", 
                          e.getStart_latitude(), 
                          e.getStart_longitude(),
                          e.getEnd_latitude(),  //End
                          e.getEnd_longitude(),
                          2,
                          WebColor.BLUE)
             );
    Notify.getInstance().success("link: ["+e.getStart_latitude()+", "+e.getStart_longitude()+"] to ["+e.getEnd_latitude()+", "+e.getEnd_longitude()+"]"+" was created.");
  }
  
  public void onMarkerClick(MarkerClickEvent e) {
    // The event id indexes markers directly, so ids coming from the map must be list positions.
    Notify.getInstance().show(AlertType.INFO, markers.get(e.getId()).getTitle(), "LAT: " + e.getLatitude() + ", LNG: " + e.getLongitude());
  }
  
  public boolean isClustering() {
    return clustering;
  }
  
  public MarkerPinStyle getMarkerStyle() {
    if (isDefaultStyle)
      return MarkerPinStyle.DEFAULT;
    else
      return MarkerPinStyle.ALERT;
  }
  
  public void onClustering(ActionEvent e) {
    clustering = !clustering;
  }
  
  public void onToggle(ActionEvent e) {
    isDefaultStyle = !isDefaultStyle;
  }
  
  // Randomly reset the severities
  public void onRandom(ActionEvent e) {
    Random rand = new Random();
    for (MapMarker marker : markers) {
      // nextInt(6)+1 yields a severity from 1 to 6.
      marker.setSeverity(rand.nextInt(6)+1);
    }
  }
  
  public void onAddLocation(ActionEvent e) {
    Random rand = new Random();
    // The id is one past the current count, e.g. 12 markers give id 13.
    int id = markers.size()+1;
    // Coordinates are formatted and then parsed. Latitude digits of 1 to 9 and 1 to 7, e.g. 4 and
    // 2, give 37.423432. Longitude digits of 1 or 2 and 0 to 8, e.g. 2 and 5, give -122.5203232.
    // Severity is 1 to 6.
    markers.add(new MapMarker(id+"", Double.parseDouble(String.format("37.%d%d3432",rand.nextInt(9)+1,rand.nextInt(7)+1)), Double.parseDouble(String.format("-12%d.%d203232",0+(rand.nextInt(2)+1),rand.nextInt(9))), rand.nextInt(6)+1));
  }
  
  public void onLinkColor(ActionEvent e) {
    Random rand = new Random();
    for (MapLink link : links) {
      link.setColor(colors.get(rand.nextInt(colors.size())));
    }
  }
  
  public void onLink(ActionEvent e) {
    Random rand = new Random();
    // The endpoints are drawn independently and may be the same marker; with no markers,
    // nextInt(0) throws IllegalArgumentException.
    MapMarker mk_1 = markers.get(rand.nextInt(markers.size()));
    MapMarker mk_2 = markers.get(rand.nextInt(markers.size()));
    
    // Id and title are both Link plus one more than the current count, e.g. Link3 when two links
    // exist.
    MapLink ml = new MapLink("Link"+String.valueOf(links.size()+1),
                  "Link"+String.valueOf(links.size()+1),
                  "Current Time: "+Calendar.getInstance().getTime().toString(),
                             mk_1.getLatitude(), mk_1.getLongitude(), mk_2.getLatitude(),mk_2.getLongitude(),2, colors.get(rand.nextInt(colors.size())));
    links.add(ml);
  }
  
  @Override
  public String getDescription() {
    String providerName = "";
    // Any provider other than these two is labelled Nokia.
    if (provider == MapProvider.GOOGLE) {
      providerName = "Google";
    }
    else if (provider == MapProvider.YAHOO) {
      providerName = "Yahoo";
    }
    else {
      providerName = "Nokia";
    }
    return String.format("Demo Map using %s as a Provider and plotting Cinemark Theatres", providerName);
  }

  @Override
  public EntityToolTipInfo getToolTipValue(String componentID, Object contextValue) {
    // Without a context value, it is read from the cntxValue request parameter.
    if (contextValue == null) {
      contextValue = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("cntxValue");
    }

    // The result is the same for every call: an EquipmentManager entity with no attributes and a
    // fixed message with a blue header.
    BeanInfo bi = new BeanInfo();
    bi.setEntityType("EquipmentManager");
    bi.setAttributes(new HashMap<>());
    return new EntityToolTipInfo(bi, new BeanEntity(), "This is a Test...", EntityToolTipInfo.HeaderStyle.BLUE);
  }
  
}
