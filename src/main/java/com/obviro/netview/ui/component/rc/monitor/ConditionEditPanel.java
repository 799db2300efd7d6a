/*
 * Backs a form for editing a MonitorCondition: its properties plus a grouped filter editor over
 * the attributes described by a BeanInfo. It follows the same lifecycle as the calculation panel:
 * create registers it under "conditionEditView" and fills the severity combo, setModel supplies
 * the condition and chooses ADD or UPDATE, and getComponent builds the form once. The filter view
 * is made from the model's criteria at build time, so setModel has to come before the first
 * getComponent. saveAction writes the severity selection and the filter view's criteria group back
 * into the model, then notifies the listener.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.filter.GroupedAdvancedFilterView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.MonitorCondition;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ConditionEditPanel implements ICustomComponent<UIComponent>, IController {
  private static Log LOG = Logger.getLogger(ConditionEditPanel.class);
  private static final String CONTROLLER = "conditionEditView";
  private static final String ATTR_EL = "model.%s";
  static final String VIEW_MSG_CAT = "view.monitor.condition.edit";
  private PanelBuilder rootPanel;
  private IMessages msg;
  private MonitorCondition model;

  private ComboSelectBuilder severityCombo;
  /**
   * Holds the combo key "1" to "6". The default "0" matches no item until setModel copies the
   * model's severity.
   */
  private String severitySelection = "0";

  IActionController<MonitorCondition> actionListener;
  IActionController.ACTION action;

  private BeanInfo entityInfo;

  GroupedAdvancedFilterView filterView;

  public static ConditionEditPanel create(IActionController<MonitorCondition> actionListener, BeanInfo entityInfo) {
    ConditionEditPanel view = (ConditionEditPanel) ComponentRegistry.register(CONTROLLER, new ConditionEditPanel());
    view.initialize(actionListener, entityInfo);
    return view;
  }

  public void setModel(MonitorCondition model, boolean isNew) {
    try {
      this.model = model;
      action = IActionController.ACTION.UPDATE;
      this.setSeveritySelection(getSeverity());
      if (isNew) {
        action = IActionController.ACTION.ADD;
      }
    }
    catch (Throwable t) {
      LOG.error("Error setting model", t);
    }
  }

  private void initialize(IActionController<MonitorCondition> actionListener, BeanInfo entityInfo) {
    try {
      msg = MessageFactory.loadByType("PMMonitor");
      this.actionListener = actionListener;
      this.entityInfo = entityInfo;
      severityCombo = Component.comboSelection("severity").retain().ve("value", EL.get(CONTROLLER, "severitySelection"), String.class).partialSubmit(true);
      // Adds six items keyed "1" to "6", labelled from the message keys severity.1 to severity.6.
      for (int i = 1; i <= 6; i++) {
        severityCombo.addItem(i + "", msg.get(VIEW_MSG_CAT, "severity." + i));
      }
    }
    catch (Throwable t) {
      LOG.error("Error initializing condition edit panel", t);
    }
  }

  public MonitorCondition getmodel() {
    return model;
  }

  @Override
  public UIComponent getComponent() {
    if (rootPanel == null) {
      try {
        // A null entityInfo throws here; the catch below then caches the error panel.
        BeanInfo info = entityInfo; 
        info.getAttributes();
        
        Filter filter = new Filter();
        // A null model also throws here. Existing criteria are reused; otherwise an empty AND
        // group is set, so the filter view always starts with a root group.
        if (model.getFilterCriteria()!=null){
          filter.setFilterCriteria(model.getFilterCriteria());
        } else {
          FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
          filter.setFilterCriteria(group);
        }
        
        // The filter view is only assigned here, so it stays null if building fails before this
        // point.
        filterView = GroupedAdvancedFilterView.getInstance(entityInfo, filter, "monitorCondition"); 
         // The layout is 800 pixels wide: a properties form with two half-width columns, then a
         // bordered grey filter box, then the buttons.
         rootPanel = Component.panel().retain().style().width(800).padding(5).end().add(
              Component.panel().add(Component.panel().add(
                  Component.formLayout().id("conditionProps").localization(msg, VIEW_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                  .hideHints(true)
                  .section(msg.get(VIEW_MSG_CAT, "properties"))
                  .column().widthPercent(50)
                  .addField(
                      Component.inputText("conditionName").required(true).focus(true)
                          .ve("value", getAttributeEL("conditionName"), String.class))
                  .addField(
                      Component.checkbox("trendable").ve("value", getAttributeEL("trendable"), Boolean.class))
                  .addField(
                      Component.spinner("occurrences").stepFactor(1).min(1).max(100).ve("value", getAttributeEL("occurrences"), Integer.class))
                  .end()
                  .column().widthPercent(50)
                  .addField(
                      Component.checkbox("alert").ve("value", getAttributeEL("alert"), Boolean.class))
                      
                  .addField(severityCombo)
                  .addField(
                      Component.inputText("conditionDescription").ve("value", getAttributeEL("conditionDescription"), String.class))
                  .end()
                  ))
                  .add(
                      Component.panel()
                      .border(Border.SOLID.rounded().color(WebColor.colorOf(0x666666)))
                      .style().margin(20, 0, 10, 0).padding(5).bgColor(WebColor.LIGHT_GRAY)
                      .end()
                      .add(Component.text().h4().value(msg.get(VIEW_MSG_CAT, "filter")))
                      .add(filterView.getComponent()))
              )
          .add(getButtonPanel());
      }
      catch (Throwable e) {
        LOG.error("Error creating conditions panel", e);
        // The error panel is cached in rootPanel, so later calls keep showing this message rather
        // than retrying.
        rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
      }
    }
    try {
      return rootPanel.build();
    }
    catch (Throwable t) {
      LOG.error("Error building edit panel", t);
      return null;
    }

  }

  @Override
  public String getELName() {
    return CONTROLLER;
  }

  public void saveAction(ActionEvent event) {
    try {
      this.setSeverity(severitySelection);
      FilterCriteriaGroup gc = null;
      // When the filter view was never built, an empty AND group is saved, which replaces any
      // criteria the model already had.
      if (filterView != null){
        gc = filterView.getGroupCriteria();
      }
      if (gc == null){
        gc = new FilterCriteriaGroup(FilterConcatOperator.AND);
      }
      
      model.setFilterCriteria(gc);
      if (actionListener != null) {
        actionListener.invokeAction(action, model);
      }
    }
    catch (Throwable t) {
      LOG.error("Error saving condition", t);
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
    return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
  }

  private ButtonGroupBuilder getButtonPanel() {
    return Component.buttonGroup().enabledTopBorderLine(false).addSaveButton(getEL("saveAction"))
        .addCancelButton(getEL("cancelAction")).noLeftMargin(true);
  }
  
  public String getSeverity() {
    // Converts the int severity to a combo key, so severity 3 becomes "3".
    return model.getSeverity() + "";
  }

  public void setSeverity(String severity) {
    try {
      // A string that is not a number is logged and leaves the model's severity unchanged.
      model.setSeverity(Integer.parseInt(severity));
    }
    catch (Exception e) {
      LOG.error("Exception setting severity", e);
    }
  }

  public String getSeveritySelection() {
    return severitySelection;
  }

  public void setSeveritySelection(String severity) {
    this.severitySelection = severity;
  }
}
