/*
 * Backs a JSF form for creating or editing one monitor threshold interval, with fields for name,
 * severity, color, lower and upper boundary, and either a regex or a tosValue field. create
 * registers the instance under the controller EL name and prepares the messages and the severity
 * combo. setModel copies the interval into string-backed fields, and getComponent builds the form
 * once, binding each input through EL to this controller or its model. applyAction parses the
 * strings back into the model and hands it to the action listener. setModel must run before
 * getComponent, the validators or applyAction, because all of them dereference model.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.MonitorThresholdInterval;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.awt.Color;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * A Panel for creating/editing Monitor Threshold Intervals
 */
public class ThresholdIntervalEditPanel implements ICustomComponent<UIComponent>, IController {
  private static Log LOG = Logger.getLogger(ThresholdIntervalEditPanel.class);

  /**
   * EL name under which create registers this instance; every binding built by getEL,
   * getAttributeEL and the combo starts with it, and getELName returns it.
   */
  private static final String CONTROLLER = "thresholdIntervalEditView";
  /**
   * Format for model-property paths, so getAttributeEL("name") builds an expression on model.name
   * under this controller.
   */
  private static final String ATTR_EL = "model.%s";

  static final String VIEW_MSG_CAT = "view.monitor.interval.edit";

  private PanelBuilder rootPanel;

  private IMessages msg;
  private MonitorThresholdInterval model;

  private ComboSelectBuilder severityCombo;
  /**
   * Combo value; the default "0" matches none of the items "1" to "6" added in initialize, until
   * setModel overwrites it.
   */
  private String severitySelection = "0";
  /**
   * Boundaries are edited as text; an empty string means no boundary, which setModel produces for
   * stored values at or below Integer.MIN_VALUE.
   */
  private String upperBoundaryString;
  private String lowerBoundaryString;
  /**
   * Hex string bound to the color box; applyAction decodes it into the model's RGB int.
   */
  private String colorHex = WebColor.GREEN.toHTML();
  /**
   * When true, the form shows tosValue instead of regex.
   */
  private boolean showTOS;
  IActionController<MonitorThresholdInterval> actionListener;

  /**
   * ADD or UPDATE, chosen in setModel and passed to the listener by applyAction.
   */
  IActionController.ACTION action;

  /**
   * Palette offered by the color box, shown in three columns.
   */
  private static final WebColor[] colors = new WebColor[] { WebColor.GREEN, WebColor.YELLOW,
      WebColor.RED, WebColor.BLUE, WebColor.ORANGE, WebColor.CYAN, WebColor.PINK, WebColor.MAGENTA };

  /**
   * The registered instance is the object EL expressions resolve, so the view is initialized on
   * the instance that register returns.
   */
  public static ThresholdIntervalEditPanel create(
      IActionController<MonitorThresholdInterval> actionListener, boolean showTOS) {
    ThresholdIntervalEditPanel view = (ThresholdIntervalEditPanel) ComponentRegistry.register(CONTROLLER,
        new ThresholdIntervalEditPanel());
    view.initialize(actionListener, showTOS);
    return view;
  }

  /**
   * Boundaries display as "" when they are not above Integer.MIN_VALUE. For example, an int lower
   * of 10 shows "10", while a double upper of -2.147483648E9 equals Integer.MIN_VALUE and shows
   * "". Any failure is logged and leaves the fields partly set.
   */
  public void setModel(MonitorThresholdInterval model, boolean isNew) {
    try {
      this.model = model;
      action = IActionController.ACTION.UPDATE;
      setSeveritySelection(getSeverity());
      if (model.isIntAttribute()) {
        setLowerBoundaryString(model.getLowerBoundaryInt() > Integer.MIN_VALUE ? model
            .getLowerBoundaryInt() + "" : "");
        setUpperBoundaryString(model.getUpperBoundaryInt() > Integer.MIN_VALUE ? model
            .getUpperBoundaryInt() + "" : "");
      } else {
        setLowerBoundaryString(model.getLowerBoundaryDouble() > Integer.MIN_VALUE ? model
            .getLowerBoundaryDouble() + "" : "");
        setUpperBoundaryString(model.getUpperBoundaryDouble() > Integer.MIN_VALUE ? model
            .getUpperBoundaryDouble() + "" : "");
      }
      // Runs after UPDATE was assigned, so a new interval ends up as ADD.
      if (isNew)
        action = IActionController.ACTION.ADD;
      // The model's int color becomes a hex string; an empty result keeps the previous colorHex.
      IWebColor clr = WebColor.colorOf(model.getColor());
      setColorHex(clr.toHTML());
    } catch (Throwable t) {
      LOG.error("Error setting model", t);
    }
  }

