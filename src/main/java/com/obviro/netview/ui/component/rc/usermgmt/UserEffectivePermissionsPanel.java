/*
 * Wraps the component built by EffectivePermissionsPanel for one user inside a hover-highlighted,
 * 500-high panel with margins. It exposes itself to expressions as
 * userEditEffectivePermissionsView. The create factory stores the authentication and user, and the
 * first getComponent call builds the panel tree and caches it.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;

import javax.faces.component.UIComponent;

public class UserEffectivePermissionsPanel
        implements ICustomComponent<UIComponent>, IController
{
    /**
     * Both getELName and the ComponentRegistry.register call in create use this name, so the two
     * always match.
     */
    static final String CONTROLLER = "userEditEffectivePermissionsView";
    private RCUser userData;
    private PanelBuilder rootPanel;
    private IAuthentication domainAuth;
    
    public static UserEffectivePermissionsPanel create(IAuthentication domainAuth, RCUser rcUser,
            IEditorStateController mainEditor)
    {
        // The object that the registry call returns is the one that gets initialized and returned,
        // not the constructor result used directly.
        UserEffectivePermissionsPanel view = ComponentRegistry.register(CONTROLLER, new UserEffectivePermissionsPanel());
        view.initialize(domainAuth, rcUser);
        return view;
    }

    private void initialize(IAuthentication domainAuth, RCUser rcUser)
    {
        try
        {
            this.domainAuth = domainAuth;
            userData = rcUser;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public RCUser getUserData()
    {
        return userData;
    }

    @Override
    public UIComponent getComponent()
    {
        // The tree is built only once. Later calls just call build() on the stored builder. If
        // building throws, an error label showing the exception message is cached in its place,
        // and every later call returns that error panel without retrying.
        if (rootPanel == null)
        {
            try
            {
                rootPanel = panel().add(
                        panel().hoverHighlightStyle().style().height(500).end().add(
                                panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
                                        .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 5).end()
                                        .add(
                                                EffectivePermissionsPanel.create(domainAuth, userData)
                                                        .getComponent())));
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                rootPanel = panel().add(label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }
}
