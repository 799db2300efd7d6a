/*
 * Builds a JSF form as an HtmlPanelGroup that holds one FormColumn per column builder, then an
 * optional span of buttons, and can wrap the result in a section header panel. Callers configure
 * the form fluently, add columns through column() or addColumn, and fill each column with fields
 * that stay as InputHolder entries until build. At build time each column reads localization,
 * column style, hide-hints and disabled state from its owning FormLayoutBuilder through its
 * reference field. It then builds its inputs and, if retainInputs was called, records each
 * InputGroup by component id. The built panel is kept in reference, so later calls such as
 * addColumn(int, ...), removeColumn and setInputMessage work on that same component tree, and a
 * second build clears and refills it.
 */
package com.obviro.web.component.builders.core;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.faces.FacesMessages;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.base.IFormLayoutTrustee;
import com.obviro.web.component.common.HtmlComponent;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.FormColumn;
import com.obviro.web.component.layout.forms.InputGroup;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.Style;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Size;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.validator.FieldMatchValidator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;

public class FormLayoutBuilder extends BaseBuilder<FormLayoutBuilder> {
    /**
     * Variant that puts each added form on its own tab of a tab set instead of laying columns side
     * by side; its build handles the button row like the base class but does not use columns,
     * style, styleClass or section.
     */
    public static class TabbedFormLayoutBuilder
            extends FormLayoutBuilder {

        /**
         * build reads e1 of each entry as the tab label and e2 as the form shown on that tab, in
         * the order the tabs were added; the id stored first is not read by build.
         */
        List<Tuples.T3<String, String, FormLayoutBuilder>> tabs;

        public TabbedFormLayoutBuilder addTab(String id, String label, FormLayoutBuilder form) {
            if (tabs == null) {
                tabs = Lists.newArrayList();
            }
            // The highlight flag is copied into the tab's form when the tab is added, so calling
            // highlight() on this builder after addTab does not reach forms that are already
            // added.
            form.highlight(BuilderUtil.isSet(options, Option.HIGHLIGHT.value()));

            tabs.add(Tuples.t(id, label, form));
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends UIComponent> T build() {
            // Reuses the panel from an earlier build and empties it, so repeated builds refresh
            // one component instead of stacking duplicate children.
            HtmlPanelGroup panel = (reference != null ? reference : new HtmlPanelGroup());
            if (reference == null) {
                reference = panel;
            } else {
                reference.getChildren().clear();
            }
            panel.setId(id);
            // Without highlight the panel only gets the clearfix class; with highlight no style
            // class is set here at all.
            if (!BuilderUtil.isSet(options, Option.HIGHLIGHT.value())) {
                panel.setStyleClass("clearfix");
            }
            if (title != null) {
                panel.getChildren().add(text().h3().value(title).build());
            }
            if (tabs != null) {
                TabSetBuilder ts = Component.tabset();
                for (Tuples.T3<String, String, FormLayoutBuilder> e : tabs) {
                    // This builder's settings override each tab form's own: its column style, its
                    // disabled bit computed from this builder's options, and the disabled value
                    // expression when one exists.
                    e.e2.columnStyle(columnStyle);
                    e.e2.options = BuilderUtil.set(BuilderUtil.isSet(options, Option.IS_DISABLED.value()), e.e2.options, Option.IS_DISABLED.value());
                    if (hasVE("disabled")) {
                        e.e2.ve(getVE("disabled"));
                    }
                    // The tab receives the form builder itself rather than a built component.
                    ts.add(Component.tab().label(e.e1).add(e.e2));
                }
                panel.getChildren().add(ts.build());
            }
            // Skipped once getButtonRow has handed the buttons out, because that call sets
            // HIDE_BUTTONROW.
            if (buttonRow != null && !BuilderUtil.isSet(options, Option.HIDE_BUTTONROW.value())) {
                HtmlComponent hc = new HtmlComponent();
                hc.setStyleClass("button-row");
                hc.setTag("span");
                for (IBaseBuilder b : buttonRow) {
                    UIComponent bc = b.build();
                    // Each button gets this builder's permissions from pb before it joins the row.
                    BaseBuilder.addPermissions(pb, bc);
                    hc.getChildren().add(bc);
                }
                panel.getChildren().add(hc);
            }
            return (T) panel;
        }
    }

    /**
     * Holds one field of a column: either an input builder that is built when the column builds,
     * or a ready UIInput whose InputType the caller supplies, together with the label, hint and
     * tooltip shown with it.
     */
    static class InputHolder {
        AbstractInputBuilder<?> input;
        /**
         * Component most recently produced from input; inputComponent is the caller's ready
         * component and is used only when input is null.
         */
        UIInput inputRef;
        UIInput inputComponent;
        String hint;
        String label;
        String tooltip;
        InputType type;
        /**
         * Copied from the builder's isPhase() whenever it is built, and passed on to
         * FormColumn.addInput.
         */
        boolean invokePhase;

        InputHolder(String label, String hint, String tooltip, AbstractInputBuilder<?> input) {
            this.label = label;
            this.hint = hint;
            this.input = input;
            this.tooltip = tooltip;
        }

        InputHolder(String label, String hint, UIInput inputComponent, InputType type) {
            this.label = label;
            this.hint = hint;
            this.inputComponent = inputComponent;
            this.type = type;
        }

        /**
         * With build true the builder is built afresh on every call and the new component replaces
         * inputRef; with false the component from an earlier build is returned, and one is built
         * now only if none exists. Column build passes true, while setInputMessage(s) pass false
         * so errors attach to the component placed in the column, provided build has run.
         */
        UIInput getInput(boolean build) {
            if (input != null) {
                if (build) {
                    invokePhase = input.isPhase();
                    this.inputRef = (UIInput) input.build();
                    return this.inputRef;
                }
                if (this.inputRef == null) {
                    invokePhase = input.isPhase();
                    this.inputRef = (UIInput) input.build();
                }
                return this.inputRef;
            }
            return this.inputComponent;
        }

        /**
         * Prefers the ready component's id and otherwise asks the builder, so an id is available
         * before anything is built.
         */
        String getComponentId() {
            if (inputComponent != null) {
                return inputComponent.getId();
            }

            return input.getId();
        }

        /**
         * The factories differ only in which of label, hint, tooltip or ready component they fill;
         * the other fields stay null.
         */
        static InputHolder create(AbstractInputBuilder<?> input) {
            return new InputHolder(null, null, null, input);
        }

        static InputHolder create(String label, String hint, AbstractInputBuilder<?> input) {
            return new InputHolder(label, hint, null, input);
        }

        static InputHolder create(String label, String hint, String tooltip, AbstractInputBuilder<?> input) {
            return new InputHolder(label, hint, tooltip, input);
        }

        static InputHolder create(String label, String hint, UIInput inputComponent, InputType type) {
            return new InputHolder(label, hint, inputComponent, type);
        }
    }

    /**
     * Collects the fields of one FormColumn; M is the concrete subclass returned by every setter,
     * so chained calls keep subclass methods such as end() on FormColumnBuilder.
     */
    public static class Column<M>
            extends BaseBuilder<FormColumn> {

        /**
         * Default style; at build it is replaced by the owning form's column style whenever that
         * is non-null.
         */
        ColumnStyle columnStyle = ColumnStyle.INLINE_LABELS_LEFT;
        /**
         * Owning form, set by FormColumnBuilder's constructor or by the form when it builds or
         * inserts the column. While null, build skips inherited settings, disabled handling,
         * permissions and input retention.
         */
        FormLayoutBuilder reference;
        IMessages msg;
        String category;
        List<InputHolder> inputs;
        Size size;
        String title;
        boolean hideHints;
        /**
         * True only when the title came from titleId with a non-null key, so build looks it up in
         * the bundle; titleText stores literal text and clears it.
         */
        boolean useMsg;
        boolean isCollapseType;

        /**
         * Static, so the counter is shared by all columns and two placeholders made in the same
         * millisecond still get different ids.
         */
        private static final AtomicLong EMPTY_SEQ = new AtomicLong();

        /**
         * Tells FormColumn whether the column is first or last in the form; NOTSET is used for
         * middle columns and for a plain build().
         */
        enum Position {
            FIRST, LAST, NOTSET;
        }

        public M localization(IMessages msgBundle, String baseCategory) {
            this.msg = msgBundle;
            this.category = baseCategory;
            return (M) this;
        }

        public M titleText(String titleText) {
            this.title = titleText;
            this.useMsg = false;
            return (M) this;
        }

        public M hideHints(boolean hideHints) {
            this.hideHints = hideHints;
            return (M) this;
        }

        public M titleId(String titleMsgId) {
            this.title = titleMsgId;
            this.useMsg = (titleMsgId != null);
            return (M) this;
        }

        public M width(int pixels) {
            this.size = Size.width(pixels, ValueType.PIXELS);
            return (M) this;
        }

        public M widthPercent(int percent) {
            this.size = Size.width(percent, ValueType.PERCENT);
            return (M) this;
        }

        public M topAligned() {
            columnStyle = ColumnStyle.TOP_ALIGNED_LABELS;
            return (M) this;
        }

        public M inlineLeftAligned() {
            columnStyle = ColumnStyle.INLINE_LABELS_LEFT;
            return (M) this;
        }

        public M inlineRightAligned() {
            columnStyle = ColumnStyle.INLINE_LABELS_RIGHT;
            return (M) this;
        }

        public M collapsible(boolean collapsible) {
            this.isCollapseType = collapsible;
            return (M) this;
        }

        public M columnStyle(ColumnStyle columnStyle) {
            this.columnStyle = columnStyle;
            return (M) this;
        }

        /**
         * Null fields are ignored and the list is created on first use, as in the other overloads
         * that take a builder.
         */
        public <T extends AbstractInputBuilder<?>> M addField(T inputField) {
            if (inputField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                inputs.add(InputHolder.create(inputField));
            }
            return (M) this;
        }

        /**
         * The add flag lets callers include a field conditionally without breaking the call chain.
         */
        public <T extends AbstractInputBuilder<?>> M addField(boolean add, T inputField) {
            if (add) {
                addField(inputField);
            }
            return (M) this;
        }

        public <T extends AbstractInputBuilder<?>> M addField(T inputField, boolean readonlyText) {
            return addField(inputField, readonlyText, null);
        }

        /**
         * With readonlyText the builder is replaced by a read-only text under the same id, so the
         * field shows its value without being editable. The value comes from readonlyTextEL when
         * given, otherwise from the builder's value expression, and only if that is null from its
         * plain value.
         */
        public <T extends AbstractInputBuilder<?>> M addField(T inputField, boolean readonlyText, String readonlyTextEL) {
            if (inputField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                if (!readonlyText) {
                    inputs.add(InputHolder.create(inputField));
                } else {
                    TextBuilder.TextInputReadOnly text = new TextBuilder.TextInputReadOnly(inputField.getId());
                    if (readonlyTextEL != null) {
                        text.ve("value", readonlyTextEL, String.class);
                    } else {
                        if (inputField.getVE("value", this) != null) {
                            text.ve(inputField.getVE("value", this));
                        } else {
                            text.value(inputField.getValue(this));
                        }
                    }
                    inputs.add(InputHolder.create(text));
                }
            }
            return (M) this;
        }

        /**
         * Wraps an existing text builder as a read-only field under the given id, with no label or
         * hint.
         */
        public M addField(TextBuilder textField, String id) {
            if (textField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                inputs.add(InputHolder.create(new TextBuilder.TextInputReadOnly(textField, id)));
            }
            return (M) this;
        }

        // in case we match ids but want to show the label also!

        public M addField(TextBuilder textField, String id, String label) {
            if (textField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                TextBuilder.TextInputReadOnly ro = new TextBuilder.TextInputReadOnly(textField, id);
                // The rendered flag is passed on explicitly so the wrapper is shown or hidden like
                // the text builder it wraps.
                ro.rendered(textField.isRendered());
                inputs.add(InputHolder.create(label, null, ro));
            }
            return (M) this;
        }

        /**
         * Adds a field with no label and no content that only occupies a row of the column.
         */
        public M addEmpty() {
            if (inputs == null) {
                inputs = Lists.newArrayList();
            }
            // The placeholder id combines the current time in milliseconds with a running counter,
            // and its value is an empty string, so it only fills a slot in the layout.
            TextBuilder.TextInputReadOnly text = new TextBuilder.TextInputReadOnly("b" + System.currentTimeMillis() + "_" + EMPTY_SEQ.incrementAndGet());
            text.value("");
            inputs.add(InputHolder.create(text));
            return (M) this;
        }

        public <T extends AbstractInputBuilder<?>> M addField(String label, T inputField) {
            if (inputField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                inputs.add(InputHolder.create(label, null, inputField));
            }
            return (M) this;
        }

        public <T extends AbstractInputBuilder<?>> M addField(String label, String hint, T inputField) {
            return addField(label, hint, null, inputField);
        }

        public <T extends AbstractInputBuilder<?>> M addField(String label, String hint, String tooltip, T inputField) {
            if (inputField != null) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                inputs.add(InputHolder.create(label, hint, tooltip, inputField));
            }
            return (M) this;
        }

        /**
         * A ready UIInput needs its InputType passed in because there is no builder to report one.
         */
        public <T extends AbstractInputBuilder<?>> M addField(String label, String hint, UIInput inputField, InputType type) {
            return addField(label, hint, null, inputField, type);
        }

        public <T extends AbstractInputBuilder<?>> M addField(String label, String hint, String tooltip, UIInput inputField, InputType type) {
            return addField(true, label, hint, tooltip, inputField, type);
        }

        /**
         * With add false nothing is added and the list is left untouched.
         */
        public <T extends AbstractInputBuilder<?>> M addField(boolean add, String label, String hint, String tooltip, UIInput inputField, InputType type) {
            if (add) {
                if (inputs == null) {
                    inputs = Lists.newArrayList();
                }
                InputHolder ih = InputHolder.create(label, hint, inputField, type);
                ih.tooltip = tooltip;
                inputs.add(ih);
            }
            return (M) this;
        }

        /**
         * Applies the owning form's disabled state and permissions to one built input. A set
         * IS_DISABLED bit makes the input disabled, readonly and immediate outright, while a
         * "disabled" value expression binds both attributes to that one expression. Without a
         * reference the component is returned unchanged.
         */
        private UIInput addPerm(UIInput component) {
            if (reference != null) {
                if (BuilderUtil.isSet(reference.options, Option.IS_DISABLED.value())) {
                    flagDisabled(component);
                }
                if (reference.hasVE("disabled")) {
                    ValueExpressionHolder vh = reference.getVE("disabled");
                    component.setValueExpression("disabled", ContextUtil.createValueExpression(vh));
                    component.setValueExpression("readonly", ContextUtil.createValueExpression(vh));
                    component.setImmediate(true);
                }

                return (UIInput) addPermissions(reference.pb, component);
            }

            return component;
        }

        private void flagDisabled(UIInput component) {
            component.getAttributes().put("disabled", true);
            component.getAttributes().put("readonly", true);
            component.setImmediate(true);
        }

        /**
         * Records the InputGroup only after retainInputs has created or supplied the map; a later
         * input with the same id replaces the earlier entry.
         */
        private void addReference(String id, InputGroup ig) {
            if (reference != null && reference.retainedInputs != null) {

                reference.retainedInputs.put(id, ig);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends UIComponent> T build() {
            return (T) build(Position.NOTSET);
        }

        @SuppressWarnings("unchecked")
        public <T extends UIComponent> T build(Column.Position position) {
            FormColumn fc = new FormColumn();
            // Bundle and category from the form only fill gaps, but a non-null form column style
            // and the form's HIDE_HINTS bit override the column's own values, so hideHints on a
            // column has no effect once it belongs to a form.
            if (reference != null) {
                if (msg == null) {
                    msg = reference.msg;
                }
                if (category == null) {
                    category = reference.category;
                }
                if (reference.columnStyle != null) {
                    columnStyle = reference.columnStyle;
                }
                hideHints = BuilderUtil.isSet(reference.options, Option.HIDE_HINTS.value());
            }
            fc.setHideHints(hideHints);
            fc.setMessageBundle(msg, this.category);
            fc.setColumnStyle(columnStyle);
            fc.setWidth(this.size);
            // No default branch: NOTSET leaves both isFirst and isLast false.
            switch (position) {
                case FIRST:
                    fc.isFirst = true;
                    break;
                case LAST:
                    fc.isLast = true;
                    break;
            }
            // When the title came from titleId and a bundle is known, it is a key looked up under
            // category; otherwise it is shown as given.
            if (msg != null && useMsg) {
                fc.setColumnLabel(msg.get(category, title));
            } else {
                fc.setColumnLabel(title);
            }
            setValueExpressions(fc, false);

            // Maps a field-match group id to the validator shared by that group within this
            // column; created only when a field carries one.
            Map<Integer, FieldMatchValidator> fm = null;
            if (inputs != null) {
                for (InputHolder in : inputs) {
                    if (in.input != null) {
                        // Fields whose builders carry field-match validators with the same groupId
                        // end up sharing one validator: the first one seen for a group is kept,
                        // and later builders have theirs replaced by it. Each input is then added
                        // to that validator with its label message.
                        if (in.input.$FM != null) {
                            FieldMatchValidator fmv = null;
                            if (fm == null) {
                                fm = Maps.newHashMap();
                            }
                            if (fm.containsKey(in.input.$FM.groupId)) {
                                fmv = fm.get(in.input.$FM.groupId);
                                in.input.$FM = fmv;
                            } else {
                                fmv = in.input.$FM;
                                fm.put(fmv.groupId, fmv);
                            }
                            // Built before addInput so the same component can be registered with
                            // the validator afterwards.
                            UIInput input = in.getInput(true);
                            InputGroup ig = fc.addInput(in.input.getInputType(), in.label, addPerm(input), in.hint, in.invokePhase);
                            addReference(input.getId(), ig);
                            ig.setStaticTooltip(in.tooltip);
                            fmv.addInput(input, ig.getMessageForLabel());
                        } else {
                            InputGroup ig = fc.addInput(in.input.getInputType(), in.label, addPerm(in.getInput(true)), in.hint, in.invokePhase);
                            // getInput(false) returns the component built on the line above rather
                            // than building a second one.
                            addReference(in.getInput(false).getId(), ig);
                            ig.setStaticTooltip(in.tooltip);
                        }
                    } else {
                        InputGroup ig = fc.addInput(in.type, in.label, addPerm(in.inputComponent), in.hint, in.invokePhase);
                        addReference(in.inputComponent.getId(), ig);
                        ig.setStaticTooltip(in.tooltip);
                    }
                }
            }
            // For a collapsible column the FormColumn label is cleared and the raw title, without
            // any bundle lookup, becomes the title of the collapsible panel, which starts
            // expanded.
            if (!isCollapseType) {
                return (T) fc;
            }
            fc.setColumnLabel(null);
            return (T) Component.panelCollapsible().title(title).add(fc).styleClass("clearfix").expanded(true).build();
        }
    }

    /**
     * Standalone column type accepted by addColumn; it has no reference until the form builds or
     * inserts it.
     */
    public static class ColumnBuilder
            extends Column<ColumnBuilder> {
    }

    /**
     * Column created by column(), tied to its form from the start; end() returns the form to
     * continue the chain.
     */
    public static class FormColumnBuilder
            extends Column<FormColumnBuilder> {
        public FormColumnBuilder(FormLayoutBuilder reference) {
            this.reference = reference;
        }

        public FormLayoutBuilder end() {
            return reference;
        }

    }

    /**
     * Bundle and category used by columns that have none of their own.
     */
    IMessages msg;
    List<Column<?>> columns;
    String category;
    ColumnStyle columnStyle;
    Style style;
    String styleClass;
    /**
     * Panel produced by the first build; later builds refill it, and addColumn(int, ...) requires
     * it to exist.
     */
    HtmlPanelGroup reference;
    String id;
    List<IBaseBuilder> buttonRow;
    String title;
    /**
     * Bit set of Option values.
     */
    int options;
    /**
     * Header panel set by section, title, titleVE or sectionWithItems; when present, build wraps
     * the form in it.
     */
    PanelBarBuilder section;
    /**
     * Stays null until retainInputs is called with a non-null trustee; columns fill it during
     * build.
     */
    Map<String, InputGroup> retainedInputs;

    /**
     * Each option is one bit of options, so for example hideHints(true) together with highlight()
     * use bits 1 and 8.
     */
    enum Option
            implements IValueEnum<Integer> {
        HIDE_HINTS(1 << 0), HIDE_BUTTONROW(1 << 1), IS_DISABLED(1 << 2), HIGHLIGHT(1 << 3);

        private final int value;

        Option(int value) {
            this.value = value;
        }

        @Override
        public Integer value() {
            return value;
        }
    }

    public FormLayoutBuilder localization(IMessages msgBundle, String baseCategory) {
        this.msg = msgBundle;
        this.category = baseCategory;
        return this;
    }

    public FormLayoutBuilder id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Passes the condition and the option's bit to BuilderUtil.set and stores the result back in
     * options.
     */
    private void set(boolean condition, Option opt) {
        options = BuilderUtil.set(condition, options, opt.value());
    }

    // -----------options
    public FormLayoutBuilder hideHints(boolean hideHints) {
        set(hideHints, Option.HIDE_HINTS);
        return this;
    }

    /**
     * Starts retention with a fresh map; with a null trustee nothing changes and inputs are not
     * recorded.
     */
    public FormLayoutBuilder retainInputs(IFormLayoutTrustee trustee) {
        if (trustee != null) {
            retainedInputs = Maps.newHashMap();
        }
        return this;
    }

    /**
     * Lets several forms record into one caller-owned map, where an id used in two forms keeps
     * only the last entry.
     */
    public FormLayoutBuilder retainInputs(IFormLayoutTrustee trustee, Map<String, InputGroup> aggregatedCache) {
        if (trustee != null) {
            retainedInputs = aggregatedCache;
        }
        return this;
    }

    /**
     * The trustee acts as a gate: null yields null even when inputs were retained.
     */
    public Map<String, InputGroup> getRetainedInputs(IFormLayoutTrustee trustee) {
        if (trustee != null) {
            return retainedInputs;
        }
        return null;
    }

    /**
     * A null title is ignored; otherwise the title becomes a section header, which also makes
     * build highlight the panel.
     */
    public FormLayoutBuilder title(String title) {
        if (title == null) {
            return this;
        }
        return section(title);
    }

    /**
     * Heading taken from a value expression; replaces any earlier section.
     */
    public FormLayoutBuilder titleVE(String titleVE) {
        if (titleVE != null) {
            section = new PanelBarBuilder();
            section.panelHeader(true).titleGroup().headingVE(titleVE).end();
        }
        return this;
    }

    public FormLayoutBuilder disabled(boolean isDisabled) {
        set(isDisabled, Option.IS_DISABLED);
        return this;
    }

    public FormLayoutBuilder highlight() {
        set(true, Option.HIGHLIGHT);
        return this;
    }

    public FormLayoutBuilder highlight(boolean enabled) {
        set(enabled, Option.HIGHLIGHT);
        return this;
    }

    /**
     * The style setters share one Style created on first use; its asStyle() output becomes the
     * panel's inline style at build.
     */
    public FormLayoutBuilder border(Border border) {
        initStyle();
        style.border(border);
        return this;
    }

    public FormLayoutBuilder bgColor(WebColor color) {
        initStyle();
        style.bgColor(color);
        return this;
    }

    public FormLayoutBuilder color(WebColor color) {
        initStyle();
        style.color(color);
        return this;
    }

    public FormLayoutBuilder styleClass(String styleClass) {
        this.styleClass = styleClass;
        return this;
    }

    public FormLayoutBuilder width(int pixels) {
        initStyle();
        style.width = Size.width(pixels, ValueType.PIXELS);
        return this;
    }

    public FormLayoutBuilder height(int pixels) {
        initStyle();
        style.height = Size.height(pixels, ValueType.PIXELS);
        return this;
    }

    public FormLayoutBuilder widthPercent(int percent) {
        initStyle();
        style.width = Size.width(percent, ValueType.PERCENT);
        return this;
    }

    public FormLayoutBuilder columnStyle(ColumnStyle columnStyle) {
        this.columnStyle = columnStyle;
        return this;
    }

    /**
     * A false condition leaves the button row untouched.
     */
    public FormLayoutBuilder addButton(boolean condition, IBaseBuilder button) {
        if (condition) {
            return addButton(button);
        }
        return this;
    }

    public FormLayoutBuilder addButton(IBaseBuilder button) {
        if (buttonRow == null) {
            buttonRow = Lists.newArrayList();
        }
        buttonRow.add(button);
        return this;
    }

    public FormLayoutBuilder section(String heading) {
        return section(heading, null, null);
    }

    public FormLayoutBuilder section(String heading, String tooltip) {
        return section(heading, tooltip, null);
    }

    /**
     * Each call replaces the previous section header rather than adding another.
     */
    public FormLayoutBuilder section(String heading, String tooltip, String icon) {
        section = new PanelBarBuilder();
        section.panelHeader(true).titleGroup().heading(heading).tooltip(tooltip).icon(icon).end();
        return this;
    }

    /**
     * Same header as section, but returns the header's item group, which receives this builder, so
     * items can be added to the header.
     */
    public PanelBarBuilder.ItemGroup<FormLayoutBuilder> sectionWithItems(String heading, String tooltip, String icon) {
        section = new PanelBarBuilder();
        section.panelHeader(true).titleGroup().heading(heading).tooltip(tooltip).icon(icon).end();

        return section.itemGroup(this);
    }

    /**
     * add directly a column-builder
     */
    public FormColumnBuilder column() {
        if (columns == null) {
            columns = Lists.newArrayList();
        }
        // The new column is registered now with this form as reference, so columns are laid out in
        // the order of column() and addColumn calls.
        FormColumnBuilder fcb = new FormColumnBuilder(this);
        columns.add(fcb);
        return fcb;
    }

    /**
     * The column gets its reference only at build, through getColumn.
     */
    public FormLayoutBuilder addColumn(ColumnBuilder column) {
        if (columns == null) {
            columns = Lists.newArrayList();
        }
        columns.add(column);
        return this;
    }

    /**
     * Builds the column at once and inserts its component at index into the panel from an earlier
     * build, so build must have run before this call.
     */
    public FormLayoutBuilder addColumn(int index, ColumnBuilder column) {
        if (columns == null) {
            columns = Lists.newArrayList();
        }
        columns.add(column);
        column.reference = this;
        this.reference.getChildren().add(index, column.build());
        return this;
    }

    /**
     * Removes the column at index, then inserts the new one at that same position.
     */
    public FormLayoutBuilder setColumn(int index, ColumnBuilder column) {
        removeColumn(index);
        addColumn(index, column);
        return this;
    }

    public FormLayoutBuilder removeColumn(int index) {
        remove(index);
        return this;
    }

    /**
     * Out-of-range indexes are ignored. Column i is child i of the built panel because build adds
     * all columns before the button row.
     */
    private void remove(int index) {
        if ((columns != null) && (columns.size() > index)) {
            columns.remove(index);
            if ((this.reference != null) && (this.reference.getChildCount() > index)) {
                this.reference.getChildren().remove(index);
            }
        }
    }

    /**
     * Removes columns and every built child, including the button row span; settings and the
     * button list stay for the next build.
     */
    public void clearForm() {
        if ((columns != null) && (columns.size() > 0)) {
            columns.clear();
        }
        if ((this.reference != null) && (this.reference.getChildCount() > 0)) {
            this.reference.getChildren().clear();
        }
    }

    public int columnCount() {
        if (columns == null) {
            return 0;
        } else {
            return columns.size();
        }
    }

    /**
     * Searches all columns by input id; within a column only the first match gets the error, but a
     * matching input in another column gets it too.
     */
    public void setInputMessage(String inputId, String message) {
        if (this.columns != null) {
            FacesMessages fm = Factory.getInstance(FacesMessages.class);
            for (Column<?> cb : columns) {
                if (cb.inputs != null) {
                    for (InputHolder in : cb.inputs) {
                        String id = in.getComponentId();
                        if (inputId.equals(id)) {
                            fm.addError(in.getInput(false), message, null);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each input whose id is a key in errorMap gets that message; inputs without an id are skipped
     * and keys without a matching input are ignored.
     */
    public void setInputMessages(Map<String, String> errorMap) {
        if ((errorMap != null) && (this.columns != null)) {
            FacesMessages fm = Factory.getInstance(FacesMessages.class);
            for (Column<?> cb : columns) {
                if (cb.inputs != null) {
                    for (InputHolder in : cb.inputs) {
                        String id = in.getComponentId();
                        if ((id != null) && (errorMap.containsKey(id))) {
                            fm.addError(in.getInput(false), errorMap.get(id), null);
                        }
                    }
                }
            }
        }
    }

    public UIComponent getButtonRow() {
        return getButtonRow(true);
    }

    /**
     * Sets HIDE_BUTTONROW for good, so a later build leaves the buttons out and the caller can
     * place this component elsewhere. Each call builds the buttons again, and with no buttons an
     * empty text component is returned. hideBorder true adds the left-aligned and borderless
     * classes.
     */
    public UIComponent getButtonRow(boolean hideBorder) {
        // Disable the normal rendering
        set(true, Option.HIDE_BUTTONROW);

        if (buttonRow != null) {
            HtmlComponent hc = new HtmlComponent();

            hc.setStyleClass(hideBorder ? "button-row button-row-left button-row-borderless" : "button-row");
            hc.setTag("span");
            for (IBaseBuilder b : buttonRow) {
                UIComponent bc = b.build();
                addPermissions(this.pb, bc);
                hc.getChildren().add(bc);
            }
            return hc;
        } else {
            return Component.text().build();
        }
    }

    boolean hasMessages() {
        return msg != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build() {
        // Reuses the panel from an earlier build and empties it, so addColumn and removeColumn
        // keep working on the same component.
        HtmlPanelGroup panel = reference != null ? reference : new HtmlPanelGroup();
        if (reference == null) {
            reference = panel;
        } else {
            reference.getChildren().clear();
        }
        // check for the style
        if (style != null) {
            panel.setStyle(style.asStyle());
        }
        panel.setId(id);

        if (styleClass != null) {
            panel.setStyleClass(styleClass);
        }

        // The section forces highlight, and since the bit is stored in options it stays set for
        // later builds.
        if (section != null) {
            // in section, it's always add highlightpanel
            set(true, Option.HIGHLIGHT);
        }
        // set a highlight panel
        if (BuilderUtil.isSet(this.options, Option.HIGHLIGHT.value())) {
            // Highlight classes come first and the caller's class is appended after them.
            if (styleClass == null) {
                panel.setStyleClass("highlightPanel clearfix ");
            } else {
                panel.setStyleClass("highlightPanel clearfix " + styleClass);
            }
            // Without a custom style the panel gets a fixed margin and auto height; with one and a
            // visible button row the margin is prepended, so if asStyle() returns "width:300px;"
            // the result is "margin-bottom:8px;width:300px;"; otherwise the custom style is used
            // alone.
            if (style == null)
                panel.setStyle(STYLE_MB_HEIGHTAUTO);
            else
                panel.setStyle((!BuilderUtil.isSet(this.options, Option.HIDE_BUTTONROW.value()) && buttonRow != null) ? STYLE_MB.concat(style.asStyle()) : style.asStyle());
        }
        // With a section the value expressions go on the wrapper instead, so they are applied
        // once.
        if (section == null) {
            setValueExpressions(panel, false);
        }
        if (this.columns != null) {
            int pos = 0;
            for (Column<?> fcb : columns) {
                panel.getChildren().add(getColumn(pos++, fcb));
            }
        }
        // basically, if we have a button-row, we need to have it as well
        if (buttonRow != null && !BuilderUtil.isSet(this.options, Option.HIDE_BUTTONROW.value())) {
            HtmlComponent hc = new HtmlComponent();

            hc.setStyleClass("button-row");
            hc.setTag("span");
            for (IBaseBuilder b : buttonRow) {
                UIComponent bc = b.build();
                addPermissions(this.pb, bc);
                hc.getChildren().add(bc);
            }
            panel.getChildren().add(hc);
        }
        // The wrapper holds the header first and the panel second; it is what build returns, while
        // reference keeps pointing at the inner panel.
        if (section != null) {
            HtmlPanelGroup wrapper = panel().styleClass("formPanel").add(section).add(panel).build();
            setValueExpressions(wrapper, false);
            return (T) wrapper;
        }
        return (T) panel;
    }

    /**
     * Sets the column's reference, then picks its position. With three columns the positions are
     * FIRST, NOTSET and LAST; a single column gets FIRST because pos 0 is tested first.
     */
    private UIComponent getColumn(int pos, Column<?> column) {
        column.reference = this;
        return column.build(pos == 0 ? Column.Position.FIRST : (pos == columns.size() - 1 ? Column.Position.LAST : Column.Position.NOTSET));
    }

    private void initStyle() {
        if (style == null) {
            style = new Style();
        }
    }

    private static final String CLS_HP_CF = "highlightPanel clearfix ";

    /**
     * Margin prepended to a custom style when the highlighted panel shows its button row.
     */
    private static final String STYLE_MB = "margin-bottom:8px;";

    /**
     * Inline style of a highlighted panel that has no custom style.
     */
    private static final String STYLE_MB_HEIGHTAUTO = "margin-bottom:8px;height:auto;";
}
