/*
 * Lets the user build the list of equipment targets for a service discovery run as one wizard
 * step, and checks that list before the wizard moves on. create builds a JSF panel whose actions
 * and values bind back to this bean through the EL accessor, so it must run before any other
 * method. The add button opens an equipment selector popup; selectionApplied turns the chosen
 * entities into DiscoveryTarget objects via DiscoveryTargetFunction and merges them into the
 * target list. A table edits each target's backup and resynch flags, with links that set them in
 * bulk and a per-row delete. validate demands a non-empty list only when the linked discovery tree
 * has a selected task that needs targets.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.sc.model.DiscoveryHierarchyNode;
import com.obviro.nvsi.sc.model.DiscoveryTarget;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ServiceDiscoveryWizardTargets extends AbstractWizardStep<ServiceDiscoveryData>
        implements IEntitySelectorListener {

    private static final String MSG_CAT = "servicedisc.wizard.targets";

    private PanelBuilder rootPanel;
    private EntitySelectionView.EntitySelectionViewBuilder equipmentSelector;
    /**
     * EL prefix naming this bean on the page; every action and value expression in the built panel
     * is formed from it.
     */
    private String accessor;
    private IWizardDataHandler<ServiceDiscoveryData> handler;
    private IMessages msg = MessageFactory.load("localization.services_messages");
    /**
     * Decides which of the two panels create builds is rendered: the selector popup when true, the
     * target table otherwise.
     */
    private boolean selectorVisible;
    private ServiceDiscoveryTree serviceTree;
    /**
     * Same list instance as the wizard model's targets, so every add, delete or flag change here
     * goes straight into the model.
     */
    private List<DiscoveryTarget> targets;
    private static final String VIEW_MSG_CAT = "servicedisc.wizard.targets";
    static final String TM_IPVPN_SVC = "TM IPVPN";

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<ServiceDiscoveryData> handler) {
        this.accessor = accessor;
        this.handler = handler;
        // If the model has no list yet, a new one is created and stored in the model so later
        // additions reach it rather than a detached copy.
        targets = handler.getModel().getTargets();
        if (targets == null) {
            targets = Lists.newArrayList();
            handler.getModel().setTargets(targets);
        }
        try {

            // Multi-select equipment picker shown in a popup; registering this step as listener
            // routes the user's choice to selectionApplied.
            equipmentSelector = Component.entitySelectionPanel("EquipmentManager").usedInPopup(true).listener(this)
                    .multiSelect(true);

            // Heading with the add button, then a fixed-height area holding the popup and the
            // table panel under opposite rendered conditions, so exactly one is shown at a time.
            rootPanel = Component.panel()
                    .add(Component.panelSection().heading(msg.get(MSG_CAT, "title")).items()

                            .add(Component.button(ButtonType.ADD).title(msg.get(MSG_CAT, "add"))
                                    .actionListener(EL.get(this.accessor, "addTargetAction")))

                            .end()

                            .add(Component
                                    .panel()
                                    .style()
                                    .height(475)
                                    .end()

                                    .add(Component.simplePopup("sdpnlTarget").ve("rendered",
                                            EL.get(this.accessor, "selectionVisible"), Boolean.class).body(equipmentSelector))

                                    .add(Component
                                            .panel()
                                            .ve("rendered", EL.not(this.accessor, "selectionVisible"), Boolean.class)
                                            .add(Component.panel().add(buildTargetTable()).add(buildLinks()))

                                    )));

        } catch (Exception e) {
            e.printStackTrace();
            // If building fails, the step still returns a component: a label showing the exception
            // message.
            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }
        return rootPanel.build();
    }

    public void addTargetAction(ActionEvent e) {

        showSelection(true, "EquipmentManager");

    }

    /**
     * Only opening does real work; hiding just clears the flag and leaves the selector's state as
     * it was.
     */
    void showSelection(boolean isVisible, String entityType) {

        selectorVisible = isVisible;
        if (isVisible) {
            // preselect the current targets in the equipment grid
            if (CollectionUtils.isNotEmpty(targets)) {
                // Preselects the current targets in the grid, e.g. targets A and B give the
                // selection ["A", "B"]; an empty list clears any earlier selection.
                List<String> selection = Lists.newArrayList();
                for (DiscoveryTarget t : targets)
                    selection.add(t.getEntityId());
                equipmentSelector.currentSelection(selection);
            } else
                equipmentSelector.currentSelection(null);

            // Entity type is set before loadModel so the load uses it.
            equipmentSelector.entityType(entityType);
            equipmentSelector.loadModel();
        }
    }

    public boolean isSelectionVisible() {
        return selectorVisible;
    }

    @Override
    public Integer getStep() {
        return step;
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "tab");
    }

    void setDiscoveryTree(ServiceDiscoveryTree serviceTree) {
        this.serviceTree = serviceTree;
    }

    /**
     * Returns true when the tree or its root is missing, so validation then insists on targets.
     * Otherwise it walks the whole tree breadth-first and returns true as soon as a selected
     * non-root node carries a task definition OID; a selected root alone does not count.
     */
    boolean checkTargetRequired() {

        if (serviceTree == null)
            return true;
        DiscoveryHierarchyNode root = serviceTree.getRoot();
        if (root == null)
            return true;

        Enumeration<DiscoveryHierarchyNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DiscoveryHierarchyNode node = en.nextElement();
            if (node.isSelected()) {
                if ((node.getTaskDefinitionOID() != null) && (!node.isRoot())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean validate() {

        // When no selected task needs targets, the step passes even with an empty list.
        if (!checkTargetRequired()) {
            return true;
        }

        boolean validTargets = CollectionUtils.isNotEmpty(targets);
        if (!validTargets) {
            // The warning is shown while validation still returns false, so the wizard stays on
            // this step.
            Notify.getInstance().show(AlertType.WARN, msg.get(MSG_CAT, "validate.no.targets.title"),
                    msg.get(MSG_CAT, "validate.no.targets.msg"), 7);
        }
        return validTargets;
    }

    @Override
    public void setStep(int stepIndex) {
        this.step = stepIndex;
    }

    @Override
    public int compareTo(IWizardStep<ServiceDiscoveryData> o) {
        // Steps order by their index, so the wizard sorts them by step number.
        return this.getStep().compareTo(o.getStep());
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {

        // New targets are appended to the shared list, skipping any whose entity id is already
        // present.
        if (CollectionUtils.isNotEmpty(event.getSelection())) {
            // Entities are reduced to OIDs and converted in one lookup. Existing ids are collected
            // first and each added id joins that set, so duplicates inside the new selection are
            // dropped too: with [A] present and [A, B, B] returned, only one B is added.
            List<BeanEntity> beans = event.getSelection();
            List<String> targetOids = EntityFunctions.toOid().each(beans);
            // This local list shadows the field; additions go to this.targets, the list shared
            // with the model.
            List<DiscoveryTarget> targets = new DiscoveryTargetFunction().apply(targetOids);
            if (CollectionUtils.isNotEmpty(targets)) {
                List<String> existingIds = Lists.newArrayList();
                for (DiscoveryTarget t : this.targets)
                    existingIds.add(t.getEntityId());
                for (DiscoveryTarget t : targets) {
                    if (!existingIds.contains(t.getEntityId())) {
                        this.targets.add(t);
                        existingIds.add(t.getEntityId());
                    }
                }
            }
        }
        // A closing action hides the popup even when nothing was selected.
        if (event.getType().isClosingAction()) {
            selectorVisible = false;
        }
    }

    /**
     * Turns equipment OIDs into DiscoveryTarget objects, reading each entity's last-backup date.
     */
    static class DiscoveryTargetFunction implements IFunction<List<String>, List<DiscoveryTarget>> {

        private static List<String> attributes = Lists
                .newArrayList(new String[] { "RedCell.Config.EquipmentManager_LastBackup" });

        @Override
        public List<DiscoveryTarget> apply(List<String> from) {
            List<DiscoveryTarget> to = Lists.newArrayList();
            try {
                IDSIService dsi = ServiceFactory.get(IDSIService.class);
                // One service call for all OIDs, requesting only the last-backup attribute; an
                // unsuccessful result yields an empty list.
                ReturnParams dsiResult = dsi.getEntitiesByID("EquipmentManager", attributes, from);
                if (dsiResult.isSuccess()) {
                    List<BeanEntity> beans = dsiResult.getResults();
                    if (CollectionUtils.isNotEmpty(beans)) {
                        for (BeanEntity entity : beans) {
                            try {
                                DiscoveryTarget target = new DiscoveryTarget(entity.getEntityID());
                                // The attribute value is cast to Date; a value of another type
                                // throws here.
                                Date backupDate = (Date) entity
                                        .getTypedValue("RedCell.Config.EquipmentManager_LastBackup");
                                target.setBackupDate(backupDate);
                                // Equipment with no backup date starts flagged for backup;
                                // equipment already backed up starts unflagged.
                                target.setBackup(backupDate == null ? true : false);
                                to.add(target);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure of the lookup itself returns whatever was collected so far, so
                // callers get a list and never an exception.
                e.printStackTrace();
            }
            return to;
        }

    };

    /**
     * Rows come from getMembersModel, so the table shows the live target list. The checkbox
     * columns bind to the backup and resynch flags through the accessor, and the delete button
     * calls tableAction, which reads the actionId and rowIndex request parameters. Shows 15 rows
     * per page.
     */
    private BeanTableBuilder buildTargetTable() {

        return Component
                .table()
                .bean("svcDiscTargetTable")
                .sort(true)
                .defaultSortColumn("entityID")
                .column("entityId", msg.get(MSG_CAT, "table.name"), UserColumnFunctions.summary())
                .column("backupDate", msg.get(MSG_CAT, "table.lastbackup"),
                        UserColumnFunctions.dateTimeColumn())
                .column("backup", msg.get(MSG_CAT, "table.backup"),
                        UserColumnFunctions.checkboxColumn(EL.get(accessor, "backupChecked")).id("backup"), 100)
                .column("resynch", msg.get(MSG_CAT, "table.resynch"),
                        UserColumnFunctions.checkboxColumn(EL.get(accessor, "resynchChecked")).id("resynch"), 100)
                .column("entityId", msg.get(MSG_CAT, "table.action"),
                        (UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
                                UserColumnFunctions.TableCellButton.CellButton.DELETE)), 100).modelEL(EL.get(accessor, "membersModel"))
                .paginated(15).style(SkinType.DEFAULT);

    }

    /**
     * Two inline groups of "all | none" links, one for backup and one for resynch, each calling
     * the matching bulk action below.
     */
    private PanelBuilder buildLinks() {
        return Component.panel().style().width(500).end()
                .add(Component.panel().styleCSS("display:inline-block;")
                        .add(Component.text().value(msg.get(VIEW_MSG_CAT, "table.backup") + ": "))
                        .add(Component.link().action(EL.get(accessor, "backupAll"))
                                .add(Component.label().value(msg.get(VIEW_MSG_CAT, "table.all")).styleClass("txtEdit")))
                        .add(Component.text().value(" | "))
                        .add(Component.link().action(EL.get(accessor, "backupNone"))
                                .add(Component.label().value(msg.get(VIEW_MSG_CAT, "table.none"))
                                        .styleClass("txtEdit")))
                        .add(Component
                                .panel()
                                .styleCSS("display:inline-block;")
                                .add(Component.text().value(msg.get(VIEW_MSG_CAT, "table.resynch") + ": "))
                                .add(Component.link().action(EL.get(accessor, "resynchAll"))
                                        .add(Component.label().value(msg.get(VIEW_MSG_CAT, "table.all")).styleClass("txtEdit")))
                                .add(Component.text().value(" | "))
                                .add(Component.link().action(EL.get(accessor, "resynchNone"))
                                        .add(Component.label().value(msg.get(VIEW_MSG_CAT, "table.none")).styleClass("txtEdit")))));

    }

    public void backupAll(ActionEvent e) {
        // update the members table model
        updateTarget(true, true);
    }

    public void backupNone(ActionEvent e) {

        // update the members table model
        updateTarget(true, false);
    }

    public void resynchAll(ActionEvent e) {

        // update the members table model
        updateTarget(false, true);
    }

    public void resynchNone(ActionEvent e) {

        // update the members table model
        updateTarget(false, false);
    }

    /**
     * isBackup picks which flag to change and check gives its new value. For backup, targets
     * without a backup date are skipped, so "none" cannot clear their flag. For example, with
     * targets X (never backed up, backup true) and Y (backed up, backup true), backupNone leaves X
     * true and sets Y false. Resynch is set on every target.
     */
    private void updateTarget(boolean isBackup, boolean check) {
        if (CollectionUtils.isNotEmpty(targets)) {

            for (DiscoveryTarget t : targets) {

                if (isBackup) {
                    // only change the backup flag of items which
                    // are already backed up.
                    if (t.getBackupDate() == null) {
                        continue;
                    }
                    t.setBackup(check);

                } else {
                    // set the resynch flag
                    t.setResynch(check);
                }

            }

        }

    }

    /**
     * Returns the live list rather than a copy, so the table's edits and deletions change the
     * wizard model.
     */
    public List<DiscoveryTarget> getMembersModel() {
        return targets;
    }

    /**
     * A missing or unknown actionId or a non-numeric rowIndex throws; the outer handler reports it
     * as a model error.
     */
    public void tableAction(ActionEvent e) {
        try {
            UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
                    .valueOf(FacesUtils.getRequestParameter("actionId"));

            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked) {
            case DELETE:

                try {
                    // remove the target of the clicked row
                    if (CollectionUtils.isNotEmpty(targets)) {
                        // rowIndex is used directly as a list index; removal shifts later targets
                        // up by one, and an index out of range throws and is reported by the inner
                        // handler.
                        DiscoveryTarget deletedObj = targets.remove(rowIndex);
                        if (deletedObj == null) {
                            Notify.getInstance()
                                    .error("Unable to remove item due to internal model error. Please try again.");
                        }
                    }
                } catch (Exception ex) {
                    Notify.getInstance().error(ex.getMessage());
                }
                break;
            }
        } catch (Exception ex) {
            Notify.getInstance().error("Unable to remove item due to internal model error:" + ex.getMessage());
            ex.printStackTrace();

        }
    }

}
