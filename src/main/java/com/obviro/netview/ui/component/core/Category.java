/*
 * Composite input that lets the user either pick an existing category from a combo box or type the
 * name of a new one. The constructor loads and sorts the category list, puts a blank entry first,
 * sets the starting edit state and builds the child components. From then on the edit state
 * decides, through the is...Visible getters, which children render. The combo and the text input
 * are bound by EL to selectedCategory and inputText, and getValue turns whichever one is active
 * into a category entity or null.
 */
package com.obviro.netview.ui.component.core;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomValueComponent;
import com.obviro.nvsi.inventory.category.ICategoryDefs;
import com.obviro.nvsi.inventory.category.ICategoryService;
import com.obviro.nvsi.inventory.category.model.CategoryParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.functions.SIFunction;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class Category extends UIInputComposite<Category, BeanEntity> implements
    ICustomValueComponent<BeanEntity, UIComponent>, ICategoryDefs
{

    /**
     * Turns each category into a combo item labelled with its Name. The item value comes from
     * nextIndex, and the combo writes it to selectedCategory, which uses it as an index into
     * categories.
     */
    private static class CategoryFunction extends SIFunction<BeanEntity>
    {

        @Override
        public SelectItem apply(BeanEntity category)
        {
            return new SelectItem(nextIndex(), category.getValue("Name"));
        }
    }

    private static class CategorySorter implements Comparator<BeanEntity>
    {
        private String sortAttrName;

        public CategorySorter(String sortAttrName)
        {
            this.sortAttrName = sortAttrName;
        }

        @Override
        public int compare(BeanEntity c1, BeanEntity c2)
        {
            // Both entities need a value for the sort attribute, because compareTo is called
            // directly on the first entity's value.
            return c1.getValue(sortAttrName).compareTo(c2.getValue(sortAttrName));
        }
    }

    /**
     * Selecting shows the combo and the add button. Creating shows the input and the revert
     * button. Having no categories shows only the input.
     */
    private enum EDIT_STATE
    {
        CREATING_NEW_CATEGORY, NO_CATEGORIES, SELECTING_FROM_LIST
    };

    private ButtonBuilder addButton;

    private List<BeanEntity> categories;

    private BeanEntity categoryEntity;

    private ComboSelectBuilder combo;

    private EDIT_STATE editState = EDIT_STATE.NO_CATEGORIES;

    private InputTextBuilder input;

    private String inputText;

    /**
     * Index 0 is the blank placeholder the constructor inserts, so selecting it means no category.
     */
    private Integer NO_CATEGORY_INDEX = 0;

    private Integer categoryIndex = NO_CATEGORY_INDEX;

    private ButtonBuilder revertButton;

    private PanelBuilder rootPanel;

    private ICategoryService service;

    private String defaultSortAttribute = "Name";

    /**
     * Default constructor. Will get default set of categories. Can use the
     * variant that takes a List of categories vs this one to provide default
     * selection.
     * 
     * @param id
     */
    public Category(String id)
    {
        this(id, null);
    }

    /**
     * Variant that takes an optional List of categories as input.
     * 
     * @param id
     * @param categories
     *            if null the default list of category is used
     */
    public Category(String id, List<BeanEntity> categories)
    {
        super(id);
        // The list is copied so that the sort and the blank entry added below do not change the
        // caller's list.
        if (categories != null)
            this.categories = Lists.newArrayList(categories);
        else
        {
            ReturnParams result = getService().getCategories();
            // If the service fails or returns nothing, categories stays null or empty and the
            // component starts in the NO_CATEGORIES state.
            if (result != null && result.isSuccess())
                this.categories = result.getResults();
        }
        if (CollectionUtils.isNotEmpty(this.categories))
        {
            // Sorting happens before the insert so the blank entry stays first. For [B, A] the
            // list becomes [blank, A, B], and index 2 selects B.
            Collections.sort(this.categories, new CategorySorter(defaultSortAttribute));
            this.categories.add(0, getEmptyBeanItem());
        }

        // Both steps read categories, so they must run after the list is prepared above.
        initEditState();
        initComponents();
    }

    private BeanEntity getEmptyBeanItem()
    {
        // A placeholder entity with ID "NULL" and an empty Name, shown as a blank combo entry.
        BeanEntity entity = new BeanEntity();
        entity.setEntityID("NULL");
        entity.addAttribute("Name", DataType.STRING, "");

        return entity;
    }

    public void addCategory(ActionEvent action)
    {
        // Bound to the add button. It only switches to the text input; the new category itself is
        // built later by getValue.
        editState = EDIT_STATE.CREATING_NEW_CATEGORY;
    }

    @Override
    protected UIComponent createComponent()
    {
        return getComponent();
    }

    @Override
    public UIComponent getComponent()
    {
        // The panel is built once and retained, so later calls run build on the same builder tree
        // instead of creating new builders.
        if (rootPanel == null)
            rootPanel = Component.panel().retain().add(Component.panel().add(input).add(revertButton)) // row1
                    .add(Component.panel().add(combo).add(addButton)); // row2
        return rootPanel.build();
    }

    @Override
    protected BeanEntity getCompositeValue()
    {
        return getValue();
    }

    public String getInputText()
    {
        return inputText;
    }

    public Integer getSelectedCategory()
    {
        return categoryIndex;
    }

    private ICategoryService getService()
    {
        if (service == null)
            service = ServiceFactory.get(ICategoryService.class);
        return service;
    }

    @Override
    public BeanEntity getValue()
    {
        // Logic:
        // if combobox is displayed, combobox always is right
        // if input is displayed, input could be a new category, or could be
        // null if the user decided to clear the input
        // if categories (entire set) are empty, then perform new category logic
        if (editState == EDIT_STATE.SELECTING_FROM_LIST)
        {
            // If the 'noCategory' index is not selected then
            // return the right category; else null
            if (categoryIndex != NO_CATEGORY_INDEX)
            {
                // Set by setSelectedCategory or setCategory; this is the entity chosen in the
                // combo.
                return categoryEntity;
            }
            else
            {
                return null;
            }
        }
        else if (StringUtils.isNotBlank(inputText))
        {
            // In any other state, non-blank text yields a fresh category bean from the service,
            // named after the text. The bean is not kept in a field, so each call produces a new
            // bean.
            CategoryParams params = getService().createCategory();
            BeanEntity bean = params.getCategory();
            bean.addAttribute("Name", DataType.STRING, inputText);
            return bean;
        }
        else
        {
            return null;
        }
    }

    private void initComponents()
    {
        // Each rendered and value binding points at a property of this object. For example,
        // comboVisible reads isComboVisible, and selectedCategory reads and writes the combo
        // index.
        input = Component.inputText("categoryInputText").retain().style().width(175).end()
                .ve("rendered", getEL("inputVisible"), Boolean.class)
                .ve("value", getEL("inputText"), String.class);

        combo = Component.comboSelection("categoryCombo").retain().style().width(175).end()
                .partialSubmit(true)
                .ve("rendered", getEL("comboVisible"), Boolean.class)
                .ve("value", getEL("selectedCategory"), Integer.class)
                .items(categories, new CategoryFunction());

        addButton = Component.button().id("newCatBtn")
                .addButton(getEL("addCategory"))
                .ve("rendered", getEL("addBtnVisible"), Boolean.class);

        revertButton = Component.button().id("revertCatBtn")
                .deleteButton(getEL("revertCategory"))
                .ve("rendered", getEL("revertBtnVisible"), Boolean.class);
    }

    private void initEditState()
    {
        editState =
                CollectionUtils.isEmpty(categories) ? EDIT_STATE.NO_CATEGORIES : EDIT_STATE.SELECTING_FROM_LIST;
    }

    public boolean isAddBtnVisible()
    {
        return editState == EDIT_STATE.SELECTING_FROM_LIST;
    }

    public boolean isComboVisible()
    {
        return editState == EDIT_STATE.SELECTING_FROM_LIST;
    }

    public boolean isInputVisible()
    {
        return (editState == EDIT_STATE.NO_CATEGORIES)
                || (editState == EDIT_STATE.CREATING_NEW_CATEGORY);
    }

    public boolean isRevertBtnVisible()
    {
        return editState == EDIT_STATE.CREATING_NEW_CATEGORY;
    }

    public boolean isValid(boolean displayError)
    {
        return true;
    }

    public boolean isValuesValid()
    {
        return true;
    }

    public void reset()
    {
    }

    public void revertCategory(ActionEvent action)
    {
        // Returns to the same state the constructor chose, and the typed text in inputText is
        // kept.
        editState =
                CollectionUtils.isEmpty(categories) ? EDIT_STATE.NO_CATEGORIES : EDIT_STATE.SELECTING_FROM_LIST;
    }

    public void setCategory(BeanEntity category)
    {
        categoryEntity = category;
        if (CollectionUtils.isNotEmpty(categories))
        {
            // indexOf uses equals, so an entity that is not in the list gives -1. While selecting
            // from the list, getValue still returns categoryEntity, because -1 differs from the
            // no-category index.
            categoryIndex = categories.indexOf(categoryEntity);
        }
    }

    public void setInputText(String value)
    {
        this.inputText = value;
    }

    public void setSelectedCategory(Integer category)
    {
        this.categoryIndex = category;
        // Index 0 clears the entity, and any other index looks up that entry. For example, index 1
        // picks the first real category after the blank entry.
        this.categoryEntity =
                categoryIndex == NO_CATEGORY_INDEX ? null : categories.get(categoryIndex);
    }

    public void setDefaultSortAttribute(String defaultSortAttribute)
    {
        this.defaultSortAttribute = defaultSortAttribute;
    }

}
