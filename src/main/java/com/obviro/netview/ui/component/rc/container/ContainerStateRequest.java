/*
 * Serializable holder that pairs AlarmStateDTO states with container nodes grouped by string key;
 * LinkedListMultimap keeps insertion order and allows several nodes per key.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.assure.interfaces.model.AlarmStateDTO;
import com.obviro.redcell.container.dto.ContainerNode;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.Serializable;
import java.util.List;

public class ContainerStateRequest implements Serializable {
	private static final long serialVersionUID = 8358357235550356636L;
	public ListMultimap<String, ContainerNode> nodeMap = LinkedListMultimap.create();
	public List<AlarmStateDTO> data;
}
