/*
 * Shows a setup info panel that reports whether Perl is installed, as seen by the adaptive CLI
 * service. initialize must run before getComponent, getTitle or getDescription, because it loads
 * the message bundle and runs the check; before that, msg is null. The result is cached in hasPerl
 * and picks both the message shown and the value of isConfigured. There is nothing to edit, so
 * apply always succeeds.
 */
package com.obviro.netview.app.adaptivecli;

import com.obviro.netview.app.core.domain.SetupInfoPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

/**
 * Setup Information about Perl installation for Adaptive CLI
 * 
 * 
 */
public class CheckForPerl implements SetupInfoPanel<UIComponent> {
    public static final String PREF_KEY = "checkperl.settings";

    /**
     * Defaults to false, so the panel reports not configured until initialize has run.
     */
    private boolean hasPerl = false;
    private IMessages msg;

    @Override
    public UIComponent getComponent() {
        // The fixed 300 by 150 panel holds one HTML text whose message is chosen by the cached
        // check result.
        return Component.panel().size(300, 150)
                .add(Component.text().html()
                        .value(hasPerl ? msg.get("acli.perl.check.found")
                                : msg.get("acli.perl.check.not")))
                .build();
    }

    @Override
    public void initialize(String accessor) {
        msg = MessageFactory.loadByType("AC_Config");

        // The check runs once per initialize, so an installation made afterwards shows up only
        // after the panel is initialized again.
        hasPerl = ServiceFactory.get(IAdaptiveCLIService.class).checkForPerlInstallation();
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        return msg.get("acli.perl.check.title");
    }

    @Override
    public String getIcon() {
        return "/images/application/discovery.png";
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return hasPerl;
    }

    @Override
    public String getPrefKey() {
        return PREF_KEY;
    }

    @Override
    public void initDataModel() {
    }

    @Override
    public String getLoadingText() {
        return null;
    }
}
