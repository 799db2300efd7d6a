/*
 * Builds the markup for a whiteboard component tied to a conference room, and reads drawing or
 * text submissions for that room back in. encodeBegin builds the toolbar, the stacked drawing
 * layers and a hidden text box in the DOM once. On every pass it then reads the first entry of the
 * room's canvas queue, taken from the ICanvasController session keyed by room id, and queues
 * Dorado JavaScript calls that carry it. The component's render flag picks between one full canvas
 * setup and text/path updates, and the flag is cleared after its first use. decode replaces that
 * room queue with posted drawing data, or marks posted text on the component.
 */
package com.obviro.web.component.whiteboard;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.social.conference.ICanvasController;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renders the whiteboard canvas: toolbar, drawing surfaces and text box.
 */
public class CanvasRenderer extends DomBasicRenderer {
  // prefix of the canvas session key per room
  private static final String CACHE_PREFIX = "canvas_room_";
  // form attribute names
  private static final String SUBMITTED_CANVAS_DATA = "canvas_data";
  /**
   * decode checks the data parameter first, so when a request carries both names, the text value
   * is ignored.
   */
  private static final String SUBMITTED_CANVAS_TEXT = "canvas_text";

  /**
   * Runs on each render of the component. The DOM tree is built only while the DOMContext is
   * uninitialized, but the script calls at the end are queued on every pass, so each render sends
   * the room's current first queue entry to the client.
   */
  @Override
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    // Every element id and name below is this client id plus a suffix, so a client id of f:wb
    // gives f:wb_pencil, f:wb_svgdiv and so on; the same client id is also passed to each Dorado
    // call.
    String clientId = component.getClientId(context);
    // The DOMContext is attached to the component, so its initialized state persists across
    // renders and controls whether the tree below is built again.
    DOMContext domContext = DOMContext.attachDOMContext(context, component);
    // get canvas room
    Canvas c = (Canvas) component;
    // A room id of 42 gives the key canvas_room_42. decode builds the identical key, which is how
    // data submitted through decode is read back here.
    String roomKey = CACHE_PREFIX + Long.toString(c.getRoom().getRoomId());

