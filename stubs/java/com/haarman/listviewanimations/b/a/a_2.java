// Stand-in for ListViewAnimations' AlphaInAnimationAdapter (obfuscated: a(AbsListView) = setAbsListView): a decorator whose rows fade in (300 ms) the first time they appear in the list.
package com.haarman.listviewanimations.b.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class a_2 extends BaseAdapter {
    private static final long ANIMATION_MILLIS = 300;

    private final BaseAdapter adapter;
    private AbsListView listView;
    private int lastAnimatedPosition = -1;

    public a_2(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** setAbsListView: the list whose rows are animated. */
    public void a(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (listView != null && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.animate().cancel();
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(ANIMATION_MILLIS);
        }
        return view;
    }
}
