package com.obviro.nvsi.sc;

import com.obviro.transport.messaging.Topic;

/**
 * The message topics of the service catalog.
 */
public interface ISCTopics
{
    /**
     * Previews of the changes a service edit will make, sent while they are worked out.
     */
    Topic PREVIEW_TOPIC = Topic.get("sc.preview");
}
