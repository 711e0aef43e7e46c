// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): reports taps and long presses on list rows.
package com.marshalchen.ultimaterecyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchListenerAdapter extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(RecyclerView parent, View clickedView, int position);

        void onItemLongClick(RecyclerView parent, View clickedView, int position);
    }

    private final RecyclerView recyclerView;
    private final RecyclerViewOnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemTouchListenerAdapter(RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        gestureDetector = new GestureDetector(recyclerView.getContext(), this);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = rowUnder(e);
        if (child != null) listener.onItemClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
        return child != null;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View child = rowUnder(e);
        if (child != null) listener.onItemLongClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
    }

    private View rowUnder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) return null;
        boolean row = recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION
                && recyclerView.getChildViewHolder(child).getItemViewType() != UltimateViewAdapter.FOOTER;
        return row ? child : null;
    }
}
