/*
 * Main screen after login: a navigation drawer whose five items swap fragments into content_frame
 * or start NewMesActivity. The static fields are state shared with other screens. currentWB lets
 * LoginActivity reload the page that asked for a login. forumStep records how deep the forum
 * browse is, so Back climbs out one level at a time. isOutMes tells ShowMessage which box a
 * message came from. selectItem always resets forumStep to 0, so leaving the forum through the
 * drawer ends that walk.
 */
package com.pririnix.logotipo.cheat_master;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MyProfile extends AppCompatActivity {
    /** The WebView of the screen on show; LoginActivity reloads it after a login. */
    static WebView currentWB;
    /** 0 outside the forum, 1 on a category's forums, 2 on a forum's threads. */
    static int forumStep = 0;
    /** Tells ShowMessage to read the outbox's header and URL rather than the inbox's. */
    static boolean isOutMes = false;
    /** Loads a forum link in the WebView and hands any other link to an outside app, if one is installed. */
    static boolean openLink(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null
                && (host.equalsIgnoreCase("board.example") || host.toLowerCase().endsWith(".board.example"))) {
            view.loadUrl(url);
            return true;
        }
        // With no app for the URI the exception is swallowed, the link is dropped, and the WebView
        // stays on its page.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
        }
        // This always returns true, so the WebView never follows a link on its own; forum links
        // are loaded by the loadUrl call above.
        return true;
    }
    private final String[] items = { "Профиль", "Входящие", "Исходящие", "Новое сообщение", "Форум" };
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView menu = (ListView) findViewById(R.id.left_drawer);
        // Adapter positions equal the items indices, which selectItem's switch and title lookup
        // rely on.
        menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                selectItem(position);
                drawer.closeDrawers();
            }
        });
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs only on first creation. After a restore the fragment manager already holds the
        // shown fragment.
        if (savedInstanceState == null) selectItem(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after restore makes the drawer icon match the drawer's open or closed state.
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {
        forumStep = 0;
        Fragment fragment;
        switch (position) {
            case 0: fragment = new ContentMyProfile(); break;
            case 1: isOutMes = false; fragment = new ContentPM(); break;
            case 2: isOutMes = true; fragment = new ContentPMout(); break;
            // Item 3 opens an activity, not a fragment, and returns before the title is set, so
            // the title and fragment of the previous item stay.
            case 3: startActivity(new Intent(this, NewMesActivity.class)); return;
            // Position 4 shows the forum root.
            default: fragment = new ForumContent();
        }
        setTitle(items[position]);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back walks the forum depth. Step 2 (threads) rebuilds SectionContent at step 1, step 1
        // rebuilds ForumContent at step 0, and step 0 falls to the default, which closes the
        // activity.
        if (forumStep == 2) {
            forumStep = 1;
            showFragment(new SectionContent());
        } else if (forumStep == 1) {
            forumStep = 0;
            showFragment(new ForumContent());
        } else {
            super.onBackPressed();
        }
    }
}
