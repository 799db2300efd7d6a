package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.definitions.EntityType;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.DropDownButtonBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class AttributeEditorPanel<T extends IBeanEntity>
  implements ICustomComponent<UIComponent>, IEntitySelectorListener, IAEEController<T>
{
  /**
   * Message category for the panel's title keys.
   */
  private static String MSG_CAT = "entitytype.attribute.editor";
  /**
   * EL base path of this panel; child components and bindings are chained from it.
   */
  private String accessor;
  private AttributeTreePanel<T> attributeTree;
  private AttributeObjectEditor<T> attributeObjectEditor;

  private boolean isInEdit;
  private boolean isSaving;

  private EntityType<T> model;
  private List<AttributeHierarchyNode> attrHierarchy;
  /**
   * Attribute name of the tree node last selected; null or empty means no attribute is selected.
   */
  private String selectedAttribName;
  private boolean isSelected;
  private boolean isNew;
  private IEntityTypeService<T> service;
  private IETEController controller;
  private IMessages msg;

  public static <T extends IBeanEntity> AttributeEditorPanel<T> create(String accessor, IETEController consumer)
  {
    return new AttributeEditorPanel(accessor, consumer);
  }

  AttributeEditorPanel(String accessor, IETEController consumer) {
    this.accessor = accessor;
    this.controller = consumer;
    // Loads the localized messages used by getNodeTitle.
    this.msg = MessageFactory.load("localization.entitytype_messages");
  }

  public AttributeObjectEditor<T> getAttributeObjectEditor() { return this.attributeObjectEditor; }

  public AttributeTreePanel<T> getAttributeTree() {
    return this.attributeTree;
  }

  public UIComponent getComponent() {
    // Each call builds a fresh component tree, but the tree panel and object editor are created
    // only once, so their state survives re-rendering.
    return Component.panel().styleClass("clearfix").add(
      Component.panel()
      .style().floating(FloatType.LEFT)
      .widthPercent(29).end()
      .add(getLeftPanel())
      )
      .add(Component.panel()
      .style().floating(FloatType.RIGHT)
      .widthPercent(70).end()
      .add(getRightPanel())
      ).build();
  }

  private UIComponent getLeftPanel()
  {
    // Created on first render only; if loadModel or showModel ran earlier, the stored model is
    // pushed into the new tree here.
    if (this.attributeTree == null) {
      this.attributeTree = AttributeTreePanel.create(
        this, EL.chain(this.accessor, "attributeTree"), null, null);
      if ((this.model != null) && (this.attrHierarchy != null)) {
        this.attributeTree.loadModel(this.model.getOid(), this.attrHierarchy);
      }
    }
    // Every New item shares this one action; onNewAction reads the clicked item's component id,
    // which is the DataType name, e.g. "DATE" becomes DataType.DATE.
    String onActionVe = EL.get(this.accessor, "onNewAction");
    return Component.panel().add(
      ((IBaseBuilder)((PanelBarBuilder.ItemGroup)Component.panelBar()
      .itemGroup().orientation(BarGroup.Orientation.LEFT))
      .add(
      Component.buttonDropDown("attrNewBtn", "New")
      .addItem(
      DataType.BOOL.name(), 
      "Boolean", onActionVe)
      .addItem(
      DataType.CODED_VALUE.name(), 
      "Coded Value", onActionVe)
      .addItem(
      DataType.DATE.name(), 
      "Date", onActionVe)
      .addItem(
      DataType.DECIMAL.name(), 
      "Decimal", onActionVe)
      .addItem(
      DataType.IP.name(), 
      "IP Address", onActionVe)
      .addItem(
      DataType.INT.name(), 
      "Integer", onActionVe)
      .addItem(
      DataType.LONG.name(), 
      "Long", onActionVe)
      .addItem(
      DataType.OWOID.name(), 
      "Inventory Reference", onActionVe)
      .addItem(
      DataType.STRING.name(), 
      "String", onActionVe)
      .ve("rendered", 
      EL.get(this.accessor, "newEnabled"), Boolean.class))
      .add(
      Component.button(ButtonType.EDIT)
      .actionListener(
      EL.get(this.accessor, "onEdit"))
      .ve("rendered", 
      EL.get(this.accessor, "editEnabled"), Boolean.class))
      .add(
      Component.button(ButtonType.REMOVE)
      .actionListener(
      EL.get(this.accessor, "onRemove"))
      .ve("rendered", 
      EL.get(this.accessor, "removeEnabled"), Boolean.class))
      .end()))
      .add(this.attributeTree.getComponent())
      .build();
  }

  /**
   * A new attribute takes precedence over a selection. Editing a node whose text is "Speed" gives
   * the edit title followed by " 'Speed'". With neither, the heading is empty.
   */
  public String getNodeTitle() {
    if (this.isNew) {
      return this.msg.get(MSG_CAT, "title.new");
    }
    if ((this.isSelected) && (this.attributeTree.getSelectedObject() != null))
    {
      return this.msg.fetch(MSG_CAT + ".title.edit") + " '" + 
        this.attributeTree.getSelectedObject().getText() + "'";
    }
    return "";
  }

  private UIComponent getRightPanel()
  {
    // Created once; gets the entity type oid only if a model is already known, otherwise showModel
    // supplies it later.
    if (this.attributeObjectEditor == null) {
      this.attributeObjectEditor = AttributeObjectEditor.create(EL.chain(this.accessor, "attributeObjectEditor"));

      if (this.model != null) {
        this.attributeObjectEditor.setEntityType(this.model.getOid());
      }
    }
    // Save and Cancel share the saveEnabled flag, so both appear only in edit mode; the editor
    // body renders only while something is selected.
    return Component.panel()
      .add(
      (IBaseBuilder)((PanelBarBuilder.ItemGroup)Component.panelBar()
      .titleGroup().headingVE(EL.get(this.accessor, "nodeTitle"))
      .end()
      .itemGroup()
      .orientation(BarGroup.Orientation.RIGHT))
      .add(
      Component.button(ButtonType.SAVE)
      .id("aeSvBtn").actionListener(
      EL.get(this.accessor, "onSave"))
      .ve("rendered", 
      EL.get(this.accessor, "saveEnabled"), Boolean.class))
      .add(
      Component.button(ButtonType.CANCEL)
      .actionListener(EL.get(this.accessor, "onCancel"))
      .ve("rendered", 
      EL.get(this.accessor, "saveEnabled"), Boolean.class))
      .end())
      .add(Component.panel()
      .ve("rendered", 
      EL.get(this.accessor, "selected"), Boolean.class)
      .add(this.attributeObjectEditor.getComponent())
      ).build();
  }

  /**
   * New, Edit and Remove are all hidden during editing; Edit and Remove also need a selected
   * attribute.
   */
  public boolean isEditEnabled() {
    return (!this.isInEdit) && (this.isSelected);
  }

  public boolean isNewEnabled() {
    return !this.isInEdit;
  }

  public boolean isRemoveEnabled() {
    return (this.isSelected) && (!this.isInEdit);
  }

  public boolean isEditing() {
    return this.isInEdit;
  }

  public boolean isSaveEnabled() {
    // Saving suppresses the Save button even while in edit mode.
    if (this.isSaving) return false;
    return this.isInEdit;
  }

  public boolean isSelected() {
    return this.isSelected;
  }

  /**
   * The model must be non-null. A new entity type is stored but not pushed into the tree, and the
   * editor's entity type oid is not updated here.
   */
  public void loadModel(EntityType<T> model, List<AttributeHierarchyNode> hierarchy) {
    this.model = model;
    this.attrHierarchy = hierarchy;

    if ((!this.model.isNew()) && (this.attributeTree != null))
      this.attributeTree.loadModel(model.getOid(), hierarchy);
  }

  public void loadNewType(EntityType<T> eType)
  {
  }

  /**
   * Needs the object editor to exist and a model to be loaded. A node with an empty attribute name
   * clears selection and edit mode; otherwise the cached attribute is shown read-only. If the
   * fetch fails, the flags stay as they were.
   */
  public void nodeSelected(AttributeHierarchyNode node) {
    this.selectedAttribName = node.getAttributeName();
    if (StringUtils.isNotEmpty(this.selectedAttribName))
    {
      SimpleModelParams<T> params = 
        getService().getAttributeFromCache(NVManager.getSessionId(), this.model.getOid(), this.selectedAttribName);
      if (params.isSuccess()) {
        T selectedAttribute = params.getModel().get(0);
        this.isSelected = true;
        this.isInEdit = false;
        ((BeanObject)selectedAttribute).setIsReadOnlyView(true);
        this.attributeObjectEditor.setModel(selectedAttribute, this.isInEdit);
      }
    } else {
      this.isSelected = false;
      this.isInEdit = false;
    }
  }

  /**
   * Leaves edit mode and reloads the cached copy of the selected attribute read-only, replacing
   * the bean the editor was changing.
   */
  public void onCancel(ActionEvent e) {
    this.isInEdit = false;
    if (StringUtils.isNotEmpty(this.selectedAttribName))
    {
      SimpleModelParams<T> params = 
        getService().getAttributeFromCache(NVManager.getSessionId(), this.model.getOid(), this.selectedAttribName);
      if (params.isSuccess()) {
        T selectedAttribute = params.getModel().get(0);
        this.isSelected = true;
        this.isInEdit = false;
        ((BeanObject)selectedAttribute).setIsReadOnlyView(true);
        this.attributeObjectEditor.setModel(selectedAttribute, this.isInEdit);
      }
    } else {
      this.isSelected = false;
      this.isInEdit = false;
    }
  }

  /**
   * The flags are set before the fetch, so they stay set even when the fetch fails and the editor
   * keeps its previous bean.
   */
  public void onEdit(ActionEvent e) {
    this.isSelected = true;
    this.isInEdit = true;
    this.isNew = false;
    if (StringUtils.isNotEmpty(this.selectedAttribName))
    {
      SimpleModelParams<T> params = 
        getService().getAttributeFromCache(NVManager.getSessionId(), this.model.getOid(), this.selectedAttribName);
      if (params.isSuccess()) {
        T selectedAttribute = params.getModel().get(0);
        this.isSelected = true;
        this.isInEdit = true;
        this.isNew = false;
        ((BeanObject)selectedAttribute).setIsReadOnlyView(false);
        this.attributeObjectEditor.setModel(selectedAttribute, this.isInEdit);
      }
    }
  }

  /**
   * The service creates a fresh attribute bean of the chosen type; isNew switches the heading to
   * the new-attribute title. On failure nothing changes.
   */
  public void onNewAction(ActionEvent e) {
    DataType newAttrType = DataType.valueOf(e.getComponent().getId());
    if (newAttrType != null) {
      SimpleModelParams<T> params = 
        getService().createAttribute(NVManager.getSessionId(), this.model.getOid(), newAttrType);

      if (params.isSuccess()) {
        this.isSelected = true;
        this.isInEdit = true;
        this.isNew = true;

        T newBeanObj = params.getModel().get(0);
        ((BeanObject)newBeanObj).setIsReadOnlyView(false);
        this.attributeObjectEditor.setModel(newBeanObj, this.isInEdit);
      }
    }
  }

  /**
   * The bean to remove comes from the local model, not the cache. Only after the service succeeds
   * are the model, the tree and the selection cleared, in that order, and the controller notified.
   */
  public void onRemove(ActionEvent e) {
    if (this.selectedAttribName != null) {
      T selectedAttribute = this.model.getAttribute(this.selectedAttribName);
      ReturnParams params = getService().removeAttribute(NVManager.getSessionId(), this.model.getOid(), selectedAttribute);

      if (params.isSuccess()) {
        this.model.deleteAttribute(this.selectedAttribName);
        this.attributeTree.removeAttribute(this.selectedAttribName);
        this.isSelected = false;
        this.isInEdit = false;
        this.selectedAttribName = null;
        if (this.controller != null)
          this.controller.attributeRemoved();
      }
    }
  }

  public void onSave(ActionEvent e)
  {
    // getModel first flushes the reference editor's input into the bean for reference attributes.
    if (this.attributeObjectEditor.isValid()) {
      T savedModel = this.attributeObjectEditor.getModel();

      SimpleModelParams<T> params = 
        getService().updateAttribute(NVManager.getSessionId(), this.model.getOid(), savedModel);
      if (params.isSuccess()) {
        // The service's returned copy replaces the edited bean and is added to the local model.
        savedModel = params.getModel().get(0);
        ((BeanObject)savedModel).setIsReadOnlyView(true);
        this.model.addAttribute(savedModel);

        // The hierarchy is re-read so the tree shows a new or renamed attribute, and the saved
        // attribute is selected again. If this fails, the tree keeps its old hierarchy, but edit
        // mode still ends.
        SimpleModelParams<AttributeHierarchyNode> hierarchyParams = 
          getService().getRefreshedAttributeHierarchyForCachedType(
          NVManager.getSessionId(), this.model.getOid());

        if (hierarchyParams.isSuccess()) {
          List<AttributeHierarchyNode> hierarchy = hierarchyParams.getModel();
          this.attrHierarchy = hierarchy;
          this.attributeTree.showModel(this.model.getOid(), hierarchy);
          this.attributeTree.selectAttribute(savedModel);
        }

        this.isInEdit = false;
        this.attributeObjectEditor.setModel(savedModel, false);
        if (this.controller != null)
          this.controller.attributeChanged();
      }
    }
  }

  public void selectionApplied(EntitySelectionEvent event)
  {
  }

  /**
   * Unlike loadModel, pushes the hierarchy into the tree even for a new type and updates the
   * editor's entity type oid.
   */
  public void showModel(EntityType<T> model, List<AttributeHierarchyNode> hierarchy) {
    this.model = model;
    this.attrHierarchy = hierarchy;

    if (this.attributeTree != null)
      this.attributeTree.showModel(model.getOid(), hierarchy);
    if (this.attributeObjectEditor != null)
      this.attributeObjectEditor.setEntityType(model.getOid());
  }

  private IEntityTypeService<T> getService()
  {
    // Looked up once and reused.
    if (this.service == null) {
      this.service = ServiceFactory.get(IEntityTypeService.class);
    }
    return this.service;
  }

  /**
   * Updated after each successful save with the refreshed hierarchy.
   */
  public List<AttributeHierarchyNode> getAttrHierarchy() {
    return this.attrHierarchy;
  }
}
