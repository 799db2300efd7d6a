/*
 * Backs a form for editing a MonitorCalculation and registers under the EL name
 * "calculationEditView" so that form bindings resolve to this instance. create registers the panel
 * and then loads the messages and type combo. setModel then supplies the calculation and chooses
 * ADD or UPDATE, and getComponent builds the form once. The combo edits calcTypeSelection rather
 * than the model. saveAction copies that selection into the model's integer type before handing
 * the model and action to the listener, while cancelAction sends CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.MonitorCalculation;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class CalculationEditPanel implements ICustomComponent<UIComponent>, IController {
  private static Log LOG = Logger.getLogger(CalculationEditPanel.class);
  private static final String CONTROLLER = "calculationEditView";
  private static final String ATTR_EL = "model.%s";
  static final String VIEW_MSG_CAT = "view.monitor.calc.edit";
  private PanelBuilder rootPanel;
  private IMessages msg;
  private MonitorCalculation model;

  private ComboSelectBuilder typeCombo;
  /**
   * Holds the combo key, "0" for Counter or "1" for Gauge, and stays "0" until setModel copies the
   * model's type.
   */
  private String calcTypeSelection = "0";

  IActionController<MonitorCalculation> actionListener;
  IActionController.ACTION action;

  public static CalculationEditPanel create(IActionController<MonitorCalculation> actionListener) {
    CalculationEditPanel view = (CalculationEditPanel) ComponentRegistry.register(CONTROLLER, new CalculationEditPanel());
    view.initialize(actionListener);
    return view;
  }

  public void setModel(MonitorCalculation model, boolean isNew) {
    try {
      this.model = model;
      // UPDATE is set first, so if reading the type throws (for example, a null model), the error
      // is logged and the action stays UPDATE even when isNew is true.
      action = IActionController.ACTION.UPDATE;
      setCalcTypeSelection(getCalculationType());
      if (isNew) {
        action = IActionController.ACTION.ADD;
      }
    }
    catch (Throwable t) {
      LOG.error("Error setting model", t);
    }
  }

  private void initialize(IActionController<MonitorCalculation> actionListener) {
    try {
      msg = MessageFactory.loadByType("PMMonitor");
      this.actionListener = actionListener;
      // The combo's value is bound to calcTypeSelection on this controller, not to the model.
      typeCombo =
          Component.comboSelection("calcType").retain().addItem("0", "Counter").addItem("1", "Gauge")
              .ve("value", EL.get(CONTROLLER, "calcTypeSelection"), String.class).partialSubmit(true);
    }
    catch (Throwable t) {
      LOG.error("Error initializing calculation edit panel", t);
    }
  }

  public String getCalcTypeSelection() {
    return calcTypeSelection;
  }

  public void setCalcTypeSelection(String type) {
    calcTypeSelection = type;
  }

  public String getCalculationType() {
    // Converts the int type to a combo key, so type 1 becomes "1".
    return model.getType() + "";
  }

  public void setCalculationType(String calcType) {
    try {
      // A string that is not a number is logged and leaves the model's type unchanged.
      model.setType(Integer.parseInt(calcType));
    }
    catch (Exception e) {
      LOG.error("Exception setting calculation type", e);
    }
  }

  public MonitorCalculation getmodel() {
    return model;
  }

  @Override
  public UIComponent getComponent() {
    // The builder is created only once. If creation throws, the error-label panel is cached, and
    // every later call shows that same error.
    if (rootPanel == null) {
      try {
        // Each field binds to the model's property through the path model.<attribute> on this
        // controller. The maxValue spinner is limited to the range 0 through Integer.MAX_VALUE.
        FormLayoutBuilder calcPanel =
            Component
                .formLayout()
                .width(450)
                .id("calcEditPanel")
                .localization(msg, VIEW_MSG_CAT)
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                .widthPercent(100)
                .addField(Component.inputText("name").required(true).focus(true).ve("value", getAttributeEL("name"), String.class))
                .addField(typeCombo).addField(Component.inputText("units").ve("value", getAttributeEL("units"), String.class))
                .addField(Component.spinner("maxValue").stepFactor(1).min(0).max(Integer.MAX_VALUE).ve("value", getAttributeEL("maxValue"), Integer.class))
                .addField(Component.inputText("formula").required(true).ve("value", getAttributeEL("formula"), String.class))
                .end();
        
        rootPanel = Component.panel().retain().add(calcPanel).add(getButtonPanel());
      }
      catch (Throwable e) {
        rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
      }
    }
    try {
      return rootPanel.build();
    }
    catch (Throwable t) {
      LOG.error("Error building edit panel", t);
      // Callers receive null when building fails.
      return null;
    }

  }

  @Override
  public String getELName() {
    return CONTROLLER;
  }

  public void saveAction(ActionEvent event) {
    try {
      // The selection is copied into the model before notifying, so the listener sees the chosen
      // type, e.g. "1" becomes 1.
      this.setCalculationType(calcTypeSelection);
      if (actionListener != null) {
        // action is still null if setModel was never called.
        actionListener.invokeAction(action, model);
      }
    }
    catch (Throwable e) {
      LOG.error("Exception saving calculation", e);
    }

  }

  public void cancelAction(ActionEvent event) {
    try {
      if (actionListener != null) {
        actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
      }
    }
    catch (Throwable t) {
      LOG.error("Exception saving monitor", t);
    }
  }

  private String getEL(String attribute) {
    return EL.get(getELName(), attribute);
  }

  private String getAttributeEL(String attributeName) {
    // For example, "units" gives the path model.units under calculationEditView.
    return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
  }

  private ButtonGroupBuilder getButtonPanel() {
    // The save and cancel buttons call saveAction and cancelAction on this controller through EL.
    return Component.buttonGroup().enabledTopBorderLine(false).addSaveButton(getEL("saveAction"))
        .addCancelButton(getEL("cancelAction")).noLeftMargin(true);
  }
}
