/*
 * Builds the JSF components that render table cells for an entity's columns, and estimates a
 * default column width. getColumnView looks for a renderer in three places, in order: the view
 * function set on the descriptor, then one registered under the attribute name in the Registry,
 * then a built-in renderer chosen by the attribute's data type from getType. The nested ColumnView
 * renderers bind their values through EL expressions on a row variable named dataItem. The
 * getELValue helpers write those expressions for map rows, POJO rows and attribute-bag rows.
 * AttributeToColumn turns attribute names into descriptors and drops names the bean does not know
 * or that have no display name.
 */
package com.obviro.netview.common.view.columns;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.IViewFunctionDefs;
import com.obviro.netview.controllers.NVConverter;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.TextBuilder;

import java.util.concurrent.atomic.AtomicInteger;

import javax.faces.component.UIComponent;

/**
 * Holds one entity type whose attribute metadata drives the type choice in getColumnView and the
 * width estimate in getWidth.
 */
public class ColumnFunctions {
	BeanInfo entityType;
	String bid;

	public ColumnFunctions(BeanInfo entityType) {
		this.entityType = entityType;
		// The "cf"-prefixed unique id is put in front of the ids of cells made by custom or
		// registered view functions, which keeps their ids apart from other column sets.
		bid = EntityFunctions.uniqueId().prefix("cf").apply(entityType);
	}

	public static BooleanFunction asBoolean() {
		return new BooleanFunction(0);
	}

	public static ImageFunction imageWithTooltip(String tooltipAttribute ) {
		return new ImageFunction(tooltipAttribute);
	}

	/**
	 * With no BeanInfo, every attribute name becomes a column. With one, unknown attributes and
	 * attributes with a null or empty display name give null.
	 */
	public static class AttributeToColumn implements
			IFunction<String, ColumnDescriptor> {
		BeanInfo bi;

		public AttributeToColumn() {
		}

		public AttributeToColumn(final BeanInfo bi) {
			this.bi = bi;
		}

		@Override
		public ColumnDescriptor apply(String attr) {
			if (bi != null) {
				if (!bi.hasAttribute(attr)) {
					return null;
				}
				if (bi.getAttribute(attr).getName() == null
						|| bi.getAttribute(attr).getName().isEmpty()) {
					return null;
				}
			}
			return ColumnDescriptor.create(attr);
		}
	}

	public static abstract class ColumnView implements IColumnViewFunction,
			IViewFunctionDefs {
		int index;
		final static AtomicInteger nextIndex = new AtomicInteger();
		
		protected ColumnView(int index) {
			// Takes the next value of a shared counter, so every view gets a distinct id even
			// when two views are built with the same index.
			this.index = nextIndex.getAndIncrement();
		}

		/**
		 * For example, a view that drew index 3 from the counter gets "outCell3".
		 */
		String getCommonId() {
			return "outCell" + index;
		}
		
		public static String getELValue(ColumnDescriptor col) {
			return getELValue(col, false);
		}
		
		String getELValueFromMap(String attribute) {
			return String.format("#{dataItem['%s']}", attribute);
		}

		static String getELValue(String attribute) {
			return String.format("#{dataItem.attributes['%s'].value}",
					attribute);
		}

		/**
		 * The map-model check wins over pojoAttr. For attribute "host": a map row gives
		 * "#{dataItem['host']}", pojoAttr "name" gives "#{dataItem.name}", and otherwise it gives
		 * "#{dataItem.attributes['host'].value}". Passing excludeBrackets as true returns the bare
		 * expression so callers can embed it in a larger EL, as BooleanFunction and
		 * NVConverter.getEL do.
		 */
		public static String getELValue(ColumnDescriptor col, boolean excludeBrackets) {
			String attribute;
			if (col.isMapModel()) {
				attribute = String.format("dataItem['%s']", col.getAttrName());
			}
			else if (col.pojoAttr != null) {
				attribute = String.format("dataItem.%s", col.pojoAttr);
			} else {
				attribute = String.format("dataItem.attributes['%s'].value",
						col.getAttrName());
			}
			if (excludeBrackets) {
				return attribute;
			}
			return String.format("#{%s}", attribute);
		}

		/**
		 * Always uses the attribute-bag form, but reads the given field of the attribute entry
		 * instead of its value.
		 */
		public static String getELGraphic(ColumnDescriptor col, String field, boolean excludeBrackets) {
			String attribute;
	
			attribute = String.format("dataItem.attributes['%s'].%s",
						col.getAttrName(), field);
	
			if (excludeBrackets) {
				return attribute;
			}
			return String.format("#{%s}", attribute);
		}

		/**
		 * Builds an expression for a different attribute of the same row, laid out like the
		 * column's own row model. If pojoAttr contains "data.", the row is read through its data
		 * property: pojoAttr "data.owner" with attr "tip" gives "dataItem.data.tip".
		 */
		public static String getELValue(ColumnDescriptor col, String attr, boolean excludeBrackets) {
			String attribute;
			if (col.isMapModel()) {
				attribute = String.format("dataItem['%s']", attr);
			}
			else if (col.pojoAttr != null) {
				if(col.pojoAttr.indexOf("data.") > -1) {
					attribute = String.format("dataItem.data.%s", attr);
				}
				else {
					attribute = String.format("dataItem.%s", attr);
				}
			} else {
				attribute = String.format("dataItem.attributes['%s'].value", attr);
			}
			if (excludeBrackets) {
				return attribute;
			}
			return String.format("#{%s}", attribute);
		}

	}

