/*
 * Wraps the component built by PermissionsConfigPanel for one user inside a hover-highlighted,
 * 500-high panel with margins. The controller is exposed as userEditPermissionsView. The create
 * factory stores the authentication, user and editor state controller. The first getComponent call
 * passes all three to PermissionsConfigPanel.create and caches the result.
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

public class UserPermissionsPanel
        implements ICustomComponent<UIComponent>, IController
{
    static final String CONTROLLER = "userEditPermissionsView";
    private RCUser userData;
    private PanelBuilder rootPanel;
    private IAuthentication domainAuth;
    /**
     * This is held only so it can be passed on to PermissionsConfigPanel when the component is
     * first built.
     */
    private IEditorStateController mainEditor;

    public static UserPermissionsPanel create(IAuthentication domainAuth, RCUser rcUser,
            IEditorStateController mainEditor)
    {
        // The object that the registry call returns is the one that gets initialized and returned.
        UserPermissionsPanel view = ComponentRegistry.register(CONTROLLER, new UserPermissionsPanel());
        view.initialize(domainAuth, rcUser, mainEditor);
        return view;
    }

    private void initialize(IAuthentication domainAuth, RCUser rcUser, IEditorStateController mainEditor)
    {
        try
        {
            this.domainAuth = domainAuth;
            userData = rcUser;
            this.mainEditor = mainEditor;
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
        // The tree is built only once, so PermissionsConfigPanel.create runs at most once per
        // instance. If it or the layout throws, an error label showing the exception message is
        // cached and returned on every later call, with no retry.
        if (rootPanel == null)
        {
            try
            {
                rootPanel = panel().add(
                        panel().hoverHighlightStyle().style().height(500).end().add(
                                panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
                                        .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 5).end()
                                        .add(
                                                PermissionsConfigPanel.create(domainAuth, userData,
                                                        mainEditor).getComponent())));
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
