/*
 * Section title row: configure shows the string and gives every section except the one at position
 * 0 a top margin, separating it from the rows above.
 */
package co.normelia.android.viewHolders;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import co.normelia.android.R;

public class ViewHolderSection extends CustomViewHolder {

    public @Bind(R.id.nameTextView) TextView nameTextView;
    public @Bind(R.id.sectionRelativeLayout) RelativeLayout sectionRelativeLayout;

    public ViewHolderSection(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void configure(Object data, int position) {

        String section = (String) data;

        nameTextView.setText(section);

        // Both branches write the margin because holders are recycled: a holder reused at position
        // 0 must lose the 15dp gap it had at another position.
        if(position != 0) {

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) sectionRelativeLayout.getLayoutParams();
            // Converts 15dp to pixels and truncates the result; at density 2.0 this gives 30 px,
            // and at 1.5 it gives 22 (22.5 truncated).
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    context.getResources().getDisplayMetrics());
            layoutParams.topMargin = marginTop;
        } else {

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) sectionRelativeLayout.getLayoutParams();
            layoutParams.topMargin = 0;
        }

    }
}
