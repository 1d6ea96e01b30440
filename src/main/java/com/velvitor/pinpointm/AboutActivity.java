/*
 * Shows the app version and an underlined web-page label that opens the page in another app when
 * tapped.
 */
package com.velvitor.pinpointm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        TextView mVersion = (TextView)findViewById(R.id.helpVersion);
        // The version is a string literal here, not read from the package info.
        String ver = "1.7.2";
        mVersion.setText("Version: " + ver);

        TextView mWebPage = (TextView)findViewById(R.id.label_web_page);
        mWebPage.setText(Html.fromHtml("<u>www.locatorapp.example</u>"));
        mWebPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.locatorapp.example";
                // ACTION_VIEW with an http URI lets the system choose which installed app opens
                // the page. The label text and this URL are separate literals, so editing one
                // leaves the other unchanged.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }
}
