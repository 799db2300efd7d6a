package com.obviro.netview.common.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.Random;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * View for testing regular expressions. Provides controls for entering a regex expression, entering
 * sample input text, displaying whether the text matches the expression, and optionally applying
 * the expression.
 * <p>
 * <p>
 * The view can operate in two modes:
 * <ol>
 * <li>Test only: The expression and input text can be entered, tested and cleared.
 * <li>Test and apply: In addition to testing input, the expression can be applied back to the
 * controller that launched the dialog.
 * </ol>
 */
public class RegexTester implements ICustomComponent<UIComponent>, IController, IPopupContext {
    /**
     * Logger instance for regexTester view.
     */
    private static final Log LOG = LoggerUtil.getLog(RegexTester.class);

    /**
     * Regular expression parsing algorithm
     * <p>
     * <p>
     * CompleteMatch - the entire input text is matched against the regular expression<br>
     * PartialMatch - sub-string matching is performed<br>
     * Extraction - content from within the regular expression is evaluated<br>
     * Use a regex group to enclose text that is to be extracted
     */
    public enum RegexParseAlgorithm {
        /**
         * Perform a reg ex match against the full text of the input text string.
         */
        CompleteMatch,
        /**
         * Perform a reg ex match against the input text string. Allows sub string matching.
         */
        PartialMatch,
        /**
         * Extracts the first group within the reg ex
         */
        Extraction
    };

    /**
     * Controller name
     */
    String CONTROLLER;

    /**
     * Unique id for this instance of the RegexTester.
     */
    String uniqueId;

    /**
     * Regular expression value
     */
    String regexPattern;

    /**
     * Sample input text.
     */
    String inputText;

    /**
     * Result. Reports the status of the reg ex match.
     */
    String resultText;

    /**
     * Image to display as the test result.
     */
    String resultImage;

    /**
     * Help topic for the regexTester view.
     */
    String helpTopic;

    /**
     * Indicates whether to show the help button.
     */
    boolean showHelpButton;

    /**
     * Indicates whether to show the apply button.
     */
    boolean showApplyButton;

    /**
     * Algorithm to perform the reg ex match.
     */
    RegexParseAlgorithm parseAlgorithm;

    /**
     * Action passed to the action controller together with the regex pattern when it is applied.
     */
    IActionController.ACTION action;

    /**
     * Root panel component for this view.
     */
    PanelBuilder rootPanel;

    /**
     * Popup panel that is containing this instance of the regexTester.
     */
    IPopupPanel<?, ?> popup;

    /**
     * Callback interface into the view that initiated the regexTester.
     */
    IActionController<String> actionController;

    /**
     * For random number generation.
     */
    final static Random randgen = new Random();

    /**
     * Width of the regex input field and sample input field.
     */
    static final int FIELD_WIDTH = 380;

    /**
     * Height for the text area.
     */
    static final int TAREA_HEIGHT = 50;

    /**
     * Constants that define messages to be loaded from message bundle.
     */
    final static String VIEW_MSG_CAT = "view.regextester";
    final static String VIEW_MSGKEY_MATCH_FAILED = VIEW_MSG_CAT + ".matchFailed";
    final static String VIEW_MSGKEY_MATCH_SUCCESS = VIEW_MSG_CAT + ".matchSuccess";
    final static String VIEW_MSGKEY_EXTRACT_SUCCESS = VIEW_MSG_CAT + ".extractSuccess";

    /**
     * Icons for use by the view.
     */
    static final String ICON_REGEX = "/images/buttons/regular-expression-delimiter.png";

    static final String ICON_SUCCESS = "/images/job/completed.png";
    static final String ICON_FAIL = "/images/job/failed.png";
    static final String ICON_HELP = "/images/application/question.png";

    /**
     * Script format that opens the help reference.
     */
    static final String BASE_HELP_FORMAT = "window.open('/nvhelp/#%s','helpwindow','width=750,height=600');";
    /**
     * The help topic identifier.
     */
    public static final String HELP_TOPIC = "RCSRegEx";

    /**
     * Messages.
     */
    private IMessages msg;

    /**
     * Creates an instance of the view.
     * 
     * @return Instance of the RegexTester view.
     */
    public static RegexTester createView() {
	RegexTester view = new RegexTester();
	view.initialize(null, null, null, null, RegexParseAlgorithm.CompleteMatch);
	return view;

    }

