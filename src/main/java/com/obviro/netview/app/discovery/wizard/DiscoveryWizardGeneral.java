/*
 * Builds the general-settings step of a discovery-profile wizard as a JSF component tree, and also
 * acts as the backing bean that the tree's expressions call. create stores the accessor and the
 * handler's model, then binds one form to the DiscoveryDTO through "#{accessor.model.x}"
 * expressions and a second form to its DiscoveryOptionsDTO through "#{accessor.options.x}". The
 * location and vendor filters share one entity-selection popup: the selection handlers set its
 * entity type and show it, and selectionApplied writes the chosen OID into both the summary widget
 * and the options. The SNMP combo binds to getSnmpTrans/setSnmpTrans, which turn a selection ID
 * into the owner and id stored in the options.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.discovery.SNMPTransDTO;
import com.obviro.redcell.interfaces.equipment.discovery.OptionManageType;
import com.obviro.redcell.interfaces.equipment.discovery.OptionNameType;
import com.obviro.redcell.interfaces.equipment.discovery.dto.DiscoveryOptionsDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class DiscoveryWizardGeneral extends AbstractWizardStep<DiscoveryDTO> implements IDiscoveryDefs, IDiscoveryStep,
                IEntitySelectorListener {
    protected static final Log    LOG                  = LogFactory.getLog(DiscoveryWizardGeneral.class);

    private PanelBuilder          rootPanel            ;
    private FormLayoutBuilder     formPanel            ;
    /**
     * Both forms and the validator read their labels and error texts from this bundle, under the
     * VIEW_MSG_CAT and OPTIONS_MSG_CAT categories.
     */
    private IMessages             msg                  = MessageFactory.load("localization.discovery_profile_messages");
    private DiscoveryDTO          model;
    private DiscoveryOptionsDTO   optionsModel;
    private IDiscoveryService     service;
    /**
     * True when the model had no OID at create time. It decides whether the name field takes focus
     * and is passed to the name-in-use check.
     */
    private boolean               isNew;
    /**
     * EL name of this bean inside the wizard. It is the root of every value expression built here,
     * so it must be set before any field is built.
     */
    private String                accessor;
    private FormLayoutBuilder     optionPanel;

    private static final String   VIEW_MSG_CAT        = "wizard.discovery.general";
    private static final String   OPTIONS_MSG_CAT     = "wizard.discovery.options";

    /**
     * One selector panel serves both filters. onLocationSelection and onVendorSelection switch its
     * entity type before showing it, and selectionApplied routes the result by that type.
     */
    EntitySelectionView.EntitySelectionViewBuilder entitySelector;
    /**
     * Read through isSelectorVisible by the popup's "rendered" expression. The selection handlers
     * set it, and a closing action in selectionApplied clears it.
     */
    boolean               isSelectorVisible;
    SummarySelection      locationSelect;
    SummarySelection      vendorSelect;

    /**
     * Enabled SNMP transactions keyed by selection ID. getSnmpTransactionCombo fills this map, and
     * setSnmpTrans reads it, so it must be filled before the combo posts a value.
     */
    private Map<String,SNMPTransDTO> snmpTransactions;

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<DiscoveryDTO> handler) {
        // Stored first because getModelEL, getOptionsEL and EL.get below all format this accessor
        // into their expressions.
        this.accessor = accessor;
        this.model = handler.getModel();
        optionsModel = model.getOptions();
        // A profile with no OID is treated as new, which puts focus on the name field.
        isNew = model.getOid() == null;

        try {
            // The name field is partially submitted and checked by profileNameValidator on this
            // bean, so a name already in use is reported as soon as it is entered, before the step
            // is left.
            formPanel = Component
                            .formLayout()
                            .id("discoverGeneral")
                            .section("1. " + msg.get(VIEW_MSG_CAT, "title"))
                            .localization(msg, VIEW_MSG_CAT)                                
                            .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                            .column()
                                .widthPercent(48)
                                .addField(
                                  Component.inputText("name")
                                    .required(true)
                                    .focus(isNew)
                                    .ve("value", getModelEL("name"), String.class)
                                    .partialSubmit(true)
                                    .validate()
                                    .callback(
                                        EL.get(accessor, "profileNameValidator")))
                                .addField(
                                  Component.inputText("description")
                                    .ve("value", getModelEL("description"), String.class))
                            .end()
                            .column()
                                .widthPercent(48)
                                .addField(
                                  Component.checkbox("default")
                                    .ve("value", getModelEL("default"), Boolean.class))
                            .end();
            // Each summary widget starts with the OID already stored in the options. Clicking it
            // calls onLocationSelection or onVendorSelection, and removing it calls
            // onLocationRemove or onVendorRemove, all resolved on this bean through the accessor.
            locationSelect = new SummarySelection("filterByLocation", 
                            null, EL.get(accessor,"onLocationSelection"),40);
            locationSelect.setRemoveListener(EL.get(accessor, "onLocationRemove"));
            locationSelect.setOID(optionsModel.getFilterByLocationOid());
            vendorSelect = new SummarySelection("filterByVendor",  
                            null, EL.get(accessor,"onVendorSelection"),40);
            vendorSelect.setRemoveListener(EL.get(accessor,"onVendorRemove"));
            vendorSelect.setOID(optionsModel.getFilterByVendorOid());

            // The naming and manage-via combos build their items from every constant of their
            // enum, using the DiscoveryFunctions converters. Each options field is partially
            // submitted, so its value reaches the options model right away.
            optionPanel = Component
                            .formLayout()
                            .id("discoveryOption")
                            .section("2. " + msg.get(OPTIONS_MSG_CAT, "title"))
                            .localization(msg, OPTIONS_MSG_CAT)                                
                            .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                            .column()
                                .widthPercent(48)
                                .titleId("title.options")
                                .addField(
                                    Component.comboSelection("nameoption")
                                        .autoSort()
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("nameOption"), String.class)
                                        .items(OptionNameType.values(),DiscoveryFunctions.nameTypeToItems()))
                                .addField(
                                    Component.comboSelection("managevia")
                                        .autoSort()
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("manageVia"), String.class)
                                        .items(OptionManageType.values(),DiscoveryFunctions.manageTypeToItems()))
                                .addField(
                                    Component.checkbox("resolve")
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("resolveHostname"), Boolean.class))
                                .addField(
                                    Component.checkbox("ping")
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("ping"), Boolean.class))
                            .end()            
                            .column()
                                .widthPercent(48)
                                .titleId("title.filters")
                                .addField(msg.get(OPTIONS_MSG_CAT, "filterByLocation"),
                                    null,
                                    null,
                                    locationSelect,
                                    InputType.SUMMARY_SELECTION)
                                .addField(msg.get(OPTIONS_MSG_CAT, "filterByVendor"),
                                    null,
                                    null,
                                    vendorSelect,
                                    InputType.SUMMARY_SELECTION)
                                .addField(
                                    Component.checkbox("configuresnmp")
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("configureSNMP"), Boolean.class))
                                .addField(
                                    getSnmpTransactionCombo())
                                .addField(
                                    getFilterByDeviceType())
                                .addField(
                                    Component.checkbox("managepingonly")
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("managePingOnly"), Boolean.class))                                
                                .addField(
                                    Component.checkbox("manageunresponsive")
                                        .partialSubmit(true)
                                        .ve("value", getOptionsEL("manageUnresponsive"), Boolean.class))                                
                            .end();

            // Single-select popup panel with this bean as listener, so selectionApplied receives
            // its events. "Location" is only its first type; each selection handler sets the type
            // again before showing it.
            entitySelector = Component
                            .entitySelectionPanel("Location")
                            .listener(this)
                            .multiSelect(false)
                            .usedInPopup(true);

            // The popup is rendered only while selectorVisible is true. The button row of the
            // general form is added last, after both forms.
            rootPanel = Component.panel()
                            .add (Component.simplePopup("dwgpsppId")
                                    .ve("rendered", EL.get(accessor, "selectorVisible"), Boolean.class)
                                    .body(entitySelector))
                            .add(formPanel)
                            .add(optionPanel)
                            .add(formPanel.getButtonRow());
        } catch (Exception e) {
          // Any failure while building gives a panel that shows only the exception message.
          // rootPanel is never null when it is built below.
          e.printStackTrace();
          rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }
        return rootPanel.build();
    }

    /**
     * Sets the shared selector's type before showing it, and reloads it so that it lists locations
     * rather than the previous type's entities.
     */
    public void onLocationSelection(ActionEvent e) {
        entitySelector.entityType("Location");
        isSelectorVisible = true;
        entitySelector.loadModel();
    }

    public void onVendorSelection(ActionEvent e) {
        entitySelector.entityType("Vendor");
        isSelectorVisible = true;
        entitySelector.loadModel();
    }

    /**
     * Clears both the widget and the options filter, so the displayed summary and the saved
     * profile stay the same.
     */
    public void onLocationRemove(ActionEvent e) {
        locationSelect.setOID(null);
        optionsModel.setFilterByLocationOid(null);
    }
    public void onVendorRemove(ActionEvent e) {
        vendorSelect.setOID(null);
        optionsModel.setFilterByVendorOid(null);
    }
    public boolean isSelectorVisible() {
        return isSelectorVisible;
    }

    /**
     * Device-type filter combo. A blank first item with a null value lets the user choose no
     * device-type filter. Each entry of the options' device-type map then becomes one item.
     */
    private AbstractInputBuilder<?> getFilterByDeviceType() {

        ComboSelectBuilder combo = Component.comboSelection("filterByDeviceType")
          .autoSort()
          .partialSubmit(true)
          .ve("value", getOptionsEL("filterByDeviceType"), String.class);

        combo.addItem(new SelectItem(null,""));

        Object [] entries = optionsModel.getDeviceTypes().entrySet().toArray();

        for(Object entry : entries) {
            combo.addItem(DiscoveryFunctions.manageDeviceTypesToItems().apply(entry));
        }

        return combo;

    }

    /**
     * Starts empty, so the SNMP combo has nothing selected until a transaction is chosen or
     * preselected.
     */
    private String selectionID = "";

    public String getSnmpTrans() {
      return selectionID;
    }

    /**
     * Called by JSF when the combo posts a value, and by getSnmpTransactionCombo when it
     * preselects. The ID is always stored. Owner and transaction id are copied into the options
     * only when the ID is a key of snmpTransactions; an unknown ID leaves them unchanged.
     */
    public void setSnmpTrans(String selectionID) {

      this.selectionID = selectionID;

      SNMPTransDTO trans = snmpTransactions.get(selectionID);

      if (trans != null) {
        optionsModel.setSnmpTransOwner(trans.getOwner());
        optionsModel.setSnmpTransaction(trans.getId());
      }
      
    }

    /**
     * Reloads the enabled transactions from the service each time the step is built, replacing the
     * map that setSnmpTrans looks in.
     */
    private AbstractInputBuilder<?> getSnmpTransactionCombo() {
        
      snmpTransactions = getService().getEnableSnmpTrans();

      // A preselection is made only when SNMP configuration is on and at least one transaction is
      // available, so the iterator().next() below always has an element.
      if( optionsModel.isConfigureSNMP() && snmpTransactions.size() > 0 ) {
          if( !StringUtils.isEmpty(optionsModel.getSnmpTransaction()) ) {

              // A stored transaction is matched on both owner and id. With no match, selectionID
              // keeps its current value and the options are left as they were.
              for(SNMPTransDTO trans : snmpTransactions.values()) {
                if( trans.getOwner().equals(optionsModel.getSnmpTransOwner()) 
                    && trans.getId().equals(optionsModel.getSnmpTransaction())) {
                    setSnmpTrans(trans.getSelectionID());
                    break;
                }
              }

          } else {
              // With no transaction stored yet, the first one in the map's iteration order is
              // chosen, and setSnmpTrans writes its owner and id into the options.
              SNMPTransDTO trans = snmpTransactions.values().iterator().next();
              setSnmpTrans(trans.getSelectionID());
          }
      }
      
      // Shown only while configureSNMP is true. Its value is bound to this bean's snmpTrans
      // property rather than to the options, so setSnmpTrans can translate the value.
      ComboSelectBuilder combo = Component.comboSelection("snmptrans")
        .autoSort()
        .partialSubmit(true)
        .style().width(350).end() 
        .ve("rendered", getOptionsEL("configureSNMP"), Boolean.class)
        .ve("value",EL.get(accessor,"snmpTrans"), String.class);

      for(SNMPTransDTO trans : snmpTransactions.values()) {
        // The guard skips building the log message when debug logging is off.
        if( LOG.isDebugEnabled() ) {
          LOG.debug("selection id = " + trans.getSelectionID() 
            + " transaction id = " + trans.getId()
            + " name = " + trans.getName()
            + " description = " + trans.getDescription()
            + " owner = " + trans.getOwner() );
        }
        combo.addItem(DiscoveryFunctions.snmpTransactionToItems().apply(trans));
      }
      return combo;
      
    }

    public DiscoveryDTO getModel() {
        return model;
    }

    public DiscoveryOptionsDTO getOptions() {
        return optionsModel;
    }

    @Override
    public Integer getStep() {
      return step;
    }

    @Override
    public String getTitle() {
      return msg.get(VIEW_MSG_CAT, "tab");
    }

    /**
     * Always passes. The name is checked by the field's own validator.
     */
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void setStep(int stepIndex) {
      this.step = stepIndex;
    }

    @Override
    public int compareTo(IWizardStep<DiscoveryDTO> o) {
      return this.getStep().compareTo(o.getStep());
    }

    /**
     * With accessor "wiz" and prop "name" the result is "#{wiz.model.name}", which JSF resolves
     * through getModel on this bean. getOptionsEL works the same way through getOptions.
     */
    private String getModelEL(String prop) {
      return String.format("#{%s.%s.%s}", accessor, "model", prop);
    }
    private String getOptionsEL(String prop) {
      return String.format("#{%s.%s.%s}", accessor, "options", prop);
    }

    /**
     * Returns success for a null or empty value. Otherwise fails if the profile
     * name is already in use or starts with "CopyOf".
     */
    public ValidationResponse profileNameValidator(UIComponent component, Object value) {
        // Both null and empty names succeed here. A required name is enforced by the field's
        // required flag, not here.
        if (value == null)
            return ValidationResponse.success();
        String profileName = String.valueOf(value);

        if( StringUtils.isNotEmpty(profileName) ) {
            // The in-use check runs first, so a name that is in use and also starts with "CopyOf"
            // gets the in-use message.
            boolean isAuthIdInUse = getService().isDiscoveryProfileNameInUse(isNew, profileName, model.getOid());
            if (isAuthIdInUse) {
                return ValidationResponse.failed(msg.fetch(VIEW_MSG_CAT+".name.in.use",
                                new String[] { profileName }));
            } else if( profileName.startsWith("CopyOf") ) {
                return ValidationResponse.failed(msg.get(VIEW_MSG_CAT, "name.startswith.copyof"));
            }
        }

        return ValidationResponse.success();
    }

    /**
     * The service is looked up once and cached for the lifetime of this step.
     */
    private IDiscoveryService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDiscoveryService.class);
        }
        return service;
    }

    @Override
    public void initialize(LaunchType launchType) {
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        // Only a single selection copies an OID, taken from the first selected entity. Any entity
        // type other than "Location" is treated as a vendor.
        if( event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE ) {
            String oid = event.getSelection().get(0).getEntityID();
            if( "Location".equals(event.getEntityType())) {
                locationSelect.setOID(oid);
                optionsModel.setFilterByLocationOid(oid);
            } else {
                vendorSelect.setOID(oid);
                optionsModel.setFilterByVendorOid(oid);
            }
        }
        // Every closing action hides the popup, whether or not a selection was made.
        if( event.getType().isClosingAction() ) {
            isSelectorVisible = Boolean.FALSE;
        }
    }

}
