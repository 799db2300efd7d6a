package com.obviro.netview.ui.builder.redcell;

import com.obviro.web.component.builders.core.InputIPV4AddressExtBuilder;
import com.obviro.web.component.composite.EditableList;

/**
 * Set of fluent interfaces for the Red Cell UI items.
 */
public class RedcellBuilder {
	
	/**
	 * Job viewer.
	 *
	 * @return the job viewer builder
	 */
	public JobViewerBuilder jobviewer() {
		// Each factory method returns a new builder, so builders are never shared between calls.
		return new JobViewerBuilder();
	}

	/**
	 * I frame viewer.
	 *
	 * @param fileName the file name
	 * @return the i frame builder
	 */
	public IFrameBuilder iFrameViewer(String fileName) {
		// The file name is fixed at construction; the other frame settings are chained on
		// afterwards.
		return new IFrameBuilder(fileName);
	}

	/**
	 * Container tree.
	 *
	 * @return the container tree builder
	 */
	public ContainerTreeBuilder containerTree() {
		return new ContainerTreeBuilder();
	}

	/**
	 * Apm chart.
	 *
	 * @return the APM chart builder
	 */
	public APMChartBuilder apmChart() {
		return new APMChartBuilder();
	}

	/**
	 * Editable list.
	 *
	 * @param id the id
	 * @return the editable list builder
	 */
	public EditableList.EditableListBuilder editableList(String id) {
		// Editable lists and IPv4 inputs come from the shared component library builders rather
		// than the red cell builders.
		return EditableList.EditableListBuilder.create(id);
	}

	/**
	 * Extended IPv4 address input.
	 *
	 * @param id the id
	 * @return the IPv4 address input builder
	 */
  public InputIPV4AddressExtBuilder ipAddressExtended(String id) {
    return InputIPV4AddressExtBuilder.create(id);
  }
}
