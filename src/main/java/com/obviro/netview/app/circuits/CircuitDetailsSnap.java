/*
 * Snap-in widget showing the hop-by-hop path of the circuit selected through a data source
 * handler. create must run first: it stores the accessor and handler and builds a panel whose
 * heading, direction button and paginated table are bound by EL back to getPanelTitle,
 * buttonAction and getCircuitList. refresh loads the path of the first selected entity from the
 * circuit service and resets to the forward direction, and buttonAction then flips between the
 * forward and return hop lists held in that path.
 */
package com.obviro.netview.app.circuits;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.circuits.CircuitDetailsDTO;
import com.obviro.nvsi.circuits.CircuitPathDTO;
import com.obviro.nvsi.circuits.ICircuitService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class CircuitDetailsSnap extends AbstractSnapinWidget {

    public static final String MSG_CAT = "snapin.circuitdetails";

    public static final String SNAP_ID = "circuitDetailsSnapID";

    IMessages msg;

    BeanInfo entityType;

    IDataSourceHandler<List<BeanEntity>> handler;

    String accessor;

    ICircuitService service;

    PanelBuilder root;
    PanelBuilder buttonPanel;
    PanelBuilder tablePanel;
    BeanTableBuilder table;
    LabelBuilder singleOnly;

    String buttonLabel;
    ButtonBuilder directionButton;

    /**
     * Placeholder endpoint names used in the heading until a path has been loaded.
     */
    String pointAName = "Point A";
    String pointZName = "Point Z";

    /**
     * pathData is null until the first refresh with a selection; circuitList holds whichever of
     * its two hop lists is shown, picked by forwardPath.
     */
    CircuitPathDTO pathData;
    List<CircuitDetailsDTO> circuitList;
    boolean forwardPath = true;

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {

        this.accessor = accessor;
        this.handler = handler;
        // The message set is loaded here rather than in a constructor, so getTitle needs create to
        // have run.
        this.msg = MessageFactory.loadByType("HUAWEI_CIRCUIT");

        root = Component.panel().retain();

        // Rows come from getCircuitList through accessor-based EL, so the table shows whatever
        // list circuitList refers to when it renders.
        table = Component.table().bean("cktDetailsTable")
                .column("deviceOid", "Device")
                .column("inInterface", "In Port")
                .column("outInterface", "Out Port")
                .column("bandwidth", "Bandwidth")
                .modelEL(getAttributeEL("circuitList"))
                .paginated(6)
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

    @Override
    public void refresh() {
        // Only the first selected entity is used; with no or an empty selection the shown list is
        // emptied while pathData and the endpoint names keep their previous values.
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {
            System.out.println("CircuitDetailsSnap.refresh() : " + handler.getCurrentSelection().get(0).getEntityID());
            pathData = getService().getCircuitPath(handler.getCurrentSelection().get(0).getEntityID());
            pointAName = pathData.getaName();
            pointZName = pathData.getzName();
            circuitList = pathData.getForwardPath();

            // A new selection always starts in the forward direction, even if the button had
            // flipped it for the previous circuit.
            forwardPath = true;
        } else {
            if (circuitList != null) circuitList.clear();
        }

        root.build();
    }

    @Override
    public String getTitle() {

        return msg.get(MSG_CAT, "title");
    }

    public String getAttributeEL(String attribute){
        return EL.get(accessor, attribute);
    }

    public List<CircuitDetailsDTO> getCircuitList() {
        return circuitList;
    }

    /**
     * With endpoint names A1 and Z1 the heading reads A1 to Z1 in the forward direction and Z1 to
     * A1 after one press of the direction button.
     */
    public String getPanelTitle() {

        if (forwardPath) {
            return pointAName + " to " + pointZName;
        } else {
            return pointZName + " to " + pointAName;
        }

    }

    /**
     * Before any path is loaded the press does nothing; otherwise it flips the direction and
     * points circuitList at the matching hop list, which the table and heading pick up on their
     * next render.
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
     * Looks up the circuit service on first use and reuses it afterwards.
     */
    protected ICircuitService getService() {
        if (service == null) {
            service = ServiceFactory.get(ICircuitService.class);
        }
        return service;
    }

}
