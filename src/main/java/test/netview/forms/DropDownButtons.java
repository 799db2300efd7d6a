/*
 * Shows three drop-down buttons and a "Last Action" text inside a five-column grid. Each item's
 * action goes to buttonAction, which stores the first child's "value" attribute and the source
 * component's id in text. The page displays text through EL. Items given the isDisabled expression
 * (bs12 and bs32) get true from it, because it returns true for any id.
 */
package test.netview.forms;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "Buttons - DropDown")
public class DropDownButtons implements ITestView {
  static final String CID = "ddbdemo";
  /**
   * Stays null until the first buttonAction call, so the "Last Action" text starts empty.
   */
  String text;

  @Override
  public UIComponent getView() {
    // Registration comes before building, so the EL.get calls on CID resolve to this instance.
    ComponentRegistry.register(CID, this);

    return Component.panel()
        .add(Component.form()
            .add(Component.grid().cols(5)
                .add(Component.buttonDropDown("b1", "Options")
                    .tooltip("Displays many possible Options")
                    .addItem("bs11", "Test Action", EL.get(CID, "buttonAction"))
                    .addItem("bs12", "Test Disabled Action 2", EL.get(CID, "buttonAction"), EL.get(CID, "isDisabled"))
                    .addItem("bs13", "Test Action 3", EL.get(CID, "buttonAction")))
                // Icon only w/ Items
                .add(Component.buttonDropDown("b2", "/images/gear.png", false)
                    .tooltip("Icon only with Options")
                    .addItem("bs21", "Test Me 1", EL.get(CID, "buttonAction"))
                    .addItem("bs22", "Test Me 2", EL.get(CID, "buttonAction")))
                .add(Component.buttonDropDown("b3", "/images/demo/user.png", true)
                    .tooltip("Border hidden with Options")
                    .addItem("bs31", "Click Me Long 1", EL.get(CID, "buttonAction"), ButtonImageType.CONTACT)
                    .addItem("bs32", "Test Disabled 2", EL.get(CID, "buttonAction"), ButtonImageType.FOLDER_OPEN, EL.get(CID, "isDisabled"))
                    .addItem("bs33", "Click Me 3", EL.get(CID, "buttonAction"), ButtonImageType.LIGHTBULB))
                .add(Component.image()
                    .imagePath("/images/clear.gif")
                    .style()
                    .width(15)
                    .end())
                .add(Component.grid().cols(2)
                    .add(Component.label().value("Last Action: ").noLineHeight())
                    .add(Component.text().ve("value", EL.get(CID, "text"), String.class)))))
        .build();
  }

  public boolean isDisabled(String id) {
    // The id argument is ignored, and the result is true for every item that uses this expression.
    return true;
  }

  public void buttonAction(ActionEvent e) {
    // Reads the "value" attribute of the source component's first child. For example, a value of
    // "Test Action" on component bs11 gives "Test Action, Action ID: bs11". A source component
    // with no children makes get(0) throw IndexOutOfBoundsException.
    text = e.getComponent().getChildren().get(0).getAttributes().get("value") + ", Action ID: "
        + e.getComponent().getId();
  }

  public String getText() {
    return text;
  }

  @Override
  public String getDescription() {
    return "Drop down buttons with nested actions";
  }

}
