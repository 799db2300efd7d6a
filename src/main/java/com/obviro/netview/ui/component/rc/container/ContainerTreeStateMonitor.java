/*
 * Polls alarm severity for the nodes in the controller's tree and pushes icon changes to the
 * browser. start schedules the first poll after 3 seconds. onAsyncExecute runs on a worker thread:
 * it maps nodes by oid and asks the alarm service for the highest severities. renderView applies
 * changed severities, renders the controller's session group if anything changed, and reschedules
 * itself after the configured interval unless disposed. The constructor adds the current session
 * to a render group named after the controller, and dispose removes it and cancels any pending
 * run.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.assure.interfaces.model.AlarmStateDTO;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.redcell.container.dto.ContainerNode;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.SessionRenderer;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ContainerTreeStateMonitor implements IAsyncView<AsyncWrapper<ContainerStateRequest>>
{
	boolean disposed;
	
	ContainerTreeController controller;
	
	ScheduledFuture<?> schedule;
	
	/**
	 * The 45-second default is replaced in the constructor by the configured container monitoring
	 * interval.
	 */
	long interval = 45;
	
	ContainerTreeStateMonitor(ContainerTreeController controller)
	{
		this.controller = controller;
		this.interval = StateChangeMonitoringSettings.getSettings().getContainers();
		SessionRenderer.addCurrentSession(controller.getControllerName());
	}
	
	public void dispose()
	{
		this.disposed = Boolean.TRUE;
		SessionRenderer.removeCurrentSession(controller.getControllerName());
		if (schedule != null && !schedule.isDone())
		{
			schedule.cancel(Boolean.TRUE);
		}
	}
	
	public void start()
	{
		// The first poll waits 3 seconds; later polls use the interval in renderView.
		reschedule(3L);
	}
	
	@SuppressWarnings("unchecked")
	private void reschedule(long secs)
	{
		schedule = (ScheduledFuture<?>) NVThreadService.scheduleSubmit(this, 
				AsyncWrapper.create(new ContainerStateRequest()), 
				secs, 
				TimeUnit.SECONDS);

	}
	
	@Override
	public void onAsyncExecute(AsyncWrapper<ContainerStateRequest> userObject) 
	{
		try 
		{
			if (controller.getRoot() != null && controller.getRoot().hasChildren())
			{
				// Each run works on a fresh request, so the map holds only nodes currently in the
				// tree.
				ContainerStateRequest req = userObject.getUserObject();
				buildMap(req.nodeMap, controller.getRoot().getChildren());
				
				if (!req.nodeMap.isEmpty())
				{
					req.data = controller.alarmService.findHighSevByOids(Lists.newArrayList(req.nodeMap.keySet()));
				}
			}
			
			Thread.sleep(200);
			
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
			// The error is recorded and data stays null, so renderView applies no changes but
			// still reschedules.
			userObject.setThrowable(t);
		}
	}

	
	@Override
	public void renderView(AsyncWrapper<ContainerStateRequest> userObject) 
	{
		ContainerStateRequest req = userObject.getUserObject();
		
		if (req.data != null)
		{
			int changes = 0;
			// For example, a node at severity 2 that now reports 4 is set to 4 and gets its icon
			// refreshed in monitor mode. changes becomes 1, and the page is pushed.
			for (AlarmStateDTO state : req.data)
			{
				if (req.nodeMap.containsKey(state.getEntityOid()))
				{
					List<ContainerNode> nodes = req.nodeMap.get(state.getEntityOid());
					for (ContainerNode node : nodes)
					{
						if (node.getSeverity() != state.getSeverity())
						{
							node.setSeverity(state.getSeverity());
							((ContainerUserObject)node.getUserObject()).setDefaults(node, Boolean.TRUE);
							
							changes++;
						}
					}
				}
			}
			if (changes > 0)
			{
				SessionRenderer.render(controller.getControllerName());
			}
		}
		
		// Each render queues the next poll, so polling continues until dispose sets the flag.
		if (!disposed)
		{
			reschedule(interval);
		}
	}
	
	private void buildMap(ListMultimap<String, ContainerNode> nodeMap, Collection<ContainerNode> children)
	{
		// Only container nodes are descended into; members are keyed by their member oid. When the
		// same oid appears in several places, each node is listed under that key and all of them
		// are updated.
		for (ContainerNode c : children)
		{
			if (!c.isMember())
			{
				nodeMap.put(c.getOid(), c);
				if (c.hasChildren()) 
				{
					buildMap(nodeMap, c.getChildren());
				}
			}
			else
			{
				nodeMap.put(c.getMemberOID(), c);
			}
		}
	}

}
