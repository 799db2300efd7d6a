package com.obviro.transport.messaging;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A named channel of messages. Topics with the same name are equal; {@link #get(String)} gives one
 * shared instance per name.
 */
public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ConcurrentMap<String, Topic> TOPICS = new ConcurrentHashMap<String, Topic>();

    private String topicName;

    /** True when messages of this topic are stored with a correlation key. */
    public boolean isCorrelatable;

    protected Topic() {
    }

    protected Topic(String topicName) {
        this.topicName = topicName;
    }

    /**
     * The shared topic of that name, made on first use.
     */
    public static Topic get(String topicName) {
        // Cheap lookup first; putIfAbsent settles a race, so concurrent callers all get the
        // instance that won.
        Topic t = TOPICS.get(topicName);
        if (t == null) {
            Topic n = new Topic(topicName);
            t = TOPICS.putIfAbsent(topicName, n);
            // Null means n was stored; otherwise another thread stored its instance first and that
            // one is returned.
            if (t == null) {
                t = n;
            }
        }
        return t;
    }

    public String getTopicName() {
        return topicName;
    }

    @Override
    public boolean equals(Object o) {
        // The classes must match, so a subclass never equals a plain Topic of the same name.
        return o instanceof Topic && o.getClass() == getClass()
                && (topicName == null ? ((Topic) o).topicName == null : topicName.equals(((Topic) o).topicName));
    }

    @Override
    public int hashCode() {
        return topicName != null ? topicName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return topicName;
    }
}
