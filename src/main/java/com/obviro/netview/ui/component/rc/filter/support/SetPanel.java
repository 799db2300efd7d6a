/*
 * Builds an editor for filter criteria that match an attribute against a set of values: a
 * read-only combo summarises the chosen values, and an edit button opens an overlay editable list.
 * initInput, run from the constructor, registers the panel under CID and creates the retained
 * builders; updateView, called by getComponent, rebuilds the canvas, picks the list's child editor
 * from the attribute's data type and valid values, and loads the current criteria values into the
 * list. Buttons, the summary selector and the popup reach this panel through EL expressions on
 * CID, toggling listVisible and selectionVisible, which their rendered flags read. For reference
 * attributes, values come from an entity-selection popup whose selectionApplied callback merges
 * the chosen OIDs into the list, and getValue turns the list contents into set, reference or
 * membership criteria.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.transport.filter.FilterMembershipCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.toolkit.EditableList;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class SetPanel<V extends Serializable & Comparable<V>> extends AbstractSupportPanel implements IController, IEntitySelectorListener {

    /**
     * ID base for the combo and, with a suffix, the editable list; it is passed through
     * createUniqueID before use.
     */
    static final String INPUT_1_ID = "fSet1";

    /**
     * Same prefix that initInput writes out literally when forming CID, the name EL expressions
     * use to reach this panel.
     */
    static final String ACCESSOR_PREFIX = "setCritP_";

    static final String ICON_EDIT = "/images/application/document--pencil.png";

    static final String ICON_CLOSE = "/images/application/cross-button.png";

    /**
     * Relatively positioned panel that updateView clears and refills; the overlay list panel is
     * absolutely positioned inside it.
     */
    PanelBuilder bCanvas;

    /**
     * Outer wrapper returned by getComponent; initInput adds the popup and then the canvas to it
     * once.
     */
    HtmlPanelGroup root;

    /**
     * Read-only combo listing the display names of the values in the editable list; it is rebuilt
     * only by refreshInput while the list is hidden.
     */
    ComboSelectBuilder input;

    /**
     * Overlay holding the editable list and close button, rendered only while listVisible is true.
     */
    PanelBuilder editListPanel;

    /**
     * Working value list; its contents feed getValue, refreshInput and the entity selector's
     * current selection.
     */
    @SuppressWarnings("rawtypes")
    private EditableList editableList;

    ButtonBuilder button;

    /**
     * Registry and EL name of this panel, built from the unique index so each instance resolves
     * separately.
     */
    String CID;

    EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    /**
     * Popup around the entity selector, rendered only while selectionVisible is true.
     */
    SimplePopupBuilder sp;

    /**
     * List child for reference attributes; its action runs onReferenceSelection.
     */
    SummarySelection summary;

    /**
     * Set by onReferenceSelection and cleared by a closing selection event.
     */
    boolean selectionVisible;

    private String buttonImage = ICON_EDIT;

    /**
     * Switches between the overlay list (true) and the edit button (false); refreshInput only
     * updates the combo while this is false.
     */
    private boolean listVisible = false;

    /**
     * initInput must run here because updateView and getValue use editableList and the builders it
     * creates.
     */
    public SetPanel(int uniqueIndex) {
        super(uniqueIndex);
        initInput();
    }

    /**
     * Each list item is converted by type: DOMAIN items become Long through their string form (for
     * example "42" gives 42L) and all others become String; the set drops duplicates, and a null
     * list gives an empty set. The criteria class is then chosen: an OWOID attribute named "OWOID"
     * gives set criteria, other OWOID or MEMBERSHIP attributes with IN or NOT_IN give reference or
     * membership criteria keyed by the referenced entity type, and anything else gives set
     * criteria.
     */
    @SuppressWarnings("unchecked")
    public <T extends FilterCriteriaBase> T getValue() {
        Set<Comparable<?>> values = new HashSet<Comparable<?>>();
        List<Comparable<?>> itemsList = (List<Comparable<?>>) editableList.getValue();
        if (itemsList != null) {
            for (Comparable<?> item : itemsList) {
                if (attr.getDataType() == DataType.DOMAIN) {
                    // A non-numeric item makes Long.valueOf throw NumberFormatException, which
                    // this method does not catch.
                    values.add(Long.valueOf(item + ""));
                } else {
                    values.add(String.valueOf(item));
                }
            }
        }
        if (attr.getDataType() == DataType.OWOID && attr.getAttrName().equals("OWOID")) {
            return (T) new FilterSetCriteria(attr, oper, values);
        } else if (attr.getDataType() == DataType.OWOID && (oper == FilterOperator.IN || oper == FilterOperator.NOT_IN)) {
            return (T) new FilterReferenceCriteria(attr.getConstraints().getRefEntityType(), attr, oper, values);
        } else if (attr.getDataType() == DataType.MEMBERSHIP && (oper == FilterOperator.IN || oper == FilterOperator.NOT_IN)) {
            return (T) new FilterMembershipCriteria(attr.getConstraints().getRefEntityType(), attr, oper, values);
        } else {
            return (T) new FilterSetCriteria(attr, oper, values);
        }
    }

    /**
     * Always returns null, so this panel reports no validation message.
     */
    public String validate() {
        return null;
    }

    /**
     * The view and canvas are rebuilt on every call before the same root is returned; a failure is
     * printed and root is still returned, possibly partly built.
     */
    public UIComponent getComponent() {
        try {
            updateView();
            bCanvas.build();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return root;
    }

    @SuppressWarnings("rawtypes")
    public void updateView() {
        try {
            // Per-call state is reset so an earlier reference setup, with its hidden add button
            // and OID select function, does not carry over to a different attribute.
            bCanvas.clear();
            editableList.setSelectFunction(null);
            editableList.setHideAddButton(false);

            // Attributes with valid values, or of DOMAIN type, get a combo as the list's child
            // editor.
            if ((attr.getValidValues() != null && !attr.getValidValues().isEmpty()) || DataType.DOMAIN == attr.getDataType()) {
                List<SelectItem> items = Lists.newArrayList();
                Map<String, String> vv = null;
                // temp edit so as not to modify the metadata cached values
                vv = Maps.newHashMap(attr.getValidValues());

                // Values already in the criteria are listed first as disabled items and removed
                // from the copy, then the remaining valid values follow enabled; for example,
                // valid values {1:A, 2:B, 3:C} with criteria {2} give B disabled plus A and C.
                if (criteriaValue != null && criteriaValue.getType() == FilterCriteriaType.SET_CRITERIA) {
                    FilterSetCriteria<V> fv = (FilterSetCriteria) criteriaValue;
                    if (fv.getValues() != null) {
                        for (V v : fv.getValues()) {
                            if (vv.containsKey(v + "")) {
                                SelectItem si = new SelectItem(v + "", vv.get(v + ""));
                                si.setDisabled(true);
                                items.add(si);
                                vv.remove(v + "");
                            }
                        }
                        for (String key : vv.keySet()) {
                            items.add(new SelectItem(key, vv.get(key)));
                        }
                    }
                }

                // Items is empty here only when there is no set criteria with values or no valid
                // values, so every valid value is offered enabled.
                if (CollectionUtils.isEmpty(items)) {
                    if (DataType.DOMAIN == attr.getDataType()) {
                        for (String key : vv.keySet()) {
                            items.add(new SelectItem(key + "", vv.get(key)));
                        }
                    } else {
                        for (String key : attr.getValidValues().keySet()) {
                            items.add(new SelectItem(key, attr.getValidValues().get(key)));
                        }
                    }
                }

                editableList.setSelectFunction(EntityFunctions.validValuesToEditableList(attr.getValidValues()));

                editableList.getChildren().clear();
                // The combo replaces any earlier child; autoSort orders the items whatever order
                // they were added in.
                editableList.getChildren().add(Component.comboSelection(createUniqueID("elCmb")).autoSort().addItems(items).build());
            } else {
                UIComponent listChild = null;
                // Reference attributes with constraints use the summary selector as the child, and
                // the add button is hidden because values arrive through the popup and
                // selectionApplied.
                if ((attr.getDataType() == DataType.OWOID || attr.getDataType() == DataType.MEMBERSHIP) && attr.getConstraints() != null) {
                    listChild = Component.panel().add(summary).build();
                    editableList.setSelectFunction(EntityFunctions.OID_TO_SELECTION);
                    editableList.setHideAddButton(true);
                } else {
                    DataType attrbType = attr.getDataType();
                    // Other types get an editor by data type: an IPv4/IPv6 address field, a text
                    // field with a converter and numeric-only filter, a decimal-only field, or
                    // plain text.
                    switch (attrbType) {
                    case IP:
                        listChild = Component.ipAddressV6V4(createUniqueID("elIpAddr")).build();
                        break;
                    case LONG:
                    case FLOAT:
                    case DOUBLE:
                    case INT:
                        listChild = Component.inputText(createUniqueID("elInpTxt")).converter(BuilderUtil.getConverter(attrbType)).filterNumericOnly(attrbType).build();
                        break;
                    case DECIMAL:
                        listChild = Component.inputText(createUniqueID("elInpTxt")).converter(BuilderUtil.getConverter(DataType.DECIMAL)).filterDecimalOnly().build();
                        break;
                    default:
                        listChild = Component.inputText(createUniqueID("elInpTxt")).build();
                    }
                }

                editableList.getChildren().clear();
                editableList.getChildren().add(listChild);
            }

            // Immediate close button bound through EL to closeButtonAction.
            ButtonBuilder closeButton = Component.button().imagePath(ICON_CLOSE).style().floating(FloatType.RIGHT).margin(2).end().immediate(true)
                    .actionListener(EL.get(CID, "closeButtonAction"));

            // Layout: a 225px two-column grid holding a panel with the combo and overlay list
            // panel, and the edit button beside it.
            bCanvas.add(Component
                    .grid()
                    .cols(2)
                    .style()
                    .width(225)
                    .floating(FloatType.LEFT)
                    .end()
                    .add(Component
                            .panel()
                            .add(input)
                            .add(editListPanel.add(Component.grid().cols(2).style().widthPercent(100).end().colVertAlignTop().onCols(0, 1).forAllRows().colAlignRight()
                                    .on(0, 1).colStyle().width(24).on(0, 1).rowVertAlignTop().on(0).add(editableList)
                                    .add(Component.panel().style().floating(FloatType.RIGHT).end().add(closeButton)))))
                    .add(button));

            // refresh data in lists
            if (criteriaValue != null && criteriaValue.getType() == FilterCriteriaType.SET_CRITERIA) {
                FilterSetCriteria<V> fv = (FilterSetCriteria) criteriaValue;
                if (fv.getValues() != null) {
                    List<Comparable<?>> items = new ArrayList<Comparable<?>>();
                    // With valid values, items become strings so they match the combo's string
                    // keys (Long 5 becomes "5"); otherwise the values are copied unchanged.
                    if (attr.getValidValues() != null) {
                        for (Comparable<?> item : fv.getValues()) {
                            items.add(item + "");
                        }
                    } else {
                        items.addAll(fv.getValues());
                    }
                    editableList.setValue(items);
                }
            } else if (criteriaValue != null && criteriaValue.getType() == FilterCriteriaType.REFERENCE_CRITERIA) {
                // Reference and membership values are copied into a new list for the editable
                // list.
                FilterReferenceCriteria fv = (FilterReferenceCriteria) criteriaValue;
                editableList.setValue(Lists.newArrayList(fv.getValues()));
            } else if (criteriaValue != null && criteriaValue.getType() == FilterCriteriaType.MEMBERSHIP_CRITERIA) {
                FilterMembershipCriteria<String> fv = (FilterMembershipCriteria) criteriaValue;
                editableList.setValue(Lists.newArrayList(fv.getValues()));
            }

            // Runs last so the read-only combo reflects the values just loaded.
            refreshInput();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * CID is registered first so that every EL expression built below resolves to this panel.
     */
    public void initInput() {
        CID = "setCritP_" + uniqueIndex;
        ComponentRegistry.register(CID, this);

        try {
            // Root component to hold this component - just a wrapper
            root = (HtmlPanelGroup) Component.panel().build();

            // Relatively positioned panel holding the overlay elements
            bCanvas = Component.panel().styleCSS("position:relative;").retain();

            // Read-only through a value expression, so the combo only displays the chosen values
            // and the list does the editing.
            input = Component
                    .comboSelection(createUniqueID(INPUT_1_ID))
                    .retain()
                    .style()
                    .width(225)
                    .end()
                    .ve("readonly", "#{true}", Boolean.class);

            summary = new SummarySelection(createUniqueID("sumSel"), null, EL.get(CID, "onReferenceSelection"), 40);
            summary.hideIcon(true);

            // Starts on "Equipment" with multi-select; registering this panel as listener makes
            // the selector call selectionApplied.
            entitySelector = Component.entitySelectionPanel("Equipment").listener(this).usedInPopup(true).multiSelect(true);

            sp = Component.simplePopup("selectorIdPP" + uniqueIndex).ve("rendered", EL.get(CID, "selectionVisible"), Boolean.class).body(entitySelector);
            root.getChildren().add(sp.build());

            try {
                // The list shows six rows and cannot be reordered; its overlay panel sits at the
                // top of the relative canvas with a high z-index so it covers the combo.
                editableList = new EditableList();
                editableList.setId(createUniqueID(INPUT_1_ID + "eLst"));
                editableList.setDisplaySize("6");
                editableList.setAllowReOrder(false);
                editListPanel = Component.panel().id(INPUT_1_ID + "oPnl").retain().styleCSS("position:absolute; top: 0px; z-index:30001; height:120px; width:225px;").overlayStyle()
                        .ve("rendered", EL.get(CID, "listVisible"), Boolean.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rendered only while listVisible is false, so the edit button and the overlay
            // alternate.
            button = Component.button().imagePath(ICON_EDIT).style().valign(VAlignType.MIDDLE).end().actionListener(EL.get(CID, "buttonAction"))
                    .ve("rendered", EL.not(CID, "listVisible"), Boolean.class);

            // The canvas is built once here; later calls to updateView clear and refill the same
            // panel.
            root.getChildren().add(bCanvas.build());

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void buttonAction(ActionEvent event) {
        listVisible = true;
    }

    /**
     * listVisible is cleared before refreshInput because refreshInput does nothing while the list
     * is shown.
     */
    public void closeButtonAction(ActionEvent event) {
        listVisible = false;

        refreshInput();
    }

    @SuppressWarnings("rawtypes")
    private void refreshInput() {
        if (!listVisible) {
            // now update input value
            input.clear();
            input.clearItems();
            if (CollectionUtils.isNotEmpty((List<?>) editableList.getValue())) {
                // could still be a list of items, just need need to display names
                List<?> items = (List<?>) editableList.getValue();

                boolean isReference = (attr != null && (attr.getDataType() == DataType.OWOID || attr.getDataType() == DataType.MEMBERSHIP)) ? true : false;
                boolean hasVV = (attr.getValidValues() != null && !attr.getValidValues().isEmpty());
                for (Object item : items) {
                    if (isReference) {
                        // For EventDefinition references on attributes whose name contains
                        // "TypeOID", a summary without an OID is replaced by one registered with
                        // the event definition's name from the event service, so the name lookup
                        // below finds it.
                        if ("EventDefinition".equals(attr.getConstraints().getRefEntityType())) {

                            String oid = item.toString();
                            if (StringUtils.isNotEmpty(oid) && attr.getAttrName().contains("TypeOID")) {
                                BeanSummary summary = NVManager.getInstance().getSummary().get(oid);
                                if (summary.getOid() == null) {

                                    String eventName = ServiceFactory.get(IEventService.class).getEventDefinition(oid).getName();
                                    Registry.register(RegistryType.SUMMARY_BEAN, oid, new BeanSummary(null, eventName, oid));
                                }
                            }

                        }
                        input.addItem(item, NVManager.getInstance().getSummary().get(item.toString()).getName());
                    } else {
                        // With valid values {"1":"Up"}, item "1" shows "Up"; without valid values
                        // the item text is shown as is.
                        input.addItem(item, hasVV ? attr.getValidValues().get(item.toString()) : item.toString());
                    }
                }
            }

            // The combo is built again so the new items take effect.
            input.build();
        }
    }

    /**
     * Returns the name under which the panel is registered and addressed in EL.
     */
    public String getELName() {
        return CID;
    }

    public void setListVisible(boolean listVisible) {
        this.listVisible = listVisible;
    }

    public boolean isListVisible() {
        return listVisible;
    }

    public void setButtonImage(String buttonImage) {
        this.buttonImage = buttonImage;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    @SuppressWarnings("unchecked")
    public void onReferenceSelection(ActionEvent e) {
        try {
            selectionVisible = true;
            listVisible = false;

            if ("Equipment".equals(attr.getConstraints().getRefEntityType())) {
                entitySelector.entityTypes(Lists.newArrayList("EquipmentManager", "Port", "Interface", "Card"));
                entitySelector.entityType("EquipmentManager");
            } else {
                entitySelector.entityTypes(null);
                entitySelector.entityType(attr.getConstraints().getRefEntityType());
            }
            if (CollectionUtils.isNotEmpty((List<?>) editableList.getValue())) {
                entitySelector.currentSelection((List) editableList.getValue());
            } else {
                entitySelector.currentSelection(null);
            }

            entitySelector.loadModel();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Selected entity OIDs are merged with the existing list values through a set, so duplicates
     * are dropped and the original order is not kept. Only closing events hide the popup and
     * reopen the list overlay; other events leave the popup shown.
     */
    public void selectionApplied(EntitySelectionEvent event) {
        // set value
        if (CollectionUtils.isNotEmpty(event.getSelection())) {
            Set<Object> items = editableList.getValue() == null ? new HashSet<Object>() : Sets.newHashSet((List<Object>) editableList.getValue());
            // Register summaries for event definitions so their names can be displayed for type OIDs
            if ("EventDefinition".equals(event.getSelection().get(0).getEntityType()) && attr != null && attr.getAttrName().contains("TypeOID")) {
                for (BeanEntity be : event.getSelection()) {
                    Registry.register(RegistryType.SUMMARY_BEAN, be.getEntityID(), new BeanSummary(null, be.getValue("EventDefinition_Name"), be.getEntityID()));
                }
            }
            items.addAll(Functions.foreach(event.getSelection(), EntityFunctions.toOid()));
            editableList.setValue(Lists.newArrayList(items));
        }

        if (event.getType().isClosingAction()) {
            selectionVisible = false;
            listVisible = true;
        }
    }
}
