/*
 * Builds a test screen with a whiteboard canvas in a form, tied to a conference room created on
 * each call. init puts an instance of this class into the application map under CID and adds the
 * session to the render group roomId, and the canvas value is bound by an expression built from
 * CID and "data". setData stores non-empty strings and re-renders every session in that group.
 */
package test.netview.whiteboard;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.async.render.SessionRenderer;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A test view for the whiteboard canvas
 */
@Test(name = "Whiteboard")
public class WhiteboardTest implements ITestView {

	final static String CID = "CanvasTest";

	String data;
	String roomId = "testroom";

	@Override
	public String getDescription() {
		// make sure the application-wide "queue" entry exists
		Map<String, Object> appMap = FacesContext.getCurrentInstance()
				.getExternalContext().getApplicationMap();
		// Adds an empty "queue" entry only when it is absent, so an existing value is kept.
		if (!appMap.containsKey("queue")) {
			FacesContext.getCurrentInstance().getExternalContext()
					.getApplicationMap().put("queue", "");
		}
		String output = "Whiteboard \n (Reload page if icons don't show up)";
		return output;
	}

	@Override
	public UIComponent getView() {
		init();
		final ConferenceRoom testRoom = ConferenceRoom.create("testRoom");
		testRoom.setRoomId(1L);

		UIComponent comp = Component
				.panel()
				.add(Component
						.form()
						.add(Component
								.canvas("test")
								.isTest(true)
								.room(testRoom)
								.ve("value",
										EL.get(CID, "data"), String.class)))
				.build();

		return comp;

	}

	/**
	 * called on initial view load
	 */
	public void init() {
		Map<String, Object> appMap = FacesContext.getCurrentInstance()
				.getExternalContext().getApplicationMap();
		// Only the first call stores a bean, so later views share that one instance rather than
		// this one.
		if (!appMap.containsKey(CID)) {
			appMap.put(CID, new WhiteboardTest());
		}
		SessionRenderer.addCurrentSession(roomId);
	}

	/**
	 * Get the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * Receives the data and re-renders
	 */
	public void setData(String data) {
		if (data != null && data.length() > 0) {
			this.data = data;
			SessionRenderer.render(roomId);
		}
	}
}
