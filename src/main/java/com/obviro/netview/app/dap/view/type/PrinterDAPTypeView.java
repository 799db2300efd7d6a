/*
 * Edits a PrinterDAP's sub-policies, each holding an attribute name, three retention counts and an
 * archive flag. getPanel lists them in a paginated table with edit and delete buttons, and
 * getEditPanels provides the stacked editor bound to modelForEdit. addPolicy or the table's edit
 * button fills modelForEdit and asks the view controller to show that editor; applyAction appends
 * only new entries, and both apply and cancel set viewClosed. Once the four-argument initialize
 * runs, model and modelDTO share one list, so the table, the editor and the DTO all see the same
 * objects.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.inventory.dap.model.type.PrinterDAP;
import com.obviro.nvsi.inventory.dap.model.type.PrinterSubPolicy;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class PrinterDAPTypeView
  extends DAPTypeView<PrinterDAP>
{
  private static final String MSG_CAT = "dap.view.editor.printer";
  private PrinterDAP modelDTO;
  /**
   * Holds an empty list until initDataModel swaps in the DTO's own sub-policy list.
   */
  private List<PrinterSubPolicy> model = Lists.newArrayList();
  /**
   * Either a newly built policy or a live element of the list, depending on whether the editor was
   * opened by addPolicy or by the edit button.
   */
  private PrinterSubPolicy modelForEdit;
  private BeanTableBuilder table;
  /**
   * Decides in applyAction whether modelForEdit must be appended; it is true only after addPolicy.
   */
  private boolean isAdding;
  /**
   * Must stay equal to the literal id used by getPopupEditor, getEditPanels and the showPanel
   * calls.
   */
  private static final String EDITOR_STACK_ID = "PrinterStackedEditor";
  /**
   * These attribute names are stored literally in attributeName, and each one also serves as its
   * own message key for the combo labels.
   */
  private static final String STATUS_ALL = "All";
  private static final String STATUS_ALARM = "Alarm_*";
  private static final String STATUS_PAGE_COUNT = "DDPrinter_CurrentPageCount";
  private static final String STATUS_TONER_BLACK = "DDPrtTonerD_PerLife-K";
  private static final String STATUS_TONER_CYAN = "DDPrtTonerD_PerLife-C";
  private static final String STATUS_TONER_MAGENTA = "DDPrtTonerD_PerLife-M";
  private static final String STATUS_TONER_YELLOW = "DDPrtTonerD_PerLife-Y";
  
  /**
   * Opening the editor resets viewClosed and marks the session as an add, so applyAction knows to
   * append.
   */
  public void addPolicy(ActionEvent e)
  {
    this.viewClosed = false;
    this.isAdding = true;
    this.modelForEdit = new PrinterSubPolicy();
    // Defaults for a new policy are attribute All, hourly 1008, daily 182, weekly 156 and
    // archiving on; nothing reaches the DTO until apply.
    this.modelForEdit.setAttributeName("All");
    this.modelForEdit.setHourlyRetention(1008L);
    this.modelForEdit.setDailyRetention(182L);
    this.modelForEdit.setWeeklyRetention(156L);
    this.modelForEdit.setArchive(true);
    this.viewController.showPanel("PrinterStackedEditor", getMsg().get("dap.view.editor.printer", new String[] { "add.title" }));
  }
  
  public void applyAction(ActionEvent e)
  {
    // An edited policy is already an element of the list, so appending it again would duplicate
    // it; only adds are inserted.
    if (this.isAdding) {
      this.modelDTO.getSubPolicies().add(this.modelForEdit);
    }
    this.viewClosed = true;
  }
  
  public void cancelAction(ActionEvent e)
  {
    // Only closes the view. During an edit, values the form already wrote into the list element
    // are kept.
    this.viewClosed = true;
  }
  
  private ButtonGroupBuilder getButtonPanel()
  {
    // The apply and cancel buttons resolve to applyAction and cancelAction through EL on the same
    // accessor.
    return Component.buttonGroup().enabledTopBorderLine(true).addApplyButton(EL.get(this.accessor, "applyAction")).addCancelButton(EL.get(this.accessor, "cancelAction")).noLeftMargin(true);
  }
  
  public PrinterDAP getData()
  {
    return this.modelDTO;
  }
  
  public List<PrinterSubPolicy> getModel()
  {
    return this.model;
  }
  
  public PrinterSubPolicy getModelForEdit()
  {
    return this.modelForEdit;
  }
  
  public PanelBuilder getPanel()
  {
    GridBuilder headerPanel = Component.grid().cols(2).widthPercent(Integer.valueOf(100)).colSpan(2).on(1, 0).colSpan(2).on(2, 0).add(Component.text().h5().value(getMsg().get("dap.view.editor.printer", new String[] { "title" }))).add(Component.grid().cols(2).style().floating(FloatType.RIGHT).end().add(Component.button(ButtonType.ADD).title(getMsg().get("dap.view.editor.printer", new String[] { "button.add" })).actionListener(EL.get(this.accessor, "addPolicy"))));
    
    // attributeName is bound twice: once shown through AttributeNameFunction, and once as an
    // 85-wide action column whose edit and delete buttons post to tableAction.
    this.table = Component.table().bean("printerDataTable").modelEL(EL.get(this.accessor, "model")).paginated(5).style(SkinType.DEFAULT).column("attributeName", getMsg().get("dap.view.editor.printer", new String[] { "attribute" }), new AttributeNameFunction()).column("hourlyRetention", getMsg().get("dap.view.editor.printer", new String[] { "retentionhours" })).column("dailyRetention", getMsg().get("dap.view.editor.printer", new String[] { "retentiondays" })).column("weeklyRetention", getMsg().get("dap.view.editor.printer", new String[] { "retentionweeks" })).column("archive", getMsg().get("dap.view.editor.printer", new String[] { "archive" }), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).column("attributeName", getMsg().get("dap.view.editor.printer", new String[] { "action" }), UserColumnFunctions.cellButtons(EL.get(this.accessor, "tableAction"), new UserColumnFunctions.TableCellButton.CellButton[] { UserColumnFunctions.TableCellButton.CellButton.EDIT, UserColumnFunctions.TableCellButton.CellButton.DELETE }), Integer.valueOf(85));
    
    PanelBuilder pnl = Component.panel().add(headerPanel).add(this.table);
    
    return pnl;
  }
  
  private PanelBuilder getPopupEditor()
  {
    // The combo is auto-sorted and labels each item with the message looked up by its raw
    // attribute name. The retention fields accept digits only and bind as Long, and every field
    // writes into modelForEdit.
    PanelBuilder pnl = Component.panel().id("PrinterStackedEditor").styleCSS("width:620px;height:420px;").style().padding(new int[] { 5 }).end().add(Component.panel().style().height(380).end().add(Component.formLayout().id("printerEditPanel").localization(getMsg(), "dap.view.editor.printer").columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(80).addField((AbstractInputBuilder)Component.comboSelection("attribute").autoSort().required(true).addItem("All", getMsg().get("All")).addItem("Alarm_*", getMsg().get("Alarm_*")).addItem("DDPrinter_CurrentPageCount", getMsg().get("DDPrinter_CurrentPageCount")).addItem("DDPrtTonerD_PerLife-K", getMsg().get("DDPrtTonerD_PerLife-K")).addItem("DDPrtTonerD_PerLife-C", getMsg().get("DDPrtTonerD_PerLife-C")).addItem("DDPrtTonerD_PerLife-M", getMsg().get("DDPrtTonerD_PerLife-M")).addItem("DDPrtTonerD_PerLife-Y", getMsg().get("DDPrtTonerD_PerLife-Y")).ve("value", EL.get(this.accessor, "modelForEdit.attributeName"), String.class)).addField((AbstractInputBuilder)Component.inputText("retentionhours").required(true).filterNumericOnly().ve("value", EL.get(this.accessor, "modelForEdit.hourlyRetention"), Long.class)).addField((AbstractInputBuilder)Component.inputText("retentiondays").required(true).filterNumericOnly().ve("value", EL.get(this.accessor, "modelForEdit.dailyRetention"), Long.class)).addField((AbstractInputBuilder)Component.inputText("retentionweeks").required(true).filterNumericOnly().ve("value", EL.get(this.accessor, "modelForEdit.weeklyRetention"), Long.class)).addField((AbstractInputBuilder)Component.checkbox("archive").ve("value", EL.get(this.accessor, "modelForEdit.archive"), Boolean.class)).end())).add(getButtonPanel());
    
    return pnl;
  }
  
  public Map<String, PanelBuilder> getEditPanels()
  {
    Map<String, PanelBuilder> map = Maps.newHashMap();
    // The key matches the id passed to showPanel so the controller finds this editor.
    map.put("PrinterStackedEditor", getPopupEditor());
    return map;
  }
  
  private void initDataModel()
  {
    // model becomes the DTO's list itself, not a copy, so changes made through the table appear in
    // the DTO at once.
    this.model = this.modelDTO.getSubPolicies();
  }
  
  /**
   * This form sets no view controller and keeps the placeholder list, so the table stays empty and
   * addPolicy or edit would dereference a null controller.
   */
  public void initialize(String accessor, boolean isNew, PrinterDAP model)
  {
    this.accessor = accessor;
    this.isNew = isNew;
    this.modelDTO = model;
  }
  
  public void initialize(String accessor, IDAPViewController stackController, boolean isNew, PrinterDAP model)
  {
    this.accessor = accessor;
    this.viewController = stackController;
    this.isNew = isNew;
    this.modelDTO = model;
    initDataModel();
  }
  
  public void tableAction(ActionEvent e)
  {
    // valueOf rejects an actionId that isn't a CellButton name with IllegalArgumentException;
    // parseInt rejects a non-numeric rowIndex.
    UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
    int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
    switch (buttonClicked)
    {
    case DELETE: 
      // Deleting takes effect on the shared list at once, with no apply step.
      this.model.remove(rowIndex);
      break;
    case EDIT: 
      this.viewClosed = false;
      this.isAdding = false;
      // The row's own object becomes modelForEdit, so the editor's bindings change it in place.
      this.modelForEdit = this.modelDTO.getSubPolicies().get(rowIndex);
      this.viewController.showPanel("PrinterStackedEditor", getMsg().get("dap.view.editor.printer", new String[] { "edit.title" }));
    }
  }
  
  public boolean isViewClosed()
  {
    return this.viewClosed;
  }
  
  // Shows the localized name of the row's attribute from the DAP message bundle.
  class AttributeNameFunction
    extends ColumnFunctions.ColumnView
  {
    AttributeNameFunction()
    {
      super(1);
    }
    
    public UIComponent apply(ColumnDescriptor col)
    {
      String mapName = "DAP";
      // The column argument isn't used. Each row's attributeName is looked up in the msgb entry
      // for type 'DAP', so a value such as DDPrinter_CurrentPageCount is shown through that bundle
      // rather than raw.
      String textEL = String.format("#{msgb.forType['%s'][dataItem.attributeName]}", new Object[] { mapName });
      UIComponent comp = Component.panel().add(Component.text().id("attributeName").ve("value", textEL, String.class)).build();
      
      return comp;
    }
  }
}
