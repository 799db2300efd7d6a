/*
 * Builds the JSF editing form for one BeanObject shown as a node in an editing tree, binding each
 * input to the model's attributes through EL expressions built from the accessor string.
 * Subclasses supply createFormView and refresh, and createOrRefreshElements turns each attribute
 * into an input. On the first build it adds fields to a layout column; when onBeanObjectChange
 * reports changed attributes, it rebuilds or resets the InputGroup cached in formCache instead.
 * Edit mode follows the model's updateable flag, which onEdit sets and editorCleanup clears after
 * save or cancel. createFormContainmentView adds child containment and associate editors as tree
 * nodes and stack panels, and those editors then receive deltas and refreshes from this form.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.IconViewFunction;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.ISelectionNewListener;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.ScriptInput;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.nvsi.transport.model.IBeanChangedListener;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.IIPAddressAttribute;
import com.obviro.transport.attributes.type.IListAttribute;
import com.obviro.transport.attributes.type.IReferenceOIDAttribute;
import com.obviro.transport.attributes.type.IScriptAttribute;
import com.obviro.transport.attributes.type.IStringAttribute;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.attributes.type.StringAttribute;
import com.obviro.transport.beans.BeanAttributes;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.base.IFormLayoutTrustee;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.input.InputIPV6V4;
import com.obviro.web.component.layout.forms.InputGroup;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Acts both as a listener (bean changes, entity selection, new-instance creation) and as a tree
 * edit controller, so child editors can use this form as their controller while it forwards tree
 * operations to its own controller.
 */
