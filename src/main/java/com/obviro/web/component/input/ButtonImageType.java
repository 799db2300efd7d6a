package com.obviro.web.component.input;

/**
 * Icons of the image buttons; getIconClass() is the CSS class of the icon span ("aui-icon-..."). VE_DYNAMIC
 * stands for an image taken from the button's "image" value expression and has no icon of its own.
 */
public enum ButtonImageType {
  /**
   * Each string is the suffix of the icon's CSS class, e.g. ARROW_REFRESH gives
   * "aui-icon-arrowrefresh-1-r"; renaming a constant leaves the class unchanged.
   */
  ALERT("alert"),
  ARROW_4("arrow-4"),
  ARROW_REFRESH("arrowrefresh-1-r"),
  ARROWTHICK_L("arrowthick-1-l"),
  ARROWTHICK_R("arrowthick-1-r"),
  BOOKMARK("bookmark"),
  BULLET("bullet"),
  CALCULATOR("calculator"),
  CALENDAR("calendar"),
  CANCEL("cancel"),
  CARAT_1_T("carat-1-t"),
  CHECK("check"),
  CIRCLE_CHECK("circle-check"),
  CIRCLE_CLOSE("circle-close"),
  CIRCLE_PLUS("circle-plus"),
  CIRCLE_TRIANGLE_R("circle-triangle-r"),
  CIRCLE_ZOOMIN("circle-zoomin"),
  CLIPBOARD("clipboard"),
  CLOCK("clock"),
  CLOSE("close"),
  CLOSE_THICK("closethick"),
  CONTACT("contact"),
  COPY("copy"),
  DISK("disk"),
  DOCUMENT("document"),
  DOCUMENT_B("document-b"),
  /**
   * The constant's name differs from its icon: DROP_DOWN is the "triangle-1-b" icon.
   */
  DROP_DOWN("triangle-1-b"),
  EXT_LINK("extlink"),
  FOLDER_OPEN("folder-open"),
  GEAR("gear"),
  GRIP_SOLID_V("grip-solid-vertical"),
  HELP("help"),
  INFO("info"),
  KEY("key"),
  LIGHTBULB("lightbulb"),
  LOCKED("locked"),
  MAIL_OPEN("mail-open"),
  MINUS("minus"),
  MINUS_THICK("minusthick"),
  PENCIL("pencil"),
  PERSON("person"),
  PIN_B("pin-b"),
  PLUS("plus"),
  PLUS_THICK("plusthick"),
  REFRESH("refresh"),
  SEARCH("search"),
  SHUFFLE("shuffle"),
  STAR("star"),
  TRANSFER_RL("transfer-r-l"),
  TRANSFER_THICK_RL("transferthick-r-l"),
  TRASH("trash"),
  WRENCH("wrench"),
  /**
   * VE_DYNAMIC has no icon, so getIconClass returns an empty string for it.
   */
  VE_DYNAMIC(null);

  private final String icon;

  ButtonImageType(String icon) {
    this.icon = icon;
  }

  public String getIconClass() {
    return icon == null ? "" : "aui-icon-" + icon;
  }
}
