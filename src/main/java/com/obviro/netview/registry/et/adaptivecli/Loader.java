/*
 * Registers the adaptive CLI configuration and run-history entities with the registry. register()
 * first sets up "AC_Config" with its message bundle, columns and binder module. It then sets up
 * "AC_RunHistory" with its context menu, columns and two column dependencies. The two nested
 * IColumnRegistrant classes build a fresh column list on each call, adding columns according to
 * the ViewContext they receive.
 */
package com.obviro.netview.registry.et.adaptivecli;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.google.common.collect.Lists;

import java.util.List;

@RegistryImport
public class Loader implements  IRegistryImporter, IACLIDefs
{
    @Override
    public void register()
    {
        registerACLI();
        registerACLIHistory();
    }

    private void registerACLIHistory()
    {
        
        // The locator is registered under the same "AC_RunHistory" key that it passes to its own
        // base constructor.
        Registry.register(RegistryType.CONTEXT_MENU, "AC_RunHistory", new ACLIHistoryMenuLocator());
        Registry.registerColumns("AC_RunHistory", new AdaptiveCLIHistoryColumns());
        
        // Neither dependency attribute appears in AdaptiveCLIHistoryColumns, so these
        // registrations are the only place they are tied to the entity.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "AC_RunHistory", 
                "AC_RunHistory_ActiveConfigOID");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "AC_RunHistory", 
                "AC_RunHistory_JobID");
        
    }

    private void registerACLI()
    {
        
        // Only "AC_Config" gets a bundle registration here; the history menu locator names the
        // same bundle through its constructor instead.
        Registry.register(RegistryType.MESSAGE_BUNDLE, "AC_Config", "localization.acli_messages");
        
        Registry.registerColumns("AC_Config", new AdaptiveCLIColumns());
       
        try {
            // The empty catch lets register() finish normally when a ConfigurationException
            // occurs, leaving the column registration above in place even if the script views and
            // permission checker were not bound.
            Factory.loadModules(new IModule[] { new ACLIModule() });
        } catch (ConfigurationException e) {
            // module loading failures are ignored
        }
    }

    static final class AdaptiveCLIColumns implements  IColumnRegistrant
    {
        @Override
        public List<ColumnDescriptor> apply(ViewContext vc)
        {
            // Five columns are always present, and only the name column gets a view function
            // (summary). FULL adds the export file and batch flag columns, so FULL yields 7
            // columns and every other context yields 5.
            List<ColumnDescriptor> imports = Lists.newArrayList();
            imports.add(ColumnDescriptor.create("AC_Config_Name")
            			.view(UserColumnFunctions.summary()));
            imports.add(ColumnDescriptor.create("AC_Config_Type"));
            imports.add(ColumnDescriptor.create("AC_Config_Description"));
            imports.add(ColumnDescriptor.create("AC_Config_LastRunDate"));
            imports.add(ColumnDescriptor.create("AC_Config_TargetType"));
            if (vc == ViewContext.FULL) {
                imports.add(ColumnDescriptor.create("AC_Config_ExportFile"));
                imports.add(ColumnDescriptor.create("AC_Config_IsBatchEnabled"));

            }
            return imports;
        }

    }
    
    static final class AdaptiveCLIHistoryColumns implements  IColumnRegistrant
    {
        @Override
        public List<ColumnDescriptor> apply(ViewContext vc)
        {
            // Four base columns are always present; only Type and Status get a width. FULL and
            // SUMMARY add the same two width-100 columns, giving 6 columns, while any other
            // context gets 4.
            List<ColumnDescriptor> imports = Lists.newArrayList();
            imports.add(ColumnDescriptor.create("AC_RunHistory_DeviceOID"));
            imports.add(ColumnDescriptor.create("AC_RunHistory_RunDate"));
            imports.add(ColumnDescriptor.create("AC_RunHistory_Type").width(100));
            imports.add(ColumnDescriptor.create("AC_RunHistory_Status").width(100));
            
            if (vc == ViewContext.FULL) {
                imports.add(ColumnDescriptor.create("AC_RunHistory_ResultVersion").width(100));
                imports.add(ColumnDescriptor.create("AC_RunHistory_UserOID").width(100));
            } else if (vc == ViewContext.SUMMARY) {
                imports.add(ColumnDescriptor.create("AC_RunHistory_ResultVersion").width(100));
                imports.add(ColumnDescriptor.create("AC_RunHistory_UserOID").width(100));

            }
            
            return imports;
        }

    }
}
