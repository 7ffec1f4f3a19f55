/*
 * One eagerly created holder is shared through getInstance, and release is an empty call.
 */
package com.milato.hihz.vlc;

/**
 * Holds the app's video player. No player has been created yet, so release has nothing to free.
 */
public class PlayerHolder {
    private static final PlayerHolder instance = new PlayerHolder();

    public static PlayerHolder getInstance() {
        return instance;
    }

    public void release() {
    }
}
