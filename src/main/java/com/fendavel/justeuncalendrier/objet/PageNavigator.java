/*
 * Wraps a ViewPager, a RecyclerView or neither, so callers can refresh adapters and jump to a page
 * without knowing which view they hold. Every method checks for null, so an empty navigator does
 * nothing.
 */
package com.fendavel.justeuncalendrier.objet;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

public class PageNavigator {
    ViewPager pager;
    RecyclerView recyclerView;

    public PageNavigator() {
    }

    public PageNavigator(ViewPager pager) {
        this.pager = pager;
    }

    public PageNavigator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void refreshAdapters() {
        if (pager!=null && pager.getAdapter()!=null) pager.getAdapter().notifyDataSetChanged();
        if (recyclerView!=null&&recyclerView.getAdapter()!=null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void goToPage(int page) {
        // Passing false jumps straight to the page, without the smooth-scroll animation.
        if (pager!=null) pager.setCurrentItem(page, false);
        if (recyclerView!=null) recyclerView.scrollToPosition(page);
    }

    public void setPagerBackground(int color) {
        // Only a ViewPager is recoloured; a RecyclerView is left as is.
        if (pager!=null) pager.setBackgroundColor(color);
    }
}
