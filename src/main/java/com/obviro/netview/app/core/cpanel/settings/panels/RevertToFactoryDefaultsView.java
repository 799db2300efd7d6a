/*
 * Shows a label, a red warning and a button, whose action listener is bound by EL to
 * executeRevertToFactoryDefaults on this registered instance. That action runs the
 * revert-to-defaults step of every discovered branding class and reports the result through
 * Notify. There is no data model, so the init and save hooks do nothing.
 */
package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.indexer.Index;
import com.obviro.indexer.IndexItem;
import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.branding.DefaultBranding;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvcore.app.IActionRunner;
import com.obviro.nvcore.config.annotations.OnBranding;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Settings page to enable User to revert configuration to Factory Defaults
 */
public class RevertToFactoryDefaultsView implements IAppSettingsPanel {
    protected static final Log LOG = LogFactory.getLog(RevertToFactoryDefaultsView.class);
    private static final String CID = "RevertToFactoryDefaults";
    private static final String MSG_CAT = "cp.app.settings.factorydefaults";
    private IMessages msg = MessageFactory.loadAppBundle();

    @Override
    public UIComponent getComponent() {
        // Registration under CID lets the button's EL action listener resolve to this instance.
        ComponentRegistry.register(CID, this);

        return Component.panel().add(
                Component.label().value(msg.get(MSG_CAT, "label"))
        ).add(
                Component.label().underline().color(WebColor.RED).value(msg.get(MSG_CAT, "warning"))
        ).add(
                Component.button().title(msg.get(MSG_CAT, "button"))
                        .image(ButtonImageType.ALERT, msg.get(MSG_CAT, "button"))
                        .actionListener(EL.get(CID, "executeRevertToFactoryDefaults"))
        ).build();
    }

    @Override
    public Category getCategory() {
        return Category.UI;
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, 0);
    }

    @Override
    public boolean isPermitted() {
        // Unboxes to true, so the panel is permitted for everyone.
        return Boolean.TRUE;
    }

    @Override
    public void initDataModel(AppSettings appSettings) {
        // No need to initialize data Model since this will be direct execution from commandButton
    }

    @Override
    public void saveToModel(AppSettings appSettings) throws Exception {
        // No need to save model since this will be direct execution from commandButton
    }

    @Override
    public void postSave() {

    }

    /**
     * Collects the indexed OnBranding classes keyed by class name, so duplicate names collapse.
     * DefaultBranding is dropped when any other branding exists: {Default, Custom} runs only
     * Custom, while {Default} alone runs Default. Each class is created with its no-arg
     * constructor, cast to IActionRunner and run with REVERT_TO_DEFAULTS, in HashMap order. The
     * first false result throws, which stops the remaining runs.
     */
    public void executeRevertToFactoryDefaults(ActionEvent evt) {
    	LOG.info("Reverting layouts to factory defaults");
    	try
    	{
    		boolean success = false;
    		Map<String,IndexItem<OnBranding,?>> brandingMap = new HashMap<String,IndexItem<OnBranding,?>>();
    		for(IndexItem<OnBranding,?> branding : Index.load(OnBranding.class, Void.class))
    		{
    			brandingMap.put(branding.className(),branding);
    		}
    		if(LOG.isDebugEnabled())LOG.debug("Branding classes: "+brandingMap.keySet());
    		// The size check keeps DefaultBranding when it is the only branding found.
    		if(brandingMap.containsKey(DefaultBranding.class.getName().toString()) && brandingMap.size()>1)
    		{
    			brandingMap.remove(DefaultBranding.class.getName().toString());
    		}
    		for(IndexItem<OnBranding,?> branding : brandingMap.values())
    		{
    			Class clazz = Class.forName(branding.className());
    			if(LOG.isDebugEnabled())LOG.debug("Running branding for class: "+branding.className());
    			IActionRunner brandingImpl =  (IActionRunner) clazz.newInstance();
    			success = brandingImpl.run(ActionRunnerType.REVERT_TO_DEFAULTS);
    			if(!success)
    			{
    				throw new Exception("Error occurred. Please see web server log for more details.");
    			}
    		}
    		// Reached only after every remaining branding returned true.
    		Notify.getInstance().success(msg.fetch(MSG_CAT + ".execute"));
    	}
    	catch(Throwable t)
    	{
    		LOG.error("Error reverting layouts to factory defaults: "+t.getMessage());
    		t.printStackTrace();
    		Notify.getInstance().error(t.getMessage());
    	}
    }
}
