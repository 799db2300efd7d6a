/*
 * Builds an alert popup whose body is a bold label holding the message. Each constructor picks an
 * AlertStyle: from an alert type, from a type plus a Confirmation, or from a custom image with
 * type CUSTOM. renderStyle asks that style for a renderer, initializes it with this popup, the
 * context path and the PanelPopup, and then applies the header and then the body.
 */
package com.obviro.netview.ui.component.popup.panels;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.common.view.AbstractAnyPopup;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.netview.ui.component.popup.styles.IPopupStyleRenderer;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.web.component.layout.popup.PanelPopup;

import javax.faces.component.UIComponent;

public class AlertPanel<T> extends AbstractAnyPopup<T> {

   private static final long serialVersionUID = 1464951491674676171L;
   AlertType type;
   IPopupStyle style;
   String message;
   Confirmation confirm;

   public AlertPanel(AlertType type, String title, String message) {
      this.type = type;
      this.message = message;
      this.title = title;
      this.style = new AlertStyle(type);
   }

   public AlertPanel(AlertType type, Confirmation confirm) {
      this.type = type;
      this.confirm = confirm;
      // confirm must be non-null, because both the message and the title are read from it.
      this.message = confirm.getMessage();
      this.title = confirm.getTitle();
      this.style = new AlertStyle(type, confirm);
   }

   /**
    * Custom Image
    * 
    * @param image
    * @param title
    * @param message
    */
   public AlertPanel(String image, String title, String message) {
      this.type = AlertType.CUSTOM;
      this.message = message;
      this.title = title;
      this.style = new AlertStyle(image);
   }


   public String getMessage() {
      return message;
   }

   @Override
   public IPopupStyle getStyle() {
      return style;
   }

   @Override
   public UIComponent getBody() {
      return label().bold().value(message).build();
   }


   @Override
   public String getIcon() {
      return null;
   }


   @Override
   public String getTitle() {
      // Gives the confirmation's title when built from one, and null for the other constructors.
      if (confirm != null) return confirm.getTitle();
      return null;
   }

   @Override
   public String getId() {
      return "alertPopup";
   }


   @Override
   public void renderStyle(PanelPopup popup) {
      IPopupStyleRenderer renderer = this.style.getRenderer();
      // initialize has to run before applyHeader and applyBody, which render with the popup passed
      // here.
      renderer.initialize(this, getContextPath(), popup);
      renderer.applyHeader();
      renderer.applyBody();
   }

   @Override
   public void closeAsJobSubmitted(String jobName) {
      // Submitting a job simply closes the alert; jobName is not used.
      close();
   }
}
