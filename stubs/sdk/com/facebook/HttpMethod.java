package com.facebook;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.HttpMethod), written from the app's
 * calls: the method of a stand-in graph Request.
 */
public enum HttpMethod {
    GET,
    POST
}
