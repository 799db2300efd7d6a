package com.obviro.web.component;

import static org.junit.Assert.assertEquals;

import com.obviro.web.component.accordion.Accordion;
import com.obviro.web.component.accordion.AccordionItem;
import com.obviro.web.component.accordion.AccordionRenderer;
import com.obviro.web.component.common.HtmlComponent;
import com.obviro.web.component.common.HtmlRenderer;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;
import com.sun.faces.context.ExternalContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An accordion closes what it writes, so the components after it stay inside the element (in a page:
 * the form) that holds it.
 */
public class AccordionRendererTest {

  private FacesContext context;

  @After
  public void release() {
    // Null when the test failed before creating the context.
    if (context != null)
      context.release();
  }

  @Test
  public void componentsAfterTheAccordionStayInItsParent() throws Exception {
    Map<String, Renderer> renderers = new HashMap<String, Renderer>();
    renderers.put(Accordion.RENDERER_TYPE, new AccordionRenderer());
    renderers.put(HtmlComponent.COMPONENT_TYPE, new HtmlRenderer());
    // The accordion asks for its scripts, which ICEfaces keeps in the request and the session.
    final ExternalContext external = new ExternalContextImpl((ServletContext) GridRendererTest.nothing(ServletContext.class),
        (HttpServletRequest) attributes(HttpServletRequest.class, attributes(HttpSession.class, null)),
        (HttpServletResponse) GridRendererTest.nothing(HttpServletResponse.class));
    // The base context's external context keeps nothing. This one keeps request and session
    // attributes, so the scripts the accordion stores can be read back.
    context = new GridRendererTest.TestContext(renderers) {
      public ExternalContext getExternalContext() { return external; }
    };
    Accordion accordion = new Accordion();
    accordion.setId("acc");
    AccordionItem item = new AccordionItem();
    item.set("item1", "First item", null, "First");
    accordion.setItems(Collections.singletonList(item));
    HtmlComponent after = new HtmlComponent();
    after.setId("after");
    after.setTag("span");
    after.setTextNode("after", false);

    // The writer builds a DOM. The serializer does nothing because the test reads the document
    // directly.
    DOMResponseWriter writer = new DOMResponseWriter(null, new DOMSerializer() {
      public void serialize(Document document) {
      }
    }, new GridRendererTest.NoConfiguration(), new ArrayList<Object>(), new ArrayList<Object>(), null);
    context.setResponseWriter(writer);
    // The holder renders its children one after the other, as a form does.
    writer.startElement("div", null);
    writer.writeAttribute("id", "holder", null);
    accordion.encodeBegin(context);
    accordion.encodeEnd(context);
    // The span is encoded while the holder div is still open. If the accordion left an element
    // open, the span would land inside it, not in the holder.
    after.encodeBegin(context);
    after.encodeChildren(context);
    after.encodeEnd(context);
    writer.endElement("div");

    Element holder = writer.getDocument().getDocumentElement();
    assertEquals("holder", holder.getAttribute("id"));
    // The holder's last child must be the span itself. That holds only when the accordion closed
    // every element it opened.
    assertEquals("after", ((Element) holder.getLastChild()).getAttribute("id"));
  }

  /** A servlet API object keeping its attributes in a map; its session is the one given. */
  private static Object attributes(Class<?> type, final Object session) {
    final Map<Object, Object> values = new HashMap<Object, Object>();
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("getAttribute"))
          return values.get(args[0]);
        if (name.equals("setAttribute"))
          return values.put(args[0], args[1]);
        if (name.equals("removeAttribute"))
          return values.remove(args[0]);
        if (name.equals("getSession"))
          return session;
        // A copy of the keys, so removing attributes while enumerating does not disturb the
        // enumeration.
        if (name.equals("getAttributeNames"))
          return Collections.enumeration(new ArrayList<Object>(values.keySet()));
        // A proxy returning null for a primitive return type throws NullPointerException.
        // Booleans, ints and longs therefore get false or zero; other primitive types would still
        // throw.
        return method.getReturnType() == boolean.class ? Boolean.FALSE
            : method.getReturnType() == int.class ? Integer.valueOf(0)
            : method.getReturnType() == long.class ? Long.valueOf(0) : null;
      }
    });
  }
}
