/*
 * Supplies the setup-task panel for the "OME-Controller" ad hoc entity type, with its title and
 * description taken from the "edit.ome" message category. The constructor loads the messages and
 * registers the instance in ComponentRegistry under "OMEView". initialize builds a
 * single-selection EntitySimpleTable from the entity's BeanInfo and wraps it in a BeanObjectEditor
 * held in boe. getEditor and isConfigured read boe, so initialize has to run before either of them
 * is called.
 */
package com.obviro.netview.registry.et.ome;

import com.obviro.netview.app.core.domain.SingletonSetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.composite.table.EntitySimpleTable;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.transport.beans.BeanInfo;

import javax.faces.component.UIComponent;

public class OMESetupTask implements SingletonSetupTaskPanel<UIComponent> {

  private IMessages msg;

  private static final String CONTROLLER = "OMEView";
  private static final String VIEW_MSG_CAT = "edit.ome";
  private static final String ADOHOC_ENTITY_TYPE = "OME-Controller";

  public static final String PREF_KEY = "omesetup.settings";

  private BeanObjectEditor boe;

  public OMESetupTask() {
    super();
    msg = MessageFactory.loadByType(ADOHOC_ENTITY_TYPE);
    // Registering in the constructor makes the instance reachable by the "OMEView" key as soon as
    // it is built, before initialize has created any editor.
    ComponentRegistry.register(CONTROLLER, this);
  }

  @Override
  public void initDataModel() {
  }

  @Override
  public IAsyncComponent<UIComponent> getEditor() {
    // Returns null until initialize has assigned the editor.
    return (IAsyncComponent<UIComponent>) boe;
  }

  @Override
  public UIComponent getComponent() {
    return null;
  }

  @Override
  public void initialize(String accessor) {
    IAdhocDB adhoc = ServiceFactory.get(IAdhocDB.class);
    BeanInfo beanInfo = adhoc.getBeanInfo(ADOHOC_ENTITY_TYPE);
    EntitySimpleTable reference = new EntitySimpleTable(
        ADOHOC_ENTITY_TYPE + "Edit", "", beanInfo);

    reference.isToolTipDisabled(false);
    reference.setMultipleSelection(false);
    reference.setShrinktoSize(false);
    reference.setShrinkToExactSize(false);
    PopupController popup = reference.getPopupController();
    popup.getComponent();
    // The second argument joins the entity type with a bean path, giving
    // "OME-Controller:OMEControllerBean::OMECONTROLLER".
    boe = BeanObjectEditor.create(ADOHOC_ENTITY_TYPE, ADOHOC_ENTITY_TYPE + ":" +
        "OMEControllerBean::OMECONTROLLER", reference);
    // The editor's model is initialised here, so the attributes that isConfigured reads exist once
    // initialize returns.
    boe.initDataModel();
  }

  @Override
  public String getDescription() {
    return getTitle();
  }

  @Override
  public String getTitle() {
    return msg.get(VIEW_MSG_CAT, "title");
  }

  @Override
  public String getIcon() {
    return "/images/summary/server.png";
  }

  @Override
  public boolean apply() {
    return false;
  }

  @SuppressWarnings("boxing")
  @Override
  public boolean isConfigured() {
    // Unboxes the editor model's enabled attribute; before initialize boe is null, and a null
    // attribute value would fail the unboxing.
    return (boolean) boe.getModelAttribute(
        "com.obviro.ome.inventory.OMEControllerBean_enabled").getValue();
  }

  @Override
  public String getPrefKey() {
    return OMESetupTask.PREF_KEY;
  }

  @Override
  public String getLoadingText() {
    return null;
  }

}
