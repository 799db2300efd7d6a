/*
 * Lists the saved data records of one action in a paginated table showing description, target
 * count, schedule flag and next execution time. create builds the table with this widget as its
 * sort provider, row-selection listener and refresh listener. refresh then finds the action's OID
 * in the handler's selection or the widget context and loads that action's data through the task
 * service. refresh caches the loaded list so currentModelFor can return it, and refreshDataModel
 * simply reruns refresh. create must run before refresh, since refresh uses the handler and table
 * it sets.
 */
package com.obviro.netview.app.action.snapin;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Snapin component for the saved data of an Action
 */
public class TaskDataSnapin extends AbstractSnapinWidget implements IActionDefs, RowSelectionListener, ITableSortProvider<ActionDataDTO>, TableRefreshListener
{
    public static final String SNAP_ID = "SavedActionSnpId";
    public static final String TABLE_ID = "SavedActionTableId";
    public static final String MSG_CAT = "snapin.action.saved";
    public static final String MSG_TBL_CAT = "snapin.action.saved.table";
    private IMessages msg;
    private ITaskService taskService;
    private ITaskDataService taskDataService;
    /**
     * Source of the current selection, stored by create; refresh reads only its first entity.
     */
    private IDataSourceHandler<List<BeanEntity>> handler;
    private BeanTableBuilder table;
    /**
     * The list from the last successful load, null until one happens; currentModelFor hands it
     * back for sorting.
     */
    private List<ActionDataDTO> tableModel;
    
    @Override
    public UIComponent create(String accessor, BeanInfo entityType, final IDataSourceHandler<List<BeanEntity>> h)
    {
        this.handler = h;
        msg = MessageFactory.load("localization.rctask");
        // The column headers come from MSG_TBL_CAT messages, so msg has to be loaded before this
        // chain runs.
        table = Component.table().bean(TABLE_ID)
        			.style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : SkinType.SIMPLE_CLEAN)
        			.paginated(7)
        			.sortProvider(this,123)
        			.rowSelectListener(this)
        			.refreshListener(this)
                .addEntityBasedContextMenu("id", "RC-TaskData")
                .column("description", msg.get(MSG_TBL_CAT, "description")) 
                .column("targetCount", msg.get(MSG_TBL_CAT, "targets"), 90)
                .column("scheduled", msg.get(MSG_TBL_CAT, "isscheduled"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 90) 
                .column("nextExecution", msg.get(MSG_TBL_CAT, "nextexecution"), UserColumnFunctions.dateTimeColumn());
        // Data loads at once only when the widget has a context; otherwise the table stays empty
        // until refresh is called.
        if (context != null) {
            refresh();
        }
        return Component.panel()
        		.add(Component.panel().add(table)).build();
    }

    @Override
    public String getTitle()
    {
        return msg.get(MSG_CAT, "title");
    }

    @Override
    public void refresh()
    {
        String actionOid = null;
        // The selection takes precedence: if both a selection and a context exist, the first
        // selected entity's ID is used.
        if (CollectionUtils.isNotEmpty(handler.getCurrentSelection()))
        {
        	actionOid = handler.getCurrentSelection().get(0).getEntityID();
        	if (context == null)
        	{
        		// a list's widget is given no context: the action in view is the request context here, as
        		// its details page sets it, for the menu's New (TaskDataActionImpl.newAction)
        		ContextUtil.setRequestContext(ServiceFactory.get(IContextService.class).createContext(
        				handler.getCurrentSelection().get(0).getEntityType(), actionOid, String.valueOf(NVContext.getCurrent().getPortletId())));
        	}
        }
        else if(context != null && context.getContextKey() != null)
        {
            // The context ID is used only when nothing is selected and the context has a key.
            actionOid = context.getId();
        }
        // A null or empty OID skips the load and leaves the table cleared below.
        if (StringUtils.isNotEmpty(actionOid))
        {
            SimpleModelParams<ActionDataDTO> results = getTaskService().getActionData(actionOid);
            // A failed load falls through to clearing the table.
            if (results.isSuccess()) {
            	//Cache the model for the sort provider
            	tableModel = results.getModel();
                table.model(tableModel);
                return;
            }
        }
        // Clears the table when no OID was found or the load failed; tableModel keeps its earlier
        // list.
        table.model(null);
    }

	/**
	 * The service is looked up once on first use and reused afterwards.
	 */
	protected ITaskService getTaskService()
    {
        if (taskService == null)
            taskService = ServiceFactory.get(ITaskService.class);
        return taskService;
    }

    /**
     * Same lazy lookup as getTaskService, for the task data service.
     */
    protected ITaskDataService getTaskDataService()
    {
        if (taskDataService == null)
            taskDataService = ServiceFactory.get(ITaskDataService.class);
        return taskDataService;
    }

	/**
	 * Required by RowSelectionListener; selecting a row changes nothing in this widget.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		//Ignore...
	}

	/**
	 * The sortProviderId registered in create is not checked here.
	 */
	@Override
	public List<ActionDataDTO> currentModelFor(int sortProviderId) {
		//Returns the model cached by refresh()
		return tableModel;
	}

	/**
	 * The attribute name is ignored as well, so no column gets its own sort key.
	 */
	@Override
	public Comparable<?> valueFor(ActionDataDTO data, String att) {
		//No custom sorting: every row gets the same value
		return "1";
	}

	/**
	 * A reload asked for by the table reruns the whole of refresh, including the request context
	 * step for selections made without a context.
	 */
	@Override
	public void refreshDataModel() {
		refresh();
	}
}
