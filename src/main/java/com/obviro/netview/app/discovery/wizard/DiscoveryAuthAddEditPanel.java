/*
 * Builds and drives a form for adding or viewing one authentication association of a discovery
 * profile. create registers the panel under CONTROLLER so that EL expressions route events and
 * values back to this instance, then loads authentication data and sorts each protocol list.
 * getComponent must run after create, since it reads the loaded data. Picking an authentication
 * refills the protocol combo from its communication type. Picking a protocol reloads timeout,
 * retries and port defaults from the management interface map. The apply and cancel buttons hand
 * the model to the action controller.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.LoadAuthDataParams;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.ManagementInterfaceTypeDTO;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

/**
 * Displays the form that is used to add/view an authentication association to a discovery profile
 */
public class DiscoveryAuthAddEditPanel implements ICustomComponent<UIComponent>, IController {
	private static Log LOG = Logger.getLogger(DiscoveryAuthAddEditPanel.class);

	/**
	 * Serves both as the registry key and as the EL name in every event and value binding, so the
	 * two must match.
	 */
	private static final String CONTROLLER = "ControllerAuthAddPanel";
	private static final String VIEW_MSG_CAT = "wizard.discovery.network.auth";

	/**
	 * ADD fills defaults for a new association; UPDATE makes the authentication combo read-only
	 * and turns off its partial submit.
	 */
	private ACTION action;
	private ComboSelectBuilder typeList;
	private DiscoveryAuthDTO model;
	private FormLayoutBuilder formPanel;
	private IActionController<DiscoveryAuthDTO> actionController;
	private IAuthenticationService authService;
	private IMessages msg;
	private LoadAuthDataParams authDiscoveryParams;
	private PanelBuilder rootPanel;

	public static DiscoveryAuthAddEditPanel create(ACTION action, DiscoveryAuthDTO model, IActionController<DiscoveryAuthDTO> actionController) {
		try {
			// Any exception during registration or setup makes create return null, so callers must
			// check the result.
			DiscoveryAuthAddEditPanel view = (DiscoveryAuthAddEditPanel) ComponentRegistry.register(CONTROLLER, new DiscoveryAuthAddEditPanel());
			view.initialize(action, model, actionController);
			return view;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("create returning null");
			return null;
		}
	}

	private void initialize(ACTION action, DiscoveryAuthDTO model, IActionController<DiscoveryAuthDTO> actionController) {
		try {
			// The protocol lists are sorted in place inside the loaded params, so later reads of
			// the map see them ordered; loadAuthTypes relies on this when it takes the first
			// protocol as the default.
			authDiscoveryParams = getAuthService().getDiscoveryAuthData();
			// Re-order the protocol type lists in the case of multiple items
			orderProtocolTypes(authDiscoveryParams.getCommToProtocol());
			msg = MessageFactory.load("localization.discovery_profile_messages");
			this.action = action;
			this.model = model;
			this.actionController = actionController;
		} catch (Exception e) {
			// Failures are only printed, leaving the fields null; getComponent then fails, catches
			// the exception, and returns null.
			e.printStackTrace();
		}
	}

