/*
 * Item decoration that sets per-cell offsets in a grid so that every column gap is equal, with the
 * first row or the edges handled by includeEdge.
 */
package dalrazo.com.br.packdememes.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    //espaços iguais entre as colunas; com includeEdge também nas bordas
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Columns follow the adapter position, which assumes each item takes exactly one span.
        int coluna = position % spanCount;

        if (includeEdge) {
            // For spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1 gets 20
            // and 20, column 2 gets 10 and 30. Every gap and both edges then come to 30.
            outRect.left = spacing - coluna * spacing / spanCount;
            outRect.right = (coluna + 1) * spacing / spanCount;
            if (position < spanCount)
                outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // Without edges, for the same numbers: column 0 gets 0 and 20, column 1 gets 10 and
            // 10, column 2 gets 20 and 0. Gaps are 30 and the outer edges are 0.
            outRect.left = coluna * spacing / spanCount;
            outRect.right = spacing - (coluna + 1) * spacing / spanCount;
            if (position >= spanCount)
                outRect.top = spacing;
        }
    }
}
