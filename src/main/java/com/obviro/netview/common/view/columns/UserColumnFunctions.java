/*
 * Supplies static factory methods that return column view functions, each of which turns a
 * ColumnDescriptor into a JSF UIComponent for one table cell through the Component builders. Most
 * cells are built from EL strings rather than values. The functions ask the inherited getELValue
 * helpers for an expression against the row variable dataItem, sometimes wrap it with
 * NVConverter.getEL for formatting, and bind it to value, title or rendered. Row position comes
 * from the iteration variable idx, which TableCellButton and CheckboxColumn write into request
 * parameters or a style class and parse back when an action or value change event arrives. Fluent
 * setters such as textOnly, readOnly or id must be called before apply, because apply reads the
 * fields at build time.
 */
package com.obviro.netview.common.view.columns;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.controllers.NVConverter;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.chart.threshold.AlertThreshold;
import com.obviro.web.component.ifw.html.HtmlSelectBooleanCheckbox;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.FacesUtils;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

/**
 * Holds no state of its own. Every public static method is a factory returning a new column
 * function instance, so each call yields an independent object whose fluent setters do not affect
 * other columns.
 */
public class UserColumnFunctions {

    /**
     * Fixed image paths used by userColumn and actionColumn. They are passed as the icon field of
     * IconTextColumn, so the same image appears on every row.
     */
    private static final String USER_ICON = "/images/application/user.png";
    private static final String ACTION_ICON = "/images/application/gear.png";

    /**
     * Message key for the DELETE button's confirmation text. It is looked up first in the column's
     * own message bundle, then through MessageFactory if that bundle returns null.
     */
    private static final String CONFIRM_MSGCAT = "actions.table.delete.confirm";

    /**
     * Returns the date-only column, which formats through ELValueConverter STANDARD_DATE;
     * dateTimeSecondsColumn returns the date and time variant.
     */
    public static UserColumnFunctions.DateColumn dateTimeColumn() {
        return new DateColumn();
    }


    public static UserColumnFunctions.DateTimeColumn dateTimeSecondsColumn() {
        return new DateTimeColumn();
    }


    public static UserColumnFunctions.DomainNameColumn domainColumn() {
        return new DomainNameColumn();
    }

    // toString() this is the long value and the display value is some formatted kb or gb or tb
    public static UserColumnFunctions.BytesColumn bytesToStringColumn() {
        return new BytesColumn();
    }

    public static UserColumnFunctions.EnumColumn enumToStringColumn() {
        return new EnumColumn();
    }

    public static UserColumnFunctions.PlainDecimalColumn plainDecimalColumn() {
        return new PlainDecimalColumn();
    }

    // toString() this is the long value and the display value is some formatted bits based on metric
    public static UserColumnFunctions.BitsColumn bitsToStringColumn() {
        return new BitsColumn();
    }

    /**
     * Shorthand for the two-argument form with reversed set to false.
     */
    public static BooleanIconColumn boolIconState(BoolState state) {
        return new BooleanIconColumn(state, false);
    }


    public static BooleanIconColumn boolIconState(BoolState state, boolean reversed) {
        return new BooleanIconColumn(state, reversed);
    }


    public static GraphicBundleColumn graphicColumn(String entityTypeForBundle, boolean isIconOnly) {
        return new GraphicBundleColumn(entityTypeForBundle, isIconOnly);
    }


    /**
     * Builds exactly the same column as graphicColumn with the same arguments; nothing further is
     * added here.
     */
    public static GraphicBundleColumn iconOverrideColumn(String entityTypeForBundle, boolean isIconOnly) {
        return graphicColumn(entityTypeForBundle, isIconOnly);
    }


    /**
     * The uniqueIndex is stored on the IconTextColumn, and the rendered cell shows the fixed user
     * icon beside the column's value.
     */
    public static IconTextColumn userColumn(int uniqueIndex) {
        return new IconTextColumn(USER_ICON, uniqueIndex);
    }


    public static IconTextColumn actionColumn(int uniqueIndex) {
        return new IconTextColumn(ACTION_ICON, uniqueIndex);
    }


