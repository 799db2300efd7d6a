/*
 * Renders the sketchpad as a server-side DOM tree: a fixed-size wrapper holding a toolbar of tool
 * buttons with two hidden pop-up panels for colour and line width, a drawing area, and a hidden
 * text input. The tree is built only while its DOMContext is uninitialized. The script call that
 * hands the component's value and client id to Dorado.svgCanvas is queued on every encode. On
 * postback, decode copies the canvas_data request parameter into the component's submitted value,
 * which later renders read back through getValue.
 */
package com.obviro.web.component.sketchpad;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Only encodeBegin and decode are overridden here; everything else comes from the ICEfaces basic
 * DOM renderer it extends.
 */
public class SketchpadRenderer extends DomBasicRenderer {

	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		// The client id prefixes every element id and name below and is also the second argument
		// to the script call, so two sketchpads on one page get distinct ids; renaming a suffix
		// changes an id the page exposes.
		String clientId = component.getClientId(context);
		// attachDOMContext returns the DOM context tied to this component, and its isInitialized
		// flag is what keeps the tree below from being rebuilt on later renders.
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		// Unchecked cast: any component that is not a Sketchpad raises ClassCastException here,
		// before any markup is built.
		Sketchpad pad = (Sketchpad) component;

		// The whole layout is created only on the first render of this context; later encodes keep
		// the existing tree and go straight to the script call after the block.
		if (!domContext.isInitialized()) {

			Element rootElement = domContext.createRootElement("div");
			rootElement.setAttribute("id", clientId + "_wrapper");
			rootElement.setAttribute("name", clientId + "_wrapper");
			// The wrapper is 555 by 445 px and position: relative, so the absolutely placed
			// toolbar, drawing area and text box are positioned against its corner.
			rootElement
					.setAttribute(
							"style",
							"width:555px;height:445px;border:1px solid #C3D9FF; position: relative;");

			Element toolbar = domContext.createElement("div");
			toolbar.setAttribute("id", clientId + "_toolbar");
			toolbar.setAttribute("name", clientId + "_toolbar");
			// 553 px plus a 1 px border on each side gives the wrapper's 555 px; the 35 px height
			// is matched by the drawing area's 35 px top margin.
			toolbar.setAttribute("style", "width: 553px; height: 35px; border: 1px solid #C3D9FF; position: absolute;");
			




			rootElement.appendChild(toolbar);
			
			// Tool buttons are 16 px floated divs laid out in append order: pencil, eraser,
			// colour, line width, undo, redo, clear, text, move and save. Most of them show a
			// background image from a fixed path under /netview.
			Element pencil_btn = domContext.createElement("div");
			pencil_btn.setAttribute("title", "pencil");
			pencil_btn.setAttribute("value", "pencil");
			pencil_btn.setAttribute("id", clientId + "_pencil");
			pencil_btn.setAttribute("name", clientId + "_pencil");
			// The pencil's 15 px left margin starts the row; every later button uses 10 px on the
			// left and all of them use 5 px on the right.
			pencil_btn.setAttribute("style","width:16px;height:16px;background-image:url('/netview/js/component/assets/imgs/canvas/pencil.png');border:0.2px solid grey;margin:8px 5px auto 15px;float:left;box-shadow:1px 1px 1px #666;cursor:pointer;");
			toolbar.appendChild(pencil_btn);
			
			Element eraser_btn = domContext.createElement("div");
			eraser_btn.setAttribute("value", "eraser");
			eraser_btn.setAttribute("id", clientId + "_eraser");
			eraser_btn.setAttribute("name", clientId + "_eraser");
			eraser_btn.setAttribute("title", "eraser");
			eraser_btn.setAttribute("style", "width:16px;height:16px;background-image:url('/netview/js/component/assets/imgs/canvas/eraser.png');border:0.2px solid grey;margin:8px 5px auto 10px;float:left;box-shadow:1px 1px 1px #666;cursor:pointer;");
			toolbar.appendChild(eraser_btn);
			
			// Colour button; clicking target for the swatch panel appended right after it.
			Element colorpicker = domContext.createElement("div");
			colorpicker.setAttribute("title", "color");
			colorpicker.setAttribute("id", clientId + "_colorpicker");
			colorpicker.setAttribute("name", clientId + "_colorpicker");
			colorpicker.setAttribute("style","width:16px;height:16px;background-image:url('/netview/js/component/assets/imgs/canvas/color-swatch.png');border:0.2px solid grey;margin:8px 5px auto 10px;float:left;box-shadow:1px 1px 1px #666;cursor:pointer;border-radius:5px;");
			toolbar.appendChild(colorpicker);
			
			Element colorpicker_panel = domContext.createElement("div");		
			colorpicker_panel.setAttribute("id", clientId + "_colorpicker_panel");
			colorpicker_panel.setAttribute("name", clientId + "_colorpicker_panel");
			// Hidden with display:none and stacked at z-index 26000. The 77 px left margin matches
			// where the colour button starts: 15 + 16 + 5 for the pencil, 10 + 16 + 5 for the
			// eraser, then 10, which is 77 px with borders ignored.
			colorpicker_panel.setAttribute("style","position:absolute; z-index:26000; display:none; background-color:#F0F0F0;border:1px solid silver; margin: 27px auto auto 77px; padding:1px; box-shadow:1px 2px 2px #666; width:19px;border-radius:5px;");
			toolbar.appendChild(colorpicker_panel);
			
			// Nine swatches follow, each 14 px wide with 2 px margins, so each takes 18 px and
			// only one fits per row in the 19 px panel; each title is the colour name and each id
			// suffix is _color_ plus that same name.
			Element color_black= domContext.createElement("div");			
			color_black.setAttribute("id",clientId + "_color_black");
			color_black.setAttribute("name",clientId + "_color_black");
			color_black.setAttribute("title", "black");
			color_black.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:black;border-radius:5px;");
			colorpicker_panel.appendChild(color_black);
			
			Element color_red= domContext.createElement("div");	
			color_red.setAttribute("id",clientId + "_color_red");
			color_red.setAttribute("name",clientId + "_color_red");			
			color_red.setAttribute("title", "red");
			color_red.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:red;border-radius:5px;");			
			colorpicker_panel.appendChild(color_red);
						
			Element color_green= domContext.createElement("div");
			color_green.setAttribute("id",clientId + "_color_green");
			color_green.setAttribute("name",clientId + "_color_green");
			color_green.setAttribute("title", "green");
			color_green.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:green;border-radius:5px;");			
			colorpicker_panel.appendChild(color_green);
			
			Element color_yellow= domContext.createElement("div");
			color_yellow.setAttribute("id",clientId + "_color_yellow");
			color_yellow.setAttribute("name", clientId + "_color_yellow");
			color_yellow.setAttribute("title", "yellow");
			color_yellow.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:yellow;border-radius:5px;");			
			colorpicker_panel.appendChild(color_yellow);
			
			Element color_blue= domContext.createElement("div");
			color_blue.setAttribute("id",clientId + "_color_blue");
			color_blue.setAttribute("name", clientId + "_color_blue");			
			color_blue.setAttribute("title", "blue");
			color_blue.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:blue;border-radius:5px;");			
			colorpicker_panel.appendChild(color_blue);
			
			Element color_purple= domContext.createElement("div");
			color_purple.setAttribute("id",clientId + "_color_purple");
			color_purple.setAttribute("name", clientId + "_color_purple");			
			color_purple.setAttribute("title", "purple");
			color_purple.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:purple;border-radius:5px;");			
			colorpicker_panel.appendChild(color_purple);
				
			Element color_grey= domContext.createElement("div");
			color_grey.setAttribute("id",clientId + "_color_grey");
			color_grey.setAttribute("name", clientId + "_color_grey");			
			color_grey.setAttribute("title", "grey");
			color_grey.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:grey;border-radius:5px;");			
			colorpicker_panel.appendChild(color_grey);
			
			Element color_orange= domContext.createElement("div");
			color_orange.setAttribute("id",clientId + "_color_orange");
			color_orange.setAttribute("name", clientId + "_color_orange");
			color_orange.setAttribute("title", "orange");
			color_orange.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:orange;border-radius:5px;");			
			colorpicker_panel.appendChild(color_orange);
			
			// Last of the nine swatches; adding another only needs the same style with a new
			// colour name.
			Element color_chocolate= domContext.createElement("div");
			color_chocolate.setAttribute("id",clientId + "_color_chocolate");
			color_chocolate.setAttribute("name", clientId + "_color_chocolate");
			color_chocolate.setAttribute("title", "chocolate");
			color_chocolate.setAttribute("style","cursor:pointer; margin:2px; width:14px; height:14px; float:left; background-color:chocolate;border-radius:5px;");			
			colorpicker_panel.appendChild(color_chocolate);
			
			// Line-width button: instead of a background image it holds an hr preview with the
			// suffix _line_0, 2 px high.
			Element linesize = domContext.createElement("div");
			linesize.setAttribute("title", "line width");
			linesize.setAttribute("id", clientId + "_linesize");
			linesize.setAttribute("name", clientId + "_linesize");
			linesize.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;cursor:pointer;border-radius:5px;");
			toolbar.appendChild(linesize);
			
			Element line_0= domContext.createElement("hr");
			line_0.setAttribute("id", clientId + "_line_0");
			line_0.setAttribute("style","height:2px;background-color: black;border:1px solid black;cursor:pointer;");
			linesize.appendChild(line_0);
			  
			Element linesize_panel = domContext.createElement("div");
			linesize_panel.setAttribute("id",clientId + "_linesize_panel");
			linesize_panel.setAttribute("name",clientId + "_linesize_panel");
			// Hidden panel at z-index 16000, below the colour panel's 26000, so the colour panel
			// covers it when both are shown. The 106 px left margin puts it near the line-width
			// button, which starts at about 108 px.
			linesize_panel.setAttribute("style","position:absolute; z-index:16000; display:none; background-color:#F0F0F0;border:1px solid #5761E6; margin:27px auto auto 106px; padding:5px; box-shadow:1px 4px 4px #666; width:10px;border-radius:5px;");
			toolbar.appendChild(linesize_panel);
				
			// Five width choices follow, _line_1 to _line_5, each an hr inside its own 5 px
			// wrapper div. The hr heights grow 2, 3, 5, 7 and 11 px and the widths 4, 6, 8, 10 and
			// 11 px. The wrapper margins widen from 1/1 to 8/6 px, so the thicker lines, which
			// overflow their 5 px wrapper, stay apart.
			Element line_div_1 = domContext.createElement("div");
			line_div_1.setAttribute("id",clientId + "_line_div_1");
			line_div_1.setAttribute("style","height:5px; margin:1px 0 1px 0;");
			linesize_panel.appendChild(line_div_1);
			 
			Element line_1= domContext.createElement("hr");
			line_1.setAttribute("id", clientId + "_line_1");
			line_1.setAttribute("style","height:2px;background-color: black;cursor:pointer; width: 4px; border-radius: 8px;");
			line_div_1.appendChild(line_1);
				 			 
			Element line_div_2 = domContext.createElement("div");
			line_div_2.setAttribute("id",clientId + "_line_div_2");		 
			line_div_2.setAttribute("style","height:5px; margin:1px 0 1px 0");
			linesize_panel.appendChild(line_div_2);
				 
			Element line_2= domContext.createElement("hr");
			line_2.setAttribute("id", clientId + "_line_2");
			line_2.setAttribute("style","height:3px;background-color: black;cursor:pointer; width: 6px; border-radius: 8px;");
			line_div_2.appendChild(line_2);
				 			 
			Element line_div_3 = domContext.createElement("div");
			line_div_3.setAttribute("id",clientId + "_line_div_3");
			line_div_3.setAttribute("style","height:5px; margin:2px 0 4px 0");
			linesize_panel.appendChild(line_div_3);
				 
			Element line_3= domContext.createElement("hr");
			line_3.setAttribute("id", clientId + "_line_3");
			line_3.setAttribute("style","height:5px;background-color: black;cursor:pointer; width: 8px; border-radius: 8px;");
			line_div_3.appendChild(line_3);
				 
			Element line_div_4 = domContext.createElement("div");
			line_div_4.setAttribute("id",clientId + "_line_div_4");
			line_div_4.setAttribute("style","height:5px; margin:4px 0 4px 0");
			linesize_panel.appendChild(line_div_4);
				 
			Element line_4= domContext.createElement("hr");
			line_4.setAttribute("id", clientId + "_line_4");
			line_4.setAttribute("style","height:7px;background-color: black;cursor:pointer; width: 10px; border-radius: 8px;");
			line_div_4.appendChild(line_4);
			 
			Element line_div_5 = domContext.createElement("div");
			line_div_5.setAttribute("id",clientId + "_line_div_5");
			line_div_5.setAttribute("style","height:5px; margin:8px 0 6px 0");
			linesize_panel.appendChild(line_div_5);
				 
			// The largest choice is 11 by 11 px with an 8 px radius, so it is drawn as a rounded
			// dot rather than a bar.
			Element line_5= domContext.createElement("hr");
			line_5.setAttribute("id", clientId + "_line_5");
			line_5.setAttribute("style","height:11px;background-color: black;cursor:pointer; width: 11px; border-radius: 8px;");
			line_div_5.appendChild(line_5);				
			 		 			 
			// Undo, redo, clear, text, move and save buttons differ only in id suffix, title and
			// background image.
			Element undo_btn = domContext.createElement("div");
			undo_btn.setAttribute("title", "undo");
			undo_btn.setAttribute("id", clientId + "_undo");
			undo_btn.setAttribute("name", clientId + "_undo");
			undo_btn.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;background-image:url('/netview/js/component/assets/imgs/canvas/arrow-circle-225-left.png');cursor:pointer;");
			toolbar.appendChild(undo_btn);
			
			Element redo_btn = domContext.createElement("div");
			redo_btn.setAttribute("title", "redo");
			redo_btn.setAttribute("id", clientId + "_redo");
			redo_btn.setAttribute("name", clientId + "_redo");
			redo_btn.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;background-image:url('/netview/js/component/assets/imgs/canvas/arrow-circle-315.png');cursor:pointer;");
			toolbar.appendChild(redo_btn);

			Element clear_btn = domContext.createElement("div");
			clear_btn.setAttribute("title", "clear");
			clear_btn.setAttribute("id", clientId + "_clear");
			clear_btn.setAttribute("name", clientId + "_clear");
			clear_btn.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;background-image:url('/netview/js/component/assets/imgs/canvas/broom.png');cursor:pointer;");
			toolbar.appendChild(clear_btn);
			
			Element text= domContext.createElement("div");
			text.setAttribute("id", clientId + "_text");
			text.setAttribute("name", clientId + "_text");
			text.setAttribute("title", "insert text");
			text.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;background-image:url('/netview/js/component/assets/imgs/canvas/edit.png');cursor:pointer;");
			toolbar.appendChild(text);
			
			Element move = domContext.createElement("div");
			move.setAttribute("id", clientId + "_move");
			move.setAttribute("name", clientId + "_move");
			move.setAttribute("title", "move shape");
			move.setAttribute("style", "width:16px; height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left; box-shadow:1px 1px 1px #666; float:left;background-image:url('/netview/js/component/assets/imgs/canvas/arrow-move.png');cursor:pointer;");
			toolbar.appendChild(move);
					
			Element save = domContext.createElement("div");
			save.setAttribute("id", clientId + "_save");
			save.setAttribute("name", clientId + "_save");
			save.setAttribute("title", "save");
			save.setAttribute("style","width:16px;height:16px;border:0.2px solid grey;margin:8px 5px auto 10px; float:left;box-shadow:1px 1px 1px #666;float:left;box-shadow:1px 1px 1px #666;background-image:url('/netview/js/component/assets/imgs/canvas/disk.png');cursor:pointer;");
			toolbar.appendChild(save);
			
			// Drawing area, 553 by 410 px with a 35 px top margin: it starts just under the 35 px
			// toolbar and ends at 35 + 410 = 445 px, the wrapper's height.
			Element svgdiv = domContext.createElement("div");
			svgdiv.setAttribute("id", clientId + "_svgdiv");
			svgdiv.setAttribute("name", clientId + "_svgdiv");
			svgdiv.setAttribute("style",
					"width: 553px; height: 410px; border: 1px solid #C3D9FF; position: absolute;margin: 35px auto auto auto;");
			rootElement.appendChild(svgdiv);
			
			// Hidden, transparent and absolutely placed on the wrapper rather than the toolbar, so
			// it can be shown over any point of the drawing area; it holds the single text input.
			Element textbox_div = domContext.createElement("div");
			textbox_div.setAttribute("id", clientId + "_textbox_div");
			textbox_div.setAttribute("name", clientId + "_textbox_div");
			textbox_div.setAttribute("style","position:absolute;display:none;background-color:transparent;border-radius:5px;");
			rootElement.appendChild(textbox_div);
			
			// With no type attribute the browser treats this input as a plain text field.
			Element textbox = domContext.createElement("input");
			textbox.setAttribute("id", clientId + "_textbox");
			textbox.setAttribute("name", clientId + "_textbox");
			textbox.setAttribute("style", "font-family: Comic Sans MS;border-radius:5px;");
			textbox_div.appendChild(textbox);
			
		}
		// Runs outside the build block, so it is queued on every encode and the client script
		// receives the current value after each render. The value is escaped because it sits
		// between single quotes in the call text, e.g. it's becomes 'it\'s'. A null value reaches
		// the script as the text null through String.valueOf.
		JavascriptContext.addJavascriptCall(context,"Dorado.svgCanvas('" + escapeJs(pad.getValue()) + "', '"
						+ clientId + "')");

	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(Object value) {
		// Backslashes are doubled first; done later, this step would also double the backslashes
		// the other replacements insert. Raw CR and LF would break the literal, and splitting </
		// keeps a </script> in the value from closing an enclosing script element. Example: a\b'c
		// becomes a\\b\'c.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
	}

	/**
	 * The parameter name is the fixed canvas_data rather than one built from the client id, so
	 * every sketchpad decoded in the same request reads the same value.
	 */
	public void decode(FacesContext context, UIComponent component) {
		// decode client-side values
		Sketchpad s = (Sketchpad) component;
		Map reqMap = context.getExternalContext().getRequestParameterMap();
		// When the parameter is absent, the submitted value is left untouched and nothing new is
		// queued for conversion.
		if (reqMap.containsKey("canvas_data")) {
			// toString stores the parameter as a String; after JSF conversion and validation it
			// becomes the value that encodeBegin reads back through getValue and sends to the
			// script.
			s.setSubmittedValue(reqMap.get("canvas_data").toString());
		}
	}
}
