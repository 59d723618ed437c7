/*
 * onCreate binds the title, empty-note and list views and gives them their fonts and Persian
 * texts. Each onResume sets Havashenas.runningCounter to 0 and calls showList, which reads the
 * messages from DatabaseClass and puts in a new MessageAdapter. Back finishes with RESULT_OK and
 * an empty Intent.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The message centre: the stored text notifications, newest first, unread ones marked.
 * MessageAdapter opens a tapped one in NotifContentActivity and marks it read.
 */
public class MessagesActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    TextView txt_title;
    TextView txt_empty;
    ListView list_message;
    public MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_empty = (TextView) findViewById(R.id.txt_empty);
        list_message = (ListView) findViewById(R.id.list_message);

        txt_title.setText("مرکز پیام");
        txt_title.setTypeface(facebold);
        txt_empty.setTypeface(face);
        txt_empty.setText("پیامی وجود ندارد");
    }

    /**
     * Rebuilt on every return to the screen, so a message read meanwhile shows as read.
     */
    public void showList() {
        // The list is read anew from the database on every call. The empty note is shown only when
        // this list has no entries, and is hidden otherwise so it does not sit over the list.
        ArrayList<String> notifs = new DatabaseClass().getNotifs(this);
        adapter = new MessageAdapter(MessagesActivity.this, R.layout.message_item_list, notifs);
        list_message.setAdapter(adapter);
        txt_empty.setVisibility(notifs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with no extras, whatever was done on the screen.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set to 0 on every return to this screen, as OfflineActivity also does.
        Havashenas.runningCounter = 0;
        showList();
    }
}