    public static EntityTypeColumn entityTypeColumn() {
        return new EntityTypeColumn();
    }


    /**
     * When either function is null, TableChild falls back to a plain text cell for that side, so a
     * caller may pass null to keep default rendering for parent or child rows.
     */
    public static TableChild tableRecordFunction(IColumnViewFunction parentFunction, IColumnViewFunction childFunction) {
        return new TableChild(parentFunction, childFunction);
    }


    public static TableChild tableRecordFunction() {
        return new TableChild();
    }


    /**
     * The single-argument form renders iconPath itself as a static image. The three-argument form
     * instead treats iconPath as a prefix for a per-row attribute value.
     */
    public static IconColumn icon(String iconPath) {
        return new IconColumn(iconPath);
    }


    public static IconColumn icon(String iconPath, String iconAttribute, int maxHeight) {
        return new IconColumn(iconPath, iconAttribute, maxHeight);
    }


    // ImagePath, uniqueIndex of image element
    public static IconTextColumn iconWithText(String iconPath, int uniqueIndex) {
        return new IconTextColumn(iconPath, uniqueIndex);

    }


    /**
     * Passes no style and wrapPath false, so imagePath is used as a literal prefix without
     * resolving it through the portlet resource path.
     */
    public static IconTextColumn iconWithText(String imagePath, String iconAttr, String textAttr) {
        return new IconTextColumn(imagePath, iconAttr, textAttr, false, null);
    }


    public static IconTextColumn iconWithText(String imagePath, String iconAttr, String textAttr, boolean wrapPath, String style) {
        return new IconTextColumn(imagePath, iconAttr, textAttr, wrapPath, style);
    }


    /**
     * isMapModel chooses whether the icon attribute is read with the map-style EL helper or
     * through getELValue(String).
     */
    public static RemoteIconTextColumn dynamicIcon(String iconAttribute, int uniqueIndex, boolean isMapModel) {
        return new RemoteIconTextColumn(iconAttribute, uniqueIndex, isMapModel);
    }


    public static TextWithToolTip textWithTooltip(String tooltipAttr) {
        return new TextWithToolTip(tooltipAttr);
    }


    public static MiniChartColumn lineChart(WebColor color, int uniqueIndex) {
        return new MiniChartColumn(color, uniqueIndex);
    }

    
    /**
     * Without an attribute name, the summary lookup keys on the column's pojoAttr, or on
     * dataItem.entityID when pojoAttr is null too.
     */
    public static SummaryColumn summary() {
        return new SummaryColumn();
    }
    
    /**
     * attrOidName names the row attribute holding the summary key. How it is read depends on
     * whether the column is map-backed, pojo-backed or attribute-backed.
     */
    public static SummaryColumn summary(String attrOidName) {
        return new SummaryColumn(attrOidName);
    }
  
    /**
     * With useAlternateOnNull true, rows whose column value is empty show the named attribute as
     * plain text instead of the summary name.
     */
    public static SummaryColumn summary(boolean useAlternateOnNull, String attribute) {
        return new SummaryColumn(useAlternateOnNull, attribute);
    }


    public static MiniChartColumn lineChart(WebColor color, List<AlertThreshold> alerts, int uniqueIndex) {
        return new MiniChartColumn(color, alerts, uniqueIndex);
    }

    public static CheckboxColumn checkboxColumn() {
        return new CheckboxColumn();
    }


    public static CheckboxColumn checkboxColumn(boolean partialSubmit) {
        return new CheckboxColumn(partialSubmit);
    }


    /**
     * Setting a listener also makes apply tag each checkbox with a CB_ row style class, so
     * rowIndex can recover the row inside the listener.
     */
    public static CheckboxColumn checkboxColumn(String changeListener) {
        return new CheckboxColumn(changeListener);
    }


    /**
     * Buttons render in the order given. With no renderEL the button group panel gets no rendered
     * binding.
     */
    public static TableCellButton cellButtons(String actionListener, TableCellButton.CellButton... buttons) {
        return new TableCellButton(actionListener, (String) null, buttons);
    }


