package com.obviro.netview.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.layout.popup.PanelPopup;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlPanelGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A popup gets a form of its own only where no form encloses its controller's container (the
 * Performance Dashboard's selection sits in the portlet's form; a form inside it is not submitted).
 */
public class GenericPopupControllerTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        // Adapters are bound before the test context is created.
        AdapterFactory.bind();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        // The context is released after each test so it does not stay current for the next one.
        context.release();
    }

    @Test
    public void popupHasAFormOnlyWhereNoneEnclosesIt() {
        GenericPopupController<Object> inForm = GenericPopupController.create("inForm", null);
        // The container is placed in a form before display, because the enclosing form is checked
        // when the popup is displayed.
        new HtmlForm().getChildren().add(inForm.getComponent());
        inForm.display(new Popup());
        // The first child is the popup itself, with no form wrapped around it.
        assertFalse(inForm.getComponent().getChildren().get(0) instanceof UIForm);

        GenericPopupController<Object> alone = GenericPopupController.create("alone", null);
        new HtmlPanelGroup().getChildren().add(alone.getComponent());
        alone.display(new Popup());
        // With no enclosing form, the popup is wrapped in a form of its own.
        assertTrue(alone.getComponent().getChildren().get(0) instanceof UIForm);
    }

    /**
     * A minimal panel: only getComponent returns a component, and everything else is empty or
     * null.
     */
    private static class Popup implements IPopupPanel<Object, PanelPopup> {
        private final PanelPopup panel = new PanelPopup();

        public void initialize(String accessor, IDataSourceHandler<Object> handler) { }
        public PanelPopup getComponent() { return panel; }
        public String getTitle() { return null; }
        public void setTitle(String title) { }
        public String getIcon() { return null; }
        public UIComponent getBody() { return null; }
        public UIComponent getTitleComponent() { return null; }
        public void setVisible(boolean visible) { }
        public void resetToCenterPosition() { }
        public void close() { }
        public void closeAsJobSubmitted(String jobName) { }
        public void registerCloseHook(IPopupCloseHook closeHook) { }
    }
}
