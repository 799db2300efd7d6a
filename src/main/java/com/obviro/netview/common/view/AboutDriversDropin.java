/*
 * Version-information tab that lists driver profiles and, for the selected driver, its models, OS
 * versions and interfaces. The constructor fetches the profiles and sorts them by description.
 * getTabContent registers this object under the EL name "driverInfoPanel", builds three tables and
 * a read-only text area bound to its getters, and then shows row 0. A row selection runs
 * showDriverRow, which fetches that driver's profile data and replaces the models, versions,
 * interfaces and description fields that the bound getters return. The models and versions tables
 * sort through currentModelFor and valueFor, keyed by provider ids 1 and 2.
 */
package com.obviro.netview.common.view;

import com.obviro.ddi.about.Model;
import com.obviro.ddi.about.OS;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.support.IVersionDropin;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.core.IDriverProfileService;
import com.obviro.nvsi.core.model.DriverProfile;
import com.obviro.nvsi.core.model.DriverProfileData;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;

public class AboutDriversDropin implements IVersionDropin, IController, ITableSortProvider, RowSelectionListener
{
   /**
    * The EL name this instance is registered under; every table model and value expression
    * resolves against it, so it must equal what getELName returns.
    */
   final static String CONTROLLER = "driverInfoPanel";
   List<DriverProfile> drivers;
   List<Model> models;
   List<OS> osVersions;
   /**
    * The OS versions of the shown driver, flattened into one row per version string.
    */
   List<VersionModel> versions;
   /**
    * Raw interface strings for the shown driver; getInterfacesText joins them for the text area.
    */
   List<String> interfaces;
   List<VersionModel> interfacesModel;
   InputTextAreaBuilder interfacesText;
   GridBuilder interfacesPanel;
   String session;
   
   /**
    * Description of the driver currently shown; it is appended to the panel heading and stays null
    * until a row loads successfully.
    */
   String driverDesc;
   
   final static String MSGCAT = "showversions";
   

   public static AboutDriversDropin create(){
      //save a reference to this panel for customizing the actual model
     AboutDriversDropin dropin = (AboutDriversDropin) ComponentRegistry.register(CONTROLLER, new AboutDriversDropin());
     return dropin;
   }
   
   AboutDriversDropin() 
   {
         // The list is sorted in place, so the service must return a mutable list; an unmodifiable
         // one makes Collections.sort throw UnsupportedOperationException.
         drivers = ServiceFactory.get(IDriverProfileService.class).getProfiles();
        
         Collections.sort(drivers, new Comparator<DriverProfile>(){
             @Override
             public int compare(DriverProfile o1, DriverProfile o2) {
         // Ascending by String.compareTo, which is case-sensitive (upper case sorts before lower
         // case); a null description throws NullPointerException here.
         return o1.getDescription().compareTo(o2.getDescription()); 
             }
          });
   }  
      
   public String getTabTitle() {
      return MessageFactory.get(MSGCAT, "driverinfo");
   }
   