	@Override
	public UIComponent getComponent() {
		try {
			// Kept in a field because authListChanged later refills and rebuilds this combo. It
			// must exist before loadAuthTypes runs, since that method sets its items.
			typeList = Component.comboSelection("typesList").retain().autoSort(false).partialSubmit(true).onChange(EL.get(CONTROLLER, "typeListChanged"), true).ve("value", this, "selectType", String.class);

			Map<String, AuthenticationDTO> authData = authDiscoveryParams.getAuthenticationData();

			if (action == ACTION.ADD) {
				// The default is the first key the map's iterator yields, so which authentication
				// is chosen depends on the map implementation's ordering.
				model.setAuthOid(getDefaultAuthOid(authData));
			}
			// Must run before the inputs below are built, because in ADD mode it fills the
			// protocol, timeout, retries and port that those inputs show.
			loadAuthTypes();

			formPanel = Component.formLayout().id("DiscoverAuthAddPanel").hideHints(true).localization(msg, VIEW_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(100)
				.addField(Component.comboSelection("authsList").autoSort().partialSubmit(action != ACTION.UPDATE).onChange(EL.get(CONTROLLER, "authListChanged"), action != ACTION.UPDATE)
					.items(new ArrayList<AuthenticationDTO>(authData.values()), DiscoveryFunctions.authenticationDTOToItems()).ve("value", this, "selectAuth", String.class).readonly(action == ACTION.UPDATE))
				.addField(typeList).end()
				.column().columnStyle(ColumnStyle.INLINE_LABELS_LEFT).widthPercent(100).titleId("column2")
				.addField(Component.inputText("timeout").filterNumericOnly().required(true).value(model.getTimeout()).ve("value", this, "model.timeout", Integer.class).partialSubmit(false))
				.addField(Component.inputText("retries").filterNumericOnly().required(true).value(model.getRetries()).ve("value", this, "model.retries", Integer.class).partialSubmit(false))
				.addField(Component.inputText("port").filterNumericOnly().required(true).value(model.getPort()).ve("value", this, "model.port", Integer.class).partialSubmit(false)).end();

			//create main panel
			rootPanel = Component.panel().retain().styleCSS("width:750px;").add(formPanel).add(getButtonPanel());
			return rootPanel.build();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the root panel holds an error label, but null is still returned to
			// the caller.
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			return null;
		}
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(true)
			.addApplyButton(getAttributeEL("applyAction"))
			.addCancelButton(getAttributeEL("cancelAction")).noLeftMargin(true);
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public void applyAction(ActionEvent e) {
		// Passes the panel's own mode, ADD or UPDATE, so the controller knows whether to add or
		// replace the association.
		actionController.invokeAction(action, model);
	}

	public void cancelAction(ActionEvent e) {
		actionController.invokeAction(ACTION.CANCEL, model);
	}

	private String getDefaultAuthOid(Map<String, AuthenticationDTO> authData) {
		// A null or empty map gives a null oid, which leaves loadAuthTypes with nothing to match.
		if (authData != null && !authData.isEmpty()) {
			return authData.keySet().iterator().next();
		}
		LOG.error("getDefaultAuthOid: returning null");
		return null;
	}

	public void authListChanged(ValueChangeEvent e) {
		if (e.getNewValue() != null) {
			try {
				// Rebuilding typeList after loadAuthTypes is what makes the new protocol choices
				// appear without rebuilding the whole form.
				model.setAuthOid(String.valueOf(e.getNewValue()));
				loadAuthTypes();
				typeList.build();
			} catch (Exception e1) {
				LOG.error(e1);
			}
		}
	}

	public void typeListChanged(ValueChangeEvent e) {
		if (e.getNewValue() != null) {
			try {
				setSelectType(String.valueOf(e.getNewValue()));
				// Reloading the defaults overwrites any timeout, retries or port the user had
				// typed for the previous protocol.
				loadMgmtInterfaceProps();
			} catch (Exception e1) {
				LOG.error(e1);
			}
		}
	}

	/**
	 * Bound through the "selectAuth" value expression; an oid missing from the map still sets the
	 * oid but keeps the old communication type.
	 */
	public void setSelectAuth(String selectAuthOid) {
		model.setAuthOid(selectAuthOid);
		try {
			Map<String, AuthenticationDTO> authDataMap = authDiscoveryParams.getAuthenticationData();
			if (authDataMap.containsKey(model.getAuthOid())) {
				AuthenticationDTO authDTO = authDataMap.get(model.getAuthOid());
				CommunicationType communicationType = authDTO.getCommType();
				model.setCommunicationType(communicationType);
			}
		} catch (Exception e1) {
			LOG.error(e1);
		}
	}

	public String getSelectAuth() {
		return model.getAuthOid();
	}

	public void setSelectType(String selectAuthType) {
		// A null or blank value is ignored, so the previously chosen protocol stays in the model.
		if (selectAuthType != null && selectAuthType.trim().length() > 0) {
			model.setProtocolType(IValueEnum.Resolver.resolve(ProtocolType.class, selectAuthType));
		}
	}

	public String getSelectType() {
		try {
			if (model.getProtocolType() != null) {
				return model.getProtocolType().type();
			}
		} catch (Exception e1) {
			LOG.error(e1);
		}
		LOG.error("getSelectType returning null");
		return null;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public DiscoveryAuthDTO getModel() {
		return model;
	}

	private IAuthenticationService getAuthService() {
		if (authService == null) {
			authService = ServiceFactory.get(IAuthenticationService.class);
		}
		return authService;
	}

	private void loadAuthTypes() {
		try {
			Map<String, AuthenticationDTO> authDataMap = authDiscoveryParams.getAuthenticationData();
			// If the oid is unknown, for example null from getDefaultAuthOid, nothing is loaded
			// and the type combo keeps its old items.
			if (authDataMap.containsKey(model.getAuthOid())) {
				//reset the communication type
				AuthenticationDTO authDTO = authDataMap.get(model.getAuthOid());
				CommunicationType communicationType = authDTO.getCommType();
				if (model.getCommunicationType() == null || model.getCommunicationType() != communicationType) {
					model.setCommunicationType(communicationType);
				}

				// Load up the protocol types for the auth type in the model
				Map<String, List<String>> commToProtocolMap = authDiscoveryParams.getCommToProtocol();
				// A communication type with no protocol list leaves the combo items and the
				// model's protocol unchanged.
				if (commToProtocolMap.containsKey(communicationType.getType())) {
					List<String> protocols = commToProtocolMap.get(communicationType.getType());
					typeList.items(protocols, DiscoveryFunctions.communicationProtocolToItems());
					// Only ADD picks the first, lowest-order protocol and its defaults; UPDATE
					// keeps the values already stored in the model.
					if (action == ACTION.ADD) {
						model.setProtocolType(IValueEnum.Resolver.resolve(ProtocolType.class, protocols.get(0)));
						// Loads timeout, retry and port defaults
						loadMgmtInterfaceProps();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMgmtInterfaceProps() {
		if (model.getProtocolType() != null) {
			// The lookup is keyed by the protocol's type string; with no matching entry the
			// current timeout, retries and port stay as they are.
			ManagementInterfaceTypeDTO mgmtIntDTO = authDiscoveryParams.getManagementInterfaceMap().get(model.getProtocolType().type());
			if (mgmtIntDTO != null) {
				model.setTimeout(mgmtIntDTO.getTimeout());
				model.setRetries(mgmtIntDTO.getRetries());
				model.setPort(mgmtIntDTO.getPort());
			}
		}
	}

	private void orderProtocolTypes(Map<String, List<String>> commToProtocolMap){
		for(String commType : commToProtocolMap.keySet()){
			List<String> protocolTypes = commToProtocolMap.get(commType);
			// Lists with zero or one entry need no ordering. Longer lists are sorted ascending by
			// ProtocolType order, so protocols with orders 2 and 1 end up with the order-1
			// protocol first.
			if(protocolTypes.size() > 1){
				Collections.sort(protocolTypes, new Comparator<String>(){
					@Override
					public int compare(String type1, String type2) {
						try {
							ProtocolType prot1 = ProtocolType.resolve(type1);
							ProtocolType prot2 = ProtocolType.resolve(type2);
							return Integer.valueOf(prot1.getOrder()).compareTo(prot2.getOrder());
						} catch (Exception e) {
							// If a type string cannot be resolved, the pair compares as equal,
							// leaving such entries in place relative to each other.
							return 0;
						}
					}
				});
			}
		}
	}
}
