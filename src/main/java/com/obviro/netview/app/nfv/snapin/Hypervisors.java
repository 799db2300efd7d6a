/*
 * Shows the hypervisors of one entity in a paginated table. create() builds the table and its
 * panel, and refresh() works out a single entity id and loads the service's hypervisor rows into
 * the table. The id comes from the widget context when that context has a key, and otherwise from
 * the data-source handler's selection, which must then hold exactly one entity. refreshDataModel()
 * reruns the same lookup.
 */
package com.obviro.netview.app.nfv.snapin;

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
import com.obviro.nvsi.inventory.nfv.IVimSnapinDataService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

public class Hypervisors extends AbstractSnapinWidget implements TableRefreshListener
{
  public static final String SNAP_ID = "HypervisorsSnpId";
  public static final String TABLE_ID = "HypervisorSnpTableId";

  BeanInfo entityTypeHyper;
  EntityTableBuilder bTable;
  IDataSourceHandler<List<BeanEntity>> handler;
  IMessages msg;
  IVimSnapinDataService service;

  PanelBuilder bRoot;

  @Override
  public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler)
  {
    this.handler = handler;

    // Describes five hypervisor attributes. The table below shows the same five attribute names as
    // its columns, in the same order.
    entityTypeHyper = NVManager.getInstance().getBeanInfo("NFV-Hypervisor", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_uuid", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_name", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_cpuFree", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_memoryFree", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_diskFree");

    // Shows seven rows per page and registers this widget as the table's refresh listener, which
    // ties the table to refreshDataModel().
    bTable = Component.table()
      .entity("HypervisorSnpTableId", "RPReportRun", entityTypeHyper)
      .style(SkinType.DEFAULT_NOBORDER).paginated(7).multiSelection()
      .refreshListener(this).retain()
      .columns("com.obviro.nfv.nfvi.inventory.HypervisorBean_uuid", "com.obviro.nfv.nfvi.inventory.HypervisorBean_name", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_cpuFree", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_memoryFree", 
      "com.obviro.nfv.nfvi.inventory.HypervisorBean_diskFree");

    bRoot = Component.panel()
      .styleCSS("border-top:1px solid #ddd; margin-top:10px;").add(bTable);

    msg = MessageFactory.load("localization.nfv_messages");

    this.service = ServiceFactory.get(IVimSnapinDataService.class);

    // Data is requested up front only when a context exists. Without one, the table gets no model
    // here.
    if (this.context != null) {
      refresh();
    }
    return this.bRoot.build();
  }

  public String getTitle() {
    return this.msg.get("HypervisorsSnpId.title", new Object[0]);
  }

  /**
   * Reuses refresh(), so a refresh raised through the listener picks its entity by the same rules
   * as a direct call.
   */
  public void refreshDataModel() {
    refresh();
  }

  @SuppressWarnings("unchecked")
public void refresh() {
    // A context counts only when its context key is set. A context whose key is null falls back to
    // the handler's selection.
    boolean hasContext = (this.context != null) && (this.context.getContextKey() != null);

    // Without a usable context, the selection must hold exactly one entity. With none, or with two
    // rows picked, the model is set to null so that no single entity's data is shown.
    if ((!hasContext) && (((List<?>)this.handler.getCurrentSelection()).size() != 1)) {
      this.bTable.dataModel(null);
      return;
    }

    String entityId = hasContext ? this.context.getId() : ((BeanEntity)
      ((List<? extends BeanEntity>)this.handler.getCurrentSelection()).get(0)).getEntityID();

    ReturnParams data = this.service.getVimHypervisors(entityId);

    // A null reply from the service empties the table in the same way as a selection that names no
    // single entity.
    this.bTable.dataModel(data != null ? data.getResults() : null);
  }
}
