/*
 * Builds a popup that previews one service tree node. It has a read-only header with type, status
 * and last-modified time, a tab with the node's preview text in a read-only editor, and a tab with
 * a service view snap-in. The instance registers itself under CID so its expressions resolve to
 * its getters. The popup hands it a reference through setPopupReference, which onClose uses. The
 * preview text is fetched lazily through the service layer and kept for later calls.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ServicePreviewView implements ICustomComponent<UIComponent>,IPopupContext{
	public static final String MSG_CAT = "service.editor";
	/**
	 * Expression prefix for properties of the node's data, reached through getSelectedNode.
	 */
	protected static final String DATA_EL = "selectedNode.data.";
	protected static final String SC_CNT_RIGHT = "etCntRight etPrvCntRight";
	
	ServiceTreeNode node;
	IMessages msg;
	ServiceViewSnap sv;
	String CID;
	
	String details;
	
	IPopupPanel<?, ?> popup;
	
	private ServicePreviewView(ServiceTreeNode node, IMessages msg){
		this.node = node;
		this.msg = msg;
		
		CID = "ServicePreviewView";
	}
	
	public static ServicePreviewView create(ServiceTreeNode node, IMessages msg){
		return new ServicePreviewView(node, msg);
	}
	
	/**
	 * The popup title is built from the node's name, so node must be non-null here.
	 */
	public static GenericPopup createPopup(ServiceTreeNode node, IMessages msg){
		ServicePreviewView sv = create(node, msg);
		return new GenericPopup("Preview: "+node.getName(), null, sv);
	}

	@Override
	public UIComponent getComponent() {
		// Every expression below is built from CID, so each one depends on this registration.
		ComponentRegistry.register(CID, this);
		sv = new ServiceViewSnap();
		sv.skinType = SkinType.DEFAULT;
		// The snap-in is pointed at this node's id and loaded right after its component is
		// created.
		sv.dropinOID = node.getId();
		UIComponent svc = sv.create(EL.chain(CID, "serviceView"), null, null);
		sv.refresh();
		
		FormLayoutBuilder fl =
				Component.formLayout()
				.highlight(false)
				.hideHints(true)
				.localization(msg, MSG_CAT)
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
				;
		// Type and last-modified come straight from the node's data, while status goes through
		// getServiceStatus to turn the numeric status into a message.
		FormLayoutBuilder.FormColumnBuilder fcb = fl.column()
				.addField(
					Component.text()
						.ve("value", 
							EL.get(CID, DATA_EL+"serviceType")
							, String.class),
						"serviceType")
				.addField(
					Component.text()
						.ve("value", 
							EL.get(CID, "serviceStatus")
							, String.class),
						"status")
				.addField(
					Component.text()
						.ve("value", 
							EL.get(CID, DATA_EL+"lastModified")
							, Date.class),
						"lastModified");
		fcb.end();
		
		return Component.panel()
				.autoPanelWidth()
				.styleCSS("min-width: 600px;")
				.add(
					Component.panel()
						.styleClass("clearfix etMrgBot10")
						.add(fl)
				)
				.add(
					Component.tabset()
						.add(
							Component.tab()
								.label(msg.get(MSG_CAT, 21))
								.add(
									Component.panel()
										.styleCSS("width:100%; max-width:1000px;")
										.add(
											Component.inputEditor()
												.id("prevInpEditor")
												.langSyntax(SyntaxMode.SERVICE_PREVIEW)
												.height(300)
												.readonly(true)
												.ve("value", EL.get(CID, "dataDetails"), String.class)
										)
								)
						)
						.add(
							Component.tab()
								.label(msg.get(MSG_CAT, 22))
								.add(
									Component.panel().styleClass("previewDataPnl")
										.add(svc)
								)
						)
				)
				.add(
					Component.panel()
						.styleCSS("margin-top:10px;")
						.add(
							Component.buttonGroup()
								.addCloseButton(
									EL.get(CID, "onClose")
								)
								.enabledTopBorderLine(true)
						)
				)
				.build();
	}
	
	public ServiceViewSnap getServiceView(){
		return sv;
	}
	
	public void onClose(ActionEvent e){
		// Until the popup has supplied its reference, closing does nothing.
		if(popup != null){
			popup.close();
		}
	}
	
	public String getServiceStatus(){
		// The status text is looked up in the service.status message category, keyed by the
		// integer value of the node's status. With no node the field stays null.
		if(getSelectedNode() != null){
			return msg.get("service.status", getSelectedNode().service().getStatus().value().intValue());
		}
		
		return null;
	}
	
	public ServiceTreeNode getSelectedNode(){
		return node;
	}
	
	public String getDataDetails(){
		// The text is fetched once and cached. Any error is cached as its message, so the editor
		// shows it instead of failing. A null result leaves the cache empty, so the next call
		// fetches again.
		if(details == null){
			try {
				details = ServiceFactory.get(ISCService.class).getPreviewText(node.getId());
			}catch(Throwable t){
				details = t.getMessage();
			}
		}
		return details;
	}
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
}
