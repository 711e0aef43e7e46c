/*
 * Shows a searchable list of users fetched from UserRepository, grouped under sticky headers by
 * the first letter of the first name, and returns the ticked users as JSON. onCreate reads the
 * earlier selection and the single-select flag from the intent, then setupUserList wires the
 * adapter and schedules loadUsers. Fetched users are marked against selectedUsers, added to the
 * shared users list and sorted by first name. UserAdapter normally shows that same list but takes
 * its own copy while a search filter is active. onUserChecked keeps the IsSelected flags and
 * selectedUsers in step for checkbox taps and row taps alike.
 */
package com.solrabex.eba.ui.general.users;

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
import com.solrabex.eba.api.UserRepository;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.restApi.models.AllUsersItem;
import com.solrabex.eba.restApi.models.UserItem;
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
import java.util.List;
import java.util.Locale;

public class UserSelectActivity extends BaseActivity
{
	private UltimateRecyclerView userListView;
	private UserAdapter	 userAdapter;

	/**
	 * Master list of fetched users, sorted by first name. The adapter shares this list object
	 * except while a search copy is shown, and both search handlers filter from it.
	 */
	private final List<UserItem> users = new ArrayList<>();
	/**
	 * Shared by the done action and onBackPressed as the result carrier.
	 */
	Intent resultIntent = new Intent();

	/**
	 * Read from the IsSingleSelect extra; when true, a new tick first clears every other tick in
	 * onUserChecked.
	 */
	private boolean singleSelect = false;
	/**
	 * Replaced in onCreate by the users decoded from the SelectedUserList extra. Gson gives null
	 * when the extra is missing, and isUserSelected guards for that.
	 */
	private List<UserItem> selectedUsers = new ArrayList<>();

	/**
	 * Compares by id, so a fetched user is ticked when its id matches an earlier pick, whatever
	 * the names are.
	 */
	private boolean isUserSelected(UserItem userItem)
	{
		if (selectedUsers != null)
		{
			for (UserItem item : selectedUsers)
				if (item.id.equals(userItem.id))
					return true;
		}
		return false;
	}

	private void setupUserList()
	{
		userListView = findViewById(R.id.ListViewUserSelect);
		userListView.setHasFixedSize(false);
		userListView.setLayoutManager(new LinearLayoutManager(this));
		userAdapter = new UserAdapter(users);
		userListView.setAdapter(userAdapter);

		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(userAdapter);
		userListView.addItemDecoration(headersDecor);
		userListView.hideEmptyView();

		userListView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(userListView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener()
		{
			@Override
			public void onItemClick(RecyclerView parent, View view, int position)
			{
			}

			@Override
			public void onItemLongClick(RecyclerView parent, View view, int position)
			{
			}
        }));

