package co.normelia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.FaqAdapter;
import co.normelia.android.constants.Keys;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.models.FaqItem;
import co.normelia.android.models.FaqItemKt;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The contact and help screen. Opened for help, it lists the FAQ feed (GET feeds/{channel}, kept
 * in NormeLiaApplication.faqData) followed by the Wi-Fi diagnostics and contact entries. Opened
 * from that contact entry, or after a Wi-Fi diagnostic (extra "technical.wifi.diagnostic"), it
 * shows how to reach support.
 */
public class ContactUsActivity extends BaseActivity {

    private static final String EXTRA_FROM_FAQ = "from_faq";
    /**
     * The feed channel that holds the FAQ.
     */
    static final String FAQ_CHANNEL = "faq";

    private RecyclerView faqRecyclerView;
    private boolean showContact;

    /**
     * @param fromFaq true when the help list was already seen (its contact entry): shows the
     *                contact options only; false shows the help list.
     */
    public static void start(Context context, boolean fromFaq) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra(EXTRA_FROM_FAQ, fromFaq);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean afterWifiDiagnostic = getIntent().hasExtra(Keys.SUPPORT_ROUTE_THIS);
        showContact = afterWifiDiagnostic || getIntent().getBooleanExtra(EXTRA_FROM_FAQ, false);

        if (showContact) {
            setContentView(R.layout.activity_contact_us);
            buildContact(afterWifiDiagnostic ? Keys.SUPPORT_ROUTE_THIS : Keys.SUPPORT_CONTACT_US);
        } else {
            setContentView(R.layout.activity_faq);
            faqRecyclerView = findViewById(R.id.faqRecyclerView);
            faqRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            faqRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_very_light));
        }
    }

    /**
     * The support route decides the texts and the email subject.
     */
    private void buildContact(String supportRoute) {
        boolean wifi = Keys.SUPPORT_ROUTE_THIS.equals(supportRoute);
        ((TextView) findViewById(R.id.contactTitleTextView)).setText(wifi ? R.string.contact_title_wifi : R.string.contact_title);
        ((TextView) findViewById(R.id.contactBodyTextView)).setText(wifi ? R.string.contact_body_wifi : R.string.contact_body);
        final String subject = getString(wifi ? R.string.contact_email_subject_wifi : R.string.contact_email_subject);

        findViewById(R.id.contactEmailButton).setOnClickListener(v -> {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_support_email)));
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(Intent.createChooser(email, getString(R.string.settings_contact_email)));
        });
        findViewById(R.id.contactPhoneButton).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_support_phone)))));
    }

    @Override
    protected void load() {
        if (showContact) return;
        if (NormeLiaApplication.getFaqData() != null) {
            showFaq(NormeLiaApplication.getFaqData());
            return;
        }
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getFaq(FAQ_CHANNEL, getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.code() == 401) {
                    handleUnauthorizedError();
                } else if (response.isSuccessful() && response.body() != null) {
                    NormeLiaApplication.setFaqData(response.body());
                    showFaq(response.body());
                } else {
                    ExtensionsKt.showErrorPopup(ContactUsActivity.this, R.string.error_get_faq, NetworkUtilsKt.parseErrorDetails(response), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(ContactUsActivity.this, R.string.error_no_internet, t, null);
            }
        });
    }

    /**
     * The feed's entries, then the injected Wi-Fi diagnostics and contact entries, which FaqAdapter
     * recognises by their titles.
     */
    private void showFaq(JsonObject faqData) {
        List<FaqItem> nodes = new ArrayList<>(FaqItemKt.parse(faqData).getContents());
        nodes.add(new FaqItem(getString(R.string.faq_injected_header_wifi), true));
        nodes.add(new FaqItem(getString(R.string.faq_injected_header_contact), false));
        faqRecyclerView.setAdapter(new FaqAdapter(this, nodes));
    }
}
