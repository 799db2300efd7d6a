package com.obviro.web.component.builders.base;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.nvcore.function.Functions;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UISelectItems;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings("unchecked")
public abstract class AbstractSelectBuilder<T extends IComponentBuilder<T>> extends AbstractInputBuilder<T> 
{
	/**
	 * Item sources are checked in the order elList, adhoc items, functional items, then plain
	 * items; only the first present one is used.
	 */
	List<SelectItem> adhocItems;
	protected ISelectItemFunction<Object> function;
	protected List<Object> fItems;
	protected List<Comparable<?>> items;
	String elListMapping;
	boolean sort;
	Tuples.T2<Object, String> initValue;

	public <C extends Comparable<?>> T items(List<C> items)
	{
		// Stored through a raw cast so lists of any Comparable type fit the one field.
		this.items = (List<Comparable<?>>)(List)items;
		return (T) this;
	}

	public T elList(String elExpression)
	{
		this.elListMapping = elExpression;
		return (T) this;
	}
	
	public T clearItems()
	{
		if (adhocItems != null) adhocItems.clear();
		return (T) this;
	}

	public T autoSort()
	{
		this.sort = Boolean.TRUE;
		return (T) this;
	}

	public T autoSort(boolean sort)
	{
		this.sort = sort;
		return (T) this;
	}
	
	public T addItems(List<SelectItem> items)
	{
		// The caller's list is kept by reference, so sorting and the initValue insert change that
		// list.
		adhocItems = items;
		return (T) this;
	}

	public <F> T items(List<F> items, ISelectItemFunction<F> function)
	{
		fItems = (List<Object>)items;
		this.function = (ISelectItemFunction<Object>)function;
		return (T) this;
	}

	public <F> T items(Object[] items, ISelectItemFunction<F> function)
	{
		// Arrays.asList gives a fixed-size list backed by the array.
		fItems = Arrays.asList(items);
		this.function = (ISelectItemFunction<Object>)function;
		return (T) this;
	}

	/**
	 * Add an item to the selection list
	 * @param value The value to be returned on selection
	 * @param label The user friendly label to be displayed
	 * @return The builder instance
	 */
	public T addItem(Object value, String label)
	{
		if (adhocItems == null) adhocItems = Lists.<SelectItem>newArrayList();
		adhocItems.add(new SelectItem(value, label));
		return (T) this;
	}

	/**
	 * Add an item to the selection list
	 * @param condition The item will only be added when the condition is true
	 * @param value The value to be returned on selection
	 * @param label The user friendly label to be displayed
	 * @return The builder instance
	 */
	public T addItem(boolean condition, Object value, String label)
	{		
		if (condition)
		{
			if (adhocItems == null) adhocItems = Lists.<SelectItem>newArrayList();
			adhocItems.add(new SelectItem(value, label));
		}
		
		return (T) this;
	}
	
	public T addItem(SelectItem item)
	{
		if (adhocItems == null) adhocItems = Lists.<SelectItem>newArrayList();
		adhocItems.add(item);
		return (T) this;
	}
	
	public T addItems(Comparable<?>... items)
	{
		if (adhocItems == null) adhocItems = new ArrayList<SelectItem>();
		for (Comparable<?> item : items)
			adhocItems.add(new SelectItem(item, String.valueOf(item)));
		
		return (T) this;
	}
	
	/**
	 * Foreign keys for the case when selections have not been made
	 * @param value
	 * @param label
	 * @return
	 */
	public T initValue(Object value, String label)
	{
		this.initValue = Tuples.t(value, label);
		return (T) this;
	}

	/**
	 * Foreign keys for the case when selections have not been made
	 * @param value
	 * @param label
	 * @return
	 */
	public T initValue(boolean condition, Object value, String label)
	{
		if (condition) this.initValue = Tuples.t(value, label);
		else this.initValue = null;
		
		return (T) this;
	}
		
	/**
	 * Create the UISelectItems based on the SelectItems list. This subtlety is needed for Faces to properly render combo and lists boxes.
	 * @return
	 */
	protected UISelectItems buildItems()
	{
		UISelectItems item = new UISelectItems();
		
		// With no id set the items id becomes "nullItems".
		item.setId(id + "Items");
			
		if (elListMapping != null)
		{
			// An EL-bound list is resolved by Faces, so sorting and initValue are not applied to
			// it.
			item.setValueExpression("value", ContextUtil.createValueExpression(elListMapping, List.class));
			return item;
		}

		if (adhocItems != null) item.setValue(convertToArray(adhocItems));
		else if (fItems != null) item.setValue(buildFunctionalSelectItems());
		else if (items != null) item.setValue(buildSelectItems());
		return item;
	}

	/**
	 * Convert to SelectItem objects from basic Comparable objects
	 * @return
	 */
	private SelectItem [] buildSelectItems()
	{
		List<SelectItem> selections = new ArrayList<SelectItem>(items.size());
		int i = 0;
		for (Comparable<?> v : items)
		{
			// Item values are list positions, e.g. ["b","a"] gives values 0 and 1 labelled "b" and
			// "a".
			selections.add(new SelectItem(i,String.valueOf(v)));
			i++;
		}

		return convertToArray(selections);
	}
	
	/**
	 * Returns true if there is a list of items to be added to the list for selection
	 * @return Returns <code>true</code> if there is a list of items to be added to the list
	 */
	protected boolean containsItems()
	{
		return ((adhocItems != null) || (fItems != null) || (items != null) || (elListMapping != null));
	}
	
	/**
	 * Load the list of select items from a function list
	 * @return
	 */
	private SelectItem[] buildFunctionalSelectItems()
	{
		return convertToArray(Functions.foreach(fItems, function, true));		
	}
	
	private SelectItem [] convertToArray(List<SelectItem> adhocItems)
	{
		// An empty source yields an empty array, and then initValue is not added either.
		if (CollectionUtils.isEmpty(adhocItems))
			return new SelectItem[0];
		
		if (this.sort)
		{
			try
			{
				// A failure while sorting is printed and skipped, leaving the list unsorted but
				// still usable.
				Collections.sort(adhocItems, new SelectItemComparator());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		// The initial entry goes in after sorting so it always stays first, and it is inserted
		// into the list itself, so every call adds one more.
		if (initValue != null)
			adhocItems.add(0, new SelectItem(initValue.e0, initValue.e1));
		
		return adhocItems.toArray(new SelectItem[0]);
	}
	
	public static class SelectItemComparator extends AlphaComparator<SelectItem>
	{
		@Override
		protected String getValue(SelectItem obj)
		{
			// Labels are compared case-insensitively; a null item or label gives a null key for
			// AlphaComparator.
			return ((obj != null) && (obj.getLabel() != null)) ? obj.getLabel().toLowerCase() : null;
		}
	}

}
