package com.obviro.netview.social.chat.support;

import com.obviro.synergy.dm.alerts.IAlertMessage;

import java.io.Serializable;
import java.util.Date;

/**
 * Delegate for the {@link IAlertMessage} object.  Additional 
 * methods and values are added to this object to facilitate
 * the chat message.
 * 
 */
public class AlertMessageDelegate implements Serializable{
	
	private static final long serialVersionUID = 3202412814375232366L;
	
	/**
	 * Every accessor except selected reads or writes this shared alert, so setters change the
	 * wrapped message itself.
	 */
	private IAlertMessage msg;

	/**
	 * Constructor with a reference to the alert.
	 * 
	 * @param msg an instance of {@link IAlertMessage}
	 */
	public AlertMessageDelegate(IAlertMessage msg){
		// A null alert is accepted here, but then every delegating accessor throws
		// NullPointerException.
		this.msg = msg;
	}
	public IAlertMessage unwrap(){
		return msg;
	}
	public String getCorrelationKey() {
		return msg.getCorrelationKey();
	}

	public void setCorrelationKey(String ckey) {
		msg.setCorrelationKey(ckey);
	}

	public long getAuditId() {
		return msg.getAuditId();
	}

	public long getUserId() {
		return msg.getUserId();
	}

	public void setUserId(long userId) {
		msg.setUserId(userId);
	}

	public boolean isViewed() {
		return msg.isViewed();
	}
	public boolean isNew() {
		return msg.isNew();
	}
	public void setViewed(boolean isViewed) {
		msg.setViewed(isViewed);
	}

	public boolean isArchived() {
		return msg.isArchived();
	}

	public void setArchived(boolean isArchived) {
		msg.setArchived(isArchived);
	}

	public Date getCreated() {
		return msg.getCreated();
	}
	
	public String getFormattedDate(){
		return msg.getFormattedDate();
	}

	public String getMessage() {
		return msg.getMessage();
	}

	public void setMessage(String message) {
		msg.setMessage(message);
	}

	public long getDomainId() {
		return msg.getDomainId();
	}

	public void setDomainId(long domainId) {
		msg.setDomainId(domainId);
	}

	public long getInstanceId() {
		return msg.getInstanceId();
	}

	public void setInstanceId(long instanceId) {
		msg.setInstanceId(instanceId);
	}

	public String getTopicName() {
		return msg.getTopicName();
	}

	public void setTopicName(String topicName) {
		msg.setTopicName(topicName);
	}

	/**
	 * The cast is unchecked: a payload of another type fails with ClassCastException where the
	 * caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getPayload() {
		return (T)msg.getPayload();
	}

	public void setPayload(Serializable payload) {
		msg.setPayload(payload);
	}

	public String getPayloadAsXML() {
		return msg.getPayloadAsXML();
	}
	//boolean to keep track of selected and unselected messages in the capped list of messages in the popup
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
