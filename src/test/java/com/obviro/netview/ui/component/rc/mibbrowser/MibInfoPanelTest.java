package com.obviro.netview.ui.component.rc.mibbrowser;

import static org.junit.Assert.assertNotEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.sun.faces.context.ExternalContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;

import javax.faces.context.ExternalContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * The MIB Information tab before a MIB is selected: its frame shows a text of the user's own
 * session, not one that all sessions share.
 */
public class MibInfoPanelTest {

    /** The frame's address (less its version) as the tab shows it in a request of the session. */
    private static String emptyInfoFrame(final String sessionId) {
        ComponentTest.TestContext request = new ComponentTest.TestContext() {
            // set once the request is made, so the request keeps its application in its own context
            final ExternalContext external = new ExternalContextImpl(answering(ServletContext.class, null),
                answering(HttpServletRequest.class, answering(HttpSession.class, sessionId)),
                answering(HttpServletResponse.class, null));

            @Override
            public ExternalContext getExternalContext() {
                return external != null ? external : super.getExternalContext();
            }
        };
        try {
            String url = MibInfoPanel.create().getMibInfoURL();
            return url.substring(0, url.indexOf('?'));
        } finally {
            request.release();
        }
    }

    /** A servlet object whose getSession and getId answer the object given; other calls answer nothing. */
    private static <T> T answering(Class<T> type, final Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getSession") || method.getName().equals("getId"))
                    return answer;
                Class<?> r = method.getReturnType();
                if (r == Enumeration.class)
                    return Collections.enumeration(Collections.emptyList());
                return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : null;
            }
        }));
    }

    @Test
    public void eachSessionHasItsOwnEmptyInfoFrame() {
        assertNotEquals(emptyInfoFrame("mib-user-1"), emptyInfoFrame("mib-user-2"));
    }
}
