/*
 * Handles the discovery-profile menu actions: each handler reads the current grid selection, calls
 * the discovery service and opens a wizard, schedule or job popup in the view. Delete and execute
 * complete asynchronously: they register this object as a listener with a numeric key, and
 * `onMessage` matches the completion message by topic and key, shows an alert and refreshes. When
 * MSP is enabled and the user sits at domain 0, several actions first impersonate the selected
 * profile's domain so later service calls act in that domain. Most handlers catch and print every
 * exception, so a failure shows no popup and no message.
 */
package com.obviro.netview.app.discovery;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.discovery.schedule.DiscoveryScheduleDataHandler;
import com.obviro.netview.app.discovery.wizard.DiscoveryDataHandler;
import com.obviro.netview.app.discovery.wizard.DiscoveryWizard;
import com.obviro.netview.app.discovery.wizard.LaunchType;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerViewContainer;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class DiscoveryProfileActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

    private static final long serialVersionUID = 163830374949085114L;
    public static final String FACTORY_ID = "discoveryProfileMenuAction";
    private static final String MSGCAT_WIZARD = "wizard.discovery.profile";
    
    /**
     * Sent as the user key when registering a delete, and echoed back on the completion message.
     * `onMessage` switches on it, so it must differ from `EXECUTE_KEY`.
     */
    private static final int DELETE_KEY = 3;
    private static final int EXECUTE_KEY = 5;
    
    /**
     * Filled on first use by `getService`, and read only through that method.
     */
    IDiscoveryService service;
    /**
     * One catalogue supplies every popup title, icon key and alert text used below.
     */
    IMessages msg = MessageFactory.load("localization.discovery_profile_messages");

    public void newProfile(ActionEvent event) {
        // The service creates a fresh profile, and the wizard opens on it in EDIT mode.
        DiscoveryDTO model = getService().createDiscoveryProfile();
        AsyncPopup popup = new AsyncPopup(msg.get(MSGCAT_WIZARD, "title.new"), msg.get("wizard.discovery.profile.title.new.icon"), 
                DiscoveryWizard.create(LaunchType.EDIT, model, getHandler()));
        getView().display(popup);
        
    }
    
    public void newProfileSite(ActionEvent event) {
        // Unlike `newProfile`, no profile is created here, and a null model is passed to the MSP
        // variant of the wizard.
        AsyncPopup popup = new AsyncPopup(msg.get(MSGCAT_WIZARD, "title.new"), msg.get("wizard.discovery.profile.title.new.icon"), 
                DiscoveryWizard.createForMSP(LaunchType.EDIT, null, getHandler()));
        getView().display(popup);
    }
    
    public void auditProfile(ActionEvent e) {
        // Does nothing unless `isSingleSelected` holds.
        if (isSingleSelected()) {
            showAuditPopup(getSingleSelection().getEntityID());
        }
    }

    public void openProfile(ActionEvent event) {
        try {
            if (isSingleSelected()) {

                BeanEntity profileEntity = getSingleSelection();
                // Impersonation here happens for every opened profile, unlike inspect, quick and
                // execute, which check the MSP and domain conditions first.
                ServiceFactory.impersonateDomain( profileEntity );

                // Get the oid
                String profileOID = profileEntity.getEntityID();

                DiscoveryDTO model;

                model = ServiceFactory.get(IDiscoveryService.class).getDiscoveryProfile(profileOID);

                if (model != null) {

                    // The profile name is substituted into the ".title.edit" message, so the popup
                    // title names the profile being edited.
                    AsyncPopup popup = new AsyncPopup(msg.fetch(MSGCAT_WIZARD + ".title.edit", new String[] {model.getName()}), msg.get("wizard.discovery.profile.title.edit.icon"), 
                            DiscoveryWizard.create(LaunchType.EDIT, model, getHandler()));
                    getView().display(popup);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyProfile(ActionEvent event) {
        try {
            if (isSingleSelected()) {

                BeanEntity profileEntity = getSingleSelection();

                String profileOID = profileEntity.getEntityID();

                DiscoveryDTO model;

                // The service makes the copy, and the wizard then edits that copy under the same
                // edit title.
                model = getService().copyDiscoveryProfile(profileOID);

                if (model != null) {

                    AsyncPopup popup = new AsyncPopup(msg.fetch(MSGCAT_WIZARD + ".title.edit", new String[] {model.getName()}), msg.get("wizard.discovery.profile.title.edit.icon"), 
                            DiscoveryWizard.create(LaunchType.EDIT, model, getHandler()));
                    getView().display(popup);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteProfile(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            // A null or empty selection does nothing. Otherwise all selected profiles go to the
            // service in a single delete call.
            if (entities != null && entities.size() > 0) {
                // delete entity
                ReturnParams params = getService().deleteDiscoveryProfiles( EntityFunctions.toOid().each(entities) );
                // The delete finishes later: its token is tied to this listener under
                // `DELETE_KEY`, and the ACTION_COMPLETE branch of `onMessage` reports the outcome
                // and refreshes.
                getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inspectProfile(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            // Only an exact single selection proceeds. Zero or several selected rows are ignored
            // without a message.
            if (entities != null && entities.size() == 1) {

                BeanEntity profileEntity = entities.get(0);

                // Get the oid
                String profileOID = profileEntity.getEntityID();

                DiscoveryDTO model;

                model = getService().getDiscoveryProfile(profileOID);

                if (model != null) {

                    // Profiles that fail `hasValidNetwork` get a warning notification instead of
                    // the wizard.
                    if (DiscoveryDataHandler.hasValidNetwork(model)) {
                        // set inspection flag in Discovery Profile
                        model.setInspection(true);

                        // Example: an MSP user at domain 0 inspecting a profile owned by domain 5
                        // switches to domain 5 before the wizard opens. A user already inside a
                        // domain is not switched.
                        if (NVManager.isMSPEnabled() && NVManager.getDomainId() == 0L && profileEntity.getDomainId() != 0L)
                            ServiceFactory.impersonateDomain(profileEntity.getDomainId());

                        AsyncPopup popup = new AsyncPopup(msg.fetch(MSGCAT_WIZARD + ".title.inspect", new String[] {model.getName()}), msg.get("wizard.discovery.profile.title.inspect.icon"), 
                                DiscoveryWizard.create(LaunchType.INSPECT, model, getHandler()));
                        getView().display(popup);
                    } else {
                        Notify.getInstance().show(AlertType.WARN, msg.get("wizard.discovery.inspect.msg.no.network.selection.title"), msg.get("wizard.discovery.inspect.msg.no.network.selection.msg"), 7);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void quickDiscovery(ActionEvent event) {
        // This handler has no try/catch, so exceptions from the service reach the caller.
        List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() == 1) {

            BeanEntity profileEntity = entities.get(0);

            // Get the oid
            String profileOID = profileEntity.getEntityID();

            DiscoveryDTO model;

            // A null profile from the service opens nothing and falls through silently.
            model = getService().getDiscoveryProfile(profileOID);

            if (model != null) {

                if (NVManager.isMSPEnabled() && NVManager.getDomainId() == 0L && profileEntity.getDomainId() != 0L)
                    ServiceFactory.impersonateDomain(profileEntity.getDomainId());

                AsyncPopup popup = new AsyncPopup(msg.fetch(MSGCAT_WIZARD + ".title.quick", new String[] {model.getName()}), msg.get("wizard.discovery.profile.title.quick.icon"), 
                        DiscoveryWizard.create(LaunchType.QUICK, model, getHandler()));
                getView().display(popup);
            }

        } else {
            // With zero or several rows selected, the service's dedicated quick-discovery profile
            // is used instead of any selected one. Its `getName()` is called without a null check.
            DiscoveryDTO model = getService().getDiscoveryProfileForQuickDiscovery();

            AsyncPopup popup = new AsyncPopup(msg.fetch(MSGCAT_WIZARD + ".title.quick", new String[] {model.getName()}), msg.get("wizard.discovery.profile.title.quick.icon"), 
                    DiscoveryWizard.create(LaunchType.QUICK, model, getHandler()));
            getView().display(popup);
        }
    }

    public void executeProfile(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1) {

                BeanEntity profileEntity = entities.get(0);

                // Get the oid
                String profileOID = profileEntity.getEntityID();

                // Impersonation comes before `executeDiscoveryProfile` so the job is started in
                // the profile's own domain.
                if (NVManager.isMSPEnabled() && NVManager.getDomainId() == 0L && profileEntity.getDomainId() != 0L)
                    ServiceFactory.impersonateDomain(profileEntity.getDomainId());

                ReturnParams params = ServiceFactory.get(IDiscoveryService.class).executeDiscoveryProfile(profileOID);
                // If the call is not successful, no listener is registered and no popup is shown.
                if (params.isSuccess()) {
                    // The token is registered for JOB_COMPLETE under `EXECUTE_KEY`, and
                    // `onMessage` later reports success or warnings.
                    getListenerFactory().registerJobComplete(params.getToken(), this, EXECUTE_KEY, false);

                    JobPopup popup = new JobPopup(params.getToken(), msg.fetch(MSGCAT_WIZARD + ".title.execute",
                            new String[] {profileEntity.getValue("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_Name")}));
                    getView().display(popup);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private IDiscoveryService getService() {
        // Lazy lookup: the first call stores the service, and later calls reuse it.
        if (service == null) {
            service = ServiceFactory.get(IDiscoveryService.class);
        }
        return service;
    }

    public void scheduleDiscovery(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1) {

                BeanEntity profileEntity = entities.get(0);

                // Get the oid
                String profileOID = profileEntity.getEntityID();

                DiscoveryDTO model = getService().getDiscoveryProfile(profileOID);
                if (model != null) {
                    ScheduleData scheduleModel = getService().getScheduleForDiscoveryProfile(profileOID);

                    // True only when a schedule model exists but its OID is empty. For example, a
                    // model with OID "" picks ".title.schedule.new", while a null model picks
                    // ".title.schedule.edit".
                    boolean isNew = scheduleModel != null && StringUtils.isEmpty(scheduleModel.getScheduleOID());

                    // The handler is bound to this profile's oid and its current schedule model,
                    // and the view container uses it together with the menu handler.
                    DiscoveryScheduleDataHandler<ScheduleData> discoveryScheduleHandler = new DiscoveryScheduleDataHandler<ScheduleData>(profileOID, scheduleModel);
                    
                    SchedulerViewContainer<ScheduleData, DiscoveryScheduleDataHandler<ScheduleData>> scheduleController = SchedulerViewContainer.create(discoveryScheduleHandler, getHandler());

                    GenericPopup popup = new GenericPopup(msg.fetch(MSGCAT_WIZARD + (isNew ? ".title.schedule.new" : ".title.schedule.edit"), new String[] {model.getName()}),
                            msg.get("wizard.discovery.profile.title.schedule.icon"), scheduleController);

                    getView().display(popup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessage(Message message) {
        // The topic selects the payload type: job payloads for executions, action payloads for
        // deletes.
        if (message.getTopic().equals(DestinationTopics.JOB_COMPLETE)) {
            try {
                // This cast sits inside the try, so a wrong payload type is printed and ignored.
                // The action branch below has no such guard.
                JobPayload job = (JobPayload) message.getPayload();

                // Negative keys are skipped, and any key other than `EXECUTE_KEY` falls to the
                // default case.
                if (message.getUserKey() > -1) {
                    switch (message.getUserKey()) {
                    case EXECUTE_KEY:
                        if (job.isSuccess())
                            getAlerts(message).success(msg.get(MSGCAT_WIZARD, "executed"));
                        else 
                            getAlerts(message).warn(msg.get(MSGCAT_WIZARD, "executedWithWarns"));
                        // The view is refreshed after either outcome, so the grid shows the new
                        // execution state.
                        refresh();
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.getTopic().equals(DestinationTopics.ACTION_COMPLETE)) {

            PayloadAction action = (PayloadAction) message.getPayload();

            // Only `DELETE_KEY` triggers an alert and a refresh here, and any other key is
            // ignored.
            if (message.getUserKey() > -1) {
                switch (message.getUserKey()) {
                case DELETE_KEY:
                    if (action.isSuccess())
                        getAlerts(message).success(msg.get(MSGCAT_WIZARD, "deleted"));
                    else 
                        getAlerts(message).warn(msg.get(MSGCAT_WIZARD, "notDeleted"));
                    // The view is refreshed even when the delete failed, so the grid reflects what
                    // the server actually removed.
                    refresh();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
