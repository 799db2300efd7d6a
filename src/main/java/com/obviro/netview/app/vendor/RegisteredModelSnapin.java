package com.obviro.netview.app.vendor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Snap-in of a vendor: the equipment models (class identifiers) the server knows for it, by common
 * type and model name.
 */
public class RegisteredModelSnapin extends AbstractEntitySummarySnapin {

	private static final String VENDOR_ID = "RedCell.Config.Vendor_VendorID";

	/** The bundle of the vendor menu. */
	private static final String VENDOR_BUNDLE = "localization.vendor_messages";

	/** Orders by common type, then model name. */
	private static final Comparator<ClassIdentifierDTO> ORDER = new Comparator<ClassIdentifierDTO>() {
		@Override
		public int compare(ClassIdentifierDTO a, ClassIdentifierDTO b) {
			// String.valueOf turns null into "null", so a null type or model sorts as that text
			// instead of throwing.
			int c = String.valueOf(a.getCommonType()).compareTo(String.valueOf(b.getCommonType()));
			return c != 0 ? c : String.valueOf(a.getModel()).compareTo(String.valueOf(b.getModel()));
		}
	};

	IDataSourceHandler<List<BeanEntity>> dsHandler;
	List<ClassIdentifierDTO> models;

	@Override
	public UIComponent create(String accessor, BeanInfo entityInfo, IDataSourceHandler<List<BeanEntity>> dsHandler) {
		this.dsHandler = dsHandler;
		// Runs before the table is built, so models is non-null when the table's EL first reads
		// it.
		refresh();
		return Component.panel()
				.add(Component.table()
						.bean("vendRMTbl")
						.paginated(10)
						.style(SkinType.SIMPLE_CLEAN)
						.modelEL(EL.get(accessor, "models"))
						.column("commonType", msg().get(SNAP_MSG_CAT + ".col", "commonType"))
						.column("model", msg().get(SNAP_MSG_CAT + ".col", "model")))
				.build();
	}

	/**
	 * Reads the models of the selected vendor from the server.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void refresh() {
		List<ClassIdentifierDTO> list = Lists.newArrayList();
		// With no handler or an empty selection the list stays empty. Only the first selected
		// vendor counts.
		List<BeanEntity> selection = dsHandler != null ? dsHandler.getCurrentSelection() : null;
		String vendor = selection != null && !selection.isEmpty() ? selection.get(0).getValue(VENDOR_ID) : null;
		if (vendor != null) {
			// Nested by vendor, then common type, then model name. The inner maps are raw, hence
			// the unchecked cast below.
			Map<String, Map<String, Map>> hierarchy = ServiceFactory.get(IClassIdentifierService.class).getVendorModelHierarchy();
			Map<String, Map> types = hierarchy != null ? hierarchy.get(vendor) : null;
			if (types != null) {
				for (Map byModel : types.values()) {
					if (byModel != null) {
						// The cast is unchecked; a value that is not a ClassIdentifierDTO fails
						// later, when it is sorted or shown.
						list.addAll(((Map<String, ClassIdentifierDTO>) byModel).values());
					}
				}
			}
			Collections.sort(list, ORDER);
		}
		// Replaced on each refresh, so it is never null once refresh has run.
		models = list;
	}

	public List<ClassIdentifierDTO> getModels() {
		return models;
	}

	@Override
	public boolean hasData() {
		// False before the first refresh and for a vendor with no models.
		return models != null && !models.isEmpty();
	}

	@Override
	public String getEntityType() {
		return "Vendor";
	}

	/**
	 * Title message 1 of the Vendor bundle (0 is the vendor summary).
	 */
	@Override
	public int getTitleMessageNumber() {
		return 1;
	}

	/**
	 * The Vendor bundle: no bundle is registered for the type, so the one its menu reads is used.
	 */
	private IMessages msg() {
		// The inherited bundle is used when there is one; the vendor bundle is loaded only when it
		// is still null.
		initMessageBundle();
		if (msg == null) {
			msg = MessageFactory.load(VENDOR_BUNDLE);
		}
		return msg;
	}
}
