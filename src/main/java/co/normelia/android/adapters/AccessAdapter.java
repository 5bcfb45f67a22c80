/*
 * Renders a list of Tenant and AccessHeaderItem objects as access rows and section headers, with
 * sticky headers read from the same list. getItemViewType picks the kind by instanceof,
 * onCreateViewHolder picks the matching layout and holder, and onBindViewHolder casts the item to
 * that kind. A tenant row shows a key icon based on isPinAcknowledged, an avatar, the name, an
 * optional number and an access-type label. Tapping the row passes that Tenant to the
 * OnAccessClickListener.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.constants.Keys;
import co.normelia.android.models.AccessHeaderItem;
import co.normelia.android.models.Tenant;
import co.normelia.android.pojos.OnAccessClickListener;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

  private OnAccessClickListener onAccessClickListener;
  private Context context;
  private List<Object> accessItems;

  public AccessAdapter(Context context, List<Object> accessItems) {
    this.context = context;
    this.accessItems = accessItems;
  }


  public void setOnAccessClickListener(OnAccessClickListener onAccessClickListener) {
    this.onAccessClickListener = onAccessClickListener;
  }

  @Override
  public List<?> getAdapterData() {
    return accessItems;
  }

  /**
   * Anything that is not a Tenant is treated as a header, and onBindViewHolder then casts it to
   * AccessHeaderItem.
   */
  @Override
  public int getItemViewType(int position) {
    Object obj = accessItems.get(position);
    if(obj instanceof Tenant)
    {
      return Keys.ACCESS_TENANT;
    } else return Keys.ACCESS_HEADER;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Object obj = accessItems.get(position);
    if(getItemViewType(position) == Keys.ACCESS_TENANT)
    {
      Tenant t = (Tenant) obj;
      TenantViewHolder tenantViewHolder = (TenantViewHolder) holder;

      // Both branches set an icon, so a recycled holder never keeps the previous tenant's key
      // state.
      if(t.isPinAcknowledged())
      {
        tenantViewHolder.accessAvatarPermissionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.key_acknowledged));
      } else
      {
        tenantViewHolder.accessAvatarPermissionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.key_pending));
      }

      // With a URL, the avatar is loaded circle-cropped and Glide keeps the transformed result in
      // its disk cache. Without one, the default avatar is loaded with no crop. Each call to into
      // replaces any earlier request on that image view, so a slow load for a recycled row cannot
      // land on the new tenant.
      if(t.getMobile() != null && !TextUtils.isEmpty(t.getMobile().getAvatarUrl()))
      {
        Glide.with(context)
          .load(t.getMobile().getAvatarUrl())
          .apply(new RequestOptions()
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .circleCrop())
          .into(tenantViewHolder.accessAvatarImageView);
      } else
      {
        Glide.with(context)
          .load(R.drawable.default_avatar)
          .into(tenantViewHolder.accessAvatarImageView);
      }

      // An empty or null name clears the text, so the previous tenant's name is not left on a
      // reused row.
      if(!TextUtils.isEmpty(t.getName()))
      {
        tenantViewHolder.accessName.setText(t.getName());
      } else tenantViewHolder.accessName.setText(null);

      if((t.getMobile() != null) && !TextUtils.isEmpty(t.getMobile().getNumber()))
      {
        tenantViewHolder.accessNumber.setText(t.getMobile().getNumber());
        tenantViewHolder.accessNumber.setVisibility(View.VISIBLE);
      } else {
        // GONE removes the number's space from the layout, unlike INVISIBLE.
        tenantViewHolder.accessNumber.setVisibility(View.GONE);
        tenantViewHolder.accessNumber.setText(null);
      }

      if(t.getEvent() != null)
      {
        // The order of checks matters. A recurrence with a frequency wins, so an event with a
        // frequency and an end shows as scheduled. An event with an end and a recurrence lacking a
        // frequency shows as temporary. An event with neither shows as permanent.
        if((t.getEvent().getRecurrence() != null) && (t.getEvent().getRecurrence()).getFrequency() != null)
        {
          tenantViewHolder.accessDescription.setText(R.string.access_type_scheduled);
        } else if(t.getEvent().getEndsAt() != null)
        {
          tenantViewHolder.accessDescription.setText(R.string.access_type_temporary);
        } else {
          tenantViewHolder.accessDescription.setText(R.string.access_type_permanent);
        }
      } else tenantViewHolder.accessDescription.setText(null);

      // The listener is replaced on every bind and captures this row's Tenant, so a tap always
      // reports the item currently shown.
      View.OnClickListener listener = view -> onAccessClickListener.onAccessClick(t);
      tenantViewHolder.accessRelativeLayout.setOnClickListener(listener);
    }else{
      AccessHeaderItem item = (AccessHeaderItem) obj;
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

      if(item.getTitle() != null)
        headerViewHolder.accessTitleTextView.setText(item.getTitle());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh;
    // The view type from getItemViewType decides both the layout and the holder class that
    // onBindViewHolder later casts to.
    if(viewType == Keys.ACCESS_TENANT)
    {
      View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_tenant, null);
      vh = new TenantViewHolder(v);
    } else
    {
      View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_access_header, null);
      vh = new HeaderViewHolder(v);
    }

    return vh;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return accessItems != null ? accessItems.size() : 0;
  }

  class TenantViewHolder extends RecyclerView.ViewHolder {
    protected RelativeLayout accessRelativeLayout;
    protected TextView accessName, accessNumber, accessDescription;
    protected ImageView  accessAvatarImageView, accessAvatarPermissionImageView;

    public TenantViewHolder(View itemView) {
      super(itemView);

      accessRelativeLayout = itemView.findViewById(R.id.accessRelativeLayout);
      accessName = itemView.findViewById(R.id.accessName);
      accessNumber = itemView.findViewById(R.id.accessNumber);
      accessDescription = itemView.findViewById(R.id.accessDescription);
      accessAvatarImageView = itemView.findViewById(R.id.accessAvatarImageView);
      accessAvatarPermissionImageView = itemView.findViewById(R.id.accessAvatarPermissionImageView);
    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {
    protected TextView accessTitleTextView;

    public HeaderViewHolder(View itemView) {
      super(itemView);

      accessTitleTextView = itemView.findViewById(R.id.accessTitleTextView);
    }
  }
}
