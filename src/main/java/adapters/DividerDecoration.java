/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
}
