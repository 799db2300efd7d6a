package com.obviro.netview.ui.component.rc.auth.type;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;

public class BaseAuthEntityView {
    boolean isNew = false;
    String accessor;
    IMessages msg = MessageFactory.load("localization.auth_messages");

    static final String VIEW_TYPE_MSG_CAT = "view.auth.edit.type";

    // EL expression bound to a property of the accessor's data object
    String getModelEL(String field) {
        // With accessor "authBean" and field "userId" this builds "#{authBean.data.userId}"; it is
        // only valid after initialize has set accessor.
        return String.format("#{%s.%s.%s}", accessor, "data", field);
    }

}
