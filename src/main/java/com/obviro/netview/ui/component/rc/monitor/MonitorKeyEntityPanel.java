/*
 * Shows a table of monitor entities for one key type, with a key column and per-row action
 * buttons. create registers the panel under a name that includes the key type. tableAction reads
 * the clicked button and row from the request and routes the row to deletion, to a key-picker
 * popup (MonitorKeyPanel) or to a domain popup (MonitorKeyDomainPanel). Both popup paths use the
 * inherited tableModel, editIndex, popupPanel and editorController, and disable the editor while
 * the popup is open. After every base load or data refresh, each entity's key column text is
 * rebuilt.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.nvsi.monitor.model.MonitorKeyValue;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.event.ActionEvent;

public class MonitorKeyEntityPanel extends MonitorEntityPanel {
    static Log LOG = Logger.getLogger(MonitorKeyEntityPanel.class);

    /**
     * Base of the registry and EL name; create appends keyType, so each key type gets its own
     * name, such as this value followed by the key type.
     */
    static final String CONTROLLER = "keyMonitorEntityView";

    /**
     * Message key prefix "actions.key.button." plus keyType, used for button labels and for the
     * error notices below.
     */
    private String actionMsgCategory;
    private String keyType;

    /**
     * keyType and actionMsgCategory are assigned before initialize runs, so both are already set
     * for anything initialize triggers.
     */
    public static MonitorKeyEntityPanel create(final IMonitorEditController editorController, final boolean allowFilters, final String keyType) {
        final MonitorKeyEntityPanel view = (MonitorKeyEntityPanel) ComponentRegistry.register(CONTROLLER + keyType, new MonitorKeyEntityPanel());
        view.keyType = keyType;
        view.actionMsgCategory = "actions.key.button." + keyType;
        view.initialize(CONTROLLER + keyType, editorController, false);
        return view;
    }

    @Override
    public void tableAction(final ActionEvent e) {
        try {
            // valueOf throws on an unknown action name and parseInt throws on a non-numeric row;
            // either is caught below, only logged, and no action runs.
            final CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            final int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            switch (buttonClicked) {
                case DELETE:
                    performDelete(rowIndex);
                    break;
                case EDIT:
                    editAction(rowIndex);
                    break;
                case TEST:
                    domainAccess(rowIndex);
                    break;
                // Any other button value is ignored.
                default:
                    break;
            }
        }
        catch (final Exception ex) {
            LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
        }
    }

    @Override
    protected void addColumns(final BeanTableBuilder table) {
        // Bound to the entity's keyDisplayString property, which updateDisplayString fills.
        table.column("keyDisplayString", msg.get("view.monitor.entity.edit", keyType));

        // The TEST button, which opens the domain popup, is offered only when isMspEnabled() is
        // true; otherwise the rows get only DELETE and EDIT.
        if (isMspEnabled()) {
            table.column("name", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"), msg,
                actionMsgCategory, CellButton.DELETE, CellButton.EDIT, CellButton.TEST), 50);
        }
        else {
            table.column("name", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"), msg,
                actionMsgCategory, CellButton.DELETE, CellButton.EDIT), 50);
        }
    }

    @Override
    protected MonitorEntity createEntity(final BeanEntity entity) {
        // Stamps this panel's key type on every entity the base class creates.
        final MonitorEntity monitorEntity = super.createEntity(entity);
        monitorEntity.setSubjectKeyType(keyType);
        return monitorEntity;
    }

    @Override
    protected void loadEntities() {
        // Rebuild the key column text after the base class reloads the table model, so the column
        // matches the current key values.
        super.loadEntities();
        updateDisplayString();
    }

    @Override
    protected void updateMonitorData() {
        super.updateMonitorData();
        updateDisplayString();
    }

    private void domainAccess(final int rowIndex) {
        try {
            final MonitorEntity entity = tableModel.get(rowIndex);
            // Equipment-group rows can't be used here: an error notice is shown and no popup
            // opens.
            if (entity.getEntityType().equals("RC_EquipmentGroup")) {
                Notify.getInstance().error(msg.get(actionMsgCategory, "browse.group"));
                return;
            }

            // The domain popup needs at least one key value on the entity; an empty list produces
            // a notice that names the entity.
            if (entity.getKeyValues().isEmpty()) {
                Notify.getInstance().error(msg.fetch(actionMsgCategory + ".keys.empty", new String[] { entity.getName() }));
                return;
            }

            final MonitorKeyDomainPanel domainPanel = MonitorKeyDomainPanel.create(this, editorController.getEditService(), keyType);
            domainPanel.setModel(entity);
            // Remember the row being edited, hide the properties panel, fill and show the popup,
            // then disable the editor until the popup reports back.
            editIndex = rowIndex;
            editorController.setPropsPanelVisible(false);
            popupPanel.header(null, null, msg.fetch("monitor.key.domain.access.title"));
            popupPanel.body(domainPanel.getComponent());
            popupPanelVisible = true;
            editorController.setState(IEditorStateController.STATE.DISABLED);
        }
        catch (final Throwable t) {
            LOG.error("Error editing entity", t);
        }
    }

    private void editAction(final int rowIndex) {
        try {
            final MonitorEntity entity = tableModel.get(rowIndex);
            if (entity.getEntityType().equals("RC_EquipmentGroup")) {
                Notify.getInstance().error(msg.get(actionMsgCategory, "browse.group"));
                return;
            }

            // Asks the edit service which keys of this type exist for the entity's oid. A failed
            // call leaves the list empty, which ends in the same "browse.empty" notice as finding
            // no keys.
            final SimpleModelParams<String> params = editorController.getEditService().browseKeys(Lists.newArrayList(entity.getOid()), keyType);
            final List<String> keys = Lists.newArrayList();
            if (params.isSuccess()) {
                keys.addAll(params.getModel());
            }

            if (keys.isEmpty()) {
                Notify.getInstance().error(msg.fetch(actionMsgCategory + ".browse.empty", new String[] { entity.getName() }));
                return;
            }

            // The picker receives the fetched keys as its candidates; the entity is set as its
            // model before the popup body is built.
            final MonitorKeyPanel browsePanel = MonitorKeyPanel.create(this, editorController.getEditService(), keyType, keys);
            browsePanel.setModel(entity);
            editIndex = rowIndex;
            editorController.setPropsPanelVisible(false);
            popupPanel.header(null, null, msg.fetch("monitor.key.browse." + keyType + ".title"));
            popupPanel.body(browsePanel.getComponent());
            popupPanelVisible = true;
            editorController.setState(IEditorStateController.STATE.DISABLED);
        }
        catch (final Throwable t) {
            LOG.error("Error editing entity", t);
        }
    }

    /**
     * Builds each entity's key column text, for example "a, b(DomX)", and refreshes it in the
     * members model.
     */
    private void updateDisplayString() {
        final MonitorKeyDomainUtil util = MonitorKeyDomainUtil.getInstance();
        for (final MonitorEntity entity : tableModel) {
            // For keys "a" and "b", where only "b" overrides its domain and MSP is enabled, this
            // builds "a, b(" plus the name of b's domain plus ")".
            StringBuffer displayString = new StringBuffer();
            final List<MonitorKeyValue> keyValues = entity.getKeyValues();
            for (final MonitorKeyValue kv : keyValues) {
                if (displayString.length() > 0) {
                    displayString.append(", ");
                }
                displayString.append(kv.getValue());
                // Domain names are appended only in MSP mode, and only for keys whose domain is
                // overridden.
                if (isMspEnabled()) {
                    // Show the domain name for keys with an overridden domain
                    if (kv.isOverrideDomainID()) {
                        displayString.append("(" + util.getDomainName(kv.getDomainID()) + ")");
                    }
                }
            }

            if (isMspEnabled()) {
                // Too long to show: display the default and explicit domain counts instead
                if (displayString.length() > 62) {
                    int explicitCount = 0, defaultCount = 0;
                    for (final MonitorKeyValue kv : keyValues) {
                        if (displayString.length() > 0) {
                            displayString.append(", ");
                        }
                        if (kv.isOverrideDomainID()) {
                            explicitCount++;
                        }
                        else {
                            defaultCount++;
                        }
                    }
                    displayString = new StringBuffer(msg.fetch("view.monitor.entity.edit.key.display.count", new String[] { defaultCount + "", explicitCount + "" }));
                }
            }

            // The entity is stored in entityMembersModel as both key and value, which refreshes
            // its entry there.
            entity.setKeyDisplayString(displayString.toString().trim());
            entityMembersModel.put(entity, entity);
        }
    }
}
