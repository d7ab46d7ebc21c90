package com.facebook.model;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.model.GraphUser), written from the
 * app's calls: the graph object of the logged-in user.
 */
public interface GraphUser extends GraphObject {

    String getUsername();
}
