/*
 * Builds a dialog panel with a title, an icon, a read-only message and up to three buttons, and
 * reports which button was clicked to a listener. A static createOption registers a new instance
 * under the controller name, then initialize works out button visibility, labels and icon from the
 * option and message types. getComponent assembles the title, message and button rows. Their
 * values, rendered flags and actions are EL expressions on this controller, so they read its
 * getters and call yesOption, noOption or cancelOption, which forward a SelectedOption.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ContainerAuthOptionPanel implements ICustomComponent<UIComponent>, IController {

	enum OptionType {
		YES_NO_OPTION, YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
	};

	enum MessageType {
		QUESTION_MESSAGE, INFO_MESSAGE, ALERT_MESSAGE,
	};

	static final String CONTROLLER = "containerAuthOptionPanel";
	static final String VIEW_MSG_CAT = "view.container.auth.add";

	private PanelBuilder rootPanel;
	private OptionType optionType;
	private String message;
	private String title;
	private MessageType messageType;
	private Object[] options;
	private String icon;
	private String yesLabel;
	private String noLabel;
	private String cancelLabel;
	private boolean showYesButton;
	private boolean showNoButton;
	private boolean showCancelButton;
	private IContainerOptionPanelListener optionListener;
	private static final String QUESTION_ICON = "/images/alerts/icon_question32.png";
	private static final String INFO_ICON = "/images/alerts/icon_info32.png";
	private static final String ALERT_ICON = "/images/alerts/icon_warn32.png";

	/**
	 * Same as the overload below with no custom labels, so the buttons use the default captions
	 * ("OK" for the first button of OK_CANCEL_OPTION).
	 */
	public static ContainerAuthOptionPanel createOption(final OptionType optionType, final String message, final String title, final MessageType messageType,
			final IContainerOptionPanelListener optionListener) {
		final ContainerAuthOptionPanel view = (ContainerAuthOptionPanel) ComponentRegistry.register(CONTROLLER, new ContainerAuthOptionPanel());
		view.initialize(optionType, message, title, messageType, null, optionListener);
		return view;
	}

	public static ContainerAuthOptionPanel createOption(final OptionType optionType, final String message, final String title, final MessageType messageType,
			final Object[] options, final IContainerOptionPanelListener optionListener) {
		final ContainerAuthOptionPanel view = (ContainerAuthOptionPanel) ComponentRegistry.register(CONTROLLER, new ContainerAuthOptionPanel());
		view.initialize(optionType, message, title, messageType, options, optionListener);
		return view;
	}

	/**
	 * Any exception is printed and swallowed. For example, a non-String element in options throws
	 * ClassCastException at its cast, so later labels stay unset and setIcon is skipped, which
	 * leaves icon null.
	 */
	private void initialize(final OptionType optionType, final String message, final String title, final MessageType messageType, final Object[] options,
			final IContainerOptionPanelListener optionListener) {
		try {
			this.optionType = optionType;
			this.message = message;
			this.title = title;
			this.messageType = messageType;
			this.options = options;
			this.optionListener = optionListener;
			// OK_CANCEL_OPTION reuses the yes button as its OK button, so it shows yes and cancel
			// but hides no. A null optionType leaves all three flags false.
			if (optionType == OptionType.YES_NO_CANCEL_OPTION) {
				showYesButton = true;
				showNoButton = true;
				showCancelButton = true;
			} else if (optionType == OptionType.YES_NO_OPTION) {
				showYesButton = true;
				showNoButton = true;
				showCancelButton = false;
			} else if (optionType == OptionType.OK_CANCEL_OPTION) {
				showYesButton = true;
				showNoButton = false;
				showCancelButton = true;
			}
			// Labels are taken by position: yes, no, cancel. With OK_CANCEL_OPTION and options
			// {"Save"}, the buttons read "Save" and "Cancel"; an empty array falls back to "Yes".
			if (this.options != null) {
				if (options.length > 0) {
					yesLabel = (String) this.options[0];
				}
				if (options.length > 1) {
					noLabel = (String) this.options[1];
				}
				if (options.length > 2) {
					cancelLabel = (String) this.options[2];
				}
			} else {
				if (optionType == OptionType.OK_CANCEL_OPTION) {
					yesLabel = "OK";
				}
			}
			setIcon();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public UIComponent getComponent() {
		// The builder is made once and kept. Later calls rebuild UI components from the same
		// builder, so label and icon changes made after the first call are not picked up by the
		// button captions.
		if (rootPanel == null) {
			try {
				rootPanel = Component.panel().add(Component.panel().style().height(400).end().add(getTitlePanel()).add(getMessagePanel()).add(getButtonPanel()).<UIComponent>build());
			} catch (final Throwable e) {
				e.printStackTrace();
				// If building fails, an error label showing the exception message takes the
				// dialog's place.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	private UIComponent getTitlePanel() {
		return Component.panel().style().margin(new int[] { 0, 5, 0, 5 }).end().add(Component.label().ve("value", getAttributeEL("title"), String.class)).build();
	}

	private UIComponent getMessagePanel() {
		// The first column is 32 wide and top-aligned so the icon sits beside the top of the
		// message text.
		return Component.grid().cols(2).widthPercent(100).colStyle().on(0).width(32).colVertAlignTop().on(0)
				.add(Component.image().style().margin(new int[] { 10, 10, 10, 10 }).end().ve("value", getAttributeEL("icon"), String.class))
				.add(Component.textarea().style().width(600).height(200).margin(new int[] { 10, 10, 10, 5 }).bgColor(WebColor.WHITE).end().readonly(true).partialSubmit(true)
						.resizble(false).ve("value", getAttributeEL("message"), String.class))
				.build();
	}

	private UIComponent getButtonPanel() {
		return Component
				.panel()
				.style()
				.margin(Corner.LEFT, 5)
				.margin(Corner.RIGHT, 5)
				.margin(Corner.TOP, 10)
				.margin(Corner.BOTTOM, 0)
				.end()
				.add(Component
						.buttonGroup()
						.addTitleButton(getYesButtonLabel(), true, getAttributeEL("yesOption"), null)
						.ve("rendered", getAttributeEL("showYesButton"), Boolean.class)
						.end()
						.addTitleButton(getNoButtonLabel(), true, getAttributeEL("noOption"), null)
						.ve("rendered", getAttributeEL("showNoButton"), Boolean.class)
						.end()
						.addTitleButton(getCancelButtonLabel(), true, getAttributeEL("cancelOption"), null).ve("rendered", getAttributeEL("showCancelButton"), Boolean.class).end())
				.build();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Builds the EL expression for a property of this controller, as resolved through CONTROLLER.
	 */
	public String getAttributeEL(final String attribute) {
		return EL.get(getELName(), attribute);
	}

	public String getAttributeELNot(final String attribute) {
		return EL.not(getELName(), attribute);
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Only the three known message types set an icon; a null messageType leaves the current value
	 * unchanged.
	 */
	public void setIcon() {
		if (messageType == MessageType.QUESTION_MESSAGE) {
			icon = QUESTION_ICON;
		}
		if (messageType == MessageType.INFO_MESSAGE) {
			icon = INFO_ICON;
		}
		if (messageType == MessageType.ALERT_MESSAGE) {
			icon = ALERT_ICON;
		}
	}

	private String getYesButtonLabel() {
		if (yesLabel != null) {
			return yesLabel;
		}
		return "Yes";
	}

	private String getNoButtonLabel() {
		if (noLabel != null) {
			return noLabel;
		}
		return "No";
	}

	private String getCancelButtonLabel() {
		if (cancelLabel != null) {
			return cancelLabel;
		}
		return "Cancel";
	}

	public boolean isShowYesButton() {
		return showYesButton;
	}

	public boolean isShowNoButton() {
		return showNoButton;
	}

	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	/**
	 * Without a listener, a click is ignored. For OK_CANCEL_OPTION the same button reports
	 * OK_OPTION instead of YES_OPTION.
	 */
	public void yesOption(final ActionEvent e) {
		if (optionListener == null) {
			return;
		}
		if (optionType == OptionType.OK_CANCEL_OPTION) {
			optionListener.optionSelected(IContainerOptionPanelListener.SelectedOption.OK_OPTION);
		} else {
			optionListener.optionSelected(IContainerOptionPanelListener.SelectedOption.YES_OPTION);
		}
	}

	public void noOption(final ActionEvent e) {
		if (optionListener == null) {
			return;
		}
		optionListener.optionSelected(IContainerOptionPanelListener.SelectedOption.NO_OPTION);
	}

	public void cancelOption(final ActionEvent e) {
		if (optionListener == null) {
			return;
		}
		optionListener.optionSelected(IContainerOptionPanelListener.SelectedOption.CANCEL_OPTION);
	}
}
