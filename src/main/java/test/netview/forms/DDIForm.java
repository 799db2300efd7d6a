/*
 * Shows two form presentations fetched from TestService, each in its own tab, rendered by
 * formLayout through EL chains that reach getPresentation and getAbstractPresentation. Next to the
 * first form, a grid binds to the label and current value of each element of that same
 * presentation. The grid shows applied values by re-reading the model rather than keeping copies.
 * resetAction fetches a new FormPresentation, and sourceAction opens a popup with a fixed HTML
 * listing. getView sets service and pc, so both actions depend on it having run.
 */
package test.netview.forms;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvsi.tests.TestService;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "DDI Forms")
public class DDIForm implements ITestView {

  /**
   * The form and the value grid both read this field through "presentation", so replacing it
   * changes what both display.
   */
  FormPresentation fp;
  AbstractPresentation<?> abs;

  TestService service;
  /**
   * Created once by getPopup and reused by sourceAction.
   */
  GenericPopupController<Object> pc;

  static final String CID = "ddiform";

  @Override
  public UIComponent getView() {
    // Registration must precede the EL expressions below, which all resolve CID to this instance.
    ComponentRegistry.register(CID, this);

    // Each getView call fetches both presentations from the service again, replacing any earlier
    // ones.
    service = ServiceFactory.get(TestService.class);
    fp = service.getFormPresentation();
    abs = service.getTabbedPresentation();

    return Component.panel() // Base Form
        .add(getPopup())
        .add(Component.form()
            .add(Component.tabset()
            // FormPresentation
            .add(Component.tab()
                .label("Standard FormPresentation")
                .add(Component.panel()
                    .style().width(850).end()
                    .add(Component.panel()
                        .style().floating(FloatType.LEFT).width(425).end()
                        .add(Component.formLayout(fp, EL.chain(CID,"presentation"))
                            .addButton(Component.button(ButtonType.APPLY))
                            .addButton(Component.button(ButtonType.RESET).actionListener(EL.get(CID, "resetAction")))
                            .addButton(Component.button(ButtonType.APPLY).id("vsrc").title("View Model Source").actionListener(EL.get(CID, "sourceAction")))))
                    .add(Component.panel()
                        .style().floating(FloatType.LEFT).bgColor(WebColor.MINT_GREEN).width(350).heightPercent(100).margin(Corner.LEFT, 10).end()
                        .hoverHighlightStyle()
                        .add(Component.text().h3().value("Applied Values from Model"))
                        .add(getGrid()))))
                  // AbstractPresentation
            .add(Component.tab()
                .label("Tabbed Presentation")
                .add(Component.panel()
                    .style().width(600).end()
                    .add(Component.formLayout(abs, EL.chain(CID,"abstractPresentation")))))))
        .build();

  }

  public void resetAction(ActionEvent event) {
    // Only the reference is swapped, and the EL chains read getPresentation, so the form and grid
    // bind to the new instance. The grid's row count was fixed from the old element count when the
    // view was built.
    fp = service.getFormPresentation();
  }

  public void sourceAction(ActionEvent event) {
    // The popup wraps a 700x400 panel with overflow:auto around a 650x380 white HTML text block
    // holding getSource, so a longer listing scrolls inside the panel.
    pc.display(new AnyPopup<Object>("Model Source", "/images/application/document-view.png",
        Component.panel()
            .size(700, 400).styleCSS("overflow:auto;")
            .add(Component.text().html()
                .style().size(650, 380).bgColor(WebColor.WHITE).end()
                .value(getSource()))
            .<UIComponent>build()));
  }

  /**
   * Each element gets one row of three cells: its label, an empty 25x25 panel, and its value. All
   * three columns are given a height of 35 on every row. Rows address elements by index through
   * EL.listValue, and the element count is read once here at build time.
   */
  private GridBuilder getGrid() {

    final GridBuilder grid = Component.grid().cols(3).colStyle().height(35).onCols(0, 1, 2).forAllRows();

    for (int index = 0; index < fp.getElements().size(); index++) {
      grid.add(Component.label()
          .ve("value", EL.listValue(EL.chain(CID, "presentation", "elements"), index, "label"),
              String.class));
      grid.add(Component.panel().size(25, 25).add(Component.text()));

      // A selection element has its value read through "selectedItem.value" instead of "value".
      // For example, if element 4 is a SELECTION, its third cell binds to
      // elements[4].selectedItem.value.
      final boolean selection = fp.getElements().get(index).getType() == ElementType.SELECTION;

      grid.add(Component.text()
          .ve("value", EL.listValue(EL.chain(CID, "presentation", "elements"), index, (selection ? "selectedItem.value" : "value")),
              String.class));

    }

    return grid;
  }

  private UIComponent getPopup() {
    // The controller is created on the first call with id "fpgpc", and later calls return the
    // component of that same controller.
    if (pc == null) {
      pc = GenericPopupController.create("fpgpc", null);
    }

    return pc.getComponent();
  }

  public FormPresentation getPresentation() {
    return fp;
  }

  public AbstractPresentation<?> getAbstractPresentation() {
    return abs;
  }

  @Override
  public String getDescription() {
    return "The power and simplicity of the FormLayoutBuilder in combination "
        + "with FormFacades which will translate a data type into a pre-built "
        + "form layout out of the box.The form facade must be bound in the Factory "
        + "against the corresponding data type it handles. In this case it's the DDI FormPresentation "
        + "instance";
  }

  /**
   * Returns a fixed text listing inside pre tags, so its line breaks and indentation are kept in
   * the popup. It never reads fp. The escaped "\\d" in the Java literal appears as "\d" in the
   * output.
   */
  private String getSource() {
    final StringBuilder sb = new StringBuilder();

    sb.append("<pre>\n");
    sb.append("FormPresentation fp = new FormPresentation(\"Dynamic Form Options\");\n");
    sb.append("  fp.add().text(\"a1\").label(\"Basic Text\")\n");
    sb.append("          .required(true)\n");
    sb.append("          .value(\"hello world\");\n");

    sb.append("  fp.add().textMulti(\"a2\")\n");
    sb.append("          .label(\"Multi-line Text\")\n");
    sb.append("          .tooltip(\"This is a test tooltip\")\n");
    sb.append("          .value(\"I would like to thank you for testing this form!\");\n");

    sb.append("  fp.add().numeric(\"a3\", Integer.class)\n");
    sb.append("          .label(\"Numeric\")\n");
    sb.append("          .hint(\"between 0-100\")\n");
    sb.append("          .min(0L).max(100L)\n");
    sb.append("          .required(true).value(10);\n");

    sb.append("  fp.add().checkbox(\"a4\").label(\"Checkbox\").value(true);\n");

    sb.append("  fp.add().selection(\"a5\")\n");
    sb.append("          .label(\"Selection\")\n");
    sb.append("          .addItem(\"Option 1\", \"Opt. Value 1\")\n");
    sb.append("          .addItem(\"Option 2\", \"Opt. Value 2\")\n");
    sb.append("          .addItem(\"Option 3\", \"Opt. Value 3\")\n");
    sb.append("          .value(1);\n");

    sb.append("  fp.add().text(\"a6\")\n");
    sb.append("          .label(\"Text (RegExp)\")\n");
    sb.append("          .tooltip(\"SSN format xxx-xx-xxxx, xxxxxxxxx, xxx-xxxxxx; xxxxx-xxxx\")\n");
    sb.append("          .validation(\"^\\d{3}[- ]?\\d{2}[- ]?\\d{4}$\");\n");
    sb.append("  return fp;\n");
    sb.append("</pre>\n");

    return sb.toString();
  }

}
