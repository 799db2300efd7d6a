/*
 * Shows driver-specific restore options, held in a TabbedFormPresentation, as a form inside a
 * titled, fixed-height section. The constructor and setFormPresentation take the presentation and
 * blank every tab form's title. getComponent creates and retains a root panel once, then calls
 * updatePresentationPanel, which replaces the root's children with a form layout bound through the
 * accessor EL path. setFormPresentation needs getComponent to have run first, because only
 * getComponent creates rootPanel.
 */
package com.obviro.netview.app.netrestore.restore;

import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.ddi.view.form.model.TabItem;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class RestoreOptions implements ICustomComponent<UIComponent> {
	private static final String VIEW_MSG_CAT = "restore.options";

	/**
	 * EL path of this object, which EL.chain joins with formPresentation so the form layout binds
	 * to getFormPresentation and setFormPresentation.
	 */
	private String accessor;
	/**
	 * Created on the first getComponent call and retained, so later builds reuse it. Only its
	 * children change.
	 */
	private HtmlPanelGroup rootPanel;
	private TabbedFormPresentation targetOptions;
	
	private IMessages msg = MessageFactory.load("localization.nr_backup_messages");
	
	public RestoreOptions() {
		super();
	}

	public RestoreOptions(String accessor, TabbedFormPresentation targetOptions) {
		this();
		this.accessor = accessor;
		// A null presentation becomes an empty one here. setFormPresentation, by contrast, keeps
		// null and then renders no form.
		this.targetOptions = targetOptions != null ? targetOptions : new TabbedFormPresentation();
		clearTitles();
	}

	@Override
	public UIComponent getComponent() {
		if (rootPanel == null) {
			rootPanel = (HtmlPanelGroup)Component.panel().add(
					Component.panel()
				).retain().build();
		}
		
		// Runs on every build, so a rebuilt section always shows the current presentation.
		updatePresentationPanel();
		try {
			return Component.panel().style().height(570).end()
				.add(
					Component.panelSection()
						.heading(msg.get(VIEW_MSG_CAT, "title"))
						.add(rootPanel)
				)
				.build();
		} catch (Exception e) {
			// On a build failure the trace is printed and the caller receives null.
			e.printStackTrace();
			return null;
		}
	}

	public TabbedFormPresentation getFormPresentation() {
		return targetOptions;
	}

	public void setFormPresentation(TabbedFormPresentation groupOptions) {
		this.targetOptions = groupOptions;
		clearTitles();
		updatePresentationPanel();
	}

	private void updatePresentationPanel() {
		// Clearing first keeps at most one form layout in the root panel.
		if (rootPanel.getChildren() != null) {
			rootPanel.getChildren().clear();
		}
		
		// With no presentation the root stays empty; this is how RestoreView.targetsAllRemoved
		// blanks the driver tab.
		if (targetOptions != null) {
			rootPanel.getChildren().add(
					Component.formLayout(targetOptions, EL.chain(accessor, "formPresentation"))
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
						.hideHints(false)
						.highlight(false)
						.build()
			);
		}
	}

	/**
	 * Always accepts, so RestoreView.saveClicked never stops at this check.
	 */
	public boolean validateOnExecute() {
		return true;
	}
	
	private void clearTitles() {
		// Only a null presentation or an empty tab list is skipped; every tab's form must be
		// non-null.
		if (targetOptions != null && (CollectionUtils.isNotEmpty(targetOptions.getTabItems()))) {
			for (TabItem<?> tabItem : targetOptions.getTabItems()) {
				FormPresentation form = tabItem.getForm();
				form.setFormTitle(null);
			}
		}
	}
}
