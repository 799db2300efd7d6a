/*
 * Provides a file-upload form input whose value is a list of InputFileData. The nested
 * FileUploadBuilder writes its settings straight into the fields of one InputFileUpload instance.
 * On the first createComponent call, those settings go into a FileMultipleInput, which is placed
 * in a panel with or without a FileInputList. The panel is cached in root, so settings must be
 * made before the first createComponent call. Builder addItem, getCompositeValue, getFileModel and
 * reset all work on the same synchronized list.
 */
package com.obviro.netview.ui.composite.file;

import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.input.FileInputList;
import com.obviro.web.component.input.FileMultipleInput;
import com.obviro.web.component.input.IFileInputStateHolder;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.layout.forms.InputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;

public class InputFileUpload extends UIInputComposite<InputFileUpload, List<InputFileData>> implements IFileInputStateHolder {

	public static final long MEGABYTE_LENGTH_BYTES = 1048000;
	public static final long KILOBYTE_LENGTH_BYTES = 1024;
	/**
	 * The single value list behind the component. The synchronized wrapper makes each add or clear
	 * atomic, but iterating it still needs an external lock on the list.
	 */
	private final List<InputFileData> fileList = Collections.synchronizedList(new ArrayList<InputFileData>());
	FileMultipleInput fmi;
	/**
	 * Each constant carries a semicolon-separated wildcard pattern, which the builder copies as
	 * text into fileTypes for FileMultipleInput.setFileTypes.
	 */
	public static enum FileTypes {
		IMAGES("*.jpg;*.gif;*.png"),
		TEXT("*.txt"),
		XML("*.xml"),
		OOF("*.oof"),
		MULTI_IMPORT("*.xml;*.oof"),
		MIB("*.mib;*.my;*.smiv1;*.smiv2;*.sming;*.txt"),
		ANY("*.*");

		final String types;
		FileTypes(String _types) {
			types = _types;
		}
		public String getTypes() {
			return types;
		}
	};

	/**
	 * Defaults to true. It is passed to FileMultipleInput as its multiple mode and also given to
	 * the panel builder together with the FileInputList.
	 */
	boolean isMultiple = true;
	String fileTypes;
	UIComponent root;
	boolean isAutoStart;
	String actionListener;
	/**
	 * Held as text with a unit, built by sizeB, sizeKB or sizeMB; the last of these calls wins.
	 */
	String fileSize;
	String buttonLabel;
	/**
	 * Set by getInputListComponent so that createComponent leaves the FileInputList out of the
	 * panel.
	 */
	boolean cancelInputAdd;

	InputFileUpload(String id) {
		super(id);
	}

	static InputFileUpload create( String id) {
		return new InputFileUpload(id);
	}

	public static FileUploadBuilder getBuilder(String id) {
		return new FileUploadBuilder(id);
	}

	protected UIComponent createComponent() {
		// Built only once. Later changes to fileTypes, labels, size or listener are not pushed to
		// the cached fmi; only multipleFiles forwards its value.
		if( root == null ) {
			setStyleClass("fileUpfield");
			fmi = new FileMultipleInput(this,id+"_mfu",isMultiple);
			fmi.setFileTypes(fileTypes);
			fmi.setUpdateListener(actionListener);
			fmi.setAutoStart(isAutoStart);
			fmi.setButtonLabel(buttonLabel);
			fmi.setMaxFileSize(fileSize);
			if( cancelInputAdd ) {
				root = Component.panel().add(fmi).build();
			} else {
				// Uses the same _mful id suffix as getInputListComponent. cancelInputAdd keeps the
				// two from both creating a list with that id.
				root = Component.panel().add(fmi).add(isMultiple, new FileInputList(this,id+"_mful")).build();
			}
		}
		return root;
	}

	/**
	 * Sets cancelInputAdd, so it only keeps the list out of the panel if called before the first
	 * createComponent.
	 */
	public UIComponent getInputListComponent() {
		cancelInputAdd = true;
		return new FileInputList(this,id+"_mful");
	}

	@Override
	protected List<InputFileData> getCompositeValue() {
		return fileList;
	}
	
	@Override
	public void reset() {
		fileList.clear();
	}
	
	@Override
	public boolean isValuesValid() {
		// No validation is done; any list, including an empty one, is accepted.
		return true;
	}
	public List<InputFileData> getFileModel() {
		return fileList;
	}

	/**
	 * Wraps the InputFileUpload created in the constructor. build returns that same instance, so
	 * builder calls made after build still change it.
	 */
	public static class FileUploadBuilder extends AbstractInputBuilder<FileUploadBuilder> implements IBaseBuilder {

		InputFileUpload reference;

		public FileUploadBuilder multipleFiles(boolean isMultiple) {
			reference.isMultiple = isMultiple;
			// fmi exists only after createComponent, so this check lets the flag change an already
			// built input as well.
			if (reference.fmi != null) {
				reference.fmi.setIsMultiple(isMultiple);
			}
			return this;
		}

		public FileUploadBuilder fileTypes(String pattern) {
			reference.fileTypes = pattern;
			return this;
		}
		
		public FileUploadBuilder addItem(InputFileData item) {
			reference.getFileModel().add(item);
			return this;
		}

		public FileUploadBuilder fileTypes(FileTypes type) {
			reference.fileTypes = type.getTypes();
			return this;
		}

		public FileUploadBuilder buttonLabel(String label) {
			reference.buttonLabel = label;
			return this;
		}

		public FileUploadBuilder sizeKB(int size) {
			// For example, sizeKB(512) stores "512 KB"; the number is not range-checked, so zero
			// or negatives pass through as text.
			reference.fileSize = size + " KB";
			return this;
		}

		public FileUploadBuilder sizeMB(int size) {
			reference.fileSize = size + " MB";
			return this;
		}

		public FileUploadBuilder sizeB(int size) {
			reference.fileSize = size + " B";
			return this;
		}

		public FileUploadBuilder actionListener(String expression) {
			reference.actionListener = expression;
			return this;
		}
		
		public FileUploadBuilder autoStart(boolean isAutoStart) {
			reference.isAutoStart = isAutoStart;
			return this;
		}
		
		public List<InputFileData> getValue() {
			return reference.getCompositeValue();
		}


		FileUploadBuilder(String id) {
			reference = InputFileUpload.create(id);
		}

		public <T extends UIComponent> T getInputListComponent() {
			// The cast is unchecked: the caller picks T, and a mismatch only fails as a
			// ClassCastException where the result is assigned.
			return (T) (reference.getInputListComponent());
		}

		@SuppressWarnings("unchecked")
		public <T extends UIComponent> T build() {
			return (T) reference;
		}

		@Override
		public InputType getInputType() {
			// Reports TEXT as the input type for this file input.
			return InputType.TEXT;
		}

	}

}
