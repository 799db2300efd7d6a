/*
 * Specializes the shared service preview tree to ServicePreviewUserObject and passes the transport
 * and controller straight to the base class. create is the public way to obtain one, since the
 * constructor is package-private.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.app.service.editor.services.vo.ServicePreviewUserObject;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

public class ServicePreviewTree extends AbstractServicePreviewTree<ServicePreviewUserObject> {
	ServicePreviewTree(IDataSourceHandler<List<BeanEntity>> transport, ISEController controller) {
		super(transport, controller);
	}
	
	public static ServicePreviewTree create(IDataSourceHandler<List<BeanEntity>> transport, ISEController controller){
		return 	new ServicePreviewTree(transport, controller);
	}

	@Override
	protected Class<ServicePreviewUserObject> getUserObjectType() {
		return ServicePreviewUserObject.class;
	}
}
