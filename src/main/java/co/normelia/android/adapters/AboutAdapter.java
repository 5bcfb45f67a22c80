/*
 * Renders a mixed list of Pair and AboutHeaderItem objects for a RecyclerView with sticky headers.
 * Positions 0 to 2 always act as buttons: getItemViewType returns the position itself for them,
 * onCreateViewHolder gives them the button layout with extra spacing, and onBindViewHolder
 * attaches a click listener that reports the Pair's key. Later positions are Pair rows without a
 * click listener, or bold header rows. The same list is exposed through getAdapterData so the
 * sticky-header handler and the adapter see the same positions.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.models.AboutHeaderItem;
import co.normelia.android.models.Pair;
import co.normelia.android.pojos.OnItemClickListener;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.CustomViewHolder> implements StickyHeaderHandler {

  /**
   * View types 0, 1 and 2 are taken by the first three positions, so the row kinds start at 3 and
   * the two sets never collide.
   */
  private static final int PAIR   = 3;
  private static final int HEADER = 4;

  private Context context;
  private OnItemClickListener onItemClickListener;
  private List<Object> aboutItems;

  public AboutAdapter(Context context, List<Object> aboutItems) {
    this.context = context;
    this.aboutItems = aboutItems;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    if (viewType <= 2) {
      // The first three positions are buttons; the first and last of them get extra spacing
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_button, parent, false);
      // Converts dp to pixels for the current screen. At density 2.0, 16dp becomes 32 px and 56dp
      // becomes 112 px, and the int cast drops any fraction.
      int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());
      int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, context.getResources().getDisplayMetrics());
      if (viewType == 0) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        itemView.setLayoutParams(layoutParams);
      } else if (viewType == 2) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        itemView.setLayoutParams(layoutParams);
      }
    } else {
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about, parent, false);
    }
    return new CustomViewHolder(itemView);
  }

  @Override
  public int getItemViewType(int position) {
    // Giving each of the first three positions its own type keeps their holders separate, so the
    // margins and red text set for one are never recycled into another row. The items at those
    // positions must be Pair because onBindViewHolder casts them.
    if (position <= 2) {
      return position;
    } else if (aboutItems.get(position) instanceof Pair) {
      return PAIR;
    } else {
      return HEADER;
    }
  }

  @Override
  public void onBindViewHolder(CustomViewHolder holder, int position) {
    // Types 0 to 3 all hold a Pair. Only positions up to 2 get a click listener, and it passes the
    // Pair's key to the listener given to setOnItemClickListener.
    if (holder.getItemViewType() <= 3) {
      Pair item = (Pair) aboutItems.get(position);

      holder.keyTextView.setText(item.getKey());
      holder.valueTextView.setText(item.getValue());

      View.OnClickListener onClickListener = view -> onItemClickListener.onItemClicked(item.getKey());

      if (position <= 2) {
        holder.rootRelativeLayout.setOnClickListener(onClickListener);
        if (position == 2) {
          // Type 2 is used only at position 2, so this red text colour never carries over to
          // another row.
          holder.keyTextView.setTextColor(ContextCompat.getColor(context, R.color.pastelRed));
        }
      }
    } else {
      AboutHeaderItem header = (AboutHeaderItem) aboutItems.get(position);

      holder.keyTextView.setText(header.getTitle());
      // Keeps the current font family and only adds bold.
      holder.keyTextView.setTypeface(holder.keyTextView.getTypeface(), Typeface.BOLD);
    }
  }

  @Override
  public int getItemCount() {
    // A null list is shown as empty rather than failing.
    return aboutItems != null ? aboutItems.size() : 0;
  }

  @Override
  public List<?> getAdapterData() {
    // The sticky-header handler reads this exact list, so its positions match the ones the adapter
    // binds.
    return aboutItems;
  }

  /**
   * Both the button layout and the item layout are used with this holder, so each must provide the
   * ids that onBindViewHolder touches for its rows.
   */
  class CustomViewHolder extends RecyclerView.ViewHolder {

    TextView keyTextView, valueTextView;
    RelativeLayout rootRelativeLayout;

    CustomViewHolder(View itemView) {
      super(itemView);

      keyTextView = itemView.findViewById(R.id.key_text_view);
      valueTextView = itemView.findViewById(R.id.value_text_view);
      rootRelativeLayout = itemView.findViewById(R.id.root_relative_layout);
    }
  }
}
