package com.facebook;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.SessionState), written from the app's
 * calls: the states a stand-in Session goes through.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
