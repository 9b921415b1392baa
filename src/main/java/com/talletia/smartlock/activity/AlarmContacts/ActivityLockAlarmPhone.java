/*
 * Builds the form in onCreate, fills the contact list once from the address book, and copies a
 * tapped row into the two fields. save() checks the number, adds the country prefix, compares the
 * result with the LockHelpFriend entries of the "data" extra, and returns it with RESULT_OK. The
 * up arrow closes the screen with no result set, so the caller gets RESULT_CANCELED.
 */
package com.talletia.smartlock.activity.AlarmContacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

/**
 * Adds one help contact of a duress alarm: type a name and number, or pick one from the phone's
 * address book (sorted by letter). The contact goes back as the "name" and "number" extras, the number
 * with its "0086" prefix; an empty number, or one already among the contacts passed in as "data", is
 * refused with a toast.
 */
public class ActivityLockAlarmPhone extends HomecareActivity {
    public Toolbar toolbar;
    public EditText nameEdit;
    public EditText numberEdit;
    public ListView contactList;
    /**
     * Filled once, before the adapter is set. Rows map to it by position, so list order and member
     * order must stay the same.
     */
    public final List<GroupMemberBean> members = new ArrayList<GroupMemberBean>();

    public ActivityLockAlarmPhone() {
        super(R.string.null_tilte, ActivityLockAlarmPhone.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_alarm_phone);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        // The toolbar shows a back arrow and no title, and onOptionsItemSelected handles the arrow
        // as android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        nameEdit = (EditText) findViewById(R.id.alarm_phone_name);
        numberEdit = (EditText) findViewById(R.id.alarm_phone_number);
        contactList = (ListView) findViewById(R.id.alarm_phone_contacts);
        // Contacts are loaded before the adapter is made, so the list is complete when first
        // shown. Without the permission the list stays empty, and this screen does not ask for it.
        loadContacts();
        contactList.setAdapter(new SortGroupMemberAdapter(this, members));
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only fills the fields. Nothing is returned until the save button is
                // pressed.
                nameEdit.setText(members.get(position).getName());
                numberEdit.setText(members.get(position).getPhone());
            }
        });
        findViewById(R.id.alarm_phone_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The address book's contacts with a number, when the app may read them. */
    private void loadContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This URI gives one row per phone number, so a contact with two numbers appears twice.
        // The query runs on the main thread.
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // The column indexes follow the projection: 0 is DISPLAY_NAME and 1 is NUMBER.
                String number = c.getString(1);
                if (!TextUtils.isEmpty(number)) {
                    // Spaces and dashes are stripped, so "12 34-56" is stored as "123456".
                    members.add(new GroupMemberBean(c.getString(0), number.replace(" ", "").replace("-", "")));
                }
            }
            c.close();
        }
        // Collections.sort is stable, so members with equal sort letters keep the query's order.
        Collections.sort(members, new Comparator<GroupMemberBean>() {
            @Override
            public int compare(GroupMemberBean a, GroupMemberBean b) {
                // Each member's sort letters must be non-null here for compareTo to work.
                return a.getSortLetters().compareTo(b.getSortLetters());
            }
        });
    }

    private void save() {
        // Both fields are trimmed, so a number of only spaces counts as empty.
        String number = numberEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, R.string.smartlock_alarm_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Contacts are kept, shown and sent with the "0086" country prefix (OssxRequest's rule)
        String full = number.startsWith("0086") ? number : "0086" + number;
        // When "data" is absent or is not a List, no duplicate check runs and any non-empty number
        // is accepted.
        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof List) {
            for (Object o : (List<?>) data) {
                // The check uses the prefixed form, so a typed "123" matches a stored "0086123".
                // Entries of any other type are skipped.
                if (o instanceof LockHelpFriend && full.equals(((LockHelpFriend) o).getNumber())) {
                    Toast.makeText(this, R.string.smartlock_alarm_phone_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        Intent result = new Intent();
        // An empty name falls back to the number as typed, without the prefix.
        result.putExtra("name", TextUtils.isEmpty(name) ? number : name);
        result.putExtra("number", full);
        // This is the only place a result is set, so "name" and "number" always come back
        // together.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing here sets no result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
