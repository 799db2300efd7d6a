package com.obviro.nvsi.inventory.actionitem;

import java.io.Serializable;
import java.util.Date;

/**
 * An action item: a piece of work about a subject (equipment or a service) for an owner, with
 * its state, priority, due date and notes. A new item has no id until it is saved.
 */
public class ActionItemData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * This is a primitive, so an unsaved item reads 0 here rather than null.
   */
  private long id;
  private String oid;
  private String title;
  /**
   * Together with subjectOid this names the subject. The type tells which kind of entity the oid
   * refers to.
   */
  private ActionItemSubject subjectType;
  private String subjectOid;
  private String submitter;
  private String owner;
  /**
   * A new item starts with no message, open, and at normal priority. The setters accept null and
   * replace these defaults.
   */
  private ActionItemMessageType messageType = ActionItemMessageType.NONE;
  private ActionItemStatus status = ActionItemStatus.OPEN;
  private ActionItemPriority priority = ActionItemPriority.NORMAL;
  /**
   * Stored and returned as the same Date object, so changing that Date later changes the item.
   */
  private Date completeBy;
  private String note;
  private String response;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public ActionItemSubject getSubjectType()
  {
    return subjectType;
  }

  public void setSubjectType(ActionItemSubject subjectType)
  {
    this.subjectType = subjectType;
  }

  public String getSubjectOid()
  {
    return subjectOid;
  }

  public void setSubjectOid(String subjectOid)
  {
    this.subjectOid = subjectOid;
  }

  public String getSubmitter()
  {
    return submitter;
  }

  public void setSubmitter(String submitter)
  {
    this.submitter = submitter;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public ActionItemMessageType getMessageType()
  {
    return messageType;
  }

  public void setMessageType(ActionItemMessageType messageType)
  {
    this.messageType = messageType;
  }

  public ActionItemStatus getStatus()
  {
    return status;
  }

  public void setStatus(ActionItemStatus status)
  {
    this.status = status;
  }

  public ActionItemPriority getPriority()
  {
    return priority;
  }

  public void setPriority(ActionItemPriority priority)
  {
    this.priority = priority;
  }

  public Date getCompleteBy()
  {
    return completeBy;
  }

  public void setCompleteBy(Date completeBy)
  {
    this.completeBy = completeBy;
  }

  public String getNote()
  {
    return note;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  public String getResponse()
  {
    return response;
  }

  public void setResponse(String response)
  {
    this.response = response;
  }
}
