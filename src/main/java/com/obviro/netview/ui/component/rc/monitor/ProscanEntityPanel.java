/*
 * Shows a fixed, read-only entity section for Proscan monitors: a titled section whose body is one
 * heading text from the PMMonitor messages. create registers the panel under its EL name and loads
 * the messages; initialize takes the editor controller but does not use it. getComponent builds
 * the tree once and caches the builder.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

public class ProscanEntityPanel implements ICustomComponent<UIComponent>, IController
{
    static Log                              LOG          = Logger.getLogger(ProscanEntityPanel.class);

    static final String                     CONTROLLER   = "proscanEntityView";

    static final String                     VIEW_MSG_CAT = "view.monitor.entity.edit";

    protected IMessages                     msg;
    private PanelBuilder                    rootPanel;

    public static ProscanEntityPanel create(IMonitorEditController editorController)
    {
        ProscanEntityPanel view = ComponentRegistry.register(CONTROLLER, new ProscanEntityPanel());
        view.initialize(CONTROLLER, editorController);
        return view;
    }

    /**
     * Only loads the message bundle; on an exception the trace is printed and msg stays null, so
     * getComponent then throws on msg.get and falls into its error branch.
     */
    protected void initialize(String accessor, IMonitorEditController editorController)
    {
        try
        {
            msg = MessageFactory.loadByType("PMMonitor");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent()
    {
        if (this.rootPanel == null)
        {
            try
            {
                // Nests a titled section inside a panel, with a fixed-height inner panel holding
                // the Proscan heading text.
                PanelBuilder entityPanel = Component
                        .panel()
                        .add(Component
                                .panelSection()
                                .heading(msg.get(VIEW_MSG_CAT, "title"))
                                .add(Component
                                        .panel()
                                        .style()
                                        .height(200)
                                        .end()
                                        .add(Component.text().h4().value(msg.get(VIEW_MSG_CAT, "proscan")))));

                rootPanel = Component.panel().add(entityPanel);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                // The stack trace is printed and an error label with the exception message
                // replaces the content.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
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
