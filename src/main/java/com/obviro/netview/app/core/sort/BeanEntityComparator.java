package com.obviro.netview.app.core.sort;

import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.util.Validate;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;

import java.util.Comparator;
import java.util.Date;

/**
 * 
 * <p>
 * Compare two {@link BeanEntity} instances based on the given key
 * 
 * 
 */
public class BeanEntityComparator implements Comparator<BeanEntity> {

	/** Class level logger */
	private static final Log log = LogFactory.getLog(BeanEntityComparator.class);

	/** Alpha sort implementation */
	private static final BeanEntityAlpha alphaSort = new BeanEntityAlpha();

	/** Attribute Id on which to order by */
	private String orderBy;

	/** Sort descending or not */
	private boolean descending;

	/**
	 * When this is null, only the null check and the final alphabetical comparison apply.
	 */
	private BeanInfo entity;

	/**
	 * Instantiates
	 * 
	 * @param orderBy
	 *            attribute id to order by
	 * @param descending
	 *            set to true for descending sort
	 */
	public BeanEntityComparator(String orderBy, boolean descending) {
		this(orderBy, descending, null);
	}

	public BeanEntityComparator(String orderBy, boolean descending, BeanInfo entity) {
		super();
		this.orderBy = orderBy;
		this.descending = descending;
		this.entity = entity;
	}

	private String getValue(BeanEntity data) {
		String value = null;
		if (data != null) {
			if (data.hasAttribute(orderBy)) {
				value = data.getAttribute(orderBy).getValue();
			}
		}
		return value;
	}

	private String getDomainNameValue(BeanEntity data) {
		if (data != null) {
			if (data.hasAttribute(orderBy)) {
				return NVManager.getSiteNameForDomainId(Long.valueOf(data.getAttribute(orderBy).getValue()));
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends Comparable<T>> T typedValue(BeanEntity data) {
		T value = null;
		if (data != null) {
			if (data.hasAttribute(orderBy)) {
				value = (T) data.getTypedValue(orderBy);
			}
		}
		return value;
	}

	@Override
	public int compare(BeanEntity data1, BeanEntity data2) {
		// Swapping the operands here makes every later branch descending without changing each
		// comparison.
		BeanEntity b1, b2;
		if (!descending) {
			b1 = data1;
			b2 = data2;
		} else {
			b1 = data2;
			b2 = data1;
		}
		// A result below 2 means at least one value was null and the order is already decided; 2
		// means both are present and comparison continues.
		int condition = Validate.compareNull(getValue(b1), getValue(b2));
		if (condition < 2) {
			return condition;
		}
		// Do some conversions on the data before passing it off to an alpha comparator
		
		if (entity != null) {
			if (entity.getAttributes().containsKey(orderBy)) {
				/** Special handlers */
				if (orderBy.contains("DomainId")) { // Do a name based sort on
													// domain
					return alphaSort.compare(getDomainNameValue(b1), getDomainNameValue(b2));
				}
				DataType type = entity.getAttributes().get(orderBy).getDataType();
				if (DataType.DATE == type || DataType.DATETIME == type) {
					// A Date value that cannot be read as a Date is not caught here, unlike the
					// numeric branch.
					return ((Date) typedValue(b1)).compareTo((Date) typedValue(b2));
				}
				if (DataType.OWOID == type) {
					// Do conversion to name
					try {
						// Entity references are sorted by the names of their summaries, ignoring
						// case; an entity without a summary is handled through the null
						// comparison.
						BeanSummary sum1 = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, getValue(b1));
						BeanSummary sum2 = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, getValue(b2));
						if (sum1 != null && sum2 != null) {
							return sum1.getName().compareToIgnoreCase(sum2.getName());
						} else {
							return Validate.compareNull(sum1 == null ? null : sum1.getName(),
									sum2 == null ? null : sum2.getName());
						}
					} catch (Exception e) {
						// After an error, the comparison falls through to the plain alphabetical
						// sort of the raw values.
						log.info("Error parsing summary for: " + entity.getEntityType() + "." + orderBy + " :: " + e.getMessage());
					}
				} else if (DataType.INT == type || DataType.LONG == type || DataType.FLOAT == type) {
					/** For these basic types, we can be rather safe in our try/catch */
					try {
						// A value that cannot be parsed as the declared number type falls back to
						// the alphabetical sort below.
						switch (type) {
						case INT: {
							return ((Integer) typedValue(b1)).compareTo((Integer) typedValue(b2));
						}
						case LONG: {
							return ((Long) typedValue(b1)).compareTo((Long) typedValue(b2));
						}
						case FLOAT: {
							return ((Float) typedValue(b1)).compareTo((Float) typedValue(b2));
						}
						default:
							break;
						}
					} catch (Exception e) {
						log.debug("Could not parse type: " + e.getMessage());
					}
				}
			}
		}
		// Final alpha sort
		return alphaSort.compare(getValue(b1), getValue(b2));
	}

	/**
	 * 
	 * Internal implementation
	 * 
	 */
	static class BeanEntityAlpha extends AlphaComparator<String> {

		@Override
		protected String getValue(String obj) {
			return obj;
		}

	}

}
