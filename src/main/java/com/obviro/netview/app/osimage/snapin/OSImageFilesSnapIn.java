/*
 * Builds a snap-in panel with a paged two-column table of file names and sizes for the single OS
 * image selected in the data source handler. create must run first, because it stores the handler,
 * looks up the IOSImage service, loads the localized messages and builds the table, and getTitle
 * and refresh all rely on these. refresh loads rows from the service for exactly one selected
 * entity; any other selection size empties the table.
 */
package com.obviro.netview.app.osimage.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class OSImageFilesSnapIn extends AbstractSnapinWidget
{
	public static final String SNAP_ID = "OSImageFilesSnpId";
	private static final String TABLE_ID = "osfilessumTbl";

	BeanInfo                      entityType;
	MapTableBuilder               table;
	/**
	 * Holds the current selection, whose size refresh checks to decide between loading and
	 * clearing.
	 */
	IDataSourceHandler<List<BeanEntity>>  handler;
	IMessages                     msg;
	IOSImage service;
	/**
	 * Holds the rows last bound to the table. A single-entity load replaces it, and other
	 * selections empty it in place.
	 */
	List<Map<String, Comparable<?>>>   model;
	PanelBuilder bRoot;
	String               accessor;

	@Override
	public UIComponent create(final String accessor, final BeanInfo entityType, final IDataSourceHandler<List<BeanEntity>> handler)
	{
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;
		
		service = ServiceFactory.get(IOSImage.class);

		bRoot = Component.panel().retain();

		msg = MessageFactory.load("localization.osimage_messages");

		// Rows are maps, so these column keys name the entries each row map is expected to hold.
		table = Component.table().map(TABLE_ID);
		table.column("FILE_NAME", msg.get(SNAP_ID + ".file.name"));
		table.column("FILE_SIZE", msg.get(SNAP_ID + ".file.size"));
		// The table starts with no data model, so no rows show until refresh runs.
		table.dataModel(null).style(SkinType.SIMPLE_CLEAN).paginated(7);

		bRoot.add(Component.panel().style().margin(Corner.TOP, 7).end().add(table));
		return bRoot.build();
	}

	@Override
	public String getTitle()
	{
		return msg.get(SNAP_ID + ".title");
	}

	/**
	 * Delegates to refresh.
	 */
	public void refreshDataModel()
	{
		refresh();
	}

	@Override
	public void refresh()
	{
		// With exactly one entity selected, its file rows are fetched by entity ID. A null result
		// leaves the earlier rows bound and shown.
		if (handler.getCurrentSelection().size() == 1)
		{
			List<Map<String, Comparable<?>>>  tableData = service.getOSImageFileData(handler.getCurrentSelection().get(0).getEntityID());
			if (tableData != null)
			{
				model = tableData;
				table.dataModel(model);
			}
		}
		else
		{
			// With zero or several entities selected, the list is created on first use, then
			// cleared and rebound so the table shows no rows.
			if (model == null)
				model = new ArrayList<Map<String, Comparable<?>>>();

			model.clear();
			table.dataModel(model);
		}
	}

	/**
	 * Context changes are ignored, and the table changes only through refresh.
	 */
	@Override
	public void setContext(IWebContext ctx)
	{
		// Do Nothing
	}
}
