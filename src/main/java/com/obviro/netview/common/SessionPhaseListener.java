/*
 * After the JSF render-response phase of each request, commits the current unit of work if there
 * is one and then closes the persistence context; each step prints and swallows its own failure,
 * so a failed commit still lets the close run.
 */
package com.obviro.netview.common;

import com.obviro.common.domain.IUnitOfWork;
import com.obviro.synergy.persistence.PersistenceContext;
import com.obviro.synergy.persistence.UnitOfWork;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class SessionPhaseListener implements PhaseListener
{
	private static final long serialVersionUID = -3141501376294097908L;

	public void afterPhase(PhaseEvent event)
	{
		PersistenceContext pCtx = PersistenceContext.get();
		if (pCtx != null)
		{
			try
			{
				IUnitOfWork uow = UnitOfWork.get();
				if (uow != null)
					uow.commit();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			try
			{
				pCtx.close();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	public void beforePhase(PhaseEvent event)
	{
	}

	public PhaseId getPhaseId()
	{
		return PhaseId.RENDER_RESPONSE;
	}
}