    public static TableCellButton cellButtons(String actionListener, String renderEL, TableCellButton.CellButton... buttons) {
        return new TableCellButton(actionListener, renderEL, buttons);
    }


    /**
     * The provider can supply a per-button rendered expression, which is set after the UP and DOWN
     * rendered expressions.
     */
    public static TableCellButton cellButtons(String actionListener, TableCellButton.TableCellRenderExpProvider provider, TableCellButton.CellButton... buttons) {
        return new TableCellButton(actionListener, provider, (String) null, buttons);
    }


    /**
     * Uses the caller's message bundle and category for tooltips and icon paths. This form sets
     * neither renderEL nor a provider.
     */
    public static TableCellButton cellButtons(String actionListener, IMessages msg, String MSG_CAT, TableCellButton.CellButton... buttons) {
        return new TableCellButton(actionListener, msg, MSG_CAT, buttons);
    }

    /**
     * Renders a row of image links, one per CellButton, that all invoke the same action listener.
     * The listener tells them apart by the request parameters actionId, rowIndex and colId, read
     * back with getAction and getIndex.
     */
    public static class TableCellButton extends ColumnFunctions.ColumnView {

        public static final String ACTION_PARAM = "actionId";
        public static final String ROW_INDEX_PARAM = "rowIndex";
        public static final String COL_ID_PARAM = "colId";
        private static final String LNK_ID = "cbl_";
        CellButton[] buttons;
        String actionListener;
        IMessages msg;
        /**
         * Message category under which keys such as edit.tooltip and edit.icon are looked up. The
         * provider and renderEL constructor fixes it to actions.table.button.
         */
        String MSG_CAT;
        String renderEL;
        TableCellRenderExpProvider provider;

        /**
         * Constant names double as the actionId parameter value and, lowercased, as the message
         * key prefix. Renaming a constant therefore changes both the request value and the bundle
         * keys it needs.
         */
        public static enum CellButton {
            EDIT, DELETE, UP, DOWN, EXECUTE, EXPORT, TEST;
        }


        public static interface TableCellRenderExpProvider {
            String expressionForButton(CellButton button);
        }


        /**
         * Parses the actionId request parameter back into a CellButton. Enum.valueOf throws
         * IllegalArgumentException for an unknown name and NullPointerException when the parameter
         * is null.
         */
        public static CellButton getAction() {
            return CellButton.valueOf(FacesUtils.getRequestParameter(ACTION_PARAM));
        }


        /**
         * Returns the row index that apply wrote from #{idx.index}. Integer.parseInt throws
         * NumberFormatException if the parameter is null or not numeric.
         */
        public static int getIndex() {
            return Integer.parseInt(FacesUtils.getRequestParameter(ROW_INDEX_PARAM));
        }


        /**
         * Delegates with a null provider, so only renderEL and the fixed UP and DOWN rules decide
         * visibility.
         */
        protected TableCellButton(String actionListener, String renderEL, CellButton... buttons) {
            this(actionListener, (TableCellRenderExpProvider) null, renderEL, buttons);
        }


        /**
         * In this form, tooltips and icons come from the application bundle loaded by
         * MessageFactory under actions.table.button.
         */
        protected TableCellButton(String actionListener, TableCellRenderExpProvider provider, String renderEL, CellButton... buttons) {
            super(0);
            this.buttons = buttons;
            this.provider = provider;
            this.actionListener = actionListener;
            this.renderEL = renderEL;
            this.MSG_CAT = "actions.table.button";
            this.msg = MessageFactory.loadAppBundle();

        }


