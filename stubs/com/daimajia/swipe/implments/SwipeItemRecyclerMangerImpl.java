// Stand-in for daimajia AndroidSwipeLayout (not served): keeps which RecyclerView rows are open as rows are rebound, one open row at a time.
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Open state belongs to adapter positions, not to recycled views: a row opened at position 3
 * opens again when position 3 is bound. Opening a row closes every other bound row.
 */
public class SwipeItemRecyclerMangerImpl {

    private final SwipeAdapterInterface swipeAdapter;
    private final Map<SwipeLayout, Integer> boundPositions = new WeakHashMap<>();
    private final Set<Integer> openPositions = new HashSet<>();

    private final SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            for (SwipeLayout other : boundPositions.keySet()) {
                if (other != layout) {
                    other.close(true);
                }
            }
            openPositions.clear();
            openPositions.add(boundPositions.get(layout));
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(boundPositions.get(layout));
        }
    };

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter<?> adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("The adapter must implement SwipeAdapterInterface");
        }
        swipeAdapter = (SwipeAdapterInterface) adapter;
    }

    public void bindView(View target, int position) {
        SwipeLayout layout = target.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("Cannot find the SwipeLayout in the row view");
        }
        boundPositions.put(layout, position);
        layout.setSwipeListener(swipeListener);
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }
}
