/*
 * Draws a copy of the current section's date header over the top of the list, so that date stays
 * visible while its cards scroll. On each frame it takes the first visible child, walks back to
 * that child's header row, inflates and measures a fresh header view, and draws it at the top.
 * When the next header row reaches the copy's bottom edge, the copy shifts up so the incoming
 * header pushes it off.
 */
package id.melsatec.absensi.ui.admin.absensi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.melsatec.absensi.R;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final AbsensiAdapter adapter;

    public StickyHeaderDecoration(AbsensiAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        // onDrawOver runs after the children are drawn, so the header lands on top of them.
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) return;

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) return;

        int headerPosition = getHeaderPositionForItem(topChildPosition);
        // Nothing is drawn when no header sits at or above the first visible item, for example
        // when the list does not start with a header.
        if (headerPosition < 0) return;

        View header = getHeaderView(parent, adapter.getHeaderTitle(headerPosition));
        fixLayoutSize(parent, header);

        int contactPoint = header.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        // A child that is being removed or changed has no adapter position.
        if (childInContact != null && parent.getChildAdapterPosition(childInContact) != RecyclerView.NO_POSITION
                && adapter.isHeader(parent.getChildAdapterPosition(childInContact))) {
            c.save();
            // Example: with a 40 px header and the next header row's top at 25 px, the copy is
            // drawn at -15 px, so its bottom meets the incoming row's top.
            c.translate(0, childInContact.getTop() - header.getHeight());
            header.draw(c);
            c.restore();
        } else {
            c.save();
            c.translate(0, 0);
            header.draw(c);
            c.restore();
        }
    }

    private int getHeaderPositionForItem(int itemPosition) {
        // Walks back from itemPosition to the nearest header row, so the cost grows with the
        // number of cards since that header.
        for (int i = itemPosition; i >= 0; i--) {
            if (adapter.isHeader(i)) return i;
        }
        return -1;
    }

    private View getHeaderView(RecyclerView parent, String title) {
        // Inflating against parent gives the view layout params, which fixLayoutSize reads, while
        // attachToRoot false keeps it out of the list.
        View header = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header_tanggal, parent, false);

        TextView tv = header.findViewById(R.id.tvTanggal);
        tv.setText(title);

        // 🔥 PASTIKAN WARNA PUTIH TOTAL (tidak transparan)
        header.setBackgroundColor(Color.WHITE);

        return header;
    }

    /**
     * The list never measures a detached view, so without this it would draw at zero size. Width
     * is bounded by the parent's width less its horizontal padding, height is unspecified so the
     * header takes its own height, and layout at the origin lets the canvas translation alone
     * place it.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        view.measure(
                ViewGroup.getChildMeasureSpec(widthSpec,
                        parent.getPaddingLeft() + parent.getPaddingRight(),
                        view.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(heightSpec,
                        parent.getPaddingTop() + parent.getPaddingBottom(),
                        view.getLayoutParams().height)
        );

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Bounds are inclusive, so a child whose top or bottom sits exactly on the contact
            // point counts; null means no child spans it.
            if (child.getTop() <= contactPoint && child.getBottom() >= contactPoint) {
                return child;
            }
        }
        return null;
    }
}
