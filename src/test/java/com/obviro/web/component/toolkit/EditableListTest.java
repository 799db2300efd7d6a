package com.obviro.web.component.toolkit;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.google.common.collect.Lists;
import com.sun.faces.application.ApplicationAssociate;

import java.util.List;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Test;

/** An editable list bound to a model's list shows that list once its own edit has been saved to the model. */
public class EditableListTest {

    /** The page's bean: the list the editable list is bound to. */
    public static class Names {
        private List<Object> list;
        public List<Object> getList() { return list; }
        public void setList(List<Object> list) { this.list = list; }
    }

    @Test
    public void afterTheModelUpdateTheModelsListIsShown() {
        ComponentTest.TestContext faces = new ComponentTest.TestContext();
        try {
            ApplicationAssociate.getInstance(faces.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
            Names names = new Names();
            faces.getExternalContext().getRequestMap().put("names", names);
            EditableList list = new EditableList();
            list.setId("names");
            list.setValueExpression("value", faces.getApplication().getExpressionFactory()
                .createValueExpression(faces.getELContext(), "#{names.list}", List.class));

            list.setSelectItems(Lists.<Object>newArrayList("a"));
            list.updateModel(faces);
            assertEquals(Lists.newArrayList("a"), names.getList());
            // the page then opens another entry: its model holds another list
            names.setList(Lists.<Object>newArrayList("b"));
            assertEquals(Lists.newArrayList("b"), list.getSelectItems());
        } finally {
            faces.release();
        }
    }
}
