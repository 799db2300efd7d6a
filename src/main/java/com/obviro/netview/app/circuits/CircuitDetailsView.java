/*
 * Popup view showing the hop-by-hop path of one circuit, with a direction button that switches
 * between its forward and return hop lists. create registers a new instance under CONTROLLER and
 * then loads the circuit's path from the circuit service; getComponent builds the panel, whose
 * heading, button and table are EL-bound by that same name to getPanelTitle, buttonAction and
 * getCircuitList. The saving and editor flags feed isButtonsDisabled.
 */
package com.obviro.netview.app.circuits;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.circuits.CircuitDetailsDTO;
import com.obviro.nvsi.circuits.CircuitPathDTO;
import com.obviro.nvsi.circuits.ICircuitService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class CircuitDetailsView implements ICustomComponent<UIComponent>, IController, IPopupContext {


    /**
     * Name used both for the registry entry and for every EL expression this view builds; the two
     * must match so the bound expressions reach this instance.
     */
    static final String CONTROLLER = "circuitDetailsView";

    private IMessages msg;

    private IPopupPanel<?, ?> popup;

    private IDataSourceHandler<List<BeanEntity>> parentHandler;

    private boolean saving;

    private boolean editorDisabled;

    private String circuitId;

    ICircuitService service;

    PanelBuilder root;
    PanelBuilder buttonPanel;
    PanelBuilder tablePanel;

    BeanTableBuilder table;
    LabelBuilder singleOnly;

    String buttonLabel;
    ButtonBuilder directionButton;

    /**
     * Placeholder endpoint names kept if loading the path fails before they are set.
     */
    String pointAName = "Point A";
    String pointZName = "Point Z";

    CircuitPathDTO pathData;
    List<CircuitDetailsDTO> circuitList;
    boolean forwardPath = true;

    /**
     * Registers the instance before loading data, so it is reachable by name as soon as it exists;
     * the returned view is the one the registry call handed back.
     */
    public static CircuitDetailsView create(String circuitId, IDataSourceHandler<List<BeanEntity>> parentHandler) {

        CircuitDetailsView view = ComponentRegistry.register(CONTROLLER, new CircuitDetailsView());
        view.initialize(circuitId, parentHandler);
        return view;
    }

    /**
     * Any failure while loading is printed and swallowed: fields set before it keep their new
     * values and the rest keep their defaults, so a failed lookup can leave a view with the
     * placeholder names, no rows and, while pathData is null, a direction button that does
     * nothing.
     */
    private void initialize(String circuitId, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            this.msg = MessageFactory.loadByType("HUAWEI_CIRCUIT");

            this.circuitId = circuitId;

            service = getService();

            pathData = getService().getCircuitPath(this.circuitId);
            pointAName = pathData.getaName();
            pointZName = pathData.getzName();
            circuitList = pathData.getForwardPath();

            forwardPath = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ICircuitService getService() {
        if (service == null) {
            service = ServiceFactory.get(ICircuitService.class);
        }
        return service;
    }

    @Override
    public UIComponent getComponent() {

        // Wraps the path panel in a fixed 1000 by 450 panel and rebuilds the whole tree on every
        // call.
        return Component.panel().size(1000, 450).add(getViewComponent()).build();
    }

    private UIComponent getViewComponent() {

        root = Component.panel().retain();

        // Besides the snap-in's columns this table shows addressing, label and next-hop columns,
        // and its rows are read through EL from getCircuitList.
        table = Component.table().bean("cktDetailsTable")
                .column("deviceOid", "Device")
                .column("inInterface", "In Port")
                .column("inIPAddress", "In IP")
                .column("inLabel", "In Label")
                .column("outInterface", "Out Port")
                .column("outIPAddress", "Out IP")
                .column("outLabel", "Out Label")
                .column("nextHop", "Next Hop")
                .column("bandwidth", "Bandwidth")
                .modelEL(getAttributeEL("circuitList"))
                .paginated(14)
                .style(SkinType.DEFAULT);

        PanelSectionBuilder circuitPanel = Component.panelSection()
                .headingVE(getAttributeEL("panelTitle"))
                .items().add(
                        Component.button().image(ButtonImageType.TRANSFER_RL, "Direction").style().margin(0, 10, 0, 0).end()
                        .actionListener(getAttributeEL("buttonAction")).build()).end()
                .add(table);

        root.add(circuitPanel);

        return root.build();
    }

    public String getTitle() {

        return "Circuit Details";
    }

    public String getAttributeEL(String attribute){
        return EL.get(CONTROLLER, attribute);
    }

    public List<CircuitDetailsDTO> getCircuitList() {
        return circuitList;
    }

    /**
     * Names A1 and Z1 give A1 to Z1 in the forward direction and Z1 to A1 after one press of the
     * direction button.
     */
    public String getPanelTitle() {

        if (forwardPath) {
            return pointAName + " to " + pointZName;
        } else {
            return pointZName + " to " + pointAName;
        }

    }

    /**
     * No-op until a path is loaded; otherwise flips the direction and points circuitList at the
     * matching hop list for the next render.
     */
    public void buttonAction(ActionEvent event) {

        if (pathData != null) {
            forwardPath = !forwardPath;
            if (forwardPath) {
                circuitList = pathData.getForwardPath();
            } else {
                circuitList = pathData.getReturnPath();
            }
        }
    }

    /**
     * Returns the same name used at registration, so EL lookups and the registry agree.
     */
    @Override
    public String getELName() {
        return CONTROLLER;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Buttons are disabled while saving or while the editor is disabled; both flags start false.
     */
    public boolean isButtonsDisabled() {
        return saving || editorDisabled;
    }

    public boolean isEditorDisabled() {
        return editorDisabled;
    }

}
