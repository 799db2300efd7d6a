/*
 * Shows one attribute bean inside a retained type panel whose children are rebuilt on every
 * setModel. Reference (OWOID) attributes go to a dedicated editor, all others to a generic bean
 * layout form. The data type is looked up through the entity type service by attribute name, so
 * setEntityType must come before setModel. getComponent must also run first, because refreshing
 * uses the type panel it creates.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectLayoutForm;
import com.obviro.netview.ui.component.rc.entitytype.type.AttributeObjectOWOIDEditor;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.type.IStringAttribute;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class AttributeObjectEditor<T extends IBeanEntity> implements ICustomComponent<UIComponent>
{
  private String accessor;
  private T bObj;
  private HtmlPanelGroup typePanel;
  private boolean isInEdit;
  private BeanObjectLayoutForm beanObjEditor;
  private IEntityTypeService service;

  private String entityTypeOid;

  private AttributeObjectOWOIDEditor owoidEditor;

  private DataType dataType;

  public BeanObjectLayoutForm getBeanObjEditor()
  {
    return this.beanObjEditor;
  }

  AttributeObjectEditor(String accessor) {
    this.accessor = accessor;

    initializeInternal();
  }

  private void initializeInternal() {
    this.owoidEditor = AttributeObjectOWOIDEditor.create(EL.chain(this.accessor, "owoidEditor"));
  }

  public AttributeObjectOWOIDEditor getOwoidEditor() {
    return this.owoidEditor;
  }

  public static <T extends IBeanEntity> AttributeObjectEditor<T> create(String accessor) {
    return new AttributeObjectEditor(accessor);
  }

  public UIComponent getComponent() {
    // Each call replaces typePanel, so later refreshes fill the panel built most recently. If
    // building the wrapper throws, an empty panel is returned instead.
    this.typePanel = ((HtmlPanelGroup)Component.panel().retain().build());
    try
    {
      return Component.panel()
        .style().padding(Corner.TOP, 4).end()
        .add(this.typePanel).build();
    } catch (Throwable t) {
      t.printStackTrace();
    }return Component.panel().build();
  }

  public boolean isReadOnly()
  {
    return !this.isInEdit;
  }

  private void refreshTypePanel()
  {
    // Cleared first so only one editor is ever shown.
    this.typePanel.getChildren().clear();
    try
    {
      if (isOWOIDAttribute()) {
        this.owoidEditor.setModel(this.bObj, this.isInEdit);
        this.typePanel.getChildren().add(
          Component.panel().add(this.owoidEditor.getComponent()).build());
      }
      else {
        // In edit mode the label gets a constraint allowing only letters, digits, underscore and
        // space, e.g. "Port Speed_2" passes and "Port-Speed" fails.
        if (this.isInEdit) {
          BeanObject obj = (BeanObject)this.bObj;
          IStringAttribute sa = (IStringAttribute)obj.getAttribute("RCDSI-AttributeDefinition_Label");
          sa.addConstraint("Valid characters are [a-zA-Z0-9_ ]", "^[a-zA-Z0-9_ ]*$");
        }

        // A new form replaces beanObjEditor on every refresh, bound under the same EL path.
        this.beanObjEditor = BeanObjectLayoutForm.create(
          EL.chain(this.accessor, "beanObjEditor"), 
          (BeanObject)this.bObj, false);

        this.typePanel.getChildren().add(
          Component.panel().add(this.beanObjEditor.getComponent()).build());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private boolean isOWOIDAttribute()
  {
    return this.dataType == DataType.OWOID;
  }

  private IEntityTypeService<T> getService() {
    if (this.service == null) {
      this.service = ServiceFactory.get(IEntityTypeService.class);
    }
    return this.service;
  }

  /**
   * Flushes the reference editor's input into the bean before returning it; getAttrModel returns
   * the bean without flushing.
   */
  public T getModel() {
    updateModel();
    return this.bObj;
  }

  private void updateModel() {
    if (isOWOIDAttribute())
      this.owoidEditor.updateModel();
  }

  public T getAttrModel()
  {
    return this.bObj;
  }

  /**
   * The data type is looked up by attribute name under the current entity type oid, so
   * setEntityType must be called first. A null model has no data type and leaves the type panel
   * as it is.
   */
  public void setModel(T selectedAttribute, boolean isEdit) {
    this.bObj = selectedAttribute;
    String attribName = this.bObj != null ? this.bObj.getValue("RCDSI-AttributeDefinition_AttrName") : null;
    this.dataType = this.bObj != null ? getService().getDataTypeForAttribute(
      NVManager.getSessionId(), this.entityTypeOid, attribName) : null;

    this.isInEdit = isEdit;
    if (this.bObj != null) {
      ((BeanObject)this.bObj).setWriteService(ServiceFactory.get(IDSIWriteService.class));
      refreshTypePanel();
    }
  }

  public boolean isValid() {
    return true;
  }

  /**
   * Must be set before setModel, which uses this oid to resolve the attribute's data type.
   */
  public void setEntityType(String oid) {
    this.entityTypeOid = oid;
  }
}
