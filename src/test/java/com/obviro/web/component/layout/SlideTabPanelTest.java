/*
 * Renders a SlideTabPanel whose orientation comes from an EL expression over a request-scoped
 * bean, then checks the order of the first two children of the drawn element. The DOM context
 * supplies the FacesContext and the DOM writer. A view handler and an EL expression factory are
 * installed so that #{layout.orientation} resolves against the Layout bean in the request map.
 * Because the panel sits in form f, its client id is f:tab, and that prefixes each id the test
 * checks.
 */
package com.obviro.web.component.layout;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.layout.domain.Orientation;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.util.DOMUtils;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ViewHandlerImpl;

import javax.faces.component.UIForm;
import javax.faces.component.UIViewRoot;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A sliding tab whose orientation the page binds to its bean is drawn in that orientation.
 */
public class SlideTabPanelTest {

    /** The page's bean: where the tab row goes. */
    public static class Layout {
        /**
         * This value is returned for every evaluation of #{layout.orientation}.
         */
        public Orientation getOrientation() { return Orientation.BOTTOM; }
    }

    private ComponentTest.DomContext context;

    /**
     * Frees the context the test built; the null check skips release when setup failed before
     * context was assigned.
     */
    @After
    public void release() {
        if (context != null)
            context.release();
    }

    @Test
    public void boundOrientationPlacesTheTabRow() throws Exception {
        AdapterFactory.bind();
        SlideTabRenderer renderer = new SlideTabRenderer();
        context = new ComponentTest.DomContext(SlideTabPanel.COMPONENT_FAMILY, SlideTabPanel.COMPONENT_TYPE, renderer);
        context.getApplication().setViewHandler(new ViewHandlerImpl());
        // Setting the expression factory on the associate lets the value expression below be
        // created and evaluated.
        ApplicationAssociate.getInstance(context.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        context.getExternalContext().getRequestMap().put("layout", new Layout());
        UIForm form = new UIForm();
        form.setId("f");
        // The view root gives the form a parent, so the tree has a root when client ids are
        // computed.
        new UIViewRoot().getChildren().add(form);
        SlideTabPanel tab = new SlideTabPanel();
        tab.setId("tab");
        form.getChildren().add(tab);
        // The expected type is Orientation, so the expression yields the bean's enum value rather
        // than text.
        tab.setValueExpression("orientation", context.getApplication().getExpressionFactory()
            .createValueExpression(context.getELContext(), "#{layout.orientation}", Orientation.class));
        DOMResponseWriter writer = context.dom;

        // The outer div gives the document a root element, and the panel's element becomes its
        // first child.
        writer.startElement("div", null);
        renderer.encodeBegin(context, tab);
        writer.endElement("div");

        // at the bottom the content comes first and the tab row after it
        Element root = (Element) writer.getDocument().getDocumentElement().getFirstChild();
        // The serialized element is the failure message, so a wrong order prints the whole drawn
        // markup.
        assertEquals(DOMUtils.nodeToString(root), "f:tab:stChildren", ((Element) root.getFirstChild()).getAttribute("id"));
        assertEquals(DOMUtils.nodeToString(root), "f:tab:stTopPanel", ((Element) root.getChildNodes().item(1)).getAttribute("id"));
    }
}
