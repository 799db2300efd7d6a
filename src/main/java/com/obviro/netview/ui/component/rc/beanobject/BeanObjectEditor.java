/*
 * Edits one bean object in a web form. initDataModel loads the model through the service by
 * editing, copying or creating it. getEditor then renders that model as either a single form panel
 * or a tabset: a general tab plus one tab per containment and associate entry. save() sets
 * isSaving and hands the model to NVThreadService.asyncSubmit. onAsyncExecute validates and saves
 * it, and renderView acts on the outcome; a warning opens a confirmation popup whose acceptance
 * saves again with validation bypassed. The form, containmentEditors, isSaving and the model are
 * shared between these steps and the EL-bound button and status getters, so initDataModel must run
 * before getComponent.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.FormByPassController;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class BeanObjectEditor extends ABeanObjectEditor implements IBOEditController, IAsyncView<BeanObject> {
	
	/**
	 * Built by getEditor and null before it runs, which is why the validation and wizard helpers
	 * check it first.
	 */
	protected IBOFormView form;
	/**
	 * Created on the first getEditor call. Each editor's position is both its EL path,
	 * containmentEditors[i], and the index onTabChange computes.
	 */
	protected List<IBOEditHandler> containmentEditors;
	protected IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * Set only by copy(); it sends initDataModel to copyEntity instead of editEntityWithOptions.
	 */
	protected boolean isCopy;
	protected boolean isButtonsDisabled = false;
	/**
	 * True from save() until renderView. It also stays true while the warning popup waits for an
	 * answer, until cancelFailedSave clears it or the confirmed save resubmits.
	 */
	protected boolean isSaving;
	/**
	 * When set, getEditor shows only the main form and builds no containment or associate tabs.
	 */
	protected boolean skipContained;
	protected boolean autoSplitColumns;
	
	/**
	 * Non-null only while the confirmation popup is open; every path that closes it also resets it
	 * to null.
	 */
	GenericPopup warningPopup;
	
	/**
	 * Stays null unless setMinWidth receives 750 or more; getMainStyle then falls back to 750px.
	 */
	Integer minWidth;
	IBOSaveListener listener;
	/**
	 * Holds a failure from initDataModel. getEditor then shows only an error alert with a Close
	 * button, and isClosePermitted skips cancelEdit.
	 */
	NVServiceException error;
	/**
	 * When true, a successful save leaves the edit session open instead of calling cancelEdit.
	 */
	private boolean keepInMemoryAfterSave;
	
	private static final String MSG_CAT = "beanobject";
	private static final String CID = "boeditId";
	PopupController popupController;
	private boolean isWizard;
	/**
	 * Set by proceedWithConfirmedSave so the next background run saves without validating; it is
	 * reset at the end of a run that does not throw.
	 */
	boolean ignoreWarning = false;
	
	protected BeanObjectEditor(String entityType, String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler) {
		super(entityType, oid, params);
		this.handler = handler;
	}

	protected BeanObjectEditor(String entityType, String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler, boolean isWizard) {
		super(entityType, oid, params);
		this.handler = handler;
		
		this.isWizard = isWizard;
	}
	
	/**
	 * The instance number is passed unchanged to the superclass constructor.
	 */
	protected BeanObjectEditor(String entityType, String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler, int instance) {
		super(entityType, oid, params, instance);
		this.handler = handler;
	}
	
	/**
	 * No data-source handler, so closing or saving triggers no handler refresh.
	 */
	BeanObjectEditor(String entityType, String oid, IBOCreateParams params) {
		this(entityType, oid, params, null);
	}
	
	public static BeanObjectEditor create(String entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		return new BeanObjectEditor(entityType, null, null, handler);
	}
	
	public static BeanObjectEditor createWizard(String entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		return new BeanObjectEditor(entityType, null, null, handler, true);
	}
	
	public static BeanObjectEditor create(String entityType) {
		return new BeanObjectEditor(entityType, null, null);
	}
	
	public static BeanObjectEditor create(String entityType, String oid) {
		return new BeanObjectEditor(entityType, oid, null);
	}
	
	public static BeanObjectEditor create(String entityType, String oid, IDataSourceHandler<List<BeanEntity>> handler) {
		return new BeanObjectEditor(entityType, oid, null, handler);
	}
	
	public static BeanObjectEditor create(String entityType, String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler) {
		return new BeanObjectEditor(entityType, oid, params, handler);
	}
	
	/**
	 * Keeps the oid so that initDataModel takes the copy branch instead of the create branch.
	 */
	public static BeanObjectEditor copy(String entityType, String oid, IDataSourceHandler<List<BeanEntity>> handler) {
		BeanObjectEditor boe = new BeanObjectEditor(entityType, oid, null, handler);
		boe.isCopy = true;
		return boe;
	}
	
	/**
	 * Opens an existing entity for editing, using its own type and ID.
	 */
	public static BeanObjectEditor create(BeanEntity entity) {
		return new BeanObjectEditor(entity.getEntityType(), entity.getEntityID(), null);
	}
	
	public static BeanObjectEditor create(String entityType, IBOCreateParams params) {
		return new BeanObjectEditor(entityType, null, params);
	}
	
	public static BeanObjectEditor create(String entityType, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler) {
		return new BeanObjectEditor(entityType, null, params, handler);
	}

	public void addListener(IBOSaveListener listener) {
		this.listener = listener;
	}

	public void skipContained() {
		skipContained = true;
	}
	
	public void keepInMemoryAfterSave(boolean condition) {
		keepInMemoryAfterSave = condition;
	}

	/**
	 * Smaller values are ignored. For example, 600 leaves the default "min-width:750px;", while
	 * 900 gives "min-width:900px;".
	 */
	public void setMinWidth(int minWidth) {
		if (minWidth >= 750)
			this.minWidth = minWidth;
	}
	
	@Override
	public void initDataModel() {
		try {
			// A non-null oid means an existing entity, which is copied or edited; a null oid
			// creates a new entity from params.
			if (getOID() != null) {
				if (isCopy)
					model = service.copyEntity(getEntityType(), getOID());
				else
					model = service.editEntityWithOptions(getEntityType(), getOID(), params);
			} else { 
				model = service.createEntity(getEntityType(), params);
			}
			// This line is not reached when the service call throws; the exception is kept in
			// error for getEditor to report.
			model.setWriteService(service);
		} catch (NVServiceException e) {
			error = e;
		}
	}

	@Override
	public UIComponent getComponent() {
		return getEditor();
	}

	protected UIComponent getEditor() {
		// The load failed, so no form is built; the alert panel gets only a Close button bound to
		// onClose.
		if (error != null) {
			if (popup != null) {
				popup.setTitle("Error");
			}
			UIComponent ce = AlertStyle.getAlertPanel(AlertType.ERROR, error.getMessage());
			ce.getChildren().add(Component.panel().styleCSS("margin-top:10px;")
					.add(Component.buttonGroup().addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose"))))
					.build());
			return ce;
		}
		if (popup != null)
			FormByPassController.initialize();
		
		// A model with a layout gets the layout form, which also handles wizard steps. Either form
		// binds its EL under "<elName>.form".
		form = model.hasLayout() ? BeanObjectLayoutForm.create(EL.chain(getELName(), "form"), model, popup != null, false, isWizard) :
			BeanObjectFormCreator.create(EL.chain(getELName(), "form"), model, false);
		
		// This is the single-panel case: there is no containment or associate info, the caller
		// asked to skip contained objects, or the editor is a wizard.
		if ((model.getContainmentInfo() == null && model.getAssociatesInfo() == null) || skipContained || isWizard)
			return Component.panel().styleCSS(getMainStyle())
					.add(form.getComponent())
					.add(getPopupController().getComponent())
					.add(createButtons()).build();
		
		if (containmentEditors == null)
			containmentEditors = Lists.newArrayList();
		TabSetBuilder tabs = Component.tabset().tabChangeListener(getEL("onTabChange"));
		boolean hasGeneral = CollectionUtils.isNotEmpty(model.getEditAttributeNames());
		boolean hideTabs = Boolean.FALSE;
		// When there are no editable general attributes, no associates and exactly one containment
		// entry, hideTabs is set. That editor's panel then replaces the tabset.
		if (hasGeneral)
			tabs.add(Component.tab().label(MessageFactory.get("beanobject.general"))
					.add(form.getComponent()));
		else {
			if (MapUtils.isEmpty(model.getAssociatesInfo()) && MapUtils.isNotEmpty(model.getContainmentInfo()))
			hideTabs = model.getContainmentInfo().size() == 1;
		}

		PanelBuilder noTabsContainment = null;

		// One counter runs across both loops, so associate editors continue numbering after the
		// containment editors. This keeps the EL index, the list position and the tab order
		// aligned.
		int idx = 0;

		// Tab labels look up "summary.name." plus the lowercased entity type here, and fall back
		// to the bean's own name.
		IMessages cmsg = MessageFactory.load("localization.icon_overrides");

		if (MapUtils.isNotEmpty(model.getContainmentInfo())) {
			for (ContainmentInfo ci : model.getContainmentInfo().values()) {
				BeanInfo bi = NVManager.getInstance().getBeanInfo(ci.entityType);
				BeanObjectContainedEditor boce = new BeanObjectContainedEditor(String.format(
						"%s.containmentEditors[%d]", getELName(), idx), ci, model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				if (!hideTabs)
					tabs.add(Component.tab()
							.label(cmsg.fetchWithDefault("summary.name." + bi.getEntityType().toLowerCase(),
									bi.getName()))
							.add(boce.getComponent()));
				else
					noTabsContainment = Component.panel().add(boce.getComponent());

				// lazy load if there isn't a general tab
				if (!hasGeneral && idx == 0)
					boce.refresh();
				idx++;
			}
		}

		if (MapUtils.isNotEmpty(model.getAssociatesInfo())) {
			for (ContainmentInfo ci : model.getAssociatesInfo().values()) {
				BeanInfo bi = NVManager.getInstance().getBeanInfo(ci.entityType);
				BeanObjectAssociateEditor boce = new BeanObjectAssociateEditor(String.format(
						"%s.containmentEditors[%d]", getELName(), idx), ci, model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				tabs.add(Component.tab()
						.label(cmsg.fetchWithDefault("summary.name." + bi.getEntityType().toLowerCase(), bi.getName()))
						.add(boce.getComponent()));
				idx++;
			}
		}

		// This minimum width is fixed at 750px; minWidth only affects the single-panel layout
		// built through getMainStyle.
		PanelBuilder root = Component.panel().styleCSS("min-width:750px;")
				.add(Component.panel().styleCSS("min-height:500px;")
						.add(noTabsContainment == null ? tabs : noTabsContainment))
				.add(getPopupController().getComponent()).add(createButtons());
		
		// autoPanelWidth is applied only when the editor is shown inside a popup.
		if (popup != null)
			root.autoPanelWidth();
		return root.build();
	}

	public PopupController getPopupController() {
		if (this.popupController == null)
			this.popupController = PopupController.create(getControllerName().concat("popup"), handler);
		return this.popupController;
	}

	public String getControllerName() {
		return CID;
	}

	protected String getMainStyle() {
		if (minWidth != null)
			return String.format("min-width:%dpx;", minWidth);
		return "min-width:750px;";
	}
	
	public void onTabChange(TabChangeEvent e) {
		// When tab 0 is the general tab, tab N maps to containmentEditors[N-1]. Without a general
		// tab, tab N maps to containmentEditors[N].
		int idx = e.getNewTabIndex() - (CollectionUtils.isNotEmpty(model.getEditAttributeNames()) ? 1 : 0);
		// A negative index means the general tab was selected, and nothing is refreshed for it.
		if (idx >= 0 && containmentEditors != null)
			containmentEditors.get(idx).refresh();;
	}
	
	@SuppressWarnings("deprecation")
	protected ButtonGroupBuilder createButtons() {
		if (popup != null) {
			if (isWizard && model.isUpdatedable())
				return Component.buttonGroup()
						.addButton(Component.button(ButtonType.PREV).id("boeditorPrev").actionListener(getEL("onPrev")).ve("disabled",getEL("prevButtonDisabled"), Boolean.class))
						.addButton(Component.button(ButtonType.NEXT).id("boeditorNext").actionListener(getEL("onNext")).ve("disabled",getEL("nextButtonDisabled"), Boolean.class))
						.addButton(Component.button(ButtonType.SAVE).id("boeditorSave").actionListener(getEL("onSave")).ve("disabled",getEL("saveButtonDisabled"), Boolean.class))
						.addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose")).ve("disabled", getEL("buttonsDisabled"), Boolean.class))
						.addStatusComponent(getEL("saving"), MessageFactory.get("status.saving"));
			else if (model.isUpdatedable())
				return Component.buttonGroup()
						.addButton(Component.button(ButtonType.SAVE).id("boeditorSave").actionListener(getEL("onSave")).ve("disabled",getEL("buttonsDisabled"), Boolean.class))
						.addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose")).ve("disabled", getEL("buttonsDisabled"), Boolean.class))
						.addStatus(getEL("statusShowing"), getEL("statusText"), getEL("statusImage"));
			else
				return Component.buttonGroup()
						.addButton(Component.button(ButtonType.CLOSE).id("boeditorClose").actionListener(getEL("onClose")));
		}
		return null;
	}
	
	public boolean isSaving() {
		return isSaving;
	}
	
	/**
	 * Buttons are disabled while a save is running, or while a caller has disabled them through
	 * setButtonsDisabled.
	 */
	public boolean isButtonsDisabled() {
		return isSaving || isButtonsDisabled;
	}
	
	@Override
	public void setButtonsDisabled(boolean isButtonsDisabled) {
		this.isButtonsDisabled = isButtonsDisabled;
	}
	
	public List<IBOEditHandler> getContainmentEditors() {
		return containmentEditors;
	}
	
	public void onSave(ActionEvent e) {
		save();
	}
	
	/**
	 * Clears every attribute error and then validates the model.
	 */
	public boolean isValidBeforeSave() {
		for (IAttribute a : model.getAttributes().values())
			a.addError(null);
		model.hasAttributeErrors();
		boolean valid = model.validate();
		// A failed validate() is treated as a pass when no attribute reports an error and the
		// model error is absent or has a blank message.
		if (!valid) {
			// validate can fail on return false even if no errors or not a blank error
			boolean foundError = false; 
			for (IAttribute a : model.getAttributes().values()) {
				if(a.hasError()){
					foundError = true;
				}
			}
			if (!foundError) {
				if(model.getError() == null || !StringUtils.isNotBlank(model.getError().getMessage())) {
					valid = true;
				}
			}
		}
		
		if(!valid) {
			if (form != null)
				form.displayFormErrors();
		}
		return valid;
	}
	
	/**
	 * isSaving is set before submitting so that the status getters show "saving" while the
	 * background run is pending.
	 */
	public void save() {
		isSaving = true;
		NVThreadService.asyncSubmit(this, model);
	}
	
	/**
	 * Uses the popupController field directly, so it needs getEditor to have created the
	 * controller first.
	 */
	private void warnUserBeforeSaving() {
		warningPopup =  new GenericPopup("", null, new BeanObjectConfirmWarningPanel(this));
		warningPopup.setStyle(PopupStyle.DEFAULT_NO_HEADER);
		popupController.display(warningPopup);
	}
	
	/**
	 * Releases the edit session, closes any open warning popup and the editor popup, then
	 * refreshes the handler's data.
	 */
	public void onClose(ActionEvent e) {
		cancelEdit();
		if (warningPopup != null) {
			warningPopup.close();
			warningPopup = null;
		}
		if (popup != null)
			popup.close();
		if (handler != null)
			handler.refresh();
	}
	
	/**
	 * Cancels the server-side edit identified by the model's edit key; nothing happens when no
	 * model was loaded.
	 */
	protected void cancelEdit() {
		if (model != null)
			getService().cancelEdit(model.getEditKey());
	}
	
	public IBOFormView getForm() {
		return form;
	}

	/**
	 * Closing is always permitted. The edit is cancelled first unless loading failed.
	 */
	@Override
	public boolean isClosePermitted() {
		if (error != null)
			return true;
		if (model != null)
			cancelEdit();
		return true;
	}

	/**
	 * The model is saved only if validation raises neither a warning nor an error; otherwise the
	 * warning or error stays on the model for renderView.
	 */
	@Override
	public void onAsyncExecute(BeanObject threadModel) {
		try {
			//skip validation once the warning was acknowledged
			if (ignoreWarning) {
				threadModel.save();
			}
			else {
				threadModel.validateInternal(true);
				if(!threadModel.hasWarning() && !threadModel.hasError()) {
					threadModel.save();
				}
			}
			ignoreWarning = false;
		} catch (Throwable t) {
			t.printStackTrace();
			threadModel.setError(NVSError.create(NVSErrorType.ERROR, t.getMessage()));
		}
	}
	
	/**
	 * Resubmits the save with validation bypassed. The warning popup is closed whether or not
	 * submitting succeeds.
	 */
	void proceedWithConfirmedSave(BeanObject threadModel) {
		try {
			//bypass validation
			ignoreWarning = true;
			save();
		} catch (Throwable t) {
			t.printStackTrace();
			threadModel.setError(NVSError.create(NVSErrorType.ERROR, t.getMessage()));
		}
		finally {
			//close popup
			if (warningPopup != null) {
				warningPopup.close();
				warningPopup = null;
			}
		}
	}
	
	/**
	 * Ends the pending save after the user declines the warning, which re-enables the buttons.
	 */
	void cancelFailedSave() {
		isSaving = Boolean.FALSE;
		if (warningPopup != null) {
			warningPopup.close();
			warningPopup = null;
		} 
	}

	@Override
	public void renderView(BeanObject threadModel) {
		// There are three outcomes: an error shows the form errors and notifies the listener, a
		// warning asks for confirmation, and success closes the editor and reports success.
		isSaving = false;
		if (model.hasError()) {
			form.displayFormErrors();
			if (listener != null)
				listener.onSaveFail(model.getError());
		} else if (model.hasWarning()) {
			// isSaving is kept true so the buttons stay disabled while the confirmation popup is
			// open.
			isSaving = true;
			warnUserBeforeSaving();
		} else {
			// On success the edit session is released unless keepInMemoryAfterSave asked to keep
			// it.
			if (!keepInMemoryAfterSave)
				cancelEdit();
			if (popup != null) 
				popup.close();
			
			if (listener != null) {
				listener.onSaveSuccess();
				if (listener instanceof IBOEditActionListener) {
					IBOEditActionListener extListener = (IBOEditActionListener) listener;
					
					if (extListener.getObjectName() != null) {
						Notify.getInstance().success(MessageFactory.fetch("beanobject.save.success", extListener.getObjectName()));
						// A named extended listener gets its own success message, and this early
						// return also skips the summary refresh and the handler refresh below.
						return;
					} 
				}
			}
			
			try {
				//a new object may not be in the summary yet, so failures here are ignored
				NVManager.getInstance().refreshSummary(threadModel.getEntityID());
			} catch (Throwable e) {
				
			}
			
			// This looks the entity up in the summary map and casts the result. The message is
			// skipped when refreshSummary did not add the entity.
			BeanSummary summary = NVManager.getInstance().getSummary().get(threadModel.getEntityID());
			if (summary != null)
				Notify.getInstance().success(MessageFactory.fetch("beanobject.save.success", summary.getName()));
			if (handler != null)
				handler.refresh();
		}
	}
	
	/**
	 * Save is enabled only when Next is disabled, which means the last wizard step. For a form
	 * without a layout, Next is never disabled, so Save stays disabled.
	 */
	public boolean isSaveButtonDisabled() {
		return !isNextButtonDisabled();
	}
	
	public boolean isPrevButtonDisabled() {
		// Without a layout form, Prev reports disabled.
		if (form != null && form instanceof BeanObjectLayoutForm)
			return ((BeanObjectLayoutForm) form).isWizardPrevDisabled();
		return true;
	}
	
	public boolean isNextButtonDisabled() {
		if (form != null && form instanceof BeanObjectLayoutForm)
			return ((BeanObjectLayoutForm) form).isWizardNextDisabled();
		return false;
	}
	
	public void onNext(ActionEvent e) {
		// Does nothing unless the form is a layout form.
		if (form != null && form instanceof BeanObjectLayoutForm)
			((BeanObjectLayoutForm) form).wizardNext();
	}
	
	public void onPrev(ActionEvent e) {
		if (form != null && form instanceof BeanObjectLayoutForm)
			 ((BeanObjectLayoutForm) form).wizardPrev();
	}
	
	public String getStatusText() {
		// Saving takes priority over a validation error. When neither applies the text is empty,
		// and isStatusShowing hides the status.
		if (isSaving)
			return MessageFactory.get("status.saving");
		else if(isValidationError())
			return formatErrorMessage(model);
		return "";
	}

	public boolean isValidationError() {
		return model.hasError();
	}

	public String getStatusImage() {
		if (isSaving)
			return "/css/css-images/loading2.gif";
		else if(isValidationError())
			return "/css/css-images/validationerror.png";
		return null;
	}
	
	public boolean isStatusShowing() {
		return isSaving || isValidationError();
	}
	
	/**
	 * Requires the model to carry an error. For example, code 42 gives "<status> - (42)
	 * <summary>". With no code, the message "Bad value\nDetails" gives "<status> - Bad value".
	 */
	public static String formatErrorMessage(BeanObject model) {
		if ( model.getError().getErrorCode() != null)
			return MessageFactory.getErrorStatus(model.getError().getType()) + " - " + "(" + model.getError().getErrorCode() + ") " + model.getError().getMessageSummary();
		else {
			String message = model.getError().getMessage();
			// A message without a line break, or no message at all, yields only the status label.
			if (message != null) {
				int indexOf = message.indexOf("\n");
				if (indexOf != -1)
					return MessageFactory.getErrorStatus(model.getError().getType()) + " - " + message.substring(0, indexOf);
			}

			return MessageFactory.getErrorStatus(model.getError().getType());
		}
	}
	
	public IAttribute getModelAttribute(String attName) {
		return model.getAttribute(attName);
	}
}
