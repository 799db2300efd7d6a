/*
 * Edits the list of job-status sub-policies held by a JobStatusDAP. getPanel builds a header with
 * an add button and a paginated table over model, and getEditPanels supplies the stacked editor
 * form bound to modelForEdit. addPolicy and the table's edit button fill modelForEdit and ask the
 * view controller to show that editor; applyAction appends a new entry and closes, and
 * cancelAction only closes. After the four-argument initialize, model is the DTO's own sub-policy
 * list, so deletes and edits change the DTO directly. addPolicy and tableAction use viewController
 * and model, so they need the four-argument initialize first.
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
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.dap.model.type.JobStatusDAP;
import com.obviro.nvsi.inventory.dap.model.type.JobStatusSubPolicy;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class JobStatusDAPTypeView
  extends DAPTypeView<JobStatusDAP>
{
  /**
   * This is the same message category that is passed as a literal in every getMsg().get call
   * below.
   */
  private static final String MSG_CAT = "dap.view.editor.jobstatus";
  private JobStatusDAP modelDTO;
  /**
   * Starts as an empty list so the table binding has rows to read even before initDataModel
   * replaces it with the DTO's list.
   */
  private List<JobStatusSubPolicy> model = Lists.newArrayList();
  /**
   * The sub-policy the stacked editor's fields write into: a fresh object while adding, or the
   * list's own element while editing.
   */
  private JobStatusSubPolicy modelForEdit;
  private BeanTableBuilder reportTable;
  /**
   * Tells applyAction whether modelForEdit still has to be appended; editing sets it to false
   * because the edited object is already in the list.
   */
  private boolean isAdding;
  /**
   * Matches the literal panel id used by getPopupEditor, getEditPanels and both showPanel calls;
   * changing one without the others breaks the lookup of the editor.
   */
  private static final String EDITOR_STACK_ID = "JobStatusStackedEditor";
  private static final String OIDKEY = "OIDKEY";
  /**
   * These codes are offered by the editor combo, and StatusViewFunction compares against the same
   * literal numbers, so both places must change together.
   */
  private static final int STATUS_ALL = -2;
  private static final int STATUS_CANCELLED = 2;
  private static final int STATUS_FAILED = -1;
  private static final int STATUS_SUCCESSFUL = 1;
  private static final int STATUS_UNKNOWN = 0;
  
  /**
   * Builds a new sub-policy with defaults of all statuses, retain count 30 and archiving on; it
   * stays outside the list until applyAction runs.
   */
  public void addPolicy(ActionEvent e)
  {
    this.isAdding = true;
    this.viewClosed = false;
    this.modelForEdit = new JobStatusSubPolicy();
    this.modelForEdit.setStatus(STATUS_ALL);
    this.modelForEdit.setRetainCount(30);
    this.modelForEdit.setArchive(true);
    this.viewController.showPanel("JobStatusStackedEditor", getMsg().get("dap.view.editor.jobstatus", new String[] { "add.title" }));
  }
  
  public void applyAction(ActionEvent e)
  {
    // Only a new entry is appended. An edited entry was taken from the same list, so the values
    // the form wrote into it are already there.
    if (this.isAdding) {
      this.modelDTO.getSubPolicies().add(this.modelForEdit);
    }
    // isViewClosed reports this flag; it is set on both apply and cancel.
    this.viewClosed = true;
  }
  
  public void cancelAction(ActionEvent e)
  {
    // Nothing is undone here. During an edit, values already bound into modelForEdit remain on the
    // list element.
    this.viewClosed = true;
  }
  
  private ButtonGroupBuilder getButtonPanel()
  {
    return Component.buttonGroup().enabledTopBorderLine(true).addApplyButton(EL.get(this.accessor, "applyAction")).addCancelButton(EL.get(this.accessor, "cancelAction")).noLeftMargin(true);
  }
  
  public JobStatusDAP getData()
  {
    return this.modelDTO;
  }
  
  public List<JobStatusSubPolicy> getModel()
  {
    return this.model;
  }
  
  public JobStatusSubPolicy getModelForEdit()
  {
    return this.modelForEdit;
  }
  
  public PanelBuilder getPanel()
  {
    // The add button posts to addPolicy through the EL expression built from the accessor.
    GridBuilder headerPanel = Component.grid().cols(2).widthPercent(Integer.valueOf(100)).colSpan(2).on(1, 0).colSpan(2).on(2, 0).add(Component.text().h5().value(getMsg().get("dap.view.editor.jobstatus", new String[] { "title" }))).add(Component.grid().cols(2).style().floating(FloatType.RIGHT).end().add(Component.button(ButtonType.ADD).title(getMsg().get("dap.view.editor.jobstatus", new String[] { "button.add" })).actionListener(EL.get(this.accessor, "addPolicy"))));
    
    // The status property backs two columns: the first shows its label through StatusViewFunction,
    // and the second, 85 wide, only hosts the edit and delete buttons, which post to tableAction.
    this.reportTable = Component.table().bean("jobStatusTable").modelEL(EL.get(this.accessor, "model")).paginated(5).style(SkinType.DEFAULT).column("status", getMsg().get("dap.view.editor.jobstatus", new String[] { "status" }), new StatusViewFunction()).column("retainCount", getMsg().get("dap.view.editor.jobstatus", new String[] { "retention" })).column("archive", getMsg().get("dap.view.editor.jobstatus", new String[] { "archive" }), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).column("status", getMsg().get("dap.view.editor.jobstatus", new String[] { "action" }), UserColumnFunctions.cellButtons(EL.get(this.accessor, "tableAction"), new UserColumnFunctions.TableCellButton.CellButton[] { UserColumnFunctions.TableCellButton.CellButton.EDIT, UserColumnFunctions.TableCellButton.CellButton.DELETE }), Integer.valueOf(85));
    
    PanelBuilder pnl = Component.panel().add(headerPanel).add(this.reportTable);
    
    return pnl;
  }
  
  private PanelBuilder getPopupEditor()
  {
    // The form offers the five status codes in a required combo, a numeric-only retention field
    // and an archive checkbox, all bound to modelForEdit's properties, with the apply and cancel
    // buttons below.
    PanelBuilder pnl = Component.panel().id("JobStatusStackedEditor").styleCSS("width:650px;height:420px;").style().padding(new int[] { 5 }).end().add(Component.panel().style().height(380).end().add(Component.formLayout().id("jobStatusEditPanel").localization(getMsg(), "dap.view.editor.jobstatus").columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(90).addField((AbstractInputBuilder)Component.comboSelection("status").required(true).addItem(Integer.valueOf(STATUS_ALL), getMsg().get("dap.view.editor.jobstatus", new String[] { "type.all" })).addItem(Integer.valueOf(STATUS_CANCELLED), getMsg().get("dap.view.editor.jobstatus", new String[] { "type.cancelled" })).addItem(Integer.valueOf(STATUS_FAILED), getMsg().get("dap.view.editor.jobstatus", new String[] { "type.failed" })).addItem(Integer.valueOf(STATUS_SUCCESSFUL), getMsg().get("dap.view.editor.jobstatus", new String[] { "type.successful" })).addItem(Integer.valueOf(STATUS_UNKNOWN), getMsg().get("dap.view.editor.jobstatus", new String[] { "type.unknown" })).ve("value", EL.get(this.accessor, "modelForEdit.status"), Integer.class)).addField((AbstractInputBuilder)Component.inputText("retention").required(true).filterNumericOnly().ve("value", EL.get(this.accessor, "modelForEdit.retainCount"), Integer.class)).addField((AbstractInputBuilder)Component.checkbox("archive").ve("value", EL.get(this.accessor, "modelForEdit.archive"), Boolean.class)).end())).add(getButtonPanel());
    
    return pnl;
  }
  
  public Map<String, PanelBuilder> getEditPanels()
  {
    Map<String, PanelBuilder> map = Maps.newHashMap();
    // The key must equal the id given to showPanel so the controller can find this editor.
    map.put("JobStatusStackedEditor", getPopupEditor());
    return map;
  }
  
  private void initDataModel()
  {
    // Aliases the DTO's list instead of copying it, so table deletions and applyAction's append
    // affect the same list.
    this.model = this.modelDTO.getSubPolicies();
  }
  
  /**
   * Unlike the four-argument form, this leaves viewController unset and does not point model at
   * the DTO's list.
   */
  public void initialize(String accessor, boolean isNew, JobStatusDAP model)
  {
    this.accessor = accessor;
    this.isNew = isNew;
    this.modelDTO = model;
  }
  
  public void initialize(String accessor, IDAPViewController stackController, boolean isNew, JobStatusDAP model)
  {
    this.accessor = accessor;
    this.viewController = stackController;
    this.isNew = isNew;
    this.modelDTO = model;
    initDataModel();
  }
  
  public void tableAction(ActionEvent e)
  {
    // Enum.valueOf throws IllegalArgumentException if actionId is not a CellButton name, and
    // parseInt throws NumberFormatException for a non-numeric rowIndex.
    UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
    int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
    switch (buttonClicked)
    {
    case DELETE: 
      // Removes by position from the aliased list, so the row is deleted from the DTO immediately,
      // without apply.
      this.model.remove(rowIndex);
      break;
    case EDIT: 
      this.isAdding = false;
      this.viewClosed = false;
      // Editing works on the list's own object rather than a copy, which is why applyAction only
      // has to close the view.
      this.modelForEdit = this.modelDTO.getSubPolicies().get(rowIndex);
      this.viewController.showPanel("JobStatusStackedEditor", getMsg().get("dap.view.editor.jobstatus", new String[] { "edit.title" }));
    }
  }
  
  public boolean isViewClosed()
  {
    return this.viewClosed;
  }
  
  // Shows the label matching the row's numeric job status.
  class StatusViewFunction
    extends ColumnFunctions.ColumnView
  {
    StatusViewFunction()
    {
      super(1);
    }
    
    public UIComponent apply(ColumnDescriptor col)
    {
      // Adds one text per known code, each rendered only when the cell's EL value equals that
      // code. For example, a value of -1 renders only "Failed", and a value outside the five codes
      // renders an empty panel. The labels are fixed English strings, not bundle entries.
      UIComponent comp = Component.panel().add(Component.text().ve("rendered", String.format("#{%s == -2}", new Object[] { getELValue(col, true) }), Boolean.class).value("All")).add(Component.text().ve("rendered", String.format("#{%s == 2}", new Object[] { getELValue(col, true) }), Boolean.class).value("Cancelled")).add(Component.text().ve("rendered", String.format("#{%s == -1}", new Object[] { getELValue(col, true) }), Boolean.class).value("Failed")).add(Component.text().ve("rendered", String.format("#{%s == 1}", new Object[] { getELValue(col, true) }), Boolean.class).value("Successful")).add(Component.text().ve("rendered", String.format("#{%s == 0}", new Object[] { getELValue(col, true) }), Boolean.class).value("Unknown"))
        .build();
      
      return comp;
    }
  }
  
  /**
   * Wraps a string in a new single-entry map under the key "OIDKEY" on each call.
   */
  static final IFunction<String, Map<String, String>> TO_MAP = new IFunction<String, Map<String, String>>()
  {
    public Map<String, String> apply(String from)
    {
      Map<String, String> map = new HashMap<>();
      map.put("OIDKEY", from);
      return map;
    }
  };
}
