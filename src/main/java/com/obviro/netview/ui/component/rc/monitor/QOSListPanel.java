/*
 * Builds a three-column panel for editing a list of QoS names. On the left is an editable list
 * bound to values, in the middle are two move buttons, and on the right is an equipment summary
 * selector above a multi-select list box. Clicking the summary opens an entity-selection popup
 * through the popup provider. When one equipment entity is picked, selectionApplied asks the edit
 * service for that equipment's QoS names of this panel's QoS type and fills listBoxItems, which
 * the list box reads through EL. moveLeft and moveAllLeft then copy list box entries into values,
 * skipping entries already present. getPanel depends on initialize having run, which create does,
 * because component ids and EL expressions use qosType, id and accessor.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.QOSTypeDef;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class QOSListPanel implements IController, IEntitySelectorListener {

    static Log LOG = Logger.getLogger(QOSListPanel.class);

    private PanelBuilder rootPanel;
    private String accessor;
    private QOSTypeDef qosType;
    /**
     * The empty default is replaced in initialize by the list passed to create, so moveLeft,
     * moveAllLeft and the editable list all work on that same object.
     */
    private AttributeListValue values = new AttributeListValue();
    private String id;
    private SummarySelection summarySelection;
    private IMessages msg;
    private String msgLabel = "summary.button.label";
    /**
     * Prefix of the registry key and EL name built in create.
     */
    private static final String CONTROLLER = "qosListView";
    private IMonitorPopupProvider popupProvider;
    /**
     * Built on the first summary click and reused for every later popup.
     */
    private EntitySelectionView.EntitySelectionViewBuilder eqEntitySelector = null;
    /**
     * Kept so moveLeft can read the user's current selection from its retained component.
     */
    SelectManyBuilder listBox;
    List<SelectItem> listBoxItems;
    IMonitorEditController editorController;

    public QOSTypeDef getQosType() {
        return qosType;
    }

    /**
     * Appends rather than replaces, so selectionApplied clears the list first when it loads a new
     * equipment's names.
     */
    public void setListBoxItems(List<SelectItem> tListBoxItems) {
        if (listBoxItems == null) {
            listBoxItems = Lists.newArrayList();
        }
        listBoxItems.addAll(tListBoxItems);
    }

    /**
     * Created lazily so the EL binding of the list box never reads null.
     */
    public List<SelectItem> getListBoxItems() {
        if (listBoxItems == null) {
            listBoxItems = Lists.newArrayList();
        }
        return listBoxItems;
    }

    public static QOSListPanel create(QOSTypeDef qosType, AttributeListValue values,
            String id, IMonitorEditController editorController, IMonitorPopupProvider popupProvider) {
        // For example, type code "LAT" and id "3" give "qosListViewLAT3", so panels for different
        // type and id pairs get distinct keys and EL names.
        String accessor = CONTROLLER + qosType.getTypeCode() + id;
        QOSListPanel view = ComponentRegistry.register(accessor,
                new QOSListPanel());
        view.initialize(accessor, qosType, values, id, editorController, popupProvider);

        return view;
    }

    public PanelBuilder getPanel() {
        // The messages are reloaded on every call, but the panel itself is built only once and
        // then returned from the cache.
        msg = MessageFactory.load("localization.messages");
        if (rootPanel == null) {
            try {
                summarySelection = new SummarySelection("summarySel" + qosType.getTypeCode() + id, null, EL.get(
                        accessor, "onSummarySelection"), 120, msg.get(
                        msgLabel, "equipment"));
                summarySelection.setRemoveListener(EL.get(accessor,
                        "onSubjectRemove"));
                // retain() is what lets moveLeft reach the rendered component through
                // getRetainedRef, and elList ties the shown items to getListBoxItems.
                listBox = Component.selectMany(("policyResultList") + qosType.getTypeCode() + id)
                        .retain().autoSort().size(5).style().sizePercent(57, 100).end().partialSubmit(true)
                        .elList(EL.get(accessor, "listBoxItems"));
                rootPanel = Component.panel()
                        .add(       
                        		Component.grid().cols(3).widthPercent(100)
                        		.add(Component.panel().style().width(300).end()
                        				.add(Component.editableList("lst" + qosType.getTypeCode() + id).setSize(5)
                        						.add(Component.inputText("cfgNmAddInpt" + qosType.getTypeCode() + id))
                        						.value(values)))
                        		.add(Component.grid().cols(1).style().margin(Corner.LEFT, 40).margin(Corner.RIGHT, 40).end()
                        				.add(Component.panel().style().margin(Corner.LEFT, 10).margin(Corner.RIGHT, 10).heightPercent(100).end()
                        				        .add(Component.button().style().margin(new int[]{2}).floating(FloatType.LEFT).end().title("left")
                        				        	.imageButton("/images/buttons/left.png", false, getEL("moveLeft"), ""))
                        				        .add(Component.button().style().margin(new int[]{2}).floating(FloatType.LEFT).end().title("leftall")
                        				        	.imageButton("/images/buttons/left-all.png", false, getEL("moveAllLeft"), ""))))
                        		.add(Component.panel()
                        				.add(Component.panel().style().width(500).end()
                        						.add(summarySelection))
                        				.add(listBox))
            		);
            
            } catch (Throwable e) {
                // Any failure while building yields a panel holding only an error label; because
                // rootPanel is then non-null, later calls return it without retrying the build.
                rootPanel = Component.panel().add(
                        Component.label().error().value(e.getMessage()));
            }
        }

        return rootPanel;
    }

    public AttributeListValue getValues() {
        return values;
    }

    public String getEL(String attribute) {
        return EL.get(accessor, attribute);
    }

    /**
     * Nothing happens without a popup provider; the selector allows one entity only, matching
     * selectionApplied, which reads just the first bean.
     */
    public void onSummarySelection(ActionEvent e) {
        if (popupProvider != null) {
            if (eqEntitySelector == null) {
                String entityType = "EquipmentManager";
                eqEntitySelector = Component.entitySelectionPanel(entityType)
                        .listener(this).multiSelect(false)
                        .usedInPopup(true);
            }
            popupProvider.showPopup(this.eqEntitySelector.build());
        }
    }

    /**
     * Clears the chosen equipment and the list box items, while names already moved into values
     * stay there.
     */
    public void onSubjectRemove(ActionEvent e) {
        summarySelection.setOID(null);
        if (!listBoxItems.isEmpty()) {
            listBoxItems.clear();
        }
    }

    @Override
    public String getELName() {
        return accessor;
    }

    private void initialize(String accessor, QOSTypeDef qosType,
            AttributeListValue values, String id, IMonitorEditController editorController, IMonitorPopupProvider popupProvider) {
        this.accessor = accessor;
        this.qosType = qosType;
        this.values = values;
        this.id = id;
        this.editorController = editorController;
        this.popupProvider = popupProvider;
    }

    /**
     * Collects candidates first and adds them in one addAll. For example, with "a" and "b"
     * selected and "a" already in values, only "b" is added.
     */
    public void moveLeft(ActionEvent event) {
        String value = null;
        List<String> temp = Lists.newArrayList();

        // If the list box was never rendered or nothing is selected, nothing is added.
        if (listBox.getRetainedRef() != null && ((HtmlSelectManyListbox) listBox.getRetainedRef()).getSelectedValues() != null) {
            for (Object o : ((HtmlSelectManyListbox) listBox.getRetainedRef()).getSelectedValues()) {
            	value = String.valueOf(o);
                for (SelectItem currItem : listBoxItems) {
                    // A selected value matches only when an item's value equals its string form,
                    // which holds for the String values selectionApplied creates.
                    if (currItem.getValue().equals(value) && values.indexOf(currItem.getValue()) == -1) {
                        temp.add(currItem.getValue().toString());
                    }
                }
            }
        }
        values.addAll(temp);
    }

    /* adds every list box item that is not yet contained in values */
    public void moveAllLeft(ActionEvent event) {

        List<String> temp = Lists.newArrayList();
        for (SelectItem currItem : listBoxItems) {
            if (values.indexOf(currItem.getValue()) == -1) {
                temp.add(currItem.getValue().toString());
            }
        }
        values.addAll(temp);
    }

    @Override
    @SuppressWarnings({ "unchecked", "unused" })
    public void selectionApplied(EntitySelectionEvent event) {
        List<SelectItem> temp = Lists.newArrayList();
        String selectedOID = null;
        // Other event types skip the lookup, leaving selectedOID null for the closing step below.
        if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
            List<BeanEntity> beans = event.getSelection();
            if (CollectionUtils.isNotEmpty(beans)) {
                try {
                    BeanEntity entity = beans.get(0);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("selected entity = " + entity.getEntityID());
                    }
                    selectedOID = entity.getEntityID();
                    // If the service reports failure, temp stays empty, so the list box ends up
                    // cleared.
                    SimpleModelParams<String> results = editorController.getEditService().getQOSNamesForEquipment(selectedOID, qosType.getTypeValue());
                    if (results.isSuccess()) {
                        for (String value : results.getModel()) {
                            temp.add(new SelectItem(value, value));
                        }
                    }             
                    // Both branches leave listBoxItems holding exactly the new names; the clear is
                    // needed because setListBoxItems appends.
                    if (listBoxItems.isEmpty()) {
                        setListBoxItems(temp);
                    } else {
                        listBoxItems.clear();
                        setListBoxItems(temp);
                    }
                    // Empties the event's selection list once its first entity has been used.
                    beans.clear();
                }
                catch (Throwable t) {
                    // On any failure the trace is printed and the list keeps whatever state it had
                    // reached.
                    t.printStackTrace();
                }

            }
        }
        // On a closing action the summary gets the selected OID, which is null when no single
        // entity was chosen, the same value onSubjectRemove sets, and the popup is hidden.
        if (event.getType().isClosingAction()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("selectionApplied closing action selected oid = "
                        + selectedOID);
            }
            summarySelection.setOID(selectedOID);
            if (popupProvider != null) {
                popupProvider.hidePopup();
            }
        }

    }
}
