/*
 * Edits which KPI attributes a monitor collects, shown as a JSF dual list with attributes
 * available in one category on the left and the monitor's selected attributes on the right. A
 * factory method registers the instance under the EL name monitorEditKPIAttrView, and initialize
 * then loads the monitor's KPI config from the edit service, indexes attributes by category, fills
 * both item lists and builds the dual-list grid that getComponent later wraps with a heading and
 * category combo. The move actions shift items between itemsAvailable and itemsSelected and keep
 * attributeIDs in step. Each move writes the config back through updateConfig at once and asks the
 * editor controller to refresh. categoryName and selectedCategory decide which category the left
 * list shows.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorConfig;
import com.obviro.nvsi.performance.IKPIService;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.list.TreeList;

public class KPIAttributePanel implements ICustomComponent<UIComponent>, IController, IMonitorEditPanel {
    static Log LOG = Logger.getLogger(KPIAttributePanel.class);
    private static final String CONTROLLER = "monitorEditKPIAttrView";
    private static final String ATTR_EL = "configModel.%s";
    static final String VIEW_MSG_CAT = "view.monitor.kpi.edit";
    static final String MSG_CAT_DUALLIST_TITLE1 = "component.dualist.title.available";
    static final String MSG_CAT_DUALLIST_TITLE2 = "component.dualist.title.selected";
    static final String MSG_CAT_DUALLIST_TITLE_RIGHT = "component.dualist.title.right";
    static final String MSG_CAT_DUALLIST_TITLE_RIGHTALL = "component.dualist.title.rightall";
    static final String MSG_CAT_DUALLIST_TITLE_LEFT = "component.dualist.title.left";
    static final String MSG_CAT_DUALLIST_TITLE_LEFTALL = "component.dualist.title.leftall";
    /**
     * CSS classes for the three grid columns: available list, move buttons, selected list; the
     * outer two share a class.
     */
    static final String[] COL_STYLE = new String[]{"dualSelectCol1", "dualSelectCol2", "dualSelectCol1"};
    private IMonitorEditController editorController;
    private PanelBuilder rootPanel;
    private PanelBuilder kpiPanel;
    private IMessages msg;
    private Monitor model;
    private MonitorConfig configModel;
    /**
     * Category name mapped to a map of attribute name to definition; the category order of this
     * map's iteration defines the numeric indices held in selectedCategory.
     */
    private Map<String, Map<String, KPIDefinition>> availableKPIs;
    private IKPIService kpiService = null;
    private String selectedCategory = "2";
    private String categoryName = "Common";
    private List<String> categoryList;
    /**
     * Reverse index from attribute name to the category holding it, used to decide whether a
     * deselected item goes back into the left list.
     */
    private Map<String, String> attrToCategory;
    private SelectManyBuilder availableList;
    private SelectManyBuilder selectedList;
    private boolean showTitles = true;
    /**
     * Visible row count passed to both list boxes.
     */
    private int maxCount = 12;
    /**
     * Left-list items; holds only attributes of the current category that are not already
     * selected.
     */
    List<SelectItem> itemsAvailable;
    List<SelectItem> itemsSelected;
    /**
     * Names of the selected attributes; this list is what updateConfig writes into configModel.
     */
    List<String> attributeIDs;
    private boolean showCategory = true;
    GridBuilder gridBuilder;
    /**
     * Optional grid height; when null the list boxes keep their default height.
     */
    Integer height;
    public Integer boxWidth;
    private UIComponent dualList;
    String titleAvailable;
    String titleSelected;

    public KPIAttributePanel() {
        // Titles for the two lists come from the shared message catalogue, not the PMMonitor
        // catalogue loaded in initialize.
        titleAvailable = MessageFactory.get("component.dualist.title.available");
        titleSelected = MessageFactory.get("component.dualist.title.selected");
    }

    public static KPIAttributePanel create(IMonitorEditController editorController, boolean interfaceMonitor) {
        // Registering under the EL name makes expressions such as
        // monitorEditKPIAttrView.itemsAvailable resolve to this instance; the registered object is
        // returned, so callers use whatever the registry holds.
        KPIAttributePanel view = (KPIAttributePanel) ComponentRegistry.register("monitorEditKPIAttrView", new KPIAttributePanel());
        view.initialize(editorController, interfaceMonitor, (String) null);
        return view;
    }

    /**
     * A non-null monitorType switches initialize to the KPI set for that monitor type and hides
     * the category selector.
     */
    public static KPIAttributePanel create(IMonitorEditController editorController, boolean interfaceMonitor, String monitorType) {
        KPIAttributePanel view = (KPIAttributePanel) ComponentRegistry.register("monitorEditKPIAttrView", new KPIAttributePanel());
        view.initialize(editorController, interfaceMonitor, monitorType);
        return view;
    }

    public Monitor getModel() {
        return this.model;
    }

    public MonitorConfig getConfigModel() {
        return this.configModel;
    }

    public UIComponent getComponent() {
        // Built only once; later calls rebuild from the same retained root panel.
        if (this.rootPanel == null) {
            try {
                // Two-column grid: the category label and combo fill the first row, and the empty
                // panel takes the first cell of the second row so the dual list lands in the
                // second column. The combo is immediate with partial submit, so a change reaches
                // setSelectedCategory without a full form submit.
                PanelSectionBuilder attrTablePanel = Component.panelSection().heading(this.msg.get("view.monitor.kpi.edit", "title")).add(
                                                        Component.grid()
                                                        .cols(2).widthPercent(100)
                                                        .add(this.showCategory, Component.text().h5()
                                                        .value("Category"))
                                                        .add(this.showCategory, Component.comboSelection("category")
                                                        .ve("value", EL.get("monitorEditKPIAttrView", "selectedCategory"), String.class)
                                                        .immediate(true)
                                                        .partialSubmit(true).style().width(180).end()
                                                        .items(Lists.newArrayList(this.categoryList))
                                                        .autoSort())
                                                        .add(Component.panel())
                                                        .add(this.dualList));

                this.kpiPanel = Component.panel().style().height(250)
                                .margin(new int[]{10, 5, 5}).end()
                                .add(attrTablePanel);

                this.rootPanel = Component.panel().retain().style().margin(Corner.TOP, 7)
                                .end().add(this.kpiPanel);
            } catch (Throwable e) {
                // Any failure while building is shown in place of the panel as an error label
                // carrying the exception message.
                this.rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return this.rootPanel.build();
    }

    public String getELName() {
        return "monitorEditKPIAttrView";
    }

    public String getEL(String attribute) {
        return EL.get(this.getELName(), attribute);
    }

    /**
     * For "pollInterval" this gives the EL for configModel.pollInterval on this view, reading the
     * value through getConfigModel.
     */
    public String getAttributeEL(String attributeName) {
        return EL.get("monitorEditKPIAttrView", String.format(ATTR_EL, new Object[]{attributeName}));
    }

    /**
     * Same path as getAttributeEL, but negated.
     */
    public String notAttributeEL(String attributeName) {
        return EL.not("monitorEditKPIAttrView", String.format(ATTR_EL, new Object[]{attributeName}));
    }

    /**
     * The order of steps matters: updateModel must supply configModel first, attrToCategory must
     * exist before initSelectedItems looks up categories, and initSelectedItems sets attributeIDs
     * and categoryName before updateAvailableItems filters on them. Any exception is logged and
     * leaves the panel partly initialised.
     */
    private void initialize(IMonitorEditController editorController, boolean interfaceMonitor, String monitorType) {
        try {
            this.msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = editorController;
            this.model = editorController.getModel();
            this.updateModel();
            // With a monitor type there is one pseudo-category named Attributes, so the index loop
            // below sets selectedCategory only if the returned map has a key equal to that name.
            if (monitorType != null) {
                this.availableKPIs = editorController.getEditService().getAvailableKPIsForMonitor(monitorType);
                this.categoryName = "Attributes";
                this.categoryList = Collections.singletonList(this.categoryName);
                this.showCategory = false;
            } else {
                this.availableKPIs = interfaceMonitor ? editorController.getEditService().getAvailableInterfaceKPIs() : editorController.getEditService().getAvailableKPIs();
                // The list takes the map's keys in iteration order, so position i in categoryList
                // matches index i counted in the loop below.
                this.categoryList = new TreeList(this.availableKPIs.keySet());
                if (!interfaceMonitor) {
                    this.categoryName = "Attributes";
                } else if (!this.availableKPIs.isEmpty()) {
                    this.categoryName = this.availableKPIs.keySet().iterator().next();
                }
            }

            this.attrToCategory = Maps.newHashMap();
            int index = 0;

            // Records the numeric index of categoryName as a string; for keys iterated as Common,
            // Interface, Traffic and categoryName Interface, selectedCategory becomes "1".
            for (Map.Entry<String, Map<String, KPIDefinition>> entry : this.availableKPIs.entrySet()) {
                if (entry.getKey().equals(this.categoryName)) {
                    this.selectedCategory = index + "";
                }

                for (KPIDefinition def : entry.getValue().values()) {
                    this.attrToCategory.put(def.getName(), entry.getKey());
                }
                ++index;
            }

            this.initSelectedItems();
            this.updateAvailableItems();
            this.dualList = this.createDualListComponent();
        } catch (Exception e) {
            LOG.error("Error initializing kpi attribute panel", e);
        }
    }

    /**
     * Rebuilds the left list in place, clearing and refilling the same list object. For a category
     * with cpu, mem and disk and attributeIDs containing mem, the result is cpu and disk, sorted
     * by label. An unknown category name yields an empty list.
     */
    private void updateAvailableItems() {
        if (this.itemsAvailable == null) {
            this.itemsAvailable = Lists.newArrayList();
        }

        this.itemsAvailable.clear();
        Map<String, KPIDefinition> defs = this.availableKPIs.get(this.categoryName);
        if (defs != null) {
            for (KPIDefinition def : defs.values()) {
                if (!this.attributeIDs.contains(def.getName())) {
                    this.itemsAvailable.add(new SelectItem(def.getName(), def.getDisplayName()));
                }
            }
        }

        sortSelectItems(this.itemsAvailable);
    }

    /**
     * attributeIDs is replaced here by the config's own attribute list. The first selected
     * attribute's category becomes the current category, so the left list opens on the category of
     * the first selected attribute. With no attributes, categoryName keeps the value set in
     * initialize.
     */
    private void initSelectedItems() {
        this.itemsSelected = Lists.newArrayList();
        this.attributeIDs = this.configModel.getAttributeIDs();
        boolean firstAttr = true;

        for (String attr : this.attributeIDs) {
            String category = this.attrToCategory.get(attr);
            if (firstAttr) {
                this.categoryName = category;
                this.updateCategoryIndex();
                firstAttr = false;
            }

            // Attributes whose category or definition is missing are logged and left out of the
            // right list, but they stay in attributeIDs.
            Map<String, KPIDefinition> defs = this.availableKPIs.get(category);
            if (defs != null) {
                KPIDefinition def = defs.get(attr);
                if (def != null) {
                    this.itemsSelected.add(new SelectItem(def.getName(), def.getDisplayName()));
                } else {
                    LOG.warn("no def found for attr: " + attr);
                }
            } else if (category == null) {
                LOG.warn("no category for attribute: " + attr);
            } else {
                LOG.warn("no defs for category: " + category);
            }
        }

    }

    public String getSelectedCategory() {
        return this.selectedCategory;
    }

    /**
     * The category arrives as a string index into categoryList. The left list is rebuilt only when
     * the index changes. A non-numeric or out-of-range value throws and is printed; by then
     * selectedCategory has already taken the new value while categoryName stays unchanged.
     */
    public void setSelectedCategory(String category) {
        boolean changed = false;
        if (!category.equals(this.selectedCategory)) {
            changed = true;
        }

        this.selectedCategory = category;

        try {
            int index = Integer.parseInt(this.selectedCategory);
            this.categoryName = this.categoryList.get(index);
            if (changed) {
                this.updateAvailableItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IKPIService getKPIService() {
        // The KPI service is looked up on first use and cached in the field.
        if (this.kpiService == null) {
            this.kpiService = ServiceFactory.get(IKPIService.class);
        }

        return this.kpiService;
    }

    public List<SelectItem> getItemsAvailable() {
        if (this.itemsAvailable == null) {
            this.itemsAvailable = Lists.newArrayList();
        }

        return this.itemsAvailable;
    }

    public List<SelectItem> getItemsSelected() {
        if (this.itemsSelected == null) {
            this.itemsSelected = Lists.newArrayList();
        }

        return this.itemsSelected;
    }

    /**
     * Sorting here means every list assigned through this setter is kept in label order; labels
     * must be non-null for the sort.
     */
    public void setItemsAvailable(List<SelectItem> itemsAvailable) {
        this.itemsAvailable = itemsAvailable;
        sortSelectItems(this.itemsAvailable);
    }

    /**
     * Removes available items whose label equals a selected item's label, comparing labels, not
     * values, so two attributes with the same display name cannot both stay on the left. Items
     * with a null label are never removed.
     */
    public void setItemsSelected(List<SelectItem> itemsSelected) {
        this.itemsSelected = itemsSelected;
        if (this.itemsAvailable != null) {
            // drop available items whose label is already among the selected ones
            List<SelectItem> dups = Lists.newArrayList();

            for (SelectItem available : this.itemsAvailable) {
                for (SelectItem selected : itemsSelected) {
                    if (available.getLabel() != null && available.getLabel().equals(selected.getLabel())) {
                        dups.add(available);
                    }
                }
            }

            if (dups.size() > 0) {
                this.itemsAvailable.removeAll(dups);
            }
        }
    }

    /**
     * Both list boxes are retained so the move actions can read their selected values later
     * through getRetainedRef. Their items are bound by EL to itemsAvailable and itemsSelected on
     * this registered view.
     */
    private UIComponent createDualListComponent() {
        this.availableList = Component
                                                                      .selectMany("availList")
                                                                      .retain().autoSort().size(this.maxCount)
                                                                      .style().sizePercent(100, 100).end()
                                                                      .partialSubmit(true)
                                                                      .elList(this.getEL("itemsAvailable"));

        this.selectedList = Component
                                                                    .selectMany("selectList")
                                                                    .retain().autoSort().size(this.maxCount)
                                                                    .partialSubmit(true)
                                                                    .style().sizePercent(100, 100).end()
                                                                    .elList(this.getEL("itemsSelected"));

        this.gridBuilder = Component.grid().cols(3).retain().colClasses(COL_STYLE);
        if (this.height != null) {
            this.gridBuilder.style().height(this.height.intValue()).end();
            // 35 pixels are taken off each list to leave room for its title label; a height of 300
            // gives lists of 265.
            this.availableList.style().height(this.height.intValue() - 35).end();
            this.selectedList.style().height(this.height.intValue() - 35).end();
        }

        if (this.boxWidth != null) {
            // For boxWidth 200 this produces "width:200;min-width:100%;"; the doubled percent sign
            // yields a literal percent.
            String css = String.format("width:%d;min-width:100%%;", new Object[]{this.boxWidth});
            this.availableList.styleCSS(css);
            this.selectedList.styleCSS(css);
        }

        // The middle column holds four image buttons bound by EL to moveRight, moveLeft,
        // moveAllRight and moveAllLeft. The first button's top margin is 22 when titles show and 2
        // otherwise, so it starts level with the list boxes below the title labels.
        this.gridBuilder
               .add(Component.panel().style()
                                                             .heightPercent(100).end()
                                                             .add(Component
                                                                     .label().bold().ve("value", this.getEL("titleAvailable"), String.class)
                                                                     .ve("rendered", this.getEL("showTitles"), Boolean.class))
                                                             .add(this.availableList))
               .add(Component.panel().style()
                                                             .margin(Corner.LEFT, 10)
                                                             .margin(Corner.RIGHT, 10)
                                                             .heightPercent(100).end()
                                                             .add(Component.button().style()
                                                                     .margin(new int[]{this.showTitles ? 22 : 2, 2, 2, 2})
                                                                     .floating(FloatType.LEFT).end()
                                                                     .title(MessageFactory.get("component.dualist.title.right"))
                                                                     .imageButton("/images/buttons/right.png", false, this.getEL("moveRight"), ""))
                                                                     .add(Component
                                                                                    .button().style()
                                                                                    .margin(new int[]{2})
                                                                                    .floating(FloatType.LEFT).end()
                                                                                    .title(MessageFactory.get("component.dualist.title.left"))
                                                                                    .imageButton("/images/buttons/left.png", false, this.getEL("moveLeft"), ""))
                                                                                    .add(Component
                                                                                    .button().style()
                                                                                    .margin(new int[]{2})
                                                                                    .floating(FloatType.LEFT).end()
                                                                                    .title(MessageFactory.get("component.dualist.title.rightall"))
                                                                                    .imageButton("/images/buttons/right-all.png", false, this.getEL("moveAllRight"), ""))
                                                                                    .add(Component
                                                                                    .button().style()
                                                                                    .margin(new int[]{2})
                                                                                    .floating(FloatType.LEFT).end()
                                                                                    .title(MessageFactory.get("component.dualist.title.leftall"))
                                                                                    .imageButton("/images/buttons/left-all.png", false, this.getEL("moveAllLeft"), "")))
               .add(Component.panel().style().heightPercent(100).end()
                                    .add(Component
                                                                                    .label().bold()
                                                                                    .ve("value", this.getEL("titleSelected"), String.class)
                                                                                    .ve("rendered", this.getEL("showTitles"), Boolean.class))
                                                                                    .add(this.selectedList));
        return this.gridBuilder.build();
    }

    public boolean isShowTitles() {
        return this.showTitles;
    }

    public String getTitleAvailable() {
        return this.titleAvailable;
    }

    public String getTitleSelected() {
        return this.titleSelected;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    /**
     * For each value selected in the left list box, moves the matching item to the right list and
     * adds its name to attributeIDs. The break after each move is required, because continuing the
     * for-each loop after remove would throw ConcurrentModificationException. Nothing happens when
     * the list box has no retained component or no selection; otherwise both lists are re-sorted
     * and the config is saved.
     */
    public void moveRight(ActionEvent event) {
        try {
            if (this.availableList.getRetainedRef() != null
                    && ((HtmlSelectManyListbox) this.availableList.getRetainedRef()).getSelectedValues() != null) {
                for (Object o : ((HtmlSelectManyListbox) this.availableList.getRetainedRef()).getSelectedValues()) {
                    String value = String.valueOf(o);

                    for (SelectItem currItem : this.itemsAvailable) {
                        if (currItem.getValue().equals(value)) {
                            this.itemsAvailable.remove(currItem);
                            this.itemsSelected.add(currItem);
                            this.attributeIDs.add((String) currItem.getValue());
                            break;
                        }
                    }
                }

                this.sortSelectItems();
                this.updateConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors moveRight. A removed item returns to the left list only if its category is the one
     * currently shown, because the left list holds a single category. Each value must have an
     * entry in attrToCategory; otherwise the category comparison throws and is caught below.
     */
    public void moveLeft(ActionEvent event) {
        try {
            if (this.selectedList.getRetainedRef() != null && ((HtmlSelectManyListbox) this.selectedList.getRetainedRef()).getSelectedValues() != null) {
                for (Object o : ((HtmlSelectManyListbox) this.selectedList.getRetainedRef()).getSelectedValues()) {
                    String value = String.valueOf(o);

                    for (SelectItem currItem : this.itemsSelected) {
                        if (currItem.getValue().equals(value)) {
                            this.itemsSelected.remove(currItem);
                            this.attributeIDs.remove(value);
                            String category = this.attrToCategory.get(value);
                            if (category.equals(this.categoryName)) {
                                this.itemsAvailable.add(currItem);
                            }
                            break;
                        }
                    }
                }

                this.sortSelectItems();
                this.updateConfig();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All items in the current category move at once; attributes of other categories are not
     * touched. The setter call sorts the now empty left list.
     */
    public void moveAllRight(ActionEvent event) {
        this.itemsSelected.addAll(this.itemsAvailable);

        for (SelectItem sel : this.itemsAvailable) {
            this.attributeIDs.add((String) sel.getValue());
        }

        this.itemsAvailable.clear();
        this.setItemsAvailable(this.itemsAvailable);
        sortSelectItems(this.itemsSelected);
        this.updateConfig();
    }

    /**
     * Every selected attribute, from any category, is deselected, but only those of the current
     * category reappear on the left. Unlike moveLeft there is no catch here, so a selected value
     * missing from attrToCategory throws to the caller.
     */
    public void moveAllLeft(ActionEvent event) {
        for (SelectItem currItem : this.itemsSelected) {
            String value = (String) currItem.getValue();
            this.attributeIDs.remove(value);
            String category = this.attrToCategory.get(value);
            if (category.equals(this.categoryName)) {
                this.itemsAvailable.add(currItem);
            }
        }

        this.itemsSelected.clear();
        sortSelectItems(this.itemsAvailable);
        this.updateConfig();
    }

    private void sortSelectItems() {
        sortSelectItems(this.itemsAvailable);
        sortSelectItems(this.itemsSelected);
    }

    /**
     * Orders items by label with String.compareTo, so the order is case-sensitive and a null label
     * throws.
     */
    private void sortSelectItems(List<SelectItem> items) {
        Collections.sort(items, new Comparator<SelectItem>() {
            public int compare(SelectItem item1, SelectItem item2) {
                return item1.getLabel().compareTo(item2.getLabel());
            }
        });
    }

    /**
     * Like the index loop in initialize but stops at the first match; when categoryName matches no
     * key, selectedCategory keeps its previous value.
     */
    private void updateCategoryIndex() {
        int index = 0;

        for (Map.Entry<String, Map<String, KPIDefinition>> entry : this.availableKPIs.entrySet()) {
            if (entry.getKey().equals(this.categoryName)) {
                this.selectedCategory = index + "";
                break;
            }
            ++index;
        }
    }

    /**
     * Takes the first config returned for the monitor's OID and copies its attribute names. On a
     * failed response or exception, configModel stays as it was, null on first use, and the
     * following steps of initialize depend on it.
     */
    private void updateModel() {
        try {
            SimpleModelParams<MonitorConfig> params = editorController.getEditService().getKPIConfig(NVManager.getSessionId(), this.model.getOid());
            if (params.isSuccess()) {
                this.configModel = params.getModel().get(0);
                this.attributeIDs = Lists.newArrayList(this.configModel.getAttributeIDs());
            } else {
                LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
            }
        } catch (Throwable t) {
            LOG.error("Error", t);
        }

    }

    /**
     * Saves the current attributeIDs to the service right after each move. A failed response is
     * only logged, and the editor controller is asked to refresh its panel even then.
     */
    private void updateConfig() {
        try {
            this.configModel.setAttributeIDs(this.attributeIDs);
            BaseOutParams params = this.editorController.getEditService().updateKPIConfig(NVManager.getSessionId(), this.model.getOid(), this.configModel);
            if (!params.isSuccess()) {
                LOG.error(params.getResponse().getMessage());
            }

            this.editorController.updatePanel();
        } catch (Throwable t) {
            LOG.error("Error", t);
        }

    }

    /**
     * Nothing to check before saving, so this panel never blocks a save.
     */
    @Override
    public boolean preSave() {
        return true;
    }
    
    /**
     * Reports whether the service call succeeded. A failed service call is logged.
     */
    @Override
    public boolean updateMonitor() {
        BaseOutParams params = this.editorController.getEditService().updateKPIConfig(NVManager.getSessionId(), this.model.getOid(), this.configModel);
        if (!params.isSuccess()) {
            LOG.error(params.getResponse().getMessage());
            return false;
        }
        return true;
    }

    /**
     * Intentionally empty; refreshing is driven by updateConfig calling the editor controller.
     */
    @Override
    public void updatePanel() {
    }
}
