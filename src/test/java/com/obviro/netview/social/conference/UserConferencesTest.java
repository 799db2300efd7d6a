package com.obviro.netview.social.conference;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.sun.faces.application.ApplicationAssociate;

import com.icesoft.faces.async.render.RenderManager;

import java.util.Collections;
import java.util.Enumeration;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * The join link of a room in the conferences tab joins that room, even when a room listed above it
 * was removed after the tab was shown.
 */
public class UserConferencesTest {

	@Rule
	public StandInServer server = new StandInServer();

	@Test
	public void theClickedRoomIsJoinedAfterARoomAboveItIsRemoved() {
		ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
		final ServletContext web = (ServletContext) request.getExternalContext().getContext();
		RenderManager.setServletConfig(new ServletConfig() { // ICEfaces' push, as the web app starts it
			public String getServletName() { return "push"; }
			public ServletContext getServletContext() { return web; }
			public String getInitParameter(String name) { return null; }
			public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
		});
		ApplicationAssociate.getInstance(request.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
		ConferenceManager cm = new ConferenceManager();
		request.getExternalContext().getApplicationMap().put("conferenceMgr", cm);
		ConferenceRoom removed = cm.createRoom("Removed", false);
		ConferenceRoom clicked = cm.createRoom("Clicked", false);
		ConferenceRoom below = cm.createRoom("Below", false);
		UserConferences conferences = UserConferences.create("conferences", AdapterFactory.getUser());
		conferences.getPopup();

		// the join link of the second row as the table renders it, clicked after the first room is gone
		request.getExternalContext().getRequestMap().put("dataItem", clicked);
		request.getExternalContext().getRequestMap().put("idx", Collections.singletonMap("index", 1));
		for (UIComponent c : UserConferences.JoinTableActions.getInstance("#{conferences.joinAction}").apply(null).getChildren())
			if (c instanceof UIParameter)
				request.parameters.put(((UIParameter) c).getName(), String.valueOf(((UIParameter) c).getValue()));
		cm.getConferences().remove(removed);
		conferences.joinAction((ActionEvent) null);

		assertEquals(1, clicked.getUserCount());
		assertEquals(0, below.getUserCount());
	}
}