   @Override
   public UIComponent getTabContent(IAuthentication auth) {
       // Re-registers this instance each time the tab is built, so the EL bindings below resolve
       // to this object even when it was not created through create.
       ComponentRegistry.register(CONTROLLER, this);  
       
       GridBuilder mainGrid = Component.grid().cols(2);
       // The value is bound through EL to getInterfacesText, so the text is recomputed from the
       // interfaces field on every render.
       interfacesText = Component.textarea().styleCSS("width:550px;background-color:white;font-size:1em;")
                              .ve("value", EL.get(getELName(), "interfacesText"), String.class)
                              .rows(8)
                              .readonly(true);

       // The heading is bound to getPanelTitle, so it follows driverDesc as the selection changes.
       PanelSectionBuilder rightPanel = Component.panelSection().headingVE(EL.get(getELName(), "panelTitle"));
       
       GridBuilder rightTopGrid = Component.grid().colStyle().width(300).on(0).cols(2);
       
       
       PanelBuilder driversListPanel = Component.panel();             
       driversListPanel.style().margin(2, 10, 2, 2).height(400).width(330).end();
       driversListPanel.add(buildDriverNamesTable());
       
       mainGrid.add(driversListPanel);

       PanelBuilder modelsListPanel = Component.panel().background(WebColor.WHITE);             
       modelsListPanel.style().margin(2, 10, 2, 2).overflow().Y(OverFlowType.AUTO).height(200).width(550).end();
       modelsListPanel.add(buildDriverModelsTable());
       
       rightTopGrid.add(modelsListPanel);
       
       PanelBuilder osInfoPanel = Component.panel().background(WebColor.WHITE);         
       osInfoPanel.style().margin(2, 2, 2, 2).overflow().Y(OverFlowType.AUTO).height(200).width(300).end();
       osInfoPanel.add(buildOSVersionsTable());
       
       rightTopGrid.add(osInfoPanel);
       
       interfacesPanel = Component.grid().style().margin(10, 0, 0, 2).width(550).end().cols(1);
       interfacesPanel.add(Component.label().value(MessageFactory.get(MSGCAT, "driverinterfaces")));
       interfacesPanel.add(interfacesText);
       
       rightPanel.add(rightTopGrid);
       rightPanel.add(interfacesPanel);
       
       mainGrid.add(rightPanel);
       
       // Loads the first driver so the right side has data on first render; with no drivers,
       // get(0) throws inside showDriverRow, which prints the error and leaves models, versions
       // and interfaces null.
       showDriverRow(0);
       
       return Component.panel().add(mainGrid).build();
   }

   public List<DriverProfile> getDriversList()
   {
      return drivers;
   }

   public List<Model> getDriverModelsList()
   {
      return models;
   }

   public List<VersionModel> getVersions()
   {
      return versions;
   }

   public List<VersionModel> getInterfaces()
   {
      return interfacesModel;
   }

   public String getPanelTitle() {
      // Gives the "driverdetails" message followed by ": " and the description; before any driver
      // loads, only the message is shown.
      return MessageFactory.get(MSGCAT, "driverdetails") + (driverDesc != null ? ": "+driverDesc : "");
   }
   /**
    * The body is empty, so text posted back from the read-only area is discarded; the value always
    * comes from interfaces.
    */
   public void setInterfacesText(String text) {
      
   }
   public String getInterfacesText() {
      // Each interface is followed by a newline, so ["a","b"] gives "a\nb\n"; a null list gives an
      // empty string.
      StringBuilder sb = new StringBuilder();
      if(interfaces != null){
         for (String v : interfaces) {
            sb.append(v+"\n");
         }
      }
      return sb.toString();
   }

   private BeanTableBuilder buildDriverNamesTable()
   {

       // This object receives row selections; the model is the drivers list exposed through
       // getDriversList.
       BeanTableBuilder table = Component.table().bean("driversTable")
           .style(SkinType.SIMPLE_CLEAN_NO_HEADER).scrollable(400)
           .rowSelectListener(this)
           .column("description", "Description", 175)
            .modelEL(EL.get(CONTROLLER, "driversList"));
       
       return table;
   }

   private BeanTableBuilder buildDriverModelsTable()
   {
       // Column property names match the Model getters used in valueFor; sort provider id 1 makes
       // currentModelFor return models.
       BeanTableBuilder table = Component.table().bean("modelsTable").style(SkinType.DEFAULT)
           .column("name", MessageFactory.get(MSGCAT, "drivermodels"))
           .column("identifier", MessageFactory.get(MSGCAT, "driverid"))
           .column("type", MessageFactory.get(MSGCAT, "drivertype")).sortProvider(this, 1)
           .modelEL(EL.get(CONTROLLER, "driverModelsList"));
       return table;
   }
   
