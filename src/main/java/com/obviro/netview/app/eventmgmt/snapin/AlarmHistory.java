/*
 * Shows the notification history of one selected alarm as a paginated table with two columns,
 * receive time and event name. refresh takes the entity from the handler's selection and rebuilds
 * the table inside the root panel. It binds the table value to getDataList and the pager's
 * rendered flag to isPaginationRendered, both through EL built from the accessor. getDataList
 * queries the event service each time the table value is evaluated and sets paginationRendered as
 * a side effect, so the pager follows the last fetch. create stores its inputs, styles the root
 * panel and calls refresh.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.pagination.DefaultPaginator;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.ifw.datapaginator.DataPaginator;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.ListDataModel;

/**
 * A {@link ISnapinWidget} implementation to display history associated with
 * the alarm.
 */
public class AlarmHistory extends AbstractSnapinWidget
{
    /** Default Child EL name. */
    public static final String DEFAULT_DATA_EL = "dataList";
    /**
     * Replaced by a new table on every refresh.
     */
    HtmlDataTable outputTable;
    /**
     * One instance per widget; create returns it and refresh only swaps its children.
     */
    HtmlPanelGroup rootPanel = new HtmlPanelGroup();
    /**
     * Null unless exactly one entity is selected.
     */
    BeanEntity entity;
    String accessor;
    BeanInfo entityType;
    IDataSourceHandler<List<BeanEntity>> handler;
    /* flag to indicate pagination is to be shown */
    boolean paginationRendered;

    /**
     * Method obtaining a data model list of history for the selected entity
     * (representing the alarm); empty when no single alarm is selected.
     */
    public ListDataModel getDataList()
    {
        // With no single selection, no query is made and the table is empty.
        if (entity == null) {
            return new ListDataModel();
        }
        final IEventService service = ServiceFactory.get(IEventService.class);
        // History is keyed by the alarm's notification type OID, not by the alarm's own id.
        final ReturnParams params = service.getHistory(entity.getAttributes().get("com.obviro.assure.alarm.Alarm_NotificationTypeOID").getValue());
        // In this branch paginationRendered is not updated, so it keeps its value from the
        // previous fetch.
        if (params.isSuccess() && params.getResults() != null && params.getResults().size() > 0) {
            // The table pages at 6 rows, so for example 7 results turn the pager on and 6 leave it
            // off.
            this.paginationRendered = params.getResults().size() > 6;
            return new ListDataModel(params.getResults());
        } else {
            return new ListDataModel();
        }
    }

    @Override
    public String getTitle()
    {
        return "Event History";
    }

    @Override
    public void refresh()
    {
        final List<BeanEntity> entities = handler.getCurrentSelection();
        // A null, empty or multi-item selection clears the entity, which gives an empty table.
        if (entities != null && entities.size() == 1)
        {
            entity = entities.get(0);
        }
        else
        {
            entity = null;
        }
        // Cleared so repeated refreshes do not stack tables.
        rootPanel.getChildren().clear();

        //
        // Build the table.
        //
        outputTable = new HtmlDataTable();
        outputTable.setStyle("width:100%; table-layout: fixed; cursor: pointer;");
        // Six rows per page, matching the threshold used in getDataList.
        outputTable.setRows(6);
        // The column expressions below read each row through this variable name.
        outputTable.setVar("dataItem");
        outputTable.setId("alarmHistoryTable");

        outputTable.setColumnWidths("114px");
        //
        // Binds the table value to the data list of the widget named by the
        // accessor.
        //
        outputTable.setValueExpression("value", ContextUtil.createValueExpression(String.format("#{%s.%s}", accessor, DEFAULT_DATA_EL), ListDataModel.class));

        //
        // Column 1
        //
        final UIColumn dateColumn = new UIColumn();
        dateColumn.setId("AHdateColHdr");
        final HtmlOutputText dateHeader = new HtmlOutputText();
        dateHeader.setValue("Date");
        dateColumn.getFacets().put("header", dateHeader);
        final HtmlOutputText dateOutput = new HtmlOutputText();
        // Each cell shows the RC_NotificationHistory_RecvTime attribute value of the row's bean.
        dateOutput.setValueExpression("value", ContextUtil.createValueExpression(String.format("#{dataItem.attributes['%s'].value}", "RC_NotificationHistory_RecvTime"), String.class));

        HtmlPanelGroup colCell = new HtmlPanelGroup();
        colCell.setStyle("height: 25px; line-height: 25px;");
        colCell.setId("AHdateColHdrDiv");
        colCell.getChildren().add(dateOutput);
        dateColumn.getChildren().add(colCell);

        //
        // Column 2
        //
        final UIColumn eventColumn = new UIColumn();
        final HtmlOutputText eventHeader = new HtmlOutputText();
        eventHeader.setValue("Event Name");
        eventColumn.getFacets().put("header", eventHeader);
        eventColumn.setId("AHENColHdr");
        final HtmlOutputText eventOutput = new HtmlOutputText();
        eventOutput.setValueExpression("value", ContextUtil.createValueExpression(String.format("#{dataItem.attributes['%s'].value}", "RC_NotificationHistory_Name"), String.class));
        colCell = new HtmlPanelGroup();
        colCell.setId("AHENColHdrDiv");
        colCell.setStyle("height: 25px; line-height: 25px;");
        colCell.getChildren().add(eventOutput);
        eventColumn.getChildren().add(colCell);

        //
        // Add columns
        //
        outputTable.getChildren().add(dateColumn);
        outputTable.getChildren().add(eventColumn);

        final DefaultPaginator defPaginator = new DefaultPaginator(outputTable);
        defPaginator.setDefaultPages(4);

        final DataPaginator dp = defPaginator.getPaginator();
        // For example, an accessor "w" gives "#{w.paginationRendered}", so the pager is hidden
        // when six or fewer rows were fetched.
        dp.setValueExpression("rendered", ContextUtil.createValueExpression(String.format("#{%s.paginationRendered}", accessor), Boolean.class));

        outputTable.setFooter(defPaginator.addPaginator());
        rootPanel.getChildren().add(outputTable);
    }

    public boolean isPaginationRendered()
    {
        return paginationRendered;
    }

    public void setPaginationRendered(boolean paginationRendered)
    {
        this.paginationRendered = paginationRendered;
    }

    @Override
    public UIComponent create(String accessor, final BeanInfo entityType, final IDataSourceHandler<List<BeanEntity>> handler)
    {
        this.accessor = accessor;
        this.entityType = entityType;
        this.handler = handler;
        rootPanel.setStyle("padding-top: 5px;");
        refresh();
        // The same panel instance is returned on every call.
        return rootPanel;
    }

    @Override
    public void setContext(IWebContext ctx)
    {
    }

}
