package com.obviro.netview.social.composite;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.Messages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.icesoft.faces.component.panelseries.UISeries;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import java.io.OutputStream;
import java.io.Writer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The colleagues of the conference invitation panel are ticked by their checkboxes, whose ids
 * must name their row from the first row on: an id made before the rows are walked is made
 * anew for each row.
 */
public class FriendSeriesTest {

	private ComponentTest.TestContext context;

	@Before
	public void request() {
		// The stand-alone portal adapter, bound as at start-up.
		AdapterFactory.bind();
		// the application-wide texts, as the start-up registers and binds them
		Registry.register(RegistryType.MESSAGE_BUNDLE, "*", "localization.messages");
		Messages.bind("localization.messages");
		context = new ComponentTest.TestContext() {
			private final UIViewRoot root = new UIViewRoot();

			{
				// A fixed locale, so the view root's locale does not depend on the machine.
				root.setLocale(Locale.ENGLISH);
			}

			public UIViewRoot getViewRoot() {
				return root;
			}

			// components without renderers: client ids as the components make them
			public RenderKit getRenderKit() {
				return new RenderKit() {
					public void addRenderer(String family, String rendererType, Renderer renderer) { }
					public Renderer getRenderer(String family, String rendererType) { return null; }
					public ResponseStateManager getResponseStateManager() { return null; }
					public ResponseWriter createResponseWriter(Writer writer, String contentTypeList, String encoding) { return null; }
					public ResponseStream createResponseStream(OutputStream out) { return null; }
				};
			}
		};
	}

	@After
	public void release() {
		context.release();
	}

	@Test
	public void firstRowCheckboxNamesItsRow() {
		UISeries series = (UISeries) FriendSeries.create("#{friends}", true).getComponent();
		series.setValue(Arrays.asList("a", "b"));
		UIComponent checkbox = find(series, "usCB");
		// An id is asked for before any row is chosen; the ids below must still name their rows.
		checkbox.getClientId(context);

		series.setRowIndex(0);
		// Row 0 must appear in the id even though an id was made before.
		assertEquals("usp:0:usCB", checkbox.getClientId(context));
		series.setRowIndex(1);
		assertEquals("usp:1:usCB", checkbox.getClientId(context));
	}

	/**
	 * Searches depth first through facets and children; the first match wins, and the result is
	 * null when none matches.
	 */
	private static UIComponent find(UIComponent parent, String id) {
		if (id.equals(parent.getId())) {
			return parent;
		}
		for (Iterator<UIComponent> it = parent.getFacetsAndChildren(); it.hasNext();) {
			UIComponent found = find(it.next(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
