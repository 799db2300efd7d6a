package com.obviro.nvsi.inventory.contact;

import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ValidationParams;

/**
 * Contacts. A contact is known by its contact id.
 */
public interface IContactService
{
  /**
   * @return a new, unsaved contact with the id
   */
  ContactData createContact(String contactId);

  /**
   * Reads the contact known by the id; to start a new contact under an id, check it with
   * validateContactId first.
   */
  ContactData getContact(String contactId);

  ModificationParams saveContact(ContactData contact);

  /**
   * @return an error when the id may not be used for a new contact
   */
  ValidationParams validateContactId(String contactId);
}
