package test.netview;

import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;

/**
 * Registers the Test Suite portlet ({@code Portlets.TEST_SUITE}) under the view key
 * {@link TestSuiteView#PV_KEY}, as summary and as detail (application) view.
 */
@RegistryImport
public class TestSuiteLoader implements IRegistryImporter {

	@Override
	public void register() {
		// Both registrations use the same key and class, so the summary and the detail view show
		// the same list.
		Registry.registerPortletSummary(TestSuiteView.PV_KEY, TestSuiteView.class);
		Registry.registerPortletDetail(TestSuiteView.PV_KEY, TestSuiteView.class);
	}
}
