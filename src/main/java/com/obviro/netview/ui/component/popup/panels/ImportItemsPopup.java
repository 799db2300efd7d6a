/*
 * Imports entities either from an uploaded file on the first tab or from a remote URL on the
 * second. Registration under CONTROLLER makes the EL bindings in getBody resolve to this
 * instance's getters and listeners. currentTab, currentFile and remoteURL decide the import
 * button's label and whether it is enabled. importAction sets isImporting and submits the popup to
 * NVThreadService; the IAsyncView callbacks onAsyncExecute and renderView run the import and
 * handle its result. On success the handler is refreshed and the popup closes, while on failure
 * the service error is shown and the popup stays open.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ImportItemsPopup<T> extends AbstractPopupPanel implements IAsyncView<AsyncWrapper<ImportExportResult>> {
    private static final long serialVersionUID = -5625198380407207113L;

    public static final String CONTROLLER = "importItemCntrl";

    public static final String MSG_CAT = "import.entities";

    /**
     * Base message category: entries 0 and 1 are the tab labels and button titles, entry 2 is the
     * URL field title and entry 3 is the success notice.
     */
    static final String MSG_CAT_BASE = "import";

    IDataSourceHandler<T> handler;
    IPCViewSource<T, PanelPopup> vs;

    String entityType;

    /**
     * The latest completed upload; an earlier upload's file is deleted when it is replaced.
     */
    InputFileData currentFile;
    String remoteURL;
    /**
     * 0 means the file tab and any other value means the URL tab; it starts at 0 and changes only
     * through tabChangeAction.
     */
    int currentTab;

    private InputFileUpload.FileTypes fileType;

    /**
     * Set by importAction and cleared by renderView; it disables the import button and drives the
     * button group's status indicator.
     */
    boolean isImporting;

    public ImportItemsPopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs) {
        super();
        this.entityType = entityType;
        this.handler = handler;
        this.vs = vs;
        ComponentRegistry.register(CONTROLLER, this);
    }

    @Override
    public UIComponent getBody() {
        // The type here is looked up by the handler's parent type key, while makeServiceCall uses
        // entityType.
        ImportExportType type = Registry.getValue(RegistryType.IMPORT_EXPORT, handler.getParentTypeKey());
        String xml = "";

        if (type != null) {
            // The format label is "OOF" for generic types (overriding the other cases), "XML/OOF"
            // when both formats are supported and "XML" otherwise; it stays empty when no type is
            // registered.
            xml = type.isXMLAndOOFSupported() ? "XML/OOF" : "XML";

            if (type.isGeneric())
                xml = "OOF";
        }

        return Component
            .panel()
            .add(Component.panel().style().width(400).end()
                .add(Component.panel().styleCSS("width:400px; min-height:120px;")
                    .add(Component.tabset().id("imptabs").tabChangeListener(EL.get(CONTROLLER, "tabChangeAction"))
                        .add(Component
                            .tab()
                            .label(MessageFactory.get(MSG_CAT_BASE, 0))
                            .add(Component
                                .panel()
                                .styleCSS("width:387px; min-height:55px;")
                                .hoverHighlightStyle()
                                .add(Component.label().value(
                                    MessageFactory.get(MSG_CAT, entityType) + " "
                                        + MessageFactory.fetch("import.disk", xml)))
                                .add(Component.fileUpload("imbf").multipleFiles(false).fileTypes(getFileType())
                                    .autoStart(true)
                                    .buttonLabel(MessageFactory.get(MSG_CAT, "chooseFile"))
                                    .actionListener(EL.get(CONTROLLER, "importFile")))))
                        .add(Component
                            .tab()
                            .label(MessageFactory.get(MSG_CAT_BASE, 1))
                            .add(Component
                                .panel()
                                .styleCSS("width:387px; min-height:55px;")
                                .hoverHighlightStyle()
                                .add(Component.label().value(
                                    MessageFactory.get(MSG_CAT, entityType) + " "
                                        + MessageFactory.fetch("import.remote", xml)))
                                .add(Component
                                    .inputText("urlInput")
                                    .style()
                                    .width(370).end()
                                    .title(MessageFactory.get(MSG_CAT_BASE, 2))
                                    .partialSubmit(true)
                                    .ve("value", EL.get(CONTROLLER, "remoteURL"), String.class)
                                    .onChangeEmptyOrValue(true)))))))
            .add(Component
                .buttonGroup()
                .addButton(
                    Component.button(ButtonType.IMPORT)
                        .title(null)
                        .ve("value", EL.get(CONTROLLER, "buttonTitle"), String.class)
                        .actionListener(EL.get(CONTROLLER, "importAction"))
                        .ve("disabled", EL.get(CONTROLLER, "disabled"), Boolean.class))
                .addButton(Component.button(ButtonType.CLOSE).actionListener(EL.get(CONTROLLER, "closePopup")))
                .addStatus(EL.get(CONTROLLER, "importing"), "Importing..."))
            .build();
    }

    public boolean isImporting() {
        return isImporting;
    }

    private String getFileType() {
        // A type set through setFileType takes precedence; otherwise generic types get OOF, types
        // supporting both formats get MULTI_IMPORT, and everything else, including an unregistered
        // type, gets XML.
        if (fileType != null) {
            return fileType.getTypes();
        }

        ImportExportType type = Registry.getValue(RegistryType.IMPORT_EXPORT, handler.getParentTypeKey());

        if (type != null) {
            if (type.isGeneric())
                return InputFileUpload.FileTypes.OOF.getTypes();

            if (type.isXMLAndOOFSupported())
                return InputFileUpload.FileTypes.MULTI_IMPORT.getTypes();
        }

        return InputFileUpload.FileTypes.XML.getTypes();
    }

    public void tabChangeAction(TabChangeEvent e) {
        currentTab = e.getNewTabIndex();
    }

    public String getButtonTitle() {
        // Tab 0 uses entry 0 of MSG_CAT_BASE and any other tab uses entry 1.
        return currentTab == 0 ? MessageFactory.get(MSG_CAT_BASE, 0) : MessageFactory.get(MSG_CAT_BASE, 1);
    }

    public boolean isDisabled() {
        // Disabled while an import runs; otherwise tab 0 needs an uploaded file and other tabs
        // need a non-blank URL.
        if (isImporting)
            return true;

        if (currentTab == 0) {
            return currentFile == null;
        }
        else {
            return remoteURL == null;
        }
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        // Blank or whitespace-only input is stored as null, so isDisabled treats it as missing,
        // e.g. "  " becomes null; non-blank input is kept untrimmed.
        if (remoteURL == null || remoteURL.trim().length() == 0) {
            this.remoteURL = null;
        }
        else {
            this.remoteURL = remoteURL;
        }
    }

    public void importFile(FileActionEvent event) {
        // Only the completed upload queue is handled, and earlier file events are ignored.
        if (event.getType() == FileActionEvent.Type.QUEUE_COMPLETE) {
            if (currentFile != null) {
                try {
                    // Deletes the previous upload's file before it is replaced, so only the latest
                    // file is kept; any failure is swallowed.
                    currentFile.getFile().delete();
                }
                catch (Throwable t) {
                    // Ignore
                }
            }

            // Only the first queued file is taken, which matches the multipleFiles(false) setting
            // of the upload component.
            currentFile = event.getCurrentQueue().get(0);
        }
    }

    public void importAction(ActionEvent e) {
        // Set before submission so the button disables at once; the wrapper starts with a null
        // result that onAsyncExecute fills in.
        isImporting = true;
        NVThreadService.asyncSubmit(this, AsyncWrapper.create((ImportExportResult) null));
    }

    @SuppressWarnings("unchecked")
    public ImportExportResult makeServiceCall() {
        ImportExportService service = ServiceFactory.get(ImportExportService.class);
        String url = getImportFileURL();

        ImportExportResult result = service.importFromURL(Registry.getValue(RegistryType.IMPORT_EXPORT, entityType),
            url);

        return result;
    }

    // URL of the uploaded file on the first tab, otherwise the entered remote URL
    public String getImportFileURL() {
        // On tab 0 this needs currentFile to be non-null, which isDisabled enforces by keeping the
        // button disabled until a file is uploaded.
        return currentTab == 0 ? currentFile.getURL() : remoteURL;
    }

    @Override
    public String getTitle() {
        return MessageFactory.get(MSG_CAT, entityType);
    }

    @Override
    public String getIcon() {
        return MessageFactory.get("menu.manager.all", 102);
    }

    @Override
    public IPopupStyle getStyle() {
        return PopupStyle.DEFAULT;
    }

    @Override
    public String getId() {
        return "mnimportItmsPU";
    }

    public void setFileType(InputFileUpload.FileTypes type) {
        fileType = type;
    }

    @Override
    public void onAsyncExecute(AsyncWrapper<ImportExportResult> userObject) {
        userObject.setUserObject(makeServiceCall());
    }

    @Override
    public void renderView(AsyncWrapper<ImportExportResult> userObject) {
        // Cleared before the outcome is checked so the button enables again whether the import
        // succeeded or failed.
        isImporting = false;
        ImportExportResult result = userObject.getUserObject();
        // Success refreshes the handler, shows entry 3 of MSG_CAT_BASE and closes; failure shows
        // the service response and leaves the popup open for another try.
        if (result.isSuccess()) {
            handler.refresh();
            Notify.getInstance().success(MessageFactory.get(MSG_CAT_BASE, 3));
            this.close();
        }
        else {
            Notify.getInstance().showNVSError(result.getResponse());
        }
    }
}