   private BeanTableBuilder buildOSVersionsTable()
   {
       // Sort provider id 2 makes currentModelFor return versions, and valueFor reads the "value"
       // column.
       BeanTableBuilder table = Component.table().bean("versionsTable").style(SkinType.DEFAULT)
           .column("value", MessageFactory.get(MSGCAT, "driverosversions")).sortProvider(this, 2)
           .modelEL(EL.get(CONTROLLER, "versions"));
       return table;
   }

   @Override
   public String getELName() {
      return CONTROLLER;
   }

   /**
    * Serves both as a table row holding one version string and as the mapping function passed to
    * Functions.foreach, where apply builds a new row per string; the instance used only as the
    * function keeps a null value.
    */
   public static class VersionModel implements IFunction<String, VersionModel> {
      String value;
      VersionModel(){}
      VersionModel(String value){
         this.value = value;
      }
      public String getValue() {
         return value;
      }
      @Override
      public VersionModel apply(String version) {
        return new VersionModel(version);
      }      
   }

   @Override
   public void rowSelectionChange(SelectionEvent e)
   {
        try{  
                // A negative index means no row is selected and is ignored; any exception is
                // printed rather than propagated to the table.
                int selectedRow = e.getSelectedRow();
               if( selectedRow >= 0) {
                  showDriverRow(selectedRow);
               }
          }catch (Exception e1) {
             e1.printStackTrace();
          }
           
       }

   void showDriverRow(int selectedRow)
   {
      try {
        // An out-of-range index or a failed service call is caught below, and since driverDesc is
        // set only after the fetch, a failed fetch leaves the previous driver's data on screen.
        DriverProfile driver = drivers.get(selectedRow);

           // Profile data is fetched again on every selection, looked up by the driver's owner
           // code.
           DriverProfileData profileData = ServiceFactory.get(IDriverProfileService.class).getProfileData(driver.getOwnerCode());
           
           driverDesc = driver.getDescription();

           models = profileData.getModels();
           
           osVersions = profileData.getOsVersions();
           
           // A driver without OS versions gets an empty list, not the previous driver's rows.
           versions = Lists.newArrayList();  
           if (osVersions != null)
           {
              for(OS os: osVersions){  
                 // The versions of each OS are wrapped by VersionModel.apply and appended, so rows
                 // from every OS entry appear in one list in OS order.
                 versions.addAll(Functions.foreach(os.getVersions(), new VersionModel()));
              }
           }
           // This may be null; getInterfacesText treats null as no interfaces.
           interfaces = profileData.getInterfaces();

      } catch (Exception e) {
         e.printStackTrace();
      }      
   }
   
   /**
    * Replaces versions with one row per name, as the loop in showDriverRow does but from plain
    * strings; a null list throws NullPointerException.
    */
   void buildVersionsModel(List<String> osversions){   
      versions = Lists.newArrayList();
      for(String versionName: osversions){   
         versions.add(new VersionModel(versionName));
      }
   }

   @Override
   public java.util.List<?> currentModelFor(int sortProviderId) {
      // The ids match those passed to sortProvider in the table builders; any other id returns
      // null.
      if ( sortProviderId == 1 ) {
         return models;
      }
      else if ( sortProviderId == 2) {
         return versions;
      }
      return null;
   }

   @Override
   public Comparable<?> valueFor(Object bean, String columnName) {
      // Returns the sort key for one cell, for example getIdentifier for a Model under
      // "identifier"; an unknown bean type or column gives null, and a null columnName throws for
      // Model beans.
      if (bean instanceof Model) {
         if ( columnName.equals("name")) {
            return ((Model)bean).getName();
         }
         else if ( columnName.equals("identifier")) {
            return ((Model)bean).getIdentifier();
         }
         else if ( columnName.equals("type")) {
            return ((Model)bean).getType();
         }
      }
      else if ( bean instanceof VersionModel && columnName.equals("value")) {
         return ((VersionModel)bean).getValue();
      }
      return null;
   }
}
