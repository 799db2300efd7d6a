/*
 * Builds a test page that shows every ButtonImageType three ways: as a button with a title, as the
 * same button without one, and as the enum name. It ends with a toggled and an untoggled button.
 * Each image button's action listener is an EL expression keyed by CID, which getView registers
 * for this instance. The handler only logs and sleeps.
 */
package test.netview.forms;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "Buttons - Image")
public class StandardImageButtons implements ITestView {

  final static String CID = "devImgTester";

  @Override
  public UIComponent getView() {
    // Registering under CID lets the listener expressions built below reach onButtonClick on this
    // instance.
    ComponentRegistry.register(CID, this);
    return Component.panel().add(Component.form().add(getButtons())).build();
  }

  private UIComponent getButtons() {
    // The grid has three columns, so the three header labels fill one row and each loop pass below
    // adds exactly one row.
    GridBuilder grid = Component.grid().cols(3).colStyle().width(100).on(1).widthPercent(100);
    grid.add(Component.label().value("ICON WITH TEXT"));
    grid.add(Component.label().value("ICON"));
    grid.add(Component.label().value("ENUM"));

    for (ButtonImageType t : ButtonImageType.values()) {
      grid.add(Component.button().image(t).title("Texts").actionListener(EL.get(CID, "onButtonClick"))).add(Component.button().image(t).actionListener(EL.get(CID, "onButtonClick"))).add(Component.text().value("ButtonImageType." + t.toString()));
    }
    // These two buttons take two of the three columns, leaving the third cell of the last row
    // empty.
    grid.add(Component.button().title("toggled").toggle(true));
    grid.add(Component.button().title("untoggled").toggle(false));

    return grid.build();
  }

  public void onButtonClick(ActionEvent e) {
    System.out.println("Button Clicked - sleeping 3 seconds");
    // Sleeps 3000 ms on the thread handling the action; any Throwable from the sleep, such as an
    // interrupt, is ignored so the handler returns normally.
    try {
      Thread.sleep(3000);
    } catch (Throwable t) {
    }
  }

  @Override
  public String getDescription() {
    return "Standard Image based buttons with or without labels";
  }

}
