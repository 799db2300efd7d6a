/*
 * Turns attribute values into icon components. apply reads the view container's attribute, and a
 * non-null value becomes an image whose path is either a message-catalog mapping or a resource URL
 * on the remote host; otherwise it yields empty text. Static helpers build plain images,
 * image-plus-text panels or HTML-escaped image snippets. No dependencies are declared.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.VAlignType;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringEscapeUtils;

public class IconViewFunction extends AbstractViewFunction<IconViewFunction> {
	/**
	 * Gates image rendering in apply; when false, apply returns empty text even for non-null
	 * values.
	 */
	boolean isRemote = true;
	
	public static final String BLANK = "/images/clear.gif";
	
	public static IconViewFunction create() {
		return new IconViewFunction();
	}
	
	public static String getRemoteIconPath() {
		return getRemoteIconPath(null);
	}
	
	/**
	 * A null domainId uses the default remote host. With no host the blank image path is returned;
	 * otherwise the result ends with "?type=image&name=", so callers append the icon name
	 * directly.
	 */
	public static String getRemoteIconPath(Long domainId) {
		String path = (domainId == null)  ? ServiceFactory.getRemoteHost() : 
				ServiceFactory.getRemoteHost(domainId.longValue());
		if (path == null) {
			return BLANK;
		}
		return String.format("%s%s?type=image&name=", path, "/NetViewFactory/Resource");
	}		
	
	@Override
	public UIComponent apply(BEViewContainer vc) { 
		BeanEntity be = vc.getEntityData();
		// The container must supply entity data; an attribute missing from the bean yields empty
		// text.
		BeanAttribute ba = be.getAttributes().get(vc.getAttribute());
	
		if (ba != null && ba.getValue() != null && isRemote){
			return getRemoteImage(ba.getValue());	
		} else {
			return Component.text().build();
		}
	}
		
	public UIComponent applyExplicit(String icon, String text) {
		 return Component.panel()
					.add(Component.image().imagePath(icon).styleClass("tblCellCustomImg tblimg-left"))
					.add(Component.text().value(text)).build();		
	}
	
	public UIComponent apply(String remoteIcon, String text) {
		return getRemoteImage(remoteIcon, text);
	}	
	
	static UIComponent getRemoteImage(String remoteImage) {
		// The lowercased name is looked up in the icon catalog; a hit replaces the whole path,
		// while a miss appends the original-case name to the remote resource URL.
		if (ELValueConverter.getIconMsgs().fetch(remoteImage.toLowerCase()) != null) {
			remoteImage = ELValueConverter.getIconMsgs().fetch(remoteImage.toLowerCase());
		} else {
			remoteImage = getRemoteIconPath() + remoteImage;
		} 
		return Component.image().imagePath(remoteImage).styleClass("tblCellCustomImg").build();
	}
	
	static UIComponent getRemoteImage(String remoteImage, String text) {
		// Without text, only the image is returned.
		if (text == null) {
			return getRemoteImage(remoteImage);
		}
		return Component.text().html().value(getRemoteImageHTML(null, remoteImage, text)).build();	
	}	
	
	/**
	 * All three parts are HTML-escaped because the snippet is rendered as raw HTML through
	 * text().html().
	 */
	public static String getRemoteImageHTML(Long domainId, String remoteImage, String text) {
		return String.format("<img src=\"%s%s\" align=left style=\"max-height: 16px;\">"
				+ "<span class=\"iceOutTxt\" style=\"margin-left:4px;\">%s</span>",
				StringEscapeUtils.escapeHtml(getRemoteIconPath(domainId)), StringEscapeUtils.escapeHtml(remoteImage),
				StringEscapeUtils.escapeHtml(text));
	}
	
	static UIComponent getImage(String image) {
		return Component.image().imagePath(image).style().floating(FloatType.LEFT).end().build();
	}
	
	static UIComponent getImage(String image, String text) {
		return getImage(image, text, false);		
	}
	
	/**
	 * With noFloat false the image floats left and the text gets a 4px margin; otherwise the image
	 * is vertically centred and the margin is 2px.
	 */
	static UIComponent getImage(String image, String text, boolean noFloat) {
		if (text == null) {
			return getImage(image);
		}
		
		ImageBuilder ib = Component.image().imagePath(image);  
		if (! noFloat) {
			ib.style().floating(FloatType.LEFT).end();
		} else {
			ib.style().valign(VAlignType.MIDDLE).end();
		}
		return Component.panel().add(ib)
				.add(
						Component.text().style().margin(Corner.LEFT, noFloat ? 2 : 4).end()
						.value(text)
				).build();	
	}
	
	public String[] getDependencies() {
		// Returns null rather than an empty array, matching hasDependencies returning false.
		return null;
	}

	public boolean hasDependencies() {
		return false;
	}

}
