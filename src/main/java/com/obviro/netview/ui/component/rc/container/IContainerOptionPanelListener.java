package com.obviro.netview.ui.component.rc.container;

/**
 * Dialog entry panels register their listener and get a call back to let them know what
 * the selected option was.
 */
public interface IContainerOptionPanelListener {
  /**
   * The option passed to optionSelected, telling a dialog entry panel which button closed the
   * dialog.
   */
  static enum SelectedOption {
    OK_OPTION,
    CANCEL_OPTION,
    YES_OPTION,
    NO_OPTION
  }

  public void optionSelected(SelectedOption option);
}
