/*
 * Lets the user edit the bodies of isValid and getText, splices them into a fixed Groovy class
 * template that implements IGroovyTest, and compiles and calls that class on each button press.
 * The constructor registers the instance under CID. The editors, input field, source view and
 * output area bind to its fields and getters through that key. Each action builds the source from
 * validCode and textCode, loads it through GroovyFactory, and writes the return value or the error
 * message into execResults for the read-only output area.
 */
package test.netview.groovy;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "Dynamic Groovy Runtime")
public class Groovy implements ITestView {

  /**
   * Built once at class initialisation. The declaration strings below are compile-time constants,
   * so getFormatter reads their values even though they are declared after this field. If any of
   * them stopped being constant, the template would contain "null" in its place.
   */
  private static final String GROOVY_FORMAT = getFormatter();
  private static final String CID = "grvyTestCntrl";
  public String textCode = "return \"Hello World!\"";
  /**
   * Groovy's ==~ is an exact regex match, so with the default input "dorado" isValid returns true.
   */
  public String validCode = "return input ==~ /dorado/";
  public String execResults;
  private String validInputText = "dorado";
  private static final String CLASS_DECL = "public class GroovyTest implements IGroovyTest {";
  private static final String ISVALID_DECL = "public boolean isValid(String input) {";
  private static final String GETTEXT_DECL = "public String getText() {";
  private static final String RBRACE = "}";

  public Groovy() {
    ComponentRegistry.register(CID, this);
  }

  @Override
  public UIComponent getView() {
    return Component
        .panel()
        .size(700, 600)
        .add(
            Component
                .form()
                .add(
                    Component.tabset().add(Component.tab().label("Groovy Editor").add(getGroovyEditor()))
                        .add(Component.tab().label("Groovy Class View").add(getGroovyView())))
                .add(Component.panel().hoverHighlightStyle().add(Component.text().heading().value("Groovy Execution"))
                    .add(getGroovyForm()))
                .add(
                    Component.panel().hoverHighlightStyle().style().margin(Corner.TOP, 5).end()
                        .add(Component.text().heading().value("Groovy Execution Output"))
                        .add(Component.textarea().styleCSS("width:500px;height:30px;font-size:12px;font-family: monospace, \"Courier New\";color:black;").ve("value", EL.field(CID, "execResults"), String.class).readonly(true)))
                .add(Component.anchor().value("http://groovy.codehaus.org/Differences+from+Java").target("_blank").add(Component.label().value("=> Differences between Groovy and Java").styleCSS("color:blue;")))).build();
  }

  public UIComponent getGroovyEditor() {
    // Shows the fixed declaration lines as labels around two editors, so only the method bodies
    // can be edited, matching the template that getSource fills.
    return Component
        .panel()
        .style().height(250).end()
        .add(Component.label().value(CLASS_DECL))
        .add(Component.panel().size(600, 0))
        .add(
            Component.panel().style().margin(Corner.LEFT, 20).end().add(Component.label().value(ISVALID_DECL))
                .add(Component.inputEditor().size(612, 70).indent(10).toolbar(false).langSyntax(SyntaxMode.GROOVY).ve("value", EL.field(CID, "validCode"), String.class))
                .add(Component.label().value(RBRACE))).add(Component.panel().style().margin(Corner.LEFT, 20).end().add(Component.label().value(GETTEXT_DECL)).add(Component.inputEditor().size(612, 70).indent(10).toolbar(false).langSyntax(SyntaxMode.GROOVY).ve("value", EL.field(CID, "textCode"), String.class))
            .add(Component.label().value(RBRACE)))
        .build();
  }

  public UIComponent getGroovyView() {
    return Component.panel().styleCSS("height:250px;").add(Component.inputEditor().toolbar(true).readonly(true).langSyntax(SyntaxMode.GROOVY).size(500, 200).ve("value", EL.get(CID, "source"), String.class)).build();
  }

  public UIComponent getGroovyForm() {
    return Component.formLayout().column().widthPercent(50).addField("Input for IsValid:", Component.inputText("isvid").ve("value", EL.get(CID, "validText"), String.class)).end()
        .addButton(Component.button(ButtonType.APPLY).title("Call isValid()").actionListener(EL.get(CID, "validAction")))
        .addButton(Component.button(ButtonType.EXECUTE).title("Call getText()").actionListener(EL.get(CID, "getTextAction"))).build();
  }

  public void validAction(ActionEvent e) {
    // A fresh class is compiled from the current code on every call. With the defaults,
    // isValid("dorado") yields "true". A compile or runtime failure puts the Throwable's message
    // into execResults instead.
    try {
      IGroovyTest test = GroovyFactory.get(IGroovyTest.class, getSource());
      execResults = test.isValid(getValidText()) + "";
    } catch (Throwable t) {
      execResults = t.getMessage();
    }
  }

  public void getTextAction(ActionEvent e) {
    try {
      IGroovyTest test = GroovyFactory.get(IGroovyTest.class, getSource());
      execResults = test.getText();
    } catch (Throwable t) {
      execResults = t.getMessage();
      t.printStackTrace();
    }
  }

  public String getSource() {
    // The template holds two %s slots in order: the isValid body, then the getText body. The
    // user's code is passed as arguments, not as the format, so any % in it is copied unchanged.
    return String.format(GROOVY_FORMAT, validCode, textCode);
  }

  /**
   * Ignores the value: the source is always derived from validCode and textCode.
   */
  public void setSource(String source) {

  }

  @Override
  public String getDescription() {
    return "Sample Groovy class implementing a Java interface and loaded dynamically on Actions";
  }

  /**
   * Bound as "validText" by the input field; this is the argument passed to isValid.
   */
  public String getValidText() {
    return validInputText;
  }

  public void setValidText(String validInputText) {
    this.validInputText = validInputText;
  }

  public static String getFormatter() {
    // ISVALID_DECL and GETTEXT_DECL are formatted in here, but the two raw "    %s" lines keep
    // their placeholders for getSource to fill later.
    StringBuilder sb = new StringBuilder();
    sb.append("import test.netview.groovy.IGroovyTest;\n");
    sb.append("\n");
    sb.append(CLASS_DECL);
    sb.append("\n");
    sb.append(String.format("  %s\n", ISVALID_DECL));
    sb.append("    %s\n");
    sb.append("  ").append(RBRACE).append("\n");
    sb.append(String.format("  %s\n", GETTEXT_DECL));
    sb.append("    %s\n");
    sb.append("  ").append(RBRACE).append("\n");
    sb.append(RBRACE);
    return sb.toString();
  }

}
