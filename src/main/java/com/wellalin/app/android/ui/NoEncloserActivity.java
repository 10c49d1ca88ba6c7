/*
 * Shows one feed entry without media: its title and its HTML description, taken from the "KEY"
 * extra. "Read more" opens ReadLinkActivity with the same entry, and the back label closes the
 * screen.
 */
package com.wellalin.app.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Entry;

public class NoEncloserActivity extends FragmentActivity implements View.OnClickListener {
    protected TextView titleView;
    private Entry entry;
    private TextView readMoreView;
    private TextView descView;
    private TextView backView;

    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    public void bindViews() {
        titleView = (TextView) findViewById(R.id.ab_title);
        descView = (TextView) findViewById(R.id.tvDecs);
        readMoreView = (TextView) findViewById(R.id.tvReadMore);
        readMoreView.setOnClickListener(this);

        backView = (TextView) findViewById(R.id.action_left);
        backView.setVisibility(View.VISIBLE);
        backView.setText(getString(R.string.back_action));
        backView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the bound fields.
        if (v == backView)
            finish();
        if (v == readMoreView) {
            Intent mIntent = new Intent(NoEncloserActivity.this, ReadLinkActivity.class);
            // Passes the entry under the same "KEY" extra that ReadLinkActivity reads.
            mIntent.putExtra("KEY", entry);
            startActivity(mIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_enclose);
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            entry = (Entry) extras.getSerializable("KEY");
        }
        // Html.fromHtml turns the description markup into styled text for the TextView.
        descView.setText(Html.fromHtml(entry.getDescrptionContent()));

        // The title falls back to an empty string when no entry was found.
        titleView.setText(entry != null ? entry.getTitle() : "");
    }
}
