/*
 * Shows a table whose rows are grouped by family. Each Family becomes a group row holding its name
 * with age "NA", and each Member becomes a child row with name and age. The constructor builds the
 * three-family model, and MemberFunction turns each Family into a group record when the table's
 * data model is set.
 */
package test.netview.grid;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

@Test(name = "Grouped Table")
public class GroupedTable implements ITestView {

  /**
   * Filled once by the constructor; getView passes this same list to the table each time it is
   * called.
   */
  List<Family> model;

  public GroupedTable() {
    initModel();
  }

  private void initModel() {
    model = Lists.newArrayList();
    Family f = new Family("The Millers");
    f.add(new Member("Thomas", 34));
    f.add(new Member("Laura", 29));
    f.add(new Member("Rex", 10));
    f.add(new Member("Molly", 7));
    f.add(new Member("Buddy", 1));
    model.add(f);
    f = new Family("The Dukes");
    f.add(new Member("Molly", 30));
    f.add(new Member("Hank", 44));
    model.add(f);
    f = new Family("The Carters");
    f.add(new Member("Peter", 28));
    f.add(new Member("Nina", 26));
    model.add(f);
  }

  @Override
  public String getDescription() {
    return "A table with expandable groupings";
  }

  @Override
  public UIComponent getView() {
    // The column keys "name" and "age" are the same keys MemberFunction writes into every group
    // and child row map.
    return Component.panel().style().width(400).end().add(Component.form().add(Component.table().group("test").style(SkinType.SIMPLE_CLEAN).column("name", "Name").column("age", "Age").dataModel(model, new MemberFunction(), true))).build();
  }

  static class Family {
    public List<Member> members;
    public String family;

    Family(String family) {
      this.family = family;
    }

    /**
     * The list is created on the first add, so a Family that is never given a member keeps members
     * null.
     */
    void add(Member member) {
      if (members == null) {
        members = Lists.newArrayList();
      }
      members.add(member);
    }

  }

  static class Member {
    public String name;
    public int age;

    Member(String name, int age) {
      this.name = name;
      this.age = age;
    }
  }

  static class MemberFunction implements IGroupRecordFunction<Family, Map<String, String>> {

    @Override
    public TableRecordGroupBean<Map<String, String>> apply(Family family) {
      // This is the parent row for the family: its name goes under "name" and "NA" under "age",
      // since a family has no age of its own.
      TableRecordGroupBean<Map<String, String>> group = new TableRecordGroupBean<Map<String, String>>(false);
      Map<String, String> data = Maps.newHashMap();
      data.put("name", family.family);
      data.put("age", "NA");
      group.setData(data);
      // Iterates members directly, so each Family needs at least one member; every family built in
      // initModel has two or more. Ages become strings, e.g. Thomas with 34 gives "34".
      for (Member member : family.members) {
        Map<String, String> memberMap = Maps.newHashMap();
        memberMap.put("name", member.name);
        memberMap.put("age", member.age + "");
        TableRecordGroup<Map<String, String>> trg = new TableRecordGroup<Map<String, String>>();
        trg.setData(memberMap);
        group.addChild(trg);
      }
      return group;
    }

  }

}
