package co.normelia.android.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.adapters.FaqAdapter;
import co.normelia.android.constants.Keys;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.models.FaqItem;

/**
 * Shows one FAQ entry, passed as {@link Keys#FAQ_ITEM}: its title, its body (an HTML text, or a
 * page to embed when isEmbeddableUrl) and, for a section, the list of its entries.
 */
public class AnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        FaqItem faqItem = getIntent().getParcelableExtra(Keys.FAQ_ITEM);

        ((TextView) findViewById(R.id.answerTitleTextView)).setText(faqItem.getTitle());

        TextView bodyTextView = findViewById(R.id.answerBodyTextView);
        WebView webView = findViewById(R.id.answerWebView);
        if (faqItem.isEmbeddableUrl()) {
            bodyTextView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(faqItem.getBody());
        } else if (!TextUtils.isEmpty(faqItem.getBody())) {
            bodyTextView.setText(Html.fromHtml(faqItem.getBody()));
            bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            bodyTextView.setVisibility(View.GONE);
        }

        if (!faqItem.getContents().isEmpty()) {
            RecyclerView contentsRecyclerView = findViewById(R.id.answerContentsRecyclerView);
            contentsRecyclerView.setVisibility(View.VISIBLE);
            contentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            contentsRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_very_light));
            contentsRecyclerView.setAdapter(new FaqAdapter(this, faqItem.getContents()));
        }
    }
}