        /**
         * Leaves both provider and renderEL null, so no extra rendered expressions are applied.
         */
        protected TableCellButton(String actionListener, IMessages msg, String MSG_CAT, CellButton... buttons) {
            super(0);
            this.buttons = buttons;
            this.actionListener = actionListener;
            this.msg = msg;
            this.MSG_CAT = MSG_CAT;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Width is 19 pixels per button, for example 57 for three buttons. This leaves room
            // for each 16-pixel icon plus a small gap.
            PanelBuilder pb = Component.panel().id("btnGrp").style().width(buttons.length * 19).lineHeight(100).end();
            if (this.renderEL != null)
                pb.ve("rendered", this.renderEL, Boolean.class);

            // Gives each link an id of cbl_ plus its position (cbl_0, cbl_1 and so on), keeping
            // ids unique within the group.
            int index = 0;
            for (CellButton button : buttons) {
                // immediate true lets the action fire in the JSF apply request values phase,
                // skipping validation of the surrounding form. UP and DOWN switch this back off
                // below.
                LinkBuilder lb = Component.link().action(actionListener).id(LNK_ID + index++).param(ACTION_PARAM, button.name()).param(ROW_INDEX_PARAM, "#{idx.index}").param(COL_ID_PARAM, getELValue(col)).immediate(true).add(
                        Component.image().imagePath(getImage(button)).alt(getToolTip(button)).style().width(16).height(16).end().vertAlignMiddle());

                // conditional immediate
                if (button == CellButton.UP) {
                    // UP is hidden on the first row, where idx.index is 0, since there is no row
                    // above it.
                    lb.immediate(false);
                    lb.ve("rendered", "#{idx.index > 0}", Boolean.class);
                } else if (button == CellButton.DOWN) {
                    // DOWN is hidden on the last row of the iteration, since there is no row below
                    // it.
                    lb.immediate(false);
                    lb.ve("rendered", "#{idx.last == false}", Boolean.class);
                }

                // custom rendering supplied by the provider
                if (provider != null) {
                    String renderEL = provider.expressionForButton(button);
                    if (renderEL != null) {
                        lb.ve("rendered", renderEL, Boolean.class);
                    }
                }

                if (button == CellButton.DELETE) {
                    // Falls back to the global MessageFactory lookup when the column's bundle has
                    // no confirmation text.
                    String confirmMsg = msg.fetch(CONFIRM_MSGCAT);
                    if (confirmMsg == null) {
                        confirmMsg = MessageFactory.get(CONFIRM_MSGCAT);
                    }
                    // Returning false from the onclick handler stops the link's action when the
                    // user cancels the browser confirm dialog.
                    lb.onClick("if (!confirm('" + confirmMsg + "')) return false;");
                }

                pb.add(lb);
            }
            return pb.build();
        }


        /**
         * The key is the lowercased button name plus .tooltip under MSG_CAT; for example, DELETE
         * gives delete.tooltip.
         */
        private String getToolTip(CellButton button) {
            return msg.get(MSG_CAT, String.format("%s.%s", button.name().toLowerCase(), "tooltip"));
        }


        /**
         * Same scheme with .icon, so UP gives up.icon. The looked-up text is used directly as the
         * image path.
         */
        private String getImage(CellButton button) {
            return msg.get(MSG_CAT, String.format("%s.%s", button.name().toLowerCase(), "icon"));
        }
    }

    // used to build a parent function and a child function
    // e.g. name: exampleco operation: software update
    public static class TableChild extends ColumnFunctions.ColumnView {

        /**
         * Either function may be null. apply then falls back to plain text of the column, or of
         * its child column.
         */
        IColumnViewFunction P1;
        IColumnViewFunction CF;


        protected TableChild() {
            super(0);
        }


        protected TableChild(IColumnViewFunction parentFunction, IColumnViewFunction childFunction) {
            super(0);
            this.P1 = parentFunction;
            this.CF = childFunction;
        }


        @Override
        public UIComponent apply(ColumnDescriptor from) {
            // The parent side reads the descriptor itself, while the child side reads
            // from.getChild(), the descriptor for the nested attribute.
            UIComponent p = P1 != null ? P1.apply(from) : Component.text().ve("value", getELValue(from), String.class).ve("title", getELValue(from), String.class).build();
            UIComponent c = CF != null ? CF.apply(from.getChild()) : Component.text().ve("value", getELValue(from.getChild()), String.class).ve("title", getELValue(from.getChild()), String.class).build();

            // Without a child pojo attribute, the child cell is replaced by an empty text,
            // discarding any child function output.
            if (from.pojoChildAttr == null)
                c = Component.text().build();

            // Both panels are always built, and the dataItem.parent flag decides per row which one
            // renders. A parent row shows p and a child row shows c.
            return Component.panel().add(Component.panel().ve("rendered", "#{dataItem.parent}", Boolean.class).add(p)).add(Component.panel().ve("rendered", "#{not dataItem.parent}", Boolean.class).add(c)).build();
        }

    }

