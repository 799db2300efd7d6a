/*
 * Builds a panel with a single-file text upload control above an iframe viewer for the image's
 * readme. When an upload queue completes, any file from an earlier upload is deleted, the first
 * queued file becomes the current file, and its URL is written into the model as the readme URL.
 * The viewer reads its title and URL back through getFrameTitle and getURL, bound by EL to the
 * accessor.
 */
package com.obviro.netview.app.osimage;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class OSImageReadme implements ICustomComponent<UIComponent> {
	private static final String VIEW_MSG_CAT = "edit.osimages.readme";

	// INSTANCES
	private InputFileData currentFile;
	private IMessages msg = MessageFactory.loadByType("NR_Archive");

	// CONFIG
	private String accessor;
	private OSImageData model;

	// METHODS
	public OSImageReadme() { }

	public OSImageReadme(String accessor, OSImageData model) {
		this();
		this.accessor = accessor;
		this.model = model;
	}

	@Override
	public UIComponent getComponent() {
		try {
			// The upload starts automatically, accepts only text files, allows one file and
			// reports to uploadAction through the accessor.
			PanelSectionBuilder ps = Component.panelSection().heading(msg.get(VIEW_MSG_CAT + ".select.label")).style().height(545).end()
							.items().add(Component.fileUpload("readmeFileUpload").buttonLabel(msg.get(VIEW_MSG_CAT + ".select.button"))
											.autoStart(true).fileTypes(InputFileUpload.FileTypes.TEXT).multipleFiles(false).actionListener(EL.get(accessor, "uploadAction"))
											.build()).end().add(this.getReadmeViewerComponent());
			return ps.build();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public OSImageData getModel() {
		try {
			return this.model;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	// Readme viewer section
	private UIComponent getReadmeViewerComponent() {
		try {
			// A header label bound to frameTitle sits above a white iframe panel whose URL is
			// bound to getURL.
			PanelBuilder compPanel = Component.panel().id("readMeFileReaderPanel").styleCSS("width:99%; height 483px;")
							.add(Component.panel().add(Component.label().ve("value", EL.get(accessor, "frameTitle"), String.class)))
							.add(Component.panel().style().height(447).bgColor(WebColor.WHITE).end()
											.add(Component.rc().iFrameViewer(null).type(IFrameBuilder.FrameType.CONFIG).veURL(EL.get(accessor, "URL"))
															.widthPercent(100)));
			return compPanel.build();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the configured Readme file URL
	 */
	public String getURL() {
		try {
			// Returns null unless the model reports a readme URL and that URL is non-empty, which
			// leaves the frame with no page.
			if (this.model.hasReadmeURL() && StringUtils.isNotEmpty(model.getReadmeURL())) {
				return this.model.getReadmeURL();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the frame description (has "not configured" msg)
	 */
	public String getFrameTitle() {
		// The "not selected" text is appended only when the model has no readme URL; otherwise the
		// suffix is the empty string.
		return msg.get(VIEW_MSG_CAT + ".viewer.label") + (this.model.hasReadmeURL() ? "" : msg.get(VIEW_MSG_CAT + ".readme.not.selected"));
	}

	/**
	 * set the frame description
	 */
	public void setFrameTitle(String s) {
	}

	public void uploadAction(FileActionEvent e) {
		// Every other upload event type is ignored.
		if (e.getType() == FileActionEvent.Type.QUEUE_COMPLETE) {

			// clean up any pre-existing files
			if (currentFile != null && currentFile.getFile() != null) {
				try {
					if (!currentFile.getFile().delete()) {
						// If the file cannot be deleted now, it is scheduled for deletion when the
						// JVM exits.
						currentFile.getFile().deleteOnExit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// persist information about the new file to the model
			if (e.getCurrentQueue().size() > 0) {
				// Only the first queued file is used, matching the single-file setting of the
				// upload control.
				this.currentFile = e.getCurrentQueue().get(0);
				this.model.setReadmeURL(currentFile.getURL());
			}
		}
	}

	protected boolean isValid() {
		return true;
	}
}
