package com.obviro.nvsi.eventrules.model;

/**
 * A rule action that forwards the event to a northbound system.
 */
public class NorthboundAction extends RuleAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; its messageType decides which of the data's fields apply.
     */
    private NorthboundActionData northboundData;

    public NorthboundAction()
    {
        super(RuleActionType.FORWARD_NORTHBOUND_ACTION);
    }

    public NorthboundActionData getNorthboundData()
    {
        return northboundData;
    }

    public void setNorthboundData(NorthboundActionData northboundData)
    {
        this.northboundData = northboundData;
    }
}
