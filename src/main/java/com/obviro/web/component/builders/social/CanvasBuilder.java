/*
 * Builds a whiteboard Canvas input component for a conference room and user, with a test flag.
 * build copies these onto a new Canvas and applies value expressions, with no child or passthrough
 * step.
 */
package com.obviro.web.component.builders.social;

import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.whiteboard.Canvas;

import javax.faces.component.UIComponent;

public class CanvasBuilder extends AbstractInputBuilder<CanvasBuilder> {

    private ConferenceRoom room;
    /**
     * Stays 0 if user is never called, and that 0 is then passed to the canvas.
     */
    private long userId;
    private boolean isTest;

    public CanvasBuilder(String id) {
        this.id = id;
    }

    public CanvasBuilder room(ConferenceRoom room) {
        this.room = room;
        return this;
    }

    public CanvasBuilder user(long userId) {
        this.userId = userId;
        return this;
    }

    public CanvasBuilder isTest(boolean isTest) {
        this.isTest = isTest;
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        Canvas canvas = create(new Canvas());
        canvas.setId(id);
        canvas.setRoom(room);
        canvas.setUserId(userId);
        canvas.setTest(isTest);

        setValueExpressions(canvas);
        return (T) canvas;
    }

    @Override
    public InputType getInputType() {
        // The canvas declares itself to the input framework as a text input.
        return InputType.TEXT;
    }
}
