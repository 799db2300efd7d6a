/*
 * Builds and drives the network address section of the discovery profile wizard. The section has
 * an include row (type combo plus address widget), a checkbox that shows an optional exclude row,
 * and a hint under each row. A static create call registers a new instance in ComponentRegistry
 * under CONTROLLER and initializes the two DTOs and the selected type codes. getComponent must run
 * before any type change, because setSelectNetworkType rebuilds the panel builders that
 * getComponent stores. Each rebuild creates an inner widget panel for the selected type code and
 * keeps it in addressPanel or addressExcludePanel, and the validators, hints and clearing all
 * delegate to that kept panel. While the exclude row is shown, excludeModel sits in overallModel's
 * networks under key 1L.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.faces.ValidationException;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.util.IPValidator;
import com.obviro.nvcore.util.Validate;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.InputIPV6V4;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;
import com.google.common.net.InetAddresses;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

/**
 * This is Controller for Discovery Profile Wizard panel : Network Address - top panel that contains Network Address
 * combo plus Network Address Widget panel (i.e. Broadcast, Subnet , CIDR Notation, etc) and hint underneath
 * 
 */

public class DiscoveryNetworkPanel implements ICustomComponent<UIComponent>, IController {

   /**
    * Category passed to msg.get for keys such as "top.title" and "subnet.hint". The msg.fetch
    * calls in the inner panels spell out the same "wizard.discovery.network." prefix in full
    * instead.
    */
   private static final String VIEW_MSG_CAT = "wizard.discovery.network";
   /**
    * Registration name in ComponentRegistry, also returned by getELName and passed to every widget
    * panel as its accessor, so the widget expressions resolve against this instance.
    */
   private static final String CONTROLLER = "ControllerNetworkTopPanel";

   /**
    * Loaded in both initialize overloads from the discovery profile message bundle. getComponent
    * and all inner panels read it, so it must be set before either runs.
    */
   private IMessages msg;

   /**
    * Include address DTO. Widgets write startAddress and endAddress into it, and addressModelClear
    * nulls them.
    */
   private DiscoveryNetworkDTO model;
   /**
    * Exclusion DTO, reached by the widgets through the "excludeModel" property name. It is flagged
    * as exclude when this class creates it.
    */
   private DiscoveryNetworkDTO excludeModel;
   /**
    * Whole profile. Only supportsIPV6 is read, and the exclusion is added to or removed from its
    * networks under key 1L.
    */
   private DiscoveryDTO overallModel;

   /**
    * Widget currently built for the include row. It is set to null at the start of each rebuild
    * and stays null if the type code matches no panel, in which case validation succeeds and the
    * hint is empty.
    */
   private INetworkWidgetPanel addressPanel;
   private INetworkWidgetPanel addressExcludePanel;

   /**
    * Integer codes of the selected address types, defaulting to the IP_SET code. When a DTO has no
    * type, the default is written into it. setSelectNetworkType compares against these codes to
    * skip redundant rebuilds.
    */
   private Integer selectedNetworkType = NetworkAddressType.IP_SET.type();
   private Integer selectedExcludeNetworkType = NetworkAddressType.IP_SET.type();

   /**
    * Builders kept (with retain) after getComponent so that setSelectNetworkType can clear and
    * refill them when the combo selection changes.
    */
   private PanelBuilder hintPanel;
   private PanelBuilder hintExcludePanel;
   private PanelBuilder widgetPanel;
   private PanelBuilder widgetExcludePanel;

   /**
    * Filled lazily by getService on first use.
    */
   private IDiscoveryService service;

   /**
    * Prefix of the section heading. It is read only when getComponent builds the heading, so
    * setLaunchType must be called before that.
    */
   private String titleNumber = "3. ";

   /**
    * When false, the IPV6 entry is left out of both combo lists.
    */
   private boolean isIPV6Supported;

   /**
    * Shown through isExcludeRendered and setExcludeRendered as the excludeRendered property.
    * getComponent names it for the exclude row, the exclude hint and the checkbox.
    */
   private boolean isExcludeRendered;

   /**
    * Registers a new instance and initializes it with a fresh, hidden exclusion model. It returns
    * what ComponentRegistry.register hands back, cast to this class.
    */
   public static DiscoveryNetworkPanel create(DiscoveryNetworkDTO model, DiscoveryDTO overallModel) {
      DiscoveryNetworkPanel view = (DiscoveryNetworkPanel) ComponentRegistry.register(CONTROLLER,
            new DiscoveryNetworkPanel());
      view.initialize(model, overallModel);
      return view;
   }

