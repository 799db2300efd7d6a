/*
 * Base class for modal popup panels, where subclasses supply the style and the component id.
 * initialize must come before getComponent, because the accessor becomes the EL path that binds
 * the popup's visible and rendered flags back to this object's visible property. getComponent
 * builds a new PanelPopup each time, applies the optional size, and hands it to a style renderer
 * for the header and body. Hiding the popup through setVisible(false) or a permitted close clears
 * the built popup's children and facets, and an optional close hook can veto close.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.styles.IPopupStyleRenderer;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;

import java.io.Serializable;
import java.util.Formatter;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public abstract class AbstractAnyPopup<T> implements IPopupPanel<T, PanelPopup>, Serializable {
   private static final long serialVersionUID = -5073342519370913601L;
   IDataSourceHandler<T> handler;
   /**
    * The popup most recently built by getComponent; while it is null, resetToCenterPosition and
    * removeReferences do nothing.
    */
   PanelPopup pp;
   /**
    * The EL path under which this object is reachable; it is set by initialize and used in every
    * value expression.
    */
   String accessor;
   boolean visible;
   /**
    * A size of zero or less means no explicit size; see getComponent.
    */
   int height;
   int width;
   boolean draggable = true;
   
   protected String title;
   protected IPopupCloseHook closeHook;
   
   public abstract IPopupStyle getStyle();
   public abstract String getId();
   
   @Override
   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Takes width first, then height, unlike the field order.
    */
   protected void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public void initialize(String accessor,
         IDataSourceHandler<T> handler) {
      this.accessor = accessor;
      this.handler = handler;
   }
   
   public void setDraggable(boolean draggable) {
      this.draggable = draggable;
   }
   
   public boolean isVisible() {
      return visible;
   }
   
   @Override
   public void setVisible(boolean visible) {
      // Hiding through this setter clears the content without consulting the close hook, unlike
      // close.
      this.visible = visible;
      if (!visible) {
         removeReferences();
      }
   }
   
   public IDataSourceHandler<T> getHandler() {
      return handler;
   }
   
   public String getContextPath() {
      return accessor;
   }   

   @Override
   public void resetToCenterPosition() {
      if(pp != null ) {
         pp.resetToCenterPosition();
      }
   }

   
   
   @Override
   public PanelPopup getComponent() {
      // Each call replaces pp, so later centering and clearing act only on the newest popup.
      pp = new PanelPopup();
      pp.setModal(true);
      
      // if the window can't be dragged, we only position it on load - it will stay where
      // it was placed on render, and will not be attached to the mouse
      if (!draggable) {
         pp.setPositionOnLoadOnly(true);
         pp.setAutoCentre(true);
       }
      
      // draggable is expressed as a string (e.g. "false" instead of false)
      pp.setDraggable(draggable + "");

      pp.setClientOnly(true);
      
      // With accessor "a.b" the expression is "#{a.b.visible}", which resolves to isVisible;
      // binding rendered to the same flag means a hidden popup is not rendered at all.
      pp.setValueExpression(
            "visible", 
            ContextUtil.createValueExpression(
                  "#{" + getContextPath() + ".visible}",
                  Boolean.class));
      
      pp.setValueExpression(
            "rendered", 
            ContextUtil.createValueExpression(
                  "#{" + getContextPath() + ".visible}",
                  Boolean.class));
      
      pp.setId(getId());
      
      // For example, width 400 and height 0 give "width: 400px; " only; with both at zero no style
      // is set.
      if (width > 0 || height > 0) {
         Formatter f = new Formatter();
         
         if (width > 0) {
            f.format("width: %dpx; ", width); 
         }
         if (height > 0) {
            f.format("height: %dpx; ", height); 
         }

         // The finally block closes the Formatter even if setStyle throws.
         try {
            pp.setStyle(f.toString());            
         } finally {
            f.close();
         }
      }
      
      renderStyle(pp);
      return pp;
   }
   
   @Override
   public UIComponent getTitleComponent() {
      return null;
   }
   
   public void renderStyle(PanelPopup popup) {
      IPopupStyleRenderer renderer = 
            getStyle() != null ?
                  getStyle().getRenderer() : PopupStyle.DEFAULT.getRenderer();
            
      // The renderer must be initialized with this popup before the header and body are applied.
      renderer.initialize(this, getContextPath(), popup);
      renderer.applyHeader();
      renderer.applyBody();
   }
   
   public void closePopup(ActionEvent event) {
      close();
   }
   
   @Override
   public void close() {
      // When the hook refuses, visible stays true and the popup content is kept.
      if(isClosedPermitted())
      {
	      this.visible = false;
	      removeReferences();
      }
   }
   
   private void removeReferences() {
      if (pp != null) {
         // Only the content is dropped; pp itself is kept, so centering still works until the next
         // build.
         pp.getChildren().clear();
         pp.getFacets().clear();
      }
   }

   @Override
   public void registerCloseHook(IPopupCloseHook closeHook) {
      this.closeHook = closeHook;
   }
   
   protected boolean isClosedPermitted() {
      if (closeHook != null) {
         // The hook is asked again on every close, not only once.
         return closeHook.isClosePermitted();
      } else {
         return true;
      }
   }

}
