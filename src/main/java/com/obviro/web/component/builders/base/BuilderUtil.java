/*
 * Static helpers for the component builders: joining inline CSS and class strings, picking a JSF
 * converter from a DataType or a class, passing bit-flag calls to BitFlags, and attaching tooltip
 * mouse handlers. The DataType overload of getConverter maps the enum to a class first and then
 * uses the class-based lookup, so both paths give the same converter for a given type.
 */
package com.obviro.web.component.builders.base;

import com.obviro.common.pattern.BitFlags;
import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.util.LocaleUtil;

import java.math.BigDecimal;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.convert.BigDecimalConverter;
import javax.faces.convert.ByteConverter;
import javax.faces.convert.Converter;
import javax.faces.convert.DateTimeConverter;
import javax.faces.convert.DoubleConverter;
import javax.faces.convert.FloatConverter;
import javax.faces.convert.IntegerConverter;
import javax.faces.convert.LongConverter;
import javax.faces.convert.ShortConverter;

import org.apache.commons.lang.StringUtils;

public class BuilderUtil {

	/**
	 * Inserts a semicolon when the trimmed current style lacks one: "color:red " plus "width:5px"
	 * gives "color:red; width:5px", and "color:red;" gives the same result. A null current style
	 * returns the appended text as is.
	 */
	public static String appendStyle(String currentStyle, String appendedStyle) {
		if (currentStyle != null) {
			currentStyle = currentStyle.trim();
			if (!currentStyle.endsWith(";")) {
				return String.format("%s; %s", currentStyle, appendedStyle);
			} else {
				return String.format("%s %s", currentStyle, appendedStyle);
			}
		} else {
			return appendedStyle;
		}
	}

	/**
	 * Trims the current list and joins with one space, so "btn " plus "wide" gives "btn wide";
	 * null returns the appended class unchanged.
	 */
	public static String appendStyleClass(String currentClass,
			String appendedClass) {
		if (currentClass != null) {
			currentClass = currentClass.trim();
			return String.format("%s %s", currentClass, appendedClass);
		} else {
			return appendedClass;
		}
	}

	public static Converter getConverter(DataType dataType) {
		return getConverter(getDataTypeClass(dataType));
	}

	/**
	 * Each test asks whether the given type can hold the listed class. A broad type such as Number
	 * therefore passes the first test and gets an IntegerConverter. Number types that are not
	 * listed, and subclasses of Date, fall through to null.
	 */
	public static Converter getConverter(Class<?> type) {
		if (Number.class.isAssignableFrom(type)) {
			if (type.isAssignableFrom(Integer.class)) {
				return new IntegerConverter();
			} else if (type.isAssignableFrom(Long.class)) {
				return new LongConverter();
			} else if (type.isAssignableFrom(Float.class)) {
				return new FloatConverter();
			} else if (type.isAssignableFrom(Double.class)) {
				return new DoubleConverter();
			} else if (type.isAssignableFrom(Short.class)) {
				return new ShortConverter();
			} else if (type.isAssignableFrom(Byte.class)) {
				return new ByteConverter();
			} else if (type.isAssignableFrom(BigDecimal.class)) {
				return new BigDecimalConverter();
			}
		} else if (type.isAssignableFrom(Date.class)) {
			DateTimeConverter converter = new DateTimeConverter();
			converter.setTimeZone(LocaleUtil.getTimeZone());
			converter.setType("both");
			return converter;
		}
		return null;
	}

	/**
	 * Only DECIMAL, FLOAT, DOUBLE and LONG get their own class; every other constant falls back to
	 * Integer, and a null argument makes the switch throw NullPointerException.
	 */
	private static Class<?> getDataTypeClass(DataType dataType) {
		switch (dataType) {
		case DECIMAL:
			return BigDecimal.class;
		case FLOAT:
			return Float.class;
		case DOUBLE:
			return Double.class;
		case LONG:
			return Long.class;
		}
		return Integer.class;
	}

	public static int set(boolean expression, int options, int bit) {
		return BitFlags.set(expression, options, bit);
	}

	public static boolean isSet(int options, int bit) {
		return BitFlags.isSet(options, bit);
	}

	/**
	 * Does nothing for a null or blank tooltip. A composite input gets the handlers on its first
	 * child only, and none at all when it has no children; any other input gets them directly.
	 */
	public static void wrapToolTip(UIInput input, String tooltip) {
		if (StringUtils.isNotBlank(tooltip)) {
			// escape backslashes so the text cannot break out of the script string
			tooltip = tooltip.replace("\\", "\\\\");
			// This runs after backslashes are doubled, so the backslash written for each quote is
			// not doubled again: the text say "hi" becomes say \x22hi\x22 inside the script
			// string.
			tooltip = tooltip.replaceAll("\"", "\\\\x22");
			if (UIInputComposite.class.isAssignableFrom(input.getClass())) {
				UIInputComposite<?, ?> uc = (UIInputComposite<?, ?>) input;
				if (uc.getChildCount() > 0) {
					UIComponent c = uc.getChildren().get(0);
					c.getAttributes().put("onmouseover",
							"Dorado.TT.showTooltip(event,\"" + tooltip + "\");");
					c.getAttributes().put("onmouseout",
							"Dorado.TT.hideTooltip(event);");
					c.getAttributes().put("onmousemove",
							"Dorado.TT.moveTooltip(event);");
				}
			} else {
				input.getAttributes()
						.put("onmouseover",
								"Dorado.TT.showTooltip(event,\"" + tooltip
										+ "\");");
				input.getAttributes().put("onmouseout",
						"Dorado.TT.hideTooltip(event);");
				input.getAttributes().put("onmousemove",
						"Dorado.TT.moveTooltip(event);");
			}
		}
	}
}