   /**
    * Variant for a caller that already has an exclusion DTO. The exclude row starts visible only
    * if that DTO carries a start address.
    */
   public static DiscoveryNetworkPanel create(DiscoveryNetworkDTO model, DiscoveryNetworkDTO excludeModel,
         DiscoveryDTO overallModel) {
      DiscoveryNetworkPanel view = (DiscoveryNetworkPanel) ComponentRegistry.register(CONTROLLER,
            new DiscoveryNetworkPanel());
      view.initialize(model, excludeModel, overallModel);
      return view;
   }

   /**
    * Creates an empty exclusion DTO typed with the IP_SET code and keeps it out of overallModel
    * until the checkbox is ticked. overallModel must be non-null, since supportsIPV6 is read from
    * it.
    */
   private void initialize(DiscoveryNetworkDTO model, DiscoveryDTO overallModel) {
      this.msg = MessageFactory.load("localization.discovery_profile_messages");
      this.model = model;

      this.isIPV6Supported = overallModel.supportsIPV6;

      this.excludeModel = new DiscoveryNetworkDTO();
      this.excludeModel.setExclude(true);
      isExcludeRendered = false;
      // Turns the integer code back into its NetworkAddressType constant.
      this.excludeModel.setType(IValueEnum.Resolver.resolve(NetworkAddressType.class,
            selectedExcludeNetworkType));

      this.overallModel = overallModel;

      // initialize
      if (this.model.getType() != null) {
         // A model that already has a type wins over the default, so the combo opens on the stored
         // type. Otherwise the model receives the default IP_SET type.
         selectedNetworkType = this.model.getType().type();
      } else {
         this.model.setType(IValueEnum.Resolver.resolve(NetworkAddressType.class,
               selectedNetworkType));
      }
   }

   /**
    * Same include handling as the two-argument overload, but it adopts the caller's exclusion DTO
    * and derives the row visibility and exclude type from it.
    */
   private void initialize(DiscoveryNetworkDTO model, DiscoveryNetworkDTO excludeModel, DiscoveryDTO overallModel) {
      this.msg = MessageFactory.load("localization.discovery_profile_messages");
      this.model = model;
      this.excludeModel = excludeModel;

      this.isIPV6Supported = overallModel.supportsIPV6;
      this.overallModel = overallModel;

      // initialize
      if (this.model.getType() != null) {
         selectedNetworkType = this.model.getType().type();
      } else {
         this.model.setType(IValueEnum.Resolver.resolve(NetworkAddressType.class,
               selectedNetworkType));
      }

      // StringUtils.isEmpty treats both null and "" as empty, so the row stays hidden in either
      // case. A non-empty start address re-adds the DTO under key 1L, the key that
      // modelExcludeCheckChanged later removes.
      if (StringUtils.isEmpty(this.excludeModel.getStartAddress())) {
         isExcludeRendered = false;
      } else {
         overallModel.addNetworkWKey(1L, this.excludeModel);
         isExcludeRendered = true;
      }

      // Same rule as for the include model: a stored type sets the combo, a missing one receives
      // the IP_SET default.
      if (this.excludeModel.getType() != null) {
         selectedExcludeNetworkType = this.excludeModel.getType().type();
      } else {
         this.excludeModel.setType(IValueEnum.Resolver.resolve(NetworkAddressType.class,
               selectedExcludeNetworkType));
      }
   }

   // *********************************************
   // COMPONENTS
   // *********************************************:

