/*
 * Shows the address ranges of a single selected pool in a paginated table, or a message asking for
 * a single selection when zero or several items are selected. The caller must run create first,
 * because it builds the root panel and the message label that refresh later reuses. Each refresh
 * clears the root, loads the pool and its pool definition, and maps the definition's style name to
 * a number. That number chooses the range columns. The table is then filled with ranges whose pool
 * reference matches the selection.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class PoolRangeSnap extends AbstractPoolSnap {
    public static final String MSG_CAT = "snapin.pool.ranges";
    public static final String SNAP_ID = "poolRangeSnapID";

    /**
     * Kept across refreshes: root is retained and cleared on each refresh, and table is rebuilt
     * only when the style number changes.
     */
    PanelBuilder root;
    EntityTableBuilder table;
    LabelBuilder singleOnly;

    /**
     * Starts at -1 so the first refresh with a single selection always builds the table, whatever
     * style it finds.
     */
    int lastStyle = -1;

    @Override
    public UIComponent create() {
        root = Component.panel().retain();
        singleOnly = Component.label().value(msg.get(MSG_CAT, 1));
        return root.add(singleOnly).build();
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, 0);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void refresh() {
        try{
            root.clear();
            // Ranges are only shown for exactly one selected pool; a null, empty or multi-item
            // selection shows the singleOnly label instead.
            if (handler.getCurrentSelection() != null && ((List)handler.getCurrentSelection()).size() == 1){
                BeanEntity poolBean = this.getService().getEntityByID("Pool", null, ((BeanEntity)((List)handler.getCurrentSelection()).get(0)).getEntityID());
                // The pool holds only the definition's OID in Pool_PoolDefOID, so a second lookup
                // is needed to read the definition's style.
                BeanEntity poolDefBean = this.getService().getEntityByID("PoolDefinition", null, poolBean.getAttribute("Pool_PoolDefOID").getValue());
                String styleName = poolDefBean.getValue("PoolDefinition_Style");
                @SuppressWarnings("unchecked")
                Map<String,String> stylesMap = poolDefBean.getBeanInfo().getCombinedValidValues("PoolDefinition_Style"); 
                // The style's display name is turned into a number through the attribute's
                // valid-value map. A name missing from that map makes Integer.valueOf throw; the
                // catch below prints the trace and the root is not rebuilt.
                int currentStyle = Integer.valueOf(stylesMap.get(styleName));
                // rebuild the table columns only when the pool definition style changes
                if (currentStyle != lastStyle){
                    lastStyle = currentStyle;
                    // A fresh builder is created for every style change, so columns from the
                    // previous style never carry over. Each page shows seven rows.
                    table = Component.table().entity("rangeTable", NVManager.getInstance().getBeanInfo("PoolRange")).style(SkinType.SIMPLE_CLEAN).paginated(7);
                    switch (lastStyle) {
                        case 0:
                            table.column("PoolRange_Ordinal")
                            .column("PoolRange_Start", 60)
                            .column("PoolRange_End", 80)
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                        // Styles 1 and 6 share the StartIP/EndIP layout.
                        case 1:
                        case 6:
                            table.column("PoolRange_Ordinal")
                            .column("PoolRange_StartIP", 60)
                            .column("PoolRange_EndIP", 60)
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                        case 2:
                            table.column("PoolRange_Ordinal")
                            .column("PoolRange_Network", 60)
                            .column("PoolRange_NetworkMask", 40)
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                        case 3:
                            table.column("PoolRange_Ordinal")
                            .column("PoolRange_CustomKey", 40)
                            .column("PoolRange_Start", 60)
                            .column("PoolRange_End", 80)
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                        case 4:
                            table.column("PoolRange_Ordinal")
                            .column("PoolRange_Subnet", 60)
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                        // Style 5 and any number not listed fall back to ordinal, exclude flag and
                        // description only.
                        case 5:
                        default:
                            table.column("PoolRange_Ordinal")
                            .column(ColumnDescriptor.create("PoolRange_IsExclude").titleOverride("ER").width(35))
                            .column("PoolRange_Description");
                            break;
                    }
                }
                // Reached on every refresh, even when the style is unchanged, so the data is
                // reloaded into the existing table; at most 1000 ranges are fetched.
                table.dataModel(getService().getEntitiesFromFilter(1000, getFilterFromSelection()).getResults());
                root.add(table);
            } else {
                root.add(singleOnly);
            }
            root.build();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a PoolRange filter whose PoolRange_PoolOID must equal one of the selected entities'
     * OIDs, given as a set; returns null for an empty selection. refresh calls it only when
     * exactly one item is selected, so the set then holds a single OID.
     */
    protected Filter getFilterFromSelection() {
        if (((List)handler.getCurrentSelection()).size() > 0){
            Filter f = new Filter("PoolRange");
            List<String> oids = Functions.foreach(((List)handler.getCurrentSelection()), EntityFunctions.toOid());
            f.setFilterCriteria(new FilterReferenceCriteria("PoolRange", NVManager.getInstance().getBeanInfo("PoolRange").getAttribute("PoolRange_PoolOID"), FilterOperator.EQUAL, new HashSet(oids)));
            return f;
        }
        return null;
    }
}