    // shows the summary icon and name looked up from nvManager.summary
    public static class SummaryColumn extends ColumnFunctions.ColumnView {

        /**
         * When set, attrOidName replaces the column's own attribute as the key into
         * nvManager.summary.
         */
        String attrOidName;
        boolean useAlternateOnNull;
        String attribute;
        /**
         * Set by textOnly(); it makes apply return just the name text without the icon.
         */
        boolean textOnly;


        SummaryColumn() {
            super(0);
        }

        SummaryColumn(String attrOidName) {
            super(0);
            this.attrOidName = attrOidName;
        }

        // supply replacement string should attribute not exist
        SummaryColumn(boolean useAlternateOnNull, String attribute) {
            super(0);
            this.useAlternateOnNull = useAlternateOnNull;
            this.attribute = attribute;
        }


        public SummaryColumn textOnly() {
            this.textOnly = Boolean.TRUE;
            return this;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Both the name text and its tooltip come from the summary entry's name property.
            TextBuilder text = Component.text().ve("value", buildEL("name", col), String.class)
                                            .ve("title", buildEL("name", col), String.class);
            
            if (textOnly) {
                return text.build();
            }

            
            ImageBuilder image = Component.image().ve("value", 
                                                      buildEL("icon", col), 
                                                      String.class)
                                                      .styleClass("tblCellCustomImg tblimg-left");
            
            // The summary name renders only when the column value is non-empty, and the alternate
            // attribute text renders only when it is empty. The icon is added in both cases.
            if (useAlternateOnNull) {
                text.ve("rendered", String.format("#{!empty %s}", getELValue(col, true)), Boolean.class);
                
                return Component.panel().id("tbcp").add(image).add(text).add(Component.text().ve("value", getELValue(col, attribute, false), String.class).ve("rendered", String.format("#{empty %s}", getELValue(col, true)), Boolean.class)).build();
                
            }
            else {
                return Component.panel().add(image).add(text).build();
            }
            
        }

        /**
         * Builds #{nvManager.summary[KEY].ATTR}. For example, attrOidName host on a map model with
         * summaryAttr name yields #{nvManager.summary[dataItem['host']].name}.
         */
        private String buildEL(String summaryAttr, ColumnDescriptor col) {
            String attrEL = null;
            if (attrOidName != null) {
                if (col.isMapModel()) {
                    attrEL = String.format("dataItem['%s']", attrOidName);
                }
                else if(col.pojoAttr!=null) {
                    attrEL = String.format("dataItem.%s", attrOidName);
                }
                else {
                    attrEL = String.format("dataItem.attributes['%s'].value", attrOidName);
                }
            }
            else if(col.pojoAttr!=null) {
                attrEL = String.format("dataItem.%s", col.pojoAttr);
            }
            return String.format("#{nvManager.summary[%s].%s}", (attrEL != null ? attrEL : "dataItem.entityID"), summaryAttr);
        }

    }


    /**
     * Looks up an icon and a text per row from the msgb.forType bundle of the given entity type.
     * The keys come from the EL of the column's icon and text graphic properties.
     */
    static class GraphicBundleColumn extends ColumnFunctions.ColumnView {

        boolean isIconOnly;
        String entityTypeForBundle;


