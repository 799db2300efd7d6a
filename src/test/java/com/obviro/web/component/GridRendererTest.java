package com.obviro.web.component;

import static org.junit.Assert.assertEquals;

import com.obviro.web.component.common.GridKey;
import com.obviro.web.component.common.HtmlComponent;
import com.obviro.web.component.common.HtmlRenderer;
import com.obviro.web.component.ifw.ext.GridOption;
import com.obviro.web.component.ifw.ext.GridSettings;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.obviro.web.component.ifw.ext.renderkit.GridRenderer;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;
import com.icesoft.faces.util.DOMUtils;
import com.icesoft.faces.webapp.http.common.Configuration;
import com.icesoft.faces.webapp.http.common.ConfigurationException;
import com.sun.faces.context.ExternalContextImpl;

import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Renders an HtmlPanelGrid through its GridRenderer into the ICEfaces DOM and checks the table: the grid's
 * settings give a cell spanning two columns, a row style and a column alignment.
 */
public class GridRendererTest {

  private FacesContext context;

  @After
  public void release() {
    if (context != null)
      context.release();
  }

  @Test
  public void gridSettingsShapeTheTable() throws Exception {
    Map<String, Renderer> renderers = new HashMap<String, Renderer>();
    renderers.put(HtmlPanelGrid.RENDERER_TYPE, new GridRenderer());
    renderers.put(HtmlComponent.COMPONENT_TYPE, new HtmlRenderer());
    // The constructor makes this context current; release in @After clears it.
    context = new TestContext(renderers);
    // The writer builds a DOM. The serializer does nothing because the test reads the document
    // directly.
    DOMResponseWriter writer = new DOMResponseWriter(null, new DOMSerializer() {
      public void serialize(Document document) {
      }
    }, new NoConfiguration(), new ArrayList<Object>(), new ArrayList<Object>(), null);
    context.setResponseWriter(writer);

    HtmlPanelGrid grid = new HtmlPanelGrid();
    grid.setId("g");
    // With two columns, "a" spanning both fills row 0, so "b" and "c" share row 1.
    grid.setColumns(2);
    GridSettings settings = new GridSettings();
    // Row 0, column 0 spans two columns, so row 0 has a single cell.
    settings.set(GridKey.get(0, 0), GridOption.COLSPAN, 2);
    // Row 1 gets the style; row 0 must stay unstyled.
    settings.set(GridKey.forRow(1), GridOption.ROW_STYLE, "color:red;");
    // Only a cell in column 1 gets the alignment. Row 0 has none, so only "g-1-1" shows it.
    settings.set(GridKey.forCol(1), GridOption.COL_ALIGN, "right");
    grid.setSettings(settings);
    for (String text : new String[] { "a", "b", "c" }) {
      HtmlComponent cell = new HtmlComponent();
      cell.setId(text);
      cell.setTag("span");
      cell.setTextNode(text, false);
      grid.getChildren().add(cell);
    }
    grid.encodeBegin(context);
    grid.encodeChildren(context);
    grid.encodeEnd(context);

    // Matched as exact text, the newline after the first row included. Cell ids read "<grid
    // id>-<row>-<column>", e.g. "g-1-1" for "c".
    assertEquals("<table class=\"icePnlGrd\" id=\"g\"><tbody>"
        + "<tr><td colspan=\"2\" id=\"g-0-0\"><span id=\"a\">a</span></td></tr>\n"
        + "<tr style=\"color:red;\"><td id=\"g-1-0\"><span id=\"b\">b</span></td>"
        + "<td align=\"right\" id=\"g-1-1\"><span id=\"c\">c</span></td></tr></tbody></table>",
        DOMUtils.nodeToString(writer.getDocument().getDocumentElement()));
  }

  /** A servlet API object answering every call with nothing: null, false, 0 or no elements. */
  static Object nothing(Class<?> type) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> r = method.getReturnType();
        // Primitive return types must not get null from a proxy, which would throw
        // NullPointerException.
        if (r == boolean.class)
          return Boolean.FALSE;
        if (r == int.class)
          return Integer.valueOf(0);
        if (r == long.class)
          return Long.valueOf(0);
        // An empty enumeration, so callers that iterate never get null.
        if (r == Enumeration.class)
          return Collections.enumeration(Collections.emptyList());
        return null;
      }
    });
  }

  /** ICEfaces settings with no entries, so every default applies. */
  static class NoConfiguration extends Configuration {
    public String getName() { return "test"; }
    /**
     * Every lookup but getName throws ConfigurationException.
     */
    public Configuration getChild(String name) throws ConfigurationException { throw new ConfigurationException(name); }
    public Configuration[] getChildren(String name) throws ConfigurationException { throw new ConfigurationException(name); }
    public String getAttribute(String name) throws ConfigurationException { throw new ConfigurationException(name); }
    public String getValue() throws ConfigurationException { throw new ConfigurationException("value"); }
  }

  /** The current faces request: its renderers are looked up by renderer type. */
  static class TestContext extends FacesContext {
    /**
     * Built from proxies that answer nothing: attributes set on this request or session are not
     * kept.
     */
    private final ExternalContext external = new ExternalContextImpl((ServletContext) nothing(ServletContext.class),
        (HttpServletRequest) nothing(HttpServletRequest.class), (HttpServletResponse) nothing(HttpServletResponse.class));
    private final RenderKit renderKit;
    private ResponseWriter writer;

    TestContext(final Map<String, Renderer> renderers) {
      renderKit = new RenderKit() {
        // Ignored, so only the map given to the constructor supplies renderers.
        public void addRenderer(String family, String type, Renderer renderer) { }
        // Looked up by renderer type alone; the family is ignored, and an unknown type gives a
        // null renderer.
        public Renderer getRenderer(String family, String type) { return renderers.get(type); }
        public ResponseStateManager getResponseStateManager() { return null; }
        public ResponseWriter createResponseWriter(Writer w, String contentTypes, String encoding) { return null; }
        public ResponseStream createResponseStream(OutputStream out) { return null; }
      };
      // Components reach this context through FacesContext.getCurrentInstance(). release() clears
      // it, which each test does in @After.
      setCurrentInstance(this);
    }

    public ExternalContext getExternalContext() { return external; }
    public RenderKit getRenderKit() { return renderKit; }
    public ResponseWriter getResponseWriter() { return writer; }
    public void setResponseWriter(ResponseWriter writer) { this.writer = writer; }
    public void release() { setCurrentInstance(null); }
    /**
     * Anything rendered here must not need the Application, which is null.
     */
    public Application getApplication() { return null; }
    /**
     * Empty iterators rather than null, so callers can loop over them.
     */
    public Iterator<String> getClientIdsWithMessages() { return Collections.<String>emptyList().iterator(); }
    public FacesMessage.Severity getMaximumSeverity() { return null; }
    public Iterator<FacesMessage> getMessages() { return Collections.<FacesMessage>emptyList().iterator(); }
    public Iterator<FacesMessage> getMessages(String clientId) { return getMessages(); }
    public boolean getRenderResponse() { return true; }
    public boolean getResponseComplete() { return false; }
    public ResponseStream getResponseStream() { return null; }
    public void setResponseStream(ResponseStream stream) { }
    public UIViewRoot getViewRoot() { return null; }
    public void setViewRoot(UIViewRoot root) { }
    public void addMessage(String clientId, FacesMessage message) { }
    public void renderResponse() { }
    public void responseComplete() { }
  }
}
