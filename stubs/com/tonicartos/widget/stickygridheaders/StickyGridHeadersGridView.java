// Stand-in for the StickyGridHeaders library (fork): a GridView that shows a StickyGridHeadersSimpleAdapter's
// items in sections (consecutive items of one getHeaderId), each under its header view (getHeaderView) as a
// full-width row; blank cells fill a header's and a section's last row. Item positions handed to the adapter and
// to item clicks stay the adapter's. Headers do not stick at the top; the header options are kept so callers can set them.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StickyGridHeadersGridView extends GridView {
    private boolean headersIgnorePadding;
    private boolean canHeadDispatch = true;
    private boolean headTitle;
    private int linePaddingLeft;
    private int linePaddingTop;
    private Sections sections;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only stored here. Header rows are always measured to the grid's width minus its padding,
     * whereas the library lets headers span the full width when this is true.
     */
    public void setHeadersIgnorePadding(boolean ignore) {
        headersIgnorePadding = ignore;
    }

    public boolean isHeadersIgnorePadding() {
        return headersIgnorePadding;
    }

    public void setCanHeadDispach(boolean can) {
        canHeadDispatch = can;
    }

    public boolean isCanHeadDispach() {
        return canHeadDispatch;
    }

    public void setmHeadTitle(boolean headTitle) {
        this.headTitle = headTitle;
    }

    public boolean ismHeadTitle() {
        return headTitle;
    }

    public void setLinePaddingLeft(int padding) {
        linePaddingLeft = padding;
    }

    public int getLinePaddingLeft() {
        return linePaddingLeft;
    }

    public void setLinePaddingTop(int padding) {
        linePaddingTop = padding;
    }

    public int getLinePaddingTop() {
        return linePaddingTop;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof StickyGridHeadersSimpleAdapter ? new Sections((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(sections == null ? adapter : sections);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return super.performItemClick(view, sections == null ? position : sections.cells.get(position), id);
    }

    /** The grid's cells: an item's position, a header's (its section's first item) as -2 - position, -1 a blank. */
    class Sections extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter items;
        final ArrayList<Integer> cells = new ArrayList<Integer>();
        int columns;
        View last;   // the header or item the next blank cell is as high as

        Sections(StickyGridHeadersSimpleAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    columns = 0;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            if (columns != Math.max(1, getNumColumns())) {
                columns = Math.max(1, getNumColumns());
                cells.clear();
                for (int p = 0; p < items.getCount(); p++) {
                    if (p == 0 || items.getHeaderId(p) != items.getHeaderId(p - 1)) {
                        fill();
                        cells.add(-2 - p);
                        fill();
                    }
                    cells.add(p);
                }
            }
            return cells.size();
        }

        void fill() {
            while (cells.size() % columns != 0) {
                cells.add(-1);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = cells.get(position);
            if (p >= 0) {
                return last = items.getView(p, convertView, parent);
            }
            Cell cell = convertView == null ? new Cell(getContext()) : (Cell) convertView;
            cell.like = p == -1 ? last : null;
            if (p < -1) {
                View head = items.getHeaderView(-2 - p, cell.getChildAt(0), cell, false);
                if (head != cell.getChildAt(0)) {
                    cell.removeAllViews();
                    cell.addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                last = cell;
            }
            return cell;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = cells.get(position);
            return p >= 0 ? items.getItemViewType(p) : items.getViewTypeCount() + (p == -1 ? 0 : 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0 && items.isEnabled(cells.get(position));
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position) >= 0 ? items.getItem(cells.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return cells.get(position) >= 0 ? items.getItemId(cells.get(position)) : -1;
        }
    }

    /** A header row, as wide as the grid's inside, or a blank cell as high as the header or item before it. */
    class Cell extends FrameLayout {
        View like;

        Cell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (like != null) {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), like.getMeasuredHeight());
            } else {
                super.onMeasure(MeasureSpec.makeMeasureSpec(StickyGridHeadersGridView.this.getMeasuredWidth()
                        - StickyGridHeadersGridView.this.getPaddingLeft() - StickyGridHeadersGridView.this.getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }
}
