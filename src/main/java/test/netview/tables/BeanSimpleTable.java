/*
 * Shows a sortable table of mock Person rows with an edit form beneath it. Selecting a row stores
 * that Person in currentEdit; editMode then becomes true, the edit panel renders, and its inputs
 * bind to selection.month, selection.expenses and selection.rent. Those inputs write into the same
 * Person object held in model. Sorting uses this class as the sort provider: currentModelFor
 * supplies the list and valueFor supplies the value for each column.
 */
package test.netview.tables;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Person;

@Test(name = "Simple Table - POJO")
public class BeanSimpleTable 
	implements ITestView, RowSelectionListener, ITableSortProvider<Person> {
	/**
	 * Filled once per instance from MockData; selection indexes and sorting both read this list.
	 */
	List<Person> model = MockData.mock(Person.class).getCollection();
	/**
	 * Null means no row is selected; this is what hides the edit panel.
	 */
	Person currentEdit;
	static final String CID = "beanSTable"; 

	@Override
	public String getDescription() {
		return "A table backed by a List of POJO classes";
	}

	@Override
	public UIComponent getView() {
		return Component.panel()
				.style().width(400).end()
				.add(Component.form()
						.add(Component.panel().add(Component.text().heading().value("Monthly Expenses"))
							.add(getTable()))
						.add(Component.panel().styleCSS("margin-top: 10px;").ve("rendered", EL.get(CID, "editMode"), Boolean.class)
							.add(Component.formLayout().section("Edit Expense:")
								.column()
									.addField("Month", Component.inputText("monthId").ve("value", EL.get(CID, "selection.month"), String.class))
									.addField("Expenses", Component.inputText("expensesId").ve("value", EL.get(CID, "selection.expenses"), Double.class))
									.addField("Rent", Component.inputText("rentId").ve("value", EL.get(CID, "selection.rent"), Double.class))
							.end())
					)
		).build();
	}

	public UIComponent getTable() {
		// getView reaches this method through getTable(), so the registration happens while the
		// view is being built.
		ComponentRegistry.register(CID, this);
		return Component.table()
				.bean("beanTest")
				.rowSelectListener(this)
				.sort(true).sortProvider(this, 1)
				.style(SkinType.DEFAULT)
				.column("month", "Month")
				.column("expenses", "Expenses")
				.column("rent", "Rent")
				.modelEL(EL.get(CID, "model"))
				.build();
	}

	public boolean isEditMode() {
		return currentEdit != null;
	}

	/**
	 * Returns the list element itself, so the edit inputs change the entry in model directly.
	 */
	public Person getSelection() {
		return currentEdit;
	}

	public List<Person> getModel() {
		return model;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// -1 means the selection was cleared; any other value is used directly as an index into
		// model.
		if (e.getSelectedRow() == -1) {
			currentEdit = null;
		} else {
			currentEdit = model.get(e.getSelectedRow());
		}
	}
	
	@Override
	public List<Person> currentModelFor(int sortProviderId) {
		return model;
	}

	@Override
	public Comparable<?> valueFor(Person bean, String columnName) {
		// Column names match those given to column() in getTable; any other name yields null.
		if ("month".equals(columnName)) {
			return bean.getMonth();
		} else if ("expenses".equals(columnName)) {
			return bean.getExpenses();
		} else if ("rent".equals(columnName)) {
			return bean.getRent();
		}
		return null;
	}
}
