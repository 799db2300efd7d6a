/*
 * Lists the review actions offered on a service tree. Each action carries a string id returned by
 * value(), a button image from icon() and a menu image path from menuIcon(). resolve maps an id
 * string back to its constant through Resolver.
 */
package com.obviro.netview.app.service.editor.services.vo;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.web.component.input.ButtonImageType;

public enum ReviewAction
implements IValueEnum<String>
{
    APPROVE("actApprove"),
    APPROVE_ALL("actApproveAll"),
    REJECT("actReject"),
    REJECT_ALL("actRejectAll"),
    CLEAR("actClear"),
    ACTION_ITEM("actActionItem");

    final String id;

    ReviewAction(String id) {
        this.id = id;
    }

    @Override
    public String value() {
        return id;
    }

    public ButtonImageType icon() {
        // ACTION_ITEM has no case of its own and falls to the default pencil image.
        switch (this) {
        case APPROVE:
            return ButtonImageType.CHECK;
        case APPROVE_ALL:
            return ButtonImageType.CIRCLE_CHECK;
        case REJECT:
            return ButtonImageType.CLOSE_THICK;
        case REJECT_ALL:
            return ButtonImageType.CIRCLE_CLOSE;
        case CLEAR:
            return ButtonImageType.TRASH;
        default:
            return ButtonImageType.PENCIL; 
        }
    }
    
    public String menuIcon() {
        switch (this) {
        case APPROVE:
            return "/images/discovery/tick.png";
        case APPROVE_ALL:
            return "/images/discovery/tick-circle-frame.png";
        case REJECT:
            return "/images/actions/delete.png";
        case REJECT_ALL:
            return "/images/alerts/status-OFFLINE.png";
        case CLEAR:
            return "/images/events/state-1.png";
        // ACTION_ITEM ends here, pairing the pencil menu image with the pencil button from icon().
        default:
            return "/images/application/document--pencil.png"; 
        }
    }

    /**
     * Looks up a constant by the id that value() returns, passing this enum class to Resolver.
     */
    public static ReviewAction resolve(String id) {
        return Resolver.resolve(ReviewAction.class, id);
    }
}
