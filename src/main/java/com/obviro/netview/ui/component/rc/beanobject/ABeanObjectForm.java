/*
 * Builds a JSF form for one BeanObject and keeps the form in step with the model's attributes.
 * Subclasses supply createFormView, and getComponent wraps that view with the entity-selector
 * popup and the shared script popup once either has been created. createOrRefreshElements picks an
 * input for each attribute from its type and flags: combo, summary selection, script, checkbox,
 * date, icon chooser, editable list, IP or text. It adds that input to a form column on the first
 * build, or rebuilds a cached InputGroup from formCache when onBeanObjectChange reports changed
 * attributes. Every binding is an EL path built from accessor into the model's attribute map.
 * Reference picking runs from onReferenceSelection to selectionApplied, with the model's
 * required-bypass flag set so change events are ignored while the selector is open.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.view.IconViewFunction;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.ISelectionNewListener;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.ScriptInput;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.IBeanChangedListener;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.IIPAddressAttribute;
import com.obviro.transport.attributes.type.IListAttribute;
import com.obviro.transport.attributes.type.IReferenceOIDAttribute;
import com.obviro.transport.attributes.type.IScriptAttribute;
import com.obviro.transport.attributes.type.IStringAttribute;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.attributes.type.StringAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.base.IFormLayoutTrustee;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.IconChooserBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.input.InputIPV6V4;
import com.obviro.web.component.layout.forms.InputGroup;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The Main Form for each template in the path.  This is the "Editor/form" that gets displayed.
 */
