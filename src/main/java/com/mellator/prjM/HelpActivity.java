/*
 * Lists help categories from a string-array resource. Tapping one opens the help page activity
 * with the matching HTML string and a title built from the help label and the tapped item. The
 * options menu offers a contact entry that builds a support email carrying the app's version name.
 */
package com.mellator.prjM;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellator.prjM.util.Utils;

public class HelpActivity extends ListActivity
{
    private void launchHelpPage(String listItem, String html)
    {
        // The "html" and "title" extras are the keys HelpPageActivity reads in its onCreate.
        Intent i = new Intent(this, HelpPageActivity.class);
        i.putExtra("html", html);
        i.putExtra("title", getResources().getString(R.string.help) + " - " + listItem);
        startActivity(i);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.help);

        ListView listView = (ListView) super.findViewById(android.R.id.list);

        // The order of this array must match the position cases in onListItemClick, or labels and
        // pages will not line up.
        String[] categories = super.getResources().getStringArray(R.array.help_categories);
        ListAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categories);
        listView.setAdapter(adapter);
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
                    // If the app's own package cannot be looked up, the exception is swallowed and
                    // no email is started, but the item is still reported as handled.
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

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        super.onListItemClick(list, view, position, id);

        // The tapped label becomes part of the page title.
        String listItem = (String) list.getItemAtPosition(position);

        // Positions 0 to 5 each pick their own page. Any other position, for example a seventh
        // category, falls back to the navigation page.
        switch(position)
        {
            case 0:
                launchHelpPage(listItem, getResources().getString(R.string.help_navigation));
                break;
            case 1:
                launchHelpPage(listItem, getResources().getString(R.string.help_graphics));
                break;
            case 2:
                launchHelpPage(listItem, getResources().getString(R.string.help_audio));
                break;
            case 3:
                launchHelpPage(listItem, getResources().getString(R.string.help_music_controls));
                break;
            case 4:
                launchHelpPage(listItem, getResources().getString(R.string.help_wallpaper));
                break;
            case 5:
                launchHelpPage(listItem, getResources().getString(R.string.help_about_projectM));
                break;
            default:
                launchHelpPage(listItem, getResources().getString(R.string.help_navigation));
                break;
        }
    }

}
