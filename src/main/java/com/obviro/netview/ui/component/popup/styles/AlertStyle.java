/*
 * Renders alert popups: the body shows an alert icon beside the panel's content, followed by
 * either a close button or, when a Confirmation is given, accept and cancel buttons. The header is
 * left empty. It extends DefaultStyle, whose initialize stores the panel, context path and popup
 * that applyHeader and applyBody later use, and it adds the alert class to the popup. Icons come
 * from IMAGE_PATH plus a file name chosen by alert type, or given directly for custom alerts.
 * getAlertPanel builds the same icon-and-message layout as a standalone component without a popup.
 */
package com.obviro.netview.ui.component.popup.styles;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;

import javax.faces.component.UIComponent;

/**
 *
 * A styling object used in conjunction with an Alert panel.
 * This is setup automatically when using the Alert panels
 */

public class AlertStyle extends DefaultStyle implements IPopupStyle {
    private static final String IMAGE_PATH = "/images/alerts/";

    AlertType type;
    String image;
    Confirmation confirm;

    /**
     *
     * @param type
     */
    public AlertStyle(AlertType type) {
        // Like every constructor here, this relies on the implicit DefaultStyle() call, so padding
        // is on and the header color is DEFAULT.
        this.type = type;
    }

    /**
     *
     * @param type
     */
    public AlertStyle(AlertType type, Confirmation confirm) {
        this.type = type;
        // A non-null confirm makes applyBody use accept and cancel buttons built from it.
        this.confirm = confirm;
    }

    /**
     * Custom with a custom image
     *
     * @param image
     */
    public AlertStyle(String image) {
        // CUSTOM makes getImage return this name as given, with no png suffix added.
        type = AlertType.CUSTOM;
        this.image = image;
    }

    /**
     * Override base to make a permanent title bar that is not
     * styled at all, so we can easily override
     */
    @Override
    public void applyHeader() {

        // Only the wrapper class is set: unlike DefaultStyle, this header gets no title and no
        // close button, so the body buttons are what close the popup.
        PanelBuilder root = Component.panel()
                .styleClass(headerWrapStyle);

        popup.getFacets().put("header", root.build());
    }

    /**
     * Override base class to make it padded and sized based on
     * the message text size
     */
    @Override
    public void applyBody() {
        // Width grows with message length: up to 90 characters stays at 300, 91 to 180 gives 400,
        // and longer gives 500. A 200-character message passes both checks and ends at 500.
        int width = 300;

        // The panel passed to initialize has to be an AlertPanel for this cast to succeed.
        AlertPanel<?> ap = ((AlertPanel<?>) getImpl());

        // Account for longer text
        if (ap.getMessage() != null) {
            if (ap.getMessage().length() > 90) {
                width = 400;
            }
            if (ap.getMessage().length() > 180) {
                width = 500;
            }
        }

        PanelBuilder root = Component.panel()
                .style()
                .width(width).end()
                .styleClass(bodyStyle)
                .add(Component.panel()
                        .add(Component.grid()
                                .cols(2)
                                .add(Component.image()
                                        .imagePath(IMAGE_PATH + getImage())
                                        .style()
                                        .margin(Corner.RIGHT, 5).end())
                                .add(getImpl().getBody())));

        //add button to close given that there is no confirmation to do it
        // otherwise we append
        if (confirm != null) {
            // With a confirmation, the accept and cancel buttons sit side by side in a centered
            // two-column grid.
            root.add(Component.panel()
                    .style()
                    .margin(Corner.TOP, 7).end()
                    .add(Component.grid().cols(2)
                            .add(getAcceptButton())
                            .add(getCloseButton())).style()
                    .textAlign(TextAlign.CENTER).end());

        } else {
            // Without a confirmation, a single close button is added, since the header has none.
            root.add(Component.panel()
                    .styleClass("alertButton")
                    .add(getCloseButton()));
        }

        getPopup().getFacets().put("body", root.build());
    }

    /**
     * Msg box for alert
     *
     * @param type
     * @param message
     * @return
     */
    public static UIComponent getAlertPanel(AlertType type, String message) {

        return Component.panel()
                .style()
                .width(300).end()
                .styleClass("popupBody")
                .add(Component.panel()
                        .add(Component.grid()
                                .cols(2)
                                .add(Component.image()
                                        .imagePath(IMAGE_PATH + getImage(type, false))
                                        .style()
                                        .margin(Corner.RIGHT, 5).end())
                                .add(Component.label().value(message))))
                .build();
    }

    /**
     * Accept button for MsgBox
     *
     * @return
     */
    protected ButtonBuilder getAcceptButton() {
        // Called only in the branch where confirm is set, because it reads labels and the chained
        // action from it. It registers both closePopup on the context path and the confirmation's
        // chained action as listeners.
        return Component.button()
                .id(popup.getId() + "pnlAcceptButton")
                .title(this.confirm.getAcceptLabel())
                .immediate(true)
                .style()
                .margin(new int[]{5}).end()
                .styleClass("standardButton")
                .actionListeners(String.format("#{%s.closePopup}", getContextPath()),
                        this.confirm.getChainedAction());
    }

    /**
     * Close button for MsgBox
     *
     * @return
     */
    protected ButtonBuilder getCloseButton() {
        // The title falls back to the default close message when there is no confirmation.
        return Component.button()
                .id(popup.getId() + "pnlCloseBtn")
                .title((confirm != null) ? confirm.getCancelLabel() : MessageFactory.get("default.popupPanel.closeTitle"))
                .immediate(true)
                .styleClass("standardButton")
                .actionListener(String.format("#{%s.closePopup}", getContextPath()));
    }

    @Override
    public <I extends IPopupPanel<?, ?>> void initialize(I popupImpl, String contextPath, PanelPopup popup) {
        // The parent sets the popup class first and alert is appended afterwards; in the reverse
        // order the parent's call would overwrite it.
        super.initialize(popupImpl, contextPath, popup);

        popup.setStyleClass(popup.getStyleClass() + " alert");
    }

    /**
     * The image file name
     *
     * @return
     */
    public String getImage() {
        if (type == AlertType.CUSTOM) {
            return image;
        } else {
            return getImage(type, false);
        }
    }

    /**
     * Provide the image file name based on alert type
     *
     * @return
     */
    public static String getImage(AlertType type, boolean as32) {

        String icon;

        switch (type) {
            case WARN:
                icon = "icon_warn";
                break;
            case ERROR:
                icon = "icon_error";
                break;
            case QUESTION:
                icon = "icon_question";
                break;
            case HELP:
                icon = "icon_help";
                break;
            case SUCCESS:
                icon = "icon_success";
                break;
            case RESTRICTED:
                icon = "icon_restricted";
                break;
            default:
                icon = "icon_info";
                break;
        }

        // For example, ERROR with as32 gives icon_error32.png and without it icon_error.png. Types
        // not listed, CUSTOM included, fall back to icon_info.
        return String.format("%s%s", icon, (as32) ? "32.png" : ".png");
    }

    @Override
    public IPopupStyleRenderer getRenderer() {
        // The style is its own renderer, since it implements IPopupStyleRenderer through
        // DefaultStyle.
        return this;
    }

    @Override
    public String getHeaderTextClass() {
        return null;
    }
}