    /**
     * Creates an instance of the view.
     * 
     * @param action
     * The action passed to the action controller together with the regex pattern.
     * 
     * @param initialPattern
     * The initial value for regular expression.
     * 
     * @param actionController
     * Callback to the originating controller to process the action.
     * 
     * @param helpTopic
     * The help topic identifier.
     * 
     * @param parseAlgorithm
     * Reg ex parsing algorithm.
     * 
     * @return Instance of the view.
     */
    public static RegexTester createView(IActionController.ACTION action, String initialPattern,
	    IActionController<String> actionController, String helpTopic,
	    RegexParseAlgorithm parseAlgorithm) {
	RegexTester view = new RegexTester();
	view.initialize(action, initialPattern, actionController, helpTopic, parseAlgorithm);
	return view;
    }

    /**
     * Creates an instance of the view.
     * 
     * @param action
     * The action passed to the action controller together with the regex pattern.
     * 
     * @param initialPattern
     * The initial value for regular expression.
     * 
     * @param actionController
     * Callback to the originating controller to process the action.
     * 
     * @param helpTopic
     * The help topic identifier.
     * 
     * @return Instance of the view.
     */
    public static RegexTester createView(IActionController.ACTION action, String initialPattern,
	    IActionController<String> actionController, String helpTopic) {
	return createView(action, initialPattern, actionController, helpTopic,
		RegexParseAlgorithm.CompleteMatch);
    }

    /**
     * Initializes this instance of the view.
     * 
     * @param action
     * The action passed to the action controller together with the regex pattern.
     * 
     * @param initialPattern
     * The initial value for regular expression.
     * 
     * @param actionController
     * Callback to the originating controller to process the action.
     * 
     * @param helpTopic
     * The help topic identifier.
     * 
     * @param parseAlgorithm
     * Reg ex parsing algorithm.
     */
    private void initialize(IActionController.ACTION action, String initialPattern,
	    IActionController<String> actionController, String helpTopic,
	    RegexParseAlgorithm parseAlgorithm) {
	try {

	    // The id joins the current time in milliseconds with a random number from 0 to 9999, so
	    // two views opened in the same millisecond still differ unless both draws collide. For
	    // example, 1700000000000 and 42 give "170000000000042". The id is used both in the
	    // controller name and in every component id of this view.
	    this.uniqueId = System.currentTimeMillis() + String.valueOf(randgen.nextInt(10000));
	    // The controller name is registered under this id and used as the root of every EL
	    // expression built by getAttributeEL, so it must be set before getComponent runs.
	    this.CONTROLLER = "regexTester" + uniqueId;
	    // Registration makes this instance reachable by the EL name that the bound components
	    // resolve against. Without it, none of the value or action bindings would find this view.
	    ComponentRegistry.register(this.CONTROLLER, this);
	    // The message bundle is loaded only once per instance. Every label and notification below
	    // reads from it.
	    if (this.msg == null)
		this.msg = MessageFactory.loadAppBundle();
	    this.action = action;
	    this.regexPattern = initialPattern;
	    this.actionController = actionController;
	    this.helpTopic = helpTopic;
	    this.parseAlgorithm = parseAlgorithm;
	    // The apply button is shown only when there is a callback to receive the pattern. The
	    // no-argument createView passes null, which gives a test-only view.
	    if (this.actionController != null)
		this.showApplyButton = true;
	    // The help button is shown only when a topic is given, because getHelpOnClick formats the
	    // topic straight into the script.
	    if (this.helpTopic != null)
		this.showHelpButton = true;

	} catch (Exception e) {
	    // Any failure here is printed and otherwise swallowed, so the view is still returned,
	    // possibly partly initialized.
	    e.printStackTrace();
	}
    }

