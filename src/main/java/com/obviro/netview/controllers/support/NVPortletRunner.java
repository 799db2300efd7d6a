/*
 * Drives the loading of one portlet view and swaps its content into a root panel as loading moves
 * on. getRootView chooses what to show: a credentials prompt, a domain form, a no-permission
 * notice, or the view loaded inline or in the background. A background load needs a push worker: a
 * task fills the data model off the request thread, then queues this runner on the worker, whose
 * callback to process puts the real view in place. The state field tracks progress and keeps a
 * load from starting twice.
 */
package com.obviro.netview.controllers.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.exceptions.AuthException;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVPortletDispatcher;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.service.async.AsyncRunnable;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;

import common.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Future;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class NVPortletRunner implements PushInitListener, AsyncBroker<Boolean> {

	private static final boolean sync = true;
	private static final String CAT_CREDS = "portlet.creds.";
	private static final String CAT_LOAD = "portlet.loading.";
	private static final String CAT_DOMAIN = "portlet.auth.domain.";

	public static enum LoadingState {
		COMPLETE, LOADING, INIT, AUTH_SELECT
	};

	/**
	 * Handle of the background load; dispose cancels it with interruption while it is still
	 * running.
	 */
	Future<?> runner;

	HtmlPanelGroup rootPanel;

	IPortletView view;

	/**
	 * INIT until a load starts, LOADING while the background task runs, AUTH_SELECT while the
	 * domain form is shown, and COMPLETE once content is in place or loading has failed.
	 */
	LoadingState state = LoadingState.INIT;

	String accessor;

	String viewKey;

	Integer domainId;

	/**
	 * Held weakly, so the runner does not keep the push worker reachable. It stays null until a
	 * worker is known.
	 */
	WeakReference<PushWorker> worker;

	private NVPortletRunner(String accessor, IPortletView view, String vk) {
		this.accessor = accessor;
		this.view = view;
		this.viewKey = vk;

	}

	public static NVPortletRunner getInstance(String accessor, IPortletView view, String vk) {
		return new NVPortletRunner(accessor, view, vk);
	}

	public HtmlPanelGroup getRootView() throws Exception {
		if (rootPanel == null) {
			// The no-credentials panel is not cached, so each call checks authentication again.
			if (!NVContext.getCurrent().hasAuthentication()) {
				return getNoAuthPanel();
			} else if (!(NVContext.getCurrent().hasDomainSet(!view.supportsMultiDomain()) || view
					.supportsMultiDomain())) {
				// Reached only for a single-domain view when the context has no domain set. The
				// form built here submits to authAction.
				state = LoadingState.AUTH_SELECT;
				initializeWorker();
				rootPanel = (HtmlPanelGroup) Component.panel()
						.add(Component.panel().style().widthPercent(100).height(90).end().add(buildAuthSelection()))
						.build();
			} else {
				// The execute-permission check is skipped only when both the view and the context
				// are multi-domain.
				if ((!view.supportsMultiDomain() || !NVContext.getCurrent().isMultiDomain())
						&& PermissionManager.hasEntityPermission(viewKey)) {
					FunctionalPerm perm = PermissionManager.getEntityPermission(viewKey);
					if (perm != null && !perm.hasExecute()) {
						return getNoPermissionPanel();
					}
				}
				if (view.isAsyncPreferred()) {
					initializeWorker();
					// Building this panel calls getRootRunner, which starts the background load.
					// If the worker is not ready yet, the load waits for pushInitialized.
					HtmlPanelGroup loadingPanel = (HtmlPanelGroup) Component.panel()
							.add(Component.panel().style().widthPercent(100).height(150).end().add(getRootRunner()))
							.build();
					// If the load could not be started, rootPanel already holds the error panel.
					if (rootPanel == null) {
						rootPanel = loadingPanel;
					}
				} else {
					// Synchronous path: the view is initialized and filled during this call.
					rootPanel = (HtmlPanelGroup) Component.panel()
							.add(Component.panel().style().widthPercent(100).end().add(getSyncRunner())).build();
				}
			}
		}
		return rootPanel;
	}

	/**
	 * Builds the loading message and icon, and as a side effect tries to start the background
	 * load.
	 */
	private GridBuilder getRootRunner() {
		GridBuilder grid = Component
				.grid()
				.cols(1)
				.styleClass("cntrComp")
				.style().margin(Corner.TOP, 50).textAlign(TextAlign.CENTER).end()
				.add(Component.label().value(MessageFactory.get(CAT_LOAD + "title")))
				.add(Component.image().imagePath(MessageFactory.get(CAT_LOAD + "icon")));
		initializeView();
		return grid;
	}

	private UIComponent buildAuthSelection() {
		List<IAuthentication> auths = Factory.getInstance(IAuthProvider.class).getAuthentication();
		// The selected instance id is bound through EL to this runner's auth property, so setAuth
		// receives it. Partial submit sends each change to the server.
		ComboSelectBuilder combo = Component.comboSelection("authSelect")
				.ve("value", EL.get(accessor, "auth"), Integer.class).partialSubmit(true);
		for (IAuthentication auth : auths) {
			combo.addItem(Long.valueOf(auth.getInstanceId()), auth.getName());
		}
		return Component
				.panel()
				.add(Component
						.form()
						.id("authForm")
						.add(Component
								.grid()
								.cols(2)
								.add(Component.image().imagePath(MessageFactory.get(CAT_DOMAIN + "icon")))
								.add(Component.panel().style().margin(Corner.LEFT, 5).end()
										.add(Component.label().value(MessageFactory.get(CAT_DOMAIN + "title")))
										.add(Component
												.grid()
												.cols(2)
												.add(combo)
												.add(Component
														.button()
														.id("authButton")
														.title("Submit")
														.style().margin(Corner.LEFT, 5).end()
														.actionListener(EL.get(accessor, "authAction"))))))).build();

	}

	/**
	 * Applies the chosen domain to the context and to the stored preferences. It then shows either
	 * the no-permission notice, or the loading grid after a reset to INIT, which starts a fresh
	 * load. This needs the rootPanel built on the domain-form path, and any error replaces its
	 * content with an error view.
	 */
	public void authAction(ActionEvent event) {
		NVContext.getCurrent().setInstanceId(domainId);
		Preferences.getInstance().setDefaultDomain(domainId);
		try {
			if (PermissionManager.hasEntityPermission(viewKey)) {
				FunctionalPerm perm = PermissionManager.getEntityPermission(viewKey);
				if (perm != null && !perm.getPermissions().contains(FunctionalPerm.Permission.EXECUTE)) {
					rootPanel.getChildren().clear();
					rootPanel.getChildren().add(getNoPermissionPanel());
					return;
				}
			}
			state = LoadingState.INIT;
			view.initialize(accessor);
			rootPanel.getChildren().clear();
			rootPanel.getChildren().add(getRootRunner().build());
		} catch (Throwable e) {
			rootPanel.getChildren().clear();
			rootPanel.getChildren().add(NVPortletDispatcher.getErrorView(e.getMessage()));
		}
	}

	public void setAuth(Integer domainId) {
		this.domainId = domainId;
	}

	public Integer getAuth() {
		// An unset selection reads as -1 and is stored as -1.
		return domainId = domainId == null ? -1 : domainId;
	}

	public void dispose() throws Exception {
		if (runner != null && !runner.isDone()) {
			runner.cancel(true);
		}
	}

	/**
	 * Background task. execute fills the data model and logs any failure instead of stopping.
	 * render marks loading as complete and queues the runner on the push worker if the worker is
	 * still reachable.
	 */
	private static class PortletView extends AsyncRunnable {
		IPortletView view;

		NVPortletRunner manager;

		public PortletView(NVPortletRunner manager, IPortletView view) {
			this.manager = manager;
			this.view = view;
		}

		@Override
		public void render() {
			manager.state = LoadingState.COMPLETE;
			if (manager.worker.get() != null) {
				manager.worker.get().addToQueue(manager, Boolean.TRUE, true);
			}
		}

		@Override
		protected void execute() {
			try {
				view.initDataModel();
			} catch (Throwable t) {
				Logger.getLogger(NVPortletRunner.class).error(t.getMessage(), t);
			}
		}
	}

	/**
	 * If PushWorker reports this runner as added now, the current worker is held. Otherwise the
	 * worker arrives later through pushInitialized.
	 */
	public void initializeWorker() {
		if (PushWorker.addIfNotInitialized(this)) {
			worker = new WeakReference<PushWorker>(PushWorker.getInstance());
		}
	}

	public void initializeView() {
		// Runs once: it needs a worker and the INIT state, and it moves to LOADING before
		// submitting, so a second call does nothing.
		if (worker != null && state == LoadingState.INIT) {
			state = LoadingState.LOADING;
			try {
				view.initialize(accessor);
				runner = NVThreadService.asyncSubmit(new PortletView(this, view));
			} catch (Throwable t) {
				Logger.getLogger(NVPortletRunner.class).error(t.getMessage(), t);
				// On a failed start the state becomes COMPLETE and the error is shown. An empty
				// panel is created first when getRootView has not yet assigned one.
				state = LoadingState.COMPLETE;
				if (rootPanel == null) {
					rootPanel = (HtmlPanelGroup) Component.panel().build();
				}
				buildError(t);
			}
		}
	}

	public UIComponent getSyncRunner() {
		// An initialize failure is only printed; the data model and the view are still built.
		state = LoadingState.COMPLETE;
		try {
			view.initialize(accessor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.initDataModel();
		return view.getView();
	}

	/**
	 * Called once push is ready; starts the load if it was waiting in INIT.
	 */
	@Override
	public void pushInitialized(PushWorker worker) {
		this.worker = new WeakReference<PushWorker>(worker);
		if (state == LoadingState.INIT) {
			initializeView();
		}
	}

	/**
	 * Called back after the background task and replaces the loading content with the view. An
	 * AuthException also increments the dispatcher's failure count, and the state ends as COMPLETE
	 * in every case.
	 */
	@Override
	public void process(Boolean work) {
		try {
			rootPanel.getChildren().clear();
			rootPanel.getChildren().add(view.getView());
		} catch (AuthException e) {
			NVPortletDispatcher.incrementFailure();
			buildError(e);
			return;
		} catch (Throwable t) {
			Logger.getLogger(NVPortletRunner.class).error(t.getMessage(), t);
			buildError(t);
			return;
		} finally {
			state = LoadingState.COMPLETE;
		}
	}

	private void buildError(Throwable t) {
		rootPanel.getChildren().clear();
		rootPanel.getChildren().add(NVPortletDispatcher.getErrorView(t.getMessage()));
	}

	public static HtmlPanelGroup getNoPermissionPanel() {
		return getPortletNoAccessPanel(MessageFactory.get(CAT_CREDS + "perm.title"));
	}

	public static HtmlPanelGroup getPortletGlobalSiteOnlyPanel() {
		return getPortletNoAccessPanel(MessageFactory.get("portlet.noaccess"));
	}

	/**
	 * Puts an icon and a message side by side in a two-column grid; both the permission notice and
	 * the no-access notice use it.
	 */
	public static HtmlPanelGroup getPortletNoAccessPanel(String text) {
		return (HtmlPanelGroup) Component
				.panel()
				.style().margin(Corner.LEFT, 5).end()
				.add(Component.grid().cols(2).add(Component.image().imagePath(MessageFactory.get(CAT_CREDS + "perm.icon")))

				.add(Component.panel().style().margin(Corner.LEFT, 5).end().add(Component.label().value(text)))).build();
	}

	private HtmlPanelGroup getNoAuthPanel() {
		// Links to the credentials portlet URL supplied by the system portlet service.
		ISystemPortlet system = Factory.getInstance(ISystemPortlet.class);
		String url = system.getPortletURL("24_WAR_netview");
		return (HtmlPanelGroup) Component
				.panel()
				.style().margin(Corner.LEFT, 5).end()
				.add(Component
						.grid()
						.cols(2)
						.add(Component.image().imagePath(MessageFactory.get(CAT_CREDS + "icon")))
						.add(Component.panel().style().margin(Corner.LEFT, 5).end()
								.add(Component.label().value(MessageFactory.get(CAT_CREDS + "title")))

						.add(Component.text().html().value(String.format("<a href=\"%s\"><B>Add Credentials</a>", url))))

				).build();
	}

}
