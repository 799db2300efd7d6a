/*
 * Opens the RTCP domain manager from a menu action. showDomains reads the popup title and icon
 * from the RTCPSession message bundle, builds an RTCPDomainView, wraps it in a GenericPopup and
 * hands it to the current view to display.
 */
package com.obviro.netview.app.rtcp;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.rtcp.RTCPDomainView;
import com.obviro.nvcore.msg.IMessages;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class SessionActionImpl extends BaseMenuActionImpl implements Serializable {

    private static final long serialVersionUID = 6922315138215381449L;

    public static final String SESSION_FACTORY_ID = "sessionMenuAction";

    IMessages msg = MessageFactory.loadByType( "RTCPSession" );

    public void showDomains( ActionEvent event ) {
        try {
            String icon = msg.get( "domain.mgr.title.icon" );
            RTCPDomainView view = RTCPDomainView.create();
            GenericPopup popup = new GenericPopup( msg.fetch( "domain.mgr.title" ), icon, view );
            getView().display( popup );
        }
        catch( Throwable e ) {
            // Any failure while building or showing the popup is printed and absorbed here, so the
            // action returns normally and no popup appears.
            e.printStackTrace();
        }
    }

}
