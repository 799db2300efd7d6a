/*
 * Shows an integer spinner stepping by 1 between 25 and 1111, with a text field that displays the
 * same spinnerValue and a checkbox that drives the spinner's readonly attribute. All three bind
 * through EL to this object, which getView registers under CID.
 */
package test.netview.spinner;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

@Test(name = "Spinner")
public class SpinnerTest implements ITestView {
	static final String CID = "SpinnerController";
	/**
	 * Integer rather than int, so it stays null until a value is entered.
	 */
	private Integer spinnerValue;
	/**
	 * Bound to both the checkbox's value and the spinner's readonly attribute.
	 */
	boolean readonly;

	@Override
	public String getDescription() {
		return "Spinner";
	}

	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		// The checkbox uses partial submit, so toggling it sends readonly back without a full form
		// submit.
		return Component.panel()
				.add(Component.label().value("StepFactor=1, Min=25, Max=1111"))
				.add(Component.form()
					.add(Component.panel()
						.add(
							Component.spinner("sp1")
									.stepFactor(1).min(25).max(1111)
									.ve("value", EL.get(CID, "spinnerValue"), Integer.class
							)
							.ve("readonly", EL.get(CID, "readonly"), Boolean.class))
					)
					.add(Component.panel().add(Component.label().value(""))
							.add(Component.text().ve("value", EL.get(CID, "spinnerValue"), Integer.class)))
					.add(Component.panel()
						.add(Component.label().value("Set readonly: "))
						.add(Component
								.checkbox("ckb").ve("value", EL.get(CID, "readonly"), Boolean.class)
								.partialSubmit(true))))
			.build();
	}

	public Integer getSpinnerValue() {
		return spinnerValue;
	}

	public void setSpinnerValue(Integer spinnerValue) {
		this.spinnerValue = spinnerValue;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
