/*
 * Lets the user pick one or several positions from a list fetched from the server, and returns the
 * picks as JSON. onCreate reads the preselected positions (JSON extra "SelectedPositionList") and
 * the single-select flag from the intent, and then setupList builds the list and schedules
 * loadPositions. Fetched items already present in the preselection are marked selected, added to
 * positions, sorted by description and grouped under sticky first-letter headers. Ticking or
 * unticking a row adds it to or removes it from selectedPositions, which the done action returns
 * under "PositionList". The search action swaps the adapter's items for a filtered copy of
 * positions.
 */
package com.solrabex.eba.ui.general.positions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.PositionRepository;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.restApi.models.AllPositionsItem;
import com.solrabex.eba.restApi.models.PositionItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import androidx.core.view.MenuItemCompat;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PositionSelectActivity extends BaseActivity {

    private UltimateRecyclerView listView;

    private PositionAdapter adapter;
    /**
     * Master list of fetched positions. The adapter starts out holding this same list, a search
     * gives it a filtered copy, and clearPositions points it back.
     */
    private final List<PositionItem> positions = new ArrayList<>();
    /**
     * Shared result intent; done puts the selection in it, while back returns it as a cancel.
     */
    Intent resultIntent = new Intent();

    /**
     * Read from the "IsSingleSelect" extra; when true, each toggle clears all earlier selections
     * first.
     */
    private boolean singleSelect = false;

    /**
     * Matches by id rather than identity, because preselected items come from JSON and are
     * separate objects. selectedPositions is null when the extra is absent, since Gson returns
     * null for null input, and that case is checked here.
     */
    private boolean isPreselected(PositionItem item){
        if (selectedPositions != null) {
            for (PositionItem selectedPosition : selectedPositions) {
                if (selectedPosition.id.equals(item.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setupList() {
        listView = (UltimateRecyclerView) findViewById(R.id.ListViewPositionSelect);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PositionSelectActivity.PositionAdapter(positions);
        listView.setAdapter(adapter);
        // The decoration asks the adapter for generateHeaderId, and consecutive rows with the same
        // id share one sticky header.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        listView.addItemDecoration(headersDecoration);

        listView.hideEmptyView();

        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View view, int position) {
                    }
                }));

        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh(true);
                    }
                }, 100);
            }
        });

        // The first load is scheduled 100 ms after setup instead of running inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPositions();
            }
        }, 100);

    }

    private void showPositions(List<PositionItem> items) {

        // Flags are set before insertion, so the bound checkboxes already show the preselection.
        for (PositionItem position : items){
            if (isPreselected(position)){
                position.IsSelected = true;
            }
        }

        // Adds the fetched items to positions and notifies the view; positions is then sorted in
        // place.
        adapter.insertInternal(items, positions);

        if (positions.size() > 0) {
            // A collator at PRIMARY strength compares without regard to case or accents, so
            // "ankara" and "Ankara" sort together; the order keeps rows with the same first letter
            // next to each other under one header.
            Collections.sort(positions, new Comparator<PositionItem>() {
                @Override
                public int compare(PositionItem u1, PositionItem u2) {

                    Collator collator = Collator.getInstance(Locale.getDefault());
                    collator.setStrength(Collator.PRIMARY);
                    return collator.compare(u1.description, u2.description);
                }
            });
        }

        if (adapter.getItemCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
    }

    /**
     * Finds the first selected entry with the same id and removes it by index; nothing changes
     * when no entry matches.
     */
    private void removeSelection(PositionItem position){

        if (selectedPositions.size() > 0){
            int index = -1;
            int current = 0;
            Iterator<PositionItem> iterator = selectedPositions.iterator();

            while (iterator.hasNext()){
                if (iterator.next().id.equals(position.id)){
                    index = current;
                    break;
                }
                current++;
            }

            if (index > -1){
                selectedPositions.remove(index);
            }
        }
    }

    private void setupToolbar() {
        toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100407", "poziyonlar"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadPositions() {
        // The spinner stays on until the fetch callback's onFinish turns it off on the UI thread.
        listView.setRefreshing(true);

        PositionRepository.getInstance(PositionSelectActivity.this).fetchPositions(new ProgressCallback<AllPositionsItem>(PositionSelectActivity.this) {
            @Override
            public void onFinish() {
                PositionSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(AllPositionsItem allPositionsListItem) {
                // The response is converted to a list on the callback's thread; only showing it is
                // posted to the UI thread.
                final List<PositionItem> allPositionList = PositionRepository.getInstance(PositionSelectActivity.this).toPositionList(allPositionsListItem);
                PositionSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPositions(allPositionList);
                    }
                });
            }
        });
    }

    public void refresh(boolean clearList){
        if (clearList){
            clearPositions();
        }

        loadPositions();
    }

    public void clearPositions(){
        // Points the adapter back at positions in case a search replaced its list, so the clear
        // empties the real master list.
        adapter.items = positions;
        adapter.clearInternal(positions);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back reports RESULT_CANCELED with the shared result intent.
        setResult(RESULT_CANCELED,resultIntent);
    }

    /**
     * Starts empty but is replaced in onCreate by the list parsed from the intent.
     */
    private List<PositionItem> selectedPositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.positions_select_activity);

        setupToolbar();

        Type listType = new TypeToken<ArrayList<PositionItem>>() {
        }.getType();
        // A TypeToken is needed for Gson to build a generic ArrayList of PositionItem; the result
        // is null when the extra is missing.
        selectedPositions = new Gson().fromJson(getIntent().getStringExtra("SelectedPositionList"), listType);

        singleSelect = getIntent().getBooleanExtra("IsSingleSelect", false);

        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_position_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Done returns the current selection as JSON under "PositionList" and closes the screen.
        if (id == R.id.done){
            resultIntent.putExtra("PositionList",new Gson().toJson(selectedPositions));
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }

        else if (id == R.id.action_search) {
            // A new SearchView is created and attached each time the search action is tapped.
            final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));

            MenuItemCompat.setShowAsAction(item, 9);
            MenuItemCompat.setActionView(item, searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Case-insensitive substring match on the description in the default locale; an
                // empty query matches every item, because any string contains "".
                private List<PositionItem> filterPositions(List<PositionItem> allPositionList, String newText) {

                    newText = newText.toLowerCase(Locale.getDefault());
                    List<PositionItem> filteredList = new ArrayList<>();
                    for (PositionItem position : allPositionList) {
                        String text = position.description.toLowerCase(Locale.getDefault());
                        if (text.contains(newText)) {
                            filteredList.add(position);
                        }
                    }

                    return filteredList;
                }


                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters from the full positions list rather than the current filtered list,
                    // so deleting characters widens the results again.
                    List<PositionItem> filteredPositionList = filterPositions(positions, newText);
                    adapter.replaceItems(filteredPositionList);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    List<PositionItem> filteredPositionList = filterPositions(positions, query);
                    adapter.replaceItems(filteredPositionList);
                    return true;
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    public class PositionAdapter extends UltimateViewAdapter<PositionAdapter.PositionViewHolder> {

        private List<PositionItem> items;

        public PositionAdapter(List<PositionItem> _items) {
            items = _items;
        }

        /**
         * Updates the item's flag from the checkbox state and adds it to selectedPositions or
         * removes it by id. In single-select mode it first clears every flag and entry and
         * refreshes all rows.
         */
        private void onItemToggled(PositionItem position, CheckBox checkBox, int position1) {

            // In single-select mode every previous selection is cleared first.
            if (singleSelect) {
                for (PositionItem p : positions) {
                    removeSelection(p);
                    p.IsSelected = false;
                }
                notifyDataSetChanged();
            }

            position.IsSelected = checkBox.isChecked();
            // Also sets the flag on the adapter's entry at the bound row position; a filtered copy
            // holds the same objects as positions.
            items.get(position1).IsSelected = checkBox.isChecked();

            if (position.IsSelected) {
                selectedPositions.add(position);
            }
            else {
                removeSelection(position);
            }
        }

        /**
         * With a custom header view, adapter positions are shifted by one; a position past the end
         * gives null.
         */
        public PositionItem getItemAt(int position) {

            if (customHeaderView != null) {
                position -= 1;
            }

            if (position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        @Override
        public PositionAdapter.PositionViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.positions_select_activity_list_item, parent, false);
            final PositionAdapter.PositionViewHolder vh = new PositionAdapter.PositionViewHolder(v, true);
            return vh;
        }

        @Override
        public PositionAdapter.PositionViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public PositionAdapter.PositionViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(final PositionAdapter.PositionViewHolder holder, int position) {

            // Bounds guard: with a header view, rows 1..items.size() are valid, and without one,
            // rows 0..items.size()-1.
            if (position < getItemCount() && (customHeaderView != null ? position <= items.size() : position < items.size()) && (customHeaderView == null || position > 0)) {

                final PositionItem item = getItemAt(position);

                // Captured so both click listeners toggle the entry for this row.
                final int arrayPosition = position;

                holder.nameText.setText(item.description);
                holder.checkBox.setChecked(item.IsSelected);
                // The tag links the checkbox to its item, so a click on the whole row can find
                // both again.
                holder.checkBox.setTag(item);

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        onItemToggled(item, checkBox, arrayPosition);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the row finds the item through the checkbox tag, flips the
                        // checkbox and then takes the same toggle path as a direct checkbox click.
                        PositionItem position = (PositionItem) v.findViewById(R.id.ChkSelectPosition).getTag();
                        CheckBox checkBox = (CheckBox) v.findViewWithTag(position);
                        checkBox.setChecked(!checkBox.isChecked());
                        onItemToggled(position, checkBox, arrayPosition);
                    }
                });
            }
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_select_activity_list_header_item, parent, false);

            return new RecyclerView.ViewHolder(v) {
            };
        }

        /**
         * The header label is the uppercase first letter of the first item in the group.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ((TextView) viewHolder.itemView.findViewById(R.id.TxtHeader)).setText(String.valueOf(getItemAt(position).description.toUpperCase().charAt(0)));
        }

        @Override
        public long generateHeaderId(int position) {
            // The header id is the character code of the lowercased first letter, for example
            // "Ankara" gives 'a' = 97; an empty description gives -1.
            if (getItemAt(position).description.toLowerCase().length() > 0) {
                return getItemAt(position).description.toLowerCase().charAt(0);
            }

            return -1;
        }

        /**
         * Stores a copy, so later filtering never changes the positions list itself.
         */
        public void replaceItems(List<PositionItem> items) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public class PositionViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView nameText;
            public CheckBox checkBox;
            public View itemView;

            public PositionViewHolder(View itemView, boolean isItem) {
                super(itemView);
                // The views are looked up only for item rows; otherwise the fields stay null.
                if (isItem) {
                    this.itemView = itemView;
                    nameText = (TextView) itemView.findViewById(R.id.TxtPositionName);
                    checkBox = (CheckBox) itemView.findViewById(R.id.ChkSelectPosition);
                }
            }
        }
    }
}
