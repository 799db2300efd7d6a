/*
 * Menu actions that open the Contact editor popup, either for a new contact or for the single
 * selected contact. Development.isEnabled chooses the path. When it is off, a ContactView goes
 * into a GenericPopup that is displayed directly. When it is on, a BeanObjectEditor for type
 * "Contact" is shown through showPopupAsync. The popup title and icon come from the
 * "popup.contact.title" message category, indexed by the key constants.
 */
package com.obviro.netview.app.contact;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.contact.ContactView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import release.Development;

/**
 * <p>ContactActionImpl defines managed bean for manipulating
 * {@link BeanEntity} of type: Contact
 */
public class ContactActionImpl extends BaseMenuActionImpl implements Serializable {

    private static final long serialVersionUID = -4699117984903996767L;

    public static final String FACTORY_ID = "contactMenuAction";
    private static final String MSGCAT = "popup.contact.title";

    private IMessages msg = MessageFactory.loadByType("Contact");

    /**
     * Index into the message category: 0 is the icon, 1 the new-contact title, and 2 the
     * open-contact title, which takes the contact id as a parameter.
     */
    private static final int ICON_KEY = 0;
    private static final int NEW_KEY = 1;
    private static final int OPEN_KEY = 2;


    /**
     * Invokes the Contact popup
     *
     * @param event
     */
    public void newContact(ActionEvent event) {
    	if(!Development.isEnabled) {
    	    ContactView editor = ContactView.create(getHandler());
    	    GenericPopup popup = new GenericPopup(
    	        msg.get(MSGCAT, NEW_KEY), msg.get(MSGCAT, ICON_KEY), editor);
    	    getView().display(popup);
    	}
    	else {
    		 System.out.println("debug");
    		 showPopupAsync(msg.get(MSGCAT, NEW_KEY), msg.get(MSGCAT, ICON_KEY), BeanObjectEditor.create("Contact", getHandler()));
    		
    	}
    }

    /**
     * Invokes the Contact popup in OPEN mode
     *
     * @param event
     */
    public void openContact(ActionEvent event) {
        try {
        	if(!Development.isEnabled) {
        		 List<BeanEntity> entities = getCurrentSelection();
                 // Nothing happens unless exactly one entity is selected; with none or several
                 // selected, the action does nothing.
                 if (entities != null && entities.size() == 1) {
                	 BeanEntity contactEntity = entities.get(0);
               	  	 String contactOid = contactEntity.getEntityID();
               	  	 String contactId = contactEntity.getValue("RedCell.Config.Contact_ContactID");
               	  	 // The contact's ContactID attribute fills the title parameter, while the
               	  	 // editor is opened by the entity's object id.
               	  	 String title = msg.get(MSGCAT, OPEN_KEY, new String[]{contactId});
               		 ContactView editor = ContactView.create(contactOid, getHandler());
               		 GenericPopup popup = new GenericPopup(title, msg.get(MSGCAT, ICON_KEY), editor);
               		 getView().display(popup);
               	  }
        	}
        	else {
        		 System.out.println("debug");
        		 List<BeanEntity> entities = getCurrentSelection();
        		 
        		 if (entities != null && entities.size() == 1) {
        			 BeanEntity contactEntity = entities.get(0);
        			 String contactId = contactEntity.getValue("RedCell.Config.Contact_ContactID");
        			 String title = msg.get(MSGCAT, OPEN_KEY, new String[]{contactId});
        			 // In this branch the editor's entity id comes from getSingleSelection rather
        			 // than from the entity list read above.
        			 showPopupAsync(title, msg.get(MSGCAT, ICON_KEY), BeanObjectEditor.create("Contact", this.getSingleSelection().getEntityID(), getHandler()));
        		 }
        	}
        	
        } catch (Exception e) {
            // Any failure while opening is only printed; no popup appears and the user sees no
            // message.
            e.printStackTrace();
        }
    }
}
