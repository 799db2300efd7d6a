package com.obviro.netview.ui.component.popup.panels;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import java.util.concurrent.Future;

import javax.faces.component.UIComponent;

/** A simple async popup to render a async-enabled component inside of an async view */
public class AsyncPopup extends AbstractPopupPanel implements IAsyncView<Object> {


   private static final long serialVersionUID = 5145175741586786064L;
   HtmlPanelGroup root;
   IAsyncComponent<?> component;
   Future<?> future;
   String icon;
   boolean isLoading;
   Throwable asyncError;

   /**
    * Creates a new async popup panel
    * 
    * @param title
    * @param icon
    * @param component
    */
   public AsyncPopup(String title, String icon, IAsyncComponent<?> component) {
      this.title = title;
      this.icon = icon;
      this.component = component;
      init();
   }

   /**
    * Creates a new async popup panel
    * 
    * @param title
    * @param icon
    * @param component
    */
   public AsyncPopup(String title, String icon, IAsyncComponent<?> component, int width, int height) {
      this.title = title;
      this.icon = icon;
      this.component = component;
      setSize(width, height);
      init();
   }


   @Override
   public String getId() {
      return "asyPP";
   }

   @Override
   public IPopupStyle getStyle() {
      return style;
   }

   @Override
   public UIComponent getBody() {
      // Dragging is turned off while the loading panel is shown and turned back on in renderView.
      if (pp != null && draggable) pp.setDraggable("false");

      root = (HtmlPanelGroup) panel().add(panel().loadingPanel(component.getLoadingText())).build();
      // isLoading is set before the task is submitted, so closing is refused from the start of the
      // load.
      isLoading = true;
      // The loading panel is shown at once, and onAsyncExecute fills in the data model off the
      // request thread.
      future = NVThreadService.asyncSubmit(this, null);
      pp.resetToCenterPosition();
      return root;
   }

   @Override
   public String getIcon() {
      return icon;
   }

   @Override
   public String getTitle() {
      return title;
   }

   void init() {
      // The wrapped component gets a reference to this popup before any body is built, so it can
      // close the popup itself.
      if (component != null && component instanceof IPopupContext) {
         ((IPopupContext) component).setPopupReference(this);
      }
   }

   /**
    * Asynchronous call to initialize the data model of the wrapped component.
    */
   @Override
   public void onAsyncExecute(Object userObject) {
      try {
         component.initDataModel();
         Thread.sleep(10);
      } catch (Throwable t) {
         // this isn't ideal but it doesn't really matter the type of error
         // we can get at this point
         // it just means there might be something wrong on the page and could
         // be nothing
         asyncError = t;
      }
      // This is outside the try, so the loading flag clears even when initDataModel fails.
      isLoading = false;
   }

   /** Fired when the data has been loaded. */
   @Override
   public void renderView(Object userObject) {
      isLoading = false;
      if (asyncError != null) {
         asyncError.printStackTrace();
         Notify.getInstance().error(
                  "An unknown error was caught during the load.  This may/may not affect the current view.  Logging trace in log: "
                           + asyncError.getMessage());
      }

      // The component is built after its data model has loaded, and replaces the loading panel.
      UIComponent cc = component.getComponent();
      root.getChildren().clear();
      root.getChildren().add(cc);
      // The popup is re-centred because the real content can be larger than the loading panel.
      resetToCenterPosition();

      if (pp != null && draggable) pp.setDraggable(draggable + "");
   }

   @Override
   protected boolean isClosedPermitted() {
      // The popup cannot be closed while the load is still running.
      if (isLoading) {
         return false;
      }
      return super.isClosedPermitted();
   }
}
