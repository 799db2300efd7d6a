/*
 * Renders the same mock Person list as two styled grids with a red caption between them. The first
 * grid has four columns for month, expenses, rent and utilities, except for one shortened row that
 * is styled separately. The second grid shows month and expenses in two columns with fixed column
 * styling.
 */
package test.netview.grid;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;

import java.util.List;

import javax.faces.component.UIComponent;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Person;

@Test(name = "Enhanced Grid")
public class EnhancedGrid implements ITestView {

  /**
   * Loaded once per instance and read by both grid builders, so both grids show the same records.
   */
  List<Person> people = MockData.mock(Person.class).getCollection();

  @Override
  public String getDescription() {
    return "A set of grids with extended options and styling";
  }

  @Override
  public UIComponent getView() {
    return Component
        .panel()
        .add(
            Component.grid().cols(1).add(buildGrid1()).add(Component.label().color(WebColor.RED).value("Grid #2 Example"))
                .add(buildGrid2())).build();
  }

  private UIComponent buildGrid1() {
    GridBuilder g = Component.grid().style().width(400).end();
    // Row 3 is set up for only two cells: colSpan(2) on columns 0 and 2 makes each cell cover two
    // columns, with lime-green and blue backgrounds. This styling must stay in step with the i !=
    // 3 branch in the loop below.
    g.cols(4).rowStyle().border(Border.DASHED.color(WebColor.BLACK)).on(3).colStyle().width(45).bgColor(WebColor.LIGHTMED_GRAY).on(3).colSpan(2)
        .onCols(0, 2).forRow(3).colStyle().bgColor(WebColor.LIME_GREEN).on(3, 0).colStyle().bgColor(WebColor.DIGG_BLUE).color(WebColor.WHITE).on(3, 2);

    for (int i = 0; i < people.size(); i++) {
      Person p = people.get(i);
      // Person index 3 adds only two cells, month and expenses, which with the row-3 spans fill
      // all four columns (month over 0–1, expenses over 2–3). Every other person adds four cells,
      // one full row. With fewer than four people the short row never occurs.
      if (i != 3) {
        g.add(Component.label().value(p.month)).add(Component.text().value("$" + p.expenses)).add(Component.text().value("$" + p.rent)).add(Component.text().value("$" + p.utilities));
      } else {
        g.add(Component.label().value(p.month)).add(Component.text().value("$" + p.expenses));
      }
    }
    return g.build();
  }

  private UIComponent buildGrid2() {
    GridBuilder g = Component.grid().style().width(300).end();
    g.cols(2).colAlignCenter().on(1).colStyle().bgColor(WebColor.GMAIL_BLUE).on(0).colStyle().width(75).on(1).colStyle().border(Border.SOLID.color(WebColor.DIGG_BLUE))
        .onCols(0, 1).forAllRows();

    for (int i = 0; i < people.size(); i++) {
      Person p = people.get(i);
      g.add(Component.label().value(p.month)).add(Component.text().value("$" + p.expenses));
    }
    return g.build();
  }

}
