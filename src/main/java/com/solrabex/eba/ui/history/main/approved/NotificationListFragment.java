/*
 * Shows history projects in a swipe-to-refresh list with a local caption search. loadData starts
 * the first load once, guarded by the loaded flag, and reloads after a swipe refresh. loadProjects
 * reads the stored date filter and asks ProcessApi for history with a ProjectLoadCallback. That
 * callback later posts DeliverProjectsTask, which calls showProjects on the UI thread.
 * ProjectAdapter keeps every loaded project plus a filtered view of them. searchQuery is shared by
 * the fragment and the adapter; it is sent with each load and restored into the search view.
 */
package com.solrabex.eba.ui.history.main.approved;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.EbaApplication;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.ProcessByProjects;
import com.solrabex.eba.ui.history.main.HistoryNotificationListActivity;
import com.solrabex.eba.ui.history.main.HistoryWorkflowManagementActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends BaseFragment {

	//region FIELDS

	UltimateRecyclerView recyclerView;
	/**
	 * Created in initViews and null before that, so showProjects, reset and the search listeners
	 * need initViews to have run.
	 */
	public ProjectAdapter adapter;
	/**
	 * Set as soon as a load is scheduled, not when it completes, and set back to false only by
	 * reset.
	 */
	public boolean loaded = false;
	/**
	 * Last text accepted by the adapter's filter. It is empty after reset or resetFilter, is sent
	 * to the server on each load, and is put back into the search view by loadData.
	 */
	private String searchQuery = "";
	private MenuItem searchMenuItem;
	private SearchView searchView;

	//endregion

	//region INIT

	final void showProjects(List<ProcessByProjects> projects) {
		// Items are appended to what the adapter already holds, so callers wanting a fresh list
		// call reset first; the empty view then follows the count after the append.
		adapter.insert(projects);
		if (adapter.getItemCount() == 0) {
			recyclerView.showEmptyView();
		} else {
			recyclerView.hideEmptyView();
		}
		loaded = true;
	}

	public static NotificationListFragment newInstance() {
		return new NotificationListFragment();
	}

	@Override
	public void loadData() {
		if (!loaded) {
			// Marked before the 100 ms delay, so a second call in that window does not schedule
			// another first load.
			loaded = true;
			new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									loadProjects(0, searchQuery, null);
								}
							}
					, 100);
		} else if (AppConstants.refreshRequested) {
			// Reached only after a swipe refresh has set AppConstants.refreshRequested. It clears the
			// query, flag and items; only the shown, resumed tab loads again at once.
			reset();
			if (isResumed() && getUserVisibleHint()) {
				loaded = true;
				loadProjects(0, searchQuery, null);
			}
		}

		// The cast requires the host to be HistoryWorkflowManagementActivity; the search is
		// restored only when the selected tab holds a fragment of this class.
		HistoryWorkflowManagementActivity parentActivity = (HistoryWorkflowManagementActivity) getActivity();

		if (parentActivity.pagerAdapter.getFragment(parentActivity.selectedTab) instanceof NotificationListFragment) {
			if (!TextUtils.isEmpty(searchQuery)) {
				// Posted so it runs later on the UI thread. Expanding the item first gives
				// setQuery a visible view, and false sets the text without submitting it.
				searchView.post(new Runnable() {
					@Override
					public void run() {
						MenuItemCompat.expandActionView(searchMenuItem);
						searchView.setQuery(searchQuery, false);
					}
				});
			}
		}
	}

	//endregion

	//region METHODS

	public void loadProjects(Integer page, final String searchQuery, final ProgressCallback<List<ProcessByProjects>> callback) {
		HistoryWorkflowManagementActivity parentActivity = (HistoryWorkflowManagementActivity) getActivity();
		// Tab counts are refreshed and the spinner shown before the request; StopRefreshTask or
		// DeliverProjectsTask hides the spinner again.
		parentActivity.refreshTabCounts();
		recyclerView.setRefreshing(true);
		String startDate = null;
		String finishDate = null;
		String reportDate = AuthRepository.getInstance(getContext()).getDateFilter();
		// The filter is stored as JSON with startDate and finishDate keys, and both stay null
		// without one. getString throws on a missing key, so {"startDate":"a"} leaves startDate as
		// "a" and finishDate null.
		if (reportDate != null) {
			try {
				JSONObject jsonObject = new JSONObject(AuthRepository.getInstance(getContext()).getDateFilter());
				 startDate = jsonObject.getString("startDate");
				 finishDate = jsonObject.getString("finishDate");
			}
			catch (JSONException e) {
				e.getStackTrace();
			}
		}
		// Results come back through ProjectLoadCallback, which hands them to showProjects and then
		// to the given callback when it is not null.
		ProcessApi.getInstance(getActivity()).loadHistory(page, searchQuery, startDate, finishDate, 1, new ProjectLoadCallback(this, getActivity(), callback));

	}

	/**
	 * Waits 250 ms, optionally clears items, query and loaded flag, then loads page 0. The
	 * callback does nothing itself, but because it is non-null, DeliverProjectsTask calls its
	 * onSuccess and onFinish.
	 */
	public void reloadDelayed(final boolean reset) {
		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (reset) {
							reset();
						}
						loadProjects(0, searchQuery, new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
							@Override
							public void onFinish() {
							}

							@Override
							public void onSuccess(List<ProcessByProjects> processByProjects) {
							}
						});
					}
				}
				, 250);
	}

	/**
	 * Clears the query, the loaded flag and every adapter item, but does not reload; callers
	 * follow it with loadProjects.
	 */
	public void reset() {
		searchQuery = "";
		loaded = false;
		adapter.clear();
	}

	//endregion

	//region OVERRIDES

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workflow_management_tab_notification_list_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// STATE_11 is the request code used when an item opens HistoryNotificationListActivity. An
		// OK result reloads the list from scratch after 250 ms.
		if (requestCode == AppConstants.STATE_11.intValue()) {
			if (resultCode == Activity.RESULT_OK) {
				reloadDelayed(true);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Cleared first, so this tab's menu replaces any existing items instead of adding to them.
		menu.clear();
		inflater.inflate(R.menu.menu_history_management_tab, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		// A new SearchView is built on each menu creation and stored in the field, which loadData
		// uses to restore the query.
		SearchView searchView = new SearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
		searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
		MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setActionView(searchMenuItem, searchView);
		this.searchView = searchView;
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				// Collapsing the item also clears searchQuery, through resetFilter, and shows
				// every loaded project again.
				adapter.resetFilter();
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String s) {
				// Empty text resets the filter. The other listener passes every value to filter,
				// which treats short text as a reset.
				if (TextUtils.isEmpty(s)) {
					adapter.resetFilter();
					return false;
				}

				adapter.filter(s);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String s) {
				adapter.filter(s);
				return true;
			}
		});
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// Needs the inflated view, so it runs after onCreateView.
		recyclerView = (UltimateRecyclerView) this.getView().findViewById(R.id.ListViewWorkflowManagementNotifications);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView,
				new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
					@Override
					public void onItemClick(RecyclerView parent, View clickedView, int position) {
						ProcessByProjects project = adapter.getProject(position);
						Intent intent = new Intent(getActivity(), HistoryNotificationListActivity.class);
						intent.putExtra("ProjectCaption", project.Caption);
						intent.putExtra("ProjectName", project.Name);
						intent.putExtra("ProjectCount", project.Count);
						// The host activity is stored in EbaApplication under this key before the
						// launch.
						EbaApplication.putStoredObject("HistoryWorkflowManagementActivity", getActivity());
						// Uses request code STATE_11 and passes this fragment, matching the check
						// in onActivityResult.
						new ActivityLauncher(getActivity(), intent, false, true, AppConstants.STATE_11.intValue(), NotificationListFragment.this).execute();
					}

					@Override
					public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
					}
				}));

		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Once refreshRequested is set, loadData on an already loaded fragment
								// resets instead of doing nothing.
								AppConstants.refreshRequested = true;
								reset();
								loadProjects(0, searchQuery, new ProgressCallback<List<ProcessByProjects>>(getActivity()) {
									@Override
									public void onFinish() {
										// DeliverProjectsTask calls this only on success, so the
										// list returns to the top once the reload has been shown.
										recyclerView.mRecyclerView.scrollToPosition(0);
									}

									@Override
									public void onSuccess(List<ProcessByProjects> processByProjects) {
									}
								});
							}
						}
						, 100);
			}
		});

		// Starts with one empty list shared by allProjects and filteredProjects; the empty view
		// stays hidden until showProjects decides.
		adapter = new ProjectAdapter(new ArrayList<ProcessByProjects>());
		recyclerView.setAdapter(adapter);
		recyclerView.hideEmptyView();
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	//endregion

	//region SUB CLASSES

	public class ProjectAdapter extends UltimateViewAdapter<ProjectAdapter.ProjectViewHolder> {
		/**
		 * Every loaded project. At first this is the same list object as filteredProjects; filter
		 * and resetFilter give filteredProjects a new list, after which the two are separate.
		 */
		private final List<ProcessByProjects> allProjects;
		private List<ProcessByProjects> filteredProjects;

		public ProjectAdapter(List<ProcessByProjects> projects) {
			filteredProjects = projects;
			allProjects = projects;
		}

		public void clear() {
			// When both fields refer to one list, the second clear finds it already empty.
			clearInternal(filteredProjects);
			allProjects.clear();
		}

		public void resetFilter() {
			searchQuery = "";
			// Built as a copy, which makes insert add new items to both lists from then on.
			filteredProjects = new ArrayList<>();
			filteredProjects.addAll(allProjects);
			notifyDataSetChanged();
		}

		@Override
		public ProjectViewHolder onCreateViewHolder(ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_grid_fragments_project_list_item, parent, false);
			ProjectViewHolder vh = new ProjectViewHolder(v, true);
			return vh;
		}

		@Override
		public void onBindViewHolder(ProjectViewHolder viewHolder, int position) {
			// With a custom header, position 0 is the header and items sit at 1..size: for three
			// items, positions 1 to 3 bind while 0 and 4 return early. Without a header, positions
			// 0 to 2 bind.
			if (position >= getItemCount()) {
				return;
			}
			boolean isCustomHeaderHolder = customHeaderView != null;
			if ((isCustomHeaderHolder && position > filteredProjects.size()) || (!isCustomHeaderHolder && position >= filteredProjects.size())) {
				return;
			}
			if (isCustomHeaderHolder && position <= 0) {
				return;
			}

			ProcessByProjects project = getProject(position);

			// An empty color or "0" gets a fixed fallback. Any other value gets a leading #, so
			// "1e88e5" becomes "#1e88e5", and it must be text Color.parseColor accepts.
			if (TextUtils.isEmpty(project.Color) || project.Color.equals("0")) {
				viewHolder.colorBar.setBackgroundColor(Color.parseColor("#f69f13"));
			} else {
				viewHolder.colorBar.setBackgroundColor(Color.parseColor(String.format("#%s", project.Color)));
			}
			viewHolder.captionView.setText(project.Caption);
			viewHolder.countView.setText(String.valueOf(project.Count));
		}

		public ProcessByProjects getProject(int position) {
			// One is subtracted for a custom header, so position 1 maps to index 0; a position
			// past the end returns null.
			int p = position;
			if (customHeaderView != null) {
				p--;
			}

			if (p < filteredProjects.size()) {
				return filteredProjects.get(p);
			}
			return null;
		}

		@Override
		public int getAdapterItemCount() {
			return filteredProjects.size();
		}

		@Override
		public long generateHeaderId(int position) {
			return 0;
		}

		public void filter(String text) {

			// Text with fewer than two non-space characters resets instead: "a " has trimmed
			// length 1 and resets, while "ab" filters.
			if (TextUtils.getTrimmedLength(text) < 2) {
				NotificationListFragment.this.adapter.resetFilter();
				return;
			}

			// Kept on the fragment, so later loads send it and loadData can restore it.
			searchQuery = text;
			filteredProjects = new ArrayList<>();
			for (ProcessByProjects project : allProjects) {
				// A case-insensitive substring test on Caption, run over the projects already
				// loaded rather than through a new request.
				if (project.Caption.toLowerCase().contains(text.toLowerCase())) {
					filteredProjects.add(project);
				}
			}

			notifyDataSetChanged();
		}

		public void insert(List<ProcessByProjects> projects) {
			// When the lists are separate, new items go into allProjects here and into
			// filteredProjects below. When they are one list, insertInternal alone adds them once.
			if (allProjects != filteredProjects) {
				allProjects.addAll(projects);
			}
			insertInternal(projects, filteredProjects);
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return null;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

		}

		@Override
		public ProjectViewHolder newFooterHolder(View view) {
			return null;
		}

		@Override
		public ProjectViewHolder newHeaderHolder(View view) {
			return null;
		}

		public class ProjectViewHolder extends UltimateRecyclerviewViewHolder {
			public View colorBar;
			public TextView captionView;
			public TextView countView;

			public ProjectViewHolder(View itemView, boolean isItem) {
				super(itemView);

				if (isItem) {
					// The whole item view serves as the color bar, and both text views are found
					// inside it. With isItem false all three stay null, though onCreateViewHolder
					// always passes true.
					this.colorBar = itemView;
					captionView = (TextView) itemView.findViewById(R.id.TxtCaption);
					countView = (TextView) itemView.findViewById(R.id.TxtCount);
				}
			}
		}
	}

	//endregion

}
