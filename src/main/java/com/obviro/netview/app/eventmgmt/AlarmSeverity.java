/*
 * Seven alarm severities, each pairing a level from 0 to 6 with a display color. The level is used
 * three ways: as the index into the event service's severity text table, as the suffix of the
 * event icon file name, and as the value resolve() maps back to a constant.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;

public enum AlarmSeverity implements IValueEnum<Integer> {
	CLEARED(0, WebColor.GREEN), INFO(1, WebColor.GREEN), INDETERMINATE(2, WebColor.MAGENTA), WARNING(3, WebColor.SKY_BLUE), MINOR(4, WebColor.YELLOW), MAJOR(5, WebColor.RSS_ORANGE), CRITICAL(6, WebColor.RED);
	final WebColor color;
	final int severity;

	AlarmSeverity(int severity, WebColor color) {
		this.severity = severity;
		this.color = color;
	}
	

	public WebColor getColor() {
		return color;
	}
	
	public int getSeverity(){
		return severity;
	}
	
	public String getName(){
		return IEventService.SEVERITY_TABLE_TEXT[severity];
	}
	
	static final String IMG_PATH = "/images/events/event-"; 
	
	/**
	 * For example, MAJOR (level 5) resolves /images/events/event-5.gif through the portlet
	 * resource path.
	 */
	public String getImage(){
		return ContextUtil.getPortletResourcePath(IMG_PATH+severity+".gif");
	}
	
	public static AlarmSeverity resolve(int severity) {
		return IValueEnum.Resolver.resolve(AlarmSeverity.class, severity);
	}
	
	@Override
	public Integer value() {
		return severity;
	}
}
