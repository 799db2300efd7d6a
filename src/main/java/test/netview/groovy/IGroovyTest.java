/*
 * Contract that the generated Groovy class implements and the view calls.
 */
package test.netview.groovy;

public interface IGroovyTest {

  boolean isValid(String input);

  String getText();

}
