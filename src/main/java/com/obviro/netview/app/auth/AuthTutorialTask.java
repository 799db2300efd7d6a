/*
 * Tutorial setup task for authentication. initialize loads the tutorial-state service.
 * isConfigured asks that service for the state stored under PREF_KEY, and redirect sends the
 * browser to the tutorial page under the root group. isConfigured depends on initialize having
 * run, since the service field is null until then.
 */
package com.obviro.netview.app.auth;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.TutorialSetupTask;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class AuthTutorialTask extends TutorialSetupTask {

	public static final String PAGE = "/authtutorial1";
	/**
	 * Joins the root group path and PAGE into the address that redirect sends the browser to.
	 */
	public static final String URL = "/group/root" + PAGE;
	public static final String PREF_KEY = "auth.tutorial.settings";

	private static final Log LOG = LoggerUtil.getLog(AuthTutorialTask.class);

	private ITutorialTaskStateService service;

	// lifecycle /////////////////////////////////////////////////////////////
	public AuthTutorialTask() {
	}

	@Override
	public void initialize(String accessor) {
		super.initialize(accessor);
		service = Factory.getInstance(ITutorialTaskStateService.class);
	}

	@Override
	public void initDataModel() {
	}

	// behavior /////////////////////////////////////////////////////////////

	@Override
	public String getTitle() {
		return getMessage().get("tutorial.message", "auth.tutorial.settings.2");
	}

	@Override
	public void redirect() {
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();

		try {
			externalContext.redirect(URL);
		} catch (IOException e1) {
			LOG.error(e1.getMessage(), e1);
		}
	}

	@Override
	public String getPrefKey() {
		return PREF_KEY;
	}

	@Override
	public String getIcon() {
		return "/images/application/locked.png";
	}

	@Override
	public boolean isConfigured() {
		return service.getState(PREF_KEY);
	}

	@Override
	public String getLoadingText() {
		return null;
	}
}
