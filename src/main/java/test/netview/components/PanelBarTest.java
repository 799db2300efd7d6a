/*
 * Builds a form of stacked 45px panels showing PanelBar variants: title only, title with a
 * drop-down, button groups, title with an icon and a drop-down, and an expandable bar, followed by
 * a section holding a navigation breadcrumb. getView registers this instance under CID so that
 * drop-down items, the expand button and the navigation listener call back into it through EL. The
 * expand button flips the expanded flag, which the expandable bar reads back.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.bars.PanelBar;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "Panel Bar")
public class PanelBarTest implements ITestView {
	/**
	 * Typed keys for the navigation entries: CARD for "Card 0" and PORT for "Port 0/1".
	 */
	public static enum Types {
		CARD, PORT
	};

	static final String CID = "bbtdemo";

	/**
	 * Backs the expandable bar's expanded binding; there is no setter, so only expand changes it.
	 */
	boolean expanded;

	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);

		PanelBar pb2 = Component
				.panelBar()
				.titleGroup()
				.icon("/images/contextmenu/disk-black.png")
				.tooltip("This is a test tooltip")
				.heading("Title/Button Bar")
				.end()
				.itemGroup()
				.add(Component
						.buttonDropDown("b1", "Options")
						.tooltip("Displays many possible Options")
						.addItem("bs11", "Test Action", EL.get(CID, "buttonAction"))
						.addItem("bs13", "Test Action 3", EL.get(CID, "buttonAction")))
				.end()
				.build();

		// Two item groups with no title: icon buttons split by a divider, then a drop-down whose
		// items reuse buttonAction.
		PanelBar pb3 = Component
				.panelBar()
				.itemGroup()
				.add(Component.button(ButtonType.EMAIL))
				.add(Component.button(ButtonType.EXECUTE))
				.divider()
				.add(Component.button().image(ButtonImageType.FOLDER_OPEN))
				.add(Component.button().image(ButtonImageType.HELP))
				.add(Component.button().image(ButtonImageType.BOOKMARK))
				.end()
				.itemGroup()
				.add(Component
						.buttonDropDown("b3", "Navigate")
						.tooltip("Displays many possible Options")
						.addItem("bs311", "Test Action", EL.get(CID, "buttonAction"))
						.addItem("bs313", "Test Action 3", EL.get(CID, "buttonAction")))
				.end()
				.build();

		PanelBar pb4 = Component
				.panelBar()
				.titleGroup()
				.icon("/images/contextmenu/download.png")
				.heading("Title/Button/Divider")
				.end()
				.itemGroup()
				.add(Component
						.buttonDropDown("b5", "Actions")
						.tooltip("Displays many possible Actions")
						.addItem("bs511", "Test Action", EL.get(CID, "buttonAction"))
						.addItem("bs513", "Test Action 3", EL.get(CID, "buttonAction")))
				.end()
				.build();

		// Help button in the first group; a right-oriented second group holds the toggle button
		// whose action listener is expand.
		PanelBar pb5 = Component
				.panelBar()
				.itemGroup()
				.add(Component.button(ButtonType.HELP_SMALL))
				.end()
				.itemGroup()
				.orientation(BarGroup.Orientation.RIGHT)
				.add(Component.button().image(ButtonImageType.TRANSFER_THICK_RL).actionListener(EL.get(CID, "expand")))
				.end()
				.expandable(true)
				.ve("expanded", EL.get(CID, "expanded"), Boolean.class)
				.build();

		// Each bar sits in its own fixed-height panel so the bars stack at even spacing; a 15px
		// panel with an empty text sits between the bars and the navigation section.
		return Component
				.form()
				.add(Component
						.panel()
						.style()
						.height(45)
						.end()
						.add(Component.panelBar().titleGroup().heading("Title Only Bar").end()))
				.add(Component.panel().style().height(45).end().add(pb2))
				.add(Component.panel().style().height(45).end().add(pb3))
				.add(Component.panel().style().height(45).end().add(pb4))
				.add(Component.panel().style().height(45).end().add(Component.label().value("Expandable Button Bar").styleCSS("display:block;")).add(pb5))
				.add(Component.panel().style().height(15).end().add(Component.text()))
				.add(Component
						.panel()
						.style()
						.height(100)
						.end()
						.add(Component
								.panelSection()
								.heading("Test")
								.add(Component
										.navigation()
										.homeLabel("Cisco Router")
										.add(Types.CARD, "Card 0")
										.add(Types.PORT, "Port 0/1")
										.listener(EL.get(CID, "onNavigation")))))
				.build();
	}

	/**
	 * Writes whether the home entry was picked and the current selection, comma separated, to
	 * standard out.
	 */
	public void onNavigation(NavigationEvent e) {
		System.out.println(e.isHome() + "," + e.getSelection());
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Each click toggles the flag: false on load, true after the first click, false after the
	 * second. The bar reads the new state through isExpanded.
	 */
	public void expand(ActionEvent e) {
		expanded = !expanded;
	}

	/**
	 * Shared by all six drop-down items across the bars; its empty body leaves all state
	 * unchanged.
	 */
	public void buttonAction(ActionEvent e) {

	}

	@Override
	public String getDescription() {
		return "PanelBar is a multi-use component which can render anything from a simple Bar with a Heading, Toolbar or Title Toolbar";
	}
}
