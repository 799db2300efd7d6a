/*
 * Backs the performance-chart settings panel. initDataModel reads AppSettings into a
 * PerformanceSettings model and builds the choice lists. getComponent renders a form whose fields
 * bind through EL to that model on this registered instance, and saveToModel writes the model back
 * as properties. The static accessors re-read the global settings on every call. The JavaScript
 * date-format getters pick the US or alternate variant from the lazily detected isUS flag, which
 * is shared by all instances. initDataModel must run before getComponent, because the lists, now
 * and selectCategory are set only there.
 */
package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class PerformanceViewSettings implements IAppSettingsPanel
{
	protected static final Log LOG = LogFactory.getLog(PerformanceViewSettings.class);
	private static final String CID = "PerformanceSettings";
	private static final String MSG_CAT = "cp.app.settings.performance";
	/**
	 * Read once when the class loads, defaulting to true; when false, getComponent leaves the
	 * useCanvas checkbox out of the form.
	 */
	private static final boolean isCanvasCheckboxEnabled = AdapterFactory.getProperties().getAsBoolean("canvas.checkbox.enabled", Boolean.TRUE);
	// Setting properties
	private static final String KEY_DAY_FMT = "perf.xformat.day";
	private static final String KEY_MINUTE_FMT = "perf.xformat.minute";
	private static final String KEY_HOSTNAME_LABEL = "perf.hostname.label";
	private static final String KEY_YAXIS_CLIP = "perf.yaxis.clip";
	private static final String KEY_24_HOUR = "perf.24hr.clock";
	private static final String KEY_CANVAS = "perf.line.canvas";
	private static final String KEY_SHOW_THRESHOLDS = "perf.show.thresholds";
	private static final String KEY_EQP_DISPLAY = "perf.eqp.display";
	private static final String KEY_PORT_DISPLAY = "perf.port.display";

	/**
	 * Stays null until checkDateFormat first runs, then keeps the same value for the life of the
	 * class. It is only ever assigned the Boolean.TRUE or Boolean.FALSE constants.
	 */
	private static Boolean isUS = null;
	private List<String> dayFormats;
	private List<String> minuteFormats;
	private List<Integer> eqpDisplayTypes;
	private List<Integer> portDisplayTypes;
	/**
	 * Null until initDataModel runs; saveToModel and the form's EL bindings read and write this
	 * object.
	 */
	private PerformanceSettings model;

	private IMessages msg = MessageFactory.loadAppBundle();

	/**
	 * Message category for the format combo labels, chosen by locale in initDataModel.
	 */
	private String selectCategory;
	/**
	 * Captured once per initDataModel, so every format preview in the combos shows the same
	 * instant.
	 */
	Date now;

	@Override
	public void initDataModel(AppSettings appSettings)
	{
		model = populateSettings(appSettings);

		now = new Date();

		// Must come before the selectCategory line, which unboxes isUS; a null isUS there would
		// throw NullPointerException.
		checkDateFormat();

		// Holds enum names, which become the combo values; FormatSelectFunction turns each name
		// into a label with a live preview.
		dayFormats = Lists.newArrayList();
		dayFormats.add(XFormat.DATE_DAY.name());
		dayFormats.add(XFormat.DATE_MONTH_DAY.name());
		dayFormats.add(XFormat.DATE_MDY.name());

		minuteFormats = Lists.newArrayList();
		minuteFormats.add(XFormat.DATE_MINUTES.name());
		minuteFormats.add(XFormat.DATE_HMS.name());

		selectCategory = isUS ? MSG_CAT + ".format.us" : MSG_CAT + ".format.alt";

		// The integers 0 and 1 are both stored values and message indexes for the labels produced
		// by EqpSelectFunction.
		eqpDisplayTypes = Lists.newArrayList();
		eqpDisplayTypes.add(0);
		eqpDisplayTypes.add(1);

		portDisplayTypes = Lists.newArrayList();
		portDisplayTypes.add(0);
		portDisplayTypes.add(1);
	}

	/**
	 * Compares the default locale's SHORT date pattern with "M/d/yy". A US locale yields that
	 * pattern and sets TRUE; a pattern such as "dd/MM/yy" sets FALSE. The cast assumes DateFormat
	 * returns a SimpleDateFormat, and later locale changes are not seen once the flag is set.
	 */
	private static void checkDateFormat()
	{
		if (isUS == null)
		{
			DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT);
			SimpleDateFormat df = (SimpleDateFormat) f;
			if ("M/d/yy".equals(df.toPattern()))
			{
				isUS = Boolean.TRUE;
			} else
			{
				isUS = Boolean.FALSE;
			}
		}
	}

	/**
	 * Fetches global settings from the service and parses them on every call, with no caching, so
	 * each static accessor below performs a fresh lookup.
	 */
	public static PerformanceSettings getSettings()
	{
		IAppSettingsService service = Factory.getInstance(IAppSettingsService.class);

		AppSettings appSettings = service.getGlobalSettings();

		return populateSettings(appSettings);
	}

	/**
	 * Return the day format in JavaScript format
	 */
	public static String getDayXFormat()
	{
		PerformanceSettings settings = getSettings();

		checkDateFormat();
		// Reference comparison works here only because isUS holds one of the two Boolean
		// constants.
		if (isUS == Boolean.FALSE)
		{
			return settings.dayFormat.javaScriptFormatAlt();
		}

		return settings.dayFormat.javaScriptFormat();
	}

	/**
	 * Applies the same US-or-alternate choice to any given format without reading the settings.
	 */
	public static String getJavaScriptFormat(XFormat format)
	{
		checkDateFormat();
		if (isUS == Boolean.FALSE)
		{
			return format.javaScriptFormatAlt();
		}

		return format.javaScriptFormat();
	}

	public static boolean isYAxisClip()
	{
		PerformanceSettings settings = getSettings();
		return settings.isyAxisClip();
	}

	public static boolean isUse24HrClock()
	{
		PerformanceSettings settings = getSettings();
		return settings.isUse24HrClock();
	}

	public static boolean isUseCanvas()
	{
		PerformanceSettings settings = getSettings();
		return settings.isUseCanvas();
	}

	public static boolean isShowThresholds()
	{		
		PerformanceSettings settings = getSettings();
		return settings.isShowThresholds();
	}

	public static int getEqpDisplay()
	{
		PerformanceSettings settings = getSettings();
		return settings.getEqpDisplay();
	}

	public static int getPortDisplay()
	{
		PerformanceSettings settings = getSettings();
		return settings.getPortDisplay();
	}

	/**
	 * Return the minute format in JavaScript format
	 */
	public static String getMinuteXFormat()
	{
		PerformanceSettings settings = getSettings();

		checkDateFormat();
		if (isUS == Boolean.FALSE)
		{
			return settings.minuteFormat.javaScriptFormatAlt();
		}

		return settings.minuteFormat.javaScriptFormat();
	}

	/**
	 * A missing day or minute format falls back to DATE_MONTH_DAY or DATE_HMS. An unrecognised
	 * name is logged, and the fallback is kept. Canvas and thresholds default to true, and the
	 * other flags to false or 0 when absent.
	 */
	private static PerformanceSettings populateSettings(AppSettings appSettings)
	{
		String formatString = appSettings.getProperty(KEY_DAY_FMT);
		XFormat dayFormat = XFormat.DATE_MONTH_DAY;
		try
		{
			if (formatString != null)
			{
				// Enum valueOf throws IllegalArgumentException for an unknown name; the catch
				// below logs it and the default stays.
				dayFormat = XFormat.valueOf(formatString);
			}
		} catch (Exception e)
		{
			LOG.error("Error getting format string", e);
		}
		formatString = appSettings.getProperty(KEY_MINUTE_FMT);
		XFormat minuteFormat = XFormat.DATE_HMS;
		try
		{
			if (formatString != null)
			{
				minuteFormat = XFormat.valueOf(formatString);
			}
		} catch (Exception e)
		{
			LOG.error("Error getting format string", e);
		}

		boolean useHostnameLabel = appSettings.getBoolean(KEY_HOSTNAME_LABEL, false);
		boolean yAxisClip = appSettings.getBoolean(KEY_YAXIS_CLIP, false);
		boolean use24HrClock = appSettings.getBoolean(KEY_24_HOUR, false);
		boolean useCanvas = appSettings.getBoolean(KEY_CANVAS, true);
		boolean showThresholds = appSettings.getBoolean(KEY_SHOW_THRESHOLDS, true);
		int eqpDisplay = appSettings.getInteger(KEY_EQP_DISPLAY, 0);
		int portDisplay = appSettings.getInteger(KEY_PORT_DISPLAY, 0);

		// Arguments follow the constructor's order, with minuteFormat before dayFormat.
		return new PerformanceSettings(useHostnameLabel, minuteFormat, dayFormat, yAxisClip, showThresholds, use24HrClock, eqpDisplay, portDisplay, useCanvas);
	}

	@Override
	public UIComponent getComponent()
	{
		// Registers this instance under CID so the EL expressions built by getAttributeEL and the
		// combo functions resolve to it; this must happen before the form is built.
		ComponentRegistry.register(CID, this);

		// The two format combos and the two display combos bind their values as String. The
		// checkboxes use partialSubmit so each toggle is sent to the model on its own. The canvas
		// field is added only when isCanvasCheckboxEnabled is true.
		return Component.panel().add(

				Component.formLayout().hideHints(true).localization(msg, MSG_CAT).column().width(600)

						.addField(Component.comboSelection("dayFmt").autoSort().items(dayFormats, new FormatSelectFunction())

						.ve("value", getAttributeEL("dayFormat"), String.class))

						.addField(Component.comboSelection("minuteFmt").autoSort().items(minuteFormats, new FormatSelectFunction())

						.ve("value", getAttributeEL("minuteFormat"), String.class))

						.addField(Component.checkbox("use24HrClock").partialSubmit(true).ve("value", getAttributeEL("use24HrClock"), Boolean.class))
						
						.addField(isCanvasCheckboxEnabled, Component.checkbox("useCanvas").partialSubmit(true).ve("value", getAttributeEL("useCanvas"), Boolean.class))

						.addField(Component.checkbox("showThresholds").partialSubmit(true).ve("value", getAttributeEL("showThresholds"), Boolean.class))

						.addField(Component.checkbox("yAxisClip").partialSubmit(true).ve("value", getAttributeEL("yAxisClip"), Boolean.class))

						.addField(Component.comboSelection("eqpDisplay").autoSort().items(eqpDisplayTypes, new EqpSelectFunction())

						.ve("value", getAttributeEL("eqpDisplay"), String.class))

						.addField(Component.comboSelection("portDisplay").autoSort().items(portDisplayTypes, new PortSelectFunction())

						.ve("value", getAttributeEL("portDisplay"), String.class))
						.end()

				).build();
	}

	@Override
	public void saveToModel(AppSettings appSettings) throws Exception
	{
		// Formats are stored as enum names, the same strings that populateSettings parses back
		// with valueOf.
		appSettings.setProperty(KEY_DAY_FMT, model.getDayFormat());
		appSettings.setProperty(KEY_MINUTE_FMT, model.getMinuteFormat());
		appSettings.setProperty(KEY_YAXIS_CLIP, model.isyAxisClip());
		appSettings.setProperty(KEY_24_HOUR, model.isUse24HrClock());
		appSettings.setProperty(KEY_CANVAS, model.isUseCanvas());
		appSettings.setProperty(KEY_SHOW_THRESHOLDS, model.isShowThresholds());
		appSettings.setProperty(KEY_EQP_DISPLAY, model.getEqpDisplay());
		appSettings.setProperty(KEY_PORT_DISPLAY, model.getPortDisplay());
	}

	@Override
	public void postSave()
	{

	}

	@Override
	public Category getCategory()
	{
		return Category.UI;
	}

	@Override
	public String getTitle()
	{
		// The panel title is the message at index 0 of the performance category.
		return msg.get(MSG_CAT, 0);
	}

	/**
	 * Serializable bean that the form edits through EL getters and setters; the two formats are
	 * exposed as enum-name strings and kept internally as XFormat.
	 */
	public static class PerformanceSettings implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private boolean useHostnameLabel;
		private XFormat dayFormat = XFormat.DATE_DAY;
		private XFormat minuteFormat = XFormat.DATE_HMS;
		private boolean yAxisClip = false;
		private boolean showThresholds = true;
		private boolean use24HrClock = false;
		private int eqpDisplay = 0;
		private int portDisplay = 0;
		private boolean useCanvas = false;

		/**
		 * Parameter order puts minuteFormat before dayFormat, which differs from the field order,
		 * so callers must match positions exactly.
		 */
		PerformanceSettings(boolean useHostNameLabel, XFormat minuteFormat, XFormat dayFormat, boolean yAxisClip, boolean showThresholds, boolean use24HrClock, int eqpDisplay, int portDisplay, boolean useCanvas)
		{
			this.useHostnameLabel = useHostNameLabel;
			this.minuteFormat = minuteFormat;
			this.dayFormat = dayFormat;
			this.yAxisClip = yAxisClip;
			this.showThresholds = showThresholds;
			this.use24HrClock = use24HrClock;
			this.useCanvas = useCanvas;
			setEqpDisplay(eqpDisplay);
			setPortDisplay(portDisplay);
		}

		public String getDayFormat()
		{
			return dayFormat.name();
		}

		public String getMinuteFormat()
		{
			return minuteFormat.name();
		}

		/**
		 * An unknown name, or null (which makes Enum.valueOf throw NullPointerException), is
		 * logged, and the previous format stays.
		 */
		public void setDayFormat(String s)
		{
			try
			{
				dayFormat = XFormat.valueOf(s);
			} catch (Exception e)
			{
				LOG.error("Error setting day format", e);
			}
		}

		public void setMinuteFormat(String s)
		{
			try
			{
				minuteFormat = XFormat.valueOf(s);
			} catch (Exception e)
			{
				LOG.error("Error setting minute format", e);
			}
		}

		/**
		 * @return the useHostnameLabel
		 */
		public boolean isUseHostnameLabel()
		{
			return useHostnameLabel;
		}

		/**
		 * @param useHostnameLabel
		 *            the useHostnameLabel to set
		 */
		public void setUseHostnameLabel(boolean useHostnameLabel)
		{
			this.useHostnameLabel = useHostnameLabel;
		}

		public boolean isyAxisClip()
		{
			return yAxisClip;
		}

		public void setyAxisClip(boolean yAxisClip)
		{
			this.yAxisClip = yAxisClip;
		}

		public boolean isShowThresholds()
		{
			return showThresholds;
		}

		public void setShowThresholds(boolean showThresholds)
		{
			this.showThresholds = showThresholds;
		}

		public boolean isUse24HrClock()
		{
			return use24HrClock;
		}

		public void setUse24HrClock(boolean use24HrClock)
		{
			this.use24HrClock = use24HrClock;
		}

		public boolean isUseCanvas()
		{
			return useCanvas;
		}

		public void setUseCanvas(boolean useCanvas)
		{
			this.useCanvas = useCanvas;
		}

		public int getEqpDisplay()
		{
			return eqpDisplay;
		}

		public void setEqpDisplay(int eqpDisplay)
		{
			this.eqpDisplay = eqpDisplay;
		}

		public int getPortDisplay()
		{
			return portDisplay;
		}

		public void setPortDisplay(int portDisplay)
		{
			this.portDisplay = portDisplay;
		}
	}

	@Override
	public boolean isPermitted()
	{
		return true;
	}

	/**
	 * Builds the binding path model.<name> under CID; for example, "dayFormat" becomes the EL for
	 * model.dayFormat on the registered panel.
	 */
	private String getAttributeEL(String attributeName)
	{
		return EL.get(CID, String.format("model.%s", attributeName));
	}

	/**
	 * Inner class, so it reads now, msg, isUS and selectCategory from the enclosing panel, which
	 * requires initDataModel to have run. For "DATE_HMS" the label is that name's message followed
	 * by " : " and the current time formatted in the US or alternate style.
	 */
	public class FormatSelectFunction implements ISelectItemFunction<String>
	{
		@Override
		public SelectItem apply(String from)
		{
			XFormat fmt = XFormat.valueOf(from);

			String value = isUS ? fmt.format(now) : fmt.formatAlt(now);

			return new SelectItem(from, msg.get(selectCategory, from) + " : " + value);
		}
	}

	/**
	 * Looks up the label by integer index in the eqpDisplay message category; for example, 1 gives
	 * that category's second entry.
	 */
	public class EqpSelectFunction implements ISelectItemFunction<Integer>
	{
		@Override
		public SelectItem apply(Integer from)
		{
			String value = msg.get("cp.app.settings.performance" + ".eqpDisplay", from.intValue());

			return new SelectItem(from, value);
		}
	}

	/**
	 * Same as EqpSelectFunction, but uses the portDisplay message category.
	 */
	public class PortSelectFunction implements ISelectItemFunction<Integer>
	{
		@Override
		public SelectItem apply(Integer from)
		{
			String value = msg.get("cp.app.settings.performance" + ".portDisplay", from.intValue());

			return new SelectItem(from, value);
		}
	}

	public PerformanceSettings getmodel()
	{
		return model;
	}

}