public abstract class ABeanObjectForm
    implements
        IBeanChangedListener,
        IEntitySelectorListener,
        IFormLayoutTrustee,
        IBOFormView,
        ISelectionNewListener
{
    /**
     * Chained after accessor to form the EL path of the model's attribute map; each binding then
     * indexes that map by attribute name and reads a property such as value, visible or required.
     */
    protected static final String MODEL_ATTR = "model.attributes";
    /**
     * Attribute property read to drive the disabled or readonly binding of every editable input
     * built here.
     */
    protected static final String ATTR_VE = "readOnly";
    /**
     * Attribute property used by createSelection, with "!" prefixed to the accessor, to decide
     * whether the selection button is rendered.
     */
    protected static final String ATTR_VE_PEND = "readOnlyOrPending";
    /**
     * Filled lazily by dsi(); read only through that method.
     */
    IDSIService service;
    /**
     * Turns one valid value into a SelectItem whose value is the object itself and whose label is
     * its string form. For example, Integer 5 gives value 5 and label "5", and the string
     * concatenation turns a null into the label "null".
     */
    protected static ISelectItemFunction<Serializable> TO_VV = new ISelectItemFunction<Serializable>()
    {

        @Override
        public SelectItem apply(Serializable from)
        {
            return new SelectItem(from, from + "");
        }
    };

    /**
     * EL base expression that resolves to this form; every value binding and action or listener
     * expression is built from it, e.g. EL.get(accessor, "onComboChange").
     */
    protected String accessor;
    protected BeanObject model;
    /**
     * Created lazily by the first single OWOID attribute or OWOID list that is built into a
     * column, then shared by every reference attribute. onReferenceSelection resets its
     * multi-select flag, filter and entity types each time it opens.
     */
    protected EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    /**
     * True from onReferenceSelection until selectionApplied sees a closing action. While it is
     * true the popup stays rendered and onComboChange ignores events.
     */
    protected boolean selectorVisible;
    /**
     * SummarySelection per reference attribute, keyed by attribute name rather than safe name;
     * created lazily by createSelection or by the OWOID list branch, and read back by the
     * selection callbacks.
     */
    protected Map<String, SummarySelection> selectionMap;
    /**
     * ScriptInput per script attribute, keyed by attribute name, so that a refresh reuses the same
     * input instead of creating a new one.
     */
    protected Map<String, ScriptInput> scriptMap;
    /**
     * Set by onReferenceSelection and read by selectionApplied and affectsEdit, so a selection is
     * always applied to the attribute that opened the selector.
     */
    protected String currentEntitySelector; // the id of the current entity selection attribute

    /**
     * InputGroup per attribute safe name. onBeanObjectChange and processError only act on
     * attributes that have an entry here; others are neither refreshed nor shown errors.
     */
    protected Map<String, InputGroup> formCache = Maps.newHashMap();
    public boolean autoSplitColumns;
    /**
     * Single popup created by createScriptInput and handed to every ScriptInput; getComponent adds
     * it to the page once it exists.
     */
    SimplePopupBuilder sharedPopup;

    /**
     * Registers this form as a change listener of the model, which is how onBeanObjectChange gets
     * called. ToStringBuilder.setDefaultStyle is static, so the multi-line style applies to every
     * ToStringBuilder in the JVM.
     */
    ABeanObjectForm(String accessor, BeanObject model)
    {
        this.model = model;
        this.model.addListener(this);
        this.accessor = accessor;
        ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
    }


    /**
     * Assumes the beanobject changes and we need to rebuild the view
     * 
     * @param model
     * 
     */
    public void setModel(BeanObject model)
    {
        // Swaps in the new model and subscribes to its changes; the refresh hook that follows is
        // empty here, so any rebuild of the view is left to subclasses.
        this.model = model;
        this.model.addListener(this);
        ToStringBuilder.setDefaultStyle(ToStringStyle.MULTI_LINE_STYLE);
        refresh();
    }

    /**
     * Hook called by setModel after a new model is installed; does nothing by default.
     */
    protected void refresh()
    {
    }

    /**
     * Builds the form first, because createFormView is where entitySelector and sharedPopup get
     * created; the popups can only be added after that. With neither popup the form sits alone in
     * a panel. Any Throwable is printed and turned into a panel showing its message, so the page
     * still renders.
     */
    @Override
    public UIComponent getComponent()
    {
        try
        {
            UIComponent form = createFormView();
            if ((entitySelector != null) || (sharedPopup != null))
            {
                SimplePopupBuilder spb = null;
                if (entitySelector != null)
                {
                    // The selector is marked as popup-hosted and linked to its popup. The popup's
                    // rendered binding reads selectionVisible from this form, so it shows only
                    // while selectorVisible is true.
                    entitySelector.usedInPopup(true);
                    // create a popup to hold the entity selector
                    spb = Component.simplePopup("selectorIdPP").ve("rendered",
                            EL.get(this.accessor, "selectionVisible"), Boolean.class).body(entitySelector);
                    entitySelector.associatePopup(spb.getUnderlyingPopup());
                }

                // Popups are placed before the content; the form sits inside a panel with a
                // minimum height of 440px.
                return Component
                        .panel()
                        .add(spb)
                        .add(sharedPopup)
                        .add(Component.panel().styleCSS("min-height:440px;")
                                .add(Component.panel().add(form))).build();

            }
            return Component.panel().add(form).build();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return Component.panel().add(Component.text().value(t.getMessage())).build();
        }
    }

    /**
     * Builds the form view component.
     * 
     * @return the form view
     */
    protected abstract UIComponent createFormView();


    /**
     * Creates an attribute "element"
     * 
     * @param a
     * @param col
     */
    protected void createOrRefreshElements(final IAttribute a, FormLayoutBuilder.FormColumnBuilder col, InputGroup group)
    {
        // Two modes share one method. With a column the attribute's input is created and added to
        // the form. With a null column the cached group is refreshed in place. Cases that return
        // handle the attribute fully. A SET without an updatable model and no column, and an IP
        // that is read-only or not updatable, break out of the switch into the generic visible,
        // editable and read-only handling at the end, as do all types without a case. Any
        // Throwable is printed and swallowed, so the method returns normally.
        try
        {
            // list/combo (valid values)
            if (a.hasValidValues() && (a.getType() != DataType.SET) && (a.getType() != DataType.GRAPHIC)
                    && !a.isReadOnly())
            {
                // A combo is used only for editable attributes with valid values that are neither
                // SET nor GRAPHIC; those two types have their own widgets in the switch below.
                List<SelectItem> items = null;
                //
                // Handles the OWOID, where the content of the combo is a number (oid)
                // but we want to display the name of the summary of the bean
                if (a.getType() == DataType.OWOID)
                {
                    // need to get all the summary objects
                    Map<String, BeanSummary> sm = NVManager.getInstance().getSummary();
                    // OWOID valid values are object ids. Each is looked up as a string key in the
                    // summary map so the combo shows a name. For example, id 42 with a summary
                    // named "Core" gives value summary.getOid() and label "Core", while an id with
                    // no summary falls back to TO_VV, giving value 42 and label "42".
                    items = Lists.newArrayList();
                    for (Serializable s : a.getValidValues())
                    {
                        BeanSummary summary = sm.get(s + "");
                        if (summary != null)
                        {
                            items.add(new SelectItem(summary.getOid(), summary.getName()));
                            continue;
                        }
                        items.add(TO_VV.apply(s));
                    }
                }
                else
                {

                    items = Functions.foreach(a.getValidValues(), TO_VV, true);
                }
                // A prompt item goes first when there are items and the attribute is optional or
                // still empty, except for the attribute named SC-MemberService_AssocName. Its
                // value is "-1000" for STRING attributes and "" otherwise, and its label looks
                // like "- Speed -". onComboChange treats "-1000" as no value. For example, a
                // required attribute that already has a value gets no prompt.
                if ((items.size() > 0) && (!a.isRequired() || (!a.hasValue())) &&
                        !a.getName().equals("SC-MemberService_AssocName"))
                {
                    items.add(0, new SelectItem(a.getType() == DataType.STRING ? "-1000" : "", "- "
                            + a.getDisplayName() + " -"));
                }

                AbstractInputBuilder<?> combo;
                if (!a.getName().equals("SC-MemberService_AssocName"))
                {
                    // Every combo attribute except SC-MemberService_AssocName has AFFECTS_EDITS
                    // cleared here.
                    a.setProperty(AttributeProp.AFFECTS_EDITS, false);
                }
                // alternateId carries the raw attribute name, which onComboChange reads back to
                // find the attribute, since the component id is the safe name. The converter comes
                // from the attribute's value class, and partial submit is on only when the model
                // is updatable.
                combo =
                        Component.comboSelection(a.getSafeName()).addItems(items)
                                .converter(BuilderUtil.getConverter(a.getValueClass())).autoSort()
                                .alternateId(a.getName())
                                .ve("value", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                .ve("disabled", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                .ve("rendered", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                                .ve("required", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                                .partialSubmit(model.isUpdatedable());

                if (!a.getName().equals("SC-MemberService_AssocName"))
                {
                    // Every combo except SC-MemberService_AssocName reports changes to
                    // onComboChange. That attribute gets no listener; instead, when it has no
                    // value, it takes the first valid value.
                    combo.onChange(EL.get(this.accessor, "onComboChange"), Boolean.TRUE);
                }
                else
                {
                    if (!a.hasValue())
                    {
                        a.setValue(a.getValidValues().get(0));
                    }

                }

                // if there is only one valid value, and its Required and there is no existing value
                // select the one and only value
                if (a.getValidValues().size() == 1
                        && a.getValue() == null
                        && a.isRequired()
                        && !a.getName().equals("SC-MemberService_AssocName"))
                {
                    a.setValue(a.getValidValues().get(0));
                }

                // With no column, the group's children are replaced by the new combo. resetValue
                // clears any submitted or local value on the JSF input, so the value bound from
                // the model is what gets displayed.
                if (col != null)
                {
                    col.addField(a.getDisplayName(), null, a.getDescription(), combo);
                }
                else
                {
                    group.getChildren().clear();
                    group.setStaticTooltip(a.getDescription());
                    group.addInput(combo.getInputType(), (UIInput) combo.build());
                    group.getInput().resetValue();
                }
            }
            else
            {

                // Types without a case here (strings, numbers and so on) go straight to the
                // generic handling after the switch.
                switch (a.getType())
                {
                    case OWOID:
                        // Single reference attribute. AFFECTS_EDITS is set on it. If no selector
                        // exists yet, one is created in single-select mode for the attribute's
                        // entity type, or for "Equipment" when that type is null.
                        IReferenceOIDAttribute oidAttr = (IReferenceOIDAttribute) a;
                        oidAttr.setProperty(AttributeProp.AFFECTS_EDITS, Boolean.TRUE);
                        if (col != null)
                        {
                            if (entitySelector == null)
                            {
                                entitySelector =
                                        Component.entitySelectionPanel(
                                                getSelectionEntityType(oidAttr.getEntityType() != null ? oidAttr
                                                        .getEntityType() : "Equipment"))
                                                .listener(this).multiSelect(false);
                            }

                            // A "new instance" action is added only when the registry lists the
                            // entity type as supporting new entities; it routes to
                            // onNewReferencedEntity.
                            SummarySelection ss = createSelection(a);
                            if (oidAttr.getEntityType() != null)
                            {
                                if (Registry.isRegistered(RegistryType.ENTITY_NEW_SUPPORTED, oidAttr.getEntityType()))
                                {
                                    ss.addNewInstanceListener(this, oidAttr.getEntityType(),
                                            EL.get(this.accessor, "onNewReferencedEntity"));
                                }
                            }
                            // Read-only references get no description tooltip.
                            col.addField(a.getDisplayName(), null, a.isReadOnly() ? null : a.getDescription(), ss,
                                    InputType.SUMMARY_SELECTION);
                        }
                        else
                        {
                            // On refresh, the existing SummarySelection is updated in place:
                            // required is forced off when the attribute is read-only and otherwise
                            // follows the attribute, and the shown OID is taken from the
                            // attribute's value as a string.
                            if (selectionMap.containsKey(a.getName()))
                            {
                                if (a.isReadOnly())
                                    selectionMap.get(a.getName()).setRequired(false);
                                else
                                    selectionMap.get(a.getName()).setRequired(a.isRequired());
                                selectionMap.get(a.getName()).setOID(a.getValueAsString());
                            }
                            // The group is switched to the summary-selection input type only for
                            // editable attributes.
                            if (group != null && !a.isReadOnly())
                            {
                                group.setInputType(InputType.SUMMARY_SELECTION);
                                group.setStaticTooltip(a.getDescription());
                            }
                        }
                        return;

                    case SCRIPT:
                        // Script attributes use a ScriptInput shown with the summary-selection
                        // input type. On refresh the returned input is not re-added; the call only
                        // updates the cached ScriptInput in scriptMap with the current attribute
                        // and required flag.
                        IScriptAttribute sa = (IScriptAttribute) a;
                        if (col != null)
                        {
                            ScriptInput si = createScriptInput(sa);
                            col.addField(a.getDisplayName(), null, a.isReadOnly() ? null : a.getDescription(), si,
                                    InputType.SUMMARY_SELECTION);
                        }
                        else
                        {
                            if (group != null && !a.isReadOnly())
                            {
                                createScriptInput(sa);
                                group.setInputType(InputType.SUMMARY_SELECTION);
                                group.setStaticTooltip(a.getDescription());
                            }
                        }

                        return;

                    // The checkbox is immediate and partially submitted only when the model is
                    // updatable. On refresh only its value is reset, so the model value is read
                    // again.
                    case BOOL:
                        if (col != null)
                        {
                            AbstractInputBuilder<?> cb =
                                    Component.checkbox(a.getSafeName())
                                            .ve("value", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                            .ve("disabled", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                            .ve("rendered", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                                            .immediate(model.isUpdatedable()).partialSubmit(model.isUpdatedable());

                            col.addField(a.getDisplayName(), null, a.getDescription(), cb);
                        }
                        else
                        {
                            group.getInput().resetValue();
                            group.setStaticTooltip(a.getDescription());
                        }
                        return;

                    // Date and datetime both get a popup date picker with time, with partial
                    // submit off. With no column nothing is done for these types.
                    case DATE:
                    case DATETIME:
                        if (col != null)
                        {
                            AbstractInputBuilder<?> date =
                                    Component.dateSelect(a.getSafeName()).withTime().showPopup()
                                            .ve("value", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                            .ve("disabled", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                            .ve("rendered", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                                            .ve("required", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                                            .partialSubmit(false);

                            col.addField(a.getDisplayName(), date);
                        }
                        return;
                    // An icon chooser is built only when there are valid values and a column.
                    // Non-blank values are labelled with the remote icon path prefixed. If the
                    // current value is not among the valid values it is added, so it can still be
                    // shown. For example, valid values "a.png" and " " with value "b.png" give
                    // items a.png, " " and b.png, the first and last with the path prefixed.
                    case GRAPHIC:

                        if (a.hasValidValues())
                        {
                            if (col != null)
                            {
                                boolean isFound = false;
                                String graphic = (String) a.getValue();
                                List<SelectItem> items = Lists.newArrayList();
                                for (Serializable svv : a.getValidValues())
                                {
                                    String vv = svv + "";
                                    if ((graphic != null) && graphic.equals(vv))
                                    {
                                        isFound = true;
                                    }
                                    items.add(new SelectItem(vv, vv.trim().length() > 0 ? IconViewFunction.getRemoteIconPath()
                                            + vv : vv));
                                }
                                if (!isFound && (graphic != null) && (graphic.trim().length() > 0))
                                {
                                    items.add(new SelectItem(graphic, IconViewFunction.getRemoteIconPath()
                                            + graphic));
                                }

                                col.addField(
                                        a.getDisplayName(),
                                        Component
                                                .iconChooser(a.getSafeName())
                                                .icons(items)
                                                .ve("value", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                                .ve("disabled", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class));
                            }
                        }

                        return;
                    // Editable list only when the model is updatable. The widget used to add new
                    // entries depends on the element type: valid values, OWOID, IP, date, number
                    // or text.
                    case SET:
                        if (model.isUpdatedable())
                        {
                            ListAttribute l = (ListAttribute) a;
                            EditableListBuilder el =
                                    Component.editableList(a.getSafeName()).immediate(false)
                                            .allowReOrder(l.isExtendedPropertySet(ListAttributeProp.ALLOW_REORDER))
                                            .ve("readonly", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                            .ve("required", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                                            .ve("rendered", EL.mapValue(EL.chain(accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class);

                            // Non-OWOID lists are bound through a BeanObjectListDelegate wrapping
                            // the attribute; OWOID lists are bound to the attribute's collection
                            // directly.
                            if (l.getElementType() != DataType.OWOID)
                            {
                                el.value(new BeanObjectListDelegate(l));
                            }
                            else
                            {
                                el.value(l.getCollection());
                            }
                            // Valid values already present in the list are disabled in the
                            // add-combo. For example, valid values 1, 2 and 3 with the list
                            // holding 2 leave only 1 and 3 selectable.
                            if (l.hasValidValues())
                            {
                                List<SelectItem> vv = Functions.foreach(a.getValidValues(), TO_VV, true);
                                if (l.hasValue())
                                {
                                    List<Serializable> values = l.getCollection();
                                    for (SelectItem si : vv)
                                    {
                                        if (values.contains(si.getValue()))
                                        {
                                            si.setDisabled(true);
                                        }
                                    }
                                }
                                // ValidValues
                                Converter c = null;
                                // The converter follows the numeric element type: INT to Integer,
                                // LONG to Long, FLOAT to Float, DOUBLE to Double and DECIMAL to
                                // BigDecimal. Other types leave it null.
                                if (l.getElementType().isNumber())
                                {
                                    if (l.getElementType() == DataType.INT)
                                    {
                                        c = BuilderUtil.getConverter(Integer.class);
                                    }
                                    else if (l.getElementType() == DataType.LONG)
                                    {
                                        c = BuilderUtil.getConverter(Long.class);
                                    }
                                    else if (l.getElementType() == DataType.FLOAT)
                                    {
                                        c = BuilderUtil.getConverter(Float.class);
                                    }
                                    else if (l.getElementType() == DataType.DOUBLE)
                                    {
                                        c = BuilderUtil.getConverter(Double.class);
                                    }
                                    else if (l.getElementType() == DataType.DECIMAL)
                                    {
                                        c = BuilderUtil.getConverter(BigDecimal.class);
                                    }
                                }
                                el.add(Component.comboSelection(a.getSafeName() + "Fld").autoSort()
                                        .addItems(vv).converter(c));
                            }
                            else if (l.getElementType() == DataType.OWOID && l.getTemplate() != null)
                            {
                                // OWOID lists take entries only from the entity selector, created
                                // here in multi-select mode if absent. The SummarySelection is
                                // stored under the list's attribute name, so onReferenceSelection
                                // and selectionApplied can find it, and the add button is hidden.
                                IReferenceOIDAttribute listOIDAttr = (IReferenceOIDAttribute) l.getTemplate();

                                if (entitySelector == null)
                                {
                                    entitySelector =
                                            Component.entitySelectionPanel(
                                                    getSelectionEntityType(listOIDAttr.getEntityType() != null
                                                            ? listOIDAttr.getEntityType() : "Equipment"))
                                                    .listener(this).multiSelect(true);
                                }
                                SummarySelection s =
                                        new SummarySelection(listOIDAttr.getSafeName() + "Fld", null,
                                                EL.get(accessor, "onReferenceSelection"), 40);
                                s.setAttributeName(l.getName());
                                if (selectionMap == null)
                                {
                                    selectionMap = Maps.newHashMap();
                                }
                                selectionMap.put(a.getName(), s);
                                el.selectFunction(EntityFunctions.OID_TO_SELECTION);
                                el.hideAddButton(Boolean.TRUE);
                                el.add(s);
                            }
                            else if (l.getElementType() == DataType.IP && l.getTemplate() != null)
                            {
                                // IPv6 or mixed templates use the InputIPV6V4 component. IPv4
                                // subnet templates use CIDR mode, and other IPv4 templates use a
                                // plain address builder with the same allowFirstZero rule as
                                // single IP attributes.
                                IIPAddressAttribute ip = (IIPAddressAttribute) l.getTemplate();
                                if (ip.isV6V4() || ip.isV6Only())
                                {
                                    InputIPV6V4 ipf = new InputIPV6V4();
                                    ipf.setId(a.getSafeName() + "Fld");
                                    ipf.setV6Only(ip.isV6Only());
                                    ipf.setSubnet(ip.isSubnet());
                                    el.add(ipf);
                                }
                                else
                                {
                                    AbstractInputBuilder<?> ipf = null;

                                    if (ip.isSubnet())
                                    {
                                        ipf =
                                                Component.ipAddress(a.getSafeName() + "Fld")
                                                        .mode(IPV4Mode.WITH_CIDR).partialSubmit(true);

                                    }
                                    else
                                    {
                                        ipf =
                                                Component.ipAddress(a.getSafeName() + "Fld").isSubnet(ip.isIpMask()).
                                                        allowFirstZero(
                                                                !ip.isSubnet() || !ip.isIpMask() || !ip
                                                                        .is32BitMaskAllowed() || ip.isAllowAnyValidIP())
                                                        .partialSubmit(true);
                                    }
                                    el.add(ipf);
                                }
                            }
                            else if (l.getElementType() == DataType.DATE)
                            {
                                // Date list entries are picked with a popup date selector with
                                // time.
                                el.add(Component.dateSelect(a.getSafeName() + "Fld").withTime().showPopup());
                            }

                            else
                            {
                                // Any numeric element type takes a range input that accepts a
                                // single number, a range such as 1-5, or a list such as 1,2,3. The
                                // RCDSI-AttributeDefinition_ValidValues clause only covers INT and
                                // LONG, which are numeric already.
                                boolean isNumber = l.getElementType().isNumber();
                                if ((((a.getName().equals("RCDSI-AttributeDefinition_ValidValues")) && ((l.getElementType() == DataType.INT) || (l.getElementType() == DataType.LONG))) || (isNumber)))
                                {
                                    el.add(Component.rangeInput(a.getSafeName() + "Fld").setDataType(
                                            l.getElementType()).title("Single number or range (ex. 1-5 or 1,2,3,4,5)"));
                                }
                                else
                                {
                                    Converter c = null;
                                    if (isNumber)
                                    {
                                        if (l.getElementType() == DataType.INT)
                                        {
                                            c = BuilderUtil.getConverter(Integer.class);
                                        }
                                        else if (l.getElementType() == DataType.LONG)
                                        {
                                            c = BuilderUtil.getConverter(Long.class);
                                        }
                                        else if (l.getElementType() == DataType.FLOAT)
                                        {
                                            c = BuilderUtil.getConverter(Float.class);
                                        }
                                        else if (l.getElementType() == DataType.DOUBLE)
                                        {
                                            c = BuilderUtil.getConverter(Double.class);
                                        }
                                        else if (l.getElementType() == DataType.DECIMAL)
                                        {
                                            c = BuilderUtil.getConverter(BigDecimal.class);
                                        }
                                    }

                                    // Free-text entry for the list, filtered to numeric characters
                                    // according to the element type.
                                    InputTextBuilder itb =
                                            Component.inputText(a.getSafeName() + "Fld").filterNumericOnly(
                                                    l.getElementType()).converter(c);

                                    // When the model's RCDSI-AttributeDefinition_DataType is
                                    // "Coded Value", entries of
                                    // RCDSI-AttributeDefinition_ValidValues must match
                                    // RegExpTypes.VALID_VALUE.
                                    if ((a.getName().equals("RCDSI-AttributeDefinition_ValidValues"))
                                            && "Coded Value".equals(model.getValue("RCDSI-AttributeDefinition_DataType")))
                                    {
                                        itb.validate().pattern(RegExpTypes.VALID_VALUE);
                                    }

                                    // A string template with a constraint sets both the validation
                                    // pattern and the tooltip, which shows the constraint's
                                    // description.
                                    if (l.getTemplate() != null
                                            && l.getTemplate().getType() == DataType.STRING
                                            && ((StringAttribute) l.getTemplate()).hasConstraint())
                                    {
                                        itb.title(((StringAttribute) l.getTemplate()).getContraintDescription());
                                        itb.validate().pattern(((StringAttribute) l.getTemplate()).getConstraint());
                                    }
                                    // Duplicates are allowed only when the list attribute has the
                                    // ALLOW_DUPLICATES extended property.
                                    el.allowDuplicates(l.isExtendedPropertySet(ListAttributeProp.ALLOW_DUPLICATES));

                                    el.add(itb);
                                }
                            }
                            // On refresh the whole list widget is rebuilt into the group, because
                            // the valid-value items and the converter depend on the current state.
                            if (col != null)
                            {
                                col.addField(a.getDisplayName(), a.getDescription(), a.getDescription(), el);
                            }
                            else
                            {
                                group.getChildren().clear();
                                group.setStaticTooltip(a.getDescription());
                                group.addInput(el.getInputType(), (UIInput) el.build());
                            }
                            return;
                        }
                        else
                        {
                            // Lists on a non-updatable model are shown read-only, with an "OLD" id
                            // suffix, only when a column is given; OWOID entries are mapped for
                            // display by OID_TO_SELECTION.
                            if (col != null)
                            {
                                ListAttribute l = (ListAttribute) a;
                                EditableListBuilder el =
                                        Component.editableList(a.getSafeName() + "OLD").readonly(true)
                                                .rendered(a.isVisible());
                                el.value(l.getCollection());
                                if (l.getElementType() == DataType.OWOID)
                                {
                                    el.selectFunction(EntityFunctions.OID_TO_SELECTION);
                                }
                                el.add(Component.inputText(a.getSafeName() + "Fld"));
                                col.addField(a.getDisplayName(), null, a.getDisplayName(), el);
                                return;
                            }
                        }
                        break;
                    case IP:
                        // Only editable IP attributes on an updatable model get an IP input.
                        // Otherwise the break falls through to the generic read-only text.
                        if (!a.isReadOnly()
                                && model.isUpdatedable())
                        {
                            IIPAddressAttribute ip = (IIPAddressAttribute) a;
                            AbstractInputBuilder<?> ipbuilder = null;
                            if (col != null)
                            {
                                if (ip.isV6V4() || ip.isV6Only())
                                {
                                    // InputIPV6V4 is a component rather than a builder, so its
                                    // value, disabled, rendered and required expressions are set
                                    // on it directly, with the value bound as a String.
                                    InputIPV6V4 ipf = new InputIPV6V4();
                                    ipf.setId(a.getSafeName());
                                    ipf.setV6Only(ip.isV6Only());
                                    ipf.setAllowAnyIP(ip.isAllowAnyValidIP());
                                    ipf.setSubnet(ip.isSubnet());
                                    ipf.setValueExpression(
                                            "value",
                                            ContextUtil.createValueExpression(
                                                    EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"),
                                                    String.class));
                                    ipf.setValueExpression(
                                            "disabled",
                                            ContextUtil.createValueExpression(
                                                    EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), ATTR_VE),
                                                    Boolean.class));
                                    ipf.setValueExpression(
                                            "rendered",
                                            ContextUtil.createValueExpression(
                                                    EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"),
                                                    Boolean.class));
                                    ipf.setValueExpression(
                                            "required",
                                            ContextUtil.createValueExpression(
                                                    EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(),
                                                            "required"),
                                                    Boolean.class));

                                    col.addField(a.getDisplayName(), null, a.getDescription(), ipf,
                                            InputType.TEXT);
                                }
                                else
                                {
                                    if (ip.isSubnet())
                                    {

                                        // Subnet in CIDR form. The default prefix is the
                                        // attribute's subnet value when it is not negative,
                                        // otherwise "24"; for example, 16 gives "16" and -1 gives
                                        // "24". Partial submit follows AFFECTS_EDITS.
                                        ipbuilder =
                                                Component.ipAddress(a.getSafeName()).mode(IPV4Mode.WITH_CIDR)
                                                        .defaultCidr(ip.getSubnetValue() > -1
                                                                ? (ip.getSubnetValue() + "") : "24")
                                                                .allowFirstZero(ip.isAllowAnyValidIP())
                                                                .ve("value", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                                                .ve("disabled", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                                                .ve("rendered", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                                                                .ve("required", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                                                                .immediate(false)
                                                                .partialSubmit(ip.isPropertySet(AttributeProp.AFFECTS_EDITS));

                                        col.addField(a.getDisplayName(), null, a.getDescription(), ipbuilder);
                                    }
                                    else
                                    {

                                        // allowFirstZero is true unless subnet, IP mask and 32-bit
                                        // mask are all allowed and any-valid-IP is off. Partial
                                        // submit is always on for this input.
                                        ipbuilder =
                                                Component.ipAddress(a.getSafeName()).isSubnet(ip.isIpMask()).
                                                        allowFirstZero(
                                                                !ip.isSubnet() || !ip.isIpMask() || !ip
                                                                        .is32BitMaskAllowed() || ip.isAllowAnyValidIP())
                                                        .ve("value", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                                                        .ve("disabled", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                                                        .ve("rendered", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                                                        .ve("required", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                                                        .immediate(false)
                                                        .partialSubmit(true);

                                        col.addField(a.getDisplayName(), null, a.getDescription(), ipbuilder);
                                    }
                                }
                            }
                            else
                            {
                                // On refresh only the existing input is reset, so it shows the
                                // model value again.
                                group.getInput().resetValue();
                            }
                            return;
                        }
                        break;

                }

                // Hidden attributes get an unrendered text placeholder. In a column this happens
                // only when the model is updatable. On refresh the group is replaced by an
                // unrendered read-only text input.
                if (!a.isVisible())
                {
                    if (col != null && model.isUpdatedable())
                    {
                        col.addField(Component.text().rendered(false), a.getSafeName(), a.getDisplayName());
                    }
                    else if (group != null)
                    {
                        group.getChildren().clear();
                        UIInput txtRO = (UIInput) new TextBuilder.TextInputReadOnly(Component.text().rendered(false), a.getSafeName()).build();
                        txtRO.setRendered(false);
                        group.addInput(InputType.RO_TEXT, txtRO);
                    }
                }
                else if (!a.isReadOnly() && model.isUpdatedable())
                {
                    // Attributes with the MULTI_LINE extended property get a text area, cast to
                    // IStringAttribute; all others get a single-line text input.
                    AbstractInputBuilder<?> it =
                            a.isExtendedPropertySet(StringAttribute.Props.MULTI_LINE) ? multiStringAttr((IStringAttribute) a) : stringAttr(a);
                    if (col != null)
                    {

                        col.addField(a.getDisplayName(), null, a.getDescription(), it);
                    }
                    else
                    {
                        // If the group already holds an editable input, that input is reset. If it
                        // holds none, or holds read-only text (for example, the attribute has just
                        // become editable), the children are replaced with a new input.
                        if (group.getInput() != null && group.getInputType() != InputType.RO_TEXT)
                        {
                            // reset the existing input
                            group.getInput().resetValue();
                            group.setStaticTooltip(a.getDescription());
                        }
                        else
                        {
                            group.getChildren().clear();
                            group.setStaticTooltip(a.getDescription());
                            group.addInput(it.getInputType(), (UIInput) it.build());
                            group.getInput().resetValue();

                        }
                    }
                }
                else
                {
                    // Read-only display shows "Data Pending" while the attribute is pending,
                    // "******" for STRING attributes with the PASSWORD property, and the bound
                    // value otherwise.
                    TextBuilder txt = Component.text();
                    if (a.isPending())
                    {
                        txt.value("Data Pending");
                    }
                    else
                    {
                        if ((a.getType() == DataType.STRING)
                                && a.isExtendedPropertySet(StringAttribute.Props.PASSWORD))
                            txt.value("******");
                        else
                            txt.ve("value", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"), String.class);
                    }
                    txt
                            .ve("rendered", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"),
                                    Boolean.class);
                    if (col != null)
                    {

                        col.addField(txt, a.getSafeName(), a.getDisplayName());
                    }
                    else
                    {
                        // On refresh the group is replaced with read-only text wrapping the same
                        // display.
                        group.getChildren().clear();
                        group.addInput(InputType.RO_TEXT,
                                (UIInput) new TextBuilder.TextInputReadOnly(txt, a.getSafeName()).build());
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Single-line input bound as String, with numeric-only filtering by attribute type, password
     * masking from the PASSWORD property, validation and partial submit. objAttribute passes the
     * attribute's map entry to the builder.
     */
    private AbstractInputBuilder<?> stringAttr(IAttribute a)
    {
        AbstractInputBuilder<?> it =
                Component.inputText(a.getSafeName())
                        .ve("value", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"), String.class)
                        .ve("disabled", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                        .ve("rendered", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                        .ve("required", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                        .filterNumericOnly(a.getType()).partialSubmit(true)
                        .password(a.isExtendedPropertySet(StringAttribute.Props.PASSWORD)).validate()
                        .objAttribute(EL.map(EL.chain(accessor, MODEL_ATTR), a.getName()));
        return it;
    }

    /**
     * Three-row text area bound with the attribute's own value class, with validation and partial
     * submit on.
     */
    private AbstractInputBuilder<?> multiStringAttr(IStringAttribute a)
    {
        AbstractInputBuilder<?> it =
                Component.textarea().id(a.getSafeName())
                        .ve("value", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "value"), a.getValueClass())
                        .ve("disabled", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), ATTR_VE), Boolean.class)
                        .ve("rendered", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "visible"), Boolean.class)
                        .ve("required", EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), a.getName(), "required"), Boolean.class)
                        .partialSubmit(true).rows(3).validate()
                        .objAttribute(EL.map(EL.chain(accessor, MODEL_ATTR), a.getName()));
        return it;
    }


    /**
     * @return the selectionVisible
     */
    public boolean isSelectionVisible()
    {
        // Read by the popup's rendered binding built in getComponent, and by onComboChange to
        // ignore changes while the selector is open.
        return selectorVisible;
    }

    /**
     * Ignored; the visibility is controlled by the selector itself.
     * 
     * @param v the selectionVisible to set
     */
    public void setSelectionVisible(boolean v)
    {
    }

    public BeanInfo getSelectionEntityType(String entityType)
    {
        // Resolves an entity type name to its BeanInfo through the NVManager singleton; used to
        // build the entity selector.
        return NVManager.getInstance().getBeanInfo(entityType);
    }

    /**
     * Lazily creates the script map and the shared popup, which starts unrendered. An existing
     * ScriptInput for the attribute name is updated with the current attribute, popup and required
     * flag and then returned; otherwise a new one is built with the safe name as id and stored.
     */
    public ScriptInput createScriptInput(IScriptAttribute attr)
    {
        if (scriptMap == null)
        {
            scriptMap = Maps.newHashMap();
        }
        if (sharedPopup == null)
        {
            sharedPopup =
                    Component.simplePopup("scriptPopupPP").rendered(false);
        }
        if (scriptMap.containsKey(attr.getName()))
        {

            ScriptInput si = scriptMap.get(attr.getName());
            si.setAttribute(attr);
            si.setPopupReference(sharedPopup);
            si.setRequired(attr.isRequired());
            return si;
        }

        ScriptInput si = new ScriptInput(attr.getSafeName(), sharedPopup, attr);
        si.setRequired(attr.isRequired());
        scriptMap.put(attr.getName(), si);

        return si;
    }

    public SummarySelection createSelection(IAttribute attr)
    {
        // Lazily creates the map on the first reference attribute.
        if (selectionMap == null)
        {
            selectionMap = Maps.newHashMap();
        }

        if (selectionMap.containsKey(attr.getName()))
        {
            SummarySelection ss = selectionMap.get(attr.getName());
            if (attr.hasValue())
            {
                ss.setOID(attr.getValueAsString());
            }

        }
        // A new SummarySelection is built on every call and put at the end, replacing any earlier
        // entry for the same attribute name. Selecting routes to onReferenceSelection and removing
        // to onReferenceRemove.
        SummarySelection s =
                new SummarySelection(attr.getSafeName(), null, EL.get(accessor, "onReferenceSelection"), 40);

        s.setAttributeName(attr.getName());
        s.setRemoveListener(EL.get(accessor, "onReferenceRemove"));
        s.setButtonRenderedVE(EL.mapValue(EL.chain("!" + accessor, MODEL_ATTR), attr.getName(), ATTR_VE_PEND));
        s.setValueExpression(
                "rendered",
                ContextUtil.createValueExpression(
                        EL.mapValue(EL.chain(this.accessor, MODEL_ATTR), attr.getName(), "visible"),
                        Boolean.class));

        // Required applies only when the model is updatable and the attribute is editable;
        // otherwise the selection keeps its default.
        if (model.isUpdatedable())
        {
            if (!attr.isReadOnly())
                s.setRequired(attr.isRequired());
        }

        if (attr.hasValue())
        {
            s.setOID(attr.getValueAsString());
        }

        selectionMap.put(attr.getName(), s);
        return s;
    }

    public EntitySelectionView.EntitySelectionViewBuilder getEntitySelector()
    {
        return entitySelector;
    }

    public void onReferenceSelection(ActionEvent e)
    {
        // The event carries the attribute name. Required checks are bypassed first, so change
        // events from the model are ignored by onBeanObjectChange while the selector is open.
        String sid = SummarySelection.valueOf(e);
        try
        {
            if (model.hasAttribute(sid))
            {
                model.setRequiredByPass(true);
                selectorVisible = true;
                currentEntitySelector = sid;
                // For a SET the selector runs in multi-select mode and its element template
                // supplies the reference details. The list's current values are passed in as the
                // starting selection, or null when the list is empty.
                boolean isSet = (model.getAttribute(sid).getType() == DataType.SET);
                IReferenceOIDAttribute attr =
                        (IReferenceOIDAttribute) (!isSet ? model.getAttribute(sid)
                                : ((IListAttribute) model.getAttribute(sid)).getTemplate());
                entitySelector.multiSelect(isSet).subContextType(attr.getContextEntityType());
                if (isSet)
                {
                    // support multi-selects
                    if (CollectionUtils.isEmpty(((ListAttribute) model.getAttribute(sid)).getValueAsList()))
                        entitySelector.currentSelection(null);
                    else
                        entitySelector.currentSelection(Lists
                                .newArrayList(((ListAttribute) model.getAttribute(sid)).getValueAsList()));
                }

                List<String> parentOids = null;
                // When the filter targets the same entity type as the attribute, it is handed to
                // the selector directly. Otherwise the filter is run through the DSI service and
                // the returned entities' oids become parent oids for the entity type being chosen.
                if (attr.hasFilterConstraint())
                {
                    // load the model based on the filter
                    Filter f = attr.getFilterContraint();
                    if (attr.getEntityType() != null
                            && attr.getEntityType().equals(f.getEntityType()))
                    {
                        entitySelector.filter(f);
                    }
                    else
                    {
                        entitySelector.filter(null);
                        // get the filtered entities
                        ReturnParams rp = dsi().getEntitiesFromFilter(10, f);
                        if (rp.getResults() != null)
                        {
                            parentOids = Functions.foreach(rp.getResults(), EntityFunctions.toOid());
                        }
                    }
                }
                else
                {
                    entitySelector.filter(null);
                }
                // A null entity type is replaced on the attribute itself, so later calls see
                // "Equipment".
                if (attr.getEntityType() == null)
                {
                    // Special case for Equipment
                    attr.setEntityType("Equipment");
                }

                // Equipment picks always browse Port entries. EquipmentManager is offered as an
                // extra type unless the filter itself targets EquipmentManager.
                if ("Equipment".equals(attr.getEntityType()))
                {
                    // For Equipment
                    // The subcontext type meant ports or what you need to make a selection
                    // Top level the context type
                    // Equipment Manager is based on the filter context
                    if (attr.getFilterContraint() != null
                            && "EquipmentManager".equals(attr.getFilterContraint().getEntityType()))
                    {
                        entitySelector.entityTypes(Lists.newArrayList("Port", "Interface", "Card"));
                    }
                    else
                    {
                        entitySelector.entityTypes(Lists.newArrayList("EquipmentManager", "Port", "Interface", "Card"));

                    }
                    // based on the filter contraint context
                    entitySelector.entityType("Port", parentOids);

                }
                else
                {
                    entitySelector.entityTypes(null);
                    entitySelector.entityType(attr.getEntityType(), parentOids);
                }

                // loadModel runs last, after every selector setting above is in place.
                entitySelector.loadModel();
            }
        }
        catch (Throwable t)
        {
            // On any failure the user sees the message, and the bypass and visibility flags are
            // reset so the form behaves normally again.
            Notify.getInstance().error(t.getMessage());
            model.setRequiredByPass(false);
            selectorVisible = false;
            t.printStackTrace();
        }
    }


    /**
     * Ignored while the selector is open. The attribute is found through the alternateId set on
     * every combo; null and "-1000" both mean no value.
     */
    public void onComboChange(ValueChangeEvent e)
    {
        if (isSelectionVisible())
            return;

        if (e.getComponent().getAttributes().get("alternateId") != null)
        {
            IAttribute a = model.getAttribute(e.getComponent().getAttributes().get("alternateId") + "");

            // Example: the prompt "-1000" is chosen while the attribute is empty; value is null,
            // so the model is told only if a non-blank old value existed, and the method returns.
            // If the attribute held "A", the value is cleared and the model is told.
            Object value =
                    (e.getNewValue() != null && !e.getNewValue().equals("-1000")) ? e.getNewValue() : null;
            if (value == null
                    && (!a.hasValue() || "-1000".equals(a.getValueAsString())))
            {
                if (e.getOldValue() != null && StringUtils.isNotBlank(e.getOldValue() + ""))
                    model.onAttrAffectsEditsChange(a);
                return; // prior value and no values so ignore this
            }
            // The attribute is written only when it is empty or differs from the new value; the
            // model is told about the change either way.
            if (!a.hasValue() || !a.getValue().equals(e.getNewValue()))
            {
                a.setValue((Serializable) value);
            }
            model.onAttrAffectsEditsChange(a);
        }
    }

    public void onReferenceRemove(ActionEvent e)
    {
        // Clears both the attribute value and the shown OID in its SummarySelection, looked up by
        // attribute name.
        String sid = SummarySelection.valueOf(e);
        if (model.hasAttribute(sid))
        {
            IReferenceOIDAttribute attr = (IReferenceOIDAttribute) model.getAttribute(sid);
            attr.setValue(null);
            selectionMap.get(attr.getName()).setOID(null);
        }
    }

    /**
     * @return the model
     */
    public BeanObject getModel()
    {
        return model;
    }

    /**
     * Selections are applied only for single or multi select events that carry at least one
     * entity. A single reference takes the first entity's id. A SET has every selected id appended
     * to its collection and is marked MODIFIED. On a closing action the bypass is cleared before
     * the value is written, so the resulting change notification can refresh the form; the
     * selector is then hidden and SET changes go through affectsEdit.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event)
    {
        // change the entity on the selection panel
        if ((event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE || event.getType() == EntitySelectionEvent.Type.SELECT_MULTI)
                && event.getSelection() != null && event.getSelection().size() > 0)
        {

            SummarySelection ss = selectionMap.get(currentEntitySelector);
            if (event.getType().isClosingAction())
                model.setRequiredByPass(false);
            if (model.getAttribute(currentEntitySelector).getType() != DataType.SET)
            {
                ss.setOID(event.getSelection().get(0).getEntityID());
                ss.setStyle("width: 300px");
                model.getAttribute(currentEntitySelector).setValue(
                        event.getSelection().get(0).getEntityID());
            }
            else
            {
                // support multi-select
                ListAttribute la = (ListAttribute) model.getAttribute(currentEntitySelector);
                List<Serializable> values = la.getCollection();
                for (BeanEntity be : event.getSelection())
                {
                    values.add(be.getEntityID());
                }
                la.setCollection(values);
                la.setProperty(AttributeProp.MODIFIED, Boolean.TRUE);
            }
        }
        if (event.getType().isClosingAction())
        {
            model.setRequiredByPass(false);
            if (model.getAttribute(currentEntitySelector).getType() == DataType.SET)
                affectsEdit();
            selectorVisible = false;
        }
    }

    /**
     * Does nothing while the selector bypass is set. Otherwise each changed attribute that has a
     * cached group is rebuilt and its error re-shown, without collecting error names.
     */
    public void onBeanObjectChange(BeanObject obj, Map<String, IAttribute> changedAttrs)
    {
        // one or more attributes changed
        if (model.isRequiredByPass())
            return;
        try
        {
            if (changedAttrs != null)
            {
                for (IAttribute attr : changedAttrs.values())
                {
                    if (formCache.containsKey(attr.getSafeName()))
                    {
                        // re-render the element
                        createOrRefreshElements(attr, null, formCache.get(attr.getSafeName()));
                        processError(attr, null);

                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.rc.beanobject.IBOFormView#displayFormErrors()
     */
    @Override
    public void displayFormErrors()
    {
        // With extended error handling the names of attributes in error are collected. If any were
        // collected, the layout hook runs, a generic message is shown and the method returns
        // without showing the model's own error. Otherwise that error, if present, is shown after
        // the attribute messages.
        if (model.hasAttributeErrors())
        {

            // MAY NEED TO PRE-PROCESS ATTRS THAT HAVE ERRORS FOR
            // ENTITY NEW SCREEN .
            List<String> errorAttrs =
                    isExtendErrorHandling() ? new ArrayList<String>() : null;
            for (IAttribute a : model.getAttributes().values())
            {
                processError(a, errorAttrs);
            }
            if (CollectionUtils.isNotEmpty(errorAttrs))
            {
                attributeErrorOnLayout(errorAttrs);
                Notify.getInstance().error(
                        "Could not save the service due to errors.  Please fix the values in error and try again");
                return;
            }
        }
        if (model.hasError())
        {
            // TODO - normalize the error message ... we can switch off the BeanObject id and
            // get the text from the property file
            Notify.getInstance().error(model.getError().getMessage());
        }
    }

    /**
     * A generic handler for the error
     * 
     * @param a
     */
    protected void processError(IAttribute a, List<String> errorAttrs)
    {
        // Only editable attributes with an error and a cached group get a message. A "mandatory"
        // error is cleared instead when the attribute is optional or now has a value; for example,
        // a required attribute filled in after the error was set.
        if (a.hasError() && !a.isReadOnly() && formCache.containsKey(a.getSafeName()))
        {
            InputGroup ig = formCache.get(a.getSafeName());

            UIInput in = ig.getInput();
            if (a.getError().getErrorMessage() != null
                    && a.getError().getErrorMessage().indexOf("mandatory") > -1 &&
                    (!a.isRequired() || (a.isRequired() && a.hasValue())))
            {
                // need to cleanup the message
                a.addError(null);
                return;
            }
            // The message is attached to the group's input by client id, so JSF shows it next to
            // that field.
            FacesUtils.addErrorMessage(in.getClientId(FacesContext.getCurrentInstance()),
                    a.getError().getErrorMessage());
            if (errorAttrs != null)
            {
                errorAttrs.add(a.getName());
            }
        }
    }

    protected boolean isExtendErrorHandling()
    {
        // Hook deciding whether error names are collected for attributeErrorOnLayout; false by
        // default.
        return Boolean.FALSE;
    }

    /**
     * Hook receiving the names of attributes in error when extended handling is on; does nothing
     * here.
     */
    protected void attributeErrorOnLayout(List<String> errorAttrs)
    {
    }


    IDSIService dsi()
    {
        // The DSI service is fetched from ServiceFactory on first use and cached in the field.
        if (service == null)
        {
            service = ServiceFactory.<IDSIService> get(IDSIService.class);
        }
        return service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.core.ISelectionNewListener#onSelectionNewTypeCreated
     * (com.obviro.netview.ui.component.core.SummarySelection, java.lang.String)
     */
    @Override
    public void onSelectionNewTypeCreated(SummarySelection source, String oid)
    {
        // The oid of the newly created entity is written into the attribute named by the selection
        // that started the creation.
        model.getAttribute(source.getAttributeName()).setValue(oid);
    }

    public void onNewReferencedEntity(ActionEvent e)
    {
        // Before a referenced entity is created, the model must pass extended validation. If it
        // fails with attribute errors, those errors are shown through processError and the layout
        // hook, and nothing is created.
        String sid = SummarySelection.valueOf(e);
        if (!model.extendedValidate() && model.hasAttributeErrors())
        {
            List<String> errorAttrs = isExtendErrorHandling() ? new ArrayList<String>() : null;
            for (IAttribute a : model.getAttributes().values())
            {
                processError(a, errorAttrs);
            }
            if (CollectionUtils.isNotEmpty(errorAttrs))
            {
                attributeErrorOnLayout(errorAttrs);
            }

            return;
        }
        // Creation is delegated to the attribute's SummarySelection, looked up by attribute name.
        if (model.hasAttribute(sid))
        {
            IReferenceOIDAttribute attr = (IReferenceOIDAttribute) model.getAttribute(sid);
            selectionMap.get(attr.getName()).onNewAction(e);
        }
    }

    /**
     * No-op entry point.
     */
    public void setSupportNewEntity()
    {
    }

    private void affectsEdit()
    {
        // Marks the current list attribute as modified and passes it to the model's affects-edits
        // handling when the attribute reports itself modified.
        ListAttribute la = (ListAttribute) model.getAttribute(currentEntitySelector);
        la.setProperty(AttributeProp.MODIFIED, Boolean.TRUE);
        if (la.isModified())
            model.onAttrAffectsEditsChange(la);
    }

}
