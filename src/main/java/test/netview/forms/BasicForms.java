/*
 * Builds a "User Registration" page that shows one registration form in four column styles inside
 * a panel stack. A combo box and the stack's selectedPanel are both bound to the selection
 * property, so picking an item shows the form whose id matches it. getView builds the tree once
 * and caches it in root. It loads msg before creating the forms, because getForm passes msg to
 * each form's localization. The builder of the first form is kept in flb, so testAction can later
 * push messages onto that form's fields. myValidator rejects any value that contains "alex" in any
 * letter case.
 */
package test.netview.forms;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.functions.SummarySelectFunction;
import com.obviro.web.component.ifw.html.EnhancedMessages;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Tests the form like rendering capabilities of FormLayoutBuilder
 * Also investigates the enhancements of the message routing for servicing
 * tests.
 */
@Test(name = "Basic Forms")
public class BasicForms implements ITestView, IController {
  static final String MSG_CAT = "test.forms.input";
  /**
   * The EL name used by every EL.get call here and returned by getELName, so all of these must
   * stay the same string.
   */
  static final String CONTROLLER = "basicForms";
  IMessages msg;
  /**
   * Starts as "pnl0", the id getForm gives index 0, so the top-aligned form shows first.
   */
  String selection = "pnl0";

  HtmlPanelGroup root;
  /**
   * Holds the builder of the index-0 form and is set only while getView builds the page, so
   * testAction needs getView to have run first.
   */
  FormLayoutBuilder flb;

  public String getSelection() {
    return selection;
  }

  public void setSelection(String selection) {
    this.selection = selection;
  }

  @Override
  public String getDescription() {
    return "Tests the new Form Layouter and InputGroup components";
  }

  public void testAction(ActionEvent e) {
    // Messages are keyed by field name on the stored builder, so they appear only on the index-0
    // form.
    flb.setInputMessage("password", "Password is not valid");
    flb.setInputMessage("fullname", "Fullname must have a value");
  }

  public BasicForms getter() {
    return this;
  }

  public BasicForms addPeng(boolean t) {
    return this;
  }

  @Override
  public UIComponent getView() {
    // On later calls the cached root is returned, so msg, flb and the forms are created only once
    // per instance.
    if (root == null) {
      final EnhancedMessages msgComp = new EnhancedMessages();
      msgComp.setGrowlEnabled(true);

      // Registration precedes building, so the EL expressions inside the forms resolve CONTROLLER
      // to this object.
      ComponentRegistry.register(CONTROLLER, this);
      msg = MessageFactory.load("localization.test_messages");

      root = (HtmlPanelGroup) Component.panel()
          .add(Component.form()
              .add(Component.panel()
              .add(Component.label().error().value("Select a Style: "))
              .add(getFormSelection()))
              .add(Component.panel().add(Component.text().h2().value("User Registration")))
              .add(msgComp)
              .add(Component.stack().style().width(750).end()
                  .ve("selectedPanel", EL.get(CONTROLLER, "selection"), String.class)
                  .add(getForm(ColumnStyle.TOP_ALIGNED_LABELS, 0))
                  .add(getForm(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM, 3))
                  .add(getForm(ColumnStyle.INLINE_LABELS_LEFT, 1))
                  .add(getForm(ColumnStyle.INLINE_LABELS_RIGHT, 2)))).build();
    }

    return root;
  }

  /**
   * Each item key is a form id, and the value binds to the same selection property as the stack's
   * selectedPanel, so choosing "Inline Right" stores "pnl2" and the stack shows the form built
   * with index 2.
   */
  private UIComponent getFormSelection() {
    return Component.comboSelection("formType")
        .addItem("pnl0", "Top Aligned")
        .addItem("pnl3", "Top Aligned - Hints Bottom")
        .addItem("pnl1", "Inline Left")
        .addItem("pnl2", "Inline Right")
        .ve("value", EL.get(CONTROLLER, "selection"), String.class)
        .partialSubmit(true)
        .build();
  }

  /**
   * Each call builds an independent form with id "pnl" + index and two columns, each 48 percent
   * wide. The two password fields both use fieldsEqual(0), which puts them in the same group.
   */
  private UIComponent getForm(ColumnStyle style, int index) {
    final FormLayoutBuilder b = Component.formLayout()
        .id("pnl" + index)
        .localization(msg, "test.forms.input")
        .highlight()
        .columnStyle(style)
        .column()
        .widthPercent(48)
        .addField(Component.inputText("username").required(true).partialSubmit(true).focus())
        .addField(Component.inputText("password").password().maxLength(10).validate().fieldsEqual(0))
        .addField(Component.inputText("password2").password().maxLength(10).validate().fieldsEqual(0))
        .addField(Component.comboSelection("gender")
            .addItem(1, "Male")
            .addItem(2, "Female"))
        .end()
        .column()
        .widthPercent(48)
        .addField(Component.colorBox("colorswatch")
            .color("#4FFF61", "#F3FF5E", "#78FFFF", "#C9FFE4", "#D52BFF", "#C925AB",
                "#B94F84", "#BFFF75", "#1C14FF", "#49BEE1", "#E3B567", "#999BBC",
                "#FFF32E", "#A1B2C3", "#7B3C8E", "#64B34C", "#3EFBAD", "#3769A2",
                "#CCCCCC", "#21CEFB", "#9BAF36", "#4B1A9C", "#FFFFFF", "#000000")
            .columns(6))
        .addField(Component.colorPicker("colorpicker"))
        .addField(Component.textarea().id("description").rows(4))
        .end()
        .addButton(Component.button().title("Submit"))
        .addButton(Component.button().title("Reset"));

    // Only index 0 gets the "Test Messaging" button wired to testAction, and only its builder is
    // kept in flb.
    if (index == 0) {
      b.addButton(Component.button()
          .title("Test Messaging")
          .actionListener(EL.get(CONTROLLER, "testAction")));
      flb = b;
    }
    return b.build();
  }

  public String getTest() {
    return "Alex Sample";
  }

  /**
   * Returns a combo of equipment summaries only when index is 0 and an authentication exists. The
   * service is obtained with the first authentication in the list. Any other case returns null.
   */
  public AbstractInputBuilder<?> getSummaryField(int index) {

    if (index == 0) {
      IAuthProvider auths = Factory.getInstance(IAuthProvider.class);
      if (auths.hasAuthentication()) {
        IDSIService service = ServiceFactory.get(IDSIService.class, auths.getAuthentication().get(0));
        Map<String, BeanSummary> summaries = service.getAllSummaries("EquipmentManager", 10);
        return Component.comboSelection("test")
            .items(Lists.newArrayList(summaries.values()), SummarySelectFunction.create());

      }
    }
    return null;

  }

  public ValidationResponse myValidator(UIComponent component, Object value) {

    // A null value always passes.
    if (value == null) {
      return ValidationResponse.success();
    } else {
      final String name = String.valueOf(value);
      // The check is a case-insensitive substring test. For example, "Alex Sample" lowercases to
      // "alex sample", where "alex" is found at 0, so it fails. "Bob" gives -1 and passes.
      if (name.toLowerCase().indexOf("alex") > -1) {
        return ValidationResponse.failed("Alex is an invalid name");
      }
      return ValidationResponse.success();
    }
  }

  @Override
  public String getELName() {
    // Must match the name registered in getView and used in every EL.get call.
    return CONTROLLER;
  }
}
