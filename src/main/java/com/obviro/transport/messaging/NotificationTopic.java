package com.obviro.transport.messaging;

/**
 * The topic of system notifications, shown to the sending user or to every active user.
 */
public class NotificationTopic extends Topic {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "NotificationTopic";

    public enum Target {
        CURRENT_USER, ALL_USERS
    }

    /**
     * Part of equality, so the same name with a different target is a different topic.
     */
    public Target target;

    public NotificationTopic() {
        this(Target.CURRENT_USER);
    }

    public NotificationTopic(Target target) {
        super(NAME);
        this.target = target;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked that o is of the same class, so the cast cannot fail.
        return super.equals(o) && target == ((NotificationTopic) o).target;
    }

    @Override
    public int hashCode() {
        // Combines the name hash and the target; a null target counts as 0.
        return super.hashCode() * 31 + (target != null ? target.hashCode() : 0);
    }
}
