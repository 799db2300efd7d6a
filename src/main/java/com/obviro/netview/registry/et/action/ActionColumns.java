/*
 * Builds the column list for task definition (RC-TaskDef) views: four columns in every view
 * context, plus four more appended only when the context is ViewContext.FULL.
 */
package com.obviro.netview.registry.et.action;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.google.common.collect.Lists;

import java.util.List;

public final class ActionColumns implements IColumnRegistrant, IActionDefs {
   
   @Override
   public List<ColumnDescriptor> apply(final ViewContext vc) {
      final List<ColumnDescriptor> imports = Lists.newArrayList();
      // Only the name column gets a view function, UserColumnFunctions.summary(); every other
      // column here is created with no view function set.
      imports.add(ColumnDescriptor.create("RC-TaskDef_Name")
            .view(UserColumnFunctions.summary()));
      imports.add(ColumnDescriptor.create("RC-TaskDef_Family"));
      imports.add(ColumnDescriptor.create("RC-TaskDef_TargetType")); 
      imports.add(ColumnDescriptor.create("RC-TaskDef_Description"));
      
      // extra columns only in the full view
      if (vc == ViewContext.FULL) {
         // FULL therefore yields eight columns in this order, while any other context yields only
         // the first four.
         imports.add(ColumnDescriptor.create("RC-TaskDef_WebServiceID"));
         imports.add(ColumnDescriptor.create("RC-TaskDef_AccessLevel"));
         imports.add(ColumnDescriptor.create("RC-TaskDef_DeploymentState"));
         imports.add(ColumnDescriptor.create("RC-TaskDef_GroupSupport"));
      }
      return imports;
   }
   
}
