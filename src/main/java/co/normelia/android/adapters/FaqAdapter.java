/*
 * Feeds a RecyclerView with FAQ rows built from a list of FaqItem and routes each tap by the row's
 * title. onCreateViewHolder inflates one row layout and wraps it in FaqViewHolder.
 * onBindViewHolder writes the title and picks a click action by comparing the title with two
 * header strings read from resources in the constructor. A match opens the Wi-Fi diagnostics
 * screen or the contact screen; any other non-null title opens AnswerActivity with the item as an
 * extra under Keys.FAQ_ITEM.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.activities.AnswerActivity;
import co.normelia.android.activities.ContactUsActivity;
import co.normelia.android.activities.WifiDiagnosticsMainActivity;
import co.normelia.android.constants.Keys;
import co.normelia.android.models.FaqItem;

import java.util.List;

/**
 * Manage the elements of the FAQ list.
 */
public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FaqItem> nodes;
    private Context context;
    private final String wifiTitle;
    private final String contactUsTitle;

    public FaqAdapter(Context context, List<FaqItem> nodes) {
        this.context = context;
        this.nodes = nodes;
        // The header strings are resolved once, and titles are matched by exact equality. A row
        // gets the Wi-Fi or contact action only if its title equals the resource text for the
        // current configuration.
        wifiTitle = context.getString(R.string.faq_injected_header_wifi);
        contactUsTitle = context.getString(R.string.faq_injected_header_contact);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_faq, parent, false);
        return new FaqViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FaqItem faqItem = nodes.get(position);
        FaqViewHolder faqHolder = (FaqViewHolder) holder;
        String title = faqItem.getTitle();
        faqHolder.title.setText(title);

        // A null title gets no listener of its own, so a recycled row keeps whatever listener it
        // was last bound with.
        if (title != null) {
            if (title.equals(wifiTitle)) {
                faqHolder.layout.setOnClickListener(v -> {
                    Intent intent = new Intent(context, WifiDiagnosticsMainActivity.class);
                    // Android requires this flag when startActivity is called on a context that is
                    // not an Activity, and the constructor accepts any Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                });
            } else if (title.equals(contactUsTitle)) {
                faqHolder.layout.setOnClickListener(v -> ContactUsActivity.start(context, true));
            } else {
                faqHolder.layout.setOnClickListener(v -> {
                    Intent intent = new Intent(context, AnswerActivity.class);

                    intent.putExtra(Keys.FAQ_ITEM, nodes.get(position));
                    context.startActivity(intent);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }


    class FaqViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView title;

        FaqViewHolder(View pV) {
            super(pV);

            layout = pV.findViewById(R.id.faqRelativeLayout);
            title = pV.findViewById(R.id.faq_title);
        }
    }

}
