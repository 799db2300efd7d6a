/*
 * Renders a form field whose value is the oid of a bean, showing that bean's icon and name beside
 * buttons. The buttons select a bean, optionally create one in an editor popup, clear the value,
 * and show a details table. The instance registers itself under a component id so that EL strings
 * built with getEL and EL.get can reach its getters and action methods. Every button carries the
 * attribute name under the SSBTN_ key, which valueOf reads back from an ActionEvent.
 * addNewInstanceListener must be called before getComponent for the create option to appear. The
 * create popup pairs FormByPassController.stackPush in onNewAction with stackPop on save or
 * cancel.
 */
package com.obviro.netview.ui.component.core;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.service.editor.services.ServiceObjectEditor;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.FormByPassController;
import com.obviro.netview.ui.component.ICustomValueComponent;
import com.obviro.netview.ui.component.rc.beanobject.IBOSaveListener;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.builder.SimpleTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;

public class SummarySelection extends UIInputComposite<SummarySelection, String> 
                              implements ICustomValueComponent<String, UIComponent>, IBOSaveListener, 
                                         ITableSortProvider<SummarySelection.AttributeTuple>
{
   /**
    * Attribute key put on every button this component builds. valueOf reads the same key through a
    * literal string, so the two must stay equal.
    */
   private static final String ID_PREFIX = "SSBTN_";

   /**
    * Joined with the component id to form the registry name. The details table's model EL and its
    * popup ids depend on this name.
    */
   private static final String CID_PREFIX = "SummarySelection";

   /**
    * Canonical beans ID value.
    */
   String    oid;

   /**
    * Action listener method EL to invoke when button is clicked.
    */
   String    actionListener;

   /**
    * Action Listener for creating new instance.
    */
   String    newActionListener;

   /**
    * The bean summary looked up from NVManager
    */
   BeanSummary  model;

   int       maxNameLength = 25;

   /**
    * Attribute name stored on the buttons; the component id is used when unset.
    */
   String    attrName;

   /**
    * EL string for the select button's rendered state. It is also and-ed into the remove button's
    * rendered expression.
    */
   String    renderedVE;

   /**
    * EL string for the disabled state, applied only to the plain select button and not to the
    * dropdown.
    */
   String    disabledVE;

   /**
    * Width as a bare number of pixels; calStyleWidth appends "px".
    */
   String    styleWidth;

   boolean   isPending;

   /**
    * EL of the remove button's action listener. When null, no remove button is built.
    */
   String    removeListener;

   /**
    * Create listener paired with the entity type of new beans. When set, the select button becomes
    * a dropdown with a create option, and the type feeds the editor and the popup title.
    */
   Tuples.T2<ISelectionNewListener, String> listenerToType;

   /**
    * Popup hosting the create editor. getSimplePopup builds it once and reuses it.
    */
   SimplePopupBuilder sp;

   /**
    * Editor for the bean being created. onNewAction replaces it on each new create.
    */
   ServiceObjectEditor boe;

   /**
    * Bound through the "editorRendered" EL to the create popup's rendered state. It is true only
    * between onNewAction and save, cancel, or a save callback.
    */
   boolean   isEditorRendered;

   boolean   hideIcon;

   boolean   hideDetails = false;

   String    label;
   
   /**
    * Localized messages for the button label, the details column titles, and the details popup
    * title.
    */
   IMessages msg = MessageFactory.load("localization.messages");
   final String msgLabel = "summary.button.label";
   final String detailColumn = "summary.details.column";
   final String detailPopupTitle = "summary.details.popup.title";
   
   /**
    * Details popup, built on the first details display and then re-attached and shown again on
    * later displays.
    */
   PanelPopup detailsPopup;
   
   /**
    * One row of the details table. valueFor returns name or value for sorting according to the
    * column name.
    */
   public class AttributeTuple {
      String name;
      String value;
      
      AttributeTuple(String name, String value) {
         this.name = name;
         this.value = value;
      }

      public String getName() {
         return name;
      }

      public String getValue() {
         return value;
      }      
   }
   
   /**
    * Rows of the details table. onDisplayDetails rebuilds them each time, and the table reads them
    * through the registered "myAttributes" EL.
    */
   List<AttributeTuple> myAttributes;
   
   /**
    * Registers under getCID() so the EL strings used by the table and buttons can resolve to this
    * instance.
    */
   public SummarySelection(String id) {
      super(id, true);
      ComponentRegistry.register(getCID(), this);
   }

   public SummarySelection(String id, String oid, String actionListener) {
      this(id);
      setOID(oid);
      this.actionListener = actionListener;
   }

   public SummarySelection(String id, String oid, String actionListener, int maxNameLength) {
      this(id);
      setOID(oid);
      this.actionListener = actionListener;
      this.maxNameLength = maxNameLength;
   }
   
   public SummarySelection(String id, String oid, String actionListener, int maxNameLength, String label) {
      this(id);
      setOID(oid);
      this.actionListener = actionListener;
      this.maxNameLength = maxNameLength;
      this.label = label;
   }
   
   private String getCID() {
      return CID_PREFIX + id;
   }
   
   /**
    * Returns the attribute name, or the component id when none is set, stored on whichever button
    * fired the event.
    */
   public static String valueOf(ActionEvent e) {
      return (String) e.getComponent().getAttributes().get("SSBTN_");
   }

   public SummarySelection addNewInstanceListener(ISelectionNewListener listener, String entityType) {
      this.listenerToType = Tuples.t(listener, entityType);
      return this;
   }
   
   public SummarySelection addNewInstanceListener(ISelectionNewListener listener, String entityType, String newEL) {
      this.listenerToType = Tuples.t(listener, entityType);
      this.newActionListener = newEL;
      return this;
   }
   
   public void setRemoveListener(String removeListenerVE) {
      this.removeListener = removeListenerVE;
   }

   public void setDataPending(boolean isPending) {
      this.isPending = isPending;
   }
   
   public void hideIcon(boolean hideIcon) {
      this.hideIcon = hideIcon;
   }

   public void setButtonRenderedVE(String renderedVE) {
      this.renderedVE = renderedVE;
   }

   public void setButtonDisabledVE(String disabledVE) {
      this.disabledVE = disabledVE;
   }

   public void setAttributeName(String attrName) {
      this.attrName = attrName;
   }

   public String getAttributeName() {
      return this.attrName;
   }

   /**
    * Looks up the display model for a non-null oid. A null oid leaves the previous model in place,
    * but the name panel is hidden because isValueSet is then false.
    */
   public void setOID(String oid) {
      this.oid = oid;
      if (oid != null) {
         this.model = NVManager.getInstance().getSummary().get(oid);         
      }
   }
   
   /**
    * Replaces only the display model; the oid and therefore the value stay unchanged.
    */
   public void setOverrideBeanSummary(BeanSummary bs) {
      this.model = bs;
   }
      
   public String getIcon() {
      if (this.model != null)
         return this.model.getIcon();
      return null;
   }

   public String getName() {
      if (this.model != null)
         return this.model.getName();
      return null;
   }
   
   /**
    * Takes the oid from the supplied summary. A null summary clears the model but keeps the old
    * oid.
    */
   public void setModelForNonDSITypes(BeanSummary summary) {
      this.model = summary;
      if (this.model != null) {
         this.oid = this.model.getOid();
      }
   }

   public void setActionListener(String actionListener) {
      this.actionListener = actionListener;
   }

   /**
    * Treats both null and an empty oid as unset.
    */
   @Override
   public boolean isValueSet() {
      return StringUtils.isNotEmpty(oid);
   }
   
   public boolean isNameSet() {
      return StringUtils.isNotEmpty(oid) && StringUtils.isNotEmpty(getName());
   }
   
   /**
    * Shown only when an oid is set and the field is not required.
    */
   public boolean isRemoveRendered() {
      return oid != null && !isRequired();
   }

   /**
    * Text appears only while no oid is set: the custom label if given, otherwise the localized
    * message. Once an oid is set it returns null, so the button shows just its plus image.
    */
   public String getButtonLabel() {
      if (oid == null && StringUtils.isNotEmpty(label)) {
         return label;
      }
      else if (oid == null) {
         return msg.get(msgLabel,"default");
      }
      
   return null;
   }
   
   public void setWidth(String width) {
      this.styleWidth = width;
   }
   
   /**
    * For example, a width of "200" gives "200px"; with no width set the field fills 100%.
    */
   private String calStyleWidth() {
      if (styleWidth != null)
         return styleWidth +"px";
      
      return "100%";
   }
   
   @Override
   public UIComponent getComponent() {
      UIComponent button = null;
      if (listenerToType == null) {
         button = Component.button()
               .image(ButtonImageType.PLUS).immediate(true).partialSubmit(true).preventDoubleClick()
               .ve("value", this.getEL("buttonLabel"), String.class)
               .ve(renderedVE != null, "rendered", renderedVE, Boolean.class)
               .ve(disabledVE != null, "disabled", disabledVE, Boolean.class)
               .actionListener(actionListener).build();
         button.getAttributes().put(ID_PREFIX, attrName != null ? attrName : this.id);
      }
      else { // need to create a button dropdown
         // A random suffix keeps the dropdown and item ids distinct across instances and rebuilds.
         final int uniq = RandomUtils.nextInt();
         button = Component.buttonDropDown("ssdbid" + uniq, "/images/application/document--plus.png", false)
               .ve(renderedVE != null, "rendered", renderedVE, Boolean.class).immediate(true)
               .addItem("ssdbse" + uniq, "Select Existing", actionListener, ButtonImageType.CARAT_1_T)
               .addItem("ssdbcn" + uniq, "Create New", newActionListener == null ? getEL("onNewAction") : newActionListener, ButtonImageType.PLUS)
               .build();
         // The dropdown items are the event sources, so each one gets the attribute name.
         for (UIComponent c : button.getChildren()) {
            c.getAttributes().put(ID_PREFIX, attrName != null ? attrName : this.id);
         }
      }
     
      UIComponent removeButton = null;
      if (removeListener != null) {
         // When renderedVE is set, its stripped expression is and-ed with this binding's
         // removeRendered. The remove button is then hidden whenever the select button is.
         final String el = renderedVE != null ? 
               String.format("#{%s && %s.%s}", EL.strip(renderedVE), binding, "removeRendered") : getEL("removeRendered");
         removeButton = Component.button()
               .image(ButtonImageType.MINUS).immediate(true).partialSubmit(true).preventDoubleClick()
               .ve("rendered", el, Boolean.class)
               .styleCSS("margin-left:1px;").actionListener(removeListener)
               .build();
         removeButton.getAttributes().put(ID_PREFIX, attrName != null ? attrName : this.id);
      }

      // Rendered only when both an oid and a resolvable name are present.
      UIComponent detailsButton = Component.button()
            .image(ButtonImageType.INFO).immediate(true).partialSubmit(true).preventDoubleClick()
            .ve("rendered", getEL("nameSet"), Boolean.class).styleCSS("margin-left:1px;")
            .actionListener(getEL("onDisplayDetails")).build(); 

      detailsButton.getAttributes().put(ID_PREFIX, attrName != null ? attrName : this.id);
      
      // The icon and name panel is rendered only while a value is set. The button row always
      // renders, minus any parts turned off by the remove listener or hideDetails.
      return Component.panel().styleClass("sumselFld").styleCSS("width: " + calStyleWidth() + ";")
            .add(Component.panel().styleClass("inBlock textClip").styleCSS("width: 100%;")
                  .ve("rendered", getEL("valueSet"), Boolean.class)
                  .add(!hideIcon, Component.image().styleClass("imgwlbl").styleCSS("float: left;")
                        .ve("value", getEL("icon"), String.class))
                  .add(Component.text()
                        .ve("value", getEL("name"), String.class)
                        .ve("title", getEL("name"), String.class)
                        .styleCSS("cursor:default; display: block; width: 80%; word-wrap: break-word; float: left;")))
            .add(Component.panel().styleClass("buttonHolder")
                  .add(button)
                  .add(removeListener != null, removeButton)
                  .add(!hideDetails, detailsButton))
            .build();  } 
   
   public void hideDetails() {
      this.hideDetails = true;
   }

   /**
    * Makes sure the create popup exists, then creates an editor for the listener's entity type and
    * registers this instance as its save listener. The editor and the save/cancel buttons go in
    * the popup body. An error while filling the body is only printed, and the popup is still
    * marked as rendered.
    */
   public void onNewAction(ActionEvent e) {      
      this.getSimplePopup();
      
      FormByPassController.stackPush();
      this.boe = ServiceObjectEditor.create(listenerToType.e1, null, RandomUtils.nextInt());
      boe.addListener(this);
      boe.initDataModel();
      
      try {
         sp.body(
               Component.panel().styleCSS("width:750px;")
               .add(boe.getComponent()).add(Component.buttonGroup()
                     .addSaveButton(getEL("onCreateSave"))
                     .addCancelButton(getEL("onCreateCancel")))
         );
      }
      catch(Throwable t) {
         t.printStackTrace();
      }
      this.isEditorRendered = true;
   }

   /**
    * Pops the form-bypass entry pushed by onNewAction; the save outcome itself arrives through
    * onSaveSuccess or onSaveFail.
    */
   public void onCreateSave(ActionEvent e)  {
      boe.save();
      FormByPassController.stackPop();
      isEditorRendered = false;
   }
   
   /**
    * Closes the editor and pops the entry pushed by onNewAction, leaving the value unchanged.
    */
   public void onCreateCancel(ActionEvent e) {
      boe.onClose(e);
      FormByPassController.stackPop();
      isEditorRendered = false;
   }

   /**
    * Builds the create popup once, and only when a create listener is set. It inserts the popup
    * first among the children of the ancestor five levels up, so it depends on that nesting depth.
    * It returns null and is called only for its side effect.
    */
   private UIComponent getSimplePopup() {
      if (listenerToType != null && sp == null) {
         sp = Component.simplePopup(null).header(null, null, "Create a new " + NVManager.getInstance().getBeanInfo(listenerToType.e1).getName())
         .ve("rendered", getEL("editorRendered"), Boolean.class);

         UIComponent c = this.getParent().getParent().getParent().getParent().getParent();
         if (c != null) {
            c.getChildren().add(0, sp.build());
         }
      }

      return null;
   }
   
   /**
    * Loads the bean from the DSI service and uses only the first result; an empty result shows
    * nothing. It lists only attributes with info that is not marked NOT_VIEWABLE. OWOID values are
    * shown as the referenced bean's name, falling back to the raw oid, and GRAPHIC values are
    * skipped. Any failure is printed and no popup appears.
    */
   public void onDisplayDetails(ActionEvent e) {
      try {
         IDSIService dsiService = ServiceFactory.get(IDSIService.class);
         ReturnParams retParams = dsiService.getBeanObj(model.getEntityType(), oid);
         List<BeanEntity> results = retParams.getResults();
         if (CollectionUtils.isNotEmpty(results)) {
            BeanEntity result = results.get(0);
            BeanInfo entity = NVManager.getInstance().getBeanInfo(model.getEntityType());
            entity.getAttributes();
            myAttributes = Lists.newArrayList();
            for (BeanAttribute beanAttr : result.getAttributes().values()) {
               AttributeInfo info = entity.getAttributes().get(beanAttr.getName());
               // only attributes with known, viewable info are listed
               if (info == null || info.isPropertySet(AttributeProperty.NOT_VIEWABLE)) {
                  continue;
               }
               if (beanAttr.getType() == DataType.OWOID) {
                  BeanSummary beanSummary = NVManager.getInstance().getSummary().get(beanAttr.getValue());
                  myAttributes.add(new AttributeTuple(info != null ? info.getName() : beanAttr.getName(),
                                                      beanSummary != null ? beanSummary.getName() : beanAttr.getValue()));
               }
               else if (beanAttr.getType() != DataType.GRAPHIC)
                  myAttributes.add(new AttributeTuple(info != null ? info.getName() : beanAttr.getName(), beanAttr.getValue()));
            }

            // The first display builds a modal popup holding a sortable table of 15 rows per page,
            // with this instance as sort provider 1 and its model bound to myAttributes.
            if (detailsPopup == null) {
               List<ColumnDescriptor> columns = Lists.newArrayList();
               columns.add(ColumnDescriptor.create("name").titleOverride(msg.get(detailColumn, "name")));
               columns.add(ColumnDescriptor.create("value").titleOverride(msg.get(detailColumn, "value")));

               SimpleTableBuilder temp = new SimpleTableBuilder();
               BeanTableBuilder table = temp.bean("DPUT"+ getCID());
               table.columns(columns).sort(true).sortProvider(this,1).paginated(15).style(SkinType.DEFAULT)
               .modelEL(EL.get(getCID(), "myAttributes")).multiSelection(false).build();

               SimplePopupBuilder sp = Component.simplePopup("DPU" + getCID());
               detailsPopup = (PanelPopup) sp.header(null, null, msg.fetch(detailPopupTitle,getName()))
                                          .modal(true).body(Component.panel().styleCSS("width:750px;")
                                          .add(table.<UIComponent>build())
                                          .add(Component.buttonGroup().addCancelButton(getEL("onDetailsCancel")))).build();

               UIComponent c = this.getParent().getParent().getParent().getParent().getParent();
               if (c != null) {
                  c.getChildren().add(detailsPopup);
               }
            }
            else {  // pop up has been created
               // On later displays the cached popup is added to the ancestor again and made
               // visible.
               UIComponent c = this.getParent().getParent().getParent().getParent().getParent();
               if (c != null) {
                  c.getChildren().add(detailsPopup);                  
               }
               detailsPopup.setVisible(true);
            }
         }
      }
      catch(Throwable e1){
         e1.printStackTrace();
      }
   }
   
   /**
    * Only hides the popup; the cached popup and its rows stay for the next display.
    */
   public void onDetailsCancel(ActionEvent e) {
      if (detailsPopup != null) {
         detailsPopup.setVisible(false);
      }
   }
   
   @Override
   public boolean isValid(boolean displayError) {
      return true;
   }

   @Override
   protected UIComponent createComponent() {
      return getComponent();
   }

   @Override
   protected String getCompositeValue() {
      return getValue();
   }

   @Override
   public String getValue() {
      return oid;
   }

   /**
    * Leaves the oid and model unchanged.
    */
   @Override
   public void reset() {
   }

   @Override
   public boolean isValuesValid() {
      return true;
   }
   
   public boolean isEditorRendered() {
      return isEditorRendered;
   }

   /**
    * Adopts the new entity's id as the value, which also reloads its summary. It then passes the
    * same id to the create listener and closes the editor.
    */
   @Override
   public void onSaveSuccess() {
      setOID(this.boe.getModel().getEntityID());
      listenerToType.e0.onSelectionNewTypeCreated(this, this.boe.getModel().getEntityID());
      isEditorRendered = false;
   }

   @Override
   public void onSaveFail(NVSError error) {
      isEditorRendered = false;
   }

   /**
    * Ignores the provider id, since only the details table uses provider 1.
    */
   @Override
   public List<AttributeTuple> currentModelFor(int sortProviderId) {
      return myAttributes;
   }

   /**
    * Sort key per column; an unknown column returns null.
    */
   @Override
   public Comparable<?> valueFor(AttributeTuple bean, String columnName) {
      if ("name".equals(columnName)) {
         return bean.getName();
      }
      else if ("value".equals(columnName)) {
         return bean.getValue();
      }
      return null;
   }

   public List<AttributeTuple> getMyAttributes() {
      return myAttributes;
   }
}
