/*
 * Registers an entity meta definition keyed "EquipmentManagerDetails", the key Loader also uses
 * for its details portlet summary; the definition carries a type, name and description and is
 * given an empty attribute map.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

import java.util.HashMap;
import java.util.Map;

public class RIDerivedEntity {

    public static final String EQP_DETAILS = "EquipmentManagerDetails";

    public static void registerDerived() {
        BeanInfo bInfo = new BeanInfo();
        bInfo.setEntityType(EQP_DETAILS);
        bInfo.setDescription("Detail view for a single piece of equipment");
        bInfo.setName("Equipment Details");
        Map<String, AttributeInfo> attrs = new HashMap<String, AttributeInfo>();

        bInfo.setAttributes(attrs);
        Registry.register(RegistryType.ENTITY_META_DEFINITION, EQP_DETAILS, bInfo);
    }
}
