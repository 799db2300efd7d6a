/*
 * Runs the file server setup task: it shows an info header above two tabs, the server settings
 * view and the schedule tab, and applies both on apply. Construction reads whether the backup and
 * change-determination schedules are enabled and seeds the schedule tab with those states.
 * initialize must run before apply, because it fetches the service with the first authentication,
 * and getComponent must run before apply, because apply reads the view it builds. apply toggles
 * changed schedules, checks external servers, saves the mode, deletions and edits, then reports
 * whether valid servers exist.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.nvsi.fileserver.model.FileServerParams;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class FileServerSettings implements SetupTaskPanel<UIComponent> {
  public static final String PREF_KEY = "fileserver.settings";

  public static final String MSG_CAT = "getting.started.fileserver";

  public static final String SETUP_LINK_KEY = "FileServerSetupTaskLinkKey";

  private static final String CONTROLLER = "fsSettings";
  
  private static final String BACKUP_SCHEDULE = "com.obviro.oware.core.scheduler.OWScheduleItemBean::DefaultBackupAllDevices";
  
  private static final String CHANGE_SCHEDULE = "com.obviro.oware.core.scheduler.OWScheduleItemBean::DefaultChangeDetermine";

  private IFileServerService service;

  /**
   * Result of hasValidFileServers: initialize computes it only while it is false, and apply
   * overwrites it whenever the final check succeeds.
   */
  private boolean isConfigured;

  private FileServerSettingsView viewPanel;
  
  private FileServerScheduleTab tab;
  
  private IScheduleService scheduleService ;
  
  private PanelTabSet tabSet;
  
  /**
   * Last applied schedule states, which apply compares against to decide whether to call
   * enableSchedule.
   */
  private boolean oldChange;
  
  private boolean oldBackup;

  public FileServerSettings() {
    ComponentRegistry.register(CONTROLLER, this);
    scheduleService = ServiceFactory.get(IScheduleService.class);
    // The schedule states are captured at construction and refreshed by apply, which compares against these
    // snapshots, so changes made elsewhere after construction are not detected.
    oldBackup =  scheduleService.isScheduleEnabled(BACKUP_SCHEDULE);
    oldChange =  scheduleService.isScheduleEnabled(CHANGE_SCHEDULE);
    // The tab starts from the same snapshot, so apply sees no change until a checkbox is toggled.
    tab = new FileServerScheduleTab(oldBackup, oldChange);
  }

  @Override
  public UIComponent getComponent() {
    try {
      // A new view is built on each call, and apply works on whichever view was built last;
      // viewPanel stays null until the first call.
      viewPanel = new FileServerSettingsView();
      // The accessor chain goes through getPortlet, so the view's bindings reach this newly
      // created instance.
      viewPanel.initialize(EL.chain(CONTROLLER, "portlet"));
      viewPanel.initDataModel();
      tabSet = (PanelTabSet) Component.tabset().tabsTop().immediate(false).selected(0).retain()
          .add(Component.tab().label(MessageFactory.get(MSG_CAT, "tab.settings"))
              .add(Component.panel().hoverHighlightStyle().style().padding(Corner.TOP, 5).end().add(viewPanel.getView())))
          .add(Component.tab().label(MessageFactory.get(MSG_CAT, "tab.schedule"))
              .add(tab.getComponent())).build();
      
      return Component.panel()
          .style().width(700).end()
          .add(getInfoPanel())
          .add(tabSet)
          .build();
    } catch (Exception e) {
      // On any failure while building, the error is reported and an empty panel is returned
      // instead of the tab set.
      Notify.getInstance().error(e.getMessage());
      return Component.panel().build();
    }
  }

  /**
   * Two-column grid: the first column is fixed at 30 wide for the info icon, and the second holds
   * the heading text.
   */
  private PanelBuilder getInfoPanel() {
    //@formatter:off
    return Component.panel()
        .hoverHighlightStyle()
        .style()
          .bgColor(WebColor.WHITE)
        .end()
        .style()
          .margin(Corner.BOTTOM, 5)
        .end()
        .add(Component.grid()
            .cols(2)
            .colStyle()
              .width(30)
              .onCols(0)
            .forAllRows()
        .add(Component.image()
            .imagePath(getInfoImage()))
        )
        .add(Component.text()
          .h5()
          .value(MessageFactory.get(MSG_CAT, "form.info"))
        );
  }
  //@formatter:on
  private String getInfoImage() {
    return "/images/alerts/icon_info24.png";
  }

  public FileServerSettingsView getPortlet() {
    return viewPanel;
  }

  @Override
  public String getDescription() {
    return getTitle();
  }

  @Override
  public String getTitle() {
    return MessageFactory.get(MSG_CAT, "title");
  }

  @Override
  public String getIcon() {
    return "/images/application/server-network.png";
  }

  @Override
  public boolean isConfigured() {
    return isConfigured;
  }

  @Override
  public void initialize(String accessor) {
    // Uses the first authentication returned by the auth provider, so that list must not be empty.
    service = ServiceFactory.get(IFileServerService.class, AdapterFactory.getAuthProvider()
        .getAuthentication().get(0));

    // Once true, the flag is not re-queried here, only in apply.
    if (!isConfigured) {
      isConfigured = service.hasValidFileServers();
    }
  }

  @Override
  public boolean apply() {
    // Schedule changes are written before the server check, so they are kept even when apply
    // returns false below.
    if (tab.isBackup() != oldBackup) {
      scheduleService.enableSchedule(BACKUP_SCHEDULE, tab.isBackup());
      oldBackup = tab.isBackup();
    }
    if (tab.isChange() != oldChange) {
      scheduleService.enableSchedule(CHANGE_SCHEDULE, tab.isChange());
      oldChange = tab.isChange();
    }
    boolean userInternalMode = viewPanel.getServerMode().internal();
    if (!userInternalMode) {
      List<FileServerData> model = viewPanel.getAllFileServers();
      // For example, an internal enabled server plus one external disabled server gives false: a
      // warning is shown and nothing below is saved.
      boolean hasValidExternalServers = validateExternalServers(model);
      if (!hasValidExternalServers) {
        Notify.getInstance().warn(MessageFactory.get(FileServerSettings.MSG_CAT, "form.apply.error.title"),
            MessageFactory.get(FileServerSettings.MSG_CAT, "form.apply.error.msg"));
        return false;
      }
    }
    
    try {
        boolean dbInternalMode = service.isInternalFileServerMode();
        // The mode is written only when it differs from the stored one.
        if (dbInternalMode != userInternalMode) {
          service.setInternalFileServerMode(userInternalMode);
        }
        // Removed rows are deleted by OID in a single call; a reported error is shown, but saving
        // continues.
        List<FileServerData> model = viewPanel.getDeletedModel();
        if (CollectionUtils.isNotEmpty(model)) {
          List<String> oids =Lists.newArrayList();
          for (FileServerData fsData : model) {
            oids.add(fsData.getOID());
          }
          ReturnParams result = service.deleteFileServers(oids);
          if (result.hasError()) {
            Notify.getInstance().error(result.getResponse().getMessage());
          }
        }
        model = viewPanel.getAllFileServers();
        if (CollectionUtils.isNotEmpty(model)) {
          for (FileServerData fsData : model) {
            // Internal rows are never saved here. Clearing the modified flag on success keeps an
            // unchanged row from being saved again.
            if (fsData.isInternal()) continue;
            if (fsData.isModified()) {
              FileServerParams params = new FileServerParams();
              params.setFileServer(fsData);
              ModificationParams result = service.saveFileServer(params);
              if (result.isSuccess()) {
                fsData.setModified(false);
              } else {
                // A failed save leaves the row marked as modified and shows an error notice.
                Notify.getInstance().error(params.getResponse().getMessage());
              }
            }
          }
        }

      // Marks the task as applied; this is skipped if any step above throws.
      Preferences prefs = Preferences.getInstance();
      prefs.setValue(PREF_KEY, "true");
      prefs.store();
      
    } catch (Throwable t) {
      t.printStackTrace();
      Notify.getInstance().error(t.getMessage());
    } finally {
      // Reloads the view whether or not saving succeeded, which discards any edits or deletions
      // that are still pending.
      viewPanel.initDataModel();
    }
    
    try {
      // The returned result depends only on current server validity, not on errors in the save
      // steps above.
      boolean isValid = service.hasValidFileServers();
      isConfigured = isValid;
      if(!isValid){
        Notify.getInstance().warn(MessageFactory.get(FileServerSettings.MSG_CAT, "form.apply.error.title"),
            MessageFactory.get(FileServerSettings.MSG_CAT, "form.apply.error.msg"));
      }else{
        Notify.getInstance().success(MessageFactory.get(MSG_CAT,"form.apply.success.msg"));
      }
    } catch(Throwable t){
      
      Notify.getInstance().error(t.getMessage());
    }
    // If the validity check threw, isConfigured keeps its previous value.
    return isConfigured;
  }

  private boolean validateExternalServers(List<FileServerData> model) {
    // Stays false for a null or empty list, and becomes true at the first external server that is
    // enabled.
    boolean isValid = false;
    if (CollectionUtils.isNotEmpty(model)) {
      for (FileServerData data : model) {
        if (!data.isInternal() && data.isEnabled()) {
          isValid = true;
          break;
        }
      }
    }
    return isValid;
  }

  @Override
  public String getPrefKey() {
    return FileServerSettings.PREF_KEY;
  }

  @Override
  public String getLoadingText() {
    return null;
  }

  /**
   * Does nothing; the view's own initDataModel is what apply calls.
   */
  @Override
  public void initDataModel() {
  }
}
