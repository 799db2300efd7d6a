/*
 * Creates a details widget from one widget definition and wraps its view in a panel. GENERAL
 * widgets use the given entity type unless the definition names another. ENTITY widgets use the
 * type named by the widget key. CUSTOM widgets instantiate the key as a class and wrap legacy
 * snap-ins. getComponent initializes the data model, adds an optional heading and the view, and
 * sets the border styles.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.synergy.dm.equip.details.model.DetailsWidget;
import com.obviro.synergy.dm.equip.details.model.vo.WidgetType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import javax.faces.component.UIComponent;

public class DetailsWidgetHelper implements ICustomComponent<UIComponent> {

	static final String BORDER_WRAP = "padding: 5px; margin: 5px; border: 1px solid #ddd;";
	static final String NO_BORDER_WRAP = "margin:3px 7px 12px 7px;";
	
	IDetailsWidget widget;
	DetailsWidget dw;
	
	private DetailsWidgetHelper(IDetailsWidget widget, DetailsWidget dw) {
		this.widget = widget;
		this.dw = dw;
	}
	
	public static DetailsWidgetHelper create(DetailsWidget dw, String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		IDetailsWidget widget = null;
		// A CUSTOM class that fails to load or cast leaves widget null, which getComponent renders
		// as an empty panel. If initialize itself throws, the widget is still assigned.
		switch( dw.getWidgetType() ) {
			case GENERAL :
				widget = new GeneralDetailsWidget();
				widget.initialize(accessor, 
						dw.getWidgetKey() == null ? entityType : NVManager.getInstance().getBeanInfo(dw.getWidgetKey()),
						entity, context);
				break;
			case ENTITY :
				widget = new EntityDetailsWidget();
				widget.initialize(accessor, NVManager.getInstance().getBeanInfo( dw.getWidgetKey() ), entity, context);
				break;
			case CUSTOM :
				try {
					// Classes that implement IDetailsWidget are used directly. Anything else must
					// be an ISnapinWidget and is adapted by LegacyDetailsWrapper.
					Object impl = Factory.getInstance(Class.forName( dw.getWidgetKey() ) );
					if( impl instanceof IDetailsWidget)
						widget = (IDetailsWidget)impl;
					else
						widget = new LegacyDetailsWrapper( (ISnapinWidget)impl);
					widget.initialize(accessor, entityType, entity, context);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
		}
		
		return new DetailsWidgetHelper(widget, dw);
	}

	public IDetailsWidget getWidget() {return widget;}
	
	@Override
	public UIComponent getComponent() {
		PanelBuilder wrapper = Component.panel();
		if( widget == null )
			return wrapper.build();
		// Only a GENERAL widget that hides its border skips the margin style; every other case
		// gets NO_BORDER_WRAP.
		if( dw.getWidgetType() == WidgetType.GENERAL && widget.isWidgetBorderHidden() ) {
			//hide the border
		} else {
			wrapper.styleCSS(NO_BORDER_WRAP);
		}
		
		// The data model is initialized before the title and view are read.
		widget.initDataModel();
		
		String title = widget.getTitle();
		if( title != null)
			wrapper.add( Component.panel().add(Component.text().value(title).heading())
					.styleCSS("margin-bottom:4px;") );
		
		wrapper.add( widget.getView() );
		HtmlPanelGroup root = (HtmlPanelGroup)wrapper.build();
		// td_style is set for any widget type that hides its border, unlike the GENERAL-only check
		// above.
		if( widget.isWidgetBorderHidden() )
			root.getAttributes().put("td_style", "border: none;");
		return root;
	}
}
