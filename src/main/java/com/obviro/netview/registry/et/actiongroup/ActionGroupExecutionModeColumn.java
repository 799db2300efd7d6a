/*
 * Draws the action-group execution-mode cell as a panel holding three text components, one for
 * each mode value 0, 1 and 2. Each component has a "rendered" value expression that looks up the
 * row's attribute value in the combined valid values of the ActionGroup executionMode attribute.
 * The expression compares the result with that component's number. For example, for column
 * attribute X and value 1 the expression reads
 * "#{nvManager.entityMap['ActionGroup'].attributes['…executionMode'].combinedValidValues[dataItem.attributes['X'].value]
 * == '1'}".
 */
package com.obviro.netview.registry.et.actiongroup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.Formatter;

import javax.faces.component.UIComponent;

public class ActionGroupExecutionModeColumn implements IColumnViewFunction {

  private IMessages msg = MessageFactory.load("localization.rctask");

  private static final String MSG_CAT_GEN = "actiongroup.editor.general";

  /**
   * There are four %s slots: the entity name, the attribute whose valid values are consulted, the
   * column attribute read from dataItem, and the value compared against.
   */
  private static final String FORMAT_STRING =
      "nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value] == '%s'";

  @Override
  public UIComponent apply(ColumnDescriptor col) {
    // Each of the three expressions gets its own Formatter because format appends to the
    // Formatter's buffer; sharing one would join the expressions together.
    Formatter zeroFormatter = new Formatter();
    Formatter oneFormatter = new Formatter();
    Formatter twoFormatter = new Formatter();
    try {
      PanelBuilder panel = Component.panel();
      zeroFormatter.format("#{" + FORMAT_STRING + "}", "ActionGroup",
                       "com.obviro.redcell.common.action.ActionGroup_executionMode", col.getAttrName(), 0);
      // The labels come from MSG_CAT_GEN keys 100, 101 and 102, which match the compared values 0,
      // 1 and 2.
      panel.add(Component.text()
                    .value(msg.get(MSG_CAT_GEN, 100))
                    .ve("rendered", zeroFormatter.toString(), Boolean.class));
      oneFormatter.format("#{" + FORMAT_STRING + "}", "ActionGroup",
                       "com.obviro.redcell.common.action.ActionGroup_executionMode", col.getAttrName(), 1);
      panel.add(Component.text()
                    .value(msg.get(MSG_CAT_GEN, 101))
                    .ve("rendered", oneFormatter.toString(), Boolean.class));
      twoFormatter.format("#{" + FORMAT_STRING + "}", "ActionGroup",
                           "com.obviro.redcell.common.action.ActionGroup_executionMode", col.getAttrName(), 2);
      panel.add(Component.text()
                    .value(msg.get(MSG_CAT_GEN, 102))
                    .ve("rendered", twoFormatter.toString(), Boolean.class));
      return panel.build();
    } finally {
      // These closes run in the finally block, so all three Formatters are closed even if building
      // the panel throws.
      zeroFormatter.close();
      oneFormatter.close();
      twoFormatter.close();
    }
  }
}