    /**
     * Constructs and returns the component for the regex tester view.
     * 
     * @return The root UIComponent associated with the popup content.
     */
    @Override
    public UIComponent getComponent() {
	// The component tree is built once and cached. Later calls only rebuild the UI component from
	// the same builders.
	if (this.rootPanel == null) {
	    try {
		// The input fields bind through EL to getRegexPattern/setRegexPattern and
		// getInputText/setInputText. With partial submit, their values reach this instance before
		// the test or apply action reads them.
		GridBuilder inputPanel = Component
			.grid()
			.cols(1)
			.style()
			.margin(new int[] { 5, 5, 5, 5 })
			.end()
			.colStyle()
			.widthPercent(100)
			.on(0, 0)
			.add(Component
				.label()
				.style()
				.margin(new int[] { 0, 0, 5, 0 })
				.end()
				.value(this.msg.get(VIEW_MSG_CAT, "pattern")))
			.add(Component
				.inputText("pattern" + this.uniqueId)
				.width(RegexTester.FIELD_WIDTH)
				.style()
				.margin(new int[] { 0, 0, 5, 0 })
				.end()
				.ve("value", getAttributeEL("regexPattern"), String.class)
				.partialSubmit(true))
			.add(Component
				.label()
				.style()
				.margin(new int[] { 5, 0, 5, 2 })
				.end()
				.value(this.msg.get(VIEW_MSG_CAT, "input")))
			.add(Component
				.textarea()
				.id("input" + this.uniqueId)
				.style()
				.width(RegexTester.FIELD_WIDTH)
				.height(RegexTester.TAREA_HEIGHT)
				.bgColor(WebColor.WHITE)
				.end()
				.partialSubmit(true)
				.resizble(false)
				.ve("value", getAttributeEL("inputText"), String.class));

		// The result image and text bind to getResultImage and getResultsText, with the "s"
		// matching that getter name. The image is rendered only while isShowResultImage is true,
		// meaning only while some result text is set.
		this.rootPanel = Component
			.panel()
			.add(Component
				.panelSection()
				.heading(this.msg.get(VIEW_MSG_CAT, "inputs.title"))
				.items()
				.add(getHelpButton())
				.end()
				.add(inputPanel)
				.add(Component.panel().styleClass("clearfix")))
			.add(Component
				.panelSection()
				.heading(this.msg.get(VIEW_MSG_CAT, "results.title"))
				.add(Component
					.panel()
					.style()
					.margin(Corner.LEFT, 5)
					.end()
					.add(Component
						.image()
						.id("resultImg" + this.uniqueId)
						.style()
						.margin(new int[] { 2, 10, 0, 5 })
						.end()
						.ve("rendered", getAttributeEL("showResultImage"),
							Boolean.class)
						.ve("value", getAttributeEL("resultImage"), String.class))
					.add(Component
						.text()
						.id("result" + this.uniqueId)
						.ve("value", getAttributeEL("resultsText"), String.class)))
				.add(Component.panel().styleClass("clearfix")))
			.add(getButtonPanel());
	    } catch (Throwable e) {
		// On failure, an error label with the exception message is cached as the root panel, so
		// later calls do not retry the build.
		e.printStackTrace();
		this.rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
	    }
	}

	return this.rootPanel.build();
    }

    /**
     * Sets up the button group holding the help button of the regexTester tool.
     * 
     * @return button group with the help button.
     */
    private ButtonGroupBuilder getHelpButton() {

	// Rendering depends on showHelpButton, and the click script comes from getHelpOnClick.
	return Component
		.buttonGroup()
		.addButton(
			Component
				.button()
				.imagePath(ICON_HELP)
				.ve("rendered", getAttributeEL("showHelpButton"), Boolean.class)
				.ve("onclick", getAttributeEL("helpOnClick"), String.class));

    }

