package com.obviro.netview.ui.component.rc.entitytype.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.model.SelectItem;

import org.junit.Rule;
import org.junit.Test;

/**
 * An Inventory Reference attribute of an action's input type, saved with the type it refers to and
 * the attributes chosen of it, shows them again when it is selected in the attribute editor.
 */
public class AttributeObjectOWOIDEditorTest {

    /**
     * Prefix of the attribute names of an attribute definition.
     */
    private static final String A = "RCDSI-AttributeDefinition_";

    @Rule
    public StandInServer server = new StandInServer();

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    public void aReferenceShowsTheAttributesChosenOfItsType() {
        IEntityTypeService<BeanObject> types = ServiceFactory.get(IEntityTypeService.class);
        // A new entity type is created to hold an attribute of data type OWOID, which is an
        // Inventory Reference.
        String type = types.createEntityType(null).getModel().get(0).getOid();
        BeanObject peer = types.createAttribute(null, type, DataType.OWOID).getModel().get(0);
        peer.getAttribute(A + "Label").setValue("Peer");
        peer.getAttribute(A + "ReferencedEntityType").setValue("EquipmentManager");
        ((List) peer.getTypedValue(A + "ReferencedAttrNames")).add("RedCell.Config.EquipmentManager_IPAddress");
        // peer is replaced by the saved definition, which is what the editor loads.
        peer = types.updateAttribute(null, type, peer).getModel().get(0);

        AttributeObjectOWOIDEditor editor = AttributeObjectOWOIDEditor.create("owoidEditor");
        editor.setModel(peer, false);

        // The chosen attribute appears by its label, and the referenced type's other attributes,
        // such as Name, stay available.
        assertEquals(Arrays.asList("IP Address"), labels(editor.getItemsSelected()));
        assertTrue(labels(editor.getItemsAvailable()).contains("Name"));
    }

    /**
     * A reference whose definition holds no list of chosen attributes yet keeps the attributes
     * chosen in the editor.
     */
    @Test
    public void attributesChosenForAReferenceWithoutAListAreKept() {
        IEntityTypeService<BeanObject> types = ServiceFactory.get(IEntityTypeService.class);
        String type = types.createEntityType(null).getModel().get(0).getOid();
        BeanObject peer = types.createAttribute(null, type, DataType.OWOID).getModel().get(0);
        peer.getAttribute(A + "ReferencedEntityType").setValue("EquipmentManager");
        // A null list stands for a definition that holds no list of chosen attributes yet.
        peer.getAttribute(A + "ReferencedAttrNames").setValue(null);

        AttributeObjectOWOIDEditor editor = AttributeObjectOWOIDEditor.create("owoidEditor");
        editor.setModel(peer, true);
        // Adding the item directly stands for the user choosing IP Address in the editor.
        editor.getItemsSelected().add(new SelectItem("RedCell.Config.EquipmentManager_IPAddress", "IP Address"));
        // updateModel writes the choice back into peer, although peer had no list before.
        editor.updateModel();

        assertEquals(Collections.singletonList("RedCell.Config.EquipmentManager_IPAddress"),
            peer.getTypedValue(A + "ReferencedAttrNames"));
    }

    /**
     * Labels come out in item order, so a list comparison also checks the order.
     */
    private static List<String> labels(List<SelectItem> items) {
        List<String> labels = new ArrayList<String>();
        for (SelectItem item : items)
            labels.add(item.getLabel());
        return labels;
    }
}
