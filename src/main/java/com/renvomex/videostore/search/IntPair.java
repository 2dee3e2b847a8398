/*
 * Mutable holder of two ints, first and second, which start at 0 and change only through their
 * setters.
 */
package com.renvomex.videostore.search;

public final class IntPair {
    private int first;
    private int second;

    public int getFirst() {
        return first;
    }
    public void setFirst(int first) {
        this.first = first;
    }
    public int getSecond() {
        return second;
    }
    public void setSecond(int second) {
        this.second = second;
    }
}
