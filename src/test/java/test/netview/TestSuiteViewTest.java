package test.netview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGrid;

import org.apache.commons.io.FileUtils;

import test.netview.grid.BasicGrid;

/**
 * The Test Suite lists every {@code @Test} demo view of test.netview, and opening one shows the
 * component tree its getView builds.
 */
public class TestSuiteViewTest {

	@org.junit.Test
	public void listsEveryDemoViewAndOpensOne() throws Exception {
		// The annotated classes of test.netview, walked on the class path apart from the start-up scan.
		File root = new File(TestSuiteView.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Set<String> annotated = new TreeSet<String>();
		// The walk needs the classes in a directory. From a jar, listFiles gives null and the walk
		// fails.
		collect(new File(root, "test/netview"), root, annotated);
		// An empty walk would let the comparisons below pass with nothing in them.
		assertFalse(annotated.isEmpty());
		// ... one for each source file carrying @Test(...), so none was left out of the build
		assertEquals(countAnnotatedSources(new File("src/main/java/test/netview")), annotated.size());

		Set<String> listed = new TreeSet<String>();
		for (Class<? extends ITestView> type : TestSuiteView.getTestViews()) {
			listed.add(type.getName());
		}
		// The names are compared as sorted sets, so order and duplicates in getTestViews do not
		// matter.
		assertEquals(annotated, listed);

		TestSuiteView suite = new TestSuiteView();
		suite.initDataModel();
		// If BasicGrid is not among the tests, indexOf gives -1.
		UIComponent view = suite.open(suite.tests.indexOf(BasicGrid.class));
		assertNotNull(view);
		assertTrue(suite.getDemoPanel().getChildren().contains(view));
		// panel > grid of one column > grid of the monthly expenses, two cells per row
		UIComponent expenses = view.getChildren().get(0).getChildren().get(0);
		assertEquals(2, ((HtmlPanelGrid) expenses).getColumns());
		assertFalse(expenses.getChildren().isEmpty());
		// An odd count would mean a row with a single cell, since each row has two.
		assertEquals(0, expenses.getChildCount() % 2);
	}

	private static int countAnnotatedSources(File folder) throws IOException {
		int count = 0;
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				count += countAnnotatedSources(file);
			} else if (file.getName().endsWith(".java")
					&& Pattern.compile("@Test\\s*\\(").matcher(FileUtils.readFileToString(file, "UTF-8")).find()) {
				count++;
			}
		}
		return count;
	}

	private static void collect(File folder, File root, Set<String> names) throws ClassNotFoundException {
		for (File file : folder.listFiles()) {
			// The root and its trailing separator are cut off, leaving a path relative to the
			// class path.
			String path = file.getPath().substring(root.getPath().length() + 1);
			if (file.isDirectory()) {
				collect(file, root, names);
			} else if (path.endsWith(".class")) {
				// This drops ".class" (6 characters). For example,
				// "test/netview/grid/BasicGrid.class" gives "test.netview.grid.BasicGrid". Inner
				// classes are loaded too and count only if annotated.
				String name = path.substring(0, path.length() - 6).replace(File.separatorChar, '.');
				// With false, the class is loaded without running its static initializers.
				if (Class.forName(name, false, TestSuiteView.class.getClassLoader()).isAnnotationPresent(Test.class)) {
					names.add(name);
				}
			}
		}
	}
}
