/*
 * Builds a JSF editor for creating or editing one discovery authentication entry. The form has a
 * name field and a protocol combo, a tab with the form for the chosen authentication type, a tab
 * with management interface timeout, retries and port, and apply and cancel buttons. The static
 * create method registers the instance under a controller name so the EL expressions built here
 * resolve back to it, then initialize loads the discovery auth data and makes sure the model
 * carries an authentication DTO. A protocol change stores the new protocol, rebuilds the retained
 * auth tab (swapping the DTO when the derived auth type differs) and reloads that protocol's
 * interface defaults.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.LoadAuthDataParams;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.ManagementInterfaceTypeDTO;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Acts both as the component source and as the EL controller, so the fields below hold state
 * shared between the initial build and the later JSF callbacks.
 */
public class DiscoveryAuthNewEditPanel implements ICustomComponent<UIComponent>, IController
{
   private static Log LOG = Logger.getLogger(DiscoveryAuthNewEditPanel.class);
   /**
    * The same name is used to register the instance and in every EL expression built here (combo
    * onChange, currentView chain, button actions via getELName), so the bindings only work if
    * these stay identical.
    */
   private static final String CONTROLLER = "ControllerAuthNewPanel";
   
   private static final String VIEW_MSG_CAT = "wizard.discovery.network.auth";  
   
   /**
    * Passed unchanged to validateAction and invokeAction when apply is pressed.
    */
   private ACTION action;
   private DiscoveryAuthDTO model;
   /**
    * Kept as the same object as the model's auth model wherever this class assigns it.
    */
   private AuthenticationDTO authDTO;
   private IActionController<DiscoveryAuthDTO> actionController; 
   private IAuthenticationService authService;
   private IMessages msg;
   /**
    * Loaded once in initialize; its management interface map is keyed by the protocol type string
    * and its comm-to-protocol map feeds the combo items.
    */
   private LoadAuthDataParams authDiscoveryParams;
   
   private IAuthenticationService service;
      
   /**
    * Reached by the type-specific view's own bindings through the chained currentView EL and
    * getCurrentView.
    */
   private IAuthTypeView<AuthenticationDTO> currentViewImpl;
   /**
    * Captured inside the builder chain in getComponent and retained, so loadAuthPanelOnChange can
    * clear and refill just this tab.
    */
   private PanelBuilder authPanel;  
   
   /**
    * Compared with the type derived from the protocol to decide whether a fresh authentication DTO
    * is needed.
    */
   private AuthenticationType currentAuthType; //used so as to keep track of the type being used
   
   /**
    * Registration happens before initialize; any exception is printed and logged and the caller
    * gets null.
    */
   public static DiscoveryAuthNewEditPanel create(ACTION action, DiscoveryAuthDTO model,
                                                  IActionController<DiscoveryAuthDTO> actionController)
   {
      try
      {
         DiscoveryAuthNewEditPanel view = 
            ComponentRegistry.register(CONTROLLER, new DiscoveryAuthNewEditPanel());
                  
         view.initialize(action, model, actionController);
         return view;
      }
      catch(Exception e)
      {
         e.printStackTrace();
         LOG.error("create returning null");
         return null;
      }
   }

