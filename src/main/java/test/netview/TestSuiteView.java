package test.netview;

import com.obviro.common.binder.Factory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.AppClasses;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * The Test Suite portlet: lists every demo view ({@code @Test}, {@link ITestView}) found by the
 * start-up scan with its description, and shows the chosen one below the list.
 */
public class TestSuiteView implements IPortletView, IController {
	private static final Log LOG = LogFactory.getLog(TestSuiteView.class);
	public static final String PV_KEY = "TestSuite";
	/**
	 * This is the EL name the view registers under; the list links resolve "openAction" on it.
	 */
	static final String CID = "testSuite";
	private static final String PIDX = "testIdx";

	/**
	 * tests and descriptions are parallel lists: descriptions.get(i) belongs to tests.get(i), and
	 * a link's index refers to both.
	 */
	List<Class<? extends ITestView>> tests;
	List<String> descriptions;
	HtmlPanelGroup demoPanel;

	/**
	 * @return the concrete demo view classes found by the scan, by name
	 */
	public static List<Class<? extends ITestView>> getTestViews() {
		List<Class<? extends ITestView>> result = new ArrayList<Class<? extends ITestView>>();
		for (Class<?> type : AppClasses.annotatedWith(Test.class)) {
			// Abstract classes, such as AbstractTestView subclasses left abstract, are skipped,
			// and so is any @Test class that does not implement ITestView.
			if (ITestView.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
				result.add(type.asSubclass(ITestView.class));
			}
		}
		// Sorting by the @Test name, ignoring case, gives the list a fixed order. The index a link
		// sends points into the tests field as it was built.
		Collections.sort(result, new Comparator<Class<?>>() {
			@Override
			public int compare(Class<?> a, Class<?> b) {
				return getName(a).compareToIgnoreCase(getName(b));
			}
		});
		return result;
	}

	public static String getName(Class<?> type) {
		// The class must carry @Test; otherwise getAnnotation returns null and this throws
		// NullPointerException.
		return type.getAnnotation(Test.class).name();
	}

	@Override
	public String getELName() {
		return CID;
	}

	@Override
	public void initialize(String accessor) throws Exception {
		ComponentRegistry.register(getELName(), this);
	}

	@Override
	public void initDataModel() {
		tests = getTestViews();
		descriptions = new ArrayList<String>();
		for (Class<? extends ITestView> type : tests) {
			// Each description needs its own instance. A view that cannot be made is still listed,
			// with the error as its description, so one broken demo does not drop the others from
			// the list.
			try {
				descriptions.add(Factory.getInstance(type).getDescription());
			} catch (Throwable t) {
				LOG.error("Test view " + type.getName() + " cannot be made", t);
				descriptions.add("Unavailable: " + t);
			}
		}
	}

	@Override
	public UIComponent getView() {
		// The links' action resolves through this registration.
		ComponentRegistry.register(getELName(), this);
		// The model is built once, on the first view, and later calls reuse the same lists.
		if (tests == null) {
			initDataModel();
		}
		GridBuilder list = Component.grid().cols(2);
		for (int i = 0; i < tests.size(); i++) {
			// Each link carries its index as the testIdx request parameter, which openAction reads
			// back. The ids tsOpen0, tsOpen1, and so on keep the links distinct.
			list.add(Component.link().id("tsOpen" + i).action(EL.get(CID, "openAction")).paramValue(PIDX, i)
						.add(Component.label().bold().value(getName(tests.get(i)))))
				.add(Component.text().value(descriptions.get(i)));
		}
		// The chosen demo goes outside the list's form: most demos bring a form of their own.
		demoPanel = Component.panel().id("tsDemo").add(Component.text().value("Choose a demo above.")).build();
		return Component.panel()
				.add(Component.form().id("tsForm")
						.add(Component.panel().styleCSS("max-height:300px; overflow:auto; margin-bottom:10px;").add(list)))
				.add(demoPanel)
				.build();
	}

	public void openAction(ActionEvent e) {
		// A missing or non-numeric testIdx throws NumberFormatException, and an index past the
		// list throws IndexOutOfBoundsException.
		open(Integer.parseInt(FacesUtils.getRequestParameter(PIDX)));
	}

	/**
	 * Shows a new instance of the demo at the index of the list, under its name.
	 *
	 * @return the demo's view, or null when it failed (its error is shown instead)
	 */
	public UIComponent open(int index) {
		Class<? extends ITestView> type = tests.get(index);
		UIComponent view = null;
		UIComponent shown;
		try {
			// A fresh instance is made on every open. Any Throwable, errors included, is logged,
			// and its text is shown in place of the demo.
			shown = view = Factory.getInstance(type).getView();
		} catch (Throwable t) {
			LOG.error("Test view " + type.getName() + " failed", t);
			shown = Component.text().value("The demo failed: " + t).build();
		}
		// When open is called before getView, demoPanel is still null, so a bare panel is made to
		// hold the demo.
		if (demoPanel == null) {
			demoPanel = Component.panel().id("tsDemo").build();
		}
		// The children are replaced, so only the last chosen demo shows, headed by its name.
		demoPanel.getChildren().clear();
		demoPanel.getChildren().add(Component.text().h3().value(getName(type)).<UIComponent>build());
		// shown is null only when the demo's getView returned null; then only the heading remains.
		if (shown != null) {
			demoPanel.getChildren().add(shown);
		}
		// This returns view, not shown, so the caller gets null for a failed demo even though an
		// error text is displayed.
		return view;
	}

	public HtmlPanelGroup getDemoPanel() {
		return demoPanel;
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}
}
