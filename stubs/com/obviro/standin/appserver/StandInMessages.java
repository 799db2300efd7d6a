// Stand-in for the application server's messages to the web tier: the completion of the actions and jobs it runs.
package com.obviro.standin.appserver;

import com.obviro.common.binder.Factory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.messaging.IRemoteMessageService;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.RemoteContext;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends the web tier the message that an action or a job the stand-in was asked for is complete,
 * addressed to the session that asked. The server answers the call first and reports the end
 * afterwards, so the message goes a moment after the call that started the work (once the web tier
 * has subscribed to the token it got). The stand-in runs in the web application, so the message is
 * handed to the web tier's message service directly.
 */
final class StandInMessages
{
    /** How long after the call a completion is sent (ms). */
    private static final long DELAY = 700;

    private static final ScheduledExecutorService SENDER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
    {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "appserver-standin-messages");
            t.setDaemon(true);
            return t;
        }
    });

    private StandInMessages()
    {
    }

    /**
     * The action of the token is complete: successfully, or with the error.
     */
    static void actionComplete(String token, String text, NVSError error)
    {
        send(DestinationTopics.ACTION_COMPLETE, text, new PayloadAction(token, error == null, error));
    }

    /**
     * The job of the id is complete: successfully, or with the error.
     */
    static void jobComplete(String jobId, String jobName, NVSError error)
    {
        send(DestinationTopics.JOB_COMPLETE, jobName, JobPayload.create(jobId, jobName, true, error));
    }

    /**
     * Sends the message of the topic, a moment after the call being served.
     */
    static void send(Topic topic, String text, Serializable payload)
    {
        final Message message = new Message(context(), topic, text, payload);
        SENDER.schedule(new Runnable()
        {
            public void run()
            {
                try
                {
                    Factory.getInstance(IRemoteMessageService.class).doSend(message);
                }
                catch (Throwable t)
                {
                    System.err.println("The stand-in could not send " + message + ": " + t);
                }
            }
        }, DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * The sender of the call being served: its address, user, domain and session.
     */
    private static RemoteContext context()
    {
        return new RemoteContext(StandInCall.header(com.obviro.nvsi.factory.NetViewProxyFactory.HEADER_USER_IP),
            StandInCall.number(com.obviro.nvsi.factory.NetViewProxyFactory.HEADER_USER_ID, 0), StandInCall.domainId(),
            StandInCall.number(com.obviro.nvsi.factory.NetViewProxyFactory.HEADER_INSTANCE, 0),
            StandInCall.header(com.obviro.nvsi.factory.NetViewProxyFactory.HEADER_SESSION));
    }
}
