/*
 * Input component for a whiteboard canvas, drawn by the renderer type that each constructor sets.
 * It carries flags a renderer can read (render, undo, text, test), along with the user id and the
 * conference room. It also supplies a JSON string of localized client messages and a queue string
 * read straight from the value binding.
 */
package com.obviro.web.component.whiteboard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.google.gson.JsonObject;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class Canvas extends HtmlInputText {

	public static final String COMPONENT_FAMILY = "com.obviro.faces.Canvas";
	public static final String RENDERER_TYPE = "com.obviro.faces.CanvasRenderer";
	/**
	 * Catalog name passed with keys 1 and 2 when the client messages are built.
	 */
	static final String MSGCAT = "canvas.messages";

	private boolean isRender = true;

	private boolean isUndo;

	private boolean isText = false;
	
	private boolean isTest = false;
	
	private long userId;
	
	private ConferenceRoom room;

	public Canvas() {
		setRendererType(RENDERER_TYPE);
	}

	public Canvas(String id) {
		setId(id);
		setRendererType(RENDERER_TYPE);
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public ConferenceRoom getRoom() {
		return room;
	}

	public void setRoom(ConferenceRoom room) {
		this.room = room;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public String getMessages(){
		IMessages msg = MessageFactory.load( "localization.client_messages");
		// The bundle is reloaded and the JSON rebuilt on each call, and the result is a JSON
		// object string with two properties.
		JsonObject obj = new JsonObject();
		obj.addProperty( "confirmClean", msg.get(MSGCAT, 1));
		obj.addProperty( "undoMax", msg.get(MSGCAT, 2));
		return obj.toString();
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	@Override
	public void setSubmittedValue(Object submittedValue) {
		super.setSubmittedValue(submittedValue);
	}

	@Override
	public Object getValue() {
		return super.getValue();
	}

	public String getQueue() {
		// Reads the value binding directly and ignores any local or submitted value. It returns
		// null when no value expression is set, and the cast fails if the bound value is not a
		// String.
		ValueExpression ve = getValueExpression("value");

		if (ve != null) {
			return (String) ve.getValue(FacesContext.getCurrentInstance()
					.getELContext());
		}
		return null;
	}

	public void push(){
	}

	public boolean isRender() {
		return isRender;
	}

	public void setRender(boolean isRender) {
		this.isRender = isRender;
	}

	public boolean isUndo() {
		return isUndo;
	}

	public void setUndo(boolean isUndo) {
		this.isUndo = isUndo;
	}

	public boolean isText() {
		return isText;
	}

	public void setText(boolean isText) {
		this.isText = isText;
	}
}
