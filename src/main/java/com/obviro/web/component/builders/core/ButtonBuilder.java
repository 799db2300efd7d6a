/*
 * Gathers button settings through chained calls and turns them into a JSF command button in build,
 * picking an image button when an image type is set. The ButtonType constructor fills title,
 * tooltip, id, image and immediacy from a preset and the app message bundle, while presets such as
 * titleButton, imageButton, addButton and downloadButton fill several fields at once. No component
 * exists until build, which reads the fields in a fixed order where later settings override
 * earlier ones. addBorder and addBorderSmall work on a button that is already built.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.listener.IResourceProvider;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.common.PermissionBundle;
import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImage;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.event.ActionEvent;

public class ButtonBuilder extends AbstractBuilder<ButtonBuilder, UIComponent> {

  public static final String STANDARD_TEXT_STYLE = "standardButton";
  private static final String BORDER_STYLE =
      "padding-left: 1px; margin-right: 5px; height:20px; width: 20px; vertical-align: middle; text-align: center;  background-color: #f3f3f3; border: solid 1px #989898; -moz-border-radius: 5px; -webkit-border-radius:5px;";
  private static final String BORDER_SMALL_STYLE =
      "padding-top: 1px; margin-right: 5px; height:18px; width: 20px; vertical-align: middle; text-align: center;  background-color: #f3f3f3; border: solid 1px #989898; -moz-border-radius: 5px; -webkit-border-radius:5px;";

  /**
   * Message key pattern of the lower-cased ButtonType name plus 1 for the title or 2 for the
   * tooltip, so CANCEL looks up button.cancel.1 and button.cancel.2.
   */
  private static final String LOCALE_FMT = "button.%s.%s";

  String actionListener;
  String[] actionListeners;
  String imagePath;
  String type;
  String tooltip;
  ButtonImageType imageType;

  String onclick;
  String onmouseover;
  String confirmPanelId;
  boolean toggleState;
  /**
   * Null means no explicit choice, letting the HELP image rule or the component default stand.
   */
  Boolean toggleStateOnSubmit;
  protected ConfirmationPanel confirmPanel;

  /**
   * Shared by all builders to keep preset ids apart when several buttons are created within the
   * same millisecond.
   */
  static final Random randgen = new Random();
  String title;

  Boolean immediate;
  
  /**
   * True only for buttons using a plain image path; then the title goes into the title attribute
   * instead of the visible value.
   */
  boolean isImageButton = false;
  int templatedButton = -1;
  Boolean disabled;
  List<UIParameter> params;

  public ButtonBuilder() {
    this.partialSubmit = false;
  }

  public ButtonBuilder(ButtonType as) {
    this();
    IMessages msg = MessageFactory.loadAppBundle();
    this.title = msg.fetchWithDefault(String.format(LOCALE_FMT, as.name().toLowerCase(), 1), null);
    // A missing bundle entry falls back to the preset's own title, and the tooltip does the same
    // below.
    if(title == null)
      this.title = as.getTitle();

    // The id joins the preset id, the current time in milliseconds and a random number below 10000
    // as text, so default id cancel, time 5000 and random 42 give cancel500042.
    this.id = as.getDefaultId() + System.currentTimeMillis() + randgen.nextInt(10000);
    this.imageType = as.getImageType();
    // The bundle is consulted for a tooltip only when the preset defines one.
    if (as.getTooltip() != null)
      this.tooltip = msg.fetchWithDefault(String.format(LOCALE_FMT, as.name().toLowerCase(), 2), null);
    if(tooltip == null)
      this.tooltip = as.getTooltip();

    // Cancel and close are made immediate so JSF runs their action before validating the form's
    // inputs.
    if (as == ButtonType.CANCEL || as == ButtonType.CLOSE)
      this.immediate = true;

    if (as.isReset) 
      this.type = "reset";
    localize(as);
  }

  private void localize(ButtonType as) {
  
  }

  public ButtonBuilder title(String title) {
    this.title = title;
    return this;
  }

  public ButtonBuilder onClick(String onClick) {
    this.onclick = onClick;
    return this;
  }

  public ButtonBuilder onMouseover(String js) {
    this.onmouseover = js;
    return this;
  }

  public ButtonBuilder preventDoubleClick() {
    // Replaces any onclick set earlier, and a later onClick call replaces this in turn.
    this.onclick = "this.disabled = true;";
    return this;
  }

  public ButtonBuilder imagePath(String imagePath) {
    this.imagePath = imagePath;
    isImageButton = true;
    return this;
  }

  public ButtonBuilder toggleStateOnSubmit(boolean condition) {
    this.toggleStateOnSubmit = condition;
    return this;
  }

  public ButtonBuilder image(ButtonImageType imageType) {
    this.imageType = imageType;
    return this;
  }

  public ButtonBuilder image(ButtonImageType imageType, String tooltip) {
    this.imageType = imageType;
    this.tooltip = tooltip;
    return this;
  }

  public ButtonBuilder toggle(boolean state) {
    toggleState = state;
    return this;
  }

  public ButtonBuilder actionListener(String actionListener) {
    this.actionListener = actionListener;
    return this;
  }

  public ButtonBuilder actionListeners(String... actionListener) {
    this.actionListeners = actionListener;
    return this;
  }

  public ButtonBuilder actionListener(IController controller, String method) {
    this.actionListener = EL.get(controller.getELName(), method);
    return this;
  }

  public ButtonBuilder immediate(boolean immediate) {
    this.immediate = immediate;
    return this;
  }

  public ButtonBuilder disable() {
    this.disabled = true;
    return this;
  }

  public List<PermissionBundle> getPermissions() {
    return this.pb;
  }

  public ButtonBuilder param(String name, String expression) {
    // The list is created on first use and each call appends, so parameters with duplicate names
    // are all kept.
    if (params == null)
      params = Lists.newArrayList();
    params.add(createParam(name, expression));
    return this;
  }

  public ButtonBuilder paramValue(String name, Object value) {
    if (params == null)
      params = Lists.newArrayList();
    UIParameter param = new UIParameter();
    param.setName(name);
    param.setValue(value);
    params.add(param);
    return this;
  }

  private UIParameter createParam(String name, String expression) {
    UIParameter param = new UIParameter();
    param.setName(name);
    // The value is bound as a String value expression, unlike paramValue, which stores a fixed
    // object.
    param.setValueExpression("value", ContextUtil.createValueExpression(expression, String.class));
    return param;
  }

  // panel confirmation id
  public ButtonBuilder confirmPanel(String confirmPanelId) {
    this.confirmPanelId = confirmPanelId;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    // Any image type makes the button a ButtonImage; otherwise a plain command button is created.
    HtmlCommandButton button = imageType != null ? create(new ButtonImage()) : create(new HtmlCommandButton());
    if (imageType != null) {
      ((ButtonImage) button).setImageType(imageType);
      // Help buttons don't toggle on submit unless toggleStateOnSubmit was set, since that field
      // is applied further down and overrides this.
      if (imageType == ButtonImageType.HELP)
        button.setToggleStateOnSubmit(false);
      if (tooltip != null)
        button.setTitle(tooltip);
    }
    // For a path image the tooltip, when present, overwrites the title just set; otherwise the
    // title becomes the button's visible value.
    if (isImageButton) {
      button.setImage(imagePath);
      if (title != null)
        button.setTitle(title);
      if (tooltip != null)
        button.setTitle(tooltip);
    } else
      button.setValue(title);
    if (disabled != null)
      button.setDisabled(disabled);
    if (this.onclick != null)
      button.setOnclick(this.onclick);
    if (this.onmouseover != null)
      button.setOnmouseover(this.onmouseover);
    if (immediate != null)
      button.setImmediate(immediate);

    // The computed style is set first so the toggle highlight below can replace it whole.
    button.setStyle(getStyle());
    
    if (styleClass != null)
      button.setStyleClass(styleClass);
    if (toggleState)
      button.setStyle("background: #7D98B8 url(./css-images/tables/sprite.png) repeat-x 0px -1300px !important;");
    if (toggleStateOnSubmit != null)
      button.setToggleStateOnSubmit(toggleStateOnSubmit);
    if (type != null)
      button.setType(type);

    // Listeners from actionListeners are registered before the single actionListener.
    if (this.actionListeners != null) {
      for (String listener : actionListeners)
        button.addActionListener(ContextUtil.createActionListener(listener, ActionEvent.class));
    }
    if (this.actionListener != null)
      button.addActionListener(ContextUtil.createActionListener(this.actionListener, ActionEvent.class));

    if (params != null)
      button.getChildren().addAll(params);

    // A confirmation panel object wins over a bare id, and the object is also stored under the
    // confirmPanel attribute so it stays reachable from the button.
    if (confirmPanel != null) {
      button.setPanelConfirmation(confirmPanel.getId());
      button.getAttributes().put("confirmPanel", confirmPanel);
    }else if(confirmPanelId != null){
      button.setPanelConfirmation(confirmPanelId);
    }

    passthru(button);
    setValueExpressions(button);
    button.setPartialSubmit(partialSubmit);
    return (T) button;
  }

  public ButtonBuilder titleButton(String title, boolean immediate, String actionListener, String style) {
    this.title = title;
    this.immediate = immediate;
    this.actionListener = actionListener;
    this.style = style;
    this.styleClass = "standardButton";
    return this;
  }
  
  public ButtonBuilder imageButton(String imagePath, boolean immediate, String actionListener, String style) {
    this.imagePath = imagePath;
    this.immediate = immediate;
    this.actionListener = actionListener;
    this.style = style;
    this.isImageButton = true;
    return this;
  }

  public ButtonBuilder imageButton(ButtonImageType imageType, String title, boolean immediate, String actionListener) {
    this.imageType = imageType;
    this.immediate = immediate;
    this.title = title;
    this.actionListener = actionListener;
    return this;
  }

  /**
   * @param provider : The resource that you'll generate and return the content. e.g. PDF, DOCX (Excel/Word), etc.
   * @param downloadkey : the key the resource is registered under, also used as the button id.
   * @param reportName : the button title.
   */
  public ButtonBuilder downloadButton(IResourceProvider provider, String downloadkey, final String reportName) {
    // Download button uses the disk image.
    this.imageType = ButtonImageType.DISK;
    // The download key doubles as the button id, so two download buttons in one view need
    // different keys.
    this.id = downloadkey;
    this.title = reportName;
    // The provider is registered for the current session as soon as this method runs, not at
    // build, and a click opens the URL returned by that registration in a new window.
    this.onclick =
      "window.open('" + NVResourceProvider.registerDynamic(NVManager.getSessionId(), downloadkey, provider) + "');";
    return this;
  }
  
  public ButtonBuilder imageButton(ButtonImageType img, String title, String tooltip, boolean immediate, String actionListener) {
    this.imageType = img;
    this.immediate = immediate;
    this.title = title;
    this.tooltip = tooltip;
    this.actionListener = actionListener;
    return this;
  }

  public ButtonBuilder addButton(String actionListener) {
    this.actionListener = actionListener;
    this.immediate = true;
    // Add and delete presets are immediate path-image buttons that differ only in their icon.
    this.imagePath = "/images/buttons/plus-10.png";
    this.isImageButton = true;
    return this;
  }

  public ButtonBuilder deleteButton(String actionListener) {
    this.actionListener = actionListener;
    this.immediate = true;
    this.imagePath = "/images/buttons/minus-10.png";
    this.isImageButton = true;
    return this;
  }

  /**
   * Wraps a built button in a panel group styled as a small bordered square; addBorderSmall does
   * the same with a shorter height and top padding instead of left padding.
   */
  public static HtmlPanelGroup addBorder(UIComponent button) {
    HtmlPanelGroup panel = new HtmlPanelGroup();
    panel.setStyle(BORDER_STYLE);
    panel.getChildren().add(button);
    return panel;
  }

  public static HtmlPanelGroup addBorderSmall(UIComponent button) {
    HtmlPanelGroup panel = new HtmlPanelGroup();
    panel.setStyle(BORDER_SMALL_STYLE);
    panel.getChildren().add(button);
    return panel;
  }
}
