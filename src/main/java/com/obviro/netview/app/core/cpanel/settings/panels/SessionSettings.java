/*
 * Builds the session settings panel, which edits whether session timeouts apply, the general
 * timeout, and an extra timeout tied to one chosen role. The panel holds a SessionModel.
 * initDataModel fills it from AppSettings, and the UI fields read and write it through EL
 * expressions that resolve against the instance registered under CID. saveToModel copies the model
 * back into AppSettings, and postSave hands the same model to SessionController. initDataModel
 * must therefore run before the panel renders or saves. The static getSettings reads the stored
 * values without any panel instance.
 */
package com.obviro.netview.app.core.cpanel.settings.panels;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.IAppSettingsPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.SessionController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.model.Role;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class SessionSettings implements IAppSettingsPanel {
	/**
	 * Name this instance is registered under in getComponent, and the name every EL expression
	 * here refers to, so both must stay the same value.
	 */
	private static final String CID = "SessionSettings";
	private static final String MSG_CAT = "cp.app.settings.session";
	private static final String KEY_SESSION_ENABLED = "session.settings.enabled";
	private static final String KEY_SESSION_TIMEOUT = "session.settings.timeout";
	private static final String KEY_SESSION_NOC_ROLE = "session.settings.noc.roleid";
	private static final String KEY_SESSION_NOC_TIMEOUT = "session.settings.noc.timeout";
	/**
	 * Role titles left out of the role combo even when their type is REGULAR.
	 */
	private static final Set<String> EXCLUDED_ROLES = Sets.newHashSet("User", "Owner", "Guest");

	/**
	 * Builds a fresh model straight from the global settings service, so it reflects stored values
	 * and never a panel's unsaved edits.
	 */
	public static SessionModel getSettings() {
		return new SessionModel(Factory.getInstance(IAppSettingsService.class)
				.getGlobalSettings());
	}

	private IMessages msg = MessageFactory.loadAppBundle();
	/**
	 * Null until initDataModel runs, and saveToModel and postSave dereference it.
	 */
	private SessionModel model;

	public SessionModel getModel() {
		return model;
	}

	/**
	 * For example, attrEL("enabled") yields an EL expression for this instance's model.enabled,
	 * resolved through getModel.
	 */
	private String attrEL(final String attribute) {
		return EL.get(CID, "model." + attribute);
	}

	@Override
	public UIComponent getComponent() {
		// Registration comes before building, so the EL expressions in the returned tree can find
		// this instance.
		ComponentRegistry.register(CID, this);

		// The timeout spinner accepts 5 to 2880 (24*60*2). The timeout fields are read-only, and
		// the role combo disabled, while model.enabled is false. The checkbox uses partialSubmit
		// so that its change is sent on its own.
		return Component
				.panel()
				.styleCSS("width:650px;") //
				.add(Component
						.panel() //
						.add(Component
								.formLayout()//
								.hideHints(true)
								.localization(msg, MSG_CAT)
								.column()
								.width(600)
								.addField(
										Component
												.checkbox("enabled")
												.partialSubmit(true)
												.ve("value",
														attrEL("enabled"),
														Boolean.class))
								.addField(
										Component
												.spinner("sessionTimeout")
												.min(5)
												.max(24 * 60 * 2)
												.ve("readonly",
														EL.not(CID,
																"model.enabled"),
														Boolean.class)
												.ve("value",
														attrEL("sessionTimeout"),
														Integer.class))
								.end()))
				.add(Component
						.panel() //
						.styleCSS("margin-top:10px;") //
						.add(Component
								.formLayout()//
								.hideHints(true)
								.localization(msg, MSG_CAT)
								.column()
								.width(600)
								.titleId("nocPanel")
								.addField(
										Component
												.comboSelection("nocRole")
												.addItems(getRoles())
												.ve("disabled",
														EL.not(CID,
																"model.enabled"),
														Boolean.class)
												.ve("value",
														attrEL("nocRoleId"),
														Integer.class))
								.addField(
										Component
												.spinner("nocSessionTimeout")
												.min(1)
												.max(365)
												.ve("readonly",
														EL.not(CID,
																"model.enabled"),
														Boolean.class)
												.ve("value",
														attrEL("nocSessionTimeout"),
														Integer.class))
								.end()))
				.build();
	}

	/**
	 * The first option has value 0L, labelled disabled, which matches the model's default role id
	 * of 0. For example, roles Admin (REGULAR), Guest (REGULAR) and one of another type give only
	 * [Disabled, Admin].
	 */
	public List<SelectItem> getRoles() {
		List<SelectItem> items = Lists.newArrayList();
		items.add(new SelectItem(0L, "--[ Disabled ]--"));
		List<Role> roles = AdapterFactory.getPortal().getSystemRoles();
		for (Role r : roles) {
			if (r.getType() == Role.Type.REGULAR && !EXCLUDED_ROLES.contains(r.getTitle())) {
				items.add(new SelectItem(r.getRoleId(), r.getTitle()));
			}
		}
		return items;
	}

	@Override
	public void initDataModel(final AppSettings settings) {
		// Replaces the whole model, so any edits not yet saved are discarded.
		this.model = new SessionModel(settings);
	}

	@Override
	public void saveToModel(AppSettings settings) throws Exception {
		// Only mutates the passed settings object and does not persist it itself.
		model.applySettings(settings);
	}

	@Override
	public void postSave() {
		SessionController.sessionSettingsUpdated(model);
   }

	@Override
	public Category getCategory() {
		return Category.SERVER;
	}

	@Override
	public String getTitle() {
		// Entry 0 of the message category is the panel title.
		return msg.get(MSG_CAT, 0);
	}

	@Override
	public boolean isPermitted() {
		return true;
	}

	/**
	 * A mutable bean bound to the UI through its getters and setters.
	 */
	public static class SessionModel {
        boolean enabled;
        int sessionTimeout;
        long nocRoleId;
        int nocSessionTimeout;

		/**
		 * Defaults for missing keys: disabled, timeout 240, role id 0, role timeout 1.
		 */
		public SessionModel(AppSettings settings) {
			this.enabled = settings.getBoolean(KEY_SESSION_ENABLED, false);
			this.sessionTimeout = settings.getInteger(KEY_SESSION_TIMEOUT, 240);
			this.nocRoleId = settings.getLong(KEY_SESSION_NOC_ROLE, 0);
			this.nocSessionTimeout = settings.getInteger(KEY_SESSION_NOC_TIMEOUT, 1);
		}

		/**
		 * Writes all four keys every time, overwriting whatever values the settings held.
		 */
		void applySettings(AppSettings settings) {
			settings.setProperty(KEY_SESSION_ENABLED, enabled);
			settings.setProperty(KEY_SESSION_TIMEOUT, sessionTimeout);
			settings.setProperty(KEY_SESSION_NOC_ROLE, nocRoleId);
			settings.setProperty(KEY_SESSION_NOC_TIMEOUT, nocSessionTimeout);
		}

		public boolean isEnabled() {
            return enabled;
        }

		public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

		public int getSessionTimeout() {
            return sessionTimeout;
        }

		public void setSessionTimeout(int sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
        }

		public long getNocRoleId() {
            return nocRoleId;
        }

		public void setNocRoleId(long nocRoleId) {
            this.nocRoleId = nocRoleId;
        }

		public int getNocSessionTimeout() {
            return nocSessionTimeout;
        }

		public void setNocSessionTimeout(int nocSessionTimeout) {
            this.nocSessionTimeout = nocSessionTimeout;
        }
    }
}