   @Override
   public UIComponent getComponent() {
      // Any exception during the build is printed, and a panel with a single "Exception" label is
      // returned instead of the section.
      try {
         // Widget panels are built before the hint panels because getNetworkWidgetComponent sets
         // addressPanel and addressExcludePanel. getNetworkWidgetHint reads those fields, so
         // reversing the order would give empty hints. isInit is false on this first build.
         widgetPanel = Component.panel().id("networkWidgetPnl").retain().add(getNetworkWidgetComponent(false, false))
               .style().width(500).margin(Corner.RIGHT, 10).end();
         widgetExcludePanel = Component.panel().id("networkWidgetExcludePnl").retain()
               .add(getNetworkWidgetComponent(false, true)).style().width(500).end();
         hintPanel = Component.panel().id("networkHintPnl").style().margin(Corner.RIGHT, 10).width(300).end().retain()
               .add(getNetworkWidgetHint(false));
         // The exclude hint is tied to the excludeRendered property like the exclude row, so it
         // appears and disappears with the checkbox.
         hintExcludePanel = Component.panel().id("networkHintExcludePnl").retain()
               .styleCSS("position: relative; left: 18%").add(getNetworkWidgetHint(true))
               .ve("rendered", EL.get(getELName(), "excludeRendered"), Boolean.class);
         // Keeps every NetworkAddressType constant in declaration order, dropping IPV6 when
         // isIPV6Supported is false. Both combos share this list.
         List<NetworkAddressType> items = Lists.newArrayList();
         for (NetworkAddressType type : NetworkAddressType.values()) {
            if (type == NetworkAddressType.IPV6) {
               if (isIPV6Supported)
                  items.add(type);
            } else {
               items.add(type);
            }
         }
         // Heading is the prefix plus the localized title, for example "3. " plus the title, or
         // "1. " after a QUICK launch. Three grids follow: the include label, combo and widget;
         // then the include hint, the exclusion checkbox and its label; then the exclude label,
         // combo and widget, with the exclude hint below. The combos name networkTypeChanged and
         // excludeNetworkTypeChanged for change events and selectNetworkType and
         // selectExcludeNetworkType as their values.
         return Component.panelSection().heading(titleNumber + msg.get(VIEW_MSG_CAT, "top.title")).id("networkMainPnl")
               .add(Component.grid().cols(4).colVertAlignTop().onCols(0, 1, 2, 3).forAllRows().style()
                     .margin(Corner.TOP, 10).end()
                     .add(Component.panel().id("modelTitle").style().margin(Corner.RIGHT, 4).end()
                           .add(Component.label().value(msg.get(VIEW_MSG_CAT, "address.discover"))))
                     .add(Component.panel()
                           .style().margin(Corner.RIGHT, 4).end()
                           .add(Component
                                 .comboSelection("networkIpType").autoSort()
                                 .onChange(EL.get(getELName(), "networkTypeChanged"), true).partialSubmit(true)
                                 .immediate(true).ve("value", this, "selectNetworkType", Integer.class)
                                 .items(items, DiscoveryFunctions.networkTypeToItems())))
                     .add(widgetPanel))
               .add(Component.grid().cols(3).colVertAlignTop().onCols(0, 1, 2).forAllRows()
                     .styleCSS("position: relative; left: 18%").style().margin(Corner.TOP, 5).end().add(hintPanel)
                     .add(Component
                           .checkbox("modelExcludeCheck")
                           .ve("value", EL.get(getELName(), "excludeRendered"), Boolean.class).partialSubmit(true)
                           .ve("value", EL.get(getELName(), "excludeRendered"), Boolean.class)
                           .onChange(EL.get(getELName(), "modelExcludeCheckChanged"), true))
                     .add(Component.label().value("Display exclusion input")))
               .add(Component.grid().cols(3).colVertAlignTop().onCols(0, 1, 2).forAllRows().style()
                     .margin(Corner.TOP, 5).end()
                     .add(Component.panel().id("excludeModelTitle").style().margin(Corner.RIGHT, 6).end()
                           .add(Component.label().value(msg.get(VIEW_MSG_CAT, "address.exclude"))))
                     .add(Component.panel().style().margin(Corner.RIGHT, 5).end()
                           .add(Component.comboSelection("networkIpExcludeType").autoSort()
                                 .onChange(EL.get(getELName(), "excludeNetworkTypeChanged"), true).partialSubmit(true)
                                 .immediate(true)
                                 .ve("value", this, "selectExcludeNetworkType", Integer.class).items(items,
                                       DiscoveryFunctions.networkTypeToItems())))
                     .add(widgetExcludePanel)
                     .ve("rendered", EL.get(getELName(), "excludeRendered"), Boolean.class))
               .add(hintExcludePanel).build();

      } catch (Exception e) {
         // Prints the trace and falls back to the placeholder label so the page can still render.
         e.printStackTrace();
         return Component.panel().add(Component.label().value("Exception")).build();
      }

   }

   /**
    * Toggles based on the stored flag, not on the event's new value. Showing the row sets the
    * exclude selection code to IP_SET and puts excludeModel into overallModel under key 1L. Hiding
    * it clears the exclude widget and addresses and removes key 1L, so a hidden exclusion is not
    * kept in the profile.
    */
   public void modelExcludeCheckChanged(ValueChangeEvent e) {
      if (!isExcludeRendered) {
         selectedExcludeNetworkType = NetworkAddressType.IP_SET.type();

         overallModel.addNetworkWKey(1L, excludeModel);
         this.setExcludeRendered(true);
      } else {
         addressModelClear(addressExcludePanel, excludeModel);
         // Key 1L must match the key used by addNetworkWKey in initialize and above.
         overallModel.getNetworks().remove(1L);
         this.setExcludeRendered(false);
      }
   }

   /**
    * Clears the addresses held by whichever include widget is current when the event arrives.
    */
   public void networkTypeChanged(ValueChangeEvent e) {
      addressModelClear(addressPanel, model);
   }

   /**
    * Exclude-row counterpart of networkTypeChanged, acting on addressExcludePanel and
    * excludeModel.
    */
   public void excludeNetworkTypeChanged(ValueChangeEvent e) {
      addressModelClear(addressExcludePanel, excludeModel);
   }