  /**
   * Severity items use keys "1" to "6", labelled from messages severity.1 to severity.6.
   * partialSubmit sends the choice as soon as it changes.
   */
  private void initialize(IActionController<MonitorThresholdInterval> actionListener, boolean showTOS) {
    try {
      this.showTOS = showTOS;
      msg = MessageFactory.loadByType("PMMonitor");
      this.actionListener = actionListener;
      severityCombo = Component.comboSelection("severity").retain().ve(
          "value", EL.get(CONTROLLER, "severitySelection"), String.class).partialSubmit(true);
      for (int i = 1; i <= 6; i++)
        severityCombo.addItem(i + "", msg.get(VIEW_MSG_CAT, "severity." + i));
    } catch (Throwable t) {
      LOG.error("Error initializing ThresholdInterval edit panel", t);
    }
  }

  public String getSeveritySelection() {
    return severitySelection;
  }

  public void setSeveritySelection(String severity) {
    this.severitySelection = severity;
  }

  /**
   * Renders the model's int severity as text, so setModel can seed the combo, for example 3
   * becomes "3".
   */
  public String getSeverity() {
    return model.getSeverity() + "";
  }

  /**
   * Non-numeric input is logged, and the model keeps its old severity.
   */
  public void setSeverity(String severity) {
    try {
      model.setSeverity(Integer.parseInt(severity));
    } catch (Exception e) {
      LOG.error("Exception setting severity", e);
    }
  }

  public void setUpperBoundaryString(String upperBoundaryString) {
    this.upperBoundaryString = upperBoundaryString;
  }

  public String getUpperBoundaryString() {
    return upperBoundaryString;
  }

  public void setLowerBoundaryString(String lowerBoundaryString) {
    this.lowerBoundaryString = lowerBoundaryString;
  }

  public String getLowerBoundaryString() {
    return lowerBoundaryString;
  }

  public MonitorThresholdInterval getmodel() {
    return model;
  }

