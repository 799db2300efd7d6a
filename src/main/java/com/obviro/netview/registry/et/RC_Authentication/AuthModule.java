/*
 * Maps each AuthenticationType to the view class that edits that kind of credential, all bound
 * under the IAuthTypeView interface and told apart by the type given to as(). Loader in this
 * package passes an instance to Factory.loadModules, and any ConfigurationException raised there
 * is caught and dropped by that caller.
 */
package com.obviro.netview.registry.et.RC_Authentication;

import com.obviro.common.binder.AbstractModule;
import com.obviro.netview.ui.component.rc.auth.IAuthTypeView;
import com.obviro.netview.ui.component.rc.auth.type.ASCIIAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.EMCAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.FTPAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.HTTPAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.IPMIAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.POWERVAULTAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.SNMPAuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.SNMPv3AuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.TL1AuthEntityView;
import com.obviro.netview.ui.component.rc.auth.type.WINDOWSAuthEntityView;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * Binds the authentication plugins to their views.
 */
public class AuthModule extends AbstractModule {
	
	/**
	 * Configures the dependency injection bindings.
	 */
	protected void configure() {
		// Ten types are bound here, one line each, and a type without a line gets no view from
		// this module. A new authentication type needs its own view class and one more line of
		// this shape, with the type as qualifier and the view as target.
		bind(IAuthTypeView.class).as(AuthenticationType.EMC).to(EMCAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.IPMI).to(IPMIAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.POWERVAULT).to(POWERVAULTAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.FTP).to(FTPAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.HTTP).to(HTTPAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.SNMP).to(SNMPAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.SNMPv3).to(SNMPv3AuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.ASCII).to(ASCIIAuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.TL1).to(TL1AuthEntityView.class);
		bind(IAuthTypeView.class).as(AuthenticationType.WINDOWS).to(WINDOWSAuthEntityView.class);
	}

}
