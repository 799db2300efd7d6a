package com.obviro.netview.ui.builder.form;

import com.obviro.web.component.builders.core.FormLayoutBuilder;

/**
 * The Interface FormFacade.
 * @param <T> Class that will be used to generate the Forms.
 */
public interface FormFacade<T> {
	
	/**
	 * Builder.
	 * @param metaData class.
	 * @param formId the form id
	 * @return a Form Layout Builder for the given meta data.
	 */
	FormLayoutBuilder createBuilder(T metaData, String formId);
	
	/**
	 * Creates the builder, with a given saveMethod.
	 *
	 * @param metaData class.
	 * @param formId the form id
	 * @param saveMethod save method.
	 * @return the form layout builder
	 */
	FormLayoutBuilder createBuilder(T metaData,String formId, String saveMethod);

}
