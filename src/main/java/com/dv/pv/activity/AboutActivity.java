/*
 * Runs the about screen. onCreate sets a fixed theme and the layout, then setupViews shows the
 * running version, underlines the link labels and registers the activity as their click listener.
 * onClick routes each tapped view by its id to a helper. Each helper builds an implicit intent
 * (send, sendto or view) and starts it, and shows a toast or prints the stack trace when no
 * installed app can handle it. The invite rows stay visible only for two store codes.
 */
package com.dv.pv.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.saveit.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds an email invite. The message/rfc822 type limits the chooser to email-capable apps,
     * and the body is the invite message followed directly by the web link, with no separator
     * between them.
     */
    private void inviteByEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        String text = getString(R.string.invite_message) + getString(R.string.web_link);

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // createChooser shows the picker on every call. When no app matches,
            // ActivityNotFoundException is caught and turned into a short toast.
            startActivity(Intent.createChooser(intent, getString(R.string.invite_using_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Could not launch email composer", Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        String link = getString(R.string.market_link);
        // The market link resource is a prefix, and the package name is appended directly to it,
        // so the resource must end exactly where the package id belongs.
        Uri uri = Uri.parse(link + this.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto: URI so only email apps respond. The subject carries the
     * app name, the version when it can be found and the store name. The body is pre-filled with
     * the device model and brand and with the Android release and SDK level.
     */
    private void sendFeedbackEmail() {
        Uri uri = Uri.parse("mailto:" + getString(R.string.email_contact));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        // Starts empty, so if the package lookup fails the subject falls back to app name + " : "
        // + store name.
        String version = "";
        try {
            String runningVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionText = (TextView) findViewById(R.id.version);
            // The leading space lets this text follow the app name in the subject. For versionName
            // "1.2" it becomes " <version label> 1.2". It also rewrites the on-screen version view
            // as a side effect.
            version = " " + getString(R.string.version) + " " + runningVersion;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + version + " : " + getString(R.string.store_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Model: " + android.os.Build.MODEL + '/' + android.os.Build.BRAND + " \nAndroid Version: " + android.os.Build.VERSION.RELEASE + '/' + android.os.Build.VERSION.SDK_INT + "\n\n");
        try {
            startActivity(Intent.createChooser(intent, getText(R.string.email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Could not launch email composer", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rate_us:
                rateApp();
                break;
            case R.id.feedback:
                sendFeedbackEmail();
                break;
            case R.id.company:
                // Opens the developer site in a viewer. If no app can show it, the failure is only
                // printed and the user sees nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_site)));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.invite_email:
                inviteByEmail();
                break;
            case R.id.invite_sms:
                inviteBySms();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, so the inflated layout picks up
        // this theme.
        this.setTheme(R.style.Theme_Green);
        setContentView(R.layout.about);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow closes the screen. The item is still passed on to super.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setContentView, because every findViewById here expects the about layout.
     * Each link label keeps its resource text, wrapped in underline tags through Html.fromHtml.
     */
    void setupViews() {
        String store_code = getString(R.string.store_code);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionText = (TextView) findViewById(R.id.version);
            versionText.setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView feedbackView = (TextView) findViewById(R.id.feedback);
        feedbackView.setText(Html.fromHtml("<u>" + feedbackView.getText().toString() + "</u>"));
        feedbackView.setOnClickListener(this);
        TextView rateusView = (TextView) findViewById(R.id.rate_us);
        String text = rateusView.getText().toString();
        // An empty rate-us label hides the view (GONE). It is still wrapped and given a listener,
        // but a gone view cannot be tapped.
        if (TextUtils.isEmpty(rateusView.getText())) {
            rateusView.setVisibility(View.GONE);
        }
        rateusView.setText(Html.fromHtml("<u> " + text + " </u>"));
        rateusView.setOnClickListener(this);

        TextView companyView = (TextView) findViewById(R.id.company);
        companyView.setText(Html.fromHtml("<u>" + companyView.getText().toString() + "</u>"));
        companyView.setOnClickListener(this);

        // For any store code other than "gp" or "am", both invite views become INVISIBLE, so they
        // keep their layout space but cannot be seen.
        if (!store_code.equals("gp") && !store_code.equals("am")) {
            View view = findViewById(R.id.invite_friends);
            view.setVisibility(View.INVISIBLE);
            view = findViewById(R.id.invite_friends_options);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The sms: URI has no recipient, so the user picks one in the messaging app. The text goes in
     * the "sms_body" extra, and unlike the email invite a space separates the message from the
     * link.
     */
    void inviteBySms() {
        String text = getString(R.string.invite_sms) + " " + getString(R.string.web_link);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", text);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't launch the messaging app", Toast.LENGTH_SHORT).show();
        }
    }
}
