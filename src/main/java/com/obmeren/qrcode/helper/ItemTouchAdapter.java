package com.obmeren.qrcode.helper;

/**
 * What a list adapter does when an item is dragged, swiped away or the whole list is cleared.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemClear();
}
