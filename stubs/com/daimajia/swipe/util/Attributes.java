// Stand-in for daimajia AndroidSwipeLayout (not served): whether one or many rows of a list may be open.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
