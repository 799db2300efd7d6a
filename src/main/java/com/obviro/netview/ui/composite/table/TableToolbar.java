/*
 * Builds and drives the show/hide search bar that sits above a table, and forwards typed search
 * text to a registered ISearchListener. getComponent() builds a two-column grid, cached in root: a
 * toggle link or image button, then a hidden panel holding a panel stack whose selected child
 * follows currentPanel. A click on the toggle runs searchToggleAction, which flips currentPanel
 * between null and the search panel id and chooses an Appear or Fade effect that the panel reads
 * back through getDropEffect. getComponent must run before the first toggle, because that is when
 * searchFld is created.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.ifw.html.HtmlCommandLink;
import com.obviro.web.component.ifw.html.HtmlForm;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Maps;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.context.effects.Appear;
import com.icesoft.faces.context.effects.Effect;
import com.icesoft.faces.context.effects.Fade;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class TableToolbar implements IController {
    /**
     * Image path for a search icon; it is not used by the code here.
     */
    public static final String SEARCH_ICON = "/css/css-images/paging/magnifier.png";
    private static final String ID_PREFIX = "tabletb_";
    private static final String MSG_CAT = "paginator";
    private static final String ACTION_ID = "id";

    /**
     * Effect bound to the hidden panel's "effect" property; searchToggleAction replaces it on
     * every click.
     */
    Effect dropInEffect;
    HtmlPanelGroup root;
    HtmlInputText searchFld;
    Map<OptionType, Object> options;
    /**
     * Id of the stack child to show; null means the bar is closed, and getCurrentPanel then
     * reports the empty panel's id.
     */
    String currentPanel;
    String id, searchText, searchLinkText;
    boolean isSearchLink;

    /**
     * Container that gets the "tblSrchFld" style class while searching; when it is unset, the
     * enclosing form gets the class instead.
     */
    HtmlPanelGroup parentRoot;
    private boolean searching;

    /**
     * Each sid is appended to the toolbar id to make a panel id, e.g. create("orders") gives
     * "tabletb_ordersna0" for the empty panel and "tabletb_orderssearch1" for the search panel.
     */
    private enum OptionType {
        NONE("na0"), SEARCH("search1");
        final String sid;

        OptionType(String sid) {
            this.sid = sid;
        }

        public String getSid() {
            return sid;
        }
    }

    /**
     * Registers this instance under the same id that getELName returns, which is the base name of
     * every EL binding built below.
     */
    private TableToolbar(String uniqueId) {
        this.id = ID_PREFIX + uniqueId;
        ComponentRegistry.register(id, this);
    }

    public static TableToolbar create(String uniqueId) {
        return new TableToolbar(uniqueId);
    }

    public TableToolbar addSearch(ISearchListener listener) {
        addOption(OptionType.SEARCH, listener);
        return this;
    }

    /**
     * Creates the map on first use; adding the same option again replaces the earlier listener.
     */
    private void addOption(OptionType type, Object impl) {
        if (options == null) {
            options = Maps.newHashMap();
        }
        options.put(type, impl);
    }

    public TableToolbar isSearchLink(boolean isSearchLink) {
        // Uses the message text under "button.search.1" as the link label.
        return isSearchLink(isSearchLink, MessageFactory.get("button.search.1"));
    }

    public TableToolbar isSearchLink(boolean isSearchLink, String searchLinkText) {
        this.isSearchLink = isSearchLink;
        this.searchLinkText = searchLinkText;
        return this;
    }

    public UIComponent getComponent() {
        return getComponent(null, null);
    }

    public void setParentRoot(HtmlPanelGroup root) {
        this.parentRoot = root;
    }

    /**
     * Only the first call builds root; later calls return the cached tree and ignore new
     * arguments. visibleVE, when given, becomes the root's "rendered" expression.
     */
    public UIComponent getComponent(String visibleVE, String divStyleClass) {
        if (options != null) {
            if (root == null) {
                root = (HtmlPanelGroup)Component.panel()
                        .styleClass(divStyleClass)
                        .add(Component.grid().cols(2).add(hasOption(OptionType.SEARCH), getSearchButton())
                                .add(Component.panel().visible(false).ve("effect", EL.get(getELName(), "dropEffect"), Effect.class)
                                        .add(Component.stack().add(Component.panel().id(getEmptySid()))
                                                .add(hasOption(OptionType.SEARCH), Component.panel().id(getSearchId()).add(getSearchForm()))
                                                .ve("selectedPanel", EL.get(getELName(), "currentPanel"), String.class)
                                        )
                                )
                        ).build();
                if (visibleVE != null) {
                    root.setValueExpression("rendered", ContextUtil.createValueExpression(visibleVE, Boolean.class));
                }
            }
            return root;
        } else {
            // With no option registered, an image placeholder is returned instead of a toolbar.
            return Component.image().imagePath("/images/clear.gif").build();
        }
    }

    private String getSearchId() {
        return id + OptionType.SEARCH.getSid();
    }

    private String getEmptySid() {
        return id + OptionType.NONE.getSid();
    }

    /**
     * The stack's selectedPanel is bound to this property, so a closed bar selects the empty
     * panel.
     */
    public String getCurrentPanel() {
        if (currentPanel == null) {
            return getEmptySid();
        } else {
            return currentPanel;
        }
    }

    /**
     * Both variants pass the search panel id as request parameter "id" and submit partially; the
     * link uses an action binding and the button an action listener.
     */
    private UIComponent getSearchButton() {
        if (hasOption(OptionType.SEARCH)) {
            if (isSearchLink) {
                HtmlCommandLink link = (HtmlCommandLink)Component.link().id(id + "SL")
                        .action(EL.get(getELName(), "searchToggleAction"))
                        .paramValue(ACTION_ID, getSearchId()).partialSubmit(true)
                        .add(Component.text().styleClass("tbarTxt").styleCSS("margin-right:2px;").value(searchLinkText))
                        .build();
                return link;
            } else {
                return Component.button().image(ButtonImageType.SEARCH, MessageFactory.get(MSG_CAT, 4))
                        .actionListener(EL.get(getELName(), "searchToggleAction"))
                        .paramValue(ACTION_ID, getSearchId()).partialSubmit(true)
                        .build();
            }
        } else {
            return null;
        }
    }

    /**
     * Stores the field in searchFld so that searchToggleAction can focus it and look up its form.
     */
    private UIComponent getSearchForm() {
        searchFld = Component.inputText(id + "srchTxt").size(24).styleCSS("outline:none;")
                .title(MessageFactory.get(MSG_CAT, 5))
                .ve("value", EL.get(getELName(), "searchText"), String.class)
                .actionListener(EL.get(getELName(), "searchAction"))
                .build();
        return searchFld;
    }

    public void searchToggleAction(ActionEvent event) {
        // Reads the "id" parameter sent by the toggle control, and falls back to the search panel
        // id when it is absent.
        String actionId = FacesUtils.getRequestParameter(ACTION_ID);
        if (StringUtils.isEmpty(actionId)) {
            actionId = getSearchId();
        }
        Effect effect;
        boolean isAppear = Boolean.FALSE;
        // The bar was closed, so it opens on the requested panel with an Appear effect.
        if (currentPanel == null) {
            effect = new Appear();
            currentPanel = actionId;
            isAppear = true;
            // Opening the search panel focuses the field and adds "tblSrchFld" to parentRoot's
            // classes, or sets it as the enclosing form's class.
            if (getSearchId().equals(actionId)) {
                searchFld.requestFocus();
                if (parentRoot != null) {
                    if (parentRoot.getStyleClass() != null) {
                        parentRoot.setStyleClass(parentRoot.getStyleClass() + " tblSrchFld");
                    } else {
                        parentRoot.setStyleClass("tblSrchFld");
                    }
                } else {
                    HtmlForm form = (HtmlForm)FormRenderer.findForm(searchFld);
                    if (form != null) {
                        form.setStyleClass("tblSrchFld");
                    }
                }
            }
        } else if (currentPanel.equals(actionId)) {
            if (dropInEffect == null || dropInEffect instanceof Appear) {
                effect = new Fade();
            } else {
                effect = new Fade();
            }
            currentPanel = null;
        } else {
            // Another panel was open, so the stack switches to the empty panel; this still counts
            // as appearing and leaves searching true.
            effect = new Appear();
            isAppear = true;
            currentPanel = getEmptySid();
        }
        // The effect lasts 0.35 seconds and is marked unfired so that it plays on the next render.
        dropInEffect = effect;
        dropInEffect.setDuration(.35F);
        dropInEffect.setFired(false);
        // Only the closing case reaches here: the listener registered by addSearch clears its
        // search, the text is dropped and the style class is removed again.
        if (!isAppear) {
            ISearchListener listener = (ISearchListener)options.get(OptionType.SEARCH);
            listener.searchClearAction();
            searchText = null;
            if (parentRoot != null) {
                if (parentRoot.getStyleClass() != null) {
                    parentRoot.setStyleClass(parentRoot.getStyleClass().replaceAll("tblSrchFld", ""));
                }
            } else {
                HtmlForm form = (HtmlForm)FormRenderer.findForm(searchFld);
                if (form != null) {
                    form.setStyleClass(null);
                }
            }
            searching = false;
        } else {
            searching = true;
        }
    }

    /**
     * Passes getSearchText, so the listener gets null unless the search panel is the current one.
     */
    public void searchAction(ActionEvent event) {
        ISearchListener listener = (ISearchListener)options.get(OptionType.SEARCH);
        listener.searchAction(getSearchText());
    }

    private boolean hasOption(OptionType type) {
        return options != null && options.containsKey(type);
    }

    public Effect getDropEffect() {
        return dropInEffect;
    }

    public void setDropEffect(Effect panelEffect) {
        this.dropInEffect = panelEffect;
    }

    /**
     * Typed text counts only while the search panel is shown; e.g. after the bar closes,
     * currentPanel is null and this returns null.
     */
    public String getSearchText() {
        if (currentPanel != null && currentPanel.equals(getSearchId())) {
            return searchText;
        }
        return null;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public String getELName() {
        return id;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }
}
