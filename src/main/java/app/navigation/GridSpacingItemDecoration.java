package app.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every column the same total horizontal inset. spanCount must be nonzero, since zero throws
 * ArithmeticException at the modulo.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
  public int spanCount;
  public int spacing;
  public boolean includeEdge;

  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(
      android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column

    if (includeEdge) {
      // With spanCount 3 and spacing 30, left/right come out as 30/10, 20/20 and 10/30, so each
      // gap between neighbours sums to 30. Integer division truncates.
      outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
      outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
      if (position < spanCount) { // top edge
        outRect.top = spacing;
      }
      outRect.bottom = spacing; // item bottom
    } else {
      // Same example without edges gives 0/20, 10/10 and 20/0, so the outer edges stay flush.
      outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
      outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
      if (position >= spanCount) {
        outRect.top = spacing; // item top
      }
    }
  }
}
