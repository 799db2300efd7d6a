package test.netview;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;

import javax.faces.component.UIComponent;

/**
 * Base of the demo views whose content is one component: the view is that component in a form,
 * and the description is the name the view is listed under.
 */
public abstract class AbstractTestView implements ITestView, ICustomComponent<UIComponent> {

	@Override
	public UIComponent getView() {
		// Each call builds a new form around a new component from the subclass.
		return Component.form().add(getComponent()).build();
	}

	@Override
	public String getDescription() {
		Test test = getClass().getAnnotation(Test.class);
		// When the runtime class has no @Test annotation, the description is empty rather than
		// null.
		return test != null ? test.name() : "";
	}
}
