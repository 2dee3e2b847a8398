/*
 * Single-method contract: implementers define refresh(), which takes no arguments and returns
 * nothing.
 */
package com.renvomex.videostore.search;

public interface Refreshable {
    void refresh();
}
