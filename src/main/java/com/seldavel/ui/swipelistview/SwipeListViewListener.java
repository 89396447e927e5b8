package com.seldavel.ui.swipelistview;

/**
 * Swipe callback
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     * @param position Position of the item
     * @param toRight If open to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     * @param position Position of the item
     * @param fromRight If open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the list changes its scroll position
     */
    void onListChanged();

    /**
     * Called while user is moving his finger on the screen
     * @param position
     * @param x Position of the finger in x axis
     */
    void onMove(int position, float x);

    /**
     * Called when this item starts opening
     * @param position Position of the item
     * @param action Current action
     * @param right If should be opened on the right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when this item starts closing
     * @param position Position of the item
     * @param right If should be closed on the right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when user clicks some position
     * @param position Position of the item to click
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks on a back position
     * @param position Position of the item to click
     */
    void onClickBackView(int position);

    /**
     * Called when dismiss item
     * @param reverseSortedPositions All dismissed positions, in reversed order
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when user is selecting items via choice mode
     * @param position
     * @param selected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when user unselected all items in choice mode
     */
    void onChoiceEnded();

    /**
     * Called when user starts selecting items via choice mode
     */
    void onChoiceStarted();

    /**
     * Called when user is un swiping
     * @param position The current position being swiped
     * @return The swipe direction
     */
    int onChangeSwipeMode(int position);

    /**
     * Indicate if it is the first item in the Listview
     */
    void onFirstListItem();

    /**
     * Indicate if it is the last item in the Listview
     */
    void onLastListItem();

}
