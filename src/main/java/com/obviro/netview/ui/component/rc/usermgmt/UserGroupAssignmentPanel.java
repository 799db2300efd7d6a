/*
 * Shows a user's group membership as a dual list, with the available groups on one side and the
 * assigned groups on the other. The list sits in a hover-highlighted, 500-high panel with margins.
 * Both lists come from the RCUser given to create, and the list titles come from the RC_USER
 * messages. The controller is exposed as userEditGroupView.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import static com.obviro.netview.ui.builder.Component.dualList;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ComparableSelect;
import com.obviro.web.component.style.domain.Corner;

import javax.faces.component.UIComponent;

public class UserGroupAssignmentPanel
        implements ICustomComponent<UIComponent>, IController
{
    static final String CONTROLLER = "userEditGroupView";
    static final String VIEW_MSG_CAT = "view.user.groupAssignment.edit";
    private IMessages msg;
    private RCUser userData;
    private PanelBuilder rootPanel;
    
    public static UserGroupAssignmentPanel create(RCUser rcUser)
    {
        UserGroupAssignmentPanel view = ComponentRegistry.register(CONTROLLER, new UserGroupAssignmentPanel());
        view.initialize(rcUser);
        return view;
    }

    private void initialize(RCUser rcUser)
    {
        try
        {
            userData = rcUser;
            msg = MessageFactory.loadByType("RC_USER");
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
        // The tree is built once and cached. Any failure, including one thrown from the dual list,
        // caches an error panel showing the exception message instead.
        if (rootPanel == null)
        {
            try
            {
                rootPanel = panel().add(
                        panel().hoverHighlightStyle().style().height(500).end().add(
                                panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 10)
                                        .margin(Corner.TOP, 10).margin(Corner.BOTTOM, 5).end()
                                        .add(getDualListComponent())));
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                rootPanel = panel().add(label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }

    private UIComponent getDualListComponent()
    {
        // The available and assigned groups come straight from userData, each passed with
        // ComparableSelect.getInstance(). The titles use the keys list1 and list2 under
        // VIEW_MSG_CAT. If initialize failed and msg is null, msg.get throws here and getComponent
        // shows its error panel. The list is 480 high, inside a 500-high panel.
        return dualList("groupsDualList").titleAvailable(
                msg.get(VIEW_MSG_CAT, "list1")).titleSelected(msg.get(VIEW_MSG_CAT, "list2"))
                .itemsAvailable(userData.getAvailableGroups(), ComparableSelect.getInstance())
                .itemsSelected(userData.getAssignedGroups(), ComparableSelect.getInstance())
                .height(480).build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }
}
