/*
 * Builds the preferences screen for the current portlet. getView first loads the portlet's summary
 * view through init, then reuses or creates the root panel, empties it and lets createPreferences
 * fill it. In a multi-domain context the screen is a form with an authentication-domain combo and
 * a Save button wired to the submit expression; otherwise it is a single notice label. Every input
 * is bound through getFieldValueEL to a keyed entry of the portletPreference expression, so
 * submitted values land under the preference's name.
 */
package com.obviro.netview.controllers;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.exceptions.InvalidPortletException;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.portlet.PrefAttribute;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.ext.HtmlPanelGroup;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Controller managing the NetView preferences
 */
@Controller(name = "nvPreferences", scope = Scope.REQUEST, startup = false)
public class NVPreferences {

    /**
     * Action expression run by the Save button, which getAuthentication adds only when asked to
     * show buttons.
     */
    private static final String SUBMIT_EL = "#{portletPreferencesForm.submit}";

    HtmlPanelGroup root;
    IPortletView portlet;

    /**
     * Loads the summary view only once per instance; an unknown view key surfaces as
     * InvalidPortletException, which getView turns into an error label.
     */
    private void init() throws InvalidPortletException {
        if (this.portlet == null) {
            this.portlet = PortletUtil.getPortletSummaryView(ContextUtil.getPortletVK());
        }
    }

    public HtmlPanelGroup getView() {
        try {
            init();
        } catch (InvalidPortletException e) {
            this.root = Component.panel().add(Component.label().error().value(e.getMessage())).build();
            return this.root;
        }

        // A panel given through setView or by an earlier call is kept and only emptied, so
        // repeated calls rebuild its content without piling up children.
        if (this.root == null) {
            this.root = Component.panel().build();
        } else {
            // remove the existing panel so that a new one can be built 
            this.root.getChildren().clear();
        }

        createPreferences();

        return this.root;
    }

    protected void createPreferences() {
        this.portlet.getPreferences();

        boolean multi = NVContext.getCurrent().isMultiDomain();

        // Only a multi-domain context gets the authentication-domain form; the call passes true so
        // the Save button is included.
        if (multi) {
            this.root.getChildren().add(Component.form().add(getAuthentication(true)).build());
        } else {
            this.root.getChildren().add(Component.label().value("There are currently no preferences for this Portlet").build());
        }
    }

    /**
     * Maps each attribute by type, BOOLEAN to a checkbox, OPTIONS to a combo and any other type to
     * a text input, and lays them out beside their labels in a grid using the WIDTH_150 label
     * style, under the hook's title.
     */
    protected HtmlPanelGroup buildFormPanel(PreferenceHook hook) {
        GridPresenter grid = GridPresenter.create().labelWidth(GridPresenter.LabelStyle.WIDTH_150);
        for (PrefAttribute attr : hook.getAttributes()) {
            UIComponent component = null;

            switch (attr.getType()) {
                case BOOLEAN:
                    component = getBoolean(attr);
                    break;
                case OPTIONS:
                    component = getOptions(attr);
                    break;
                default:
                    component = getText(attr);
                    break;
            }
            grid.add(attr.getLabel(), component);
        }

        return Component.panel()
                .add(Component.grid().cols(1)
                        .add(Component.label().largefont().underline().value(hook.getTitle()))
                ).add(grid.getComponent()).build();
    }

    // returns the auth selection panel
    private UIComponent getAuthentication(boolean showButtons) {
        List<IAuthentication> auths = Factory.<IAuthProvider>getInstance(IAuthProvider.class).getAuthentication();

        // The chosen domain is stored under the key that Preferences.getDomainKey(null) gives, and
        // each authentication becomes one item whose value is its instance id turned into a
        // string.
        ComboSelectBuilder combo = Component.comboSelection("authSelId").ve("value", getFieldValueEL(Preferences.getDomainKey(null)), String.class);
        for (IAuthentication auth : auths) {
            combo.addItem(auth.getInstanceId() + "", auth.getName());
        }

        return (Component.panel().style().margin(5, 0, 5, 5).end())
                .add(
                        Component.grid().cols(2)
                        .add(Component.image().imagePath("/images/application/auth48.png"))
                        .add(
                                Component.panel().style().margin(Corner.LEFT, 5).end()
                                .add(Component.label().value("Please select the Authentication domain for this Portlet..."))
                                .add(
                                        Component.grid().cols(2)
                                                .add(combo)
                                ).add(
                                        showButtons,
                                        Component.button().id("authButton").title("Save").style().margin(Corner.LEFT, 5).end()
                                        .actionListener(SUBMIT_EL)
                                )
                        )
                ).build();
    }

    // inputtext
    private UIComponent getText(PrefAttribute attr) {
        return Component.inputText(attr.getAttribute()).ve("value", getFieldValueEL(attr.getAttribute()), String.class).build();
    }

    // combobox
    private UIComponent getOptions(PrefAttribute attr) {
        ComboSelectBuilder builder = Component.comboSelection(attr.getAttribute()).ve("value", getFieldValueEL(attr.getAttribute()), String.class);
        for (String[] o : attr.getOptions()) {
            // Each option pair goes in reversed: o[1] takes the place where the domain combo puts
            // the instance id, and o[0] the place of the name.
            builder.addItem(o[1], o[0]);
        }

        return builder.build();
    }

    // checkbox
    private UIComponent getBoolean(PrefAttribute attr) {
        return Component.checkbox(attr.getAttribute()).ve("value", getFieldValueEL(attr.getAttribute()), Boolean.class).build();
    }

    private String getFieldValueEL(String name) {
        // For the name refresh this gives #{portletPreference['refresh']}, a value binding to that
        // key.
        return String.format("#{portletPreference['%s']}", name);
    }

    public void setView(HtmlPanelGroup root) {
        this.root = root;
    }

}
