/*
 * Shows the run history of actions in one of two paginated tables, one with a target name column
 * and one without. create builds both tables and the panels that switch between them. refresh
 * builds a filter from the handler's selection or the widget's context, queries the service and
 * gives the rows to the table that suits the current action. create must run first, since refresh
 * uses the handler, entity type and tables it sets. getFilterFromSelection also sets actionBean,
 * which isShowingTarget reads to pick the table.
 */
package com.obviro.netview.app.action.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Snapin component for the Action History
 */
public class ActionHistorySnapin extends AbstractSnapinWidget implements IActionDefs, TableRefreshListener
{
    public static final String SNAP_ID = "ACTHistSnpId";
    public static final String TABLE_ID = "ACACLITargetTableId";
    public static final String TABLE_LESS_ID = "ACACLITargetLessTableId";
    public static final String MSG_CAT = "snapin.action.history";
    
    private IMessages msg;
    private IDSIService service;
    private BeanInfo entityType;
    /**
     * Source of the current selection, stored by create; refresh and getFilterFromSelection read
     * its first entity.
     */
    private IDataSourceHandler<List<BeanEntity>> handler;
    private EntityTableBuilder bTargetTable;
    private EntityTableBuilder bTargetLessTable;
    /**
     * The action last resolved by getFilterFromSelection; it is kept across refreshes, and while
     * it is null isShowingTarget returns false.
     */
    private BeanEntity actionBean = null;
    /**
     * The entity type passed to create; when it is "EquipmentManager", history is filtered by
     * device instead of by action.
     */
    private BeanInfo selectionEntity;
    