public abstract class ABeanObjectTreeForm
      implements IBeanChangedListener, IEntitySelectorListener,
      IFormLayoutTrustee, IBOFormView, ISelectionNewListener,
      IBOTreeEditController<BeanTreeNode> {

   private static Log log4j = Logger.getLogger(ABeanObjectTreeForm.class);
   /**
    * Path segment chained after the accessor when building value bindings; each input binds to a
    * property of the attribute entry named under this path.
    */
   protected static final String MODEL_ATTR = "model.attributes";
   /**
    * Attribute property bound to each input's disabled or readonly flag.
    */
   protected static final String ATTR_VE = "readOnly";
   protected static final String ATTR_VE_PEND = "readOnlyOrPending";
   /**
    * Filled lazily by dsi(); stays null until a reference filter has to be resolved through the
    * service.
    */
   IDSIService service;
   /**
    * Builds a select item whose value is the object itself and whose label is its string form;
    * concatenating with "" turns a null into the text null rather than throwing.
    */
   protected static ISelectItemFunction<Serializable> TO_VV = new ISelectItemFunction<Serializable>()
   {
      @Override
      public SelectItem apply(Serializable from) {
         return new SelectItem(from, from + "");
      }
   };
   /**
    * Base EL expression through which pages reach this form; every value binding and action
    * listener is built from it, so it must resolve to this instance.
    */
   protected String accessor;
   protected BeanObject model;
   /**
    * Created lazily by the first OWOID attribute (single select) or OWOID list (multi select);
    * once it exists, getComponent wraps the form with the selector popup, and onReferenceSelection
    * reconfigures it for each attribute.
    */
   protected EntitySelectionView.EntitySelectionViewBuilder entitySelector;
   /**
    * True from onReferenceSelection until a closing selection event or a failure; while set, the
    * selector popup renders and onComboChange ignores changes.
    */
   protected boolean selectorVisible;
   /**
    * Keyed by attribute name, so rebuilds and refreshes reuse the same SummarySelection widget for
    * an attribute; selectionApplied and onReferenceRemove look widgets up here.
    */
   protected Map<String, SummarySelection> selectionMap;
   /**
    * Script widgets keyed by attribute name, reused by createScriptInput across rebuilds.
    */
   protected Map<String, ScriptInput> scriptMap;
   /**
    * Name of the attribute whose selector is open; selectionApplied writes the chosen entities
    * into this attribute.
    */
   protected String currentEntitySelector;
   /**
    * InputGroup holding each attribute's input, keyed by the attribute's safe name;
    * onBeanObjectChange and processError only act on attributes found here.
    */
   protected Map<String, InputGroup> formCache = Maps.newHashMap();
   public boolean autoSplitColumns;
   /**
    * One popup shared by all ScriptInputs, created by the first createScriptInput call and placed
    * next to the form by getComponent.
    */
   SimplePopupBuilder sharedPopup;
   protected String panelId;
   protected BeanTreeNode myTreeNode;
   /**
    * Node that editorCleanup reselects after a save or cancel; it is cleared once used, so the
    * reselection happens only once.
    */
   protected BeanTreeNode prevPanelNode;
   protected PanelStackBuilder stack;
   /**
    * editEnabled and saveEnabled drive the rendered flags of the Edit button and the Apply/Cancel
    * buttons in getTitleBar.
    */
   protected boolean editEnabled = Boolean.FALSE;
   protected boolean saveEnabled = Boolean.FALSE;
   protected boolean isNew;
   protected boolean isButtonsDisabled;
   /**
    * May be null; each method that delegates to it checks for null first.
    */
   IBOTreeEditController<BeanTreeNode> controller;
   /**
    * When set, edit, save and cancel are routed through it using this form's panel id; when null,
    * onEdit only calls refresh.
    */
   IBOTreeEditHandler<BeanTreeNode> editHandler;
   /**
    * Cached breadcrumb built by getTitle; onSave sets it back to null so it is rebuilt.
    */
   private String title;
   /**
    * Keyed by containment name (ci.name), whereas getContainmentEditors is keyed by panel id;
    * processModelChangesFromTop and refreshEditors walk these maps.
    */
   protected Map<String, BeanObjectTreeContainedEditor> myContainmentEditors;
   protected Map<String, BeanObjectTreeAssociateEditor> myAssociateEditors;
   /**
    * Containment that opened this form; null makes isWriteable return true.
    */
   protected ContainmentInfo cInfo;
   /**
    * Dirty flag: it starts true so the first refreshEditors rebuilds, processModelChangesFromTop
    * sets it again, and refreshEditors clears it.
    */
   protected boolean refreshData = true;
   /**
    * Counter shared by every instance and appended to SummarySelection ids, so widgets from
    * different forms or rebuilds get distinct ids.
    */
   static long uniqueId = 0;

   /**
    * Registers this form on the model so onBeanObjectChange receives its changes; the model must
    * be non-null. A new form makes the model updateable at once so its inputs are editable, while
    * an existing one stays read-only until onEdit. setDefaultStyle changes a static default, so it
    * affects every ToStringBuilder in the JVM.
    */
   @SuppressWarnings("unchecked")
   ABeanObjectTreeForm(String id, String accessor, BeanObject model,
      BeanTreeNode myTreeNode, PanelStackBuilder stack,
      IBOTreeEditController<BeanTreeNode> controller, boolean isNew,
      final IBOTreeEditHandler<BeanTreeNode> editHandler, ContainmentInfo cInfo) {
      this.model = model;
      this.model.addListener(this);
      this.accessor = accessor;
      this.panelId = id;
      this.myTreeNode = myTreeNode;
      this.stack = stack;
      this.controller = controller;
      ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
      this.isNew = isNew;
      this.model.setUpdateable(this.isNew ? Boolean.TRUE : Boolean.FALSE);
      this.editHandler = editHandler;
      this.myContainmentEditors = Maps.newHashMap();
      this.myAssociateEditors = Maps.newHashMap();
      this.cInfo = cInfo;
   }

   /**
    * Same as the two-argument form with readOnly false.
    */
   public void setModel(BeanObject model) {
      setModel(model, false);
   }

   /**
    * Switches to a new model, listens on it, flags the view read-only when asked, then lets the
    * subclass rebuild through refresh(); the model must be non-null.
    */
   public void setModel(BeanObject model, boolean readOnly) {
      this.model = model;
      this.model.addListener(this);
      ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
      this.model.setIsReadOnlyView(readOnly);
      refresh();
   }

   /**
    * Called by setModel, by onEdit when there is no edit handler, and by refreshEditors while the
    * form is dirty.
    */
   protected abstract void refresh();

   @Override
   public UIComponent getComponent() {
      // The form is built before the popup check because building it is what creates
      // entitySelector and sharedPopup through createOrRefreshElements.
      try {
         UIComponent form = createFormView();
         // With a selector or shared popup, the popups sit beside the content, which is capped at
         // 600px high; otherwise the panel holds just the title bar and the form.
         if (entitySelector != null || sharedPopup != null) {
            SimplePopupBuilder spb = null;
            if (entitySelector != null) {
               // Marks the selector for popup use and links it to the underlying popup component,
               // whose rendering follows selectionVisible.
               this.entitySelector.usedInPopup(true);
               spb =
                  Component.simplePopup("selectorIdPP")
                     .ve("rendered", EL.get(accessor, "selectionVisible"),
                        Boolean.class).body(this.entitySelector);
               this.entitySelector.associatePopup(spb.getUnderlyingPopup());
            }
            PanelBuilder gridPanel =
               Component
                  .panel()
                  .id(panelId)
                  .add(spb)
                  .add(sharedPopup)
                  .add(
                     Component
                        .panel()
                        .add(
                           Component.panel().styleCSS("max-height:600px;")
                              .add(getTitleBar()).add(form)));
            return gridPanel.build();
         } else {
            PanelBuilder gridPanel =
               Component.panel().id(panelId).add(getTitleBar()).add(form);
            return gridPanel.build();
         }
      } catch (Throwable t) {
         // Any failure while building is printed and turned into a panel showing the message, so
         // the page still renders; the message may be null.
         t.printStackTrace();
         return Component.panel().id(panelId).add(Component.text().value(t.getMessage()))
            .build();
      }
   }

   /**
    * The title comes from getTitle through EL. Edit renders while editEnabled is set, and Apply
    * and Cancel while saveEnabled is set. Cancel is immediate, so its listener runs in JSF's
    * apply-request-values phase without validating the other inputs.
    */
   public UIComponent getTitleBar() {
      PanelBuilder pb =
         Component
            .panel()
            .style()
            .padding(new int[] { 2, 2, 2, 2 })
            .end()
            .add(
               Component
                  .panelBar()
                  .itemGroup()
                  .orientation(BarGroup.Orientation.LEFT)
                  .add(
                     Component
                        .panel()
                        .add(
                           Component
                              .text()
                              .ve("value", EL.get(accessor, "title"), String.class)
                              .styleCSS(
                                 "font-size: 100%; font-weight: bold; line-height: 27px; padding: 3px; "))
                        .build())
                  .end()
                  .itemGroup()
                  .orientation(BarGroup.Orientation.RIGHT)
                  .add(
                     Component
                        .button()
                        .imageButton(ButtonImageType.PENCIL, "Edit", true,
                           EL.get(accessor, "onEdit"))
                        .ve("rendered", EL.get(accessor, "editEnabled"), Boolean.class))
                  .add(
                     Component.button(ButtonType.APPLY)
                        .actionListener(EL.get(accessor, "onSave"))
                        .ve("rendered", EL.get(accessor, "saveEnabled"), Boolean.class))
                  .add(
                     Component.button(ButtonType.CANCEL).immediate(true)
                        .actionListener(EL.get(accessor, "onCancel"))
                        .ve("rendered", EL.get(accessor, "saveEnabled"), Boolean.class))
                  .end());
      return pb.build();
   }

   /**
    * Falls back to a fixed placeholder text when the form has no tree node.
    */
   public String getNodeTitle() {
      return (myTreeNode != null ? myTreeNode.getTitle() : "<no node present>");
   }

   public boolean isNew() {
      return this.isNew;
   }

   public void setNew(boolean isNew) {
      this.isNew = isNew;
   }

   /**
    * Subclasses build the attribute layout here, normally calling createOrRefreshElements with a
    * column for each attribute; getComponent calls it first.
    */
   protected abstract UIComponent createFormView();

   /**
    * With a column it adds a new field (first build); with a null column it updates the given
    * cached InputGroup in place (refresh). Attributes with valid values become combos unless they
    * are SET, GRAPHIC or read-only; all others dispatch on type. Cases that break out of the
    * switch, such as read-only IP or non-updateable SET on refresh, end in the generic
    * visible/read-only/text handling at the bottom. Failures are printed and swallowed, so one bad
    * attribute does not stop the rest of the form.
    */
   @SuppressWarnings({ "unchecked" })
   protected void createOrRefreshElements(IAttribute attr, FormLayoutBuilder.FormColumnBuilder col,
      InputGroup group) {
      try {
         if (attr.hasValidValues() && attr.getType() != DataType.SET
            && attr.getType() != DataType.GRAPHIC && !attr.isReadOnly()) {
            List<SelectItem> items = null;
            if (attr.getType() == DataType.OWOID) {
               // use the summary names as display values for OwOID attrs
               Map<String, BeanSummary> summaries =
                  NVManager.getInstance().getSummary();
               items = Lists.newArrayList();
               for (Serializable item : attr.getValidValues()) {
                  // Summaries are keyed by the string form of the valid value; an OID missing from
                  // the summary map keeps its raw value as the label.
                  BeanSummary summary = summaries.get(item + "");
                  if (summary != null) {
                     items.add(new SelectItem(summary.getOid(), summary.getName()));
                  } else {
                     items.add(TO_VV.apply(item));
                  }
               }
            } else {
               items = Functions.foreach(attr.getValidValues(), TO_VV, true);
            }
            // Adds a "- Display Name -" entry at the top when the attribute is optional or still
            // empty, except for SC-MemberService_AssocName. For STRING attributes its value is
            // "-1000", which onComboChange reads as no value; other types use an empty string.
            // Example: a required attribute that already holds a value gets no extra entry.
            if (items.size() > 0 && (!attr.isRequired() || !attr.hasValue())
               && !attr.getName().equals("SC-MemberService_AssocName")) {
               items.add(0, new SelectItem(
                  attr.getType() == DataType.STRING ? "-1000" : "",
                  "- " + attr.getDisplayName() + " -"));
            }
            // Clearing AFFECTS_EDITS before the builder reads it below makes partialSubmit false
            // for every combo except SC-MemberService_AssocName, whose flag is left as it was.
            if (!attr.getName().equals("SC-MemberService_AssocName")) {
               attr.setProperty(AttributeProp.AFFECTS_EDITS, false);
            }
            AbstractInputBuilder<?> combo =
               Component.comboSelection(attr.getSafeName()).addItems(items)
                  .converter(BuilderUtil.getConverter(attr.getValueClass())).autoSort()
                  .alternateId(attr.getName())
                  .ve("value",
                     EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "value"),
                     attr.getValueClass())
                  .ve("disabled",
                     EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), ATTR_VE),
                     Boolean.class)
                  .ve("rendered",
                     EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                        "visible"), Boolean.class)
                  .ve("required",
                     EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                        "required"), Boolean.class)
                  // only send ajax if the affects edits is set
                  .partialSubmit(attr.isPropertySet(AttributeProp.AFFECTS_EDITS));
            // Other combos report changes through onComboChange; SC-MemberService_AssocName gets
            // no listener and instead takes the first valid value when empty.
            if (!attr.getName().equals("SC-MemberService_AssocName")) {
               combo.onChange(EL.get(accessor, "onComboChange"), Boolean.TRUE);
            } else {
               if (!attr.hasValue()) {
                  attr.setValue(attr.getValidValues().get(0));
               }
            }
            // Auto-selects the only choice for an empty required attribute. Example: valid values
            // [X], value null, required gives X. The top entry was already added above because the
            // attribute was still empty at that point.
            if (attr.getValidValues().size() == 1 && attr.getValue() == null
               && attr.isRequired()
               && !attr.getName().equals("SC-MemberService_AssocName")) {
               attr.setValue(attr.getValidValues().get(0));
            }
            if (col  != null) {
               col.addField(attr.getDisplayName(), null, attr.getDescription(),
                  combo);
            } else {
               // Refresh path: the group's children are replaced by the freshly built combo, and
               // resetValue drops any local or submitted value so the input shows the model's
               // value again.
               group.getChildren().clear();
               group.setStaticTooltip(attr.getDescription());
               group.addInput(combo.getInputType(), (UIInput) combo.build());
               group.getInput().resetValue();
            }
         } else {
            switch (attr.getType()) {
            case OWOID:
               IReferenceOIDAttribute oidAttr = (IReferenceOIDAttribute) attr;
               oidAttr.setProperty(AttributeProp.AFFECTS_EDITS, true);
               if (col != null) {
                  // The first OWOID attribute creates a single-select selector for its entity
                  // type, defaulting to Equipment; later OWOID attributes reuse it, since
                  // onReferenceSelection reconfigures it each time it opens.
                  if (entitySelector == null) {
                     this.entitySelector =
                        Component
                           .entitySelectionPanel(
                              getSelectionEntityType(
                                 oidAttr.getEntityType() != null ? oidAttr
                                    .getEntityType() : "Equipment"))
                           .listener(this).multiSelect(false);
                  }
                  SummarySelection ss = createSelection(attr);
                  // The create-new option is offered only for entity types listed in the registry;
                  // a created instance comes back through onSelectionNewTypeCreated.
                  if (oidAttr.getEntityType() != null
                     && Registry.isRegistered(RegistryType.ENTITY_NEW_SUPPORTED,
                        oidAttr.getEntityType())) {
                     ss.addNewInstanceListener(this, oidAttr.getEntityType());
                  }
                  // The description (tooltip) is left out for read-only attributes.
                  col.addField(attr.getDisplayName(), null,
                        (attr.isReadOnly() ? null : attr.getDescription()), ss,
                     InputType.SUMMARY_SELECTION);
               } else {
                  // Refresh path only updates an existing widget: a read-only attribute is never
                  // marked required, and the displayed OID follows the attribute's current value.
                  if (selectionMap.containsKey(attr.getName())) {
                     if (attr.isReadOnly()) {
                        selectionMap.get(attr.getName()).setRequired(Boolean.FALSE);
                     } else {
                        selectionMap.get(attr.getName()).setRequired(attr.isRequired());
                     }
                     selectionMap.get(attr.getName()).setOID(attr.getValueAsString());
                  }
                  // The group's input type and tooltip are switched only for editable attributes.
                  if (group != null && !attr.isReadOnly()) {
                     group.setInputType(InputType.SUMMARY_SELECTION);
                     group.setStaticTooltip(attr.getDescription());
                  }
               }
               return;

            case SCRIPT:
               // Same shape as OWOID. On refresh, createScriptInput is called again only to push
               // the new attribute and required flag into the cached widget, and only while the
               // attribute is editable.
               IScriptAttribute sa = (IScriptAttribute) attr;
               if (col != null) {
                  ScriptInput si = createScriptInput(sa);
                  col.addField(attr.getDisplayName(), null,
                     (attr.isReadOnly() ? null : attr.getDescription()), si,
                     InputType.SUMMARY_SELECTION);
               } else {
                  if (group != null && !attr.isReadOnly()) {
                     createScriptInput(sa);
                     group.setInputType(InputType.SUMMARY_SELECTION);
                     group.setStaticTooltip(attr.getDescription());
                  }
               }
               return;
            
            // The checkbox is immediate and partially submitted only while the model is
            // updateable, so a click posts at once in edit mode. On refresh only its value is
            // reset, which needs the group to already hold an input.
            case BOOL:
               if (col != null) {
                  AbstractInputBuilder<?> cb =
                     Component.checkbox(attr.getSafeName())
                        .ve("value",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "value"), attr.getValueClass())
                        .ve("disabled",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              ATTR_VE), Boolean.class)
                        .ve("rendered",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "visible"), Boolean.class)
                        .immediate(model.isUpdatedable())
                        .partialSubmit(model.isUpdatedable());
                  col.addField(attr.getDisplayName(), null, attr.getDescription(), cb);
               } else {
                  group.getInput().resetValue();
                  group.setStaticTooltip(attr.getDescription());
               }
               return;

            // Date inputs are built only on the first pass; a refresh leaves the existing input
            // untouched.
            case DATE:
            case DATETIME:
               if (col != null) {
                  AbstractInputBuilder<?> date =
                     Component
                        .dateSelect(attr.getSafeName())
                        .withTime()
                        .showPopup()
                        .ve("value",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "value"), attr.getValueClass())
                        .ve("disabled",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              ATTR_VE), Boolean.class)
                        .ve("rendered",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "visible"), Boolean.class)
                        .ve("required",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "required"), Boolean.class)
                        .partialSubmit(false);
                  col.addField(attr.getDisplayName(), date);
               }
               return;

            // Non-blank values are labelled with the remote icon path plus the value; blank ones
            // keep the raw value. A current value that is not among the valid values is appended
            // so it still shows. Example: values ["a.png"], current "b.png" gives items for a.png
            // and b.png. This case returns even when nothing is built.
            case GRAPHIC:
               if (attr.hasValidValues() && col != null) {
                  boolean isFound = false;
                  String graphic = (String) attr.getValue();
                  List<SelectItem> items = Lists.newArrayList();
                  for (Serializable svv : attr.getValidValues()) {
                     String vv = svv + "";
                     if (graphic != null && graphic.equals(vv)) {
                        isFound = true;
                     }
                     items.add(new SelectItem(vv,
                        vv.trim().length() > 0 ? IconViewFunction.getRemoteIconPath()
                           + vv : vv));
                  }
                  if (!isFound && graphic != null && graphic.trim().length() > 0) {
                     items.add(new SelectItem(graphic,
                        IconViewFunction.getRemoteIconPath() + graphic));
                  }
                  col.addField(
                     attr.getDisplayName(),
                     Component
                        .iconChooser(attr.getSafeName())
                        .icons(items)
                        .ve("value",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "value"), attr.getValueClass())
                        .ve("disabled",
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              ATTR_VE), Boolean.class));
               }
               return;

            // Editable lists are built only while the model is updateable; the widget used for
            // each element depends on the element type and on whether valid values exist.
            case SET:
               if (model.isUpdatedable()) {
                  ListAttribute listAttr = (ListAttribute) attr;
                  EditableListBuilder el =
                     Component.editableList(attr.getSafeName()).immediate(false);
                  el.allowReOrder(
                     listAttr.isExtendedPropertySet(ListAttributeProp.ALLOW_REORDER))
                     .ve("readonly",
                        EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                           ATTR_VE), Boolean.class)
                     .ve("required",
                        EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                           "required"), Boolean.class)
                     .ve("rendered",
                        EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                           "visible"), Boolean.class);
                  // Non-OID lists are bound through a BeanObjectListDelegate wrapper, while OID
                  // lists bind to the attribute's collection.
                  if (listAttr.getElementType() != DataType.OWOID) {
                     el.value(new BeanObjectListDelegate(listAttr));
                  } else {
                     el.value(listAttr.getCollection());
                  }
                  if (listAttr.hasValidValues()) {
                     List<SelectItem> vv =
                        Functions.foreach(attr.getValidValues(), TO_VV, true);

                     // Valid values already present in the list are disabled so they cannot be
                     // added twice. Example: valid values [1,2,3] with list [2] leaves only 1 and
                     // 3 selectable.
                     if (listAttr.hasValue()) {
                        // disable any that are already in the list
                        List<Serializable> values =
                           listAttr.getCollection();
                        for (SelectItem si : vv) {
                           if (values.contains(si.getValue())) {
                              si.setDisabled(true);
                           }
                        }
                     }

                     // Picks a converter matching the numeric element type; non-numeric or
                     // unlisted types leave it null.
                     Converter converter = null;
                     if (listAttr.getElementType().isNumber()) {
                        if (listAttr.getElementType() == DataType.INT) {
                           converter =
                              BuilderUtil.getConverter(Integer.class);
                        } else if (listAttr.getElementType() == DataType.LONG) {
                           converter = BuilderUtil.getConverter(Long.class);
                        } else if (listAttr.getElementType() == DataType.FLOAT) {
                           converter = BuilderUtil.getConverter(Float.class);
                        } else if (listAttr.getElementType() == DataType.DOUBLE) {
                           converter = BuilderUtil.getConverter(Double.class);
                        } else if (listAttr.getElementType() == DataType.DECIMAL) {
                           converter =
                              BuilderUtil.getConverter(BigDecimal.class);
                        }
                     }
                     el.add(Component.comboSelection(attr.getSafeName() + "Fld")
                        .autoSort().addItems(vv).converter(converter));
                  } else if (listAttr.getElementType() == DataType.OWOID
                     && listAttr.getTemplate() != null) {
                     // OID lists use a multi-select selector. The list widget is stored in
                     // selectionMap under the list's name so selectionApplied can find it, and its
                     // add button is hidden because entries arrive through the selector.
                     IReferenceOIDAttribute listOIDAttr =
                        (IReferenceOIDAttribute) listAttr.getTemplate();
                     if (entitySelector == null) {
                        this.entitySelector =
                           Component.entitySelectionPanel(
                              getSelectionEntityType(
                                 listOIDAttr.getEntityType() != null ? listOIDAttr
                                    .getEntityType() : "Equipment"))
                              .listener(this).multiSelect(true);
                     }
                     SummarySelection listSummary =
                        new SummarySelection(listOIDAttr.getSafeName() + "Fld"
                           + getUniqueId(), null, EL.get(accessor,
                           "onReferenceSelection"), 40);
                     listSummary.setAttributeName(listAttr.getName());
                     if (selectionMap == null) {
                        selectionMap = Maps.newHashMap();
                     }
                     selectionMap.put(attr.getName(), listSummary);
                     el.selectFunction(EntityFunctions.OID_TO_SELECTION);
                     el.hideAddButton(Boolean.TRUE);
                     el.add(listSummary);
                  } else if (listAttr.getElementType() == DataType.IP
                     && listAttr.getTemplate() != null) {
                     IIPAddressAttribute ip =
                        (IIPAddressAttribute) listAttr.getTemplate();
                     // Plain IPv4 elements use the builder: subnets get CIDR mode, otherwise a
                     // mask option. In the non-subnet branch isSubnet is false, so the
                     // allowFirstZero expression evaluates to true.
                     if (!ip.isV6V4() && !ip.isV6Only()) {
                        AbstractInputBuilder<?> ipf = null;
                        if (ip.isSubnet()) {
                           ipf =
                              Component.ipAddress(attr.getSafeName() + "Fld")
                                 .mode(IPV4Mode.WITH_CIDR).partialSubmit(true);
                        } else {
                           ipf = Component
                              .ipAddress(attr.getSafeName() + "Fld")
                              .isSubnet(ip.isIpMask())
                              .allowFirstZero(
                                 !ip.isSubnet()
                                    || !ip.isIpMask()
                                    || !ip.is32BitMaskAllowed()
                                    || ip.isAllowAnyValidIP())
                              .partialSubmit(true);
                        }
                        el.add(ipf);
                     } else {
                        // IPv6, or mixed IPv6/IPv4, elements use the InputIPV6V4 component
                        // directly instead of a builder.
                        InputIPV6V4 ipf =
                           new InputIPV6V4();
                        ipf.setId(attr.getSafeName() + "Fld");
                        ipf.setV6Only(ip.isV6Only());
                        ipf.setSubnet(ip.isSubnet());
                        el.add(ipf);
                     }
                  } else if (listAttr.getElementType() == DataType.DATE) {
                     el.add(Component.dateSelect(attr.getSafeName() + "Fld").withTime()
                        .showPopup());
                  } else {
                     // Because && binds tighter than ||, every numeric element type takes the
                     // range input, and the attribute name only adds INT or LONG, which are
                     // numeric anyway. Example: a FLOAT list gets a range input.
                     boolean isNumber = listAttr.getElementType().isNumber();
                     if (attr
                        .getName()
                        .equals("RCDSI-AttributeDefinition_ValidValues")
                        && (listAttr.getElementType() == DataType.INT || listAttr
                           .getElementType() == DataType.LONG) || isNumber) {
                        el.add(
                           Component.rangeInput(attr.getSafeName() + "Fld")
                              .setDataType(listAttr.getElementType())
                              .title(
                                 "Single number or range (ex. 1-5 or 1,2,3,4,5)"));
                     } else {
                        Converter converter = null;
                        if (isNumber) {
                           if (listAttr.getElementType() == DataType.INT) {
                              converter =
                                 BuilderUtil.getConverter(Integer.class);
                           } else if (listAttr.getElementType() == DataType.LONG) {
                              converter = BuilderUtil.getConverter(Long.class);
                           } else if (listAttr.getElementType() == DataType.FLOAT) {
                              converter = BuilderUtil.getConverter(Float.class);
                           } else if (listAttr.getElementType() == DataType.DOUBLE) {
                              converter =
                                 BuilderUtil.getConverter(Double.class);
                           } else if (listAttr.getElementType() == DataType.DECIMAL) {
                              converter =
                                 BuilderUtil.getConverter(BigDecimal.class);
                           }
                        }
                        InputTextBuilder itb =
                           Component.inputText(attr.getSafeName() + "Fld")
                              .filterNumericOnly(listAttr.getElementType())
                              .converter(converter);
                        // Entries of the ValidValues list are validated against the VALID_VALUE
                        // pattern only while the model's data type attribute is "Coded Value".
                        if (attr.getName().equals(
                           "RCDSI-AttributeDefinition_ValidValues")
                           && "Coded Value".equals(model
                              .getValue("RCDSI-AttributeDefinition_DataType"))) {
                           itb.validate().pattern(
                              RegExpTypes.VALID_VALUE);
                        }
                        // support for editable list of
                        // string attrs w/ constraints
                        if (listAttr.getTemplate() != null
                           && listAttr.getTemplate().getType() == DataType.STRING
                           && ((StringAttribute) listAttr.getTemplate())
                              .hasConstraint()) {
                           itb.title(((StringAttribute) listAttr.getTemplate())
                              .getContraintDescription());
                           itb.validate().pattern(
                              ((StringAttribute) listAttr.getTemplate())
                                 .getConstraint());
                        }
                        // Duplicates are allowed only when the list attribute carries the
                        // ALLOW_DUPLICATES property.
                        el.allowDuplicates(listAttr
                           .isExtendedPropertySet(ListAttributeProp.ALLOW_DUPLICATES));
                        el.add(itb);
                     }
                  }
                  if (col != null) {
                     col.addField(attr.getDisplayName(), attr.getDescription(),
                           attr.getDescription(), el);
                  } else {
                     // Refresh path swaps the group's content for the rebuilt list.
                     group.getChildren().clear();
                     group.setStaticTooltip(attr.getDescription());
                     group.addInput(el.getInputType(), (UIInput) el.build());
                  }
                  return;
               } else {
                  // When the model is not updateable, the first build shows a read-only list whose
                  // id ends in OLD; on refresh this case breaks out to the generic handling below.
                  if (col != null) {
                     ListAttribute listAttr = (ListAttribute) attr;
                     EditableListBuilder el =
                        Component.editableList(attr.getSafeName() + "OLD")
                           .readonly(true).rendered(attr.isVisible());
                     el.value(listAttr.getCollection());
                     if (listAttr.getElementType() == DataType.OWOID) {
                        el.selectFunction(EntityFunctions.OID_TO_SELECTION);
                     }
                     el.add(Component.inputText(attr.getSafeName() + "Fld"));
                     col.addField(attr.getDisplayName(), null,
                           attr.getDisplayName(), el);
                     return;
                  }
               }
               break;
            
            case IP: {
               // Only editable attributes on an updateable model get an IP input; otherwise this
               // case breaks to the generic read-only text.
               if (!attr.isReadOnly() && model.isUpdatedable()) {
                  IIPAddressAttribute ip = (IIPAddressAttribute) attr;
                  if (col != null) {
                     if (!ip.isV6V4() && !ip.isV6Only()) {
                        AbstractInputBuilder<?> ipbuilder = null;
                        if (ip.isSubnet()) {
                           // The default CIDR is the attribute's subnet value, or 24 when that
                           // value is negative. Example: -1 gives "24", 16 gives "16". Subnet
                           // inputs post partially only when AFFECTS_EDITS is set, while plain
                           // inputs always do.
                           ipbuilder = Component
                              .ipAddress(attr.getSafeName())
                              .mode(IPV4Mode.WITH_CIDR)
                              .defaultCidr(
                                    ip.getSubnetValue() > -1 ? ip
                                       .getSubnetValue() + "" : "24")
                              .allowFirstZero(ip.isAllowAnyValidIP())
                              .ve("value",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "value"), attr.getValueClass())
                              .ve("disabled",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), ATTR_VE), Boolean.class)
                              .ve("rendered",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "visible"), Boolean.class)
                              .ve("required",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "required"), Boolean.class)
                              .immediate(false)
                              .partialSubmit(
                                 ip.isPropertySet(AttributeProp.AFFECTS_EDITS));
                        } else {
                           // Here isSubnet is false, so the allowFirstZero expression evaluates to
                           // true.
                           ipbuilder = Component
                              .ipAddress(attr.getSafeName())
                              .isSubnet(ip.isIpMask())
                              .allowFirstZero(
                                    !ip.isSubnet()
                                       || !ip.isIpMask()
                                       || !ip.is32BitMaskAllowed()
                                       || ip.isAllowAnyValidIP())
                              .ve("value",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "value"), attr.getValueClass())
                              .ve("disabled",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), ATTR_VE), Boolean.class)
                              .ve("rendered",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "visible"), Boolean.class)
                              .ve("required",
                                 EL.mapValue(EL.chain(accessor, MODEL_ATTR),
                                    attr.getName(), "required"), Boolean.class)
                                    .immediate(false).partialSubmit(true);
                        }
                        col.addField(attr.getDisplayName(), null,
                           attr.getDescription(), ipbuilder);
                     } else {
                        // IPv6 and mixed IPv6/IPv4 inputs are built as a raw component, so each
                        // binding is attached by hand and the value is bound as a String.
                        InputIPV6V4 ipf =
                           new InputIPV6V4();
                        ipf.setId(attr.getSafeName());
                        ipf.setV6Only(ip.isV6Only());
                        ipf.setAllowAnyIP(ip.isAllowAnyValidIP());
                        ipf.setSubnet(ip.isSubnet());
                        ipf.setValueExpression("value", ContextUtil.createValueExpression(
                              EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                                 "value"), String.class));
                        ipf.setValueExpression("disabled", ContextUtil.createValueExpression(
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              ATTR_VE), Boolean.class));
                        ipf.setValueExpression("rendered", ContextUtil.createValueExpression(
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "visible"), Boolean.class));
                        ipf.setValueExpression("required", ContextUtil.createValueExpression(
                           EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                              "required"), Boolean.class));
                        col.addField(attr.getDisplayName(), null,
                           attr.getDescription(), ipf, InputType.TEXT);
                     }
                  } else {
                     // On refresh an editable IP input only has its value reset.
                     group.getInput().resetValue();
                  }
                  return;
               }
            }
               break;
            
            default:
               break;
            }
            // An invisible attribute still gets a hidden field in column mode while the model is
            // updateable; in refresh mode the group's content is replaced with hidden read-only
            // text. A non-updateable model with a column adds nothing.
            if (!attr.isVisible()) {
               if (col != null && this.model.isUpdatedable()) {
                  col.addField(Component.text().rendered(false), attr.getSafeName(),
                        attr.getDisplayName());
               } else if (group != null) {
                  group.getChildren().clear();
                  UIInput txtRO =
                     (UIInput) new TextBuilder.TextInputReadOnly(
                        Component.text().rendered(false), attr.getSafeName())
                           .build();
                  txtRO.setRendered(false);
                  group.addInput(InputType.RO_TEXT, txtRO);
               }
            } else if (attr.isReadOnly() || !this.model.isUpdatedable()) {
               if (col != null
                  && attr.isExtendedPropertySet(StringAttribute.Props.MULTI_LINE)) {
                  AbstractInputBuilder<?> it =
                     readOnlyMultiStringAttr((IStringAttribute) attr);
                  col.addField(attr.getDisplayName(), null, attr.getDescription(), it);
               } else {
                  TextBuilder txt = Component.text();
                  if (attr.isPending()) {
                     txt.value("Data Pending");
                  } else if (attr.getType() == DataType.STRING
                     && attr.isExtendedPropertySet(StringAttribute.Props.PASSWORD)) {
                     txt.value("******");
                  } else {
                     txt.ve("value",
                        EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                           "value"), String.class);
                  }
                  txt.ve("rendered",
                     EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
                        "visible"), Boolean.class);
                  if (col != null) {
                     col.addField(txt, attr.getSafeName(), attr.getDisplayName());
                  } else {
                     group.getChildren().clear();
                     group.addInput(InputType.RO_TEXT,
                        (UIInput) new TextBuilder.TextInputReadOnly(txt, attr
                           .getSafeName()).build());
                  }
               }
            } else { // not readonly
               // support for multi-line string inputs
               AbstractInputBuilder<?> it =
                  (attr.isExtendedPropertySet(StringAttribute.Props.MULTI_LINE)
                     ? multiStringAttr((IStringAttribute) attr) : stringAttr(attr));
               // Eighteen characters: any unsigned 18-digit number is below Long.MAX_VALUE, which
               // has 19 digits.
               if (attr.getType().equals(DataType.LONG)) {
                  it.maxLength(18);
               }
               if (col != null) {
                  col.addField(attr.getDisplayName(), null, attr.getDescription(), it);
               } else {
                  // If the group already holds an editable input, only its value and tooltip are
                  // refreshed. If it holds read-only text, for example because the attribute just
                  // became editable, the input is rebuilt.
                  if (group.getInput() != null && group.getInputType() != InputType.RO_TEXT) {
                     group.getInput().resetValue();
                     group.setStaticTooltip(attr.getDescription());
                  } else {
                     group.getChildren().clear();
                     group.setStaticTooltip(attr.getDescription());
                     group.addInput(it.getInputType(), (UIInput) it.build());
                     group.getInput().resetValue();
                  }
               }
            }
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Text input bound to the attribute's value as a String, filtered to numeric input according to
    * the attribute type, and masked for password attributes. It posts on each change, and its
    * validator is bound to the attribute entry itself so it can check the whole attribute.
    */
   private AbstractInputBuilder<?> stringAttr(IAttribute attr) {
      AbstractInputBuilder<?> it =
         Component
            .inputText(attr.getSafeName())
            .ve("value", EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(),
               "value"), String.class)
            .ve("disabled",
               EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), ATTR_VE),
               Boolean.class)
            .ve("rendered",
               EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "visible"),
               Boolean.class)
            .ve("required",
               EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "required"),
               Boolean.class).filterNumericOnly(attr.getType()).partialSubmit(true)
            .password(attr.isExtendedPropertySet(StringAttribute.Props.PASSWORD))
            .validate()
            .objAttribute(
               EL.map(EL.chain(accessor, MODEL_ATTR), attr.getName()));
      return it;
   }

   /**
    * Six-row textarea bound with the attribute's own value class, posting on change and validated
    * against the attribute entry like stringAttr.
    */
   private AbstractInputBuilder<?> multiStringAttr(IStringAttribute attr) {
      AbstractInputBuilder<?> it =
         Component
               .textarea()
               .id(attr.getSafeName())
               .ve("value",
                  EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "value"),
                  attr.getValueClass())
               .ve("disabled",
                  EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), ATTR_VE),
                  Boolean.class)
               .ve("rendered",
                  EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "visible"),
                  Boolean.class)
               .ve("required",
                  EL.mapValue(EL.chain(accessor, MODEL_ATTR), attr.getName(), "required"),
                  Boolean.class)
               .partialSubmit(true).rows(6).validate()
               .objAttribute(
                  EL.map(EL.chain(accessor, MODEL_ATTR), attr.getName()));
      return it;
   }
   /**
    * The same textarea with readonly set, used for read-only multi-line strings.
    */
   private AbstractInputBuilder<?> readOnlyMultiStringAttr(IStringAttribute attr) {
      AbstractInputBuilder<?> it = multiStringAttr(attr);
      it.readonly(true);
      return it;
   }

   /**
    * Bound to the selector popup's rendered flag in getComponent; onComboChange also checks it.
    */
   public boolean isSelectionVisible() {
      return this.selectorVisible;
   }

   public void setSelectionVisible(boolean v) {
   }

   public boolean isEditEnabled() {
      return editEnabled;
   }

   public void setEditEnabled(boolean editEnabled) {
      this.editEnabled = editEnabled;
   }

   public boolean isSaveEnabled() {
      return saveEnabled;
   }

   public void setSaveEnabled(boolean saveEnabled) {
      this.saveEnabled = saveEnabled;
   }

   /**
    * Looks up the bean description for the type in the NVManager singleton; used to type the
    * entity selector.
    */
   public BeanInfo getSelectionEntityType(String entityType) {
      return NVManager.getInstance().getBeanInfo(entityType);
   }

   /**
    * Creates the map and a hidden shared popup on first use. A cached widget gets the current
    * attribute, popup and required flag; otherwise a new widget is built and cached under the
    * attribute name.
    */
   public ScriptInput createScriptInput(IScriptAttribute attr) {
      if (scriptMap == null) {
         scriptMap = Maps.newHashMap();
      }
      if (sharedPopup == null) {
         sharedPopup = Component.simplePopup("scriptIdPP")
            .rendered(false);
      }
      if (scriptMap.containsKey(attr.getName())) {
         ScriptInput si = scriptMap.get(attr.getName());
         si.setAttribute(attr);
         si.setPopupReference(sharedPopup);
         si.setRequired(attr.isRequired());
         return si;
      } else {
         ScriptInput si = new ScriptInput(attr.getSafeName(), sharedPopup, attr);
         si.setRequired(attr.isRequired());
         scriptMap.put(attr.getName(), si);
         return si;
      }
   }
   /**
    * Reuses the attribute's widget or creates one whose id is the safe name plus the shared
    * counter. Listener and bindings are reapplied on every call; the ! prefix on the accessor
    * negates the flag, so the button renders while the attribute is neither read-only nor pending.
    * Required is set only when the attribute is editable, and the OID only when a value exists;
    * onReferenceRemove is what clears it.
    */
   public SummarySelection createSelection(IAttribute attr) {
      if (this.selectionMap == null) {
         this.selectionMap = Maps.newHashMap();
      }
      SummarySelection ss = this.selectionMap.get(attr.getName());
      if (ss == null) {
         ss = new SummarySelection(attr.getSafeName() + getUniqueId(), null,
               EL.get(this.accessor, "onReferenceSelection"), 40);
         ss.setAttributeName(attr.getName());
         this.selectionMap.put(attr.getName(), ss);
      }
      ss.setRemoveListener(EL.get(this.accessor, "onReferenceRemove"));
      ss.setButtonRenderedVE(EL.mapValue(
            EL.chain("!" + this.accessor, MODEL_ATTR), attr.getName(),
            "readOnlyOrPending"));
      ss.setValueExpression(
            "rendered",
            ContextUtil.createValueExpression(EL.mapValue(
                  EL.chain(this.accessor, MODEL_ATTR), attr.getName(), "visible"),
                  Boolean.class));
      if (model.isUpdatedable() && !attr.isReadOnly()) {
         ss.setRequired(attr.isRequired());
      }
      if (attr.hasValue()) {
         ss.setOID(attr.getValueAsString());
      }
      return ss;
   }

   public EntitySelectionView.EntitySelectionViewBuilder getEntitySelector() {
      return this.entitySelector;
   }

   public String getPanelId() {
      return this.panelId;
   }

   public void setPanelId(String panelId) {
      this.panelId = panelId;
   }

   public void onReferenceSelection(ActionEvent e) {
      // The event carries the name of the attribute whose selector button was pressed; other names
      // are ignored.
      String sid = SummarySelection.valueOf(e);
      try {
         if (this.model.hasAttribute(sid)) {
            // The required bypass makes onBeanObjectChange skip refreshes while the selector is
            // open; selectionApplied or the failure handler below clears it.
            this.model.setRequiredByPass(true);
            this.selectorVisible = true;
            this.currentEntitySelector = sid;
            boolean isSet =
               this.model.getAttribute(sid).getType() == DataType.SET;
            // For a SET attribute the reference details come from the list's template attribute,
            // and the selector switches to multi-select preloaded with the list's current OIDs, or
            // no selection when the list is empty.
            IReferenceOIDAttribute attr =
               (IReferenceOIDAttribute) (!isSet
                  ? this.model.getAttribute(sid)
                  : ((IListAttribute) this.model.getAttribute(sid)).getTemplate());
            this.entitySelector.multiSelect(isSet).subContextType(
               attr.getContextEntityType());
            if (isSet) {
               if (CollectionUtils
                  .isEmpty(((ListAttribute) this.model.getAttribute(sid))
                     .getValueAsList())) {
                  this.entitySelector.currentSelection(null);
               } else {
                  this.entitySelector.currentSelection(Lists
                     .newArrayList(((ListAttribute) this.model
                        .getAttribute(sid)).getValueAsList()));
               }
            }
            List<String> parentOids = null;
            // A filter on the same entity type as the attribute is applied directly. A filter on
            // another type is run through the DSI service, and the OIDs of its results become
            // parent OIDs that scope the selector.
            if (attr.hasFilterConstraint()) {
               Filter f = attr.getFilterContraint();
               if (attr.getEntityType() != null
                  && attr.getEntityType().equals(f.getEntityType())) {
                  this.entitySelector.filter(f);
               } else {
                  this.entitySelector.filter(null);
                  ReturnParams rp = dsi().getEntitiesFromFilter(10, f);
                  if (rp.getResults() != null) {
                     parentOids =
                        Functions.foreach(rp.getResults(), EntityFunctions.toOid());
                  }
               }
            } else {
               this.entitySelector.filter(null);
            }

            // A missing entity type defaults to Equipment and is written back to the attribute.
            if (attr.getEntityType() == null) {
               attr.setEntityType("Equipment");
            }
            // Equipment opens on Port with a choice of types; EquipmentManager is left out of that
            // choice when the filter already targets EquipmentManager.
            if ("Equipment".equals(attr.getEntityType())) {
               if (attr.getFilterContraint() != null
                  && "EquipmentManager".equals(attr
                     .getFilterContraint().getEntityType())) {
               
                  this.entitySelector.entityTypes(Lists.newArrayList(
                     "Port", "Interface", "Card"));
               } else {
                  this.entitySelector.entityTypes(Lists.newArrayList(
                     "EquipmentManager", "Port", "Interface", "Card"));
               }
               this.entitySelector.entityType("Port", parentOids);
            } else {
               this.entitySelector.entityTypes(null);
               this.entitySelector.entityType(attr.getEntityType(), parentOids);
            }
            this.entitySelector.loadModel();
         }
      } catch (Throwable t) {
         // On failure the user is notified and the bypass and popup state are undone, so the form
         // does not stay blocked.
         Notify.getInstance().error(t.getMessage());
         this.model.setRequiredByPass(false);
         this.selectorVisible = false;
         t.printStackTrace();
      }
   }

   public void onComboChange(ValueChangeEvent e) {
      // Changes arriving while the entity selector is open are ignored.
      if (isSelectionVisible()) {
         // ignore combo changes while the entity selector is open
         return;
      }
      // The attribute is found through the alternateId that combos carry (their real attribute
      // name), since their ids use safe names.
      if (e.getComponent().getAttributes().get("alternateId") != null) {
         IAttribute attr =
            this.model.getAttribute(e.getComponent().getAttributes()
               .get("alternateId")
               + "");
         // The "-1000" top entry and a null both count as no value.
         Object value =
            e.getNewValue() != null && !e.getNewValue().equals("-1000")
               ? e.getNewValue() : null;
         // Clearing an empty attribute only notifies the model if the old value was non-blank. A
         // differing value is stored and notified. An unchanged value is still notified. Example:
         // attribute "A", user picks the top entry, so value is null; the first test fails and the
         // second stores null and notifies.
         if (value == null && (!attr.hasValue() || "-1000".equals(attr.getValueAsString()))) {
            if (e.getOldValue() != null
               && StringUtils.isNotBlank(e.getOldValue() + "")) {
               this.model.onAttrAffectsEditsChange(attr);
            }
         } else if (!attr.hasValue() || !attr.getValue().equals(e.getNewValue())) {
            attr.setValue((Serializable) value);
            this.model.onAttrAffectsEditsChange(attr);
         } else if (attr.hasValue() && attr.getValue().equals(e.getNewValue())) {
            this.model.onAttrAffectsEditsChange(attr);
         }

      }
   }

   /**
    * Clears both the attribute and its widget; it relies on the widget having been registered in
    * selectionMap.
    */
   public void onReferenceRemove(ActionEvent e) {
      String sid = SummarySelection.valueOf(e);
      if (this.model.hasAttribute(sid)) {
         IReferenceOIDAttribute attr =
            (IReferenceOIDAttribute) this.model.getAttribute(sid);
         attr.setValue(null);
         this.selectionMap.get(attr.getName()).setOID(null);
      }
   }

   /**
    * Swaps Edit for Apply/Cancel and makes the model updateable, so inputs bound to readOnly
    * become editable. The controller's buttons are disabled until editorCleanup re-enables them.
    */
   public void onEdit(ActionEvent e) {
      this.editEnabled = Boolean.FALSE;
      this.saveEnabled = Boolean.TRUE;
      this.model.setUpdateable(Boolean.TRUE);
      if (controller != null) {
         controller.setButtonsDisabled(Boolean.TRUE);
      }
      if (editHandler != null) {
         this.editHandler.edit(getPanelId());
      } else {
         refresh();
      }
   }

   public void onSave(ActionEvent e) {
      // Clearing the cached title makes getTitle rebuild the breadcrumb, picking up a changed
      // summary.
      title = null; // reset title every time save is clicked
      // A form with no tree node counts as a member; the parent is refreshed before saving only
      // when a node exists.
      boolean isMember =
         myTreeNode == null || myTreeNode.type == BeanNodeType.MEMBER;
      if (editHandler != null) {
         model.setUpdateable(Boolean.TRUE);
         if (isMember && myTreeNode != null) {
            editHandler.refreshParent(myTreeNode.getParentBeanObject());
         }
         editHandler.save(getPanelId());
      }
      // Runs after the handler's save returns, putting the form back into view mode.
      editorCleanup();
   }

   public void onCancel(ActionEvent e) {
      if (editHandler != null) {
         // Exceptions from cancel are printed and swallowed so editorCleanup still runs.
         try {
            editHandler.cancel(getPanelId());
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
      editorCleanup();
   }

   /**
    * The Edit button comes back only when the containing containment allows writes, and the
    * previous tree node is reselected once.
    */
   private void editorCleanup() {
      editEnabled = isWriteable();
      saveEnabled = Boolean.FALSE;
      isNew = Boolean.FALSE;
      model.setUpdateable(Boolean.FALSE);
      if (controller != null) {
         controller.setButtonsDisabled(Boolean.FALSE);
         if (prevPanelNode != null) {
            controller.setSelectedTreeNode(prevPanelNode);
            prevPanelNode = null;
         }
      }
   }

   public BeanObject getModel() {
      return model;
   }

   @Override
   public void selectionApplied(EntitySelectionEvent event) {
      // Only non-empty SELECT_SINGLE or SELECT_MULTI events change values; any closing event still
      // clears the bypass and hides the selector at the end.
      if ((event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE || event
         .getType() == EntitySelectionEvent.Type.SELECT_MULTI)
         && event.getSelection() != null && event.getSelection().size() > 0) {
         SummarySelection ss =
            this.selectionMap.get(this.currentEntitySelector);
         if (event.getType().isClosingAction()) {
            this.model.setRequiredByPass(false);
         }
         // single select uses a value set, multi-select uses
         // list set
         if (this.model.getAttribute(this.currentEntitySelector).getType() != DataType.SET) {
            ss.setOID(event.getSelection().get(0).getEntityID());
            ss.setStyle("width: 300px");
            this.model.getAttribute(this.currentEntitySelector).setValue(
               event.getSelection().get(0).getEntityID());
         } else {
            ListAttribute la =
               (ListAttribute) this.model.getAttribute(this.currentEntitySelector);
            @SuppressWarnings("unchecked")
            List<Serializable> values = la.getCollection();
            for (BeanEntity be : event.getSelection()) {
               values.add(be.getEntityID());
            }
            la.setCollection(values);
            la.setProperty(AttributeProp.MODIFIED, true);
         }
      }
      if (event.getType().isClosingAction()) {
         model.setRequiredByPass(false);
         this.selectorVisible = false;
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public void onBeanObjectChange(BeanObject obj,
      Map<String, IAttribute> changedAttrs) {
      // Skipped while the selector is open, so the form is not rebuilt during a selection.
      if (this.model.isRequiredByPass()) {
         return;
      }
      try {
         if (changedAttrs != null) {
            // Only attributes with a cached group are rebuilt in refresh mode (null column), after
            // which their error message, if any, is shown again.
            for (IAttribute attr : changedAttrs.values()) {
               if (this.formCache.containsKey(attr.getSafeName())) {
                  createOrRefreshElements(attr, null,
                     this.formCache.get(attr.getSafeName()));

                  processError(attr, null);
               }
            }
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   @Override
   public void displayFormErrors() {
      // set the errors on the form where appropriate
      if (this.model.hasAttributeErrors()) {
         // In the base class errorAttrs is null, so only per-field messages are added and the
         // model-level error is still reported. With extended handling and at least one field in
         // error, the layout hook and a summary notice run, and the model-level error is skipped.
         List<String> errorAttrs =
            isExtendErrorHandling() ? new ArrayList<String>() : null;
         for (IAttribute attr : this.model.getAttributes().values()) {
            processError(attr, errorAttrs);
         }
         if (CollectionUtils.isNotEmpty(errorAttrs)) {
            attributeErrorOnLayout(errorAttrs);
            Notify
               .getInstance()
               .error(
                  "Could not save the service due to errors.  Please fix the values in error and try again");
            return;
         }
      }
      if (model.hasError()) {
         Notify.getInstance().error(model.getError().getMessage());
      }
   }

   /**
    * Used to display the attribute error on the form
    * @param attr the attribute to check
    * @param errorAttrs collects the names of attributes in error, may be null
    */
   protected void processError(IAttribute attr, List<String> errorAttrs) {
      // Only editable attributes with a cached group get a message, attached to the group's input
      // client id. An error containing "mandatory" is dropped through addError(null) once the
      // attribute is optional or holds a value, so a satisfied requirement no longer shows.
      if (attr.hasError() && !attr.isReadOnly()
         && this.formCache.containsKey(attr.getSafeName())) {
         InputGroup ig = this.formCache.get(attr.getSafeName());
         UIInput in = ig.getInput();
         // drop a mandatory error once the requirement is satisfied
         if (attr.getError().getErrorMessage() != null
            && attr.getError().getErrorMessage().indexOf("mandatory") > -1
            && (!attr.isRequired() || (attr.isRequired() && attr.hasValue()))) {
            attr.addError(null);
         } else {
            FacesUtils.addErrorMessage(
               in.getClientId(FacesContext.getCurrentInstance()),
               attr.getError().getErrorMessage());
            if (errorAttrs != null) {
               errorAttrs.add(attr.getName());
            }
         }
      }
   }

   /**
    * Subclasses override if they support extended error handling
    * @return true if errors shall be sent to attributeErrorOnLayout
    */
   protected boolean isExtendErrorHandling() {
      return false;
   }

   /**
    * Subclasses override if they support extended error handling
    * @param errorAttrs list of attribute names that are invalid
    */
   protected void attributeErrorOnLayout(List<String> errorAttrs) {
   }

   /**
    * Fetched from ServiceFactory on first use and kept for later calls.
    */
   IDSIService dsi() {
      if (this.service == null) {
         this.service = ServiceFactory.get(IDSIService.class);
      }
      return this.service;
   }

   @Override
   public void onSelectionNewTypeCreated(SummarySelection source, String oid) {
      // A newly created instance's OID goes into the attribute the widget was created for.
      this.model.getAttribute(source.getAttributeName()).setValue(oid);
   }

   public String getTitle() {
      // Builds a breadcrumb by walking up the tree until a root or a node without a parent,
      // prefixing each ancestor's title or entity summary. Example: summary "eth0", parent title
      // "Ports", top node title "Router1" gives "Router1 > Ports > eth0"; a null summary becomes
      // "...". The result is cached until setTitle or onSave resets it.
      if (this.title == null && myTreeNode != null && model != null) {
         BeanTreeNode btn = this.myTreeNode;
         String summary = model.getSummary();
         while (btn.getParent() != null && !btn.isRoot()) {
            btn = (BeanTreeNode) btn.getParent();
            String txt = btn.getTitle();
            if (txt == null && btn.getEntity() != null) {
               txt = btn.getEntity().getSummary();
            }
            if (txt != null) {
               summary = String.format("%s > %s", txt, summary == null ? "..." : summary);
            }
         }
         this.title = summary;
      }
      return this.title;
   }
   
   public void setTitle(String title) {
      this.title = title;
   }
   
   /**
    * Forwards to the controller when one exists; otherwise it does nothing.
    */
   @Override
   public void refreshTreeNodes() {
      if (controller != null) {
         controller.refreshTreeNodes();
      }
   }
   
   @Override
   public void processModelChanges(BeanObjectDelta delta) {
      processModelChangesFromTop(delta);
   }
   
   /**
    * Each containment editor receives the delta and the removals for its own name, and takes new
    * containment info when the delta carries some for that name. Associate editors receive
    * additions and removals the same way. The delta's maps must be non-null.
    */
   public void processModelChangesFromTop(BeanObjectDelta delta) {
      // set a dirty flag on the instance so when this view
      // is opened again, it will refresh the data
      this.refreshData = true;
      for (BeanObjectTreeContainedEditor boce : myContainmentEditors.values()) {
         boce.processModelChanges(delta);
         boce.processModelRemovals(delta.getRemovedContainment().get(
            boce.getContainmentInfo().name));
         if (delta.getContainmentInfo().get(boce.getContainmentInfo().name) != null) {
            boce.setContainmentInfo(delta.getContainmentInfo().get(
               boce.getContainmentInfo().name));
         }
      }
      for (BeanObjectTreeAssociateEditor boae : myAssociateEditors.values()) {
         boae.processModelAdditions(delta.getAddedAssociates().get(
            boae.getContainmentInfo().name));
         boae.processModelRemovals(delta.getRemovedAssociates().get(
            boae.getContainmentInfo().name));
         if (delta.getContainmentInfo().get(boae.getContainmentInfo().name) != null) {
            boae.setContainmentInfo(delta.getContainmentInfo().get(
               boae.getContainmentInfo().name));
         }
      }
   }
   
   /**
    * Post-increment, so the first id handed out is 0.
    */
   private static long getUniqueId() {
      return uniqueId++;
   }
   
   public BeanTreeNode getTreeNode() {
      return myTreeNode;
   }
   
   public void setPreviousPanelNode(BeanTreeNode prevPanelNode) {
      this.prevPanelNode = prevPanelNode;
   }
   
   public void createFormContainmentView() {
      // Nothing is built for the root group node.
      boolean isRootNode =
         myTreeNode != null && myTreeNode.isRootGroup;
      Map<String, BeanTreeNode> organizationalNodes =
         Maps.newConcurrentMap();
      BeanTreeNode parent = null;
      if (!isRootNode) {
         IMessages cmsg = MessageFactory.load("localization.icon_overrides"); 
         if (MapUtils.isNotEmpty(model.getContainmentInfo())) {
            for (ContainmentInfo ci : model.getContainmentInfo().values()) {
               String newPanelId = null;
               String newOrgPanelId = null;
               // Panel ids come from panelId, an optional group and the name, made safe by
               // toSafeName. Example: panelId "p", group "G1", name "ports" gives a group id from
               // "p_G_G1" and a panel id from that id plus "_ports".
               if (StringUtils.isNotEmpty(ci.group)) {
                  newOrgPanelId =
                     BeanAttributes.toSafeName(String.format("%s_G_%s",
                        panelId, ci.group));
                  newPanelId =
                     BeanAttributes.toSafeName(String.format("%s_%s",
                        newOrgPanelId, ci.name));
               } else {
                  newPanelId =
                     BeanAttributes.toSafeName(String.format("%s_%s", panelId, ci.name));
               }
               // Existing editors are refreshed instead of recreated, so calling this again does
               // not add duplicate nodes or panels.
               if (!getContainmentEditors().containsKey(newPanelId)) {
                  if (StringUtils.isNotEmpty(ci.group)) {
                     // Containments in the same group share one unselectable organization node,
                     // but only within this call, since organizationalNodes is local.
                     parent = organizationalNodes.get(ci.group);
                     if (parent == null) {
                        BeanTreeNode organizationalGroupNode =
                           new BeanTreeNode(newOrgPanelId, ci.group,
                              BeanNodeType.ORGANIZATION_GROUP, null);
                        organizationalGroupNode.setSelectable(false);
                        controller.addTreeNode(myTreeNode,
                           organizationalGroupNode);
                        organizationalNodes.put(ci.group,
                           organizationalGroupNode);
                        parent = organizationalGroupNode;
                     }
                  } else {
                     parent = myTreeNode;
                  }
                  final BeanInfo bi =
                     NVManager.getInstance().getBeanInfo(ci.entityType);
                  String editorAccessor =
                     String.format("%s.containmentEditors['%s']",
                        accessor, newPanelId);
                  // The label wins; otherwise the localized name for the lower-cased entity type
                  // is used, falling back to the bean's name.
                  final String title =
                     StringUtils.isNotEmpty(ci.label) ? ci.label : cmsg
                        .fetchWithDefault(
                           "summary.name." + bi.getEntityType().toLowerCase(),
                           bi.getName());
                  BeanTreeNode containedGroupNode =
                     new BeanTreeNode(newPanelId, title,
                        BeanNodeType.CONTAINMENT_GROUP, ci);
                  Object obj = containedGroupNode.getUserObject();
                  if (obj instanceof AbstractTreeUserObject) {
                     ((AbstractTreeUserObject) containedGroupNode
                        .getUserObject()).setTooltip("Sample tooltip");
                     ((AbstractTreeUserObject) containedGroupNode
                        .getUserObject())
                        .setIcon("/css/css-images/validationerror.png");
                  }
                  TreeUtil.buildTreeObjects(containedGroupNode,
                     BeanTreeUserObject.class);
                  // The group node carries an empty BeanObject that only records the entity type.
                  BeanObject entityType = new BeanObject(null);
                  entityType.setEntityType(bi.getEntityType());
                  containedGroupNode.setEntity(entityType);
                  controller.addTreeNode(parent, containedGroupNode);
                  BeanObjectTreeContainedEditor boce =
                     new BeanObjectTreeContainedEditor(newPanelId,
                        containedGroupNode, stack, editorAccessor, ci, model, bi);
                  
                  // The editor is stored under its containment name for delta routing and under
                  // its panel id for EL access, then its panel is added to the stack and to the
                  // controller.
                  myContainmentEditors.put(ci.name, boce);
                  getContainmentEditors()
                     .put(newPanelId, boce);
                  boce.setEditController(this);
                  UIComponent editorPanel = boce.getComponent();
                  stack.add(editorPanel);
                  controller.addEditor(editorPanel);
               } else {
                  ((IBOTreeEditHandler<?>) getContainmentEditors().get(newPanelId))
                     .refresh();
               }
            }
         }
         if (MapUtils.isNotEmpty(model.getAssociatesInfo())) {
            for (ContainmentInfo ci : model.getAssociatesInfo().values()) {
               final BeanInfo bi =
                  NVManager.getInstance().getBeanInfo(ci.entityType);
               // Associate ids are panelId plus name without toSafeName and are never grouped; new
               // associate editors are refreshed right away, unlike containment editors.
               String newId = panelId + "_" + ci.name;
               if (!getContainmentEditors().containsKey(newId)) {
                  String accessorCurrent =
                     String.format("%s.containmentEditors['%s']",
                        accessor, newId);
                  final String title =
                     StringUtils.isNotEmpty(ci.label) ? ci.label : cmsg
                        .fetchWithDefault(
                           "summary.name." + bi.getEntityType().toLowerCase(),
                           bi.getName());
                  BeanTreeNode assocGroupNode =
                     new BeanTreeNode(newId, title,
                        BeanNodeType.ASSOCIATION_GROUP, ci);
                  TreeUtil.buildTreeObjects(assocGroupNode,
                     BeanTreeUserObject.class);
                  controller.addTreeNode(myTreeNode, assocGroupNode);
                  BeanObjectTreeAssociateEditor boce =
                     new BeanObjectTreeAssociateEditor(newId, assocGroupNode, stack,
                        accessorCurrent, ci, model, bi);
                  boce.setEditController(this);
                  myAssociateEditors
                     .put(ci.name, boce);
                  getContainmentEditors()
                     .put(newId, boce);
                  UIComponent editorPanel = boce.getComponent();
                  stack.add(editorPanel);
                  controller.addEditor(editorPanel);
                  boce.refresh();
               } else {
                  ((IBOTreeEditHandler<?>) getContainmentEditors()
                     .get(newId)).refresh();
               }
            }
         }
      }
   }
   
   /**
    * These tree operations forward to the parent controller when there is one, so nested editors
    * that use this form as their controller reach the top-level tree; without a controller they do
    * nothing.
    */
   @Override
   public void addTreeNode(BeanTreeNode parent, BeanTreeNode child) {
      if (controller != null) {
         controller.addTreeNode(parent, child);
      }
   }
   
   @Override
   public void removeTreeNode(BeanTreeNode parent, String childId) {
      if (controller != null) {
         controller.removeTreeNode(parent, childId);
      }
   }
   
   @Override
   public void addEditor(UIComponent editorPanel) {
      if (controller != null) {
         controller.addEditor(editorPanel);
      }
   }
   
   @Override
   public void removeEditor(String editorPanelId) {
      if (controller != null) {
         controller.removeEditor(editorPanelId);
      }
   }
   
   @Override
   public void setSelectedTreeNode(BeanTreeNode selectedNode) {
      if (controller != null) {
         controller.setSelectedTreeNode(selectedNode);
      }
   }
   
   @Override
   public void setSelectedPanel(String selectedPanelId) {
      if (controller != null) {
         controller.setSelectedPanel(selectedPanelId);
      }
   }
   
   /**
    * Writeable unless the containment that opened this form disables writes.
    */
   private boolean isWriteable() {
      return cInfo == null ? true : cInfo.isWriteEnabled();
   }
   
   @Override
   public void updateParentContainment(BeanObject child) {
      if (editHandler != null) {
         editHandler.updateContained(child);
      } else if (controller != null) {
         controller.updateParentContainment(model);
      }
   }
   
   @Override
   public void refreshEditors() {
      // Rebuilds this form and, recursively, every child editor only while the dirty flag is set,
      // then clears it. Example: after processModelChanges the next call rebuilds once, and a
      // second call does nothing.
      if (refreshData) {
         refresh();
         for (BeanObjectTreeContainedEditor boce : myContainmentEditors.values()) {
            boce.refreshEditors();
         }
         for (BeanObjectTreeAssociateEditor boae : myAssociateEditors.values()) {
            boae.refreshEditors();
         }
      }
      // turn off dirty flag for refresh
      refreshData = false;
   }
}
