/*
 * Lists file servers in a paged table, shows only the internal or the external ones according to
 * the selected mode, and lets the user create, edit, delete and test a server in a popup editor.
 * The host calls initialize first, which sets the EL accessor and the service, then initDataModel,
 * which loads the mode and the beans, then getView, which builds the popup and the panels. Every
 * call to getTableModel rebuilds visibleTableModel, and tableAction looks up clicked rows by index
 * in that list. Edits set the modified flag on beans and deletions collect beans in deletedModel,
 * and callers read both through getAllFileServers and getDeletedModel.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.app.fileserver.model.ServerMode;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.nvsi.fileserver.model.FileServerParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class FileServerSettingsView implements IPortletView {
    static Log LOG = Logger.getLogger(FileServerSettingsView.class);

    private String accessor;
    /**
     * Starts as EXTERNAL, and initDataModel replaces it with the mode the service reports.
     */
    private ServerMode serverMode = ServerMode.EXTERNAL;
    private IFileServerService service;

    private BeanTableBuilder table;
    /**
     * Holds every bean from the service, internal and external, plus new beans added by Apply.
     */
    private List<FileServerData> tableModel;
    /**
     * Removed beans that have an OID; initDataModel resets it to empty.
     */
    private List<FileServerData> deletedModel;
    /**
     * The mode-filtered rows last returned by getTableModel; table row indexes refer to this list,
     * not to tableModel.
     */
    private List<FileServerData> visibleTableModel;

    /* edit/new */
    private FileServerGenericPanel editorView;
    private SimplePopupBuilder pp;
    /**
     * Backs the popup's "rendered" binding through isShowFileServerEditor.
     */
    private boolean isShowingEditor;

    private static final String MSGCAT = "getting.started.fileserver";

    protected JobViewer jobViewer;
    private PanelTabSet tabSet;

    /**
     * The INTERNAL choice is offered only when the service reports the internal file server as
     * enabled. The value is bound as the mode name, so a change is passed to setSelectedServerMode
     * through partial submit.
     */
    private RadioSelectBuilder getModePanel() {
        if (service.isInternalFileServerEnabled()) {
            return Component.radioSelect("serverType").style().margin(Corner.LEFT, 5).lineHeight(150).end()
                    .ve("value", EL.get(accessor, "selectedServerMode"), String.class).partialSubmit(true)
                    .immediate(true).addItem("INTERNAL", MessageFactory.get(MSGCAT, "modeinternal"))
                    .addItem("EXTERNAL", MessageFactory.get(MSGCAT, "modeexternal"));
        }

        return Component.radioSelect("serverType").style().margin(Corner.LEFT, 5).lineHeight(150).end()
                .ve("value", EL.get(accessor, "selectedServerMode"), String.class).partialSubmit(true)
                .immediate(true).addItem("EXTERNAL", MessageFactory.get(MSGCAT, "modeexternal"));
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    public String getSelectedServerMode() {
        return serverMode.name();
    }

    @Override
    public UIComponent getView() {
        // A new job viewer is created on each getView; showEditor places it in the test tab, and
        // editorTestClicked feeds it the job.
        jobViewer = new JobViewer();
        // The popup renders only while isShowingEditor is true, its header close runs
        // editorCancelClicked, and showEditor fills its body.
        this.pp = Component.simplePopup("fsrvEdit")
                .header(EL.get(accessor, "editorCancelClicked"), null, MessageFactory.get(MSGCAT, "editortitle"))
                .ve("rendered", EL.get(accessor, "showFileServerEditor"), Boolean.class);

        return Component.panel().add(pp).add(Component.panel().add(getOptionsPanel()).add(getTablePanel())).build();
    }

    /**
     * Only a new bean that is not already in tableModel is appended, so pressing Apply twice on
     * the same new server adds it once. Existing beans are only flagged as modified.
     */
    public void editorApplyClicked(ActionEvent e) {
        FileServerData editedModel = editorView.getModel();
        editedModel.setModified(true);

        if (editedModel.isNew() && !this.tableModel.contains(editedModel))
            tableModel.add(editedModel);

        isShowingEditor = false;
    }

    public void editorCancelClicked(ActionEvent e) {
        isShowingEditor = false;
    }

    public void editorTestClicked(ActionEvent e) {
        // tabSet and editorView are set by showEditor, so this needs an open editor. The second
        // tab, the test tab, is enabled and selected before the test runs. A failed test does not
        // change the job viewer and shows no message.
        PanelTab jobTab = (PanelTab) tabSet.getChildren().get(1);
        jobTab.setDisabled(false);
        tabSet.setSelectedIndex(1);
        FileServerParams params = new FileServerParams();
        params.setFileServer(editorView.getModel());

        ReturnParams result = service.testFileServerData(params);
        if (result.isSuccess())
            jobViewer.setJob(result.getToken());
    }

    public FileServerGenericPanel getEditorView() {
        return this.editorView;
    }

    public boolean isShowFileServerEditor() {
        return isShowingEditor;
    }

    private PanelBuilder getTablePanel() {
        // The action column passes each row to tableAction with EDIT and DELETE buttons, and rows
        // come from getTableModel, six per page.
        this.table = Component.table().bean("fsGettingStartedTbl").defaultSortColumn("name")
                .column("name", MessageFactory.get(MSGCAT, "name"))
                .column("internalIPAddress", MessageFactory.get(MSGCAT, "ipaddress"))
                .column("netmask", MessageFactory.get(MSGCAT, "netmask"))
                .column("enabled", MessageFactory.get(MSGCAT, "enabled"),
                        UserColumnFunctions.boolIconState(BoolState.ONLINE_OFFLINE))
                .column("tftpEnabled", MessageFactory.get(MSGCAT, "tftpenabled"),
                        UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE))
                .column("OID", MessageFactory.get("tablecolumn.action"),
                        UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
                                TableCellButton.CellButton.EDIT, TableCellButton.CellButton.DELETE))
                .modelEL(EL.get(accessor, "tableModel")).paginated(6).style(SkinType.DEFAULT);

        return Component.panel().id("fileServerTbl").style().width(100, ValueType.PERCENT).end().add(table);
    }

    /**
     * Reads the button name and row index from the request. A bad name or a non-numeric index
     * reaches the outer catch and is shown as an error.
     */
    public void tableAction(ActionEvent e) {
        try {
            TableCellButton.CellButton buttonClicked = TableCellButton.CellButton
                    .valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            // The index is applied to the filtered list. For example, in EXTERNAL mode with
            // tableModel [internalA, extB, extC], visible is [extB, extC] and index 1 is extC.
            FileServerData model = this.visibleTableModel.get(rowIndex);
            // Internal servers cannot be edited or deleted from this table; a warning is shown
            // instead.
            if (model.isInternal()) {
                Notify.getInstance().warn(MessageFactory.get(MSGCAT, "form.edit.error.title"),
                        MessageFactory.get(MSGCAT, "form.edit.error.msg"));
                return;
            }

            switch (buttonClicked) {
                case EDIT:
                    showEditor(model);
                    // Set after showEditor has replaced the popup body, so the popup renders with
                    // the new editor.
                    isShowingEditor = true;
                    break;
                case DELETE:
                    try {
                        if (CollectionUtils.isNotEmpty(tableModel)) {
                            // The bean is removed from the visible list by index, then from
                            // tableModel by equality, so both lists stay in step.
                            FileServerData deletedObj = this.visibleTableModel.remove(rowIndex);
                            if (deletedObj == null) {
                                Notify.getInstance()
                                        .error("Unable to remove item due to internal model error. Please try again.");
                                break;
                            }

                            // Save IDs of beans we want to delete later
                            if (deletedObj.getOID() != null) {
                                this.deletedModel.add(deletedObj);
                            }
                            tableModel.remove(deletedObj);
                        }
                    } catch (Exception ex) {
                        Notify.getInstance().error(ex.getMessage());
                    }

                    break;
            }
        } catch (Exception ex) {
            Notify.getInstance().error("Exception occured removing a row from the table:" + ex.getMessage());
        }
    }

    /**
     * Builds a new list on each call from the current mode: INTERNAL keeps only internal beans and
     * EXTERNAL keeps only the others. An empty or null tableModel yields an empty list.
     */
    public List<FileServerData> getTableModel() {
        this.visibleTableModel = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tableModel)) {
            for (FileServerData server : tableModel) {
                if ((serverMode == ServerMode.INTERNAL && server.isInternal())
                        || serverMode == ServerMode.EXTERNAL && !server.isInternal()) {
                    visibleTableModel.add(server);
                }
            }
        }

        return visibleTableModel;
    }

    /**
     * Returns a copy, so callers cannot change the view's own list.
     */
    public List<FileServerData> getAllFileServers() {
        return Lists.newArrayList(tableModel);
    }

    /**
     * A copy of the beans removed since initDataModel that carry an OID.
     */
    public List<FileServerData> getDeletedModel() {
        return Lists.newArrayList(deletedModel);
    }

    public ServerMode getServerMode() {
        return serverMode;
    }

    private PanelBuilder getOptionsPanel() {
        return Component.panel().style().bgColor(WebColor.LIGHT_GRAY).border(Border.SOLID.rounded()).padding(5)
                .margin(Corner.BOTTOM, 5).end().styleClass("clearfix")
                .add(Component.panel().style().floating(FloatType.LEFT).width(300).end()
                        .add(Component.label().color(WebColor.BLACK).value(MessageFactory.get(MSGCAT, "mode")).style()
                                .margin(Corner.LEFT, 5).floating(FloatType.LEFT).lineHeight(200).end()
                                .title(MessageFactory.get(MSGCAT, "modetip")))
                        .add(getModePanel()))
                .add(Component.panel().style().floating(FloatType.RIGHT).end().add(getNewLinkPanel()));
    }

    private LinkBuilder getNewLinkPanel() {
        // A full, non-immediate submit that runs newAction.
        return Component.link().immediate(false).partialSubmit(false).action(EL.get(accessor, "newAction"))
                .add(Component.label().noLineHeight().value(MessageFactory.get(MSGCAT, "new"))
                        .styleClass("txtEdit"));
    }

    /**
     * The service supplies the new bean, and the editor opens on it. The bean joins tableModel
     * only when Apply is pressed, so cancelling discards it.
     */
    public void newAction(ActionEvent e) {
        // create a new server bean
        FileServerParams params = service.newFileServer();
        if (params.isSuccess()) {

            FileServerData model = params.getFileServer();
            showEditor(model);
            isShowingEditor = true;
        } else {
            Notify.getInstance()
                    .error("Unable to create a new file server at this time: " + params.getResponse().getMessage());
        }
    }

    /**
     * Rebuilds the editor and the tab set on each call, with the general tab selected and the test
     * tab disabled until a test runs, then replaces the popup body. Callers set isShowingEditor
     * afterwards. Build errors are only logged.
     */
    public void showEditor(FileServerData model) {
        try {
            this.editorView = new FileServerGenericPanel(EL.chain(accessor, "editorView"), model);
            tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain()
                    .add(Component.tab().label(MessageFactory.get(MSGCAT, "general.tab"))
                            .add(Component.panel().styleCSS("min-height:540px;").add(editorView.getComponent())))
                    .add(Component.tab().label(MessageFactory.get(MSGCAT, "test.tab")).disabled()
                            .add(Component.panel().styleCSS("min-height:540px;").add(jobViewer.getComponent())))
                    .build();
            this.pp.body(Component.panel().autoPanelWidth()
                    .add(tabSet)
                    .add(Component.buttonGroup()
                            .addButton(ButtonType.APPLY, EL.get(accessor, "editorApplyClicked")).end()
                            .addButton(ButtonType.CANCEL, EL.get(accessor, "editorCancelClicked")).end()
                            .addTitleImageButton(MessageFactory.get(MSGCAT, "testBtn"), false,
                                    EL.get(accessor, "editorTestClicked"), ButtonImageType.SHUFFLE)
                            .end())
                    .<UIComponent>build());
        } catch (Exception e) {
            LOG.error("Unable to show editor", e);
        }
    }

    /**
     * Resets deletedModel, so deletions made before a reload are no longer reported.
     */
    @Override
    public void initDataModel() {
        initServerMode();
        tableModel = service.getFileServerDataBeans();
        this.deletedModel = Lists.newArrayList();
    }

    @Override
    public void initialize(String accessor) throws Exception {
        this.accessor = accessor;
        service = ServiceFactory.get(IFileServerService.class);
    }

    private void initServerMode() {
        if (service.isInternalFileServerMode()) {
            serverMode = ServerMode.INTERNAL;
        } else {
            serverMode = ServerMode.EXTERNAL;
        }
    }

    /**
     * valueOf throws for a name that is not a ServerMode constant. The beans change only when the
     * mode actually changes: each internal server becomes enabled in INTERNAL mode and disabled in
     * EXTERNAL mode, and is flagged modified. For example, switching to EXTERNAL disables and
     * flags every internal bean and leaves external beans untouched.
     */
    public void setSelectedServerMode(String mode) {
        ServerMode newMode = ServerMode.valueOf(mode);
        if (!newMode.equals(serverMode)) {
            this.serverMode = newMode;
            boolean isInternalMode = serverMode == ServerMode.INTERNAL;

            if (CollectionUtils.isNotEmpty(tableModel)) {
                // for internal server to be enabled
                for (FileServerData server : tableModel) {
                    if (server.isInternal()) {
                        server.setEnabled(isInternalMode);
                        server.setModified(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean supportsMultiDomain() {
        return false;
    }

	@Override
	public boolean isAsyncPreferred() {
        return false;
	}
}
