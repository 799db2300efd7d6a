/*
 * Base class for two-pane views: subclasses supply the EL name, the navigation and edit
 * components, and the popup reference. The final getComponent asks for fresh panes on each call,
 * stores them in fields, and lays them out either as a vertical split panel at the subclass's
 * splitter position or as two side-by-side floated panels of 23 and 75 percent width. Both layouts
 * share a fixed outer height and a grey left pane with a 10-pixel right margin.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SplitPanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;

import javax.faces.component.UIComponent;

public abstract class AbstractNavigationView
   implements IAsyncComponent<UIComponent>, IController, IPopupContext 
{
   /**
    * The panes from the last getComponent call; they are null until the first build.
    */
   protected UIComponent navPane;
   protected UIComponent editPane;

   // a key is needed to be able to bind a controller
   @Override
   public abstract String getELName();
   
   // a nav pane component is required
   protected abstract UIComponent getNavPaneComponent();
   
   // an edit pane component is required
   protected abstract UIComponent getEditPaneComponent();
   
   // the split pane layout is enabled by default
   protected boolean isSplitEnabled() {
      return true;
   }
   
   // splitter will be initialized at this position if the split layout is enabled
   protected int getSplitterPosition() {
      // Passed unchanged to the split builder's position and used only when the split layout is
      // enabled.
      return 25;
   }
   
   protected int getLeftPaneWidth() {
      return 250;
   }
   
   @Override
   public abstract void setPopupReference(IPopupPanel<?, ?> popup);
   
   @Override
   public final UIComponent getComponent() {
      // Read once so the pane style and the layout choice below always agree.
      boolean splitEnabled = isSplitEnabled();
      
      navPane = getNavPaneComponent();
      editPane = getEditPaneComponent();
      // Both layouts use the same fixed outer height.
      int leftPaneHeight = 528;
      
      PanelBuilder leftPane;
      // In split mode the left pane fills its side of the splitter; otherwise it is fixed at 23
      // percent and gets a hover highlight.
      if (splitEnabled) {
         leftPane = Component.panel().style()
               .widthPercent(99)
               .heightPercent(99)
               .margin(Corner.LEFT, 0)
               .margin(Corner.RIGHT, 10)
               .floating(FloatType.LEFT)
               .padding(0)
               .bgColor(WebColor.colorOf("#eeeeee"))
               .end();
      } else {
         leftPane = Component.panel()
               .hoverHighlightStyle()
               .style()
               .heightPercent(99)
               .widthPercent(23)
               .margin(Corner.LEFT, 0)
               .margin(Corner.RIGHT, 10)
               .floating(FloatType.LEFT)
               .padding(0)
               .bgColor(WebColor.colorOf("#eeeeee"))
               .end();
      }
      
      if (splitEnabled) {
         // The nav pane is wrapped in the grey left pane as the first half, while the edit pane
         // goes in the second half without a wrapper.
         return Component.panel()
            .autoPanelWidth()
            .style()
               .height(leftPaneHeight)
               .end()
            .add(Component.panelSplit().vertical().style()
                  .widthPercent(100)
                  .heightPercent(99)

                  .end()
                  .position(getSplitterPosition())
                  .first(leftPane.add(navPane).build())
                  .second(editPane)
                  .<UIComponent>build())
            .build();
      } else {

         // Without the split, the two floated panels take 23 and 75 percent, and the left pane's
         // right margin sits in the gap between them.
         return Component.panel()
            .autoPanelWidth()
            .style()
               .height(leftPaneHeight)
               .end()
            .add(leftPane.add(navPane))
            .add(Component.panel()
                  .style()
                     .widthPercent(75)
                     .floating(FloatType.LEFT)
                     .end()
                     .add(editPane))
            .build();
      }
   }
   
   @Override
   public String getLoadingText() {
      // Fixed English text that does not come from a message bundle.
      return "Loading...";
   }
}
