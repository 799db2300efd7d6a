/*
 * Registers the column layout for the RC_LicenseLog summary view with the registry. register
 * passes a ColumnImporter to Registry.registerColumns; when called with a view context, the
 * importer returns seven column descriptors for SUMMARY and null for any other context. The
 * subscription URL column is drawn by URLColumn, which turns each cell value into a blue link that
 * opens the value in a new window through window.open, with the tooltip taken from the
 * localization.messages bundle.
 */
package com.obviro.netview.registry.et.licenselog;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.redcell.interfaces.licenselog.ILicenseLogDefs;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

/***********************************************************************
 * 
 * The <code>Loader</code> class is responsible for 
 * registering the components needed to display data
 * on the screen.
 * 
 ***********************************************************************/
@RegistryImport
public class Loader implements IRegistryImporter, ILicenseLogDefs {

    protected static final Log LOG = LogFactory.getLog(Loader.class);

    /*************************************************************
     * 
     *  defines a column view that shows the column value as a
     *  link which opens that value in a new browser window.
     *          
     *************************************************************/
    static class URLColumn extends ColumnFunctions.ColumnView {
        IMessages msg;
        {
            // Runs for each new URLColumn, so every instance loads its own message set for the
            // link tooltip.
            msg = MessageFactory.load("localization.messages");
        }
        int uniqueIndex;

        URLColumn() {
            super(0);
        }

        /**
         * Uses the same getELValue(col) expression twice: once as the link text through
         * ve("value"), and once spliced between single quotes as the first argument of window.open
         * in the onclick script; the link is immediate and partialSubmit, and the panel that wraps
         * it is the returned component.
         */
        @Override
        public UIComponent apply(ColumnDescriptor col) {

            // Build a JS string which will be used to call window.open()
            // upon clicking the link.
            String clickString = "window.open('" + 
                    getELValue(col) + 
                    "','_blank','location=no,toolbar=no,statusbar=no,menubar=no');";
            
            // The click string is built whether or not debug is on; only the log call is skipped.
            if (LOG.isDebugEnabled()) {
                LOG.debug("click string = " + clickString);
            }
            
            // build a link UI component and return it.
            return Component.panel()
                    .add(Component.link().immediate(true)
                    .partialSubmit(true)
                    .ve("value", getELValue(col), String.class)
                    .ve("onclick", clickString, String.class)
                    .style().color(WebColor.BLUE)
                    .end()
                    .title(msg.get("licenselog.tooltip"))  
                ).build();
        }
    }

    /** <code>ColumnImporter</code> class is responsible 
     *  for defining the columns that are to be displayed.
     */
    static final class ColumnImporter implements IColumnRegistrant {

        @Override
        public List<ColumnDescriptor> apply(ViewContext vc) {
            // Only the summary context gets columns, and the list is built fresh on each call, so
            // a caller that changes it does not affect later calls.
            if (vc == ViewContext.SUMMARY) {
                List<ColumnDescriptor> cd = Lists.newArrayList();
                // The type and status columns get fixed widths of 90 and 65; the other columns set
                // no width here.
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_type").width(90));
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_licenseName"));
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_licenseStatus").width(65));
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_description"));                       
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_licenseRegistrationDate"));                                              
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_licenseExpirationDate"));                       
                // Each call attaches a new URLColumn to the subscription URL column, so its value
                // renders as the window-opening link.
                cd.add(ColumnDescriptor.create("com.obviro.redcell.licenselog.LicenseLog_subscriptionUrl").view(new URLColumn()));
                
                return cd;
            } else {
                // Callers receive null, not an empty list, for SELECTION or any context other than
                // SUMMARY.
                return null;
            }
        }
    }

    /**********************************************************************
     * 
     * <code>register</code> method registers all constituent 
     * parts that make up the module.
     * 
     **********************************************************************/
    @Override
    public void register() {
        // Registers the importer under the RC_LicenseLog key; no columns are built here, since
        // ColumnImporter.apply runs only when it is called with a view context.
        Registry.registerColumns("RC_LicenseLog", new ColumnImporter());
   }
}
