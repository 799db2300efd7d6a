/*
 * Builds a horizontal row of buttons inside a span, with an optional loading-status panel at the
 * end. Callers add buttons in two ways: they pass prebuilt ButtonBuilder instances, or they use
 * the add methods that create GroupedButton entries. The methods that return a GroupedButton let
 * the caller keep configuring that button, and end() chains back to the group. No button is built
 * until build(), which builds each collected button in insertion order, copies its permissions
 * onto the result and attaches it as a child. The layout flags and the status panel are plain
 * fields that build() reads.
 */
package com.obviro.web.component.builders.composite;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.listener.IResourceProvider;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.common.HtmlComponent;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class ButtonGroupBuilder implements IBaseBuilder {
    /**
     * Used when the top border is enabled. The other constant adds the borderless class, so the
     * plain class set here is the bordered variant.
     */
    protected static final String BR_SC = "button-row button-row-left";
    protected static final String BR_NOBORDER_SC = "button-row button-row-left button-row-borderless";
    /**
     * Buttons are rendered in the order they were added. Duplicates are not filtered, so adding
     * the same builder twice builds it twice.
     */
    List<ButtonBuilder> buttons = Lists.newArrayList();
    boolean hasTopBorder;
    boolean noLeftMargin;
    /**
     * Only one status panel is kept, and each addStatus call replaces the previous one. Unlike the
     * buttons, the panel is built at once when it is added, not in build().
     */
    UIComponent status;
    
    public ButtonGroupBuilder addButton(ButtonBuilder button) {
        // A null button is skipped silently, so callers can pass an optional button without a
        // check.
        if(button != null)
            buttons.add(button);
        return this;
    }
        
    public ButtonGroupBuilder addStatusComponent(String renderedEL, String statusText) {
        // The status text is a literal label value here, whereas addStatus binds it as an
        // expression. In both, renderedEL is bound as a Boolean that decides whether the panel
        // shows.
        status = Component.panel().styleCSS("display:inline-block;")
            .ve("rendered", renderedEL, Boolean.class)
            .add(Component.image().imagePath("/css/css-images/loading2.gif").textRight())
            .add(Component.label().value(statusText).noLineHeight())
            .build();
        return this;
    }
    
    public ButtonGroupBuilder addStatus(String renderedEL, String statusTextEL) {
        status = Component.panel().styleCSS("display:inline-block;")
            .ve("rendered", renderedEL, Boolean.class)
            .add(Component.image().imagePath("/css/css-images/loading2.gif").textRight())
            .add(Component.label().ve("value", statusTextEL, String.class).noLineHeight())
            .build();
        return this;
    }
    
    public ButtonGroupBuilder addStatus(String renderedEL, String statusTextEL, String imageEL) {
        // In this variant the image comes from an expression instead of the fixed loading image,
        // and the panel is also vertically centred.
        status = Component.panel().styleCSS("display:inline-block; vertical-align: middle;")
        .ve("rendered", renderedEL, Boolean.class)
        .add(Component.image().ve("value", imageEL, String.class).textRight())
        .add(Component.label().ve("value", statusTextEL, String.class).noLineHeight())
        .build();
    return this;

    }
    
    /**
     * Returns the new button rather than the group, so the caller can configure it further and
     * call end() to get back to the group.
     */
    public GroupedButton addButton(ButtonType type, String actionExpression) {
        GroupedButton gb = new GroupedButton(this, type);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return gb;
    }
    
    public GroupedButton addTitleButton(String title, boolean immediate, String actionExpression, String style) {
        // This GroupedButton is created without a ButtonType; its title, immediacy, action and
        // style come from titleButton.
        GroupedButton gb = new GroupedButton(this);
        gb.titleButton(title, immediate, actionExpression, style);
        buttons.add(gb);
        return gb;
    }
    
    public GroupedButton addTitleImageButton(String title, boolean immediate, String actionExpression, ButtonImageType imageType) {
        GroupedButton gb = new GroupedButton(this);
        gb.imageButton(imageType, title, immediate, actionExpression);
        buttons.add(gb);
        return gb;
    }
    
    public GroupedButton addTitleImageButton(String title, String tooltip, boolean immediate, String actionExpression, ButtonImageType imageType) {
        GroupedButton gb = new GroupedButton(this);
        gb.imageButton(imageType, title, tooltip, immediate, actionExpression);
        buttons.add(gb);
        return gb;
    }
    
    public ButtonGroupBuilder addResetButton() {
        // No action listener is attached to the reset button.
        GroupedButton gb = new GroupedButton(this, ButtonType.RESET);
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addCancelButton(String actionExpression) {
        GroupedButton gb = new GroupedButton(this, ButtonType.CANCEL);
        // Cancel and close are marked immediate, unlike save, apply and select.
        gb.immediate(true);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addCloseButton(String actionExpression) {
        GroupedButton gb = new GroupedButton(this, ButtonType.CLOSE);
        gb.immediate(true);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addSaveButton(String actionExpression) {
        GroupedButton gb = new GroupedButton(this, ButtonType.SAVE);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addApplyButton(String actionExpression) {
        GroupedButton gb = new GroupedButton(this, ButtonType.APPLY);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addSelectButton(String actionExpression) {
        GroupedButton gb = new GroupedButton(this, ButtonType.SELECT);
        gb.actionListener(actionExpression);
        buttons.add(gb);
        return this;
    }
    
    /**
     * The resource is registered under the current session id and key when this method runs, not
     * when the button is clicked. The returned string is used as the URL that the button's click
     * handler opens in a new window. The key also becomes the button's id, and the button takes
     * the SAVE type even though it only opens a URL.
     */
    public ButtonGroupBuilder addDownloadButton(IResourceProvider provider, String key, String label) {
        GroupedButton gb = new GroupedButton(this, ButtonType.SAVE);
        gb.id(key);
        gb.title(label);
        gb.toggleStateOnSubmit(false);
        gb.onClick("window.open('" + NVResourceProvider.registerDynamic(NVManager.getSessionId(), key, provider) + "');");
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder addDownloadButton(IResourceProvider provider, String key, String label, String disabledEL) {
        GroupedButton gb = new GroupedButton(this, ButtonType.SAVE);
        gb.id(key);
        gb.title(label);
        gb.toggleStateOnSubmit(false);
        // The disabled binding is added only for a non-blank expression; otherwise the button's
        // default applies.
        if(StringUtils.isNotBlank(disabledEL))
            gb.ve("disabled", disabledEL, Boolean.class);
        gb.onClick("window.open('" + NVResourceProvider.registerDynamic(NVManager.getSessionId(), key, provider) + "');");
        buttons.add(gb);
        return this;
    }
    
    public ButtonGroupBuilder enabledTopBorderLine(boolean hasTopBorder) {
        this.hasTopBorder = hasTopBorder;
        return this;
    }
    
    public ButtonGroupBuilder noLeftMargin(boolean noLeftMargin) {
        this.noLeftMargin = noLeftMargin;
        return this;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build() {
        HtmlComponent hc = new HtmlComponent();
        // For example, enabledTopBorderLine(true) yields "button-row button-row-left", and false
        // yields the class with "button-row-borderless" added.
        hc.setStyleClass(hasTopBorder ? BR_SC : BR_NOBORDER_SC);
        hc.setTag("span");
        if(noLeftMargin)
            hc.setStyle("margin-left:0px;");
        for(ButtonBuilder b : buttons) {
            UIComponent bc = b.build();
            // Permissions held by the builder are applied to each component as it is built, before
            // it joins the row.
            BaseBuilder.addPermissions(b.getPermissions(), bc);
            hc.getChildren().add(bc);
        }
        // The status panel is added after every button, so it always appears at the end of the
        // row.
        if(status != null)
            hc.getChildren().add(status);
        // Unchecked cast: the caller must ask for a type that an HtmlComponent can be assigned to.
        return (T)hc;
    }
    
    /**
     * A ButtonBuilder that remembers its group, so chained configuration can return through end().
     * The overrides narrow the return types to GroupedButton so that chains keep the subtype.
     */
    public static class GroupedButton extends ButtonBuilder {
        ButtonGroupBuilder parent;
        
        GroupedButton(ButtonGroupBuilder parent) {
            this.parent = parent;
        }
        
        GroupedButton(ButtonGroupBuilder parent, ButtonType type) {
            super(type);
            this.parent = parent;
        }
        
        public ButtonGroupBuilder end() {
            return parent;
        }
        
        @Override
        public GroupedButton confirmPanel(String panelConfirm) {
            super.confirmPanel(panelConfirm);
            return this;
        }
        
        /**
         * Sets the inherited confirmPanel field directly from a panel object, instead of going
         * through the String overload in the superclass.
         */
        public GroupedButton confirmPanel(ConfirmationPanel panelConfirm) {
            this.confirmPanel = panelConfirm;
            return this;
        }
        
        @Override
        public GroupedButton ve(String attribute, String expression, Class<?> valueType) {
            // The cast holds only if the superclass method returns this same builder instance.
            return (GroupedButton)super.ve(attribute, expression, valueType);
        }
    }
}
