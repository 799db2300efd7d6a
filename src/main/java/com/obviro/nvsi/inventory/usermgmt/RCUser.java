package com.obviro.nvsi.inventory.usermgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.obviro.nvsi.transport.FunctionalPerm;

/**
 * A user of the application server: the login (user id), the portal user it belongs to (id), the
 * person, the password and its rules, and the groups and permissions.
 */
public class RCUser implements Serializable
{
  /**
   * The version stays 1L; a change to it makes previously serialized users unreadable.
   */
  private static final long serialVersionUID = 1L;

  private String oid;
  /**
   * A long, so a user whose id was never set has 0 here, not null.
   */
  private long id;
  private String userId;
  private String firstName;
  private String middleName;
  private String lastName;
  private String email;
  private String phoneNumber;
  private String faxNumber;
  private String password;
  /**
   * Kept beside password only for the form; nothing in this class compares the two.
   */
  private String confirmPassword;
  /**
   * False unless set.
   */
  private boolean forcePasswordChange;
  /**
   * All four dates start null, and nothing here checks that the effective date comes before the
   * expiration date.
   */
  private Date effectiveDate;
  private Date expirationDate;
  private Date passwordExpirationDate;
  private Date lockedOutDate;
  /**
   * The four lists start empty rather than null, so a new user can be added to at once. Their
   * setters store the list given, not a copy, so a null passed in is what the getter returns.
   */
  private List<String> assignedGroups = new ArrayList<String>();
  private List<String> availableGroups = new ArrayList<String>();
  private List<FunctionalPerm> userPermissions = new ArrayList<FunctionalPerm>();
  /**
   * Set on its own; this class does not derive it from the user's permissions and the groups, so
   * the two can disagree if only one is set.
   */
  private List<FunctionalPerm> effectivePermissions = new ArrayList<FunctionalPerm>();

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getMiddleName()
  {
    return middleName;
  }

  public void setMiddleName(String middleName)
  {
    this.middleName = middleName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getPhoneNumber()
  {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }

  public String getFaxNumber()
  {
    return faxNumber;
  }

  public void setFaxNumber(String faxNumber)
  {
    this.faxNumber = faxNumber;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getConfirmPassword()
  {
    return confirmPassword;
  }

  public void setConfirmPassword(String confirmPassword)
  {
    this.confirmPassword = confirmPassword;
  }

  public boolean isForcePasswordChange()
  {
    return forcePasswordChange;
  }

  public void setForcePasswordChange(boolean forcePasswordChange)
  {
    this.forcePasswordChange = forcePasswordChange;
  }

  public Date getEffectiveDate()
  {
    return effectiveDate;
  }

  public void setEffectiveDate(Date effectiveDate)
  {
    this.effectiveDate = effectiveDate;
  }

  public Date getExpirationDate()
  {
    return expirationDate;
  }

  public void setExpirationDate(Date expirationDate)
  {
    this.expirationDate = expirationDate;
  }

  public Date getPasswordExpirationDate()
  {
    return passwordExpirationDate;
  }

  public void setPasswordExpirationDate(Date passwordExpirationDate)
  {
    this.passwordExpirationDate = passwordExpirationDate;
  }

  public Date getLockedOutDate()
  {
    return lockedOutDate;
  }

  public void setLockedOutDate(Date lockedOutDate)
  {
    this.lockedOutDate = lockedOutDate;
  }

  public List<String> getAssignedGroups()
  {
    return assignedGroups;
  }

  public void setAssignedGroups(List<String> assignedGroups)
  {
    // The caller's list is kept as is; later changes by the caller show through this user.
    this.assignedGroups = assignedGroups;
  }

  public List<String> getAvailableGroups()
  {
    return availableGroups;
  }

  public void setAvailableGroups(List<String> availableGroups)
  {
    this.availableGroups = availableGroups;
  }

  /**
   * @return the permissions given to the user directly
   */
  public List<FunctionalPerm> getUserPermissions()
  {
    return userPermissions;
  }

  public void setUserPermissions(List<FunctionalPerm> userPermissions)
  {
    this.userPermissions = userPermissions;
  }

  /**
   * @return the permissions the user has, directly or through the groups
   */
  public List<FunctionalPerm> getEffectivePermissions()
  {
    return effectivePermissions;
  }

  public void setEffectivePermissions(List<FunctionalPerm> effectivePermissions)
  {
    this.effectivePermissions = effectivePermissions;
  }
}
