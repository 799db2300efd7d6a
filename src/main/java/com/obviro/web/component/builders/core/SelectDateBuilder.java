/*
 * Builds a SelectInputDate with a DateTimeConverter in the application's time zone, popup and
 * dropdown rendering flags, and a popup date format chosen by withTime. Setters only record flags;
 * build applies them and then passthru attributes and value expressions.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.ifw.selectinputdate.SelectInputDate;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.LocaleUtil;

import javax.faces.component.UIComponent;
import javax.faces.convert.DateTimeConverter;

import org.apache.commons.lang.time.FastDateFormat;

public class SelectDateBuilder extends AbstractInputBuilder<SelectDateBuilder> {

	String title;

	boolean dateCombo;

	/**
	 * A Boolean object so that readonly is applied only when readonly() was called.
	 */
	Boolean readonly;

	boolean showPopup;

	boolean withTime;

	public SelectDateBuilder(String id) {
		this.id = id;
	}

	public SelectDateBuilder dateCombo() {
		this.dateCombo = true;
		return this;
	}

	public SelectDateBuilder showPopup() {
		this.showPopup = true;
		return this;
	}

	public SelectDateBuilder withTime() {
		return withTime(true);
	}

	public SelectDateBuilder withTime(boolean condition) {
		// Even withTime(false) turns popup rendering on.
		this.showPopup = true;
		this.withTime = condition;
		return this;
	}

	public SelectDateBuilder title(String title) {
		this.title = title;
		return this;
	}

	@Override
	public SelectDateBuilder readonly(boolean readonly) {
		this.readonly = readonly;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		SelectInputDate input = create(new SelectInputDate());

		// A new converter is made on each build, and it takes the time zone from LocaleUtil
		// instead of the converter's GMT default.
		DateTimeConverter converter = new DateTimeConverter();
		converter.setTimeZone(LocaleUtil.getTimeZone());
		input.setConverter(converter);

		input.setStyle(getStyle());
		input.setStyleClass(styleClass);

		if (readonly != null) input.setReadonly(readonly);

		input.setTitle(title);
		input.setRenderAsPopup(showPopup);
		// One flag drives both the month and the year dropdowns.
		input.setRenderMonthAsDropdown(dateCombo);
		input.setRenderYearAsDropdown(dateCombo);

		// Popup format is a short date plus a time with seconds (the text is read back as the
		// value, so a shorter time would drop them), otherwise the long date pattern, both from the
		// default locale of FastDateFormat.
		if (withTime){
			input.setPopupDateFormat(
				FastDateFormat.getDateTimeInstance(FastDateFormat.SHORT, FastDateFormat.MEDIUM).getPattern()
			);
		}else{
			input.setPopupDateFormat(
				FastDateFormat.getDateInstance(FastDateFormat.LONG).getPattern()
			);
		}

		passthru(input);
		setValueExpressions(input);

		return (T) input;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}
}
