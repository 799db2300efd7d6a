/*
 * Shows a popup for choosing the administrative state of one or more equipment managers and saves
 * that choice through the resource service. The constructor registers this instance under CID so
 * that the EL bindings built in getComponent (combo change, save, close) call back into it. It
 * also fills the combo from the bean's valid values and, for a single target, preselects that
 * target's current state. The popup host must call setPopupReference first, because onSave and
 * onClose do nothing while popup is null. On save, per-target errors become one error
 * notification, capped at maxErrorMessages lines.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

public class AdminStateView implements IAsyncComponent<UIComponent>, IController, IPopupContext {

   static final String CID = "AdminStateView";
   static final String VIEW_MSG_CAT = "view.resource.adminstate";
   /**
    * Caps how many per-target error lines are listed; any remaining failures are reported as a
    * single count line.
    */
   static final Integer maxErrorMessages = 10;

   IDataSourceHandler<List<BeanEntity>> parent;
   List<String> equipMgrOids;
   IMessages msg;
   IPopupPanel<?, ?> popup;
   List<SelectItem> adminItems;
   String currentAdminState;
   private static final String infoImage = "/images/forms/warn.png";
   /**
    * True only when exactly one oid is given; it decides preselection, the popup title, and
    * whether the popup stays open after a failed save.
    */
   boolean singleTarget;

   public AdminStateView(List<String> equipMgrOids, IDataSourceHandler<List<BeanEntity>> handler) {
      // Registered under CID because every EL expression in getComponent resolves the controller
      // by that name.
      ComponentRegistry.register(CID, this);
      parent = handler;
      msg = MessageFactory.loadByType("EquipmentManager");
      this.equipMgrOids = equipMgrOids;
      singleTarget = (this.equipMgrOids.size() == 1);
      BeanInfo eqpMgrBean = NVManager.getInstance().getBeanInfo("EquipmentManager");
      Map<String, String> validValues = eqpMgrBean.getValidValues("RedCell.Config.EquipmentManager_AdministrativeState");
      adminItems = Lists.newArrayList();
      // With several targets there is no common current value, so a blank first item and a null
      // state leave nothing preselected.
      if (!singleTarget) {
         adminItems.add(new SelectItem("", ""));
         currentAdminState = null;
      } else {
         // Expects the handler's current selection to be non-empty, with its first entity being
         // the single target.
         BeanAttribute adminStateAttr = handler.getCurrentSelection().get(0).getAttribute("RedCell.Config.EquipmentManager_AdministrativeState");
         currentAdminState = adminStateAttr.getValue();
      }
      // Each valid-value key becomes the submitted item value and its mapped string becomes the
      // label, in the map's iteration order.
      for (String validValue : validValues.keySet()) {
         adminItems.add(new SelectItem(validValue, validValues.get(validValue)));
      }
   }

   @Override
   public UIComponent getComponent() {
      PanelBuilder comboPanel = Component.panel().style().margin(10, 0, 10, 5).end().add(
              Component.label().style().margin(Corner.RIGHT, 10).end().value(msg.fetch(VIEW_MSG_CAT + ".label"))).add(
              Component.formLayout().column().addField(Component.comboSelection("adminCombo").onChange(EL.get(getELName(), "adminStateChanged"), true).addItems(adminItems).value(currentAdminState).required(true)));
      PanelBuilder infoArea = Component.panel().style().margin(25, 10, 40, 0).height(40).end().add(
              Component.grid().cols(2).add(Component.image().imagePath(infoImage).style().margin(0, 10, 0, 5).end()).add(Component.text().value(msg.fetch(VIEW_MSG_CAT + ".warn"))).<UIComponent>build());
      return Component.panel().style().width(430).height(230).end().add(
              Component.panelSection().heading(msg.fetch(VIEW_MSG_CAT + ".heading")).add(comboPanel).add(infoArea)).add(getButtonPanel()).build();
   }

   private UIComponent getButtonPanel() {
      return Component.buttonGroup().addSaveButton(EL.get(getELName(), "onSave")).addCloseButton(EL.get(getELName(), "onClose")).build();
   }

   public void adminStateChanged(ValueChangeEvent e) {
      // String.valueOf turns a null new value into the text "null" rather than null.
      currentAdminState = String.valueOf(e.getNewValue());
   }

   public void onSave(ActionEvent e) {
      if (popup != null) {
         // One call applies the same state to every oid; the returned error map is keyed by the
         // oid of each failed target.
         ReturnParams saveParams = getService().saveResourceAdminState(equipMgrOids, currentAdminState);
         BeanSummary summary = null;
         String summaryString = null;
         String statusMessage = "";
         if (!saveParams.isSuccess()) {
            int errorMsgCount = 0;
            // Example: 13 of 20 targets fail, so the first 10 errors are listed, the loop breaks
            // on the 11th, then an "additional errors" line carries 3 and a success line carries
            // 7.
            for (Map.Entry<String, NVSError> result : saveParams.getErrorMap().entrySet()) {
               summary = NVManager.getInstance().getSummary().get(result.getKey());
               summaryString = summary.getName();
               if (errorMsgCount >= maxErrorMessages) {
                  break;
               }
               statusMessage += msg.fetch(VIEW_MSG_CAT + ".saveError", new String[]{(summaryString + " - " + result.getValue().getMessage())}) + "\n";
               errorMsgCount++;
            }
            if (saveParams.getErrorMap().size() > maxErrorMessages) {
               statusMessage += getMultipleTargetErrorSummaryString(saveParams.getErrorMap().size() - maxErrorMessages) + "\n";
            }
            // The partial-success line is added only when at least one target did not fail.
            if (saveParams.getErrorMap().size() < equipMgrOids.size()) {
               statusMessage += msg.fetch(VIEW_MSG_CAT + ".saveSuccess", new String[]{getMultipleTargetSuccessSummaryString(equipMgrOids.size() - saveParams.getErrorMap().size())});
            }
            Notify.getInstance().error(statusMessage);
            // A failed single target keeps the popup open for another try; with several targets
            // the popup closes and the parent refreshes, since some targets may have changed.
            if (!singleTarget) {
               popup.close();
               if (parent != null) {
                  parent.refresh();
               }
            }
            return;
         }
         if (singleTarget) {
            // Runs at most once because singleTarget means the list has one element; it fetches
            // that entity's display name.
            for (String singleTarget : equipMgrOids) {
               summary = NVManager.getInstance().getSummary().get(singleTarget);
               summaryString = summary.getName();
            }
         } else {
            summaryString = getMultipleTargetSuccessSummaryString(equipMgrOids.size());
         }
         Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".saveSuccess", new String[]{summaryString}));
         popup.close();
         if (parent != null) {
            parent.refresh();
         }
      }
   }

   public void onClose(ActionEvent e) {
      if (popup != null) {
         popup.close();
      }
   }

   @Override
   public String getLoadingText() {
      return null;
   }

   @Override
   public void initDataModel() {
   }

   @Override
   public String getELName() {
      return CID;
   }

   @Override
   public void setPopupReference(IPopupPanel<?, ?> popup) {
      // The title uses the entity's name for one target, otherwise a count such as the number of
      // selected managers.
      this.popup = popup;
      if (this.popup != null) {
         String titleParam = null;
         if (singleTarget) {
            titleParam = NVManager.getInstance().getSummary().get(equipMgrOids.get(0)).getName();
         } else {
            titleParam = getMultipleTargetTitleSummary(equipMgrOids.size());
         }
         this.popup.setTitle(msg.fetch(VIEW_MSG_CAT + ".title", new String[]{titleParam}
         ));
      }
   }

   private IResourceService getService() {
      return ServiceFactory.get(IResourceService.class);
   }

   private String getMultipleTargetSuccessSummaryString(int targetCount) {
      return msg.fetch(VIEW_MSG_CAT + ".multipleSuccess", new String[]{"" + targetCount});
   }

   private String getMultipleTargetErrorSummaryString(int targetCount) {
      return msg.fetch(VIEW_MSG_CAT + ".additionalErrors", new String[]{"" + targetCount});
   }

   private String getMultipleTargetTitleSummary(int targetCount) {
      return msg.fetch(VIEW_MSG_CAT + ".titleSummary", new String[]{"" + targetCount});
   }
}
