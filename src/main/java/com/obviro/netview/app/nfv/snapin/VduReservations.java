/*
 * Lists the VDU reservations of one entity in a paginated table. create() describes a
 * seven-attribute reservation bean, builds the table inside a bordered panel, loads the message
 * bundle and service, and fills the table at once if a context is set. refresh() takes the entity
 * id from a context that has a key, or else from the handler's selection when it holds exactly one
 * entity. It asks the service for that entity's reservations and installs the results as the table
 * model, or clears the model when no single entity can be found.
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

public class VduReservations extends AbstractSnapinWidget implements TableRefreshListener
{
  public static final String SNAP_ID = "VduReservationsSnpId";
  public static final String MSG_CAT = "snapin.nfvCPU";
  public static final String TABLE_ID = "VduReservationsSnpTableId";

  BeanInfo entityTypeRes;
  EntityTableBuilder bTable;
  IDataSourceHandler<List<BeanEntity>> handler;
  IMessages msg;
  IVimSnapinDataService service;

  PanelBuilder bRoot;

  @Override
  public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler)
  {
    this.handler = handler;

    // The seven attribute names given here reappear as the table's columns below, so the table
    // shows every attribute this BeanInfo describes.
    entityTypeRes = NVManager.getInstance().getBeanInfo("NFV-VDUReservation", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_namespace", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_vnfId", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_vduRecordId", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_cpu", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_memory", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_disk", 
      "com.obviro.nfv.nfvi.inventory.VduReservationBean_reservationDate");

    // Shows seven rows per page, allows picking several rows, and passes this widget as refresh
    // listener so table refreshes reach refreshDataModel().
    bTable = Component.table()
      .entity("VduReservationsSnpTableId", "", entityTypeRes)
      .style(SkinType.DEFAULT_NOBORDER).paginated(7).multiSelection()
      .refreshListener(this)
      .columns("com.obviro.nfv.nfvi.inventory.VduReservationBean_namespace", "com.obviro.nfv.nfvi.inventory.VduReservationBean_vnfId", "com.obviro.nfv.nfvi.inventory.VduReservationBean_vduRecordId", "com.obviro.nfv.nfvi.inventory.VduReservationBean_cpu", "com.obviro.nfv.nfvi.inventory.VduReservationBean_memory", "com.obviro.nfv.nfvi.inventory.VduReservationBean_disk", "com.obviro.nfv.nfvi.inventory.VduReservationBean_reservationDate");

    bRoot = Component.panel()
      .styleCSS("border-top:1px solid #ddd; margin-top:10px;").add(bTable);

    msg = MessageFactory.load("localization.nfv_messages");

    this.service = ServiceFactory.get(IVimSnapinDataService.class);

    // Only a context triggers an initial load here. A widget without one keeps an empty table
    // until refresh() is called.
    if (this.context != null) {
      refresh();
    }
    return this.bRoot.build();
  }

  public String getTitle() {
    return this.msg.get("VduReservationsSnpId.title", new Object[0]);
  }

  /**
   * Delegates to refresh(), so a reload started from the table follows the same
   * context-or-selection rules.
   */
  public void refreshDataModel() {
    refresh();
  }

  @SuppressWarnings("unchecked")
public void refresh() {
    // A context with a null context key is treated as no context, and the handler's selection
    // decides instead.
    boolean hasContext = (this.context != null) && (this.context.getContextKey() != null);

    // With no usable context, anything other than exactly one selected entity clears the table.
    // For example, three selected rows yield a null model rather than the first row's
    // reservations.
    if ((!hasContext) && (((List<?>)this.handler.getCurrentSelection()).size() != 1)) {
      this.bTable.dataModel(null);
      return;
    }

    // This cast and get(0) are reached only after the size check above has confirmed one element,
    // or not at all when the context supplies the id.
    String entityId = hasContext ? this.context.getId() : ((BeanEntity)
      ((List<? extends BeanEntity>)this.handler.getCurrentSelection()).get(0)).getEntityID();

    ReturnParams data = this.service.getVimVduReservations(entityId);

    // A null reply is turned into a null model, so the table empties instead of keeping the
    // previous entity's rows.
    this.bTable.dataModel(data != null ? data.getResults() : null);
  }
}
