/*
 * Renders the list of upload entries held in the component's state holder and lets the user delete
 * them. On decode, a "Delete.File" request parameter names an entry. Its file on disk is deleted
 * unless the entry was saved before, and the entry is then dropped from the shared list. On
 * encodeEnd, each entry becomes a nested set of divs whose CSS classes follow its state. Its
 * cancel link either asks the client script to cancel a running upload or posts the "Delete.File"
 * partial submit that decode handles.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.input.FileInputList;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.input.model.InputFileData.State;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class FileInputListRenderer extends DomBasicRenderer {

	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
		
		Map<String,String> params = facesContext.getExternalContext().getRequestParameterMap();
		//Look for the delete file event
		if ( params.containsKey("Delete.File") ) {
			String fileName = params.get("Delete.File");
			FileInputList fileInput  = (FileInputList) uiComponent;
			List<InputFileData> data = fileInput.getStateHolder().getFileModel();
			// The value from InputFileData.get serves only as a key for contains and indexOf; the
			// stored entry is fetched from the list, so the state and file checked are those of
			// the live entry.
			InputFileData d = InputFileData.get(fileName);
			if ( data.contains(d) ) {
				d = data.get(data.indexOf(d));
				// Entries in the SAVED_PREVIOUS state keep their file on disk and only lose their
				// list entry. Any failure from delete is swallowed, so the entry is still removed.
				if ( d.getState() != InputFileData.State.SAVED_PREVIOUS && d.getFile() != null) {
					try {
						d.getFile().delete();
					} catch ( Throwable t ) {
						//do nothing
					}
				}
				// The list is locked while it changes, as the cancel branch in
				// FileMultiInputRenderer.decode does for its removal.
				synchronized (data) {
					data.remove(InputFileData.get(fileName));
				}
			}
		}
	}
	
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {

		FileInputList fileInput  = (FileInputList) uiComponent;
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		// With no template the root is a plain div carrying the component's id, and it is rendered
		// even when there are no entries.
		if ( !domContext.isInitialized() ) { //create the default root elem if no template given
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);
		}
		String clientId = uiComponent.getClientId(facesContext);		
		Element root = (Element) domContext.getRootNode();
		root.setAttribute("style", "clear:both;");

		List<InputFileData> data = fileInput.getStateHolder().getFileModel();
		// An empty or null list leaves the root div with no children.
		if ( data == null || data.size() == 0) return;
		
		String formId = findForm(uiComponent).getClientId(facesContext);
		Iterator<InputFileData> i = data.iterator();
		while(i.hasNext()) {
			InputFileData d = i.next();
			String loadbarColor = "progressBarInProgress";
			String loadColor = "";
			// For example, ERROR gives the container "progressContainer progred" and the bar
			// "progressBarError". States not named here keep the container "progressContainer" and
			// the bar "progressBarInProgress".
			if ( d.getState() == State.ERROR ) {
				loadColor = " progred";
				loadbarColor = "progressBarError";
			}
			else if ( d.getState() == State.COMPLETE ) {
				loadColor = " progblue";
				loadbarColor = "progressBarComplete";
			}
			else if ( d.getState() == State.STARTED ) {
				loadColor = " proggreen";				
			}
			
			// Element ids join the client id, the entry id and a suffix: client id "f" and entry
			// "7" give "f:7", then "f:7:1" up to "f:7:5".
			Element statusFrame = ComponentUtils.createElement(domContext, "div", clientId + ":" + d.getId(), "progressWrapper", root);
			Element statusDiv = ComponentUtils.createElement(domContext, "div", clientId + ":" + d.getId() + ":1", "progressContainer" + loadColor, statusFrame);
			//add the cancel button
			if ( d.getState() == State.STARTED || d.getState() == State.PENDING || d.getState() == State.COMPLETE) {
				Element cancelBtn = ComponentUtils.createElement(domContext, "a", clientId + ":" + d.getId() + ":2", "progressCancel", statusDiv);
				cancelBtn.setAttribute("href", "#");
				// A finished upload is removed through the server so decode can delete its file,
				// while a pending or running one is cancelled on the client only.
				if ( d.getState() == State.COMPLETE ) {
					cancelBtn.setAttribute("onclick", getDeleteTrigger(d.getFilename(), formId));
				}
				else {
					cancelBtn.setAttribute("onclick", "Dorado.IO.Upload.cancelFile('" + escapeJs(d.getId()) + "');");
				}
			}
			//Add the file name
			Element fileName = ComponentUtils.createElement(domContext, "div", clientId + ":" + d.getId() + ":3", "progressName", statusDiv);  
			fileName.appendChild(domContext.createTextNode(d.getFilename()));
			//Add the status text
			Element status = ComponentUtils.createElement(domContext, "div", clientId + ":" + d.getId() + ":4", "progressBarStatus", statusDiv);  
			status.appendChild(domContext.createTextNode(d.getStatusText()));
			//Add the progress bar
			Element progressBar = ComponentUtils.createElement(domContext, "div", clientId + ":" + d.getId() + ":5", loadbarColor, statusDiv);  
			// Only a running upload sets a width; a percent of 42 gives "width:42%". Other states
			// leave the bar to its CSS class.
			if ( d.getState() == State.STARTED ) {
				progressBar.setAttribute("style", "width:" + d.getPercent() + "%");
			}
		}
	}
	private String getDeleteTrigger(String fileName, String formId) {
		String event = "var q = new Ice.Parameter.Query(); q.add('Delete.File','" + escapeJs(fileName) + "');"; 
		// Returning false after the partial submit keeps the "#" href from being followed.
		return String.format("%s iceSubmitPartial(%s,this,event,q); return false;", event, getFormTag(formId));
	}
	//Escapes a value for use inside a single-quoted JavaScript string
	private String escapeJs(String value) {
		if (value == null) return null;
		// Backslashes are doubled first so that the ones added before quotes are not doubled
		// again: a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	private String getFormTag(String formId) {
		return "document.forms['" + formId + "']";
	}
}
