package com.obviro.netview.ui.builder.redcell;

import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.web.component.common.IFrameViewer;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

/**
 * A fluent interface to create an I-Frame viewer.
 */
public class IFrameBuilder extends RCAbstractBuilder<IFrameBuilder> {

    /**
     * Different types of handling framework.
     * 
     */
    public enum FrameType {
    	
    	/** The pdf. */
    	PDF,
    	
    	/** The config. */
    	CONFIG,
    	
    	/** Just URL based. */
    	DEFAULT,
    	
    	HTML
    }
    
    /** The file name. */
    String fileName;
    
    /** The local. */
    boolean local;
    
    /** The type. */
    FrameType type = FrameType.DEFAULT;
    
    /** The height. */
    String height;
    
    /** The width. */
    String width;
    
    /** The ve url. */
    String veURL;
    
    /**
     * Instantiates a new i frame builder.
     *
     * @param fileName the file name
     */
    public IFrameBuilder(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Local.
     *
     * @return the i frame builder
     */
    public IFrameBuilder local() {
        this.local = true;
        return this;
    }

    /**
     * Builder method that adds a value expression to be used as a URL value for the iframe.
     * @param expression value expression
     * @return Current frame builder instance.
     */
    public IFrameBuilder veURL(String expression) {
    	this.veURL = expression;
        return this;
    }
    
    /**
     * Dimensions in PX.
     *
     * @param width the width
     * @param height the height
     * @return the i frame builder
     */
    public IFrameBuilder size(Integer width, Integer height) {
    	if (width != null) {
    		// Values are stored as CSS strings, so a later width or widthPercent call replaces the
    		// unit as well as the number.
    		this.width = width + "px";
    	}
    	if (height != null) {
    		this.height = height + "px";
    	}
    	return this;
    }

    /**
     * Height.
     *
     * @param height the height
     * @return the i frame builder
     */
    public IFrameBuilder height(Integer height) {
    	if (height != null) {
    		this.height = height + "px";
    	}
    	return this;
    }

    /**
     * Width.
     *
     * @param width the width
     * @return the i frame builder
     */
    public IFrameBuilder width(Integer width) {
    	if (width != null) {
    		this.width = width + "px";
    	}
    	return this;
    }

    /**
     * Width percent.
     *
     * @param width the width
     * @return the i frame builder
     */
    public IFrameBuilder widthPercent(Integer width) {
    	// For example 50 gives "50%"; null leaves the earlier value in place.
    	if (width != null) {
    		this.width = width + "%";
    	}
    	return this;
	}
    
    /**
     * Height percent.
     *
     * @param height the height
     * @return the i frame builder
     */
    public IFrameBuilder heightPercent(Integer height) {
    	if (height != null) {
    		this.height = height + "%";
    	}
    	return this;
	}

    /**
     * Type.
     *
     * @param type the type
     * @return the i frame builder
     */
    public IFrameBuilder type(FrameType type) {
    	this.type = type;
    	return this;
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#container()
     */
    @Override
	public <T extends ICustomComponent<?>> T container() {
    	   // This builder produces no container, so only build() yields a component.
    	   return null;
	}
    
    /* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#build()
	 */
    @Override
    public <T extends UIComponent> T build() {
        IFrameViewer frame = new IFrameViewer();
        if (this.height != null) {
        	frame.setHeight(height);
        }
        if (this.width != null) {
        	frame.setWidth(width);
        }
        // A null type set through type() makes this line throw, since the default DEFAULT is
        // replaced.
        if (type.equals(FrameType.PDF)) {
        	if (local) {
        		// When a value expression is set it supplies the URL instead, so the static file
        		// name is skipped.
        		if (null == veURL)
        			frame.setURL(fileName);
        	} else {
        		// Remote PDFs go through the service tunnel resource path with the file name as a
        		// query value, for example name=report1.pdf gives
        		// ...?type=report&name=report1.pdf; the name is not URL-encoded.
        		frame.setURL(String.format("%s%s?type=%s&name=%s", ServiceTunnelServlet.remoteURL(true), "/NetViewFactory/Resource", "report", fileName));
        	}
        } else if (type.equals(FrameType.CONFIG)) {
        	// Configuration frames always scroll; other types keep the viewer's default.
        	frame.isScrollingEnabled = true;
        	if (null == veURL)
        		frame.setURL(fileName);
        } else {
        	if (null == veURL)
        		frame.setURL(fileName);
        }
        // The expression is bound for every type, including remote PDF where a static URL was
        // already set.
        if (null != veURL)
        	frame.setValueExpression("url", ContextUtil.createValueExpression(veURL, String.class));
        return (T) frame;
    }
}