	/**
	 * The cell value passes through the ICON_OVERRIDE converter. The optional tooltip is read from
	 * a second attribute of the same row, and the image is wrapped in a styled panel.
	 */
	static class ImageFunction extends ColumnView {
		String tooltipAttribute;
		ImageFunction() {
            super(0);
        }
		ImageFunction(String tooltipAttribute) {
            super(0);
            this.tooltipAttribute = tooltipAttribute;
        }
		@Override
		public UIComponent apply(ColumnDescriptor col) {

			ImageBuilder img = Component
					.image()
					.ve("value",
							NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.ICON_OVERRIDE),
							String.class);
			if(tooltipAttribute != null) {
				img.ve("title", getELValue(col, tooltipAttribute, false), String.class);
			}
			return Component
					.panel().add(img).styleClass("tblCellCustomImg tblimg-left").build();
		}

	}

	/**
	 * Ignores the descriptor and shows the row's domainId converted by DOMAIN_TO_ORG, with the
	 * same converted text as its tooltip.
	 */
	static class DomainFunction extends ColumnView {

		DomainFunction() {
            super(0);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {

			TextBuilder cb = Component
					.text()
					.ve("value",
							NVConverter.getEL("dataItem.domainId",
									ELValueConverter.Type.DOMAIN_TO_ORG), String.class);
			
			return cb.ve("title", NVConverter.getEL("dataItem.domainId", ELValueConverter.Type.DOMAIN_TO_ORG), String.class).build();
		}

	}

	static class OIDFunction extends UserColumnFunctions.SummaryColumn {
		OIDFunction(int index) {
			
		}
	}

	/**
	 * Uses the same expression for value and title, so hovering shows the full text of a truncated
	 * cell.
	 */
	static class StringFunction extends ColumnView {
		StringFunction(int index) {
			super(index);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {

			return Component
					.text()
					.id(getCommonId())
					.ve("value", getELValue(col), String.class)
					.ve("title", getELValue(col), String.class)
					.build();
		}
	}

	/**
	 * Draws two icons, and at most one is rendered: the first when the value equals the string
	 * 'true', the second when it equals 'false'. Any other value, such as null, renders neither.
	 * With an entity type, the alt text carries the display name, as in "Enabled: True".
	 */
	static class BooleanFunction extends ColumnView {
		BeanInfo entityType;
		BooleanFunction(int index) {
			super(index);
		}

		BooleanFunction(int index, BeanInfo entityType) {
			super(index);
			this.entityType = entityType;
		}

		@Override
		public UIComponent apply(final ColumnDescriptor col) {
			String fText = entityType != null ? (entityType.getAttribute(
					col.getAttrName()).getName() + ": False") : "False";
			String tText = entityType != null ? (entityType.getAttribute(
					col.getAttrName()).getName() + ": True") : "True";

			return Component
					.panel()
					.add(Component
							.image()
							.imagePath(MessageFactory.get("view.attribute.icon", true))
							.alt(tText)
							.ve("rendered",
									String.format("#{%s == 'true'}",
											getELValue(col, true)),
									Boolean.class)
							.styleClass("tblCellCustomImg"))
					.add(Component
							.image()
							.imagePath(MessageFactory.get("view.attribute.icon", false))
							.alt(fText)
							.ve("rendered",
									String.format("#{%s == 'false'}",
											getELValue(col, true)),
									Boolean.class)
							.styleClass("tblCellCustomImg"))
					.build();
		}
	}

	/**
	 * A custom or registered function wins over the type switch. Only that path gets the
	 * bid-prefixed id; the built-in renderers set their own id or none.
	 */
	public UIComponent getColumnView(ColumnDescriptor col, int index) {
		IColumnViewFunction function;
		
		if (col.getViewFunction() != null) {
			function = col.getViewFunction();
		} else {
			function = Registry.getValue(RegistryType.COLUMN_VIEW_FUNCTION, col.getAttrName());
		}
		if (function != null) {
			UIComponent c = function.apply(col);
			c.setId(bid + "outCell" + index);
			return c;
		}
		
		switch (getType(col)) {
		case OWOID:
	    	// Attributes registered as text-only get a summary cell with no extra markup.
	    	if (Registry.isRegistered(RegistryType.COLUMN_SUMMARY_TEXTONLY, col.getAttrName())) {
	    		function = UserColumnFunctions.summary( col.getAttrName()).textOnly();
	    	}
	    	else {
	    		function = UserColumnFunctions.summary( col.getAttrName());
	    	}
	        break;
		case GRAPHIC:
			function = new ImageFunction();
			break;
		case DOMAIN:
			function = new DomainFunction();
			break;
		case BOOL:
			function = new BooleanFunction(index, entityType);
			break;
		case DOUBLE:
			function = UserColumnFunctions.plainDecimalColumn();
			break;
		default:
			function = new StringFunction(index);
		}
		return function.apply(col);
	}

	/**
	 * Falls back to STRING when the attribute is unknown or has no data type, so such columns end
	 * up in StringFunction.
	 */
	public DataType getType(ColumnDescriptor col) {
		DataType type;
		if (entityType.getAttributes().containsKey(col.getAttrName())) {
			type = entityType.getAttributes().get(col.getAttrName())
					.getDataType();
			if (type != null) {
				return type;
			}
		}
		return DataType.STRING;
	}

	/**
	 * Returns pixels, or -1 for no fixed width. An explicit width of 0 or more wins, and -2 forces
	 * -1. Otherwise a label of length n costs n times 12 when n is 5 or less, n times 10 up to 12,
	 * n times 8 up to 16, and n times 7 above that. For example, "Last Modified" has 13 characters
	 * and gives 104; a DATE column raises that to 120, while a BOOL column keeps 104. Types not
	 * listed in the switch give -1.
	 */
	public int getWidth(ColumnDescriptor col) {
		if (col.getWidth() > -1) {
			return col.getWidth();
		}
		
		if (col.getWidth() == -2) {
			return -1;
		}

		int lblWidth;
		int base;
		DataType type;

		if (entityType.getAttributes().containsKey(col.getAttrName())
				&& entityType.getAttributes().get(col.getAttrName()).getName() != null) {
			type = getType(col);

			base = entityType.getAttributes().get(col.getAttrName()).getName().length();

			// label width scaled by label length
			lblWidth = base * (base > 12 ? (base > 16 ? 7 : 8) : base > 5 ? 10
					: 12);
		}
		else {
			return -1;
		}

		switch (type) {
		case GRAPHIC:
		case BOOL:
			return lblWidth;

		case IP:
			return lblWidth > 95 ? lblWidth : 95;

		case DATE:
		case DATETIME:
			return lblWidth > 120 ? lblWidth : 120;
		}

		return -1;
	}

}
