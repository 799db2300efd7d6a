/*
 * Shows the attributes of one service as a sortable label/value table and adds a "new value"
 * column when the service details are a modified view. The service OID comes from a drop-in OID,
 * then the web context, then a single selected entity, in that order. refresh loads the service
 * details and adds or removes the third column. The table reads its rows through the accessor's
 * model property, which returns the loaded attributes. Sorting comes back to this class, which
 * supplies the rows and a comparable value for each column.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.redcell.service.adaptive.api.model.DisplayValue;
import com.obviro.redcell.service.adaptive.api.model.ServiceDetail;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class ServiceViewSnap extends AbstractSnapinWidget implements
        TableRefreshListener, ITableSortProvider<DisplayValue> {

    public static final String SNAP_ID = "svsnapid";
    protected static final String TABLE_ID ="svsnapTblid";

    protected static final String MSG_CAT = "snapin.serviceview";

    protected static final String CELL_ATTR = "label";
    protected static final String CELL_VALUE = "value";
    protected static final String CELL_NVALUE = "newValue";

    /**
     * Composite EL: the style class becomes "cellModified" followed by the row's modified flag,
     * for example "cellModifiedtrue".
     */
    protected static final String CELL_STYLE = "cellModified#{dataItem.modified}";


    public SkinType skinType = SkinType.SIMPLE_CLEAN;
    IDataSourceHandler<List<BeanEntity>> handler;

    /**
     * Holds the last loaded service details; it is set to null when no OID is found or the service
     * returns nothing.
     */
    private ServiceDetail model;

    protected List<ColumnDescriptor> columns;
    String accessor;
    ISCService service;

    protected BeanTableBuilder table;
    protected IMessages msg  = MessageFactory.load("localization.services_messages");
    IWebContext context;
    public String dropinOID;

    @Override
    public void refreshDataModel() {
    }

    /**
     * Builds the label and value columns once; later calls keep the existing list, which refresh
     * may have grown to three.
     */
    protected void initColumns(){
        if (columns == null) {
            columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create(CELL_ATTR).titleOverride(msg.get(MSG_CAT, "attribute")).view(new DisplayLabelColumn()));
            columns.add(ColumnDescriptor.create(CELL_VALUE).styleClassEL(CELL_STYLE).titleOverride(msg.get(MSG_CAT, "value")).view(ValueColumnFunction.instance));
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        this.handler = (IDataSourceHandler)handler;
        this.accessor = accessor;

        initColumns();

        // The sort provider is registered with id 0, and rows are bound by EL to this bean's model
        // property rather than passed in directly.
        table = Component.table().bean(TABLE_ID).columns(columns).style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : skinType).sort(true);
        table = table.sortProvider(ServiceViewSnap.this, 0).modelEL(EL.get(accessor, "model"));

        // When setContext ran before create, the data is loaded right away; otherwise it waits for
        // a later refresh.
        if ( context != null) {
            UIComponent tbl = table.build();
            refresh();
            return tbl;
        }
        return table.build();
    }

    public List<DisplayValue> getModel(){
        if ( model != null ){
            return model.getAttributes();
        }
        return null;
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }

    @Override
    public void refresh() {
        String oid = getOID();
        if (oid != null){
            // A null result leaves model null and the columns unchanged.
            this.model = service().getServiceDetails( oid );
            if (model == null){
                return;
            }
            if (model.isModifiedView()){
                // The size checks keep exactly one newValue column: it is added only when there
                // are two columns, and index 2 is removed only when there are three.
                if (columns.size() == 2){
                    columns.add(ColumnDescriptor.create(CELL_NVALUE).styleClassEL(CELL_STYLE).titleOverride(msg.get(MSG_CAT, "newvalue")).view(ValueColumnFunction.instance) );
                }
                table.columns(columns);
                table.refreshColumns();
            } else {
                if (columns.size() == 3){
                    columns.remove(2);
                    table.columns(columns);
                    table.refreshColumns();
                }
            }
        } else {
            model = null;
        }
    }

    /**
     * A drop-in OID wins over the context, and the context wins over the selection; a selection
     * counts only when exactly one entity is selected.
     */
    private String getOID() {
        if (dropinOID != null)
            return dropinOID;
        if ( context != null ){
            return context.getId();
        } else if ( handler != null && handler.getCurrentSelection() != null && handler.getCurrentSelection().size() == 1 ) {
            return handler.getCurrentSelection().get(0).getEntityID();
        }
        return null;
    }

    /**
     * Looks up the service once and keeps it for later calls.
     */
    private ISCService service(){
        if ( service == null){
            service = ServiceFactory.get(ISCService.class);
        }
        return service;
    }

    /**
     * Label column, with a key icon for key attributes.
     */
    public static class DisplayLabelColumn extends ColumnFunctions.ColumnView {
        protected DisplayLabelColumn() {
            super(0);
        }

        @Override
        public UIComponent apply(ColumnDescriptor col){
            // The key icon is shown when the EL built for the column's key attribute is true. The
            // label is used both as the text and as its tooltip.
            return Component.panel()
                    .add(Component.image().styleClass("tblCellCustomImg tblimg-left").styleCSS("width:12px; margin-right:2px; padding-top:2px;")
                            .imagePath("/images/mibbrowser/key.png")
                            .ve("rendered", getELValue(col,"key",false), Boolean.class))
                            .add(Component.text().ve("value", getELValue(col), String.class)
                                    .ve("title", getELValue(col), String.class)).build();

        }
    }

    public static class ValueColumnFunction extends ColumnFunctions.ColumnView {

        /**
         * One shared instance draws both the value and newValue columns, since each call reads the
         * column from the descriptor it receives.
         */
        public static final ValueColumnFunction instance = new ValueColumnFunction();
        protected ValueColumnFunction() {
            super(0);
        }

        @Override
        public UIComponent apply(ColumnDescriptor cd) {
            // Summary rows show an icon and a name looked up in nvManager.summary by the cell's
            // valueAsString, for example dataItem.value.valueAsString for the value column. Rows
            // that are not summaries show the raw string.
            return Component.panel()
                    .add(Component.image()
                            .ve("value", String.format("#{nvManager.summary[dataItem.%s].icon}", cd.pojoAttr+".valueAsString"), String.class)
                            .ve("rendered", String.format("#{dataItem.%s}", "summary"), Boolean.class)
                            .styleClass("tblCellCustomImg tblimg-left"))
                            .add(Component.text().ve("value", String.format("#{nvManager.summary[dataItem.%s].name}", cd.pojoAttr+".valueAsString"), String.class)
                                    .ve("title", String.format("#{nvManager.summary[dataItem.%s].name}", cd.pojoAttr+".valueAsString"),String.class)
                                    .ve("rendered", String.format("#{dataItem.%s}", "summary"), Boolean.class))
                                    .add(Component.text().ve("value",EL.get("dataItem", cd.pojoAttr+".valueAsString"), String.class)
                                            .ve("title", EL.get("dataItem", cd.pojoAttr+".valueAsString"),String.class)
                                            .ve("rendered", String.format("#{!dataItem.%s}", "summary"), Boolean.class))
                    .build();

        }
    }

    @Override
    public List<DisplayValue> currentModelFor(int sortProviderId) {
        return getModel();
    }

    @Override
    public Comparable<?> valueFor(DisplayValue bean, String columnName) {
        if (bean != null){
            if ("label".equals(columnName))
                return bean.getLabel();
            else if ("value".equals(columnName))
                return bean.getValue().getValueAsString();
            else if ("newValue".equals(columnName))
                return bean.getNewValue().getValueAsString();
        }
        return null;
    }

    @Override
    public void setContext(IWebContext context) {
        this.context = context;

    }
}
