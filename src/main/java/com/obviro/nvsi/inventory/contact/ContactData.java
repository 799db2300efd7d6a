package com.obviro.nvsi.inventory.contact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A contact: a person with the ways to reach them, and the values of the user-defined (custom)
 * attributes of contacts, by attribute name. A contact has no oid until it is saved.
 */
public class ContactData implements Serializable
{
  /**
   * Both ends must agree on this value, or they reject each other's serialized contacts.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Null until the contact is saved.
   */
  private String oid;
  /**
   * This is kept apart from oid. None of these fields is checked by this class, so any may be null
   * or empty.
   */
  private String contactId;
  private String firstName;
  /**
   * Held as a String. This class does not limit it to one character.
   */
  private String middleInitial;
  private String lastName;
  private String company;
  private String workPhone;
  private String workCell;
  private String workFax;
  private String workPager;
  private String workEmail;
  private String homePhone;
  private String homeFax;
  private String homeEmail;
  private String personalCell;
  private String personalPager;
  private String otherPhone;
  private String otherCell;
  private String otherFax;
  private String otherPager;
  private String otherEmail;
  private String pagerEmail;
  private String postalAddress1;
  private String postalAddress2;
  private String postalAddress3;
  /**
   * Maps attribute name to value. It starts empty, and setCustomAttributes cannot make it null
   * because copying null throws NullPointerException.
   */
  private HashMap<String, String> customAttributes = new HashMap<String, String>();

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public String getContactId()
  {
    return contactId;
  }

  public void setContactId(String contactId)
  {
    this.contactId = contactId;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getMiddleInitial()
  {
    return middleInitial;
  }

  public void setMiddleInitial(String middleInitial)
  {
    this.middleInitial = middleInitial;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public String getCompany()
  {
    return company;
  }

  public void setCompany(String company)
  {
    this.company = company;
  }

  public String getWorkPhone()
  {
    return workPhone;
  }

  public void setWorkPhone(String workPhone)
  {
    this.workPhone = workPhone;
  }

  public String getWorkCell()
  {
    return workCell;
  }

  public void setWorkCell(String workCell)
  {
    this.workCell = workCell;
  }

  public String getWorkFax()
  {
    return workFax;
  }

  public void setWorkFax(String workFax)
  {
    this.workFax = workFax;
  }

  public String getWorkPager()
  {
    return workPager;
  }

  public void setWorkPager(String workPager)
  {
    this.workPager = workPager;
  }

  public String getWorkEmail()
  {
    return workEmail;
  }

  public void setWorkEmail(String workEmail)
  {
    this.workEmail = workEmail;
  }

  public String getHomePhone()
  {
    return homePhone;
  }

  public void setHomePhone(String homePhone)
  {
    this.homePhone = homePhone;
  }

  public String getHomeFax()
  {
    return homeFax;
  }

  public void setHomeFax(String homeFax)
  {
    this.homeFax = homeFax;
  }

  public String getHomeEmail()
  {
    return homeEmail;
  }

  public void setHomeEmail(String homeEmail)
  {
    this.homeEmail = homeEmail;
  }

  public String getPersonalCell()
  {
    return personalCell;
  }

  public void setPersonalCell(String personalCell)
  {
    this.personalCell = personalCell;
  }

  public String getPersonalPager()
  {
    return personalPager;
  }

  public void setPersonalPager(String personalPager)
  {
    this.personalPager = personalPager;
  }

  public String getOtherPhone()
  {
    return otherPhone;
  }

  public void setOtherPhone(String otherPhone)
  {
    this.otherPhone = otherPhone;
  }

  public String getOtherCell()
  {
    return otherCell;
  }

  public void setOtherCell(String otherCell)
  {
    this.otherCell = otherCell;
  }

  public String getOtherFax()
  {
    return otherFax;
  }

  public void setOtherFax(String otherFax)
  {
    this.otherFax = otherFax;
  }

  public String getOtherPager()
  {
    return otherPager;
  }

  public void setOtherPager(String otherPager)
  {
    this.otherPager = otherPager;
  }

  public String getOtherEmail()
  {
    return otherEmail;
  }

  public void setOtherEmail(String otherEmail)
  {
    this.otherEmail = otherEmail;
  }

  public String getPagerEmail()
  {
    return pagerEmail;
  }

  public void setPagerEmail(String pagerEmail)
  {
    this.pagerEmail = pagerEmail;
  }

  public String getPostalAddress1()
  {
    return postalAddress1;
  }

  public void setPostalAddress1(String postalAddress1)
  {
    this.postalAddress1 = postalAddress1;
  }

  public String getPostalAddress2()
  {
    return postalAddress2;
  }

  public void setPostalAddress2(String postalAddress2)
  {
    this.postalAddress2 = postalAddress2;
  }

  public String getPostalAddress3()
  {
    return postalAddress3;
  }

  public void setPostalAddress3(String postalAddress3)
  {
    this.postalAddress3 = postalAddress3;
  }

  /**
   * Returns the held map itself. Entries added or removed through it stay in the contact, and
   * hasCustomAttributes sees them.
   */
  public Map<String, String> getCustomAttributes()
  {
    return customAttributes;
  }

  public void setCustomAttributes(Map<String, String> customAttributes)
  {
    // Copies the map, so later changes to the caller's map do not reach the contact.
    this.customAttributes = new HashMap<String, String>(customAttributes);
  }

  public boolean hasCustomAttributes()
  {
    // This is true when any entry exists, even one whose value is null or empty. For example, a
    // single entry "Site" mapped to "" gives true.
    return !customAttributes.isEmpty();
  }
}
