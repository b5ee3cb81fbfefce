package com.obmeren.qrcode.callback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.obmeren.qrcode.adapter.HistoryAdapter;

/**
 * Hands drags and swipes of the history list to its adapter: a swipe removes the entry, a drag
 * moves it. The adapter is null when the history is empty, and then there is nothing to touch.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {
    private final HistoryAdapter adapter;

    /**
     * The context is accepted but not kept.
     */
    public SwipeCallback(Context context, HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags run only up or down. Swipes run either way sideways, and both swipe directions are
        // handled alike.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the item now sits at the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored. The position is read at swipe time, so it reflects any
        // moves made earlier.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
