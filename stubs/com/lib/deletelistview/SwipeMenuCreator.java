// Small working replacement for the swipe-menu list library: builds the menu of a row.
package com.lib.deletelistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
