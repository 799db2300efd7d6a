/*
 * Builds a ChatBar component for one user. The fluent calls collect friends, chat status,
 * visibility flags, a style override, optional message and conference managers, extra facets and
 * child components, and build transfers all of them onto a new ChatBar. The collections are
 * created lazily on first add, so unset ones stay null and build skips them.
 */
package com.obviro.web.component.builders.social;

import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.synergy.dm.social.IChatStatus;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.social.ChatBar;
import com.obviro.web.component.social.IMessageManager;
import com.obviro.web.component.social.IUserConferenceManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class ChatBarBuilder extends BaseBuilder<ChatBarBuilder> {

    List<IFriend> friends;
    IChatStatus status;
    long userId;
    /**
     * Created by the first addChild; null means no children were added.
     */
    List<UIComponent> children;
    IMessageManager<?> messageManager;
    IUserConferenceManager<?> userConferences;
    /**
     * Maps facet name to component. A second addFacet with the same name replaces the earlier
     * component.
     */
    Map<String, UIComponent> facets;
    /**
     * Both hide flags default to false, so the social parts and the reload option show unless a
     * caller hides them.
     */
    boolean hideSocial;
    boolean hideReloadOption;
    /**
     * Null means the ChatBar keeps its own style; only a non-null value is passed on.
     */
    String styleOverride = null;

    public ChatBarBuilder(long forUserId) {
        this.userId = forUserId;
    }

    public ChatBarBuilder addChild(UIComponent child) {
        if (children == null) {
            children = Lists.newArrayList();
        }
        children.add(child);
        return this;
    }

    public ChatBarBuilder hideSocial(boolean isSocialHidden) {
        this.hideSocial = isSocialHidden;
        return this;
    }

    public ChatBarBuilder hideReloadOption(boolean isReloadOptionHidden) {
        this.hideReloadOption = isReloadOptionHidden;
        return this;
    }

    public ChatBarBuilder addUserConferences(IUserConferenceManager<?> userConferences) {
        this.userConferences = userConferences;
        return this;
    }

    public ChatBarBuilder addMessageManager(IMessageManager<?> messageManager) {
        this.messageManager = messageManager;
        return this;
    }

    public ChatBarBuilder status(IChatStatus status) {
        this.status = status;
        return this;
    }

    public ChatBarBuilder styleOverride(String style) {
        this.styleOverride = style;
        return this;
    }

    public ChatBarBuilder friends(List<IFriend> friends) {
        this.friends = friends;
        return this;
    }

    public ChatBarBuilder addFacet(String facet, UIComponent component) {
        this.addFacet(true, facet, component);
        return this;
    }

    /**
     * Lets a caller add facets conditionally inside a chain. When condition is false, nothing is
     * recorded and no map is created.
     */
    public ChatBarBuilder addFacet(boolean condition, String facet, UIComponent component) {
        if (!condition) {
            return this;
        }
        if (facets == null) {
            facets = Maps.newHashMap();
        }
        facets.put(facet, component);
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        ChatBar cb = new ChatBar(userId);
        // Friends and status are passed on even when null, because only the managers, facets,
        // style and children are guarded.
        cb.setFriends(friends);
        cb.setStatus(status);
        cb.setHideSocial(hideSocial);
        cb.setReloadPageHidden(hideReloadOption);
        if (messageManager != null) {
            cb.addMessageComponent(messageManager);
        }
        if (userConferences != null) {
            cb.addConferenceComponent(userConferences);
        }
        if (facets != null) {
            cb.getFacets().putAll(facets);
        }
        if (styleOverride != null) {
            cb.setStyleOverride(styleOverride);
        }

        // Value expressions are applied after all settings and facets are in place and before the
        // stored children are appended.
        setValueExpressions(cb);

        if (children != null) {
            cb.getChildren().addAll(children);
        }
        return (T) cb;
    }
}
