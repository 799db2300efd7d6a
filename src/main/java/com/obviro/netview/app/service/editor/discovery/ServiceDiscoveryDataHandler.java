/*
 * Wizard data handler for a service discovery group backed by ISvcDiscService. The public
 * constructor resets the button map and loads or creates the group model. invokeAction routes
 * wizard actions: NEXT and PREVIOUS always succeed, SAVE persists the model and returns success
 * with the entity id, and EXECUTE saves first, then executes the saved group by that id. Button
 * state lives in an enum map that starts all false, plus a separate isDisabled flag for the whole
 * wizard.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ServiceDiscoveryDataHandler<T extends ServiceDiscoveryData> implements IWizardDataHandler<T> {

    private static final String MSG_CAT = "servicedisc.wizard";
    private ISvcDiscService service;

    private Map<IWizardDataHandler.WizardActionType, Boolean> buttonStatus;
    private T model;
    private boolean isSaving = false;
    private boolean isExecuting = false;
    private boolean isDisabled = false;
    private IMessages msg;

    /**
     * Only loads messages; this constructor leaves the model and the button map unset.
     */
    ServiceDiscoveryDataHandler() {
        this.msg = MessageFactory.load("localization.services_messages");
    }

    public ServiceDiscoveryDataHandler(String oid, String serviceDefType) {
        this();
        initButtonStatus();
        loadModel(oid, serviceDefType);

    }

    private void loadModel(String oid, String serviceDefType) {
        // An empty or null oid creates a new group, otherwise the existing one is loaded; in both
        // cases the first model entry is used.
        if (StringUtils.isEmpty(oid)) {
            model = (T) this.getService().createDiscoveryGroup().getModel().get(0);
        } else {
            model = (T) this.getService().getDiscoveryGroup(oid).getModel().get(0);
        }

        // A non-empty service definition type overrides the one on the loaded model.
        if (StringUtils.isNotEmpty(serviceDefType)) {
            model.setServiceDefinitionId(serviceDefType);
        }
    }

    @Override
    public T getModel() {
        return model;
    }

    @Override
    public Tuples.T2<Boolean, String> invokeAction(IWizardDataHandler.WizardActionType actionType) {
        // Action types without a case return null, so callers must cope with a null result.
        switch (actionType) {
        case NEXT:
            return this.onNext();
        case PREVIOUS:
            return this.onPrevious();
        case EXECUTE:
            return this.onExecute();
        case SAVE:
            return this.onSave();
        default:
        }
        return null;
    }

    @Override
    public boolean validate(IWizardDataHandler.WizardActionType actionType) {
        return true;
    }

    @Override
    public Map<IWizardDataHandler.WizardActionType, Boolean> getButtonStatus() {
        return this.buttonStatus;
    }

    /**
     * Every action type is mapped to false, so each key exists and disableButton can later update
     * any of them.
     */
    private void initButtonStatus() {
        if (this.buttonStatus == null) {
            this.buttonStatus = Maps.newEnumMap(IWizardDataHandler.WizardActionType.class);
        }
        for (IWizardDataHandler.WizardActionType at : IWizardDataHandler.WizardActionType.values()) {
            this.buttonStatus.put(at, false);
        }
    }

    /**
     * Returns success with the execution token, or false with a message when saving or execution
     * fails.
     */
    private Tuples.T2<Boolean, String> onExecute() {
        ReturnParams params = null;
        if (!isSaving && !isExecuting) {
            Tuples.T2<Boolean, String> save = onSave();
            // On a successful save, e1 holds the entity id, which is then used as the group id to
            // execute.
            if (save.e0) {
                //send toast message: profile saved successfully
                Notify.getInstance().success(msg.fetch(MSG_CAT + ".save", new String[] { this.getModel().getDescription() }));
                //disable buttons when clicked on execute
                disableAllButtons(true);
                try {
                    params = this.getService().executeDiscoveryGroup(save.e1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Notify.getInstance().error(msg.fetch(MSG_CAT + ".execute.error", new String[] { e.getMessage() }));
                }
            }
        }
        if (params != null) {
            return Tuples.t(params.isSuccess(), params.getToken());
        }
        // Reached on any failure path, including a failed save, with the same text each time.
        return Tuples.t(false, "Unable to execute. Profile currently in use.");
    }

    /**
     * An exception yields a toast and a false tuple carrying its message; a null result from the
     * service falls through to the generic message.
     */
    private Tuples.T2<Boolean, String> onSave() {
        if (!isSaving && !isExecuting) {
            try {
                ModificationParams params = this.getService().saveDiscoveryGroup(model);
                if (params != null) {
                    return Tuples.t(params.isSuccess(), params.getEntityId());
                }
            } catch (Exception e) {
                Notify.getInstance().error("Unable to save", e.getMessage());
                return Tuples.t(false, "Unable to save. Error: " + e.getMessage());
            }
        }
        return Tuples.t(false, "Unable to save. Profile currently in use.");
    }

    private Tuples.T2<Boolean, String> onNext() {
        return Tuples.t(true, "");
    }

    private Tuples.T2<Boolean, String> onPrevious() {
        return Tuples.t(true, "");
    }

    private ISvcDiscService getService() {
        if (this.service == null) {
            this.service = ServiceFactory.get(ISvcDiscService.class);
        }
        return this.service;
    }
    
    @Override
    public void disableAllButtons(boolean disable) {
        isDisabled = disable;     
    }

    @Override
    public void disableButton(boolean disable, IWizardDataHandler.WizardActionType... buttonActions){
        // A no-op when the map was never initialised; otherwise only keys already present are
        // updated.
        if (buttonStatus != null) {
            for (IWizardDataHandler.WizardActionType buttonAction : Arrays.asList(buttonActions)) {
                if (buttonStatus.containsKey(buttonAction))
                    buttonStatus.put(buttonAction, disable);
            }
        }
    }
    
    @Override
    public boolean isWizardButtonsDisabled() {
        return isDisabled;
    }
}
