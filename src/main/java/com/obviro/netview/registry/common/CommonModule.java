/*
 * Binds shared services and headless portlet services in the binder. Some interfaces get a fixed
 * implementation as a singleton or eager singleton. Others, such as the chat manager, message
 * center and bean info resolver, are served through providers. Several SetupTaskPanel
 * implementations share one interface and are told apart by a settings name. FormFacade and
 * IFormDataConverter implementations are keyed by the class they handle, so lookups pick an
 * implementation by name or by that class.
 */
package com.obviro.netview.registry.common;

import com.obviro.common.binder.AbstractModule;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.netview.app.adaptivecli.CheckForPerl;
import com.obviro.netview.app.core.domain.IPortalUserPush;
import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.app.core.support.MailSettings;
import com.obviro.netview.app.core.support.UserPushImpl;
import com.obviro.netview.app.ddi.FormPresentationFacade;
import com.obviro.netview.app.ddi.TabbedFormPresentationFacade;
import com.obviro.netview.app.fileserver.FileServerSettings;
import com.obviro.netview.app.osimage.OSImageSettings;
import com.obviro.netview.app.tasks.TaskToFormConverter;
import com.obviro.netview.common.view.BeanSummaryResolver;
import com.obviro.netview.messaging.IMessageCenter;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.MessageCenterProvider;
import com.obviro.netview.messaging.MessageService;
import com.obviro.netview.social.chat.ChatManagerProvider;
import com.obviro.netview.ui.builder.form.FormFacade;
import com.obviro.netview.ui.data.IFormDataConverter;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.transport.beans.IBeanInfoResolver;
import com.obviro.transport.beans.IBeanSummaryResolver;
import com.obviro.transport.messaging.IRemoteMessageService;

/**
 * Module for core services and shared headless portlet services.<br>
 */
public class CommonModule extends AbstractModule {

	@Override
	protected void configure(){
		// A single ListenerFactory is created here, when configure runs, and bound as that
		// instance.
		this.bind (ListenerFactory.class).toInstance (new ListenerFactory () );
		// The only binding here marked asEagerSingleton; the other singletons use asSingleton.
		this.bind (IPortalUserPush.class).to (UserPushImpl.class).asEagerSingleton ();
		this.bind (IRemoteMessageService.class).to (MessageService.class).asSingleton ();
		// Lookups go through the provider classes rather than a fixed implementation.
		this.bind (IChatManager.class).toProvider (ChatManagerProvider.class);
		this.bind (IMessageCenter.class).toProvider (MessageCenterProvider.class);
		// Each settings panel is found by its name, so the names must stay distinct within
		// SetupTaskPanel.
		this.bind(SetupTaskPanel.class).as("supportassist.settings").to(com.obviro.netview.app.supportassist.SupportAssistSettings.class);
		this.bind(SetupTaskPanel.class).as("dellwarranty.settings").to(com.obviro.netview.app.supportassist.DellWarrantySetupTask.class);
		this.bind(SetupTaskPanel.class).as("mail.settings").to(MailSettings.class);
		this.bind(SetupTaskPanel.class).as("fileserver.settings").to(FileServerSettings.class);
		this.bind(SetupTaskPanel.class).as("osimage.settings").to(OSImageSettings.class);
		this.bind(SetupTaskPanel.class).as("checkperl.settings").to(CheckForPerl.class);
		// Keyed by presentation class, so plain and tabbed form presentations each get their own
		// facade.
		this.bind(FormFacade.class).as(FormPresentation.class).to(FormPresentationFacade.class).asSingleton();
		this.bind(FormFacade.class).as(TabbedFormPresentation.class).to(TabbedFormPresentationFacade.class).asSingleton();

		//converts task schema attributes to form data
		this.bind (IFormDataConverter.class).as(TaskSchemaAttribute.class).to(TaskToFormConverter.class).asSingleton();

		// Provide a resolver for bean info
		BeanInfoProvider provider = new BeanInfoProvider ();
		// BeanInfoProvider.get returns NVManager.getInstance(), so resolver lookups reach the
		// manager's shared instance.
		bind (IBeanInfoResolver.class).toProvider (provider);
		
		bind (IBeanSummaryResolver.class).to (BeanSummaryResolver.class).asSingleton ();
	}
}
