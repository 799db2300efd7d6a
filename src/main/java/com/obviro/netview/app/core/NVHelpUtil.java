/*
 * Finds the help topic marker for the current portlet and makes controls that open it in a popup
 * help window. A portlet's own marker is used when its entry has one; otherwise a user preference
 * is read. The summary variant uses the portlet's help and the "help" preference; the full variant
 * uses helpMax and "helpMax".
 */
package com.obviro.netview.app.core;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

public class NVHelpUtil {

	// util class for getting proper help marker and creating help controls
	
	static final String PREF_HELP_MIN = "help"; 
	static final String PREF_HELP_MAX = PREF_HELP_MIN + "Max"; 
	/**
	 * A marker "topic" gives window.open('/nvhelp/#topic','helpwindow','width=625,height=500');
	 */
	static final String WO_FORMAT = "window.open('/nvhelp/#%s','helpwindow','width=625,height=500');";
	
	public static String getHelpMarkerSummary(){
		
		int pid = ContextUtil.getPortletId();
		// A negative id means there is no current portlet, so only the preference is used.
		if(pid > -1){
			Portlets p = IValueEnum.Resolver.resolve(Portlets.class, pid + "");
			if(p.hasHelp())
				return p.getHelp();
		}
		return Preferences.getInstance().getValue(PREF_HELP_MIN, null);
	}
	
	public static String getHelpMarker(){
		
		int pid = ContextUtil.getPortletId();
		// The drop-in portlet skips its own entry and always takes the full marker from the
		// preference.
		if(pid > -1 && pid != Integer.parseInt(Portlets.DROPINPORTLET.getPortletId())){
			Portlets p = IValueEnum.Resolver.resolve(Portlets.class, pid + "");
			if(p.hasHelpMax())
				return p.getHelpMax();
		}
		return Preferences.getInstance().getValue(PREF_HELP_MAX, null);
	}
	
	public static String getHelpJS(boolean isSummary)
	{
		return String.format(WO_FORMAT, isSummary ? getHelpMarkerSummary() : getHelpMarker());
	}
	
	/**
	 * Returns null when no marker is found, so callers must check the result before using it.
	 */
	public static ButtonBuilder helpButton(boolean isSummary){
		
		final String marker = isSummary ? getHelpMarkerSummary() : getHelpMarker();
		if(marker == null){
			return null;
		}
		
		return Component.button(ButtonType.HELP_SMALL)
								.immediate(true)
								.onClick(String.format(WO_FORMAT, marker));
	}
	
	public static LinkBuilder helpLink(boolean isSummary){
		
		final String marker = isSummary ? getHelpMarkerSummary() : getHelpMarker();
		if(marker == null){
			return null;
		}
		
		return Component.link()
							.onClick(String.format(WO_FORMAT, marker));
	}
	
	/**
	 * Uses the given marker as is, with no null check.
	 */
	public static LinkBuilder helpLink(String marker){
		
		return Component.link()
							.onClick(String.format(WO_FORMAT, marker));
	}
	
	public static UIComponent helpButtonComponent(final boolean isSummary){
		
		ButtonBuilder button = helpButton(isSummary);
		return button == null ? null : button.build();
	}
	
	/**
	 * Adds a 16-pixel help icon to the link and returns null when no marker is found.
	 */
	public static UIComponent helpLinkComponent(final boolean isSummary){
		
		LinkBuilder help = helpLink(isSummary);
		return help == null ? null : help
									.add( Component.image()
												.styleClass("toolbarimgTxt")
												.imagePath("/images/toolbar/help_16.png")
												).build();
	}
}