    /**
     * Sets up the panel with the test / apply / cancel buttons at the bottom of the page.
     * 
     * @return the panel with the buttons.
     */
    private UIComponent getButtonPanel() {

	// The disabled states use negated EL bindings, so a button is disabled when its enable getter
	// returns false. Only the cancel button passes true as the second argument.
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
			.addTitleImageButton(this.msg.get(VIEW_MSG_CAT, "testBtn"), false,
				getAttributeEL("onTestPattern"), ButtonImageType.GEAR)
			.ve("disabled", getAttributeELNot("enableTest"), Boolean.class)
			.end()
			.addTitleImageButton(this.msg.get(VIEW_MSG_CAT, "applyBtn"), false,
				getAttributeEL("onApplyPattern"), ButtonImageType.CHECK)
			.ve("rendered", getAttributeEL("showApply"), Boolean.class)
			.ve("disabled", getAttributeELNot("enableApply"), Boolean.class)
			.end()
			.addTitleImageButton(this.msg.get(VIEW_MSG_CAT, "cancelBtn"), true,
				getAttributeEL("onCancelPattern"), ButtonImageType.CANCEL)
			.end()).build();
    }

    /**
     * Sets the parsing algorithm for the next reg ex operation.
     * 
     * @param parseAlgorithm
     */
    public void setParseAlgorithm(RegexParseAlgorithm parseAlgorithm) {
	this.parseAlgorithm = parseAlgorithm;
    }

    /**
     * @return The current parsing algorithm.
     */
    public RegexParseAlgorithm getParseAlgorithm() {
	return parseAlgorithm;
    }

    /**
     * Called to test the regular expression. Compiles the reg ex and runs an evaluation against the
     * input text. Sets up the a result status message and result icon.
     * 
     * @param e
     */
    public void onTestPattern(ActionEvent e) {
	if (RegexTester.LOG.isDebugEnabled()) {
	    RegexTester.LOG.debug("Regex = " + this.regexPattern);
	    RegexTester.LOG.debug("Input = " + this.inputText);
	}
	// The old result is cleared first, so that if compiling fails, the icon is hidden and no stale
	// message stays next to the error.
	setResultText("");
	if (StringUtils.isNotEmpty(this.regexPattern)) {
	    try {
		Pattern pattern = null;
		Matcher matcher = null;
		boolean match = false;
		if (this.inputText == null)
		    this.inputText = "";
		switch (this.parseAlgorithm) {
		// Here matches() requires the whole input to match, without DOTALL, so "." does not match
		// a line break in a multi-line text area.
		case CompleteMatch:
		    pattern = Pattern.compile(this.regexPattern);
		    matcher = pattern.matcher(this.inputText);
		    match = matcher.matches();
		    if (match) {
			setResultImage(RegexTester.ICON_SUCCESS);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_MATCH_SUCCESS));
		    } else {
			setResultImage(RegexTester.ICON_FAIL);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_MATCH_FAILED));
		    }
		    break;
		case PartialMatch:
		    // With DOTALL, "." also matches line breaks. find() succeeds on the first matching
		    // substring anywhere in the input.
		    pattern = Pattern.compile(this.regexPattern, Pattern.DOTALL);
		    matcher = pattern.matcher(this.inputText);
		    match = matcher.find();
		    if (match) {
			setResultImage(RegexTester.ICON_SUCCESS);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_MATCH_SUCCESS));
		    } else {
			setResultImage(RegexTester.ICON_FAIL);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_MATCH_FAILED));
		    }
		    break;
		case Extraction:
		    pattern = Pattern.compile(this.regexPattern, Pattern.DOTALL);
		    matcher = pattern.matcher(this.inputText);
		    // The result counts as a success only when the pattern has at least one capturing
		    // group, because group(1) is what gets shown. For example, "id=(\d+)" on "x id=42"
		    // shows "42".
		    match = matcher.find() && matcher.groupCount() > 0;
		    if (match) {
			setResultImage(RegexTester.ICON_SUCCESS);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_EXTRACT_SUCCESS,
				new String[] { matcher.group(1) }));
		    } else {
			setResultImage(RegexTester.ICON_FAIL);
			setResultText(this.msg.fetch(RegexTester.VIEW_MSGKEY_MATCH_FAILED));
		    }
		    break;
		default:
		    break;
		}
		if (RegexTester.LOG.isDebugEnabled()) {
		    // The matcher from whichever branch ran is reused here to log its state.
		    MatchResult result = matcher.toMatchResult();
		    RegexTester.LOG.debug("Match Result = " + result);
		}

	    } catch (PatternSyntaxException ex) {
		displayInvalidPatternMessage();
	    }
	} else {
	    // An empty pattern is never compiled. A warning is shown for 3 instead.
	    Notify.getInstance().show(AlertType.WARN, this.msg.get(VIEW_MSG_CAT, "missing.title"),
		    this.msg.get(VIEW_MSG_CAT, "testInfo"), 3);
	}
    }

    /**
     * Called when the apply button is selected. Checks if the regex pattern is valid. The regex
     * pattern is passed to the callback interface.
     * 
     */
    public void onApplyPattern(ActionEvent e) {
	if (StringUtils.isEmpty(this.regexPattern)) {
	    Notify.getInstance().show(AlertType.WARN, this.msg.get(VIEW_MSG_CAT, "missing.title"),
		    this.msg.get(VIEW_MSG_CAT, "applyInfo"), 3);
	    return;
	}
	try {
	    // The pattern is compiled only to validate it. The pattern string, not the compiled
	    // pattern, is handed to the callback.
	    Pattern.compile(this.regexPattern);
	    if (this.actionController != null)
		this.actionController.invokeAction(this.action, this.regexPattern);
	} catch (PatternSyntaxException ex) {
	    displayInvalidPatternMessage();
	}
    }

    /**
     * Displays the invalid pattern message through Notify.
     */
    private void displayInvalidPatternMessage() {
	Notify.getInstance().show(AlertType.ERROR, this.msg.get(VIEW_MSG_CAT, "invalid.title"),
		this.msg.get(VIEW_MSG_CAT, "invalidPattern"), 3);
    }

    /**
     * Forces closure of the popup. Invokes the callback to cancel the operation.
     * 
     * @param e
     */
    public void onCancelPattern(ActionEvent e) {
	// The callback is told about the cancel before the popup closes. The popup reference exists
	// only if setPopupReference was called.
	if (this.actionController != null)
	    this.actionController.invokeAction(IActionController.ACTION.CANCEL, null);
	if (this.popup != null) {
	    this.popup.close();
	}
    }

    /**
     * @return The on click handler for the help image.
     */
    public String getHelpOnClick() {

	// The help topic is inserted into the window.open script as the URL fragment. For example,
	// "RCSRegEx" opens "/nvhelp/#RCSRegEx".
	return String.format(RegexTester.BASE_HELP_FORMAT, this.helpTopic);
    }

    /**
     * 
     * @return True - display the apply button.
     */
    public boolean isShowApply() {
	return this.showApplyButton;
    }

    /**
     * 
     * @return True - display the help button.
     */
    public boolean isShowHelpButton() {
	return this.showHelpButton;
    }

    /**
     * 
     * @return True - enable the apply button.
     */
    public boolean isEnableApply() {
	return true;
    }

    /**
     * 
     * @return True - enable the regex test button.
     */
    public boolean isEnableTest() {
	return true;
    }

    /**
     * View controller name.
     */
    @Override
    public String getELName() {
	return this.CONTROLLER;
    }

    /**
     * @return the regex value.
     */
    public String getRegexPattern() {
	return this.regexPattern;
    }

    /**
     * @param regexPattern
     * The regex to be validated
     */
    public void setRegexPattern(String regexPattern) {
	this.regexPattern = regexPattern;
    }

    /**
     * @return the input text against which the regex is to be matched or extracted.
     */
    public String getInputText() {
	return this.inputText;
    }

    /**
     * @param inputText
     * The input text against which the regex is to be matched or extracted.
     */
    public void setInputText(String inputText) {
	this.inputText = inputText;
    }

    /**
     * @return the result of the operation.
     */
    public String getResultsText() {
	return this.resultText;
    }

    /**
     * @param resultsText
     * The result of the operation.
     */
    public void setResultText(String resultsText) {
	this.resultText = resultsText;
    }

    /**
     * 
     * @return the icon associated with the result text.
     */
    public String getResultImage() {
	return this.resultImage;
    }

    /**
     * @param resultsImage
     *            the icon to display with the result text.
     */
    public void setResultImage(String resultsImage) {
	this.resultImage = resultsImage;
    }

    /**
     * 
     * @return Whether to display the image by the side of the result text
     */
    public boolean isShowResultImage() {
	// The result image is shown only when there is non-empty result text.
	if (StringUtils.isNotEmpty(this.resultText))
	    return Boolean.TRUE;
	else
	    return Boolean.FALSE;
    }

    /**
     * Hook into the EL binding interface using IController. Creates an EL expression for this
     * instance of the regexTester view controller and the specified attribute value.
     * 
     * @param attribute
     * The name of the attribute defined for this instance of the regexTester.
     * 
     * @return EL Expression
     */
    public String getAttributeEL(String attribute) {
	// This builds an expression of the form controller-name plus attribute. Getter names follow
	// bean rules, so "showApply" resolves to isShowApply.
	return EL.get(getELName(), attribute);
    }

    /**
     * Hook into the EL binding interface using IController. Creates an EL expression for this
     * instance of the regexTester view controller and the specified attribute value. The expression
     * is negated.
     * 
     * @param attribute
     * The name of the attribute defined for this instance of the regexTester.
     * 
     * @return EL Expression
     */
    public String getAttributeELNot(String attribute) {
	return EL.not(getELName(), attribute);
    }

    /**
     * Callback method allows the popup panel to associate itself with the context.
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
	this.popup = popup;
    }

    /**
     * @return the icon to display when launching this regex tool.
     */
    public static String getIcon() {
	return RegexTester.ICON_REGEX;
    }

    /**
     * @return the title to display on the popup panel.
     */
    public static String getPopupTitle() {

	// The title is looked up by its full key, not through the instance bundle, because this method
	// is static.
	return MessageFactory.get("view.regextester.popup.title");

    }

}