  @Override
  public UIComponent getComponent() {
    // rootPanel is retained, so later calls reuse the same builder.
    if (rootPanel == null) { // only build the view once...
      try {
        // Monitor threshold interval edit panel
        FormLayoutBuilder intervalPanel = Component
            .formLayout().id("mtrThreshEditPanel").localization(msg,
            VIEW_MSG_CAT).columnStyle(
            ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(50)
            .addField(
                (AbstractInputBuilder) Component.inputText(
                    "name").required(true).focus(true).ve(
                    "value", getAttributeEL("name"), String.class))
            .addField(severityCombo)
            .addField(
                (AbstractInputBuilder) Component.colorBox("color").color(
                    ThresholdIntervalEditPanel.colors).columns(3).ve("value",
                    EL.get(CONTROLLER, "colorHex"), String.class)).end().column().widthPercent(50)
            .addField(
                (AbstractInputBuilder) Component
                    .inputText("lowerBoundary").required(true)
                    .validate().callback(this, "validateLower").ve("value",
                    getEL("lowerBoundaryString"), String.class))
            .addField(
                (AbstractInputBuilder) Component
                    .inputText("upperBoundary").validate()
                    .callback(this, "validateUpper").ve("value",
                    getEL("upperBoundaryString"), String.class))
            .addField(
                !showTOS,
                (AbstractInputBuilder) Component
                    .inputText("regex")
                    .ve("value", getAttributeEL("regex"), String.class))
            .addField(
                showTOS,
                (AbstractInputBuilder) Component.inputText("tosValue")
                .ve("value", getAttributeEL("tosValue"), String.class)).end();

        // Overall Input Panel
        rootPanel = Component
            .panel().retain().style().height(230).width(800).padding(new int[] { 5 }).end()
            .border(Border.SOLID.rounded().color(WebColor.BLACK)).add(intervalPanel)
            .add(getButtonPanel());
      } catch (Throwable e) {
        // Replaces the form with an error label; because rootPanel is now non-null, no rebuild is
        // attempted on later calls.
        rootPanel = Component.panel().add(
            Component.label().error().value(e.getMessage()));
      }
    }
    try {
      // Builds from the retained builder on each call and returns null if that build throws.
      return rootPanel.build();
    } catch (Throwable t) {
      LOG.error("Error building edit panel", t);
    }
    return null;
  }

  @Override
  public String getELName() {
    return CONTROLLER;
  }

  public String getColorHex() {
    return colorHex;
  }

  public void setColorHex(String colorHex) {
    // Null or empty input is ignored, keeping the current color.
    if (!StringUtils.isEmpty(colorHex))
      this.colorHex = colorHex;
  }

  /**
   * Builds an expression on a property of this controller, such as lowerBoundaryString.
   */
  public String getEL(String attribute) {
    return EL.get(getELName(), attribute);
  }

  public String getAttributeEL(String attributeName) {
    return EL.get(ThresholdIntervalEditPanel.CONTROLLER, String.format(ThresholdIntervalEditPanel.ATTR_EL,
        attributeName));
  }

  /**
   * Apply and Cancel buttons, bound through EL to applyAction and cancelAction.
   */
  private UIComponent getButtonPanel() {
    return Component.grid().cols(2).add(
        Component.buttonGroup().addTitleButton(
            msg.get(VIEW_MSG_CAT, "apply.button.title"), false,
            getEL("applyAction"), null).end().addTitleButton(
            msg.get(VIEW_MSG_CAT, "cancel.button.title"), true,
            getEL("cancelAction"), null).end()).build();
  }

  /**
   * An invalid colorHex makes Color.decode throw, which the outer catch logs, so the listener is
   * not called.
   */
  public void applyAction(ActionEvent event) {
    try {
      setSeverity(severitySelection);
      Color c = Color.decode(colorHex);
      if (c != null) {
        model.setColor(c.getRGB());
      }
      if (model.isIntAttribute()) {
        try {
          // A blank lower boundary is stored as -999999, and the lower value is always copied into
          // the threshold as well.
          if (lowerBoundaryString.trim().isEmpty()) {
            model.setLowerBoundaryInt(-999999);
            model.setThresholdInt(-999999);
          } else {
            // A parse failure is logged, and the model keeps its previous lower boundary while
            // processing continues.
            Integer value = new Integer(lowerBoundaryString.trim());
            model.setLowerBoundaryInt(value);
            model.setThresholdInt(value);
          }
        } catch (Exception e) {
          LOG.error("Exception setting lower boundary", e);
        }
        try {
          if (upperBoundaryString.trim().isEmpty()) {
            // Integer.MIN_VALUE marks no upper boundary; setModel turns it back into "".
            model.setUpperBoundaryInt(Integer.MIN_VALUE);
          } else {
            Integer value = new Integer(upperBoundaryString.trim());
            model.setUpperBoundaryInt(value);
            // For example, lower 50 and upper 20 trigger the warning. The method returns before
            // notifying the listener, but the values already written stay in the model.
            if (model.getUpperBoundaryInt() < model.getLowerBoundaryInt()) {
              Notify.getInstance().warn(msg.get(VIEW_MSG_CAT, "greater"));
              return;
            }
          }
        } catch (Exception e) {
          LOG.error("Exception setting upper boundary", e);
        }
      } else {
        try {
          if (lowerBoundaryString.trim().isEmpty()) {
            model.setLowerBoundaryDouble(-999999.0);
            model.setThresholdDouble(-999999.0);
          } else {
            Double value = new Double(lowerBoundaryString);
            model.setLowerBoundaryDouble(value);
            model.setThresholdDouble(value);
          }
        } catch (Exception e) {
          LOG.error("Exception setting lower boundary", e);
        }
        try {
          if (upperBoundaryString.trim().isEmpty()) {
            // This value equals Integer.MIN_VALUE, so setModel shows it as an empty upper
            // boundary.
            model.setUpperBoundaryDouble(-2.147483648E9);
          } else {
            Double value = new Double(upperBoundaryString);
            model.setUpperBoundaryDouble(value);
            if (model.getUpperBoundaryDouble() < model.getLowerBoundaryDouble()) {
              Notify.getInstance().warn(msg.get(VIEW_MSG_CAT, "greater"));
              return;
            }
          }
        } catch (Exception e) {
          // Unlike the int branch, an unparsable upper boundary is reset to the no-boundary value
          // instead of being logged.
          model.setUpperBoundaryDouble(-2.147483648E9);
        }
      }

      // Receives ADD for a new interval, otherwise UPDATE.
      if (actionListener != null) {
        actionListener.invokeAction(action, model);
      }
    } catch (Throwable t) {
      LOG.error("Error saving interval", t);
    }
  }

  public void cancelAction(ActionEvent event) {
    try {
      // notify Monitor
      if (actionListener != null) {
        // Passes the model along, including any name, regex or tosValue changes already written
        // through EL.
        actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
      }
    } catch (Throwable t) {
      LOG.error("Exception saving monitor", t);
    }
  }

  /**
   * Blank is not allowed here, so an empty lower boundary fails validation.
   */
  public ValidationResponse validateLower(UIComponent component, Object value) {
    return myValidator(component, value, false);
  }

  /**
   * A blank upper boundary passes, since it means no upper limit.
   */
  public ValidationResponse validateUpper(UIComponent component, Object value) {
    return myValidator(component, value, true);
  }

  /**
   * A null value passes. Text is trimmed and parsed as an int or a double depending on the model.
   * Only the -999999 floor can reject a parsed number, since no Integer exceeds MAX_VALUE. For
   * example, "-5" passes, while "-1000000" or "abc" fail.
   */
  private ValidationResponse myValidator(UIComponent component, Object value, boolean allowBlank) {
    boolean success = false;
    if (value == null)
      return ValidationResponse.success();
    String number = String.valueOf(value).trim();
    // For the lower boundary, an empty value skips parsing and leaves success false, so it fails.
    if (number.isEmpty()) {
      if (allowBlank)
        return ValidationResponse.success();
    } else {
      if (model.isIntAttribute()) {
        try {
          Integer i = new Integer(number);
          if (i >= -999999
              && i <= Integer.MAX_VALUE)
            success = true;
        } catch (Exception e) {
        }
      } else {
        try {
          Double d = new Double(number);
          if (d >= -999999.0
              && d <= Double.MAX_VALUE)
            success = true;
        } catch (Exception e) {
        }
      }
    }

    // The failure message is filled with the allowed range, using the integer or double variant.
    if (!success) {
      if (model.isIntAttribute())
        return ValidationResponse.failed(msg.fetch(VIEW_MSG_CAT + ".validate.integer", new String[] {
            "-999999",
            Integer.MAX_VALUE + "" }));
      else
        return ValidationResponse.failed(msg.fetch(VIEW_MSG_CAT + ".validate.double", new String[] {
            "-999999.0",
            Double.MAX_VALUE + "" }));
    }
    return ValidationResponse.success();
  }

}
