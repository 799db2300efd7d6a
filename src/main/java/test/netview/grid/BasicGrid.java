/*
 * Lays out mock Person records as a 300-wide, two-column grid of month labels and dollar-prefixed
 * expense values, wrapped in a one-column grid inside a panel.
 */
package test.netview.grid;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.GridBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Person;

@Test(name = "Basic Grid")
public class BasicGrid implements ITestView {

  @Override
  public UIComponent getView() {
    List<Person> people = MockData.mock(Person.class).getCollection();

    GridBuilder gb = Component.grid().width(300).cols(2);
    // Each person adds two cells, which is exactly one row in the two-column grid; an empty list
    // yields a grid with no rows.
    for(Person person: people){
      gb.add(Component.label().value(person.month)).add(Component.text().value("$" + person.expenses));
    }

    return Component.panel().add(Component.grid().cols(1).add(gb)).build();
  }

  @Override
  public String getDescription() {
    return "Simple Grid Test showing a basic grid with 2 columns dynamically populating a list of monthly expenses";
  }

}
