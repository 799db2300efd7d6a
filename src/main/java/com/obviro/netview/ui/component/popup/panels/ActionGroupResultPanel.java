/*
 * Shows the per-target results of an action group run: a combo box lists the actions, a table
 * lists the targets of the selected action with a success icon and name, and a read-only text area
 * shows the output of the chosen target. The constructor registers the panel under CID and builds
 * the model at once. EL bindings on CID then read getModel for the table and getResult for the
 * text area. Choosing another action (actionSelectionChanged) refills the shared model list in
 * place. Selecting a row (rowSelectionChange) sets currentResult, the text that the text area
 * displays.
 */
package com.obviro.netview.ui.component.popup.panels;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ActionGroupResultPanel implements ICustomComponent<UIComponent>, RowSelectionListener {

   /**
    * Registry key; every EL expression in this panel resolves against it.
    */
   static final String CID = "ActionGroupResPnlView";
   
   private static final String MSG_CAT = "actiongroup.execute.result";
   private IMessages msg = MessageFactory.load("localization.rctask"); 

   List<ActionGroupExecutionResult> results;
   List<ActionExecResult> model;
   String currentResult;
   boolean isInitial;
   List<SelectItem> actionItems;
   Map<String, BeanSummary> summary;
   /**
    * Insertion-ordered, so the combo items keep the order of the results list.
    */
   Map<String, ActionGroupExecutionResult> actionItemsMap;
   AbstractTableBuilder<?> targetsTable;
   String currentActionSelection;

   public ActionGroupResultPanel(List<ActionGroupExecutionResult> results) {
      // Registering before the model is built lets the EL bindings find this instance as soon as
      // the component renders.
      ComponentRegistry.register(CID, this);
      this.results = results;
      initModel();
   }

   private void initModel() {
      if (results != null) {
         summary = NVManager.getInstance().getSummary();
         // Map each action name to its execution result; repeated action names
         // get a numbered suffix so every result keeps its own entry
         actionItemsMap = Maps.newLinkedHashMap();
         
         for (ActionGroupExecutionResult ar : results) {
            // Repeated action names get a numbered key, so each result stays selectable; e.g. two
            // "Ping" results become "Ping" and "Ping (2)".
            if (actionItemsMap.containsKey(ar.getActionName())) {
               String newActionName = getNumberedActionName(ar.getActionName(), actionItemsMap);
               actionItemsMap.put(newActionName, ar);
            } else {
               actionItemsMap.put(ar.getActionName(), ar);
            }
         }

         // Create a select item list from the action items -> ActionNames
         actionItems = Lists.newArrayList();
         // Each item uses the map key as both its value and its label, and actionSelectionChanged
         // looks that value up again in actionItemsMap.
         for (String ar : actionItemsMap.keySet()) {
            actionItems.add(new SelectItem(ar, ar));
         }

         // Set the current action selection to the first item in the list
         currentActionSelection = (String) actionItems.get(0).getValue();

         // Set the result model list to the first result
         model = Lists.newArrayList();
         // The initial table content is the first result's per-target values, matching the first
         // combo item.
         model.addAll(results.get(0).getResults().values());

         // The initial view has no result. Get it from the result model
         if (CollectionUtils.isNotEmpty(model)) {
            Collections.sort(model, new AlphaComparator<ActionExecResult>() {
               @Override
               protected String getValue(ActionExecResult obj) {
                  // The target's display name comes from the NVManager summary map, keyed by
                  // target oid. The "0"/"1" prefix groups successes ahead of failures under a text
                  // ordering; e.g. a succeeded "core1" gives "0core1" and a failed "alpha" gives
                  // "1alpha".
                  String name = summary.get(obj.getTargetOid()).getName();
                  return obj.isSuccess() ? "0" + name : "1" + name;
               }
            });
            // Shows the output of the first sorted target, the row that selectFirstRow highlights.
            currentResult = model.get(0).getResult();
         }
      }
      
   }

   private String getNumberedActionName(String actionName, Map<String, ActionGroupExecutionResult> actionItemsMap) {
      // Numbering starts at 2 and climbs until a free key is found: with "Ping" and "Ping (2)"
      // already present, i=2 is taken and "Ping (3)" is returned.
      int i = 2;
      while (true) {
         String incrementedName = String.format("%s (%d)", actionName, i);
         if (!actionItemsMap.containsKey(incrementedName)) {
            return incrementedName;
         }
         i++;
      }
   }

   @Override
   public UIComponent getComponent() {
      PanelBuilder root = panel().styleCSS("min-width:700px; width:100%;");

      // Create an actions select menu
      PanelBuilder selectionPanel = panel().style().margin(5, 0, 5, 5).end()
               .add(label().style().margin(0, 5, 5, 0).end().value(msg.get(MSG_CAT, "actions")))
               .add(comboSelection("actionCombo").style().widthPercent(30).end()
                        .onChange(EL.get(CID, "actionSelectionChanged"), true)
                        .addItems(actionItems)
                        .value(results.get(0).getActionId()));

      // The builder is kept in a field so actionSelectionChanged can reset its selection.
      this.targetsTable = buildTable();
      UIComponent textArea;

      // The result table and actions menu
      root.add(panel().style().height(510).margin(10, 0, 0, 0).end()
               .add(selectionPanel)
               .add(panel().style().floating(FloatType.LEFT).widthPercent(30).end().add(this.targetsTable))
               .add(panel().style().floating(FloatType.RIGHT).widthPercent(69).end()
                        .add(textArea = textarea().styleCSS("width:99%; height:500px;color:black;font-family:monospace; font-size:12px;overflow:auto;").resizble(false)
                                 .ve("value", EL.get(CID, "result"), String.class).build())));

      // Set after build, through the component's attribute map, so the output shown cannot be
      // edited.
      textArea.getAttributes().put("readonly", true);

      return root.build();
   }

   AbstractTableBuilder<?> buildTable() {

      // The table shows 19 rows per page with single selection and no sorting. It reads its rows
      // through the EL binding to getModel, and row clicks go to rowSelectionChange. The column
      // keys "success" and "targetOid" are ActionExecResult properties.
      AbstractTableBuilder<?> table = table().bean("tgtResultTblId").style().padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()
               .paginated(19).sort(false).multiSelection(false)
               .selectFirstRow().rowSelectListener(this)
               .column(ColumnDescriptor.create("success", true).titleOverride(" ", "Status")
                        .view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).width(30))
               .column("targetOid", "Target Name", UserColumnFunctions.summary("targetOid").textOnly())
               .modelEL(EL.get(CID, "model"));

      return table;
   }

   /**
    * Change results for selected action group.
    * @param e
    */
   public void actionSelectionChanged(ValueChangeEvent e) {
      String actionSelection = String.valueOf(e.getNewValue());
      // Nothing happens when the same action is chosen again, so the current selection and output
      // stay put.
      if (actionSelection != null && !StringUtils.equals(currentActionSelection, actionSelection)) {
         currentActionSelection = actionSelection;
         // The selection is reset before the model is refilled, so the first row is again the
         // selected one.
         targetsTable.selectionManager().clear();
         targetsTable.selectionManager().selectFirstRow();
         // The list is refilled rather than replaced, so the table's EL binding keeps pointing at
         // the same object.
         model.clear();
         model.addAll(actionItemsMap.get(actionSelection).getResults().values());
         System.out.println("Model Size = " + model.size());
         // If the selected action has no target results, no output is shown.
         currentResult = model.isEmpty() ? null : model.get(0).getResult();
      }
   }

   public List<ActionExecResult> getModel() {
      return model;
   }

   public String getResult() {
      return currentResult;
   }

   public void setResult(String result) {
      // unused
   }

   @Override
   public void rowSelectionChange(SelectionEvent e) {
      // Starts from an empty string, so a deselection or a failed lookup clears the text area.
      currentResult = "";
      try {
         if (e.isRowSelected() && !e.isMultipleSelection()) {
            // The selected row index is used directly as an index into model.
            ActionExecResult res = model.get(e.getSelectedRow());
            if (res != null) {
               currentResult = res.getResult();
            }
         }
      } catch (Throwable t) {
         // Any failure is shown to the user through Notify instead of being thrown to the table.
         Notify.getInstance().error("Exception showing target results: " + t.getMessage());
      }
   }
}
