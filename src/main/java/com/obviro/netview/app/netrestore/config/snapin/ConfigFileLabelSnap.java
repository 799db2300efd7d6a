/*
 * Shows a paginated, multi-select table of label items tied to the row picked in a host data
 * source. create builds the table, and refresh turns a single selected row into a filter, fetches
 * matching label entities through a lazily obtained IDSIService, and loads them into the table.
 * create must run before refresh, because refresh relies on the table and on the label BeanInfo
 * that create stores.
 */
package com.obviro.netview.app.netrestore.config.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.netrestore.ILabelDefs;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;

import java.util.HashSet;
import java.util.List;

import javax.faces.component.UIComponent;

public class ConfigFileLabelSnap extends AbstractSnapinWidget implements ILabelDefs
{
	public static final String SNAP_ID = "configFileLabelId";
	private static final String MSG_CAT = "snapin.config.label";
	public static final String TABLE_ID = "labelTableId";

	private IMessages msg = MessageFactory.load("localization.nr_backup_messages");
	private IDataSourceHandler<List<BeanEntity>> handler;
	private BeanInfo entityType;
	private IDSIService service;
	/**
	 * Set only by create; refresh writes its data model, so refresh before create would fail on
	 * this null field.
	 */
	EntityTableBuilder bTable;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler)
	{
		this.handler = handler;
		// The entityType argument is ignored; the label item BeanInfo is looked up instead,
		// because getFilterFromSelection reads the file-version attribute from it.
		this.entityType = NVManager.getInstance().getBeanInfo("NR_LabelItem");

		try
		{
			// Seven rows per page, showing a label and a date column whose headers come from the
			// message catalog.
			bTable = Component.table().entity(TABLE_ID, "NR_LabelItem", this.entityType).style(SkinType.SIMPLE_CLEAN).paginated(7).multiSelection()
					.column("com.obviro.redcell.netrestore.label.Label_LabelOID", msg.get(MSG_CAT, "label"))
					.column("com.obviro.redcell.netrestore.label.Label_Date", msg.get(MSG_CAT, "date"));

			return Component.panel().add(bTable).build();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached only when building the table threw; the caller then gets no component.
		return null;
	}

	@Override
	public String getTitle()
	{
		return msg.get(MSG_CAT, "title");
	}

	@Override
	public void refresh()
	{
		// Only a selection of exactly one row loads data; an empty, null or multi-row selection
		// falls through and clears the table.
		if (this.handler.getCurrentSelection() != null && this.handler.getCurrentSelection().size() == 1)
			try
			{
				Filter f = this.getFilterFromSelection();

				if (f != null)
				{
					// Passes 100 along with the filter; a null result is turned into a null data
					// model rather than an exception.
					ReturnParams data = getService().getEntitiesFromFilter(100, f);
					bTable.dataModel(data != null ? data.getResults() : null);
					return;
				}
			}
			catch (Exception e)
			{
				Notify.getInstance().error("Unable to refresh In Use Snapin", "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		// Reached for a missing or multi-row selection, a null filter, or a failed fetch, so stale
		// rows from an earlier selection are never left in the table.
		bTable.dataModel(null);
	}

	protected Filter getFilterFromSelection()
	{
		try
		{
			if (this.handler.getCurrentSelection().size() > 0)
			{
				Filter f = new Filter("NR_LabelItem");
				// Each selected entity is mapped to its OID; refresh guarantees exactly one here.
				List<String> oids = Functions.foreach(this.handler.getCurrentSelection(), EntityFunctions.toOid());
				// Matches label items whose file-version reference equals one of the selected
				// OIDs, passed as a set so duplicates collapse.
				f.setFilterCriteria(new FilterReferenceCriteria("NR_LabelItem",
						entityType.getAttribute("com.obviro.redcell.netrestore.label.Label_FileVersionOID"), FilterOperator.EQUAL,
						new HashSet<String>(oids)));
				return f;
			}
		}
		catch (Exception e)
		{
			Notify.getInstance().error("Unable to get filter", "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	protected IDSIService getService()
	{
		// The service is fetched on first use and then reused by every later refresh.
		if (this.service == null)
		{
			this.service = ServiceFactory.get(IDSIService.class);
		}
		return this.service;
	}
}