        protected GraphicBundleColumn(String entityTypeForBundle, boolean isIconOnly) {
            super(0);
            this.isIconOnly = isIconOnly;
            this.entityTypeForBundle = entityTypeForBundle;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // The entity type is quoted into the outer lookup and the graphic key EL sits inside
            // the second brackets, for example #{msgb.forType['Device'][key]}.
            String imgEL = String.format("#{msgb.forType['%s'][%s]}", entityTypeForBundle, this.getELGraphic(col, "icon", true));
            String txtEL = String.format("#{msgb.forType['%s'][%s]}", entityTypeForBundle, this.getELGraphic(col, "text", true));
            // Icon-only mode shows the bundle text as the image tooltip. Both modes hide the cell
            // when the valueSet graphic property is false.
            if (isIconOnly) {
                return Component.image().ve("rendered", this.getELGraphic(col, "valueSet", false), Boolean.class).ve("title", txtEL, String.class).ve("value", imgEL, String.class).build();
            }
            return Component.panel().ve("rendered", this.getELGraphic(col, "valueSet", false), Boolean.class).add(Component.image().styleClass("tblCellCustomImg tblimg-left").ve("value", imgEL, String.class)).add(Component.text().ve("value", txtEL, String.class)).build();
        }

    }


    static class EntityTypeColumn extends ColumnFunctions.ColumnView {


