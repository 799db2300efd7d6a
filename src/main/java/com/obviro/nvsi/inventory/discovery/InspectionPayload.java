package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;

/**
 * An inspection progress message: its type and its data, which is an {@link InspectionInitData}
 * for {@link InspectionMessageType#DISCOVERY_INIT} and a list of {@link InspectionRowData}
 * otherwise.
 */
public class InspectionPayload implements Serializable
{
  private static final long serialVersionUID = 1L;

  private InspectionMessageType messageType;
  private Serializable data;

  public InspectionPayload()
  {
  }

  public InspectionPayload(InspectionMessageType messageType, Serializable data)
  {
    this.messageType = messageType;
    this.data = data;
  }

  public InspectionMessageType getMessageType()
  {
    return messageType;
  }

  public void setMessageType(InspectionMessageType messageType)
  {
    this.messageType = messageType;
  }

  /**
   * The cast is unchecked. The caller picks T from the message type, and a wrong choice fails with
   * ClassCastException at the caller's assignment.
   */
  @SuppressWarnings("unchecked")
  public <T> T getData()
  {
    return (T) data;
  }

  public void setData(Serializable data)
  {
    this.data = data;
  }
}
