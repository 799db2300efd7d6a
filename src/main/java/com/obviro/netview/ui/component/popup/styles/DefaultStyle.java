/*
 * Builds the header and body facets of a PanelPopup around a popup panel's content. initialize
 * must run first: it keeps the panel, the EL context path and the popup, and sets the popup's CSS
 * class from the header color and padding. applyHeader then adds a title, either taken from the
 * panel or bound to the context's title, plus a close button that calls closePopup. applyBody
 * wraps the panel body in a group with the body class. Subclasses change the look by overriding
 * the protected style getters or the apply methods.
 */
package com.obviro.netview.ui.component.popup.styles;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;

import javax.faces.component.UIComponent;

/**
 *
 * This is the default class used by the Popup state to manage any styles set by the panels
 */

public class DefaultStyle implements IPopupStyleRenderer {
    /**
     * The leading space lets this be appended to a color class so that the result forms two
     * classes.
     */
    public static final String DEFAULT_POPUP_NO_PAD_STYLE = " corePopupNoPad";
    public static final String DEFAULT_HEADER_WRAP_STYLE = "popupHeaderWrapper";
    public static final String DEFAULT_HEADER_TEXT_STYLE = "popupHeaderText";
    public static final String DEFAULT_HEADER_IMAGE_STYLE = "popupHeaderImage";
    public static final String DEFAULT_BODY_STYLE = "popupBody";

    /**
     *
     * Available Header Colors - matches css theme
     */

    public enum HeaderColor {
        /**
         * Each constant carries the CSS class given to the popup; NONE also suppresses the header.
         */
        DEFAULT("corePopup"),
        BLACK("corePopupBlack"),
        RED("corePopupRed"),
        GREEN("corePopupGreen"),
        ORANGE("corePopupOrange"),
        NONE("corePopupNone");

        final String css;

        HeaderColor(String css) {
            this.css = css;
        }

        public String css() {
            return css;
        }
    }

    protected String bodyStyle = DEFAULT_BODY_STYLE;
    protected String headerImageStyle = DEFAULT_HEADER_IMAGE_STYLE;
    protected String headerWrapStyle = DEFAULT_HEADER_WRAP_STYLE;
    protected boolean usePadding;
    /**
     * The field default applies whenever a constructor leaves the color unset, as
     * DefaultStyle(boolean) does.
     */
    HeaderColor headerColor = HeaderColor.DEFAULT;

    IPopupPanel<?, ?> popupImpl;
    PanelPopup popup;
    String contextPath;

    /**
     * Default Style
     */
    public DefaultStyle() {
        // Padding is on by default; without this assignment the field would start false.
        usePadding = true;
    }

    /**
     * Default header color with a padding override
     */
    public DefaultStyle(boolean usePadding) {
        this.usePadding = usePadding;
    }

    /**
     * Header coloring, otherwise default
     *
     * @param headerColor
     */
    public DefaultStyle(HeaderColor headerColor) {
        this();
        this.headerColor = headerColor;
    }

    /**
     * Header color and padding
     *
     * @param headerColor
     * @param usePadding
     */

    public DefaultStyle(HeaderColor headerColor, boolean usePadding) {
        this.headerColor = headerColor;
        this.usePadding = usePadding;
    }

    protected String getContextPath() {
        return this.contextPath;
    }

    @SuppressWarnings("unchecked")
    protected <I extends IPopupPanel<?, ?>> I getImpl() {
        return (I) popupImpl;
    }

    protected PanelPopup getPopup() {
        return popup;
    }

    @Override
    public void applyBody() {

        // Requires initialize to have run, since popup and popupImpl are read here.
        HtmlPanelGroup headerBody = new HtmlPanelGroup();
        headerBody.setStyleClass(bodyStyle);
        headerBody.getChildren().add(popupImpl.getBody());

        popup.getFacets().put("body", headerBody);
    }

    @Override
    public void applyHeader() {
        // With NONE, no header facet is put on the popup at all.
        if (headerColor == HeaderColor.NONE) {
            return;
        }

        PanelBuilder root = Component.panel()
                .styleClass(headerWrapStyle);

        UIComponent headerComponent = popupImpl.getTitleComponent();

        // A title component supplied by the panel takes precedence over the text title and the
        // icon.
        if (headerComponent != null) {
            root.add(Component.panel()
                    .style()
                    .margin(new int[]{0, 5}).end()
                    .add(headerComponent));
        } else {
            // The title text is bound to the title property under the context path, so it is read
            // when the view renders.
            TextBuilder headerTitle = Component.text()
                    .styleClass(getHeaderTextStyle())
                    .ve("value",
                            String.format("#{%s.title}",
                                    getContextPath()), String.class);

            // With an icon, the image and the title sit in a two-column grid.
            if (popupImpl.getIcon() != null) {
                root.add(Component.grid()
                        .cols(2)
                        .add(Component.image()
                                .imagePath(popupImpl.getIcon())
                                .styleClass("hdrPopupImg"))
                        .add(headerTitle).<UIComponent>build());
            } else {
                root.add(headerTitle.style()
                        .margin(new int[]{0, 5}).end());
            }
        }

        // Add a close button
        root.add(buildCloseButton());

        popup.getFacets().put("header", root.build());
    }

    protected String getHeaderTextStyle() {
        return DEFAULT_HEADER_TEXT_STYLE;
    }

    protected String getPopupStyle() {
        if (headerColor == HeaderColor.NONE) {
            return "basicNoHdrPopup";
        }
        // For example, RED without padding gives corePopupRed corePopupNoPad; NONE ignores padding
        // and gives basicNoHdrPopup.
        return (usePadding) ? headerColor.css() : headerColor.css() + DEFAULT_POPUP_NO_PAD_STYLE;
    }

    protected ButtonBuilder buildCloseButton() {
        // The id is prefixed with the popup's id, so each popup's close button gets its own id.
        return Component.button()
                .id(popup.getId() + "modalPnlCloseBtn")
                .title(MessageFactory.get("default.popupPanel.closeTitle"))
                .immediate(true)
                .actionListener(String.format("#{%s.closePopup}", getContextPath()))
                .styleClass(headerImageStyle);
    }

    @Override
    public <I extends IPopupPanel<?, ?>> void initialize(I popupImpl, String contextPath, PanelPopup popup) {
        this.popupImpl = popupImpl;
        this.contextPath = contextPath;
        this.popup = popup;

        // The class is chosen through getPopupStyle here, so subclass overrides such as
        // BasicLBStyle's take effect.
        popup.setStyleClass(getPopupStyle());
    }
}
