/*
 * Builds a series component that repeats one layout for each item of a list given by EL, in one of
 * two forms. STATUS shows portrait, name, job title, an online or offline icon and last login,
 * optionally with a checkbox bound to item.selected. PARTICIPANT shows portrait, name and title
 * with a typing icon whose visibility comes from a caller-given EL, and takes a style class from
 * conferenceMgr's color for item.colorIndex. create returns the instance for the status form,
 * while createParticipant builds the component directly. Static helpers build item EL strings and
 * portrait images that other code can reuse.
 */
package com.obviro.netview.social.composite;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SeriesBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * <p>
 * Series component for users in invite series panel and in conference participant list.
 * The component generated has variable format for the data model element
 * </p>
 * <ul>
 * <li>one is internal to NetView for Invite user panel</li>
 * <li>one is private conference participant list</li>
 * </ul>
 * 
 */
public class FriendSeries implements ICustomComponent<UIComponent> {
	/**
	 * Selects which row layout getComponent builds.
	 */
	public enum DisplayType {STATUS, PARTICIPANT}
	public static final String MSG_CAT = "social.conference.tab";
	DisplayType type;
	IMessages msg = MessageFactory.loadAppBundle();
	String modelEL;
	/**
	 * EL expression for the rendered flag of the typing icon; only createParticipant sets it.
	 */
	String typingState;
	boolean isSelection;

	private FriendSeries(String modelEL, DisplayType type, boolean isSelection) {
		this.modelEL = modelEL;
		this.isSelection = isSelection;
		this.type = type;
	}
	public static FriendSeries create(String modelEL, boolean isSelectionEnabled) {
		return new FriendSeries(modelEL, DisplayType.STATUS, isSelectionEnabled);
	}
	public static UIComponent createParticipant(String modelEL, String typingState) {
		FriendSeries fs = new FriendSeries(modelEL, DisplayType.PARTICIPANT, false);
		fs.typingState = typingState;
		return fs.getComponent();
	}

	public UIComponent getComponent() {
		// The row content is built once and placed inside whichever wrapper panel matches the
		// type.
		UIComponent compDisplay = (this.type == DisplayType.STATUS) ? this.getStatusDisplay() : this.getConferenceDisplay();
		String styleClass = (this.type == DisplayType.STATUS) ? "seriesUserStatus" : "seriesUserPtpt";
		// The first argument of each add decides whether that panel is included, so exactly one of
		// the two wrappers ends up in the series.
		return Component.series()
				.id("usp")
				.ve("value", modelEL, List.class)
				.add((this.type == DisplayType.STATUS),
						Component.panel()
								.styleClass(styleClass)
								.add(compDisplay))
				.add((this.type != DisplayType.STATUS),
						Component.panel()
								.ve("styleClass", String.format("%s #{conferenceMgr.color[item.colorIndex]}", styleClass), String.class)
								.add(compDisplay))
								.build();
	}
	private UIComponent getStatusDisplay() {
		// Two columns when the checkbox is shown, one otherwise, so the user panel always sits in
		// the last column.
		UIComponent grid = Component.grid()
				.cols((isSelection) ? 2 : 1)
				.colVertAlignMiddle()
				.onCols(0, 1)
				.forAllRows()
				.add(isSelection,
						Component.checkbox("usCB")
								.partialSubmit(true)
								.ve("value", itemVE("selected"), Boolean.class))
				.add(Component.panel()
						.add(getUserSeriesImage())
						.add(Component.panel()
								.styleClass("inviteSeriesUser")
								.add(Component.text().styleClass("txtLbl")
										.ve("value", itemVE("fullName"), String.class))
								.add(Component.text()
										.ve("value", itemVE("jobTitle"), String.class))
								.add(Component.panel()
										.add(Component.image()
												.imagePath("/images/alerts/status-ONLINE.gif")
												.align(FloatType.LEFT)
												.alt(msg.get(MSG_CAT, "invite.online"))
												.ve("rendered", "#{item.online}", Boolean.class))
										.add(Component.image()
												.imagePath("/images/alerts/status-OFFLINE.gif")
												.align(FloatType.LEFT)
												.style().margin(Corner.RIGHT, 2).end()
												.alt(msg.get(MSG_CAT, "invite.offline"))
												.ve("rendered", "#{not item.online}", Boolean.class))
										.add(Component.text()
												.ve("value", itemVE("lastLoginDisplay"), String.class)))))
				.build();
		// The grid has an id before the series walks its rows (the grid builder sets none), so the
		// ids of the checkbox and panels below it are made anew for the first row too: the series
		// skips components without an id.
		grid.setId("usGrid");
		return grid;
	}
	private UIComponent getConferenceDisplay() {
		return Component.panel()
				.styleClass("clearfix")
				.add(getUserSeriesImage())
				.add(Component.panel()
						.styleClass("pcptSeriesUser")
						.add(Component.text().styleClass("txtLbl")
								.ve("value", itemVE("fullName"), String.class))
						.add(Component.panel()
								.add(Component.text()
										.ve("value", itemVE("jobTitle"), String.class))))
				.add(Component.image()
						.imagePath("/css/css-images/chat/utyping.png")
						.vertAlignMiddle()
						.align(FloatType.RIGHT)
						.ve("rendered", typingState, Boolean.class))
				.build();
	}
	/**
	 * Generically generate component for raw user portrait image.
	 */
	private static UIComponent getUserSeriesImage() {
		// Uses the series item's portraitId as the default portrait binding.
		return getUserSeriesImage("item.portraitId").build();
	}
	/**
	 * Generically generate component for raw user portrait image.
	 */
	public static ImageBuilder getUserSeriesImage(String portraitEL) {
		// For example, portraitEL "item.portraitId" gives the value
		// "/../image/user_portrait?img_id=#{item.portraitId}".
		return Component.image()
				.align(FloatType.LEFT)
				.style().size(28, 28).end()
				.ve("value", String.format("%s#{%s}", "/../image/user_portrait?img_id=", portraitEL), String.class);
	}
	/**
	 * For example, itemVE("fullName") gives "#{item.fullName}".
	 */
	public static String itemVE(String attribute) {
		return String.format("#{item.%s}", attribute);
	}
	/**
	 * For example, itemNotVE("online") gives "#{not item.online}".
	 */
	public static String itemNotVE(String attribute) {
		return String.format("#{not item.%s}", attribute);
	}
}