        protected EntityTypeColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Translates the raw entity type value of the row through the EntityType bundle and
            // shows it as plain text.
            String txtEL = String.format("#{msgb.forType['%s'][%s]}", "EntityType", this.getELValue(col, true));
            return Component.panel().add(Component.text().ve("value", txtEL, String.class)).build();
        }

    }

    static class DateColumn extends ColumnFunctions.ColumnView {

        protected DateColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Value and tooltip show the same text, formatted as STANDARD_DATE.
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.STANDARD_DATE), String.class).ve("title", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.STANDARD_DATE), String.class).build();
        }
    }

    static class DateTimeColumn extends ColumnFunctions.ColumnView {

        protected DateTimeColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {

            // The displayed value reads the attribute's typedValue directly, while the tooltip
            // uses the column's default EL. Both are formatted as STANDARD_DATE_TIME.
            String el = String.format("dataItem.attributes['%s'].typedValue", col.getAttrName());
            return Component.text().ve("value", NVConverter.getEL(el, ELValueConverter.Type.STANDARD_DATE_TIME), String.class).ve("title", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.STANDARD_DATE_TIME), String.class).build();
        }
    }


    static class DomainNameColumn extends ColumnFunctions.ColumnView {

        protected DomainNameColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Value and tooltip both convert the row value with DOMAIN_TO_ORG.
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.DOMAIN_TO_ORG), String.class).ve("title", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.DOMAIN_TO_ORG), String.class).build();
        }
    }


    static class EnumColumn extends ColumnFunctions.ColumnView {

        protected EnumColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Only the value is bound here, so the cell gets no tooltip; the decimal, bytes and
            // bits columns below follow the same pattern.
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.ENUM_TO_DISPLAY_STRING), String.class).build();
        }
    }


    static class PlainDecimalColumn extends ColumnFunctions.ColumnView {

        protected PlainDecimalColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.PLAIN_DECIMAL), String.class).build();
        }
    }

    static class BytesColumn extends ColumnFunctions.ColumnView {

        protected BytesColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.LONG_BYTES_TO_DISPLAY_STR), String.class).build();
        }
    }

    static class BitsColumn extends ColumnFunctions.ColumnView {

        protected BitsColumn() {
            super(0);
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            return Component.text().ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.LONG_BITS_TO_DISPLAY), String.class).build();
        }
    }

    static class IconColumn extends ColumnFunctions.ColumnView {

        /**
         * Holds a static image path under the one-argument constructor, but an attribute name
         * under the three-argument one.
         */
        String icon;
        String imagePath;
        int maxHeight;


        protected IconColumn(String icon) {
            super(0);
            this.icon = icon;
        }


        // imagePath is prefixed to the value of the icon attribute; a maxHeight of 0 means 16
        protected IconColumn(String imagePath, String icon, int maxHeight) {
            super(0);
            this.icon = icon;
            this.imagePath = imagePath;
            this.maxHeight = maxHeight;
        }

        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // With a prefix, the value is a composite EL of literal text followed by #{...}. For
            // example, prefix /img/ and attribute state give /img/ plus the per-row state value.
            if (imagePath != null) {
                return Component.image().style().height(maxHeight == 0 ? 16 : maxHeight).end().ve("value", String.format("%s#{%s}", imagePath, this.getELValue(col, icon, true)), String.class).ve("title", getELValue(col), String.class).build();
            }
            // Without a prefix, the same static image appears on every row, with the column value
            // as its tooltip.
            return Component.image().vertAlignMiddle().imagePath(icon).ve("title", getELValue(col), String.class).build();
        }

    }


    // renders the true or the false icon of a boolean state
    public static class BooleanIconColumn extends ColumnFunctions.ColumnView {

        /**
         * reversed is passed to both BoolState icon getters when choosing the images.
         */
        BoolState state;
        boolean reversed;
        /**
         * Text placed before the column EL in each tooltip; when it is null, nothing is prepended.
         */
        String prefixTitle;


        protected BooleanIconColumn(BoolState state, boolean reversed) {
            super(0);
            this.state = state;
            this.reversed = reversed;
        }


        public BooleanIconColumn prefixTitle(String prefixTitle) {
            this.prefixTitle = prefixTitle;
            return this;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Two images are built. The true icon renders when the column value evaluates true,
            // and the false icon renders under the negated expression.
            return Component.panel().add(Component.image().imagePath(state.getTrueIcon(reversed)).ve("title", ((prefixTitle != null) ? prefixTitle : "") + getELValue(col), String.class).ve("rendered", getELValue(col), Boolean.class)).add(Component.image().imagePath(state.getFalseIcon(reversed)).ve("title", ((prefixTitle != null) ? prefixTitle : "") + getELValue(col), String.class).ve("rendered", String.format("#{not %s}", this.getELValue(col, true)), Boolean.class)).build();

        }

    }

    /**
     * Works in one of two modes chosen by the constructor: a fixed icon beside the column value,
     * or a per-row icon path and text read from named attributes.
     */
    static class IconTextColumn extends ColumnFunctions.ColumnView {

        String icon;
        int uniqueIndex;
        String iconAttr;
        String textAttr;
        String imagePath;
        boolean wrapPath;
        String style;


        IconTextColumn(String icon, int uniqueIndex) {
            super(0);
            this.icon = icon;
            this.uniqueIndex = uniqueIndex;
        }


        IconTextColumn(String imagePath, String iconAttr, String textAttr, boolean wrapPath, String style) {
            super(0);
            this.imagePath = imagePath;
            this.iconAttr = iconAttr;
            this.textAttr = textAttr;
            this.wrapPath = wrapPath;
            // A null style is stored as an empty string.
            this.style = style == null ? "" : style;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // icon is set only by the two-argument constructor, so a non-null icon selects the
            // fixed-icon mode.
            if (icon != null) {
                return Component.panel().add(Component.image().styleClass("tblCellCustomImg tblimg-left").imagePath(icon)).add(Component.text().ve("value", getELValue(col), String.class).ve("title", getELValue(col), String.class)).build();
            }

            // The prefix is resolved through the portlet resource path when wrapPath is set, used
            // as given otherwise, and empty when there is no imagePath.
            String convertPath = (imagePath != null ? (wrapPath ? ContextUtil.getPortletResourcePath(imagePath) : imagePath) : "");
            // For example, prefix /icons/ with iconAttr type yields an image value of /icons/
            // followed by the type EL. Both text and tooltip read textAttr.
            return Component.panel().add(Component.image().styleClass("tblCellCustomImg tblimg-left").ve("value", String.format("%s%s", convertPath, this.getELValue(col, iconAttr, false)), String.class)).add(Component.text().ve("value", this.getELValue(col, textAttr, false), String.class).ve("title", this.getELValue(col, textAttr, false), String.class)).build();
        }
    }

    static class RemoteIconTextColumn extends ColumnFunctions.ColumnView {

        String icon;
        int uniqueIndex;
        boolean isMap;


        RemoteIconTextColumn(String iconAttribute, int uniqueIndex, boolean isMap) {
            super(0);
            this.icon = iconAttribute;
            this.uniqueIndex = uniqueIndex;
            this.isMap = isMap;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // isMap picks the map-style EL for the icon attribute. The text beside the icon is the
            // column's own value.
            String iconEL = isMap ? getELValueFromMap(icon) : getELValue(icon);

            return Component.panel()
                       .add(Component.image().styleClass("tblCellCustomImg tblimg-left").ve("value", iconEL, String.class))
                           .add(Component.text().ve("value", getELValue(col), String.class).ve("title", getELValue(col), String.class)).build();
        }
    }


    static class TextWithToolTip extends ColumnFunctions.ColumnView {

        String tooltipAttr;


        protected TextWithToolTip(String tooltipAttr) {
            super(0);
            this.tooltipAttr = tooltipAttr;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // The value comes from the column's attribute name, and the tooltip comes from a
            // separate attribute of the same row.
            return Component.text().ve("value", getELValue(col, col.getAttrName(), false), String.class).ve("title", getELValue(col, this.tooltipAttr, false), String.class).build();
        }
    }


    static class MiniChartColumn extends ColumnFunctions.ColumnView {

        WebColor color;
        List<AlertThreshold> alerts;


        MiniChartColumn(WebColor color, int index) {
            this(color, null, index);
        }


        MiniChartColumn(WebColor color, List<AlertThreshold> alerts, int index) {
            // The index goes to the ColumnView constructor; apply builds the chart id as ml
            // followed by the inherited index field.
            super(index);
            this.color = color;
            this.alerts = alerts;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // Draws a fixed 50 by 10 chart with a label. The thresholds are null when the column
            // was built through the two-argument constructor.
            return Component.miniChart(50, 10).id("ml" + index).showLabel().ve("value", getELValue(col), Double.class).color(color).addThresholds(alerts).build();
        }
    }


    /**
     * The Boolean fields stay null until set, and apply calls the matching builder setter only
     * when they are non-null, otherwise keeping the builder defaults.
     */
    public static class CheckboxColumn extends ColumnFunctions.ColumnView {

        String listener;
        Boolean isPartialSubmit;
        Boolean isReadOnly;
        String id;


        /**
         * Recovers the row from a style class such as CB_12, which apply writes when a listener is
         * set: the text after the last underscore gives 12. Returns -1 when the class is null or
         * lacks CB_.
         */
        public static int rowIndex(ValueChangeEvent e) {
            String sc = ((HtmlSelectBooleanCheckbox) e.getComponent()).getStyleClass();
            if (sc != null && sc.indexOf("CB_") > -1) {
                return Integer.parseInt(sc.substring(sc.lastIndexOf("_") + 1));
            }
            return -1;
        }


        CheckboxColumn() {
            super(0);
        }


        CheckboxColumn(String listener) {
            super(0);
            this.listener = listener;
        }


        CheckboxColumn(boolean partialSubmit) {
            super(0);
            this.isPartialSubmit = partialSubmit;
        }


        public CheckboxColumn readOnly() {
            isReadOnly = true;
            return this;
        }


        public CheckboxColumn partialSubmit() {
            isPartialSubmit = true;
            return this;
        }


        public CheckboxColumn id(String id) {
            this.id = id;
            return this;
        }


        @Override
        public UIComponent apply(ColumnDescriptor col) {
            // The component id is cbCol followed by the id given through id(), so that call should
            // come before apply.
            CheckboxBuilder cbx = Component.checkbox("cbCol" + id).ve("value", getELValue(col), Boolean.class);
            if (isPartialSubmit != null)
                cbx.partialSubmit(isPartialSubmit);
            if (isReadOnly != null)
                cbx.readonly(isReadOnly);
            if (listener != null) {
                cbx.onChange(listener);
                // the row index is read back from the style class in rowIndex()
                cbx.ve("styleClass", "CB_#{idx.index}", String.class);
            }
            return cbx.build();
        }
    }
}
