/*
 * Contract for an event that is emitted into a FacesContext and carries an id, an audit-disable
 * flag and a transport message.
 */
package com.obviro.netview.messaging.events;

import com.obviro.transport.messaging.Message;

import javax.faces.context.FacesContext;

public interface IMessageEvent {

	 void emit(FacesContext context);
	
	 FacesContext getCurrentContext();

	 boolean isDisableAudit();

	 void setDisableAudit(boolean disableAudit);

	 void setId(String id);

	 String getId();

	 Message getMessage();
}