    // Skipping this block once the context is initialized avoids appending a second copy of the
    // toolbar and layers on a re-render.
    if (!domContext.isInitialized()) {
      // The root div wraps the toolbar, the two drawing layers, the text box and the hbox panel;
      // each of them is appended directly to it.
      Element root = domContext.createRootElement("div");
      root.setAttribute("id", clientId + "_wrapper");
      root.setAttribute("name", clientId + "_wrapper");
      root.setAttribute("class", "whiteboardRoot");
      Element toolbar = domContext.createElement("div");
      toolbar.setAttribute("id", clientId + "_toolbar");
      toolbar.setAttribute("name", clientId + "_toolbar");
      toolbar.setAttribute("class", "whiteboardToolBar");
      root.appendChild(toolbar);

      // add toolbar component - pencil/draw button
      Element pencil_btn = domContext.createElement("div");
      pencil_btn.setAttribute("title", "pencil");
      pencil_btn.setAttribute("value", "pencil");
      pencil_btn.setAttribute("id", clientId + "_pencil");
      pencil_btn.setAttribute("name", clientId + "_pencil");
      pencil_btn.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsPencil");
      toolbar.appendChild(pencil_btn);

      // add toolbar eraser button
      Element eraser_btn = domContext.createElement("div");
      eraser_btn.setAttribute("value", "eraser");
      eraser_btn.setAttribute("id", clientId + "_eraser");
      eraser_btn.setAttribute("name", clientId + "_eraser");
      eraser_btn.setAttribute("title", "eraser");
      eraser_btn.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsEraser");
      toolbar.appendChild(eraser_btn);

      // add toolbar colorpicker button
      Element colorpicker = domContext.createElement("div");
      colorpicker.setAttribute("title", "color");
      colorpicker.setAttribute("id", clientId + "_colorpicker");
      colorpicker.setAttribute("name", clientId + "_colorpicker");
      colorpicker.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsColorPicker");
      toolbar.appendChild(colorpicker);

      // add toolbar colorpicker panel
      Element colorpicker_panel = domContext.createElement("div");
      colorpicker_panel.setAttribute("id", clientId + "_colorpicker_panel");
      colorpicker_panel.setAttribute("name", clientId + "_colorpicker_panel");
      colorpicker_panel.setAttribute("class",
          "whiteboardToolBarColorpickerPanel");
      // The color panel starts hidden through an inline display:none; its nine swatches follow as
      // children of the panel, not of the toolbar.
      colorpicker_panel.setAttribute("style", "display: none;");
      toolbar.appendChild(colorpicker_panel);

      // add toolbar colorpicker black color button
      Element color_black = domContext.createElement("div");
      // Each swatch uses the same color word in three places: the id suffix _color_<word>, its
      // title, and its background-color, for example _color_red, red and background-color:red.
      color_black.setAttribute("id", clientId + "_color_black");
      color_black.setAttribute("name", clientId + "_color_black");
      color_black.setAttribute("title", "black");
      color_black.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_black.setAttribute("style", "background-color:black;");
      colorpicker_panel.appendChild(color_black);

      // add toolbar colorpicker red color button
      Element color_red = domContext.createElement("div");
      color_red.setAttribute("id", clientId + "_color_red");
      color_red.setAttribute("name", clientId + "_color_red");
      color_red.setAttribute("title", "red");
      color_red.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_red.setAttribute("style", "background-color:red;");
      colorpicker_panel.appendChild(color_red);

      // add toolbar colorpicker green color button
      Element color_green = domContext.createElement("div");
      color_green.setAttribute("id", clientId + "_color_green");
      color_green.setAttribute("name", clientId + "_color_green");
      color_green.setAttribute("title", "green");
      color_green.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_green.setAttribute("style", "background-color:green;");
      colorpicker_panel.appendChild(color_green);

      // add toolbar colorpicker yellow color button
      Element color_yellow = domContext.createElement("div");
      color_yellow.setAttribute("id", clientId + "_color_yellow");
      color_yellow.setAttribute("name", clientId + "_color_yellow");
      color_yellow.setAttribute("title", "yellow");
      color_yellow.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_yellow.setAttribute("style", "background-color:yellow;");
      colorpicker_panel.appendChild(color_yellow);

      // add toolbar colorpicker blue color button
      Element color_blue = domContext.createElement("div");
      color_blue.setAttribute("id", clientId + "_color_blue");
      color_blue.setAttribute("name", clientId + "_color_blue");
      color_blue.setAttribute("title", "blue");
      color_blue.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_blue.setAttribute("style", "background-color:blue;");
      colorpicker_panel.appendChild(color_blue);

      // add toolbar colorpicker purple color button
      Element color_purple = domContext.createElement("div");
      color_purple.setAttribute("id", clientId + "_color_purple");
      color_purple.setAttribute("name", clientId + "_color_purple");
      color_purple.setAttribute("title", "purple");
      color_purple.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_purple.setAttribute("style", "background-color:purple;");
      colorpicker_panel.appendChild(color_purple);

      // add toolbar colorpicker grey color button
      Element color_grey = domContext.createElement("div");
      color_grey.setAttribute("id", clientId + "_color_grey");
      color_grey.setAttribute("name", clientId + "_color_grey");
      color_grey.setAttribute("title", "grey");
      color_grey.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_grey.setAttribute("style", "background-color:grey;");
      colorpicker_panel.appendChild(color_grey);

      // add toolbar colorpicker orange color button
      Element color_orange = domContext.createElement("div");
      color_orange.setAttribute("id", clientId + "_color_orange");
      color_orange.setAttribute("name", clientId + "_color_orange");
      color_orange.setAttribute("title", "orange");
      color_orange.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_orange.setAttribute("style", "background-color:orange;");
      colorpicker_panel.appendChild(color_orange);

      // add toolbar colorpicker chocolate color button
      Element color_chocolate = domContext.createElement("div");
      color_chocolate.setAttribute("id", clientId + "_color_chocolate");
      color_chocolate.setAttribute("name", clientId + "_color_chocolate");
      color_chocolate.setAttribute("title", "chocolate");
      color_chocolate.setAttribute("class",
          "whiteboardToolBarColorpickerPanelColors");
      color_chocolate.setAttribute("style", "background-color:chocolate;");
      colorpicker_panel.appendChild(color_chocolate);

      // add toolbar linesize button
      Element linesize = domContext.createElement("div");
      linesize.setAttribute("title", "line width");
      linesize.setAttribute("id", clientId + "_linesize");
      linesize.setAttribute("name", clientId + "_linesize");
      linesize.setAttribute("class",
          "whiteboardToolBarLineSize");
      toolbar.appendChild(linesize);
      
      // This hr sits inside the line size button itself and is drawn 2px high, unlike the five
      // sized entries in the panel below.
      Element line_0 = domContext.createElement("hr");
      line_0.setAttribute("id", clientId + "_line_0");
      line_0.setAttribute("style", "height:2px;background-color: black;border:1px solid black;cursor:pointer;");
      linesize.appendChild(line_0);

      // add toolbar linesize panel
      Element linesize_panel = domContext.createElement("div");
      linesize_panel.setAttribute("id", clientId + "_linesize_panel");
      linesize_panel.setAttribute("name", clientId + "_linesize_panel");
      linesize_panel.setAttribute("class", "whiteboardToolBarLineSizePanel");
      // The size panel also starts hidden and sits next to the button in the toolbar.
      linesize_panel.setAttribute("style", "display:none;");
      toolbar.appendChild(linesize_panel);
      
      // Each of the five size entries is an hr wrapped in a 5px-high div; the wrapper margins grow
      // with the size so the thicker lines keep their spacing.
      Element line_div_1 = domContext.createElement("div");
      line_div_1.setAttribute("id", clientId + "_line_div_1");
      line_div_1.setAttribute("style", "height:5px; margin:1px 0 1px 0;");
      linesize_panel.appendChild(line_div_1);

      // add toolbar linesize 1 button
      Element line_1 = domContext.createElement("hr");
      line_1.setAttribute("id", clientId + "_line_1");
      // The sizes rise from here: hr heights 2, 3, 5, 7 and 11 px, with widths 4, 6, 8, 10 and 11
      // px for _line_1 to _line_5.
      line_1.setAttribute("style", "height:2px;background-color: black;cursor:pointer; width: 4px; border-radius: 8px;");
      line_div_1.appendChild(line_1);
      
      Element line_div_2 = domContext.createElement("div");
      line_div_2.setAttribute("id", clientId + "_line_div_2");
      line_div_2.setAttribute("style", "height:5px; margin:1px 0 1px 0");
      linesize_panel.appendChild(line_div_2);

      // add toolbar linesize 2 button
      Element line_2 = domContext.createElement("hr");
      line_2.setAttribute("id", clientId + "_line_2");
      line_2.setAttribute("style", "height:3px;background-color: black;cursor:pointer; width: 6px; border-radius: 8px;");
      line_div_2.appendChild(line_2);
      
      Element line_div_3 = domContext.createElement("div");
      line_div_3.setAttribute("id", clientId + "_line_div_3");
      line_div_3.setAttribute("style", "height:5px; margin:2px 0 4px 0");
      linesize_panel.appendChild(line_div_3);

      // add toolbar linesize 3 button
      Element line_3 = domContext.createElement("hr");
      line_3.setAttribute("id", clientId + "_line_3");
      line_3.setAttribute("style", "height:5px;background-color: black;cursor:pointer; width: 8px; border-radius: 8px;");
      line_div_3.appendChild(line_3);
      
      Element line_div_4 = domContext.createElement("div");
      line_div_4.setAttribute("id", clientId + "_line_div_4");
      line_div_4.setAttribute("style", "height:5px; margin:4px 0 4px 0");
      linesize_panel.appendChild(line_div_4);

      // add toolbar linesize 4 button
      Element line_4 = domContext.createElement("hr");
      line_4.setAttribute("id", clientId + "_line_4");
      line_4.setAttribute("style", "height:7px;background-color: black;cursor:pointer; width: 10px; border-radius: 8px;");
      line_div_4.appendChild(line_4);
      
      Element line_div_5 = domContext.createElement("div");
      line_div_5.setAttribute("id", clientId + "_line_div_5");
      line_div_5.setAttribute("style", "height:5px; margin:8px 0 6px 0");
      linesize_panel.appendChild(line_div_5);

      // add toolbar linesize 5 button
      Element line_5 = domContext.createElement("hr");
      line_5.setAttribute("id", clientId + "_line_5");
      line_5.setAttribute("style", "height:11px;background-color: black;cursor:pointer; width: 11px; border-radius: 8px;");
      line_div_5.appendChild(line_5);

      // undo button (not attached to the toolbar)
      Element undo_btn = domContext.createElement("div");
      undo_btn.setAttribute("title", "undo");
      undo_btn.setAttribute("id", clientId + "_undo");
      undo_btn.setAttribute("name", clientId + "_undo");
      undo_btn.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsUndo");

      // redo button (not attached to the toolbar)
      Element redo_btn = domContext.createElement("div");
      redo_btn.setAttribute("title", "redo");
      redo_btn.setAttribute("id", clientId + "_redo");
      redo_btn.setAttribute("name", clientId + "_redo");
      redo_btn
          .setAttribute("class",
              "whiteboardToolBarButtons whiteboardToolBarButtonsRedo");

      // add toolbar clear all button
      Element clear_btn = domContext.createElement("div");
      clear_btn.setAttribute("title", "clean");
      clear_btn.setAttribute("id", clientId + "_clear");
      clear_btn.setAttribute("name", clientId + "_clear");
      clear_btn
          .setAttribute("class",
              "whiteboardToolBarButtons whiteboardToolBarButtonsClear");
      // Of the buttons built so far after the size panel, only clear is appended; undo and redo
      // are created but not placed in the toolbar.
      toolbar.appendChild(clear_btn);

      // add toolbar text
      Element text = domContext.createElement("div");
      text.setAttribute("id",clientId + "_text");
      text.setAttribute("name", clientId + "_text");
      text.setAttribute("title", "insert text");
      text.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsText");
      toolbar.appendChild(text);

      // add toolbar move
      Element move = domContext.createElement("div");
      move.setAttribute("id",clientId + "_move");
      move.setAttribute("name", clientId + "_move");
      move.setAttribute("title", "move shape");
      move.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsMove");
      toolbar.appendChild(move);
      
      // save button (not attached to the toolbar)
      Element save = domContext.createElement("div");
      // Like undo and redo, save is created here but never appended to the toolbar or the root.
      save.setAttribute("id",clientId + "_save");
      save.setAttribute("name", clientId + "_save");
      save.setAttribute("title", "save");
      save.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsSave");

      // add toolbar shape buttons
      Element shape = domContext.createElement("div");
      shape.setAttribute("id",clientId + "_shapes");
      shape.setAttribute("name", clientId + "_shapes");
      shape.setAttribute("title", "shapes");
      shape.setAttribute("class",
          "whiteboardToolBarButtons whiteboardToolBarButtonsShape");
      // The shapes button is followed by its own panel, which starts hidden and holds three
      // entries.
      toolbar.appendChild(shape);
      
      // add toolbar shape panel
      Element shape_panel = domContext.createElement("div");
      shape_panel.setAttribute("id", clientId + "_shapepanel");
      shape_panel.setAttribute("name", clientId + "_shapepanel");
      shape_panel.setAttribute("class", "whiteboardToolBarShapePanel");
      shape_panel.setAttribute("style", "display:none;");
      toolbar.appendChild(shape_panel);
      
      // add toolbar shape rect
      Element rect = domContext.createElement("div");
      rect.setAttribute("id", clientId + "_rect");
      rect.setAttribute("name", clientId + "_rect");
      rect.setAttribute("title", "rectangle");
      rect.setAttribute("class",
          "whiteboardToolBarShapes");
      // The shape icons are background images loaded from absolute paths under
      // /netview/js/component/assets, so they depend on those files being served at that location.
      rect.setAttribute("style", "background-image:url('/netview/js/component/assets/imgs/canvas/rect.png');");
      shape_panel.appendChild(rect);

      // add toolbar shape circle
      Element circle = domContext.createElement("div");
      // The circle entry uses the suffix _cir, and the entry below uses _arrow even though its
      // title and image are a line.
      circle.setAttribute("id", clientId + "_cir");
      circle.setAttribute("name", clientId + "_cir");
      circle.setAttribute("title", "circle");
      circle.setAttribute("class",
          "whiteboardToolBarShapes");
      circle.setAttribute("style", "background-image:url('/netview/js/component/assets/imgs/canvas/circle.png');");
      shape_panel.appendChild(circle);

      // add toolbar shape arrow
      Element arrow = domContext.createElement("div");
      arrow.setAttribute("id", clientId + "_arrow");
      arrow.setAttribute("name", clientId + "_arrow");
      arrow.setAttribute("title", "line");
      arrow.setAttribute("class",
          "whiteboardToolBarShapes");
      arrow.setAttribute("style", "background-image:url('/netview/js/component/assets/imgs/canvas/line.png');");
      shape_panel.appendChild(arrow);

      // add toolbar delete shape button
      Element del = domContext.createElement("div");
      del.setAttribute("id", clientId + "_del");
      del.setAttribute("name", clientId + "_del");
      del.setAttribute("title", "remove text or shape");
      del.setAttribute("class","whiteboardToolBarButtons whiteboardToolBarButtonsDel");
      toolbar.appendChild(del);

      // add toolbar help button
      Element help = domContext.createElement("div");
      help.setAttribute("id", clientId + "_help");
      help.setAttribute("name", clientId + "_help");
      help.setAttribute("title", "help");
      help.setAttribute("class","whiteboardToolBarButtons whiteboardToolBarButtonsHelp");
      toolbar.appendChild(help);
      
      // add svg canvas
      Element svgdiv = domContext.createElement("div");
      // svgdiv and paperdiv share the same 553x410 size, absolute position and 35px top margin, so
      // they overlap exactly; svgdiv's z-index of 2 puts it above paperdiv's z-index of 1.
      svgdiv.setAttribute("id", clientId + "_svgdiv");
      svgdiv.setAttribute("name", clientId + "_svgdiv");
      svgdiv.setAttribute("style",
          "width: 553px; height: 410px; border: 1px solid #C3D9FF; position: absolute;margin: 35px auto auto auto; z-index:2;");
      root.appendChild(svgdiv);

      // add paper canvas
      Element paperdiv = domContext.createElement("div");
      paperdiv.setAttribute("id", clientId + "_paper");
      paperdiv.setAttribute("name", clientId + "_paper");
      paperdiv.setAttribute("style",
          "width: 553px; height: 410px; border: 1px solid #C3D9FF; position: absolute;margin: 35px auto auto auto; z-index:1;");
      root.appendChild(paperdiv);

      // add textbox_div
      Element textbox_div = domContext.createElement("div");
      textbox_div.setAttribute("id", clientId + "_textbox_div");
      textbox_div.setAttribute("name", clientId + "_textbox_div");
      // The text box wrapper sits above both drawing layers (z-index 3) and starts hidden and half
      // transparent.
      textbox_div.setAttribute("style", "position:absolute;display:none;background-color:transparent;border-radius:5px;z-index:3;opacity:0.5;");
      root.appendChild(textbox_div);
      
      // add textbox
      Element textbox = domContext.createElement("input");
      textbox.setAttribute("id", clientId + "_textbox");
      textbox.setAttribute("name", clientId + "_textbox");
      textbox.setAttribute("style", "font-family: Comic Sans MS;border-radius:5px;");
      textbox_div.appendChild(textbox);
      
      //add h box
      Element hbox = domContext.createElement("div");
      hbox.setAttribute("id", clientId + "_hbox");
      hbox.setAttribute("name", clientId + "_hbox");
      // The hbox is a fixed 200x350 yellow panel at z-index 8, above every other layer, offset
      // 100px from the left, and hidden at first.
      hbox.setAttribute("style", "width:200px;height:350px;border:1px solid #C3D9FF;position:absolute;margin:35px auto auto 100px; z-index:8;background-color:#f7ffa3;display:none;");
      root.appendChild(hbox);
    }