   private void initialize(ACTION action, DiscoveryAuthDTO model, IActionController<DiscoveryAuthDTO> actionController) 
   {
      try
      {
         // Must run before loadMgmtInterfaceProps below, which reads the management interface map
         // from these params.
         authDiscoveryParams = getAuthService().getDiscoveryAuthData();
         msg = MessageFactory.load("localization.discovery_profile_messages");
      
         this.action = action;
         this.model = model;

         // A model without an auth model is treated as a new entry and defaults to ASCII
         // authentication over TELNET.
         if(this.model.getAuthModel() == null)
         {  
            currentAuthType = AuthenticationType.ASCII;
            this.model.setProtocolType(ProtocolType.TELNET);
            // Called after the protocol is set, because it returns early when the model has no
            // protocol type.
            loadMgmtInterfaceProps();
            
            authDTO = getService().createAuthentication(currentAuthType);
            model.setAuthModel(authDTO);
         }
         else
         {
            // Existing entry: the stored DTO and its type are reused as they are, so no new DTO is
            // created until the protocol maps to another type.
            currentAuthType = this.model.getAuthModel().getAuthType();
            authDTO = this.model.getAuthModel();
         }
      
         this.actionController = actionController;   
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Creates the main panel for editing a discovery authentication
    * 
    * @return the main panel
    */   
   public UIComponent getComponent()
   {
      try
      {
         // The combo is immediate and calls typeListChanged on change; its items are every
         // protocol listed for any communication type.
         GridBuilder mainGrid =  Component.grid()
            .cols(1)
               .style()
                  .width(600)
               .end() 
            .retain()
            .add(Component.formLayout()
               .id("DiscoverAuthNewPanel")
                  .hideHints(true)
                  .localization(msg, VIEW_MSG_CAT)
                  .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
               .column()
                  .addField(Component.inputText("authsList")
                     .required(true)
                     .focus()
                     .ve("value", this, "authDTO.id", String.class)
                  )
                  .addField(Component.comboSelection("typesList")
                     .retain()
                     .autoSort()
                     .immediate(true)
                        .onChange(EL.get(CONTROLLER, "typeListChanged"), true)
                     .ve("value", this, "selectType", String.class)
                     .items(getAllCommTypes(), DiscoveryFunctions.communicationProtocolToItems())
                  ) 
               .end()
            )
            .add(Component.panel()
               .style()
                  .height(150)
               .end()
                  .add(Component.tabset()
                     .tabsTop()
                     .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "authentication"))
                           .add(authPanel = Component.panel()
                              .retain()
                              .add(getAuthPanel())
                           )
                     )
                     .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "mgmtInterface"))
                        .add(getMgmtPropsPanel())
                     )
                  )
            )
            .add(getButtonPanel());
         
         // Any exception while building is printed and null is returned instead of a component.
         return mainGrid.build();
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Derives the auth type from the current protocol. If it differs from currentAuthType, a new
    * DTO carrying the old name replaces the model's auth model, so the credentials entered so far
    * are dropped. Two protocols that map to the same type keep the same DTO. Returns an empty
    * panel when no view is configured or an exception occurs.
    */
   private PanelBuilder getAuthPanel()
   {
      try
      {
         AuthenticationType selectedAuthType = getSelectedAuthType();
         
         if(selectedAuthType != null)
         {
            if(currentAuthType != selectedAuthType)
            {
               currentAuthType = selectedAuthType;
               String oldAuthName = authDTO == null? "": authDTO.getId();
               authDTO = getService().createAuthentication(selectedAuthType);
               authDTO.setId(oldAuthName); // keep the name entered before the type changed
               model.setAuthModel(authDTO);
            }
            
            currentViewImpl = getViewImpl(selectedAuthType);
            if(currentViewImpl != null)
            {
               // The chained EL lets the view's field bindings reach it through getCurrentView on
               // this registered controller.
               currentViewImpl.initialize(EL.chain(CONTROLLER, "currentView"), true, authDTO);
               return Component.panel()
                  .add(Component.formLayout()
                     .id("DiscoverAuthTypePanel")
                        .hideHints(true)
                        .addColumn(currentViewImpl.getAuthPanel().titleId(null))
                  );
            }
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      
      return Component.panel();
   }
   
   /**
    * The protocol's type string keys the management interface map, and that entry's auth class
    * name resolves to an AuthenticationType; any exception, such as a missing protocol or map
    * entry, is logged and ASCII is returned.
    */
   private AuthenticationType getSelectedAuthType()
   {
      try
      {
         ProtocolType protocol = model.getProtocolType();
         
         ManagementInterfaceTypeDTO mgmtInterface = authDiscoveryParams.getManagementInterfaceMap().get(protocol.type());
         String authClassName = mgmtInterface.getAuthClassName();
         
         AuthenticationType authType = IValueEnum.Resolver.resolve(AuthenticationType.class, authClassName);
         return authType;
      }
      catch(Exception e)
      {
         LOG.error(e, e);
         return AuthenticationType.ASCII;
      }
   }
   
   /**
    * Looks up the IAuthTypeView implementation registered under the auth type; a
    * ConfigurationException is printed and yields null, which getAuthPanel turns into an empty
    * panel.
    */
   private <T extends IAuthTypeView<AuthenticationDTO>> T getViewImpl(AuthenticationType authType)
   {
      try
      {
         return (T)Factory.getNamedInstance(IAuthTypeView.class, authType);
      }
      catch(ConfigurationException e)
      {
         e.printStackTrace();         
      }
      
      return null;
   }
   
   public IAuthTypeView<AuthenticationDTO> getCurrentView()
   {
      return currentViewImpl;
   }

   /**
    * The three required numeric fields bind as Integer to the model and show the defaults copied
    * in by loadMgmtInterfaceProps.
    */
   private UIComponent getMgmtPropsPanel()
   {
      return Component.panel()
         .style()
            .widthPercent(100)
            .height(175)
         .end()
            .add(Component.formLayout()
               .id("MgmtInterfacePropPanel")
                  .hideHints(true)
                  .localization(msg, VIEW_MSG_CAT)
                  .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
               .column()
                  .widthPercent(100)
                  .addField(Component.inputText("timeout")
                     .required(true)
                     .ve("value", this, "model.timeout", Integer.class)
                     .filterNumericOnly()
                     .partialSubmit(false)
                  )
                  .addField(Component.inputText("retries")
                     .required(true)
                     .ve("value", this, "model.retries", Integer.class)
                     .filterNumericOnly()
                     .partialSubmit(false)
                  )
                  .addField(Component.inputText("port")
                     .required(true)
                     .filterNumericOnly()
                     .ve("value", this, "model.port", Integer.class)
                     .partialSubmit(false)   
                  )
               .end()
            )
            .build();
   }
   
   /**
    * The button expressions resolve to applyAction and cancelAction on this registered instance.
    */
   private ButtonGroupBuilder getButtonPanel()
   {
      return Component.buttonGroup()
         .enabledTopBorderLine(true)
         .addApplyButton(getAttributeEL("applyAction"))
         .addCancelButton(getAttributeEL("cancelAction"))
         .noLeftMargin(true);
   }
   
   public String getAttributeEL(String attribute)
   {
      return EL.get(getELName(), attribute);
   }
   
   public void applyAction(ActionEvent e)
   {
      // An empty or null message means the model is valid and the action runs; otherwise the
      // message is shown and the panel stays open.
      String str = actionController.validateAction(action, model);
      if(StringUtils.isEmpty(str))
         actionController.invokeAction(action, model);
      else
         Notify.getInstance().error("Unable to apply changes", str);
   }
   
   public void cancelAction(ActionEvent e)
   {
      // Cancel always sends ACTION.CANCEL, whatever the panel's own action, and skips validation.
      actionController.invokeAction(ACTION.CANCEL, model);
   }
         
   public void typeListChanged(ValueChangeEvent e)
   {
      try
      {
         // The protocol must be stored first, since both calls below read it from the model.
         setSelectType(String.valueOf(e.getNewValue()));
         loadAuthPanelOnChange();
         // Overwrites timeout, retries and port with the new protocol's defaults, discarding
         // values the user typed.
         loadMgmtInterfaceProps();
      }
      catch(Exception e1)
      {
         LOG.error(e1);
      }
   }
   
   private void loadAuthPanelOnChange()
   {
      authPanel.clear()
         .add(getAuthPanel())
         .build();
   }
   
   public void setSelectAuth(String selectAuthOid)
   {
      model.setAuthOid(selectAuthOid);
   }
   
   public String getSelectAuth()
   {
      return model.getAuthOid();
   }
   
   public void setSelectType(String selectAuthType)
   {
      // Converts the combo's string value to a ProtocolType through the enum resolver.
      model.setProtocolType(IValueEnum.Resolver.resolve(ProtocolType.class, selectAuthType));
   }

   /**
    * Returns the protocol's type string for the combo; with no protocol it logs and returns null.
    */
   public String getSelectType()
   {
      try
      {
         if (model.getProtocolType()!= null)
         {
            return model.getProtocolType().type();
         }
      }     
      catch (Exception e)
      {
         LOG.error(e);
      }
      LOG.error("getSelectType returning null");
      return null;
   }
      
   public String getELName()
   {
      return CONTROLLER;
   }
   
   public DiscoveryAuthDTO getModel()
   {
      return model;
   }
   
   /***
    * @return the authDTO
    */
   public AuthenticationDTO getAuthDTO() {
      return authDTO;
   }


   /**
    * Reads through the model, unlike getAuthDTO, which returns the field.
    */
   public AuthenticationDTO getAuthModel()
   {
      return model.getAuthModel();
   }

   /**
    * Created on first use and cached for later calls.
    */
   private IAuthenticationService getAuthService()
   {
      if(authService == null)
      {
         authService = ServiceFactory.get(IAuthenticationService.class);
      }
      
      return authService;
   }

   /**
    * Flattens every comm type's protocol list, so {A:[x,y], B:[z]} gives [x,y,z] in map order. A
    * protocol listed under two comm types appears twice. After an exception, whatever was gathered
    * so far is returned.
    */
   private List<String> getAllCommTypes()
   {
      
      //First get the protocols for each comm type
      Map<String, List<String>> commToProtocol;
      List<String> allCommTypes = new ArrayList<String>();
      
      try
      {
         commToProtocol = authDiscoveryParams.getCommToProtocol();
         
         for(List<String> types: commToProtocol.values())
         {
            allCommTypes.addAll(types);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      
      return allCommTypes;
   }
   
   /**
    * Does nothing when the model has no protocol or the map has no entry for it; otherwise it
    * copies the interface defaults and resolves its communication type string.
    */
   private void loadMgmtInterfaceProps()
   {
      if(model.getProtocolType() != null)
      {
         ManagementInterfaceTypeDTO mgmtIntDTO = authDiscoveryParams.getManagementInterfaceMap().
                                                               get(model.getProtocolType().type());
         if(mgmtIntDTO != null)
         {
            model.setTimeout(mgmtIntDTO.getTimeout());
            model.setRetries(mgmtIntDTO.getRetries());
            model.setPort(mgmtIntDTO.getPort());
            model.setCommunicationType(IValueEnum.Resolver.resolve(CommunicationType.class, 
                                                   mgmtIntDTO.getCommunicationType()));
         }
      }
   }
   

   /**
    * @return the service
    */
   private IAuthenticationService getService() {
      // Same lazy lookup of the authentication service as getAuthService, cached in its own field.
      if(service == null)
      {
         service = ServiceFactory.get(IAuthenticationService.class);
      }
      return service;
   }
}