    @Override
    public UIComponent create(String accessor, BeanInfo entityInfo, final IDataSourceHandler<List<BeanEntity>> h)
    {
        this.selectionEntity = entityInfo;
        this.entityType = NVManager.getInstance().getBeanInfo("AC_RunHistory");
        this.handler = h;
        msg = MessageFactory.load("localization.rctask");

        // Both tables share the AC_RunHistory entity type and register this widget as refresh
        // listener, so a table-driven reload comes back through refreshDataModel.
        bTargetTable = Component.table()
        		.entity(TABLE_ID, "AC_RunHistory", entityType)
        		.style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : SkinType.SIMPLE_CLEAN)
        		.paginated(7)
        		.multiSelection()
        		.refreshListener(this)
                .column("AC_RunHistory_DeviceOID", "Target Name")
                .column("AC_RunHistory_RunDate")
                .column("AC_RunHistory_Type", 70)
                .column("AC_RunHistory_Status", 70)
                .column("AC_RunHistory_UserOID", 100);
        bTargetLessTable = Component.table().entity(TABLE_LESS_ID, "AC_RunHistory", entityType)
        			.style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : SkinType.SIMPLE_CLEAN)
        			.paginated(7)
        			.multiSelection()
        			.refreshListener(this);
        // Only "EquipmentManager" selections make the target-less table start with the active
        // config column; a null entityInfo skips it.
        if(selectionEntity != null && selectionEntity.getEntityType().equals("EquipmentManager"))
     	   bTargetLessTable.column("AC_RunHistory_ActiveConfigOID", 250);
        bTargetLessTable.column("AC_RunHistory_RunDate")
   				.column("AC_RunHistory_Type", 70)
                .column("AC_RunHistory_Status", 70)
                .column("AC_RunHistory_UserOID", 100);
        
        // Both tables must exist before refresh fills one of them; without a context nothing loads
        // until a later refresh.
        if (context != null) {
            refresh();
        }
        // The inner panels render on showingTarget and on its negation, so exactly one table shows
        // at a time.
        return Component.panel()
        		.add( 
        				Component.panel().ve("rendered", EL.get(accessor, "showingTarget"), Boolean.class)
        				  .add(bTargetTable))
        		.add(Component.panel().ve("rendered", EL.not(accessor, "showingTarget"), Boolean.class)
        				  .add(bTargetLessTable))
        		.build();
    }

    @Override
    public String getTitle()
    {
        return msg.get(MSG_CAT,"title");
    }

    @Override
    public void refresh()
    {
        // With no context and an empty selection, this skips straight to clearing both tables.
        if (context != null ||  CollectionUtils.isNotEmpty(handler.getCurrentSelection()))
        {
            // This must run before isShowingTarget, because it sets the actionBean that decides
            // which table gets the rows.
            Filter f = getFilterFromSelection();
            if (f != null)
            {
                ReturnParams data = getService().getEntitiesFromFilter(100, f);
                // A null result or a failed query falls through to clearing both tables.
                if (data != null && data.isSuccess())
                {
                    // For example, an action with a non-empty TargetEntityType sends the rows to
                    // the target table.
                    if(isShowingTarget())
	                    bTargetTable.dataModel(data.getResults());
                    else
                	    bTargetLessTable.dataModel(data.getResults());                                           
                    // Returning here keeps the clearing below from wiping the model just set.
                    return;
                }
            }
        }
        // Reached when there is no context and no selection, when no filter could be built, or
        // when the query failed.
        bTargetTable.dataModel(null);
        bTargetLessTable.dataModel(null);
    }
    
    @Override
    public void refreshDataModel() {
    	refresh();
    }

    /**
     * The service is looked up once on first use and reused afterwards.
     */
    protected IDSIService getService()
    {
        if (service == null)
        	service = ServiceFactory.get(IDSIService.class);
        return service;
    }

    private Filter getFilterFromSelection()
    {
        Filter f = new Filter("AC_RunHistory");
        if(selectionEntity != null && selectionEntity.getEntityType().equals("EquipmentManager"))
        {
	        // With no selection no filter is built; null is returned so refresh() clears both
	        // tables.
	        if (CollectionUtils.isNotEmpty(handler.getCurrentSelection()))
	        {
	            // Only the first selected entity counts: with three rows selected, history comes
	            // for the first one's ID alone.
	            List<String> oids = Lists.newArrayList(handler.getCurrentSelection().get(0).getEntityID());
	            f.setFilterCriteria(new FilterReferenceCriteria("AC_RunHistory",  entityType.getAttribute("AC_RunHistory_DeviceOID"), FilterOperator.EQUAL, new HashSet(oids)));
	            // Newest runs come first, ordered by run date.
	            f.setOrderDescending(true);
	            f.setOrderBy("AC_RunHistory_RunDate");
	            return f;
	        }
	        return null;
        }
        else
        {
	        // The selection wins over the context; if neither gives an action, actionBean keeps
	        // its previous value, and that value is still used for the filter.
	        if (CollectionUtils.isNotEmpty(handler.getCurrentSelection()))
	        {
	        	actionBean = handler.getCurrentSelection().get(0);
	        }
	        else if(context != null && context.getContextKey() != null)
	        {
	            String entityId = context.getId();
	            // Loads the task definition whose ID is the context's ID.
	            actionBean = this.getService().getEntityByID("RC-TaskDef", null, entityId);
	        }
	        if(actionBean != null) { 
	        	// The action's implementor OID is matched against each run's active config OID; an
	        	// empty value means no filter.
	        	String acliOid = (String)actionBean.getTypedValue("RC-TaskDef_ImplementorOID");
	        	
	        	if(StringUtils.isNotEmpty(acliOid)) {
	        		List<String> oids = Lists.newArrayList(acliOid);
	        		f.setFilterCriteria(new FilterReferenceCriteria("AC_RunHistory",  entityType.getAttribute("AC_RunHistory_ActiveConfigOID"), FilterOperator.EQUAL, new HashSet(oids)));
	        		f.setOrderDescending(true);
	        		f.setOrderBy("AC_RunHistory_RunDate");
	        		return f;
	        	}
	        }
	        //No Match...
	        return null;
        }
    }
    
    /**
     * True only when the action has a non-empty TargetEntityType; the "EquipmentManager" branch
     * never changes actionBean.
     */
    public boolean isShowingTarget() {
    	if(actionBean != null) {
    		String targetType = (String)actionBean.getTypedValue("RC-TaskDef_TargetEntityType");
    		return (StringUtils.isNotEmpty(targetType));
    	}
    	return false;
    }
}
