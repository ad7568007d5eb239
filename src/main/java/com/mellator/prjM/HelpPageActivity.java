/*
 * Displays one help page. The title and HTML arrive as intent extras from HelpActivity, the HTML
 * is rendered in a WebView on a black background, and the options menu offers the same contact
 * entry as the help list.
 */
package com.mellator.prjM;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.mellator.prjM.util.Utils;

public class HelpPageActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.helppage);
        this.setTitle(this.getIntent().getStringExtra("title"));

        WebView view = (WebView) super.findViewById(R.id.webview);
        String html = this.getIntent().getStringExtra("html");

        // The HTML string is passed directly as data, with no encoding named.
        view.loadData(html, "text/html", null);
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.contact:
                try
                {
                    // A failed version lookup is swallowed, so no email is started but the item is
                    // still reported as handled.
                    String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    startActivity(Utils.sendSupportEmail(versionName));
                }
                catch(PackageManager.NameNotFoundException e)
                {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
