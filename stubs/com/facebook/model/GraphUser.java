// Stand-in for the Facebook SDK 3 (com.facebook.model.GraphUser): a user read from the Graph.
// The stand-in never reads one.
package com.facebook.model;

public interface GraphUser {
}
