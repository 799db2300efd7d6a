/*
 * Shows server domains in a grouped, eight-row paginated table. Each domain row holds one child
 * row per application server, and only domain rows get edit and delete buttons. GroupFunction
 * converts each ServerDomain into the group record the table needs. getModel fetches the domain
 * list on every call and keeps it in model, the list that tableAction indexes. refreshModel pushes
 * a fresh list into the table that getView already built.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.RedcellConfiguration;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.GroupTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class RedcellDomainPanel {

	String accessor;
	IAuthProvider provider;
	List<ServerDomain> model;
	GroupTableBuilder bTable;
	RedcellConfiguration parent;
	DomainEditor editor;

	private RedcellDomainPanel(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
		this.accessor = accessor;
		this.provider = provider;
		this.parent = parent;
	}

	public static RedcellDomainPanel create(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
		return new RedcellDomainPanel(accessor, provider, parent);
	}

	public UIComponent getView() {
		// The list is handed over once, not bound by EL, so later changes reach the table only
		// through refreshModel.
		bTable = Component.table().group("domains").retain().style(SkinType.SIMPLE_CLEAN).paginated(8)
				.dataModel(getModel(), GroupFunction.instance, true).column(GroupFunction.NAME_IP, "Domain / IP Address")
				.column(GroupFunction.COUNT, "# Servers").column(GroupFunction.ASSIGNED_USERS, "# Assigned Users")
				.column(GroupFunction.COUNT, "Actions",
						UserColumnFunctions.cellButtons(this.getEL("tableAction"),
								"#{dataItem.data['child'] == null}",
								UserColumnFunctions.TableCellButton.CellButton.EDIT,
								UserColumnFunctions.TableCellButton.CellButton.DELETE));
		return Component.panel().add(bTable).add(getHeader()).build();
	}

	private UIComponent getHeader() {
		return Component.panel()
				.add(Component.button().title("Add a New Domain").actionListener(getEL("actionNew"))).build();
	}

	public void tableAction(ActionEvent e) {
		// An unknown actionId makes valueOf throw, and a non-numeric rowIndex makes parseInt
		// throw.
		final UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
				.valueOf(FacesUtils.getRequestParameter("actionId"));
		final int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
		case EDIT:
			// rowIndex is a position in model, the last list getModel fetched; false is passed
			// here and true on the add path.
			editor = DomainEditor.get(EL.chain(accessor, "editor"), model.get(rowIndex), false, this);
			parent.getPopupController().display(new AnyPopup<>("Edit Domain", null, editor));
			break;
		case DELETE:
			try {
				provider.removeDomain(model.get(rowIndex));
				// refreshModel runs after this line, so model here is still the list that rowIndex
				// was taken against.
				Notify.getInstance().success(model.get(rowIndex).getDomainName() + " was deleted.");
				this.refreshModel();
			} catch (DomainException ex) {
				Notify.getInstance().error(ex.getMessage());

			}
		}
	}

	public void actionNew(ActionEvent e) {
		editor = DomainEditor.get(EL.chain(accessor, "editor"), new ServerDomain(""), true, this);
		parent.getPopupController().display(new AnyPopup<>("Add a new Domain", null, editor));
	}

	public DomainEditor getEditor() {
		return editor;
	}

	public List<ServerDomain> getModel() {
		// No caching: every call asks the provider for the list.
		model = provider.getSystemDomains();
		return model;
	}

	public void refreshModel() {
		// Needs getView to have built bTable first.
		provider = Factory.getInstance(IAuthProvider.class);
		bTable.dataModel(this.getModel(), GroupFunction.instance, true);
	}

	private String getEL(String attribute) {
		return EL.get(accessor, attribute);
	}

	/**
	 * A stateless mapper shared through instance; each domain's map becomes the group row and each
	 * server's map becomes a child.
	 */
	static class GroupFunction implements IGroupRecordFunction<ServerDomain, Map<String, Object>> {

		public static final String NAME_IP = "NameIP";
		public static final String COUNT = "Count";
		public static final String ASSIGNED_USERS = "UserCount";
		public static final String BEAN = "BEAN";
		public static final String CHILD = "child";

		static final GroupFunction instance = new GroupFunction();

		@Override
		public TableRecordGroupBean<Map<String, Object>> apply(ServerDomain domain) {

			final TableRecordGroupBean<Map<String, Object>> group = new TableRecordGroupBean<Map<String, Object>>(false);
			group.setData(this.getMap(domain));
			// A domain with zero servers yields a group with no children.
			if (domain.getServerCount() > 0) {
				for (final ApplicationServer server : domain.getServers()) {
					group.addChild(this.getMap(server));
				}
			}
			return group;
		}

		private Map<String, Object> getMap(ServerDomain domain) {
			final Map<String, Object> map = Maps.newHashMap();
			map.put(NAME_IP, domain.getDomainName());
			map.put(COUNT, domain.getServerCount());
			map.put(ASSIGNED_USERS, domain.getUsersAssigned());
			map.put(BEAN, domain);
			map.put(CHILD, null);
			return map;
		}

		private Map<String, Object> getMap(ApplicationServer server) {
			final Map<String, Object> map = Maps.newHashMap();
			map.put(NAME_IP, server.getIpAddress());
			// Server rows show blank count and user cells, and their CHILD value of true hides the
			// action buttons.
			map.put(COUNT, "");
			map.put(BEAN, server);
			map.put(ASSIGNED_USERS, "");
			map.put(CHILD, Boolean.TRUE);
			return map;
		}
	}
}
