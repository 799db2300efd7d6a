/*
 * Drives a client-side file upload widget and keeps the server's list of upload entries in step
 * with it. encodeBegin emits the buttons and status areas, then a script call that creates the
 * widget with an options object naming those element ids. The widget reports progress through
 * requests carrying "Upload.Type" and related parameters. decode maps that number to an EventType
 * and updates the component's state and the shared entry list. On queue cancel or queue completion
 * it also queues a FileActionEvent holding a snapshot of the list. A request without "Upload.Type"
 * drops pending entries before rendering.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.web.component.input.FileMultipleInput;
import com.obviro.web.component.input.FileMultipleInput.EventType;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.input.model.InputFileData.State;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.faces.util.CoreUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class FileMultiInputRenderer extends DomBasicRenderer {

	private static final String P_UPLOAD_TYPE = "Upload.Type";
	private static final String P_FILEID = "Upload.FileId";
	private static final String P_FILENAME = "Upload.Filename";
	private static final String P_PERCENT = "Upload.Percent";
	private static final String P_ERROR = "Upload.Error";
	
	/**
	 * When true, decode prints each upload event with its file name, file id and percent to
	 * standard output.
	 */
	boolean debug = false;
	
	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
		
		Map<String,String> params = facesContext.getExternalContext().getRequestParameterMap();
		//Look for an upload event
		String rawEventType = params.get(P_UPLOAD_TYPE);
		if ( rawEventType != null ) {
			FileMultipleInput fileInput  = (FileMultipleInput) uiComponent;
			EventType type = EventType.typeFor(Integer.parseInt(rawEventType));
			List<InputFileData> data = fileInput.getStateHolder().getFileModel();
			
			if ( debug ) {
				System.out.println(type + ": " + params.get(P_FILENAME) + "," + params.get(P_FILEID) + ",p=" + params.get(P_PERCENT));
			}
			
			// Lookup key for the named file; the branches below fetch the live entry from the list
			// by indexOf.
			InputFileData id = InputFileData.get(params.get(P_FILENAME));
			//Start event, add the file name to the queue.
			if ( type == EventType.QUEUE_ADD ) {
				//Single file mode: delete completed uploads and clear the queue
				if ( !fileInput.isMultiple() && data.size() > 0 ) {
					Iterator<InputFileData> iter = data.iterator();
					while (iter.hasNext()) {
						InputFileData da = iter.next();
						if ( da.getState() == State.COMPLETE ) {
							try {
								da.getFile().delete();
							} catch ( Throwable t ) {
								//do nothing
							}
						}
					} 
					data.clear();
				}
				// A new name is added as PENDING under the client's file id. A name already listed
				// is cancelled on the client, with the id quoted as JSON by Gson, and reported to
				// the user as an error.
				if (!data.contains(id)) {
					fileInput.setState(type);
					data.add(new InputFileData(params.get(P_FILEID), params.get(P_FILENAME), State.PENDING));
				}
				else {
					//Notify the queue that this file should be removed.
					JavascriptContext.addJavascriptCall(facesContext, "Dorado.IO.Upload.cancelFile(" + new Gson().toJson(params.get(P_FILEID)) + ",false);");
					//Add an error message as this file was already added to the queue.
					Notify.getInstance(facesContext).error(params.get(P_FILENAME) + " is already in the upload queue.");
				}
			} 
			// This chain starts a new if, so a QUEUE_ADD event matches none of its branches.
			if ( type == EventType.UPLOADING ) {
				// The component state moves to UPLOADING even when the file is not in the list.
				fileInput.setState(type);
				if (data.contains(id)) {
					//update the state
					id = data.get(data.indexOf(id));
					// Leaves decode altogether, so a late progress callback cannot turn a COMPLETE
					// entry back to STARTED.
					if ( id.getState() == State.COMPLETE ) return; //already complete, do not allow callback to trigger and update again
					id.setState(State.STARTED);
					//Update the percent if provided
					if (params.containsKey(P_PERCENT) ) {
						try {
							// A non-numeric percent keeps the previous value.
							int percent = Integer.parseInt(params.get(P_PERCENT));
							id.setPercent(percent);
						} catch ( NumberFormatException nfe ) {
							//ignore
						}
					}
				}
			}
			else if ( type == EventType.FILE_CANCEL ) {
				// The entry is removed under the list lock; a name that is not in the list changes
				// nothing.
				synchronized (data) {
					data.remove(id);
				}
			}
			else if ( type == EventType.FILE_ERROR ) {
				if (data.contains(id)) {
					id = data.get(data.indexOf(id));
					id.setState(State.ERROR);
					id.setError(params.get(P_ERROR));
				}
			}
			else if ( type == EventType.COMPLETE ) {
				if (data.contains(id)) {
					id = data.get(data.indexOf(id));
					id.setState(State.COMPLETE);
					//Create the file object now
					try {
						// Both paths are mapped under the web root's uploads folder for the
						// current session; a file named report.pdf maps to
						// "/uploads/<session>/report.pdf".
						String uploadDir = CoreUtils.getRealPath(facesContext, "/uploads/" + NVManager.getSessionId());
						String filePath = CoreUtils.getRealPath(facesContext, "/uploads/" + NVManager.getSessionId() + "/"+ id.getFilename());
						// getRealPath can return null, and in that case the entry gets no file.
						if ( filePath != null && uploadDir != null ) {
							File f = new File(filePath);
							// The file is attached only when its canonical path lies inside the
							// session folder, so a name whose path resolves elsewhere, such as
							// "../x", is not linked.
							if ( isWithin(new File(uploadDir), f) ) {
								id.setFile(f);
							}
						}
					} catch (Throwable t) {
						// Any failure leaves the entry COMPLETE but without a file.
						t.printStackTrace();
					}
				}
			}
			else if ( type == EventType.QUEUE_CANCEL ) {
				fileInput.setState(type);
				//Remove all files from the queue except previously saved and completed ones
				Iterator<InputFileData> iter = data.iterator();
				while (iter.hasNext()) {
					InputFileData d = iter.next();
					// Entries saved before or fully uploaded survive a queue cancel; PENDING,
					// STARTED and ERROR entries are removed.
					if ( d.getState() != InputFileData.State.SAVED_PREVIOUS && d.getState() != State.COMPLETE )
						iter.remove();
				}
				// The event carries a copy of the list, so listeners see the entries as they stood
				// at this point.
				fileInput.queueEvent(new FileActionEvent(fileInput, Lists.newArrayList(data), FileActionEvent.Type.QUEUE_CANCELLED));
			} 
			else if ( type == EventType.QUEUE_COMPLETE ) {
				fileInput.setState(type);
				fileInput.queueEvent(new FileActionEvent(fileInput, Lists.newArrayList(data), FileActionEvent.Type.QUEUE_COMPLETE));		
			}
		}
	}

	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {

		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		if ( !domContext.isInitialized() ) { //create the default root elem if no template given
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);
		}
		String clientId = uiComponent.getClientId(facesContext);
		FileMultipleInput fileInput  = (FileMultipleInput) uiComponent;
		// Runs before any markup is built, so pending entries dropped there are absent from this
		// render.
		validateFiles(facesContext, fileInput);

		String progressTargetId = clientId + ":progressDv";
		String spanButtonId = clientId + ":spanBtn";
		String cancelButtonId = clientId + ":cancelBtn";
		String startButtonId = clientId + ":startBtnId";
		String statusId = clientId + ":divStatus";
		String selectId = clientId + ":upbtn";
		Element root = (Element) domContext.getRootNode();

		Element prog = domContext.createElement("div");
		prog.setAttribute("id", progressTargetId);						
		prog.setAttribute("class", "fieldset flash");
		root.appendChild(prog);

		Element btnGrp = domContext.createElement("div");
		btnGrp.setAttribute("id", clientId + ":btnGrp");
		root.appendChild(btnGrp);

		Element spanBtn = domContext.createElement("span");
		spanBtn.setAttribute("id", spanButtonId);
		btnGrp.appendChild(spanBtn);

		Element uploadBtn = domContext.createElement("input");
		uploadBtn.setAttribute("id", selectId);
		uploadBtn.setAttribute("type", "button");
		uploadBtn.setAttribute("value", fileInput.getButtonLabel() != null ? fileInput.getButtonLabel() : fileInput.isMultiple() ? "Select Files" : "Choose File");
		uploadBtn.setAttribute("style", "float:left;");
		btnGrp.appendChild(uploadBtn);

		Element cancelBtn = domContext.createElement("input");
		cancelBtn.setAttribute("id", cancelButtonId);
		cancelBtn.setAttribute("type", "button");
		cancelBtn.setAttribute("value", "Cancel All Uploads");
		// The cancel-all button is visible only while the component state is UPLOADING.
		cancelBtn.setAttribute("style", "float:left; margin-left: 4px;" + (fileInput.getState() != EventType.UPLOADING ? "display:none;" : ""));
		cancelBtn.setAttribute("class", "standardButton");
		cancelBtn.setAttribute("onclick", "Dorado.IO.Upload.cancelQueue('" + clientId + "');");
		btnGrp.appendChild(cancelBtn);

		// With autoStart off, a separate start button is rendered, visible only in the QUEUE_ADD
		// state, that is, after a file was queued.
		if (!fileInput.isAutoStart()) {
			Element startBtn = domContext.createElement("input");
			startBtn.setAttribute("id", startButtonId);
			startBtn.setAttribute("type", "button");
			startBtn.setAttribute("value", "Start Uploads");
			startBtn.setAttribute("style", "float:left; margin-left: 4px; " + (fileInput.getState() == EventType.QUEUE_ADD ? "" :  "display:none;"));
			startBtn.setAttribute("class", "standardButton");
			startBtn.setAttribute("onclick", "Dorado.IO.Upload.startUpload('" + clientId + "');");
			btnGrp.appendChild(startBtn);
		}

		Element status = domContext.createElement("span");
		status.setAttribute("id", statusId);
		status.setAttribute("style", "float:left;");
		btnGrp.appendChild(status);

		JsonObject options = new JsonObject();
		options.addProperty("statusId", statusId);
		options.addProperty("progressTargetId", progressTargetId);
		options.addProperty("cancelButtonId", cancelButtonId);
		options.addProperty("spanButtonId", spanButtonId);
		options.addProperty("startButtonId", startButtonId);
		// maxFiles is 0 in multiple mode and 1 in single mode; "single" repeats the same choice as
		// a boolean.
		options.addProperty("maxFiles", fileInput.isMultiple() ? 0 : 1);
		options.addProperty("autoStart", fileInput.isAutoStart());
		options.addProperty("single",!fileInput.isMultiple());
		options.addProperty("fileTypes", fileInput.getFileTypes());
		options.addProperty("selectId", selectId);
		// Defaults to "500 MB" when the component sets no maximum size.
		options.addProperty("maxsize", fileInput.getMaxFileSize() == null ? "500 MB" : fileInput.getMaxFileSize());
		JsonObject params = new JsonObject();
		// The session id goes to the widget as an upload parameter, and decode's COMPLETE branch
		// looks for the file in the folder named by the same NVManager.getSessionId().
		params.addProperty("session", NVManager.getSessionId());
		options.add("params", params);
		//enable the component using the options map
		JavascriptContext.addJavascriptCall(facesContext, "Dorado.IO.Upload.create('" + clientId + "'," + options.toString() + ");");
	}
	
	private static boolean isWithin(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// A separator is appended to the base so that a sibling folder sharing its prefix fails:
		// base "/u/abc" accepts "/u/abc/x" but not "/u/abcd/x".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	private void validateFiles(FacesContext facesContext, FileMultipleInput fileInput) {
		try {
			// Only requests without "Upload.Type" prune the list, removing PENDING entries and
			// keeping all other states. An exception is swallowed and stops the pruning where it
			// occurred.
			if ( !facesContext.getExternalContext().getRequestParameterMap().containsKey(P_UPLOAD_TYPE) ) {
				//This page hit was not from an upload event directly.  Look through existing files and ensure they are still valid
				//This will remove pending files that should no longer be there.
				List<InputFileData> data = fileInput.getStateHolder().getFileModel();
				Iterator<InputFileData> iter = data.iterator();
				while (iter.hasNext()) {
					InputFileData d = iter.next();
					if ( d.getState() == State.PENDING ) {
						iter.remove();
					}
				}
			}
		} catch (Throwable t) {
			//do nothing
		}
	}
}
