/*
 * A screen base that reacts to connection changes by showing or hiding a banner. noInternet fills
 * the bound banner views with the no-connection text, the wifi icon and a red background, then
 * expands the banner. internetConnected collapses it and calls load. load does nothing here, so a
 * subclass that overrides load refreshes its content when the connection returns.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import co.normelia.android.R;
import co.normelia.android.components.FontIconTextView;

public class ConnectedActivity extends BaseActivity {
    Context context;

    @Bind(R.id.actionableRelativeLayout) RelativeLayout actionableRelativeLayout;
    @Bind(R.id.actionableImageView) ImageView actionableImageView;
    @Bind(R.id.actionableTextView) TextView actionableTextView;
    @Bind(R.id.actionableChevronTextView) FontIconTextView actionableChevronTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context for the drawable and color lookups in noInternet.
        this.context = this;
    }

    @Override
    protected void load() {}

    @Override
    protected void noInternet() {
        actionableTextView.setText(R.string.no_connection_text);
        actionableImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wifi_icon));
        actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pastelRed));
        actionableRelativeLayout.bringToFront();
        actionableChevronTextView.setVisibility(View.INVISIBLE);

        // Expanding only when the banner is not already on screen means a repeated no-internet
        // signal does not run expand again on a visible banner.
        if (!actionableRelativeLayout.isShown())
            expand(actionableRelativeLayout);
    }

    @Override
    protected void internetConnected() {
        collapse(actionableRelativeLayout);
        load();
    }
}
