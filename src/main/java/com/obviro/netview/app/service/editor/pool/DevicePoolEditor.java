/*
 * Device-scoped pool editor. initialize loads the device pool definitions that fill the pool type
 * combo, and getEditorPanel builds a localized form whose equipment and customer fields each open
 * the shared entity selector. When a selection comes back, selectionApplied writes the chosen
 * entity id into the field matching its entity type, and any closing action returns to the form.
 * Instances come only from the create factory.
 */
package com.obviro.netview.app.service.editor.pool;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.app.service.view.PoolViewFunctions;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.pool.domain.vo.PoolScope;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class DevicePoolEditor extends AbstractPoolEditor<DevicePoolEditor> {
    /**
     * Message category that supplies the form title (index 0) and the field labels.
     */
    public static final String MSG_CAT = "pool.editor.device";

    /**
     * Filled during construction through initialize and listed in the pool type combo.
     */
    List<BeanEntity> definitions;
    SummarySelection deviceSelection, customerSelection;
    boolean allocationRequired;

    private DevicePoolEditor(IDataSourceHandler<List<BeanEntity>> handler) {
        super(PoolScope.DEVICE, handler);
    }

    public static DevicePoolEditor create(IDataSourceHandler<List<BeanEntity>> handler) {
        return new DevicePoolEditor(handler);
    }

    @Override
    protected void initialize() {
        // Runs inside the superclass constructor, so the pool service is fetched here on its first
        // use.
        definitions = getPool().findPoolDefinitions(PoolScope.DEVICE);
    }

    @Override
    protected UIComponent getEditorPanel() {
        // Both selections are rebuilt on every getEditorPanel call, so selectionApplied writes
        // into the ones built most recently. Their actions resolve through the shared CID binding.
        deviceSelection = new SummarySelection("equipment", null, EL.get(CID, "onDeviceSelection"), 40);
        customerSelection = new SummarySelection("customer", null, EL.get(CID, "onCustomerSelection"), 40);
        updateRequired(0);

        // The combo starts at item 0, and maxalloc is required only while allocationRequired is
        // true. Warning and critical thresholds accept 0 to 100 and default to 80 and 90.
        return formLayout().title(msg.get(MSG_CAT, 0)).localization(msg, MSG_CAT)
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT).hideHints(true).column()
                .addField(
                        comboSelection("pooltype").items(definitions, PoolViewFunctions.SELECT_DEFINITIONS)
                                .value(0).onChange(EL.get(CID, "onPoolTypeChange"))).addField(
                        msg.get(MSG_CAT, "equipment"), null, deviceSelection, InputType.TEXT).addField(
                        msg.get(MSG_CAT, "customer"), null, customerSelection, InputType.TEXT).addField(
                        inputText("description")).addField(
                        inputText("maxalloc").ve("required", EL.get(CID, "allocationRequired"), Boolean.class))
                .addField(inputText("twarn").validate().range(0L, 100L).value(80)).addField(
                        inputText("tcritical").validate().range(0L, 100L).value(90)).end().build();

    }

    public boolean isAllocationRequired() {
        return allocationRequired;
    }

    /**********************************************************************************/
    /** ui event handlers **/
    /**********************************************************************************/

    private void updateRequired(int index) {
    }

    public void onDeviceSelection(ActionEvent e) {
        // The entity type passed here is what selectionApplied later checks to decide which field
        // receives the result.
        this.showSelection(true, "EquipmentManager");
    }

    public void onCustomerSelection(ActionEvent e) {
        this.showSelection(true, "SC-Customer");
    }

    public void onPoolTypeChange(ValueChangeEvent e) {
        System.out.println(e.getNewValue());
        // The new value is turned into a string before parsing. A combo value of 2 becomes "2" and
        // then 2, while a null value becomes "null" and makes parseInt throw
        // NumberFormatException.
        updateRequired(Integer.parseInt(e.getNewValue() + ""));
    }

    /**********************************************************************************/

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.obviro.netview.app.service.editor.pool.AbstractPoolEditor#getSelectionEntityType
     * ()
     */
    @Override
    protected String getSelectionEntityType() {
        // The selector is first built for equipment, and the click handlers retarget it as needed.
        return "EquipmentManager";
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        // Only single selections with at least one entity are applied, and only the first entity
        // is used.
        if (EntitySelectionEvent.Type.SELECT_SINGLE == event.getType()) {
            if (event.getSelection() != null && event.getSelection().size() > 0) {
                // Any entity type other than "EquipmentManager" is routed to the customer field.
                // For example, picking an "SC-Customer" entity sets customerSelection's OID.
                if ("EquipmentManager".equals(event.getSelection().get(0).getEntityType())) {
                    deviceSelection.setOID(event.getSelection().get(0).getEntityID());
                } else {
                    customerSelection.setOID(event.getSelection().get(0).getEntityID());
                }
            }
        }
        // Checked apart from the selection type, so a closing action hides the selector whether or
        // not anything was applied.
        if (event.getType().isClosingAction()) {
            this.hideSelection();
        }
    }
}
