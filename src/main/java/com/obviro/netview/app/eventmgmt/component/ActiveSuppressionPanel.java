/*
 * Shows the alarm suppressions that are currently active in a popup table and lets the user stop
 * them one row at a time. initDataModel fills the model from the event service. getComponent then
 * builds a sortable, paginated table whose data and row buttons bind through EL expressions to
 * this instance, registered under CID. If there is nothing to show, getComponent instead closes
 * the popup and shows a warning. A row's delete button calls onTableAction, which asks the service
 * to stop that entity's suppression, remembers the item under a fresh key and subscribes to the
 * action's completion. onMessage later uses that key to drop the item from the model when the stop
 * succeeds.
 */
package com.obviro.netview.app.eventmgmt.component;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ActiveSuppressionPanel implements IAsyncComponent<UIComponent>, IPopupContext,
              IMessageListener<Topic>, ITableModelProvider<SuppressionItem> {

    /**
     * Registry id this instance is registered under in the constructor; the model, onTableAction
     * and onClose expressions all resolve through it.
     */
    private static final String CID = "cspCntrlId";
    private static final String MSG_CAT = "suppression.active";

    List<SuppressionItem> model;
    IEventService         service;
    BeanTableBuilder      table;
    IMessages             msg;
    private IPopupPanel<?, ?> popup;
    /**
     * Items whose stop request has not completed yet, keyed by the user key handed to
     * registerActionComplete and taken out again in onMessage.
     */
    private final Map<Integer, SuppressionItem> pending = new ConcurrentHashMap<>();
    /**
     * Source of those keys; it goes up by one per stop request, so each request in flight has its
     * own entry in pending.
     */
    private int nextKey;

    public ActiveSuppressionPanel() {
        ComponentRegistry.register(CID, this);
        msg = MessageFactory.loadByType("EM_Alarm");
        service = ServiceFactory.get(IEventService.class);
    }

    @Override
    public UIComponent getComponent() {
        // A null or empty model closes the popup and warns instead of rendering a table, so
        // setPopupReference must already have been called by then.
        if (model == null || model.isEmpty()) {
            popup.close();
            Notify.getInstance().warn("", msg.get(MSG_CAT, "noSuppressions"));
            return Component.text().build();
        }
        // Sorting starts on column 0 and pages hold 12 rows; the last column reuses entityId but
        // renders only a delete button wired to onTableAction.
        table = Component
          .table()
          .bean("csptab")
          .sortProvider(ReflectingBeanSorter.create(this), 0)
          .column("entityId",
                  msg.get(MSG_CAT, "colResource"),
                  UserColumnFunctions.summary())
          .column("description",
                  msg.get(MSG_CAT, "colDescription"))
          .column("user",
                  msg.get(MSG_CAT, "colUser"),
                  60)
          .column(ColumnDescriptor
            .create("entityId")
            .noTitle()
            .width(40)
            .view(UserColumnFunctions.cellButtons(EL.get(CID, "onTableAction"),
                                                  msg,
                                                  MSG_CAT,
                                                  UserColumnFunctions.TableCellButton.CellButton.DELETE)))
          .modelEL(EL.get(CID, "model"))
          .paginated(12);

        return Component
          .panel()
          .style()
          .width(625)
          .end()
          .add(Component.panel().add(
            Component
              .panelSection()
              .heading(msg.get(MSG_CAT, "title"))
              .add(table)))
          .add(Component.buttonGroup().addCloseButton(EL.get(CID, "onClose")))
          .build();
    }

    public void onTableAction(ActionEvent event) {
        // The row index comes from the request; a non-numeric value throws NumberFormatException,
        // and an index at or past the model size is ignored.
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        if (model != null && model.size() > rowIndex) {
            // Stops suppression for this single entity; the returned token is what ties the
            // completion message back to this panel.
            ReturnParams params = service.stopAlarmSuppression(Lists.newArrayList(model.get(rowIndex).getEntityId()));
            // A key for the stopped item travels as the user key of the completion message, so
            // onMessage can remove that item once the stop succeeds.
            int key = nextKey++;
            pending.put(key, model.get(rowIndex));
            Factory.getInstance(ListenerFactory.class).registerActionComplete(params.getToken(),
                                                                              this,
                                                                              key);
        }
    }

    public void onClose(ActionEvent event) {
        popup.close();
    }

    @Override
    public String getLoadingText() {
        return msg.get(MSG_CAT, "loading");
    }

    public List<SuppressionItem> getModel() {
        return model;
    }

    @Override
    public void initDataModel() {
        model = service.fetchCurrentSuppression();
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public void onMessage(Message message) {
        PayloadAction action = (PayloadAction) message.getPayload();
        // The entry is removed whether the action failed or not, so failed requests do not stay in
        // pending.
        SuppressionItem item = pending.remove(message.getUserKey());
        // On failure the user only gets an error notification and the row stays in the model.
        if (action.hasError()) {
            Notify.getInstance().error(action.getError().getMessage());
        } else {
            // Removal goes by the item recorded when the action was issued, so rows shifted by
            // earlier removals do not affect which item is removed.
            if (model != null && item != null) {
                model.remove(item);
            }
        }

    }

    @Override
    public List<SuppressionItem> getDataModel() {
        // Returns the same list as getModel, so the sorter and the EL-bound table work on one
        // list.
        return model;
    }
}