		// Pull-to-refresh clears the list and fetches again via refreshUsers(true), posted 100 ms
		// later on a handler.
		userListView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						refreshUsers(true);
					}
				}, 100);
			}
		});

		// The first load is posted 100 ms later as well, so it starts after onCreate has finished.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				loadUsers();
			}
		}, 100);
	}

	/**
	 * Flags users found in selectedUsers before they reach the list, so earlier picks appear
	 * ticked. The shared users list is then sorted and the empty view is chosen from the adapter's
	 * count.
	 */
	private void showUsers(List<UserItem> userItems)
	{
		for (UserItem user : userItems)
		{
			if (isUserSelected(user))
				user.IsSelected = true;
		}

		userAdapter.insertInternal(userItems, users);

		if (users.size() > 0)
			Collections.sort(users, new Comparator<UserItem>()
			{
				@Override
				public int compare(UserItem p1, UserItem p2)
				{
					// At PRIMARY strength, names that differ only in case or accent compare equal,
					// so ayse and Ayşe sort together under the default locale.
					Collator collator = Collator.getInstance(Locale.getDefault());
					collator.setStrength(Collator.PRIMARY);
					return collator.compare(p1.firstname, p2.firstname);
				}
			});
		if (userAdapter.getItemCount() == 0)
			userListView.showEmptyView();
		else
			userListView.hideEmptyView();
	}

	/**
	 * Finds the index of the first selected user with the same id and removes it after the loop,
	 * so the list is not changed while it is being iterated. A user not in the selection is
	 * ignored.
	 */
	private void deselectUser(final UserItem userItem)
	{
		if (selectedUsers.size() > 0)
		{
			int selectedUserId = -1, i = 0;
			for (UserItem item : selectedUsers)
			{
				if (item.id.equals(userItem.id))
				{
					selectedUserId = i;
					break;
				}
				i++;
			}

			if (selectedUserId > -1)
				selectedUsers.remove(selectedUserId);
		}
	}

	private void setupToolbar()
	{
		toolbar = getToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100408", "kullanıcılar"));

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				finish();
			}
		});
	}

	public void loadUsers()
	{
		// The spinner is turned on before the request and turned off in onFinish.
		userListView.setRefreshing(true);
		UserRepository.getInstance(this).fetchAllUsers(new ProgressCallback<AllUsersItem>(this)
		{
			@Override public void onSuccess(AllUsersItem commonData)
			{
				final List<UserItem> userItems = UserRepository.getInstance(UserSelectActivity.this).extractUsers(commonData);

				// runOnUiThread keeps the list and adapter changes on the main thread, whatever
				// thread the callback arrives on.
				runOnUiThread(new Runnable() {
					@Override public void run() {
                        showUsers(userItems);
					}
				});
			}

			@Override public void onFinish()
			{
				runOnUiThread(new Runnable() {
					@Override public void run() {
						userListView.setRefreshing(false);
					}
				});
			}
		});
	}

	public void refreshUsers(boolean clearData)
	{
		if (clearData)	clearUsers();
		loadUsers();
	}

	public void clearUsers()
	{
		// Re-points the adapter at the shared list before clearing, so a search copy is dropped
		// and clearInternal empties what is on screen.
		userAdapter.userItems = users;
		userAdapter.notifyDataSetChanged();
		userAdapter.clearInternal(users);
	}

	public class UserAdapter extends UltimateViewAdapter<UserAdapter.UserViewHolder>
	{
		private List<UserItem> userItems;

		public class UserViewHolder extends UltimateRecyclerviewViewHolder
		{
			public View rowView;
			public TextView nameView;
			public TextView emailView;
			public CheckBox checkBox;

			public UserViewHolder(View itemView, boolean isItem)
			{
				super(itemView);
				// Child views are looked up only for item rows; header holders leave these fields
				// null.
				if (isItem)
				{
					rowView		= itemView;
					nameView	= itemView.findViewById(R.id.TxtPositionName);
					emailView	= itemView.findViewById(R.id.TxtUserEmail);
					checkBox 	= itemView.findViewById(R.id.ChkSelectUser);
				}
			}
		}

		public UserAdapter(List<UserItem> users)		{userItems = users;}

		/**
		 * Copies the checkbox state onto the user and onto the adapter's entry at position, then
		 * adds the user to selectedUsers or removes them to match.
		 */
		private void onUserChecked(UserItem userItem, CheckBox checkBox, int position)
		{
			// In single-select mode every earlier selection is cleared first
			if (singleSelect)
			{
				// Filtered lists hold the same user objects, so clearing flags here also clears
				// them in a filtered view.
				for (UserItem user : users)
				{
					deselectUser(user);
					user.IsSelected = false;
				}
				userAdapter.notifyDataSetChanged();
			}

			userItem.IsSelected = checkBox.isChecked();
			userItems.get(position).IsSelected = checkBox.isChecked();

			if (userItem.IsSelected)
				selectedUsers.add(userItem);
			else
				deselectUser(userItem);
		}

		/**
		 * A custom header view shifts positions by one, so position 1 maps to index 0. Positions
		 * past the end give null.
		 */
		public UserItem getUserAt(int position)
		{
			if (customHeaderView != null)
				position--;
			if (position < userItems.size())
				return userItems.get(position);
			return null;
		}

		@Override
		public UserViewHolder newFooterHolder(View view)
		{
			return null;
		}

		@Override
		public UserViewHolder newHeaderHolder(View view)
		{
			return null;
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position)
		{
			// Skips positions that do not map to a user. With a header and 3 users, positions 1 to
			// 3 are bound; without one, positions 0 to 2.
			if (position < getItemCount() && (customHeaderView != null ? position <= userItems.size() : position < userItems.size()) && !(customHeaderView != null && position <= 0))
			{
				final UserItem userItem = getUserAt(position);

				// The row shows the first and last name joined by a space, with the mail address
				// beneath.
				holder.nameView.setText(userItem.firstname + " " + userItem.lastname);
				holder.emailView.setText(userItem.mail);
				holder.checkBox.setChecked(userItems.get(position).IsSelected);
				// The tagged user lets the row click handler recover it and locate this checkbox
				// through findViewWithTag.
				holder.checkBox.setTag(userItems.get(position));
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view)
					{
						CheckBox checkBox = (CheckBox) view;
						onUserChecked(userItem, checkBox, position);
					}
				});

				// A tap on the row toggles the checkbox and then follows the same path as tapping
				// the checkbox directly.
				holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view)
					{
						final UserItem userItem = (UserItem) view.findViewById(R.id.ChkSelectUser).getTag();
						CheckBox checkBox = (CheckBox) view.findViewWithTag(userItem);
						checkBox.setChecked(!checkBox.isChecked());
						onUserChecked(userItem, checkBox, position);
					}
				});
			}
		}

		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent)
		{
			View 			view 		= LayoutInflater.from(parent.getContext()).inflate(R.layout.user_select_activity_list_item, parent, false);
			UserViewHolder	viewHolder	= new UserViewHolder(view, true);

			return viewHolder;
		}

		// Rows are grouped under the first letter of the first name
		@Override
		public long generateHeaderId(int position)
		{
			// The header id is the lowercased first letter taken as a number, so Ali and ahmet
			// both get 97 and share a header. An empty first name gives -1.
			String pos = getUserAt(position).firstname;
			pos = pos.toLowerCase();
			return pos.length() > 0 ? getUserAt(position).firstname.toLowerCase ().charAt(0) : -1;
		}

		@Override
		public int getAdapterItemCount() {return userItems.size();}

		/**
		 * Copies into a new list so filtering never alters the activity's list. From here on, the
		 * adapter no longer shares it, until clearUsers hands it back.
		 */
		public void setFilteredUsers(final List<UserItem> users)
		{
			userItems = new ArrayList<>();
			userItems.addAll(users);
			notifyDataSetChanged();
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			TextView headerText = viewHolder.itemView.findViewById(R.id.TxtHeader);
			// The header label is the uppercased first letter of the first name.
			headerText.setText(String.valueOf(getUserAt(position).firstname.toUpperCase().charAt(0)));
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
		{
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_select_activity_list_header_item, parent, false);
			return new RecyclerView.ViewHolder(view) {};
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, resultIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_activity);

		setupToolbar();

		// TypeToken keeps the element type, so Gson produces UserItem objects.
		Type type = new TypeToken<ArrayList<UserItem>>() {}.getType();
		Gson gson = new Gson();
		selectedUsers = gson.fromJson(getIntent().getStringExtra("SelectedUserList"), type);
		// Both extras are set before setupUserList, whose scheduled first load uses them.
		singleSelect = getIntent().getBooleanExtra("IsSingleSelect", false);
		setupUserList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_user_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.done)
		{
			Gson gson = new Gson();
			// The selection goes out under the UserList key, which is a different key from the
			// SelectedUserList extra read in onCreate.
			String selectedUsersJson = gson.toJson(selectedUsers);
			resultIntent.putExtra("UserList", selectedUsersJson);
			setResult(RESULT_OK, resultIntent);
			finish();
			return true;
		}
		else if (id == R.id.action_search)
		{
			// A fresh SearchView becomes the item's collapsible action view each time the search
			// item is chosen.
			SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
			searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			MenuItemCompat.setActionView(item, searchView);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override public boolean onQueryTextSubmit(String text)
				{
					// Each submit or keystroke filters the full users list, so shortening the
					// query widens the results again.
					List<UserItem> users = filterUsers(UserSelectActivity.this.users, text);
					userAdapter.setFilteredUsers(users);

					return true;
				}

				@Override public boolean onQueryTextChange(final String text)
				{
					List<UserItem> users = filterUsers(UserSelectActivity.this.users, text);
					userAdapter.setFilteredUsers(users);

					return true;
				}

				private List<UserItem> filterUsers(List<UserItem> userItems, String query)
				{
					final String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
					final List<UserItem> filteredUserList = new ArrayList<>();

					for (final UserItem userItem : userItems)
					{
						// Matches against the full name in lower case, so the query ali y finds
						// Ali Yilmaz. An empty query keeps every user.
						final String firstname = (userItem.firstname + " " + userItem.lastname).toLowerCase(Locale.getDefault());
						if (firstname.contains(lowerCaseQuery))
							filteredUserList.add(userItem);
					}
					return filteredUserList;
				}
			});
		}

		return super.onOptionsItemSelected(item);
	}
}
