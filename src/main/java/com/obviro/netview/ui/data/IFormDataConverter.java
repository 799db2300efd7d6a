package com.obviro.netview.ui.data;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.nvcore.function.IFunction;

import java.util.List;

/**
 * A special interface, tell the form builder how to convert varied types of data to form data, to display the raw data set as form.
 *
 */
public interface IFormDataConverter<T> {
		
	/**
	 * To form.
	 *
	 * @param <T2> the generic type
	 * @return the i function
	 */
	public <T2 extends AbstractPresentation<?>> IFunction<List<T>, T2> toForm();
	
	/**
	 * To data.
	 *
	 * @param <T2> the generic type
	 * @return the i function
	 */
	public <T2 extends AbstractPresentation<?>> IFunction<T2, List<T>> toData();

}
