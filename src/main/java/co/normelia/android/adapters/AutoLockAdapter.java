/*
 * Shows the options of a form's first sub-form as a selectable auto-lock list for a gate. The
 * current choice is the option whose value equals that sub-form's value; it is marked with the
 * image and bold text. Rows are clickable and styled in two greys only when the gate's reported
 * state says locked is true. Otherwise every row uses the light grey and clicks are removed. The
 * OnAutoLockClickListener receives the tapped OptionsItem.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.models.Form;
import co.normelia.android.models.Gate;
import co.normelia.android.models.OptionsItem;
import co.normelia.android.pojos.OnAutoLockClickListener;

import java.util.ArrayList;

public class AutoLockAdapter extends RecyclerView.Adapter<AutoLockAdapter.CustomViewHolder> {

  private OnAutoLockClickListener onAutoLockClickListener;
  private Gate gate;
  private Form form;
  private ArrayList<OptionsItem> options;
  private Context context;

  public AutoLockAdapter(Context context, Gate gate, Form form) {
    this.gate = gate;
    this.form = form;
    // The constructor reads the first sub-form, so getForms() must hold at least one entry.
    this.options = form.getForms().get(0).getOptions();
    this.context = context;
  }

  public void setOnAutoLockClickListener(OnAutoLockClickListener onAutoLockClickListener) {
    this.onAutoLockClickListener = onAutoLockClickListener;
  }

  @Override
  public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_lock, null);
    return new CustomViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(CustomViewHolder holder, int position) {
    OptionsItem item = options.get(position);

    // Each step guards the next against null. The final Boolean is unboxed only when present, so a
    // missing reported state or a null locked value both take the disabled branch.
    if ((gate.getState().getReported() != null) && (gate.getState().getReported().getLocked() != null) && (gate.getState().getReported().getLocked())) {
      // The selected row is found by value equality with the sub-form's current value, and a null
      // option value would throw here.
      if (item.getValue().equals(form.getForms().get(0).getValue())) {
        holder.autoLockImageView.setVisibility(View.VISIBLE);
        holder.autoLockTextView.setTextColor(ContextCompat.getColor(context, R.color.newGray));
        holder.autoLockTextView.setTypeface(holder.autoLockTextView.getTypeface(), Typeface.BOLD);
      } else {
        holder.autoLockImageView.setVisibility(View.INVISIBLE);
        holder.autoLockTextView.setTextColor(ContextCompat.getColor(context, R.color.newGrayAlternate));
        holder.autoLockTextView.setTypeface(holder.autoLockTextView.getTypeface(), Typeface.NORMAL);
      }

      View.OnClickListener onClickListener = view -> onAutoLockClickListener.onClick(item);
      // The item is captured per bind, so a tap reports the option currently shown in this holder.
      holder.itemView.setOnClickListener(onClickListener);
    } else {
      if (item.getValue().equals(form.getForms().get(0).getValue())) {
        holder.autoLockImageView.setVisibility(View.VISIBLE);
        holder.autoLockTextView.setTextColor(ContextCompat.getColor(context, R.color.newGrayLight));
        holder.autoLockTextView.setTypeface(holder.autoLockTextView.getTypeface(), Typeface.BOLD);
      } else {
        holder.autoLockImageView.setVisibility(View.INVISIBLE);
        // Both selected and unselected rows get the same light colour here; only the image and the
        // bold weight still mark the current choice.
        holder.autoLockTextView.setTextColor(ContextCompat.getColor(context, R.color.newGrayLight));
        holder.autoLockTextView.setTypeface(holder.autoLockTextView.getTypeface(), Typeface.NORMAL);
      }

      // Clearing the listener stops a holder reused from the locked state from staying clickable.
      holder.itemView.setOnClickListener(null);
    }

    holder.autoLockTextView.setText(item.getTitle());
  }

  @Override
  public int getItemCount() {
    // No options count as an empty list.
    return options != null ? options.size() : 0;
  }

  class CustomViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout autoLockRelativeLayout;
    ImageView autoLockImageView;
    TextView autoLockTextView;

    CustomViewHolder(View itemView) {
      super(itemView);

      autoLockRelativeLayout = itemView.findViewById(R.id.autoLockRelativeLayout);
      autoLockImageView = itemView.findViewById(R.id.autoLockImageView);
      autoLockTextView = itemView.findViewById(R.id.autoLockTextView);
    }
  }
}
