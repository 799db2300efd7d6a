package com.obviro.nvcore.config.popup;

import com.obviro.nvcore.config.manager.AlertType;

import java.io.Serializable;

/**
 * What a confirmation popup asks and what runs when it is accepted: the chained action is the
 * action listener (an EL method expression, or a method name that the menu turns into one) of
 * the accept button.
 */
public class Confirmation implements Serializable {
	private static final long serialVersionUID = -2998093512716463853L;

	private String chainedAction;
	private AlertType alertType;
	private String title;
	private String message;
	private String acceptLabel;
	private String cancelLabel;

	private Confirmation(String chainedAction, AlertType alertType, String title, String message, String acceptLabel,
			String cancelLabel) {
		this.chainedAction = chainedAction;
		this.alertType = alertType;
		this.title = title;
		this.message = message;
		// Null labels fall back to "OK" and "Cancel". An empty label is kept as it is.
		this.acceptLabel = acceptLabel != null ? acceptLabel : "OK";
		this.cancelLabel = cancelLabel != null ? cancelLabel : "Cancel";
	}

	/**
	 * A delete confirmation.
	 *
	 * @param chainedAction runs the delete once accepted
	 * @param restricted true for a restricted (cannot be undone) alert, false for a warning
	 * @param message the question; null or blank lets the caller put the default text in
	 */
	public static Confirmation createDelete(String chainedAction, boolean restricted, String message) {
		// Title and button labels are fixed. restricted picks RESTRICTED, otherwise WARN.
		return new Confirmation(chainedAction, restricted ? AlertType.RESTRICTED : AlertType.WARN, "Confirm Delete",
				message, "Delete", "Cancel");
	}

	/**
	 * A confirmation of the given alert type; null labels give "OK" and "Cancel".
	 */
	public static Confirmation createUserMenuItemConfirm(String chainedAction, AlertType alertType, String message,
			String acceptLabel, String cancelLabel) {
		return new Confirmation(chainedAction, alertType, "Confirm", message, acceptLabel, cancelLabel);
	}

	public String getChainedAction() {
		return chainedAction;
	}

	/**
	 * Settable so the chained action can be replaced after creation, for example a method name
	 * turned into an EL expression.
	 */
	public void setChainedAction(String chainedAction) {
		this.chainedAction = chainedAction;
	}

	public AlertType getAlertType() {
		return alertType;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Lets the caller fill in default text when the message is null or blank.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getAcceptLabel() {
		return acceptLabel;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}
}