    // populate the canvas data stored for the room
    List<String> canvasQueue = Factory
        .getInstance(ICanvasController.class).getSession(roomKey)
        .getCanvasQueue();
    
    // Only the first queue entry is used. decode clears the queue before adding, so after a data
    // submission this entry is the latest drawing.
    Iterator<String> queueIterator = canvasQueue.iterator();
    // get first queue entry
    String data = null;
    // With an empty queue, data stays null, and escapeJs then turns it into the four-letter text
    // null inside the script call.
    if (queueIterator.hasNext()) {
      data = queueIterator.next();
    }
    // The render flag chooses between a full canvas setup and updates to a canvas that is already
    // set up.
    if (c.isRender()) {
      // The full setup passes the client id, the room's stored drawing and the session id, each
      // wrapped in single quotes, so the values placed inside are passed through escapeJs.
      JavascriptContext.addJavascriptCall(context,
          "Dorado.svgCanvas('" + clientId + "', '" + escapeJs(data) + "', '"
              + NVManager.getSessionId() + "');");
      // Clearing the flag means that every later render of this component takes the update branch
      // below until the flag is set again.
      c.setRender(false);
    } else {
      // The text update sends the component's own queue value, not the room queue read above. Both
      // update calls are queued in this order, text before path.
      JavascriptContext.addJavascriptCall(context,
          "Dorado.updateSVGCanvasText('" + clientId + "', '" + escapeJs(c.getQueue()) + "', '" + NVManager.getSessionId()
          + "');");
      // The path update sends the same first room-queue entry that the full setup would have sent.
      JavascriptContext.addJavascriptCall(context,
          "Dorado.updateSVGCanvasPath('" + clientId + "', '" + escapeJs(data) + "', '" + NVManager.getSessionId()
          + "');");
    }
  }

  // escapes a value for use inside a single-quoted JavaScript string literal
  private static String escapeJs(Object value) {
    // String.valueOf on an Object turns null into the text null, so the loop below never sees a
    // null value.
    String s = String.valueOf(value);
    // The input length is only a starting capacity; the builder grows whenever an escaped
    // character adds extra output.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        // Backslashes are doubled first in meaning, not in order, because each character is
        // handled on its own. Without this, an input backslash could combine with the next
        // character, for example an input \' would then end the literal.
        case '\\':
          sb.append("\\\\");
          break;
        // The calls in encodeBegin wrap every value in single quotes, so an input of it's must
        // become it\'s to stay one literal.
        case '\'':
          sb.append("\\'");
          break;
        // Double quotes are escaped as well, so the result also stays valid inside a double-quoted
        // literal.
        case '"':
          sb.append("\\\"");
          break;
        // A raw line break cannot appear inside a JavaScript string literal, so CR and LF become
        // the two-character escapes \n and \r.
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '<':
          sb.append("\\u003c");
          break;
        // All other characters, including other control characters, are copied as they are.
        default:
          sb.append(ch);
      }
    }
    return sb.toString();
  }

  @Override
  public void decode(FacesContext context, UIComponent component) {
    // decode runs during request handling and builds the same room key as encodeBegin, so data
    // stored here is what the next render reads.
    Canvas c = (Canvas) component;
    String roomKey = CACHE_PREFIX + Long.toString(c.getRoom().getRoomId());   
    // The value is taken from the request parameter map of the current request; the keys checked
    // are the two field constants.
    Map<?, ?> reqMap = context.getExternalContext().getRequestParameterMap();   
    // get data
    if (reqMap.containsKey(SUBMITTED_CANVAS_DATA)) {
      // The posted drawing becomes the component's submitted value and is also stored in the
      // room's canvas session below.
      c.setSubmittedValue(reqMap.get(SUBMITTED_CANVAS_DATA).toString());
      // save scribble data in the room's canvas session
      // clear all previous data
      Factory.getInstance(ICanvasController.class)
        .getSession(roomKey)
        .getCanvasQueue().clear();
            
      // Adding after the clear replaces the room's stored entries with this one submission instead
      // of adding to a history, which is why encodeBegin reads only the first entry.
      Factory.getInstance(ICanvasController.class)
       .getSession(roomKey)
       .getCanvasQueue().add(reqMap.get(SUBMITTED_CANVAS_DATA).toString());
    } else if(reqMap.containsKey(SUBMITTED_CANVAS_TEXT)) {
      // Posted text is only recorded on the component, with its text flag set; the room queue is
      // left as it was.
      c.setSubmittedValue(reqMap.get(SUBMITTED_CANVAS_TEXT).toString());
      c.setText(true);
    }
  }
}
