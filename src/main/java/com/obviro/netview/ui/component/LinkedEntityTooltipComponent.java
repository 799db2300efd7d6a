/*
 * Supplies a tooltip that shows details about a linked entity. Creating an instance registers it
 * in the component registry under CID. getComponent then fetches the inventory service and builds
 * the tooltip with this object as its data source, so getToolTipValue depends on getComponent
 * having run first. Each context value is a comma-separated pair whose first part is the entity
 * ID.
 */
package com.obviro.netview.ui.component;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTip;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import javax.faces.component.UIComponent;

/**
 * 
 * Global tooltip component for inline display of 'linked' entity info
 * 
 */
public class LinkedEntityTooltipComponent implements ILinkedEntityTooltipProvider, ICustomComponent<UIComponent>,
        ITTDataSource<EntityToolTipInfo>
{
    public static final String CID = "entityLinkInfoCmpt";

    EntityToolTip tooltip;

    IDSIService dsi;

    LinkedEntityTooltipComponent()
    {
        ComponentRegistry.register(CID, this);
    }

    public static LinkedEntityTooltipComponent create()
    {
        return new LinkedEntityTooltipComponent();
    }

    @Override
    public UIComponent getComponent()
    {
        dsi = ServiceFactory.get(IDSIService.class);
        tooltip = EntityToolTip.create("lnkEtInfoTT", this);
        return tooltip.getComponent();
    }

    @Override
    public EntityToolTipInfo getToolTipValue(String cid, Object contextValue)
    {
        // The value must contain a comma. For example "E1,X" gives vals[0] = "E1", which is the
        // entity ID, and vals[1] = "X", which is passed as the lookup's third argument.
        String[] vals = String.valueOf(contextValue).split(",");
        BeanEntity be = dsi.getEntityByID(vals[0], null, vals[1]);
        // Equipment manager entities show only their IP address attribute. Every other result
        // falls back to the general bean info tooltip, and that includes a null lookup.
        if (be != null && "EquipmentManager".equals(be.getEntityType()))
            return new EntityToolTipInfo(vals[0], "RedCell.Config.EquipmentManager_IPAddress",
                    be.getValue("RedCell.Config.EquipmentManager_IPAddress"));
        else
            return new EntityToolTipInfo(NVManager.getInstance().getBeanInfo(vals[0]), be, null,
                    EntityToolTipInfo.HeaderStyle.NONE);
    }

    @Override
    public String getToolTipId()
    {
        return ":::lnkEtInfoTT";
    }


}
