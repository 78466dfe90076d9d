/*
 * Draws a light grey divider under every row of a RecyclerView except the last. getItemOffsets
 * reserves a strip of the divider's height below each such row, and onDraw paints the divider into
 * that strip, so both must agree on which row is last through isLast.
 */
package adapters;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin grey line between the rows of a list, none after the last row.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Divider thickness in pixels: the screen density rounded, never below 1, so a density of 2.75
     * gives 3 and a density of 0.4 gives 1 rather than 0.
     */
    private final int height = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
    private final Paint paint = new Paint();

    public DividerDecoration() {
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row gets no offset, so the list ends without an empty strip below it.
        if (!isLast(view, parent, state)) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent, state)) {
                // The divider starts at the child's bottom edge, inside the gap that
                // getItemOffsets reserved.
                int top = child.getBottom();
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + height, paint);
            }
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the row's adapter position with the index of the last item in the current
        // state.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
