/*
 * Builds and drives a popup editor for a single file server record, with a general tab and a test
 * tab, plus save, cancel and test buttons. initDataModel must run before getComponent, because the
 * UI is only built once fileServer has been loaded or created. Save runs asynchronously and its
 * result comes back through serviceAction, tagged "SAVE", where success closes the popup and
 * failure pushes field messages into the viewer panel. Testing reveals and selects the job tab and
 * hands the returned token to the job viewer.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.nvsi.fileserver.model.FileServerParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

	public class FileServerView implements IServiceCallback,IAsyncComponent<UIComponent>,IPopupContext
	{	
		/**
		 * Name this instance is registered under, and the name every button EL expression in
		 * getComponent resolves against.
		 */
		private static final String CONTROLLER = "fileServerEditor";
		private static final String VIEW_MSG_CAT="edit.fileserver";
		
		private FileServerData fileServer;
		
		protected String fileServerOid;
		protected FileServerGenericPanel fsviewer;
		protected JobViewer jobViewer;

		private IMessages msg = MessageFactory.loadByType("FX_FileServer");
		private IDataSourceHandler<List<BeanEntity>> parentHandler;
		private IPopupPanel<?,?> popup;
		protected IFileServerService service;
		PanelTabSet tabSet;
		
		
		/**
		 * Registering under CONTROLLER lets the save, cancel and test button expressions reach
		 * this instance, so every public constructor chains through here.
		 */
		FileServerView()
		{
			getService();
			ComponentRegistry.register(CONTROLLER,this);
		}
		
		/**
		 * 
		 * @param fileServerEntity - A valid file server entry
		 * @param handler - parent handler to refresh upon completion
		 */
		public FileServerView(BeanEntity fileServerEntity,IDataSourceHandler<List<BeanEntity>> handler)
		{
			this(handler);
			// With an OID set, initDataModel loads this existing record instead of creating a new
			// one.
			this.fileServerOid =fileServerEntity.getEntityID();
		}
		
		public FileServerView(IDataSourceHandler<List<BeanEntity>> handler)
		{
			this();
			this.parentHandler=handler;
		}

		/**
		 * Expects setPopupReference to have run first; the parent handler, when present, is
		 * refreshed after the popup closes so its list reflects the change.
		 */
		public void close()
		{
			popup.close();
			if(parentHandler!=null)
			{
				parentHandler.refresh();
			}
		}

		public void closeClicked(ActionEvent event)
		{
			close();
		}

		public void displayEditor()
		{
		}

		/**
		 * Builds the full UI only on the first call after fileServer is set; later calls, or calls
		 * before initDataModel, fall through to an empty panel. The second tab starts disabled and
		 * is enabled by testClicked.
		 */
		public UIComponent getComponent()
		{
			try {
				if (fileServer != null && fsviewer == null && jobViewer == null) {
					fsviewer = new FileServerGenericPanel("fileServerEditor.viewer", fileServer);
					jobViewer = new JobViewer();
					
					tabSet = (PanelTabSet)
						Component.tabset()
							.tabsTop()
							.immediate(false)
							.selected(0)
							.retain()
							.add(Component.tab()
								.label(msg.get(VIEW_MSG_CAT, "general.tab"))
								.add(Component.panel().styleCSS("min-height:540px;")
									.add(fsviewer.getComponent())))
							.add(Component.tab()
								.label(msg.get(VIEW_MSG_CAT, "test.tab"))
								.disabled()
								.add(Component.panel().styleCSS("min-height:540px;")
									.add(jobViewer.getComponent())))
							.build();
					
					ButtonGroupBuilder taskBtnGrp = Component.buttonGroup()
						.addSaveButton(EL.get(CONTROLLER, "saveClicked"))
						.addCancelButton(EL.get(CONTROLLER, "closeClicked"))
						.addTitleImageButton(msg.get(VIEW_MSG_CAT, "testBtn"), false, EL.get(CONTROLLER, "testClicked"), ButtonImageType.SHUFFLE)
						.end();
					
					return Component.panel()
						.autoPanelWidth()
						.styleCSS("min-height:580px;")
						.add(tabSet)
						.add(Component.panel().add(taskBtnGrp))
						.build();
				}
			} catch (Exception e) {
				// Any build failure is printed and the empty panel below is returned instead.
				e.printStackTrace();
			} 

			return Component.panel().build();
		}

		public String getLoadingText()
		{
			return msg.get(VIEW_MSG_CAT,"loading");
		}

		public FileServerData getModel()
		{
			return fileServer;
		}

		/**
		 * @return the service
		 */
		private IFileServerService getService()
		{
			// The service is looked up once and cached; the constructor calls this so service is
			// ready early.
			if(service==null)
			{
				service = ServiceFactory.get(IFileServerService.class);
			}
			return service;
		}
		public FileServerGenericPanel getViewer(){ return fsviewer; }
		
		/**
		 * A null OID means a new record: newFileServer supplies a blank model, otherwise the
		 * stored record is fetched by OID.
		 */
		public void initDataModel()
		{
			if(fileServerOid!=null)
			{
				FileServerParams result = getService().getFileServer(fileServerOid);
				fileServer=result.getFileServer();
			}
			else
			{
				FileServerParams result = getService().newFileServer();
				fileServer=result.getFileServer();
			}
		}

		public void saveClicked(ActionEvent event)
		{
			// if tftponly is true, then tftp enabled must be true as well.
			if(fileServer.isTftOnly()){
				fileServer.setTftpEnabled(true);
			}

			FileServerParams params= new FileServerParams();
			params.setFileServer(fileServer);
			// The "SAVE" tag travels with the async call and comes back as the event's user
			// object, which serviceAction uses to pick the handler.
			ServiceExecutor.runAsync(getService(),this,"SAVE").saveFileServer(params);
		}

		/**
		 * Dispatches on the tag given to the service call; for "SAVE" a failed result's message
		 * map is shown against the viewer's inputs and the popup stays open, while for "TEST" only
		 * a failure is reported.
		 */
		public void serviceAction(IServiceEvent event)
		{
			try
			{
				String type=(String)event.getUserObject();
				if(type.equals("SAVE"))
				{	
					ModificationParams result=(ModificationParams)event.getResult();
					if(result.isSuccess())
					{
						Notify.getInstance().success(msg.fetch("edit.fileserver.save",new String[] { getModel().getName() } ));
						close();
					}
					else
					{
						Map<String, String> msgMap = result.getMessageMap();
						fsviewer.setInputMessages(msgMap);
					}
				}
				else if(type.equals("TEST"))
				{
					ReturnParams result=(ReturnParams)event.getResult();
					if(result != null && !result.isSuccess())
					{
						Notify.getInstance().error(result.getResponse().getMessage());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void setPopupReference(IPopupPanel<?,?> pop)
		{
			this.popup=pop;
		}

		public void testClicked(ActionEvent event)
		{
			//Force the tab to be turned on
			PanelTab jobTab = (PanelTab)tabSet.getChildren().get(1);
			jobTab.setDisabled(false);
			tabSet.setSelectedIndex(1);
			
			FileServerParams params= new FileServerParams();
			params.setFileServer(getModel());
			// Runs synchronously; on success the returned token becomes the job shown in the job
			// viewer, otherwise nothing further is shown.
			ReturnParams result=getService().testFileServerData(params);
			if (result.isSuccess()) {
				jobViewer.setJob(result.getToken());
			}
		}
}
