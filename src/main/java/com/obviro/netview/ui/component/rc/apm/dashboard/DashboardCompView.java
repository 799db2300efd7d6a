/*
 * Builds the header bar for one component of a custom dashboard: a title label plus edit and
 * delete buttons floated right, all bound through EL to this bean. create registers a new instance
 * in ComponentRegistry under "APMDashCompView" plus the id, then initializes it. The id, parsed as
 * an int, becomes the index handed back to the IDashboardCustomView when either button fires.
 * setViewComponent takes the title from an APMDashboardViewComponent, and getComponentTitle serves
 * it to the label binding.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.apm.IAPMDefs;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DashboardCompView implements ICustomComponent<UIComponent>, IAPMDefs, IController {

    IMessages msg;

    String accessor;

    APMDashboardViewComponent viewComponent;

    /**
     * Position of this component in the owning custom view; comes from the id in initialize or
     * from setIndex, and stays 0 on a new instance whose id is not numeric.
     */
    int index;

    IDashboardCustomView customView;

    int maxWidth = 250;

    private static String prefix = "APMDashCompView";

    static Log LOG = Logger.getLogger(DashboardCompView.class);

    /**
     * The accessor is both the registry key and the EL prefix, so two views with the same id share
     * one name. The object returned by register is the one that gets initialized and returned.
     */
    public static DashboardCompView create(String id, IDashboardCustomView customView)
    {
        String accessor = prefix + id;

        DashboardCompView view = (DashboardCompView) ComponentRegistry.register(accessor,
                new DashboardCompView());

        view.initialize(accessor, id, customView);
        return view;

    }

    public DashboardCompView()
    {
        msg = MessageFactory
                .load("localization.pm_messages");
    }

    public DashboardCompView(APMDashboardViewComponent component)
    {
        this();
        this.viewComponent = component;
    }

    /**
     * A null title is stored as an empty string, so the bound label always has a value.
     */
    public void setViewComponent(APMDashboardViewComponent component)
    {
        viewComponent = component;
        String title = component.getTitle();
        if (title == null)
        {
            title = "";
        }
        this.setComponentTitle(title);
    }

    public void setComponentTitle(String title)
    {
        componentTitle = new String(title);
    }

    public APMDashboardViewComponent getViewComponent()
    {
        return viewComponent;
    }

    private void initialize(String accessor, String id, IDashboardCustomView customView)
    {
        this.customView = customView;
        this.accessor = accessor;
        try
        {
            // A non-numeric id is only logged, and index keeps its previous value.
            this.index = Integer.parseInt(id);
        }
        catch (NumberFormatException e)
        {
            LOG.error("Error getting index: " + e);
        }
    }

    public void setId(String id)
    {
    }

    private String MSG_CAT = "dash.comp.view";

    private String componentTitle = "";

    /**
     * The delete button sits in an inner panel, followed by the edit button and the title label.
     * Both buttons send a partial submit to deleteAction or editAction and share the
     * buttonsDisabled binding; their icons and tooltips come from MSG_CAT messages.
     */
    @Override
    public UIComponent getComponent()
    {
        PanelBuilder panel = Component
                .panel()
                .add(Component
                        .panel()
                        .add((IBaseBuilder) Component
                                .button()
                                .style()
                                .floating(FloatType.RIGHT)
                                .end()
                                .imagePath(msg.get(MSG_CAT, 4))
                                .title(msg.get(MSG_CAT, 2))
                                .partialSubmit(true)
                                .actionListener(EL.get(accessor, "deleteAction"))
                                .ve("disabled", EL.get(accessor, "buttonsDisabled"), Boolean.class)))
                .add((IBaseBuilder) Component
                        .button()
                        .style()
                        .floating(FloatType.RIGHT)
                        .end()
                        .imagePath(msg.get(MSG_CAT, 3))
                        .title(msg.get(MSG_CAT, 1))
                        .partialSubmit(true)
                        .actionListener(EL.get(accessor, "editAction"))
                        .ve("disabled", EL.get(accessor, "buttonsDisabled"), Boolean.class))
                .add(Component.label().ve("value", EL.get(accessor, "componentTitle"),
                        String.class));

        return panel.build();

    }

    public String getComponentTitle()
    {
        return componentTitle;
    }

    /**
     * Always false, so both buttons are always enabled.
     */
    public boolean isButtonsDisabled()
    {
        return false;
    }

    /**
     * Edit and delete both call customView with this component's index, so customView must have
     * been set by create first.
     */
    public void editAction(ActionEvent e)
    {
        customView.editComponent(index);
    }

    public void deleteAction(ActionEvent e)
    {
        customView.deleteComponent(index);
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public String getELName()
    {
        return accessor;
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

}
