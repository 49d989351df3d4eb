/*
 * RecyclerView that shows a separate empty view instead of itself whenever its adapter has no
 * items. An observer registered on the current adapter reruns checkIfEmpty on full changes,
 * insertions and removals. setAdapter moves that observer from the old adapter to the new one.
 */
package de.alvotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override public void onChanged() { RecyclerViewEmptySupport.this.checkIfEmpty();
        }
        @Override public void onItemRangeInserted(int positionStart, int itemCount) { RecyclerViewEmptySupport.this.checkIfEmpty();
        }
        @Override public void onItemRangeRemoved(int positionStart, int itemCount) { RecyclerViewEmptySupport.this.checkIfEmpty();
        }
    };

    void checkIfEmpty(){
        // Does nothing until both an empty view and an adapter are set; setAdapter and
        // setEmptyView both call this, so they can be called in either order.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter){
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null){
            // Unregistering keeps a replaced adapter from toggling visibility later.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);

        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
