package com.obviro.nva;

import com.obviro.common.binder.AbstractModule;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portal.CustomerSiteReadService;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.TranslatorService;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.standalone.CurrentUser;
import com.obviro.nva.standalone.StandAloneAuthProvider;
import com.obviro.nva.standalone.StandAlonePortal;
import com.obviro.nva.standalone.StandAloneSocial;

/**
 * Binds the adapter's services, so that {@code Factory.getInstance} finds them.
 */
class AdapterModule extends AbstractModule {

	private final PortalProps.IPortalProps props;
	private final StandAlonePortal portal;
	private final StandAloneAuthProvider auth;
	private final StandAloneSocial social;
	private final CurrentUser user;

	AdapterModule(PortalProps.IPortalProps props, StandAlonePortal portal, StandAloneAuthProvider auth,
			StandAloneSocial social, CurrentUser user) {
		this.props = props;
		this.portal = portal;
		this.auth = auth;
		this.social = social;
		this.user = user;
	}

	@Override
	protected void configure() {
		// The objects AdapterFactory's getters return are bound here, under the interfaces other
		// code asks for.
		bind(PortalProps.IPortalProps.class).toInstance(props);
		bind(IAuthProvider.class).toInstance(auth);
		// One portal object under four interfaces, so each of those lookups reaches the same
		// instance and the same state.
		bind(PortalService.class).toInstance(portal);
		bind(ISystemPortlet.class).toInstance(portal);
		bind(CustomerSiteReadService.class).toInstance(portal);
		bind(TranslatorService.class).toInstance(portal);
		bind(SocialService.class).toInstance(social);
		bind(IPortletUser.class).toInstance(user);
	}
}
