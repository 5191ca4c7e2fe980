// Stand-in for daimajia AndroidSwipeLayout (not served): what an adapter of swipe rows tells the item manager.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {

    /**
     * The id of the SwipeLayout inside the row at this position.
     */
    int getSwipeLayoutResourceId(int position);
}
