package com.obviro.netview.app.traffic.portlet;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.traffic.model.TASearchResult;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * An edit panel for modifying name/keywords of individual items that exist in a
 * view.
 * 
 * <p>
 * This component is registered for Expression Language
 */
public class TrafficEntityEditPanel implements ICustomComponent<UIComponent>,
    IController 
{
  /**
   * UI Messages for the configuration bundle
   */
  public static final String VIEW_MSG_CAT = "traffic.edit";

  /**
   * EL name under which the panel registers itself; the save and cancel buttons resolve their
   * actions through it, so it must match the name passed to ComponentRegistry.register.
   */
  private static final String CONTROLLER = "TrafficEntityEditPanel";

  /**
   * Upper bounds on what the text inputs accept; the form applies them through maxLength.
   */
  private static final int MAX_LENGTH_NAME = 100;
  private static final int MAX_LENGTH_KEYWORDS = 100;
  private static final int POPUP_WIDTH = 380;
  private static final int POPUP_HEIGHT = 150;

  private IActionController<TASearchResult> actionListener;

  private IMessages msg;

  private TASearchResult model;

  /**
   * Values as they were when the panel opened; cancelAction writes them back so an abandoned edit
   * leaves the shared model unchanged.
   */
  private String originalName;
  private String originalKeywords;

  private ITrafficService service;

  /**
   * Factory method for creating views.
   * 
   * @param actionListener
   *          - Class that can relay actions from this panel to the container.
   * @param data
   *          - The data for the pinned item that this panel represents
   * @return panel containing all the UI components for this view.
   */
  public static TrafficEntityEditPanel create(
      IActionController<TASearchResult> actionListener,
      TASearchResult data)
  {
    // The instance is registered under CONTROLLER before initialize runs, so the EL bindings on
    // the buttons reach this object.
    TrafficEntityEditPanel view = ComponentRegistry.register(CONTROLLER,
        new TrafficEntityEditPanel());
    view.initialize(actionListener, data);
    return view;
  }

  /**
   * Initialized this panel with parameters needed to edit the given entity
   * 
   * @param actionListener
   *          listener to be notified when actions (like save or cancel) are
   *          completed.
   * @param data
   *          the data associated with this entity.
   */
  private void initialize(
      IActionController<TASearchResult> actionListener,
      TASearchResult data)
  {
    msg = MessageFactory.loadByType("TAEntityType");
    this.actionListener = actionListener;
    model = data;
    // Requires non-null data; the originals are captured here, before any binding can change the
    // model.
    originalName = model.getName();
    originalKeywords = model.getKeywords();
    service = ServiceFactory.get(ITrafficService.class);
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
   */
  @Override
  public UIComponent getComponent() {
    // Both inputs bind straight to model.name and model.keywords, so typed values land in the
    // shared TASearchResult before save or cancel is pressed.
    FormLayoutBuilder formPanel =
        Component.formLayout()
            .localization(msg, VIEW_MSG_CAT).columnStyle(
                ColumnStyle.TOP_ALIGNED_LABELS).column().addField(
                Component
                    .inputText("name").width(300)
                    .ve("value", this, "model.name", String.class)
                    .maxLength(MAX_LENGTH_NAME))
            .addField(
                Component.inputText("keywords").width(300).ve(
                    "value", this, "model.keywords", String.class)
                    .maxLength(MAX_LENGTH_KEYWORDS)).end();

    return Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT).add(
        formPanel).add(getButtonPanel()).build();
  }

  /**
   * Builds the save/cancel button group.
   */
  private UIComponent getButtonPanel() {
    return Component.buttonGroup().addButton(ButtonType.SAVE,
        EL.get(CONTROLLER, "saveAction")).end().addButton(
        ButtonType.CANCEL, EL.get(CONTROLLER, "cancelAction")).end()
        .build();
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.nvcore.el.IController#getELName()
   */
  @Override
  public String getELName() {
    return CONTROLLER;
  }

  public String getAttributeEL(String attribute) {
    return EL.get(getELName(), attribute);
  }

  /**
   * Action to save the current state of the model being edited.
   * 
   * @param event
   *          - The event that kicked off the save processing.
   */
  public void saveAction(ActionEvent event) {
    try {
      // Any failure in the save, the notification or the listener is caught and printed, so the
      // popup stays open and no update reaches the container.
      service.saveEntityInfo(model);
      Notify.getInstance().success(msg.fetch("traffic.edit.save", 
              new String[] {model.getObjectType()}));
      // The success message is shown even with no listener; only the container notice is skipped.
      if (actionListener != null) {
        actionListener.invokeAction(IActionController.ACTION.UPDATE,
            model);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Action to close the edit panel.
   * 
   * @param event
   *          - Event that kicked off the cancel processing.
   */
  public void cancelAction(ActionEvent event) {
    try {
      // The originals are restored only when a listener exists; with none, edited values stay in
      // the model.
      if (actionListener != null) {
        model.setName(originalName);
        model.setKeywords(originalKeywords);
        actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * @param msg
   *          the msg to set
   */
  public void setMesssageBundle(IMessages msg) {
    this.msg = msg;
  }

  public TASearchResult getModel() {
    return model;
  }

  public void setModel(TASearchResult model) {
    this.model = model;
  }

}
