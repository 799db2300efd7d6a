/*
 * Editor panel for a single server log category: a name field plus a level combo, with save and
 * cancel buttons. create registers a new instance under a fixed controller name and initializes it
 * from a category, or from a fresh one when given null. The view binds to that name through EL:
 * the name field to model.name and the combo to levelSelection. saveAction turns the selected text
 * into a LogLevel, writes it to the model and hands the model to the action controller as an add
 * or update. The component tree is built once, on the first getComponent call.
 */
package com.obviro.netview.app.core;

import com.obviro.mbeans.ILogService;
import com.obviro.mbeans.model.LogCategory;
import com.obviro.mbeans.model.LogLevel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Presenter component for naming a log category and selecting its level.
 */
public class ServerLogEditPanel implements ICustomComponent<UIComponent>, IController {
    static Log LOG = Logger.getLogger(ServerLogEditPanel.class);
    static final String VIEW_MSG_CAT = "server.log.edit";
    static final String LEVEL_MSG_CAT = "server.log.level";
    private static final String CONTROLLER = "ServerLogEditView";
    /**
     * Formatted with an attribute name and resolved against CONTROLLER, so "name" binds to
     * model.name on this instance.
     */
    private static final String ATTR_EL      = "model.%s";


    private PanelBuilder            rootPanel;
    /**
     * True only when initialize got a null model. It makes the name editable and turns a save into
     * ADD instead of UPDATE.
     */
    private boolean                 isNew;

    private IMessages                     msg;
    private IActionController<LogCategory> actionController;

    private boolean popupPanelVisible = false;
    private ComboSelectBuilder levelCombo;
    /**
     * Holds the level as text: the enum's string form, as set in initialize or submitted by the
     * combo.
     */
    private String levelSelection;

    ILogService logService;
    LogCategory model;

    public static ServerLogEditPanel create(IActionController<LogCategory> actionController,
            LogCategory model) {
        // The instance is registered before initialize runs, and the EL bindings find it through
        // this name.
        ServerLogEditPanel view = (ServerLogEditPanel) ComponentRegistry.register(CONTROLLER,
                new ServerLogEditPanel());
        view.initialize(actionController, model);
        return view;
    }

    public void cancelAction(ActionEvent e) {
        if (actionController != null) {
            // Cancel passes no model, unlike the cancel sent after a failed save.
            actionController.invokeAction(IActionController.ACTION.CANCEL, null);
        }
    }

    @Override
    public UIComponent getComponent() {
        // The builder is kept after the first build, so later calls reuse the same layout while
        // build() runs on each call.
        if (rootPanel == null) {
            try {
                GridBuilder grid = Component.grid().width(495).cols(2)
                        .colStyle().width(100).on(0);
                grid.add(Component.label().value(msg.get(VIEW_MSG_CAT, "name")));
                // Existing categories show their name as read-only text, so only new categories
                // can be named.
                if (isNew) {
                    grid.add(Component.inputText("name").width(380).ve("value",
                            getAttributeEL("name"), String.class));
                } else {
                    grid.add(Component.text().ve("value",
                            getAttributeEL("name"), String.class));
                }
                grid.add(Component.label().value(msg.get(VIEW_MSG_CAT, "level")));
                grid.add(levelCombo);

                rootPanel = (Component.panel().retain()
                        .style().width(500).end())
                        .add(Component.panelSection()
                                .heading(msg.get(VIEW_MSG_CAT, "category.props"))
                                .add(grid))
                                .add(getButtonPanel());
            } catch (Throwable e) {
                // Any failure while building is shown as an error label in place of the form.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    public String getEL(String attribute){
        return EL.get(getELName(), attribute);
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getLevelSelection() {
        return levelSelection;
    }

    public LogCategory getModel() {
        return model;
    }

    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    public void saveAction(ActionEvent e) {
        if (actionController != null) {
            try {
                // LogLevel.valueOf throws on an empty or unknown selection. The catch below logs
                // it and sends CANCEL with the model, so no ADD or UPDATE is made.
                model.setLevel(LogLevel.valueOf(getLevelSelection()));
                actionController.invokeAction(isNew ? IActionController.ACTION.ADD
                        : IActionController.ACTION.UPDATE, model);
            } catch (Exception ex) {
                LOG.error("Error getting level", ex);
                actionController.invokeAction(IActionController.ACTION.CANCEL, model);
            }
        }
    }

    public void setLevelSelection(String levelSelection) {
        this.levelSelection = levelSelection;
    }

    public void setPopupPanelVisible(boolean popupPanelVisible) {
        this.popupPanelVisible = popupPanelVisible;
    }

    private String getAttributeEL(String attributeName){
        return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
    }

    private ButtonGroupBuilder getButtonPanel() {
        return Component.buttonGroup()
                .enabledTopBorderLine(false)
                        .addSaveButton(getEL("saveAction"))
                        .addCancelButton(getEL("cancelAction"))
                        .noLeftMargin(true);
    }

    private void initialize(IActionController<LogCategory> actionController, LogCategory model) {
        try {
            this.actionController = actionController;
            msg = MessageFactory.loadAppBundle();

            this.model = model;
            if (this.model == null) {
                // A null model becomes an empty-named WARN category, so the combo starts on WARN
                // for new entries.
                this.model = new LogCategory("", LogLevel.WARN);
                isNew = true;
            }
            // Appending to an empty string gives the enum constant's text, which is the form
            // valueOf parses back in saveAction.
            this.setLevelSelection(this.model.getLevel() + "");

            levelCombo = Component
                    .comboSelection("level")
                    .retain()
                    .ve("value", EL.get(CONTROLLER, "levelSelection"), String.class)
                    .partialSubmit(true);
            for (LogLevel cat : LogLevel.values()) {
                // Each item uses the constant's text as both label and value, in the enum's
                // declared order.
                levelCombo.addItem(cat + "", cat + "");
            }
        } catch (Exception e) {
            // A failure here is only logged, so the panel can be left with some fields unset.
            LOG.error("Error initializing server log edit panel", e);
        }
    }
}