   /**
    * Acts only when the target implements IHasValidation; a null target fails instanceof and
    * nothing happens. It nulls the DTO's start and end addresses, then has the panel reset its
    * input fields. Any exception is printed and not rethrown.
    */
   private void addressModelClear(INetworkWidgetPanel target, DiscoveryNetworkDTO model) {
      try {
         if (target instanceof IHasValidation) {
            model.setStartAddress(null);
            model.setEndAddress(null);
            ((IHasValidation) target).clear();
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }
   }

   public void setSelectNetworkType(Integer networkType) {
      setSelectNetworkType(networkType, false);
   }

   public void setSelectExcludeNetworkType(Integer networkType) {
      setSelectNetworkType(networkType, true);
   }

   /**
    * Shared setter for both combos. The isExclude flag selects which selection code, builders and
    * DTO the call works on.
    */
   private void setSelectNetworkType(Integer networkType, boolean isExclude) {
      // Store temp variables for exclude || for include
      Integer networkTempType;
      PanelBuilder widget;
      PanelBuilder hint;
      DiscoveryNetworkDTO setModel;

      if (!isExclude) {
         networkTempType = selectedNetworkType;
         widget = widgetPanel;
         hint = hintPanel;
         setModel = model;
      } else {
         networkTempType = selectedExcludeNetworkType;
         widget = widgetExcludePanel;
         hint = hintExcludePanel;
         setModel = excludeModel;
      }

      // Non-positive codes, such as 0 from an empty selection, fall back to the IP_SET code.
      if (networkType <= 0) {
         networkType = NetworkAddressType.IP_SET.type();
      }

      try {
         // Compares with intValue because two distinct Integer objects holding the same number are
         // not equal under ==. An unchanged selection returns early, keeping the existing widget
         // and its input.
         if (networkTempType.intValue() == networkType.intValue()) {
            return;
         }

         if (!isExclude) {
            this.selectedNetworkType = networkType;
         } else {
            this.selectedExcludeNetworkType = networkType;
         }

         // Example: the include type is 1 and the user picks 2. selectedNetworkType becomes 2, the
         // model type is resolved from 2, and widgetPanel is refilled with a NetworkCIDRPanel
         // built with isInit true, so its prefix field starts at 24.
         setModel.setType(IValueEnum.Resolver.resolve(NetworkAddressType.class, networkType));
         widget.clear().add(getNetworkWidgetComponent(true, isExclude)).build();
         // The hint is rebuilt after the widget because it reads the panel that the widget rebuild
         // just stored.
         hint.clear().add(getNetworkWidgetHint(isExclude)).build();

      } catch (Exception e) {
         e.printStackTrace();
      }

      return;
   }

   /**
    * Returns the address widget for the selected code and records the panel object for later
    * validation, hints and clearing. targetModel names the DTO property ("model" or
    * "excludeModel") and also suffixes the component ids, e.g. "startmodel" versus
    * "startexcludeModel", so the two rows do not collide.
    */
   private UIComponent getNetworkWidgetComponent(boolean isInit, boolean isExclude) throws Exception {
      // Initialize temporary variables for exclude || for include
      String targetModel;
      String widgetValidation;
      Integer networkType = null;

      if (!isExclude) {
         // Resetting the kept panel first means that an unknown code leaves it null instead of
         // pointing at the previous type's widget.
         addressPanel = null;
         targetModel = "model";
         widgetValidation = "networkWidgetValidator";
         networkType = selectedNetworkType;
      } else {
         addressExcludePanel = null;
         targetModel = "excludeModel";
         widgetValidation = "networkWidgetExcludeValidator";
         networkType = selectedExcludeNetworkType;
      }

      INetworkWidgetPanel tempPanel;
      // Unboxes the selected code. Codes 1, 2, 4, 9, 10 and 11 pick the subnet, CIDR, hostname,
      // broadcast, smart IP and IPV6 panels; any other code leaves the panel null.
      switch (networkType) {
         case 1:
            tempPanel = new NetworkSubnetPanel(targetModel, widgetValidation);
            break;
         case 2:
            tempPanel = new NetworkCIDRPanel(targetModel, widgetValidation);
            break;
         case 4:
            tempPanel = new NetworkHostnamePanel(targetModel, widgetValidation);
            break;
         case 9:
            tempPanel = new NetworkBroadcastPanel(targetModel, widgetValidation);
            break;
         case 10:
            tempPanel = new NetworkSmartIPPanel(targetModel, widgetValidation);
            break;
         case 11:
            // The IPV6 panel is given no validator method name, so its field registers no
            // validation callback.
            tempPanel = new NetworkIPV6Panel(targetModel);
            break;
         default:
            tempPanel = null;
      }

      if (tempPanel != null) {
         if (!isExclude) {
            // The panel is stored before its component is built, so the hint and validators can
            // find it as soon as the builder returns.
            this.addressPanel = tempPanel;
            return this.addressPanel.getComponent(CONTROLLER, isInit);
         } else {
            this.addressExcludePanel = tempPanel;
            return this.addressExcludePanel.getComponent(CONTROLLER, isInit);
         }
      } else {
         // placeholder input for an unsupported address type
         return Component.inputText("ip" + targetModel).value("NOT SUPPORTED").build();
      }
   }

   /**
    * Reads the panel kept by the last widget build and returns an empty label when there is none.
    */
   private UIComponent getNetworkWidgetHint(boolean isExclude) throws Exception {
      INetworkWidgetPanel used = (!isExclude ? addressPanel : addressExcludePanel);
      String hint = used == null ? "" : used.getHint();

      return Component.label().value(hint).build();
   }

   // *********************************************
   // VALIDATORS
   // *********************************************

   public ValidationResponse networkWidgetValidator(UIComponent component, Object value) {
      // Called by the include widgets under the name networkWidgetValidator. The submitted value
      // is turned into a string with String.valueOf and checked by the current include panel. A
      // null value, or a panel that does not validate, counts as success.
      if (value != null && addressPanel instanceof IHasValidation) {
         String ipAddress = String.valueOf(value);
         return ((IHasValidation) addressPanel).validate(ipAddress);
      }
      return ValidationResponse.success();
   }

   public ValidationResponse networkWidgetExcludeValidator(UIComponent component, Object value) {
      // Exclude-row counterpart, called under the name networkWidgetExcludeValidator and checked
      // against addressExcludePanel.
      if (value != null && addressExcludePanel instanceof IHasValidation) {
         String ipAddress = String.valueOf(value);
         return ((IHasValidation) addressExcludePanel).validate(ipAddress);
      }

      return ValidationResponse.success();
   }

   // *********************************************
   // GET SET
   // *********************************************

   public Integer getSelectNetworkType() {
      return selectedNetworkType;
   }

   public Integer getSelectExcludeNetworkType() {
      return selectedExcludeNetworkType;
   }

   @Override
   public String getELName() {
      return CONTROLLER;
   }

   public DiscoveryNetworkDTO getModel() {
      return model;
   }

   public DiscoveryNetworkDTO getExcludeModel() {
      return excludeModel;
   }

   /**
    * Looks up IDiscoveryService from ServiceFactory on the first call and reuses it afterwards.
    * Only the smart IP validation uses it.
    */
   IDiscoveryService getService() {
      if (service == null) {
         service = ServiceFactory.get(IDiscoveryService.class);
      }
      return service;
   }

   public boolean isExcludeRendered() {
      return isExcludeRendered;
   }

   /**
    * Only sets the flag. Adding or removing excludeModel from overallModel happens in
    * modelExcludeCheckChanged, so calling this alone does not change the profile's networks.
    */
   public void setExcludeRendered(boolean value) {
      this.isExcludeRendered = value;
   }

   /**
    * Only QUICK changes the prefix; other launch types keep the current prefix, "3. " unless
    * changed earlier.
    */
   public void setLaunchType(LaunchType launchType) {
      if (launchType == LaunchType.QUICK) {
         titleNumber = "1. ";
      }
   }

   // *********************************************
   // INNER CLASS - base interface for network address widget
   // *********************************************

   private static interface INetworkWidgetPanel {
      /**
       * Get the component for address panel
       * 
       * @param accessor - Controller name
       * @param isInit - determine of set initial value to the model
       * @return UIComponent
       */
      public UIComponent getComponent(String accessor, boolean isInit);

      /**
       * Get the hint for address panel
       * 
       * @return String
       */
      public String getHint();
   }

   /**
    * The two validators and addressModelClear reach a panel through this interface via instanceof.
    * All six inner panels implement it.
    */
   private static interface IHasValidation {
      /**
       * Validate the ipAddress from widget's input
       * 
       * @param ip
       * @return ValidationResponse.failed() or success()
       */
      public ValidationResponse validate(String ip);

      /**
       * Clear the value from its ipAddress InputIPText
       * 
       */
      public void clear();
   }

   // *********************************************
   // SUBNET ADDRESS PANEL
   // *********************************************

   class NetworkSubnetPanel implements INetworkWidgetPanel, IHasValidation {
      /**
       * Kept after getComponent so that clear can reset both fields; null until the component has
       * been built.
       */
      InputIPV4Address startField;
      InputIPV4Address endField;

      /**
       * Names the DTO property and suffixes ids. widgetValidator names the controller method used
       * as the validation callback.
       */
      String targetModel;
      String widgetValidator;

      public NetworkSubnetPanel(String targetModel, String widgetValidator) {
         this.targetModel = targetModel;
         this.widgetValidator = widgetValidator;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {
         // Field id "start" plus targetModel matches the forComponent of the start message below.
         // The callback names widgetValidator on the accessor controller, so this field is checked
         // by the owning validator.
         startField = Component.ipAddress("start" + targetModel)
               .title(msg.get(VIEW_MSG_CAT, "subnet.network.tooltip")).focus()
               .ve("value", EL.get(accessor, targetModel + ".startAddress"), String.class).validate()
               .callback(EL.get(accessor, widgetValidator)).partialSubmit(true).retain();
         // Flagged isSubnet and tied to endAddress, so the mask entered here lands in the DTO's
         // endAddress. It uses the same validator as the network field.
         endField = Component.ipAddress("end" + targetModel).isSubnet()
               .title(msg.get(VIEW_MSG_CAT, "subnet.mask.tooltip"))
               .ve("value", EL.get(accessor, targetModel + ".endAddress"), String.class).validate()
               .callback(EL.get(accessor, widgetValidator)).partialSubmit(true);

         // Four columns hold the network label and field and the mask label and field, with one
         // message line for each field underneath.
         return Component
               .panel()
               .add(Component
                     .grid()
                     .cols(4)
                     .add(Component.label().addColon()
                           .value(msg.get(VIEW_MSG_CAT, "subnet.network")))
                     .add(startField)
                     .add(Component.label().addColon()
                           .value(msg.get(VIEW_MSG_CAT, "subnet.mask"))).add(endField))
               .add(Component.message("startMessage" + targetModel).forComponent("start" + targetModel)
                     .styleClass("inputMessage"))
               .add(Component.message("endMessage" + targetModel).forComponent("end" + targetModel)
                     .styleClass("inputMessage")).build();

      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "subnet.hint");
      }

      /**
       * Empty or null input succeeds so that an untouched field is not flagged. Invalid input
       * returns the fixed subnet.validate message, without the entered value inside it.
       */
      @Override
      public ValidationResponse validate(String ip) {
         if (StringUtils.isEmpty(ip)) {
            return ValidationResponse.success();
         }

         if (IPValidator.validateIP(ip) == false) {
            ip = ip.replaceAll("-1", "?");
            return ValidationResponse.failed(msg.get(VIEW_MSG_CAT, "subnet.validate"));
         } else {
            return ValidationResponse.success();
         }
      }

      @Override
      public void clear() {
         // Resets only when both fields exist, i.e. after getComponent has run for this panel.
         if (startField != null && endField != null) {
            startField.resetValue();
            endField.resetValue();
         }
      }
   };

   // *********************************************
   // CIDR NOTATION PANEL
   // *********************************************
   class NetworkCIDRPanel implements INetworkWidgetPanel, IHasValidation {
      /**
       * startField takes the address; endField is a plain text input for the prefix length and is
       * reset through a UIInput cast in clear.
       */
      InputIPV4Address startField;
      UIComponent endField;

      String targetModel;
      String widgetValidator;

      public NetworkCIDRPanel(String targetModel, String widgetValidator) {
         this.targetModel = targetModel;
         this.widgetValidator = widgetValidator;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {

         // Address field, validated through the controller callback named by widgetValidator, like
         // the subnet panel.
         startField = Component.ipAddress("start" + targetModel)
               .title(msg.get(VIEW_MSG_CAT, "cidr.tooltip")).focus()
               .ve("value", EL.get(accessor, targetModel + ".startAddress"), String.class).validate()
               .callback(EL.get(accessor, widgetValidator)).partialSubmit(true).retain();

         PanelBuilder panel = Component.panel().add(startField).add(Component.label().value("/"));

         // isInit is true only on a rebuild after a combo change. The prefix field then starts at
         // 24 and is required. The first build in getComponent leaves it without a preset and
         // optional. Both variants accept 2 to 32 with at most two characters.
         if (isInit) {
            endField = Component
                  .inputText("end" + targetModel).title(msg.get(VIEW_MSG_CAT, "cidr.tooltip")).value(24)
                  .ve("value", EL.get(accessor, targetModel + ".endAddress"), String.class).maxLength(2)
                  .validate().range(2, 32).required(true).size(3).retain().build();
            panel.add(endField);
         } else {
            endField = Component
                  .inputText("end" + targetModel).title(msg.get(VIEW_MSG_CAT, "cidr.tooltip"))
                  .ve("value", EL.get(accessor, targetModel + ".endAddress"), String.class).maxLength(2)
                  .validate().range(2, 32).size(3).retain().build();
            panel.add(endField);
         }

         // Only the address field has a message line; prefix range errors get none here.
         panel.add(Component.message("startMessage" + targetModel).forComponent("start" + targetModel).styleClass(
               "inputMessage"));

         return panel.build();
      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "cidr.hint");
      }

      /**
       * Only values containing a dot go through validateIP. For example "24" succeeds here and is
       * left to the field's own range check. A failure message includes the submitted value.
       */
      @Override
      public ValidationResponse validate(String ip) {
         if (ip.contains(".") && IPValidator.validateIP(ip) == false) {
            ip = ip.replaceAll("-1", "?");
            return ValidationResponse.failed(msg.fetch("wizard.discovery.network.cidr.validate", ip));
         } else {
            return ValidationResponse.success();
         }

      }

      @Override
      public void clear() {
         // Resets both fields only once getComponent has created them.
         if (startField != null && endField != null) {
            startField.resetValue();
            ((UIInput) endField).resetValue();
         }
      }

   };

   // *********************************************
   // BROADCAST PANEL
   // *********************************************
   class NetworkBroadcastPanel implements INetworkWidgetPanel, IHasValidation {
      /**
       * Single IPv4 field written into the DTO's startAddress; endAddress is not used by this
       * widget.
       */
      InputIPV4Address ipField;

      String targetModel;
      String widgetValidator;

      public NetworkBroadcastPanel(String targetModel, String widgetValidator) {
         this.targetModel = targetModel;
         this.widgetValidator = widgetValidator;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {
         ipField = Component.ipAddress("start" + targetModel)
               .title(msg.get(VIEW_MSG_CAT, "broadcast.tooltip")).focus()
               .ve("value", EL.get(accessor, targetModel + ".startAddress"), String.class).validate()
               .callback(EL.get(accessor, widgetValidator)).partialSubmit(true).retain();

         // The top padding on the message wrapper sets how far below the field the message line
         // sits.
         return Component
               .panel()
               .add(ipField)
               .add(Component.panel().style().padding(Corner.TOP, 21).end()
                     .add(Component
                           .message("startMessage" + targetModel)
                           .forComponent("start" + targetModel)
                           .styleClass("inputMessage")))
               .build();
      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "broadcast.hint");
      }

      @Override
      public ValidationResponse validate(String ip) {
         // Empty input succeeds. An invalid address fails with a message that includes the
         // submitted value.
         if (StringUtils.isNotEmpty(ip) && IPValidator.validateIP(ip) == false) {
            ip = ip.replaceAll("-1", "?");
            return ValidationResponse.failed(msg.fetch("wizard.discovery.network.broadcast.validate", ip));
         } else {
            return ValidationResponse.success();
         }
      }

      @Override
      public void clear() {
         if (ipField != null) {
            ipField.resetValue();
         }
      }
   };

   // *********************************************
   // HOSTNAME PANEL
   // *********************************************
   class NetworkHostnamePanel implements INetworkWidgetPanel, IHasValidation {
      /**
       * Plain text input for a host name, written into startAddress.
       */
      UIComponent inputField;

      String targetModel;
      String widgetValidator;

      public NetworkHostnamePanel(String targetModel, String widgetValidator) {
         this.targetModel = targetModel;
         this.widgetValidator = widgetValidator;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {
         // Uses the same "start" id prefix as the other IPv4 widgets, so the message line below
         // finds it by the same rule.
         inputField = Component
               .inputText("start" + targetModel)
               .title(msg.get(VIEW_MSG_CAT, "hostname.tooltip")).focus()
               .ve("value", EL.get(accessor, targetModel + ".startAddress"), String.class).validate()
               .callback(EL.get(accessor, widgetValidator)).partialSubmit(true).retain().build();

         return Component
               .panel()
               .add(inputField)
               .add(Component
                     .message("startMessage" + targetModel).forComponent("start" + targetModel)
                     .styleClass("inputMessage")).build();
      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "hostname.hint");
      }

      @Override
      public ValidationResponse validate(String ip) {
         // Empty or null input is accepted. Anything else must pass validateDomainName.
         if (StringUtils.isEmpty(ip)) {
            return ValidationResponse.success();
         }

         if (validateDomainName(ip)) {
            return ValidationResponse.success();
         } else {
            return ValidationResponse.failed(msg.fetch("wizard.discovery.network.hostname.validate", ip));
         }
      }

      /**
       * Matches when the text contains at least one letter or hyphen anywhere.
       */
      private static final String oneAlpha = "(.)*((\\p{Alpha})|[-])(.)*";
      /**
       * One label: either a single alphanumeric character, or alphanumerics and hyphens that start
       * and end with an alphanumeric.
       */
      private static final String domainIdentifier = "((\\p{Alnum})([-]|(\\p{Alnum}))*(\\p{Alnum}))|(\\p{Alnum})";
      /**
       * One or more labels joined by single dots, so leading, trailing or doubled dots fail.
       */
      private static final String domainNameRule = "(" + domainIdentifier + ")((\\.)(" + domainIdentifier + "))*";

      private boolean validateDomainName(String domainName) {
         if ((domainName != null) && (domainName.length() <= 63) && domainName.matches(domainNameRule)) {
            if (domainName.matches(oneAlpha)) {
               return true;
            }
            // Return false if domain name is made up of a single
            // digit (or combination of digits separated by dots)
            else {
               return false;
            }
         }

         // Same if domain name is null or its length is > 63 or domain name is not made of letters and digits
         return false;
      }

      @Override
      public void clear() {
         if (inputField != null) {
            ((UIInput) inputField).resetValue();
         }
      }
   };

   // *********************************************
   // SMART IP PANEL
   // *********************************************
   class NetworkSmartIPPanel implements INetworkWidgetPanel, IHasValidation {
      /**
       * Full-width free-text field for an address set, written into startAddress.
       */
      UIComponent inputField;

      String targetModel;
      String widgetValidator;

      public NetworkSmartIPPanel(String targetModel, String widgetValidator) {
         this.targetModel = targetModel;
         this.widgetValidator = widgetValidator;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {
         inputField = Component
               .inputText("start" + targetModel)
               .title(msg.get(VIEW_MSG_CAT, "smart.tooltip")).focus()
               .ve("value", EL.get(accessor, targetModel + ".startAddress"), String.class).style().widthPercent(100)
               .end().validate().callback(EL.get(accessor, widgetValidator)).partialSubmit(true).retain()
               .build();

         return Component.panel()
               .add(inputField)
               .add(Component.message("startMessage" + targetModel).forComponent("start" + targetModel)
                     .styleClass("inputMessage")).build();
      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "smart.hint");
      }

      @Override
      public void clear() {
         if (inputField != null) {
            ((UIInput) inputField).resetValue();
         }
      }

      /**
       * Two checks run in order. First, Validate.validateIPSet signals bad input by throwing
       * ValidationException, and its message becomes the failure text. Only input that passes that
       * check reaches the second: a service call whose error result is turned into the localized
       * ipcount.exceeded message with the service's message inserted. Each validation of a
       * syntactically valid value therefore makes one service call.
       */
      @Override
      public ValidationResponse validate(String ip) {
         try {
            Validate.validateIPSet(ip);
         } catch (ValidationException e) {
            return ValidationResponse.failed(e.getMessage());
         }

         ValidationParams validationResult = getService().validateNetworkSize(ip);

         if (validationResult.isError()) {
            String validationMsg = msg.fetch("wizard.discovery.network.smart.msgs.ipcount.exceeded",
                  validationResult.getMessage());
            return ValidationResponse.failed(validationMsg);
         } else {
            return ValidationResponse.success();
         }

      }
   };

   // *********************************************
   // IPV6 PANEL
   // *********************************************

   class NetworkIPV6Panel implements INetworkWidgetPanel, IHasValidation {
      /**
       * Built directly as an InputIPV6V4 instead of through the builder, and kept so clear can
       * reset it.
       */
      InputIPV6V4 ipField;

      String targetModel;

      public NetworkIPV6Panel(String targetModel) {
         this.targetModel = targetModel;
      }

      @Override
      public UIComponent getComponent(String accessor, boolean isInit) {
         ipField = new InputIPV6V4();
         // The id "startV6" plus targetModel differs from the other widgets' ids, so the message
         // below has to target this id.
         ipField.setId("startV6" + targetModel);
         ipField.setStyle("width:90%;");
         ipField.setTitle(msg.get(VIEW_MSG_CAT, "ipv6.tooltip"));
         ipField.setValueExpression("value", ContextUtil.createValueExpression(
               EL.get(accessor, targetModel + ".startAddress"),
               String.class));
         // Restricts the input component to IPv6 entry.
         ipField.setV6Only(true);
         return Component
               .panel()
               .add(ipField)
               .add(Component
                     .message("startMessage" + targetModel).forComponent("startV6" + targetModel)
                     .styleClass("inputMessage")).build();
      }

      @Override
      public String getHint() {
         return msg.get(VIEW_MSG_CAT, "ipv6.hint");
      }

      @Override
      public ValidationResponse validate(String ip) {
         if (StringUtils.isEmpty(ip)) {
            return ValidationResponse.success();
         }

         // Guava's isInetAddress accepts any IPv4 or IPv6 literal. For example "::1" and "fe80::1"
         // pass, while "host" fails with a message that includes the value.
         if (InetAddresses.isInetAddress(ip)) {
            return ValidationResponse.success();
         } else {
            return ValidationResponse.failed(msg.fetch("wizard.discovery.network.ipv6.validate", ip));
         }
      }

      @Override
      public void clear() {
         // Does nothing until getComponent has created the field.
         if (ipField != null) {
            ipField.resetValue();
         }
      }
   };

}
