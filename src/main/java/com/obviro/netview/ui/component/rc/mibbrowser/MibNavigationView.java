/*
 * Drives a MIB browser: the user picks a MIB owner, then a MIB file of that owner, and the file's
 * tree is shown in a MibTreePanel. Owner lists and file lists come from IMibService. Each list of
 * files is turned into sorted MibFileItem rows, and the file table reads those rows through the EL
 * binding "mibNavigationView.listModel". Loading goes through an ImportMIBPanel popup, which
 * reports back through mibImportCompleted and mibImportClosed. Unloading runs asynchronously, and
 * serviceAction then refreshes the view. getComponent must run before the methods that touch
 * mibTreePanel, fileListPanel or ownerItemsCombo, because those builders are created there.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.app.eventmgmt.component.ImportMIBPanel;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibOwnerInfo;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * One instance serves as the UI builder, the EL controller bound under CONTROLLER, the table's row
 * listener, the callback for the async unload and the listener for the import panel.
 */
public class MibNavigationView
        implements
        ICustomComponent<UIComponent>,
        IController,
        IPopupContext,
        RowSelectionListener,
        IServiceCallback,
        IMibImportListener {

    /**
     * EL name under which the instance is registered; every EL binding in the view, including the
     * table model, resolves against it.
     */
    static final String CONTROLLER = "mibNavigationView";

    /* Messages for this view. */
    private IMessages msg;

    /**
     * Cached by getService and reused for every owner and file lookup.
     */
    private IMibService service;

    /**
     * One SelectItem per owner, with the owner id as its value; it is rebuilt after an import if
     * no "USER" owner is present yet.
     */
    private List<SelectItem> ownerItems;

    private PanelBuilder rootPanel;

    /**
     * Owner id currently shown; "STANDARD" is the default, and only "USER" lets the unload button
     * show and enable.
     */
    private String ownerSelection;

    /**
     * Name of the selected file in the table, or null when no row is selected; every owner change
     * and refresh resets it to null.
     */
    private String mibFileSelection;

    /**
     * Raw file data for ownerSelection; findMibFile searches only this list.
     */
    private List<MibFileData> currentMibFiles;

    /**
     * Rows sorted by name, in the same order as the table rows, so a selected row index maps
     * straight into this list; null when the owner has no files.
     */
    private List<MibFileItem> currentListModel;

    private MibFileData currentFileData;

    private MibTreePanel mibTreePanel;

    private SnmpDeviceAuth deviceAuth;

    private PanelBuilder fileListPanel;

    /**
     * Bound to the owner combo's disabled attribute.
     */
    private boolean navDisabled;

    private SimplePopupBuilder pp;

    /**
     * Bound to the rendered attribute of the load popup.
     */
    private boolean popupPanelVisible;

    private PanelBuilder comboPanel;

    private ComboSelectBuilder ownerItemsCombo;

    /**
     * True from unloadMIB until serviceAction runs; it drives the unload status component.
     */
    private boolean unloadingMib;

    /**
     * Both permission flags are set once, in initialize.
     */
    private boolean hasMibLoadPerm;

    private boolean hasMibUnloadPerm;


    private final String MIB_FILE_ICON = "document-text.png";

    static final String VIEW_MSG_CAT = "view.mibbrowser";

    /**
     * The instance is registered under CONTROLLER before it is initialized, so the EL bindings
     * built later resolve to it.
     */
    public static MibNavigationView create() {
        MibNavigationView view = (MibNavigationView) ComponentRegistry.register(CONTROLLER, new MibNavigationView());
        view.initialize(null, null, null);
        return view;
    }

    /**
     * Preselects the given owner and, when the owner is not null, the given file; deviceAuth is
     * passed on to the tree panel.
     */
    public static MibNavigationView create(String mibOwner, String mibName, SnmpDeviceAuth deviceAuth) {
        MibNavigationView view = (MibNavigationView) ComponentRegistry.register(CONTROLLER, new MibNavigationView());
        view.initialize(mibOwner, mibName, deviceAuth);
        return view;
    }

    private void initialize(String mibOwner, String mibName, SnmpDeviceAuth deviceAuth) {

        msg = MessageFactory.loadByType("MibBrowser");

        IAuthentication auth = NVContext.getCurrent().getAuthentication();

        // The ADD right on "RCCore:MibBrowser" shows the load button, and the DELETE right allows
        // the unload button.
        if (PermissionManager.hasPermission(auth, "RCCore:MibBrowser",
                FunctionalPerm.Permission.ADD)) {
            hasMibLoadPerm = true;
        }
        if (PermissionManager.hasPermission(auth, "RCCore:MibBrowser",
                FunctionalPerm.Permission.DELETE)) {
            hasMibUnloadPerm = true;
        }

        service = getService();
        // Maps each MibOwnerInfo to a SelectItem through OwnerSelectItem.
        ownerItems = Functions.foreach(service.getMibOwners(), new OwnerSelectItem());

        if (ownerItems != null) {

            // select STANDARD owner by default, or
            // initialize to the calling method's passed in selected mib owner/name
            if (mibOwner != null) {
                ownerSelection = mibOwner;
                if (mibName != null) {
                    // A file name is kept only when an owner was also given; without an owner the
                    // default "STANDARD" is used and mibName is ignored.
                    mibFileSelection = mibName;
                }

            } else {
                ownerSelection = "STANDARD";
            }

            // initialize the list of MIBs for the given owner.
            currentMibFiles = service.getMibsForOwner(ownerSelection);
            if (CollectionUtils.isNotEmpty(currentMibFiles)) {
                List<MibFileItem> fileItems = Lists.newArrayList();
                // transform to list of MibFileItems
                for (MibFileData fileData : currentMibFiles) {
                    fileItems.add(new MibFileItem(
                            fileData.getName(),
                            fileData.getOwner(),
                            MIB_FILE_ICON));

                }
                Collections.sort(fileItems, MibComparator.instance);

                // Left null when the owner has no files.
                currentListModel = fileItems;
            }

        }

        // Kept until getComponent creates the tree panel and hands it these credentials.
        this.deviceAuth = deviceAuth;
    }

    @Override
    public UIComponent getComponent() {
        // Built only once; later calls rebuild the cached rootPanel, and fileListPanel and
        // comboPanel are retained so they can be cleared and refilled later.
        if (rootPanel == null) {

            try {

                if (fileListPanel == null) {
                    fileListPanel = Component.panel().retain();
                    fileListPanel.style().margin(2, 2, 2, 2).height(200).end().background(
                            WebColor.WHITE);
                }
                fileListPanel.add(buildMibFilesTable());

                // create popup panel for adding new MIBs
                pp = Component.simplePopup("mibAddPanId")
                        .ve("rendered", this, "popupPanelVisible", Boolean.class);
                pp.header(getAttributeEL("onPopupClose"), null, msg.get(VIEW_MSG_CAT, "loadBtn"));
                pp.body(ImportMIBPanel.create(this).getComponent());

                // The load button is shown per isloadRendered; the unload button is shown per
                // isUnloadRendered and disabled per isUnloadDisabled; the status text shows while
                // isUnloadingMib is true.
                PanelBuilder loadUnloadBtnPanel = Component.panel()
                        .add(Component.panel()
                                .style().margin(0, 0, 0, 2).floating(FloatType.LEFT).end()
                                .add(Component.buttonGroup()
                                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "loadBtn"),
                                                msg.get(VIEW_MSG_CAT, "loadBtn.tooltip"),
                                                false,
                                                getAttributeEL("loadMIB"),
                                                ButtonImageType.PLUS)
                                        .ve("rendered", EL.get(getELName(), "loadRendered"), Boolean.class)
                                        .end()
                                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "unloadBtn"),
                                                msg.get(VIEW_MSG_CAT, "unloadBtn.tooltip"),
                                                false,
                                                getAttributeEL("unloadMIB"),
                                                ButtonImageType.MINUS)
                                        .ve("rendered", EL.get(getELName(), "unloadRendered"), Boolean.class)
                                        .ve("disabled", EL.get(getELName(), "unloadDisabled"), Boolean.class)
                                        .end()
                                        .addStatusComponent(getAttributeEL("unloadingMib"),
                                                msg.get(VIEW_MSG_CAT, "unload.status"))
                                ));

                if (comboPanel == null) {
                    comboPanel = Component.panel().retain();
                }

                // The combo shows ownerSelection, is disabled by navDisabled, and on change calls
                // ownerChanged.
                ownerItemsCombo = Component.comboSelection("mibOwner")
                        .style().widthPercent(99).end()
                        .autoSort()
                        .ve("value", getAttributeEL("ownerSelection"), String.class)
                        .ve("disabled", getAttributeEL("navDisabled"), Boolean.class)
                        .onChange(getAttributeEL("ownerChanged"), true)
                        .addItems(ownerItems);

                comboPanel.add(ownerItemsCombo);

                // create the MibTree panel
                mibTreePanel = MibTreePanel.create();

                // pass on the device credentials if given
                if (deviceAuth != null) {
                    mibTreePanel.setDeviceAuthInfo(deviceAuth);
                }

                PanelBuilder mibSelectionPanel = Component.panel()
                                .style().height(250).end()
                                .add(pp)
                                .add(loadUnloadBtnPanel)
                                .add(comboPanel)
                                .add(fileListPanel)
                                .add(Component.panel()
                                        .style().margin(2, 2, 2, 2).end()
                                        .add(mibTreePanel.getComponent())
                                );

                rootPanel = Component.panel().add(mibSelectionPanel);

            } catch (Throwable e) {

                e.printStackTrace();

                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }

        }
        return rootPanel.build();
    }

    //-- toolbar action handlers --------------

    public void onPopupClose(ActionEvent ae) {
        popupPanelVisible = false;
    }

    /**
     * True only for a file selected under the "USER" owner.
     */
    public boolean isUserMibSelected() {
        if ("USER".equals(ownerSelection) && mibFileSelection != null) {
            return true;
        }
        return false;
    }

    public boolean isloadRendered() {
        return hasMibLoadPerm;
    }

    public boolean isUnloadRendered() {
        // For example, with the "STANDARD" owner the unload button is hidden even for a user who
        // has the DELETE right.
        if ("USER".equals(ownerSelection) && hasMibUnloadPerm) {
            return true;
        }
        return false;
    }

    public boolean isUnloadDisabled() {
        // The unload button is enabled only when a "USER" file is selected, so unloadMIB is
        // reached with a file name set.
        if ("USER".equals(ownerSelection) && mibFileSelection != null) {
            return false;
        }
        return true;
    }

    public boolean isUnloadingMib() {
        return unloadingMib;
    }

    // updateEl value for displaying Load MIB file popup panel
    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    /**
     * Only opens the popup; the import itself happens in ImportMIBPanel.
     */
    public void loadMIB(ActionEvent ae) {
        popupPanelVisible = true;
    }

    public void unloadMIB(ActionEvent ae) {
        unloadingMib = true;
        // Unloads the one selected file through IEventService; the result arrives in serviceAction
        // on this instance.
        ServiceExecutor.runAsync(ServiceFactory.get(IEventService.class), this)
                .unloadMIBFiles(Lists.newArrayList(mibFileSelection));
    }

    /**
     * Reloads the files of ownerSelection; if the owner has none, the model becomes null so the
     * table shows no rows.
     */
    private void updateMibFilesView() {
        // initialize the list of MIBs for the given owner.
        currentMibFiles = service.getMibsForOwner(ownerSelection);
        if (CollectionUtils.isNotEmpty(currentMibFiles)) {
            List<MibFileItem> fileItems = Lists.newArrayList();
            // transform to list of MibFileItems
            for (MibFileData fileData : currentMibFiles) {
                fileItems.add(new MibFileItem(
                        fileData.getName(),
                        fileData.getOwner(),
                        MIB_FILE_ICON));

            }
            Collections.sort(fileItems, MibComparator.instance);
            currentListModel = fileItems;
        } else {
            currentListModel = null;
        }

        // reset navigation selection; rebuild the file list if showing USER Mib files
        mibFileSelection = null;
        // The table and tree are rebuilt only for "USER", the owner whose files change through
        // unload and import.
        if (ownerSelection.equals("USER")) {
            mibTreePanel.clearTree();
            fileListPanel.clear();
            fileListPanel.add(buildMibFilesTable());
            fileListPanel.build();
        }

    }

    /**
     * Looks for an owner entry whose value is "USER"; after an import it decides whether the owner
     * list must be reloaded.
     */
    boolean hasUserMibOwnerItem() {
        for (SelectItem item : ownerItems) {
            if (item.getValue().equals("USER")) {
                return true;
            }
        }
        return false;
    }

    private BeanTableBuilder buildMibFilesTable() {
        // A single 175-wide column shows the icon file under "/images/application/" with the item
        // name; row selections go to rowSelectionChange.
        return Component.table().bean("mibsTable")
                .style(SkinType.SIMPLE_CLEAN_NO_HEADER).scrollable(200)
                .rowSelectListener(this)
                .column("icon", "name", UserColumnFunctions.iconWithText("/images/application/", "icon", "name"), 175)
                .modelEL(EL.get(CONTROLLER, "listModel"));
    }

    /**
     * Disables both the owner combo, through its EL binding, and selection in the tree.
     */
    public void setNavDisabled(boolean disabled) {
        navDisabled = disabled;
        mibTreePanel.setSelectionEnabled(!disabled);
    }

    public boolean isNavDisabled() {
        return navDisabled;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {

    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Returns the fully qualified EL string with the current EL name
     * concatenated to the attribute name.
     *
     * @param attribute
     *            Attribute name or null.
     * @return The fully qualified EL string.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    // service access
    private IMibService getService() {
        if (service == null) {
            service = ServiceFactory.get(IMibService.class);
        }
        return service;
    }

    public MibTreePanel getMibTreePanel() {
        return mibTreePanel;
    }

    /**
     * ownerSelection is changed by ownerChanged, initialize and mibImportCompleted, not by this
     * setter.
     */
    public void setOwnerSelection(String owner) {
    }

    public String getOwnerSelection() {
        return ownerSelection;
    }

    public void ownerChanged(ValueChangeEvent e) {
        // A null new value is ignored, and the current owner and list stay as they are.
        if (e.getNewValue() == null) {
            return;
        }

        // reset navigation selection
        mibFileSelection = null;

        // The table is rebuilt only when a file list already existed; it reads the model through
        // EL, so it picks up the list loaded below.
        if (currentMibFiles != null) {
            fileListPanel.clear();
            fileListPanel.add(buildMibFilesTable());
            fileListPanel.build();
        }

        ownerSelection = String.valueOf(e.getNewValue());

        // initialize the list of MIBs for the given owner.
        currentMibFiles = service.getMibsForOwner(ownerSelection);
        if (CollectionUtils.isNotEmpty(currentMibFiles)) {
            List<MibFileItem> fileItems = Lists.newArrayList();
            // transform to list of MibFileItems
            for (MibFileData fileData : currentMibFiles) {
                fileItems.add(new MibFileItem(
                        fileData.getName(),
                        fileData.getOwner(),
                        MIB_FILE_ICON));

            }
            Collections.sort(fileItems, MibComparator.instance);
            currentListModel = fileItems;
        } else {
            currentListModel = null;
        }

        // clear the tree selection
        mibTreePanel.clearTree();
    }

    /**
     * A row index of -1 means nothing is selected. For example, index 2 selects the third name in
     * sorted order, and that file's data is looked up under the current owner and shown as a tree.
     */
    @Override
    public void rowSelectionChange(SelectionEvent e) {
        if (e.getSelectedRow() > -1) {
            MibFileItem mibSelection = currentListModel.get(e.getSelectedRow());
            mibFileSelection = mibSelection.getName();

            currentFileData = findMibFile(ownerSelection, mibFileSelection);
            if (currentFileData != null) {
                mibTreePanel.showTree(currentFileData);
            }
        } else {
            mibFileSelection = null;
            mibTreePanel.clearTree();
        }
    }

    public List<MibFileItem> getListModel() {
        return currentListModel;
    }

    /**
     * Orders rows by their name through AlphaComparator; one shared instance is used for every
     * sort.
     */
    public static class MibComparator extends AlphaComparator<MibFileItem> {
        static final MibComparator instance = new MibComparator();

        @Override
        protected String getValue(MibFileItem obj) {
            return obj.getName();
        }
    }

    /* OWNER SELECTION LIST */
    public static class OwnerSelectItem implements ISelectItemFunction<MibOwnerInfo> {

        @Override
        public SelectItem apply(MibOwnerInfo item) {
            String itemName = item.getName();
            if (itemName == null && item.getId().equals("USER")) {
                itemName = "User Loaded MIBs";
            }
            if (itemName == null) {
                itemName = item.getId();
            }
            return new SelectItem(item.getId(), itemName);
        }
    }

    /* MIB FILE OBJECT */
    public static class MibFileItem {
        private String name;
        private String icon;
        private String owner;

        MibFileItem(String name, String owner, String icon) {
            this.name = name;
            this.owner = owner;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }
    }

    /**
     * Does nothing before getComponent has created the tree, or when the file is not in the
     * current owner's list.
     */
    public void displayMibTree(String owner, String mibFileName) {
        if (mibTreePanel != null) {
            currentFileData = findMibFile(owner, mibFileName);
            if (currentFileData != null) {
                mibTreePanel.showTree(currentFileData);
            }
        }
    }

    private MibFileData findMibFile(String owner, String mibFileName) {
        try {
            if (!CollectionUtils.isNotEmpty(currentMibFiles)) {
                return null;
            }
            // Finds the file with indexOf on a probe MibFileData(name, owner), so a match depends
            // on MibFileData equality. When the file is missing, get(-1) throws, and the catch
            // returns null.
            MibFileData mfData = currentMibFiles.get(currentMibFiles.indexOf(new MibFileData(mibFileName, owner)));
            return mfData;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void serviceAction(IServiceEvent event) {
        // The status flag is cleared whether the unload succeeded or failed.
        unloadingMib = false;
        if (event.isSuccess()) {
            // The MIB service is reinitialized before the file list is reloaded.
            service.initMibService();
            updateMibFilesView();
        } else {
            Notify.getInstance().error("Unloading MIB failed.");
        }
    }

    @Override
    public void mibImportCompleted() {
        // refresh the owner list if it has no USER owner yet, then show the USER Mib files
        service.initMibService();
        if (!hasUserMibOwnerItem()) {
            ownerItems = Functions.foreach(service.getMibOwners(), new OwnerSelectItem());
            ownerItemsCombo.clear();
            ownerItemsCombo.addItems(ownerItems);
            ownerItemsCombo.build();
        }
        // The combo is removed, added back and set to "USER" so the panel is rebuilt with the new
        // selection.
        comboPanel.clear();
        comboPanel.add(ownerItemsCombo);
        ownerItemsCombo.value("USER");
        ownerSelection = "USER";

        comboPanel.build();
        updateMibFilesView();
    }

    /**
     * Called when the import panel closes; it hides the popup just as onPopupClose does.
     */
    @Override
    public void mibImportClosed() {
        popupPanelVisible = false;
    }
}
