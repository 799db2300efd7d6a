/*
 * Runs a popup that uploads one MIB file and has the event service load it asynchronously.
 * importFile keeps the most recent completed upload and deletes the one it replaces. onImport sets
 * the importing flag and calls loadMIB through ServiceExecutor with this panel as callback.
 * serviceAction receives the result: it deletes the upload and resets state, then shows any error,
 * or on success clears the domain's MIB cache entry, closes the popup and tells the handler or
 * listener. While importing, the import and close buttons are disabled and the close hook refuses
 * to close the popup. The constructor used decides whether a handler or a listener is informed.
 */
package com.obviro.netview.app.eventmgmt.component;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.mibbrowser.IMibImportListener;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ImportMIBPanel implements IAsyncComponent<UIComponent>, IPopupContext, IServiceCallback,IPopupCloseHook {

    /**
     * Registry id that every EL expression built in getComponent resolves against.
     */
    private static final String CID = "impMibPnlId";
    public static final String MSG_CAT = "import.mib";

    IPopupPanel<?, ?>                      popup;
    IDataSourceHandler<List<BeanEntity>>   handler;
    IMibImportListener                     importListener;
    PanelBuilder                           errorPanel;
    IMessages                              msg;

    /**
     * True from onImport until serviceAction runs; drives both buttons' disabled state, the status
     * text and isClosePermitted.
     */
    boolean               isImporting;
    /**
     * Latest uploaded file; null until an upload completes and again after each service result.
     */
    InputFileData         currentFile;
    IEventService         service;
    /**
     * Instance id of the context current at construction; stays null without a context, and then
     * the MIB cache is not cleared after an import.
     */
    Long					domainId;

    /**
     * Used when a data source handler should be refreshed after a successful import;
     * importListener stays null.
     */
    ImportMIBPanel(IDataSourceHandler<List<BeanEntity>> handler) {
        ComponentRegistry.register(CID, this);
        this.handler = handler;
        msg = MessageFactory.loadByType("EM_Alarm");
        service = ServiceFactory.get(IEventService.class);
        NVContext context = NVContext.getCurrent();
        if(context != null){
        	domainId = context.getInstanceId();
        }
    }

    /**
     * Used when a listener should hear about completion and closing; handler stays null.
     */
    ImportMIBPanel(IMibImportListener importListener) {
        ComponentRegistry.register(CID, this);
        this.importListener = importListener;
        msg = MessageFactory.loadByType("EM_Alarm");
        service = ServiceFactory.get(IEventService.class);
        NVContext context = NVContext.getCurrent();
        if(context != null){
        	domainId = context.getInstanceId();
        }
    }

    public static ImportMIBPanel create(IDataSourceHandler<List<BeanEntity>> handler) {
        return new ImportMIBPanel(handler);
    }

    public static ImportMIBPanel create(IMibImportListener importListener) {
        return new ImportMIBPanel(importListener);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        // Registering as close hook makes the popup consult isClosePermitted before closing.
        this.popup.registerCloseHook(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public UIComponent getComponent() {
        // Kept in a field so importFile, onClose and serviceAction can clear it or add error
        // output after the panel is rendered.
        errorPanel = Component.panel().retain();

        return Component
          .panel()
          .style()
          .width(500)
          .end()
          .add(
            Component.panel()
              .add(
                Component.label()
                  .value(msg.get(MSG_CAT, 0)))
              .add(
                Component.fileUpload("emmibf")
                  .multipleFiles(false)
                  .fileTypes(InputFileUpload.FileTypes.MIB)
                  .autoStart(true)
                  .buttonLabel(msg.get(MSG_CAT, 1))
                  .actionListener(EL.get(CID, "importFile"))))
          .add(errorPanel)
          .add(
            Component.buttonGroup()
              .addButton(
                Component.button(ButtonType.IMPORT)
                  .actionListener(EL.get(CID, "onImport"))
                  .ve("disabled",
                      EL.get(CID, "importDisabled"),
                      Boolean.class))
              .addButton(
                Component.button(ButtonType.CLOSE)
                  .actionListener(EL.get(CID, "onClose"))
                  .ve("disabled",
                      EL.get(CID, "importing"),
                      Boolean.class))
              .addStatusComponent(
                EL.get(CID, "importing"),
                msg.get(MSG_CAT, 2)))
          .build();
    }

    /**
     * The import button stays disabled until a file has been uploaded and while an import is
     * running.
     */
    public boolean isImportDisabled() {
        return currentFile == null || isImporting;
    }

    public void importFile(FileActionEvent event) {
        // Only the queue-complete event is handled; other upload events are ignored.
        if (event.getType() == FileActionEvent.Type.QUEUE_COMPLETE) {
            // The previously uploaded file is deleted before being replaced, and any failure to
            // delete is swallowed so the new file is still taken.
            if (currentFile != null) {
                try {
                    currentFile.getFile().delete();
                } catch (Throwable t) {

                }
            }
            // Only the first queue entry is used, matching the single-file upload; the queue is
            // assumed non-empty here.
            currentFile = event.getCurrentQueue().get(0);
            // Clears error output left by an earlier failed import once a new file arrives.
            if (errorPanel.hasChildren()) {
                errorPanel.clear().build();
            }
        }
    }

    public void onImport(ActionEvent event) {
        if (currentFile != null) {
            // Set before the async call so the buttons disable and closing is blocked until
            // serviceAction resets it.
            isImporting = true;
            // The service receives the uploaded file's URL; its result comes back through
            // serviceAction.
            ServiceExecutor.runAsync(service, this)
                           .loadMIB(currentFile.getURL());

        }
    }

    /**
     * The listener is told of the close even when there is no popup reference; leftover error
     * output is also removed.
     */
    public void onClose(ActionEvent event) {
        if (popup != null) {
            popup.close();
        }
        if (importListener != null) {
            importListener.mibImportClosed();
        }
        if (errorPanel != null && errorPanel.hasChildren()) {
            errorPanel.clear().build();
        }
    }

    public boolean isImporting() {
        return isImporting;
    }

    @Override
    public void initDataModel() {

    }

    @Override
    public void serviceAction(IServiceEvent event) {

        // Runs only after onImport, so currentFile is set; the upload is discarded on success and
        // failure alike, so a failed import needs a new upload before Import is enabled again.
        currentFile.getFile().delete();
        currentFile = null;
        isImporting = false;

        // A null event or result only resets state: nothing is shown and the popup stays open.
        if (event != null && event.getResult() != null) {
            ReturnParams p = (ReturnParams) event.getResult();

            if (p.hasError()) {

                NVSError error = p.getResponse();

                // ERROR-type failures become a transient notification; any other type is written
                // in full into an 8-row text area inside errorPanel.
                if (error.getType() == NVSErrorType.ERROR) {
                    Notify.getInstance().error(error.getMessage());
                } else {

                    errorPanel.add(
                      Component.panel()
                        .styleCSS("float:left; margin-top:10px;")
                        .add(Component.label()
                          .error()
                          .value(msg.get(MSG_CAT, 3)))
                        .add(
                          Component.textarea()
                            .rows(8)
                            .style()
                            .width(475)
                            .end().value(error.getMessage()))).build();
                }

            } else {
            	// Drops this domain's cached MIB data so later lookups see the newly loaded MIB.
            	if (domainId != null) {
            		Registry.remove(RegistryType.MIB_CACHE, domainId);
            	}
            	
                Notify.getInstance().success(msg.get(MSG_CAT, 4));
                if (popup != null) {
                    popup.close();
                }

                if (handler != null) {
                    handler.refresh();
                }
                // The listener gets both callbacks because the popup has just been closed here, as
                // onClose would report.
                if (importListener != null) {
                    importListener.mibImportCompleted();
                    importListener.mibImportClosed();
                }
            }
        }

    }

    @Override
    public boolean isClosePermitted() {
        // Close hook: closing is refused while an import is running.
        return !isImporting;
    }

    @Override
    public String getLoadingText() {
        return null;
    }
}
