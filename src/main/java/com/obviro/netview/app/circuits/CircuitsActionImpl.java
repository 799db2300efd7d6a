/*
 * Menu actions for circuit entities. showCircuitDetails opens a popup with the path view for a
 * single selected circuit, titled from its service type and circuit ID; updateBandwidthTask looks
 * up a task definition by ID and, when it exists, opens an asynchronous task-execution popup for
 * the whole current selection, otherwise reporting an error.
 */
package com.obviro.netview.app.circuits;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class CircuitsActionImpl extends BaseMenuActionImpl implements Serializable {

    private static final long serialVersionUID = -4699117984903996767L;
    public static final String FACTORY_ID = "circuitsMenuAction";

    private static final String MSGCAT = "popup.circuit.title";
    /**
     * Index passed with MSGCAT to fetch the popup icon text from the message set.
     */
    private static final int ICON_KEY = 0;

    private IMessages msg;

    public CircuitsActionImpl() {

        msg = MessageFactory.loadByType("HUAWEI_CIRCUIT");
    }

    public void showCircuitDetails(ActionEvent event) {

        try {

            List<BeanEntity> entities = getCurrentSelection();
            // Anything other than exactly one selected entity is ignored without notice.
            if (entities != null && entities.size() == 1) {

                BeanEntity circuitEntity = entities.get(0);

                String circuitOid = circuitEntity.getEntityID();
                String circuitId = circuitEntity.getValue("com.obviro.devicedriver.huawei.circuits.Circuit_CircuitID");
                String serviceType = circuitEntity.getValue("com.obviro.devicedriver.huawei.circuits.Circuit_ServiceType");

                // For circuit ID 42 with service type X the title reads Circuit Details (X,
                // Service ID: 42).
                String title = "Circuit Details (" + serviceType + ", Service ID: " + circuitId + ")";

                // The view is keyed by the entity ID, not by the circuit ID attribute read above.
                CircuitDetailsView editor = CircuitDetailsView.create(circuitOid, getHandler());

                GenericPopup popup = new GenericPopup(title, msg.get(MSGCAT, ICON_KEY), editor);
                getView().display(popup);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String U2000_TASK_ID_UPDATE_BW = "com.obviro.redcell.inventory.task.TaskDefinition::U2000_UPDATE_BW";

    public void updateBandwidthTask(ActionEvent event){

        if (getCurrentSelection().size() > 0){

            // A null result means the task definition is absent, which is reported as the feature
            // not being installed or licensed.
            BeanEntity task = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null, U2000_TASK_ID_UPDATE_BW);
            if (task == null) {
                Notify.getInstance().error("The modify bandwidth feature is not installed or licensed");
            } else {

                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task);
                String title = msg.get("menu.circuit", 1);
                AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
                // The task view gets its popup reference before the popup is shown.
                taskView.setPopupReference(asyncPopup);
                getView().display(asyncPopup);

            }
        }
    }
}
