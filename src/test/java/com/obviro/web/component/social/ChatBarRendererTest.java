package com.obviro.web.component.social;

import static org.junit.Assert.assertEquals;

import com.obviro.common.binder.Factory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.model.ChatSession;
import com.obviro.synergy.dm.social.IChatMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;

/** A line the signed-in user types in the chat bar to another user reaches that user's chat with him. */
public class ChatBarRendererTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** The chat bar's request as the browser posts a typed line: the signed-in user's request with the bar's fields. */
    private static void post(ChatBar bar, long toUserId, String line) {
        // Fields are answered from the map below. Every other call goes to the request that was
        // current, so the signed-in user and session stay as they were.
        FacesContext context = FacesContext.getCurrentInstance();
        final Object request = context.getExternalContext().getRequest();
        final Map<String, String> fields = new HashMap<String, String>();
        // The field names are the bar's id "chat" followed by ':' and the field's name, so they
        // match only while the test sets the bar's id to "chat".
        fields.put("ice.event.captured", "chat:ta");
        fields.put("chat:ta", line);
        fields.put("chat:toUserHdn", String.valueOf(toUserId));
        context.getExternalContext().setRequest(Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("getParameter"))
                        return fields.get(args[0]);
                    if (method.getName().equals("getParameterNames"))
                        return Collections.enumeration(fields.keySet());
                    return method.invoke(request, args);
                }
            }));
        try {
            new ChatBarRenderer().decode(context, bar);
        } finally {
            // The request that was current is put back even when decode throws, so later code in
            // the same context sees it.
            context.getExternalContext().setRequest(request);
        }
    }

    @Test
    public void typedLinesReachTheOtherUser() {
        long admin = AdapterFactory.getPortal().getUserByUserName("admin").getUserId();
        long operator = AdapterFactory.getPortal().getUserByUserName("operator").getUserId();
        ChatBar bar = new ChatBar(admin);
        bar.setId("chat");
        bar.setRendererType(null); // its renderer is called here, not looked up in a render kit

        post(bar, operator, "Core router is down");
        post(bar, operator, "Can you look?");
        // The session is read from the operator's side (operator, admin), where the admin's lines
        // arrive.
        ChatSession atOperator = Factory.getInstance(IChatManager.class).getChatSession(operator, admin);
        // There is one unread entry per posted line: two posts give 2.
        assertEquals(2, atOperator.getUnread());
        List<String> lines = new ArrayList<String>();
        for (IChatMessage m : Factory.getInstance(ChatService.class).getEntries(atOperator))
            lines.add(m.getContent());
        // The lines are kept in the order they were posted.
        assertEquals("[Core router is down, Can you look?]", lines.toString());
    }
}
