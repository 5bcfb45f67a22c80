/*
 * Stand-in for the StickyHeaders library (outside code that is not served): the layout manager
 * that activities/GateStoriesActivity builds as `new StickyLayoutManager(this, adapter)` and uses as
 * a LinearLayoutManager (getChildCount, getItemCount, findFirstVisibleItemPosition).
 *
 * It lays rows out as a vertical LinearLayoutManager and keeps the header of the first visible
 * row pinned at the top of the RecyclerView: the header is the nearest item at or before that row
 * in StickyHeaderHandler.getAdapterData() that implements StickyHeader. The pinned header is a copy
 * (a view holder made and bound by the RecyclerView's adapter) drawn over the rows; the next header
 * pushes it up as it reaches it. Only vertical lists are handled, and the copy takes no touches.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private final PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        decoration.forget();
        super.onDetachedFromWindow(view, recycler);
    }

    // Any change to the data may change the pinned header's content: bind the copy again.

    @Override
    @SuppressWarnings("rawtypes")
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        decoration.forget();
    }

    @Override
    public void onItemsChanged(@NonNull RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        decoration.markStale();
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        decoration.markStale();
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        decoration.markStale();
    }

    @Override
    public void onItemsUpdated(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        decoration.markStale();
    }

    @Override
    public void onItemsMoved(@NonNull RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        decoration.markStale();
    }

    /** Adapter position of the header that owns `position`, or NO_POSITION if none comes before it. */
    private static int headerPositionFor(List<?> data, int position) {
        for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private static boolean isHeader(List<?> data, int position) {
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    /** Draws the copy of the pinned header over the rows. */
    private final class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder holder;
        private int boundPosition = RecyclerView.NO_POSITION;
        private boolean stale = true;

        void forget() {
            holder = null;
            boundPosition = RecyclerView.NO_POSITION;
            stale = true;
        }

        void markStale() {
            stale = true;
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (getOrientation() != VERTICAL || getChildCount() == 0 || headerHandler == null) {
                return;
            }
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            List<?> data = headerHandler.getAdapterData();
            if (adapter == null || data == null || data.isEmpty()) {
                return;
            }
            int first = findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) {
                return;
            }
            int headerPosition = headerPositionFor(data, first);
            if (headerPosition == RecyclerView.NO_POSITION || headerPosition >= adapter.getItemCount()) {
                return;
            }

            int top = parent.getClipToPadding() ? parent.getPaddingTop() : 0;
            // The header row itself is in place at or below the top edge: nothing to pin.
            View own = findViewByPosition(headerPosition);
            if (own != null && getDecoratedTop(own) + own.getTranslationY() >= top) {
                return;
            }

            View header = headerCopy(parent, adapter, headerPosition);
            if (header == null) {
                return;
            }
            int height = header.getHeight();

            // The next header below pushes the pinned one up once it reaches its bottom edge.
            int offset = 0;
            int nextHeader = Integer.MAX_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                int position = getPosition(child);
                if (position > headerPosition && position < nextHeader && isHeader(data, position)) {
                    nextHeader = position;
                    int childTop = (int) (getDecoratedTop(child) + child.getTranslationY());
                    offset = Math.min(0, childTop - (top + height));
                }
            }

            int save = canvas.save();
            canvas.translate(parent.getPaddingLeft(), top + offset);
            header.draw(canvas);
            canvas.restoreToCount(save);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private View headerCopy(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
            int viewType = adapter.getItemViewType(position);
            if (holder == null || holder.getItemViewType() != viewType) {
                holder = adapter.createViewHolder(parent, viewType);
                stale = true;
            }
            View view = holder.itemView;
            if (stale || boundPosition != position) {
                adapter.bindViewHolder(holder, position);
                boundPosition = position;
                stale = false;
                measure(parent, view);
            } else if (view.getWidth() != parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) {
                measure(parent, view);
            }
            return view;
        }

        private void measure(RecyclerView parent, View view) {
            int width = Math.max(0, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}
