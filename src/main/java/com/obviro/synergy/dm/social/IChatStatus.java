package com.obviro.synergy.dm.social;

/**
 * A user's chat settings: whether they show as online, their status message, whether new messages
 * play a sound, whether the page reloads when the connection is lost and whether they are awake.
 */
public interface IChatStatus {

    long getUserId();

    boolean isOnline();

    void setOnline(boolean online);

    String getMessage();

    void setMessage(String message);

    boolean isPlaySound();

    void setPlaySound(boolean playSound);

    boolean isReloadPage();

    void setReloadPage(boolean reloadPage);

    /**
     * Only a setter is declared, so the awake state cannot be read back through this interface.
     */
    void setAwake(boolean awake);
}
