/*
 * Holds two mutable ints that callers read and replace through the getters and setters. The fields
 * are package-visible, so code in this package can also change them directly.
 */
package com.torsavio.module.basecommon.event;

public class IntPair {

    int first;

    int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

}
