package com.obviro.web.component.builders.base;

import com.icesoft.faces.component.panelseries.UISeries;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;

@SuppressWarnings("unchecked")
public abstract class AbstractDataBuilder<T extends IComponentBuilder<T>> extends AbstractBuilder<T, UIComponent>
{
	/**
	 * Iterator variable name used when no var call is made.
	 */
	String var = "dataItem";
	Map<FacetKeys, Object> facets;
	int rows;
	
	public T rows(int rows)
	{
		this.rows = rows;
		return (T) this;
	}
	
	/**
	 * Specify the VAR name to be used for ITERATOR access
	 * @param var
	 * @return
	 */
	public T var(String var)
	{
		this.var = var;
		return (T) this;
	}
	
	/**
	 * Set the content for the header section of the Series
	 * @param header
	 * @return Instance of the builder
	 */
	public T header(IBaseBuilder header)
	{
		addFacet(FacetKeys.HEADER, header);		
		return (T) this;
	}
	
	public T header(UIComponent header)
	{
		addFacet(FacetKeys.HEADER, header);		
		return (T) this;
	}
	
	/**
	 * Set the content for the footer section of the Series
	 * @param footer
	 * @return
	 */
	public T footer(IBaseBuilder footer)
	{
		addFacet(FacetKeys.FOOTER, footer);
		return (T) this;
	}
	
	public T footer(UIComponent footer)
	{
		addFacet(FacetKeys.FOOTER, footer);
		return (T) this;
	}
	
	/*
	 * Utility methods
	 */
	
	protected void applyData(UISeries component)
	{
		component.setVar(var);
		// Zero or a negative count leaves the series' own row setting unchanged.
		if (rows > 0) component.setRows(rows);
		
		if (facets != null)		
			for (FacetKeys key : facets.keySet())
			{
				// A facet given as a builder is built here on every applyData call; a component is
				// used as it stands.
				UIComponent c = facets.get(key) instanceof IBaseBuilder ? ((IBaseBuilder)facets.get(key)).build() : (UIComponent) facets.get(key);
				
				switch (key) {
					case HEADER : component.getFacets().put("header", c); break;
					case FOOTER : component.getFacets().put("footer", c); break;
				}
			}
	}
	
	private void addFacet(FacetKeys key, Object value)
	{
		if (facets == null) facets = new HashMap<FacetKeys, Object>();
		// Only one header and one footer are kept; a later call replaces the earlier value for
		// that key.
		facets.put(key, value);		
	}

	/*
	 * Private classes/definitions
	 */

	private enum FacetKeys
	{
		HEADER, FOOTER;
	}


}
