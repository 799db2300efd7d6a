/*
 * Builds a PDF detail sheet for one or more entities of the same type and shows it in a popup
 * through a PDF iframe. The constructor picks where the export fields come from: a registered
 * object mode, a registered attribute list, the type's full column set, or the type's metadata.
 * initDataModel then writes one two-column label and value table per entity to a file.
 * getComponent points an iframe at that file. Once the popup is linked through setPopupReference,
 * closing it calls isClosePermitted, which deletes the file.
 */
package com.obviro.netview.app.core;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.layout.ILayoutContainer;
import com.obviro.transport.layout.ILayoutSection;
import com.obviro.transport.layout.ILayoutTab;
import com.obviro.transport.layout.ILayoutTabSet;
import com.obviro.web.component.export.IDataExportSource;
import com.obviro.web.component.export.PDFExporter;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.FileUtils;
import com.obviro.web.component.util.LocaleUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class EntityPDFView implements IDataExportSource<BeanEntity>, IAsyncComponent<UIComponent>, IPopupContext, IPopupCloseHook {
	public static final String MSG_CAT = "entity.export.pdf";
	/**
	 * Prefix joined to the entity type by keyFor, so each type gets its own ADHOC registry key.
	 */
	static final String PDF_FROM_OBJECT_KEY = "PDF_OBJ_KEY";
	
	/**
	 * Starts as the caller's entities; the field export replaces it with freshly fetched results
	 * before writing.
	 */
	List<BeanEntity> entities;
	BeanInfo meta;
	IPopupPanel<?, ?> popup;
	PDFExporter exporter;
	String file;
	/**
	 * When non-null the export lists these attribute names; when null it uses columns instead.
	 */
	String[] attributes;
	List<ColumnDescriptor> columns;
	/**
	 * True when registerAsObject was called for this entity type; such exports read each entity as
	 * a full object rather than by attribute list.
	 */
	boolean isObjectType;
	IDSIWriteService dsiWriteService;
	HtmlPanelGroup root;
	
	/**
	 * The type is taken from the first entity and assumed for all of them, so the list must not be
	 * empty. Sources are tried in order: registered details-view attributes, then the FULL view
	 * columns, then the metadata's default view, then every metadata attribute key. Reaching the
	 * last two leaves columns null and fills attributes.
	 */
	EntityPDFView(List<BeanEntity> impacts)
	{
		String type = impacts.get(0).getEntityType();
		this.isObjectType = Registry.isRegistered(RegistryType.ADHOC, keyFor(type));
		this.file = FileUtils.getPathWithoutExtension() + ".pdf";
		this.meta = NVManager.getInstance().getBeanInfo(type);
		this.entities = impacts;
		if(!isObjectType)
		{
			if(Registry.isRegistered(RegistryType.DETAILS_VIEW_ATTRIBUTES, type))
				this.attributes = (String[])Registry.getValue(RegistryType.DETAILS_VIEW_ATTRIBUTES, type);
			
			if(attributes == null)
			{
				this.columns = Registry.getColumns(type, ViewContext.FULL);
				if(columns == null)
				{
					if(meta.getDefaultView() != null && meta.getDefaultView().length > 0)
						this.attributes = meta.getDefaultView();
					else
						this.attributes = meta.getAttributes().keySet().toArray(new String[0]);
				}
			}
		}
		else
			this.dsiWriteService = ServiceFactory.get(IDSIWriteService.class);
	}
	
	/**
	 * After this, every EntityPDFView built for the type takes the object path in initDataModel.
	 */
	public static void registerAsObject(String type) {
		Registry.register(RegistryType.ADHOC, keyFor(type), Boolean.TRUE);
	}
	
	/**
	 * For example, type "Router" gives "PDF_OBJ_KEYRouter".
	 */
	public static final String keyFor(String type) {
		return PDF_FROM_OBJECT_KEY.concat(type);
	}
	
	public static EntityPDFView create(List<BeanEntity> impacts)
	{
		return new EntityPDFView(impacts);
	}
	@Override
	public void initDataModel()
	{
		// A built root means the PDF already exists, so later calls do not write it again.
		if(root != null)
			return;
		
		if(isObjectType)
		{
			this.initObjectDataModel();
			return;
		}
		
		try {
			ReturnParams rp = null;
			// In attribute mode any COLUMN_DEPENDENCY names for the type are fetched along with
			// the listed attributes; in column mode each column's attribute name is requested.
			// Both fetch by the OIDs of the current entities.
			if(attributes != null){
				List<String> applicable = Lists.newArrayList(attributes);
				if(Registry.isRegistered(RegistryType.COLUMN_DEPENDENCY, meta.getEntityType()))
					applicable.addAll((List<String>)Registry.getValue(RegistryType.COLUMN_DEPENDENCY, meta.getEntityType()));
				rp = ServiceFactory.get(IDSIService.class).getEntitiesByID(meta.getEntityType(), applicable, Functions.foreach(entities, EntityFunctions.toOid()));
			}
			else
				rp = ServiceFactory.get(IDSIService.class).getEntitiesByID(meta.getEntityType(), 
						Functions.foreach(getExportColumns(),EntityFunctions.COLUMN_TO_ATTRNAME,true),
						Functions.foreach(entities, EntityFunctions.toOid()));
			
			entities = rp.getResults();
		}catch(Throwable t){t.printStackTrace();}
		
		// Column 0 holds labels and column 1 holds values; rowCount keeps counting across
		// entities, so each row index is unique in the file.
		exporter = new PDFExporter(file,this,true);
		exporter.setColumnCount(2);
		
		try {
			int rowCount = 0;
			Iterator<BeanEntity> impactIterator = entities.iterator();
			if(attributes != null)
			{
				// Reloads metadata limited to the exported attributes so that
				// getAttribute(attr).getName() below gives the label for each one.
				meta = NVManager.getInstance().getBeanInfo(meta.getEntityType(),attributes);
				
				while(impactIterator.hasNext())
				{
					BeanEntity entity = impactIterator.next();
					for(String attr : attributes)
					{
						Comparable<?> val = this.getExportValue(attr, entity);
						if(val == null)	
							val = "";
						
						exporter.writeCell(meta.getAttribute(attr).getName(), 0, rowCount);
						exporter.writeCell(val, 1, rowCount);
						rowCount++;
					}
					// A page break goes between entities only, so no empty page follows the last
					// one.
					if(impactIterator.hasNext())
						exporter.newTablePage();
				}
			}
			else
			{
				final List<ColumnDescriptor> columns = this.getExportColumns();
				
				while(impactIterator.hasNext())
				{
					BeanEntity entity = impactIterator.next();
					for(ColumnDescriptor c : columns)
					{
						// Hidden and computed columns are left out of the sheet.
						if(c.isVisible() && !c.isComputed())
						{
							Comparable<?> val = this.getExportValue(c.getAttrName(), entity);
							if(val == null)	
								val = "";
							
							exporter.writeCell(this.getExportHeaderName(c), 0, rowCount);
							exporter.writeCell(val, 1, rowCount);
							rowCount++;
						}
					}
					if(impactIterator.hasNext())
						exporter.newTablePage();
				}
			}
			exporter.flushFile();
		} catch (Throwable t) {
			halt(t);
		}
	}
	
	/**
	 * Each entity is opened read-only through the write service, and its attributes are listed in
	 * layout order. Only visible attributes that have a display name get a row. An attribute
	 * without a value shows "-".
	 */
	private void initObjectDataModel() {
		try 
		{
			exporter = new PDFExporter(file,this,true);
			exporter.setColumnCount(2);
			int rowCount = 0;
			BasicBOCreateParams params = BasicBOCreateParams.create().readonly();
			
			Iterator<BeanEntity> entityIterator = this.entities.iterator();
			while(entityIterator.hasNext())
			{
				BeanEntity be = entityIterator.next();
				BeanObject bo = dsiWriteService.editEntityWithOptions(be.getEntityType(), be.getEntityID(), params);
				
				final List<String> attrs = this.objectAttributes(bo);
				for(String attr : attrs)
				{
					IAttribute attribute = bo.getAttribute(attr);
					String val = "-";
					if(attribute != null && attribute.isVisible() && attribute.getDisplayName() != null)
					{
						if(attribute.hasValue()){
							switch(attribute.getType())
							{
								case OWOID:
								case MEMBERSHIP:
									// A reference value is shown as the name of its summary,
									// looked up by its string OID.
									val = NVManager.getInstance().getSummary().get(attribute.getValueAsString()).getName();
									break;
								case SET:
									ListAttribute listAttribute = (ListAttribute)attribute;
									// OWOID sets are shown as a bracketed list of summary names
									if(listAttribute.getElementType() == DataType.OWOID)
									{
										// For example, OIDs whose summaries are named A and B give
										// "[A, B]".
										StringBuilder sb = new StringBuilder();
										final Map<String, BeanSummary> summaries = NVManager.getInstance().getSummary();
										final List<String> oids = listAttribute.getValueAsList();
										sb.append("[");
										for(int i = 0; i < oids.size(); i++)
										{
											if(i > 0)
												sb.append(", ");
											sb.append(summaries.get(oids.get(i)).getName());
										}
										sb.append("]");
										val = sb.toString();
									}
									else
										val = attribute.getValueAsString();
									break;
								case DATE:
								case DATETIME:
									// Dates are formatted for the current locale instead of using
									// their raw string form.
									val = LocaleUtil.formatDate((Date)attribute.getValue());
									break;
								default:
									val = attribute.getValueAsString();
							}
						}
						exporter.writeCell(attribute.getDisplayName(), 0, rowCount);
						exporter.writeCell(val, 1, rowCount);
						rowCount++;
					}
				}
				if(entityIterator.hasNext())
					exporter.newTablePage();
			}
			exporter.flushFile();
		}catch(Throwable t){halt(t);}
	}
	
	/**
	 * Without a layout the object's edit attribute names are used. Otherwise the attributes of
	 * sections and of every tab in each tab set are collected in container order, and tabs with a
	 * null attribute list are skipped.
	 */
	private List<String> objectAttributes(BeanObject bo)
	{
		if(bo.getLayout() == null)
			return bo.getEditAttributeNames();
		else
		{
			final List<String> attrs = Lists.newArrayList();
			for(ILayoutContainer lc : bo.getLayout().getContainers())
			{
				if(lc.getType() == ILayoutContainer.Type.SECTION)
					attrs.addAll(((ILayoutSection)lc).getAttributes());
				else if(lc.getType() == ILayoutContainer.Type.TABSET)
				{
					final ILayoutTabSet ts = (ILayoutTabSet)lc.getAsType();
					for(ILayoutTab tab : ts.getTabs())
					{
						if(tab.getAttributes() != null)
							attrs.addAll(tab.getAttributes());
					}
				}
			}
			return attrs;
		}
	}
	
	/**
	 * Closes the popup if one is set, then shows the throwable's message to the user and prints
	 * its stack trace.
	 */
	private void halt(Throwable t)
	{
		if(popup != null)
			popup.close();
		Notify.getInstance().error(t.getMessage());
		t.printStackTrace();
	}
	
	@Override
	public UIComponent getComponent() {
		if(root == null)
		{
			// The URL uses the part of the file path from its last "/" on; for example, a path
			// ending in "/abc.pdf" gives "/export/abc.pdf".
			String url = ContextUtil.getPortletResourcePath("/export" + file.substring(file.lastIndexOf("/")));
			root = (HtmlPanelGroup)Component.panel().autoPanelWidth().styleCSS("height:550px;")
				.add(Component.rc().iFrameViewer(url).type(IFrameBuilder.FrameType.PDF).local()).build();
		}
		return root;
	}
	
	@Override
	public List<ColumnDescriptor> getExportColumns() {
		return columns;
	}

	@Override
	public String getExportHeaderName(ColumnDescriptor col) {
		// The header is the metadata's display name for the column's attribute.
		return meta.getAttribute(col.getAttrName()).getName();
	}

	@Override
	public List<BeanEntity> getExportModel() {
		return null;
	}

	@Override
	public Comparable<?> getExportValue(String attr, BeanEntity currentRow) {
		return EntityFunctions.getExportValue(attr, currentRow);
	}

	@Override
	public String getExportDocumentTitle() {
		return meta.getDescription();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		// Registering this object as the close hook makes closing the popup call isClosePermitted,
		// which removes the file.
		this.popup.registerCloseHook(this);
	}

	@Override
	public String getLoadingText() {
		return MessageFactory.get(MSG_CAT, 0);
	}

	@Override
	public boolean isClosePermitted() {
		// Deletes the generated PDF, ignoring any error, and always allows the close.
		if(file == null)
			return true;
		
		try {
			File f = new File(file);
			f.delete();
		}
		catch(Throwable t){}
		return true;
	}
}
