/*
 * Shows stored credentials in an eight-row paginated table with edit and delete buttons, plus an
 * add button. The view reaches this object through EL expressions built from accessor, so
 * rendering calls getModel and isAddDisabled, and clicks call tableAction and actionNew. getModel
 * caches the credentials and system domains until refreshModel clears them. The editor field holds
 * the current popup's CredEditor for the accessor.editor chain.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.RedcellConfiguration;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class RedcellCredPanel {

	BeanTableBuilder bTable;
	CredEditor editor;
	IAuthProvider provider;
	List<ServerDomain> domains;
	List<IAuthentication> model;
	RedcellConfiguration parent;
	String accessor;

	private RedcellCredPanel(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
		this.accessor = accessor;
		this.provider = provider;
		this.parent = parent;
	}

	public static RedcellCredPanel create(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
		return new RedcellCredPanel(accessor, provider, parent);
	}

	public UIComponent getView() {
		// Rows come from the EL-bound model property, so each render reads getModel instead of a
		// list captured here.
		bTable = Component.table().bean("creds").retain().style(SkinType.SIMPLE_CLEAN).paginated(8)
				.modelEL(getEL("model")).column("name", "Domain").column("user", "Username")
				.column("clustered", "Clustered", ColumnFunctions.asBoolean())
				.column("domainId", "Action", UserColumnFunctions.cellButtons(this.getEL("tableAction"),
						UserColumnFunctions.TableCellButton.CellButton.EDIT,
						UserColumnFunctions.TableCellButton.CellButton.DELETE));

		return Component.panel().add(bTable).add(getHeader()).build();
	}

	public void actionNew(ActionEvent e) {
		// A null credential opens an empty editor for adding.
		editor = CredEditor.get(EL.chain(accessor, "editor"), null, this);
		parent.getPopupController().display(new AnyPopup<>("Add Redcell Credentials", null, editor));
	}

	public CredEditor getEditor() {
		return editor;
	}

	public void tableAction(ActionEvent e) {
		final UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.getAction();
		final int rowIndex = UserColumnFunctions.TableCellButton.getIndex();
		switch (buttonClicked) {
		case EDIT:
			// rowIndex is a position in the cached model list, so that list must still match the
			// rendered rows.
			editor = CredEditor.get(EL.chain(accessor, "editor"), model.get(rowIndex), this);
			parent.getPopupController().display(new AnyPopup<>("Edit Redcell Credentials", null, editor));
			break;
		case DELETE:
			try {
				provider.remove(model.get(rowIndex));
				Notify.getInstance().success("Credentials were deleted.");
				// Runs only when remove does not throw, so a DomainException leaves the cache as
				// it is.
				this.refreshModel();
			} catch (DomainException ex) {
				Notify.getInstance().error(ex.getMessage());

			}
		}
	}

	public List<IAuthentication> getModel() {
		// The provider is looked up on every call, replacing the one given to create.
		provider = Factory.getInstance(IAuthProvider.class);
		if (model == null) {
			model = provider.getAuthentication();
		}
		if (domains == null) {
			domains = provider.getSystemDomains();
		}
		// The empty list is returned without being stored, so model stays null and the next call
		// asks the provider again.
		if (model == null) {
			return Lists.newArrayList();
		} else {
			return model;
		}
	}

	public void refreshModel() {
		model = null;
		domains = null;
	}

	private UIComponent getHeader() {
		return Component.panel().add(
				Component.button().title("Add Credentials").actionListener(getEL("actionNew"))
						.ve("disabled", getEL("addDisabled"), Boolean.class))
				.build();
	}

	public boolean isAddDisabled() {
		// With nothing loaded, refreshModel also clears domains, so this returns false without
		// calling model.size(). With 3 domains and 3 credentials the button is disabled, and with
		// 3 domains and 2 credentials it is enabled.
		if (model == null) this.refreshModel();
		if (domains != null) {
			return domains.size() == model.size();
		}
		return false;
	}

	private String getEL(String attribute) {
		return EL.get(accessor, attribute);
	}
}
