/*
 * Builds a sorted, letter-grouped list of countries and dial codes from a raw CSV resource, shows
 * it through the inner adapter, and narrows it as the user types. loadCountries fills mAllContacts
 * once in onCreate. mShowContacts is the list that the adapter, the group headers and the click
 * handler all read, and the search box refills it from mAllContacts through ContactFilter on each
 * edit. A tap on a row finishes the activity with that row's name and code as the result.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.common.Contact;
import com.tuya.smart.common.ContactComparator;
import com.tuya.smart.common.ContactFilter;
import com.tuya.smart.common.PinyinHelper;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Country / area-code picker for LoginActivity and RegisterActivity. The list comes from
 * res/raw/countries.csv ("name,code" per line), grouped by first letter and searchable by name,
 * initials or code. The choice returns as "countryName" and "countryNumber".
 */
public class CountryActivity extends BaseActivity {
    /**
     * Full list, filled and sorted once by loadCountries; the search filters from it and never
     * changes it.
     */
    private List<Contact> mAllContacts = new ArrayList<>();
    /**
     * What the list shows; adapter positions and click positions index this list, not
     * mAllContacts.
     */
    private List<Contact> mShowContacts = new ArrayList<>();
    private ContactFilter mContactFilter = new ContactFilter();
    private CountryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before mShowContacts is seeded on the next line, or the list would start empty
        // until the first search.
        loadCountries();
        mShowContacts.addAll(mAllContacts);
        ListView listView = (ListView) findViewById(R.id.country_list);
        mAdapter = new CountryAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a search, position 0 is the first match, so the row is looked up in the
                // filtered list.
                Contact contact = mShowContacts.get(position);
                Intent intent = new Intent();
                intent.putExtra("countryName", contact.countryName);
                intent.putExtra("countryNumber", contact.countryCode);
                setResult(LoginActivity.RESULT_CODE, intent);
                finish();
            }
        });
        ((EditText) findViewById(R.id.country_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The shown list is rebuilt from the full list on every edit, so deleting
                // characters widens the matches again; the query is trimmed first.
                mShowContacts.clear();
                mShowContacts.addAll(mContactFilter.filterContacts(s.toString().trim(), mAllContacts));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadCountries() {
        PinyinHelper helper = PinyinHelper.getInstance();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.countries), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // lastIndexOf keeps commas inside a name: "Name, With Comma,99" gives the name
                // "Name, With Comma" and the code "99".
                int comma = line.lastIndexOf(',');
                // Skips lines with no comma (-1), blank lines among them, and lines starting with
                // a comma (0), which would give an empty name.
                if (comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                Contact contact = new Contact(name, line.substring(comma + 1).trim(), name);
                // Sort letter, full pinyin and initials are stored on the contact here, before the
                // sort and the filter use them.
                contact.sortLetter = mContactFilter.getSortLetter(name);
                contact.details.fullPinyin = helper.getFullPinyin(name);
                contact.details.initials = helper.getInitials(name);
                mAllContacts.add(contact);
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the contacts read so far are kept and still sorted below.
            e.printStackTrace();
        }
        // Sorting puts each sort letter's contacts next to each other, which getView relies on to
        // head every group only once.
        Collections.sort(mAllContacts, new ContactComparator());
    }

    class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShowContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(CountryActivity.this, R.layout.country_item, null);
            }
            Contact contact = mShowContacts.get(position);
            TextView letter = (TextView) convertView.findViewById(R.id.country_letter);
            // The letter heads the first row of each group.
            boolean first = position == 0 || !mShowContacts.get(position - 1).sortLetter.equals(contact.sortLetter);
            // For example, rows with the letters A, A, B show the letter on rows 0 and 2 and hide
            // it on row 1; views are reused, so the visibility is set both ways every time.
            letter.setVisibility(first ? View.VISIBLE : View.GONE);
            letter.setText(contact.sortLetter);
            ((TextView) convertView.findViewById(R.id.country_name)).setText(contact.countryName);
            ((TextView) convertView.findViewById(R.id.country_code)).setText("+" + contact.countryCode);
            return convertView;
        }
    }
}
