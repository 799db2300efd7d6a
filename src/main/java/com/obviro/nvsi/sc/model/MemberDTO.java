package com.obviro.nvsi.sc.model;

import com.obviro.nvsi.transport.model.BeanObject;

import java.io.Serializable;

/**
 * A new service or member: its node for the service tree and the entity opened for editing.
 */
public class MemberDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The default constructor leaves both fields null.
     */
    public ServiceTreeNode node;
    public BeanObject model;

    public MemberDTO()
    {
    }

    public MemberDTO(ServiceTreeNode node, BeanObject model)
    {
        this.node = node;
        this.model = model;
    }
}
