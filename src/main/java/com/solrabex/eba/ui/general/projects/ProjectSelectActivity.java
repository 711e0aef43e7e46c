/*
 * Shows a searchable list of projects fetched from ProjectRepository, grouped under sticky
 * first-letter headers, and lets the user tick one or many of them before returning the ticked
 * ones as JSON. onCreate reads the earlier selection and the single-select flag from the intent,
 * and setupProjectList then wires the adapter and schedules loadProjects. Fetched items are marked
 * against selectedProjects, added to the shared projects list and sorted. ProjectAdapter normally
 * shows that same list but switches to its own copy while a search filter is active. Checkbox and
 * row clicks both go through onProjectChecked, which keeps the IsSelected flags and
 * selectedProjects in step.
 */
package com.solrabex.eba.ui.general.projects;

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
import com.solrabex.eba.api.ProjectRepository;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseActivity;
import com.solrabex.eba.restApi.models.AllProjectsItem;
import com.solrabex.eba.restApi.models.ProjectItem;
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

public class ProjectSelectActivity extends BaseActivity
{
	private UltimateRecyclerView projectListView;
	private ProjectAdapter	 projectAdapter;

	/**
	 * Master list of fetched projects, kept sorted by description. The adapter holds this same
	 * list object except while a search copy is shown, and both search handlers filter from it.
	 */
	private final List<ProjectItem> projects = new ArrayList<>();
	/**
	 * One intent instance is shared by the done action and onBackPressed, so either result is
	 * delivered through it.
	 */
	Intent resultIntent = new Intent();
	/**
	 * Set from the IsSingleSelect extra in onCreate; when true, onProjectChecked clears all other
	 * ticks before it applies the new one.
	 */
	private boolean singleSelect = false;
	/**
	 * Replaced in onCreate by the list decoded from the SelectedProjectList extra. Gson yields
	 * null when that extra is absent, which is why isProjectSelected checks for null.
	 */
	private List<ProjectItem> selectedProjects = new ArrayList<>();

	/**
	 * Matches on name alone, so a fetched item counts as selected when an earlier pick has the
	 * same name, even if its description differs.
	 */
	private boolean isProjectSelected(ProjectItem projectItem)
	{
		if (selectedProjects != null)
		{
			for (ProjectItem item : selectedProjects)
				if (item.name.equals(projectItem.name))
					return true;
		}
		return false;
	}

	private void setupProjectList()
	{
		projectListView = findViewById(R.id.ListViewProjectSelect);
		projectListView.setHasFixedSize(false);
		projectListView.setLayoutManager(new LinearLayoutManager(this));
		projectAdapter = new ProjectAdapter(projects);
		projectListView.setAdapter(projectAdapter);

		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(projectAdapter);

		projectListView.addItemDecoration(headersDecor);
		projectListView.hideEmptyView();

		projectListView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(projectListView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener()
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

		// A pull-to-refresh discards the current list and fetches again through
		// refreshProjects(true), posted 100 ms later on a handler instead of being run inside the
		// listener.
		projectListView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						refreshProjects(true);
					}
				}, 100);
			}
		});

		// The first fetch is also posted 100 ms later, so it runs after onCreate has returned
		// rather than during setup.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				loadProjects();
			}
		}, 100);
	}

	/**
	 * Ticks fetched items that appear in selectedProjects before they reach the list, so earlier
	 * picks show as checked. insertInternal receives the new items together with the shared
	 * projects list, and that list is sorted afterwards.
	 */
	private void showProjects(List<ProjectItem> projectItems)
	{
		for (ProjectItem project : projectItems)
		{
			if (isProjectSelected(project))
				project.IsSelected = true;
		}

		projectAdapter.insertInternal(projectItems, projects);

		if (projects.size() > 0)
			Collections.sort(projects, new Comparator<ProjectItem>()
			{
				@Override
				public int compare(ProjectItem p1, ProjectItem p2)
				{
					// PRIMARY strength makes letters that differ only in case or accent compare as
					// equal, so the order follows the default locale's alphabet without separating
					// upper case from lower case.
					Collator collator = Collator.getInstance(Locale.getDefault());
					collator.setStrength(Collator.PRIMARY);
					return collator.compare(p1.description, p2.description);
				}
			});
		// The empty view follows the adapter's item count, so an empty fetch shows it and a later
		// non-empty fetch hides it again.
		if (projectAdapter.getItemCount() == 0)
			projectListView.showEmptyView();
		else
			projectListView.hideEmptyView();
	}

	/**
	 * Removes the first selected entry whose name and description both match, a stricter test than
	 * isProjectSelected uses. The index is found first and removed after the loop, so the list is
	 * not changed while it is being iterated.
	 */
	private void deselectProject(final ProjectItem projectItem)
	{
		if (selectedProjects.size() > 0)
		{
			int selectedProjectId = -1, i = 0;
			for (ProjectItem item : selectedProjects)
			{
				if (item.name.equals(projectItem.name) && item.description.equals(projectItem.description))
				{
					selectedProjectId = i;
					break;
				}
				i++;
			}

			if (selectedProjectId > -1)
				selectedProjects.remove(selectedProjectId);
		}
	}

	private void setupToolbar()
	{
		toolbar = getToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1701111", "projeler-süreçler"));

		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				finish();
			}
		});
	}

	public void loadProjects()
	{
		// The spinner is switched on before the request and switched off in the callback's
		// onFinish.
		projectListView.setRefreshing(true);
		ProjectRepository.getInstance(this).fetchProjects(new ProgressCallback<AllProjectsItem>(this)
		{
			@Override public void onSuccess(AllProjectsItem commonData)
			{
				final List<ProjectItem> projectItems = ProjectRepository.getInstance(ProjectSelectActivity.this).toProjectList(commonData);

				// Both the list and the adapter are changed through runOnUiThread, so showProjects
				// runs on the main thread whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
						@Override public void run() {
							showProjects(projectItems);
						}
				});
			}

			@Override public void onFinish()
			{
				runOnUiThread(new Runnable() {
					@Override public void run() {
						projectListView.setRefreshing(false);
					}
				});
			}
		});
	}

	public void refreshProjects(boolean clearData)
	{
		if (clearData)	clearProjects();
		loadProjects();
	}

	public void clearProjects()
	{
		// Points the adapter back at the shared list first, dropping any search copy, so
		// clearInternal empties the list the adapter is actually showing.
		projectAdapter.projectItems = projects;
		projectAdapter.notifyDataSetChanged();
		projectAdapter.clearInternal(projects);
	}

	public class ProjectAdapter extends UltimateViewAdapter<ProjectAdapter.ProjectViewHolder>
	{
		private List<ProjectItem> projectItems;

		public class ProjectViewHolder extends UltimateRecyclerviewViewHolder
		{
			public View rowView;
			public TextView nameView;
			public CheckBox checkBox;

			public ProjectViewHolder(View itemView, boolean isItem)
			{
				super(itemView);
				// Child views are looked up only for item rows; with isItem false these fields
				// stay null.
				if (isItem)
				{
					rowView		= itemView;
					nameView	= itemView.findViewById(R.id.TxtProjectName);
					checkBox 	= itemView.findViewById(R.id.ChkSelectProject);
				}
			}
		}

		public ProjectAdapter(List<ProjectItem> projects)		{projectItems = projects;}

		/**
		 * Copies the checkbox state onto the item and onto the adapter's entry at position, then
		 * adds the item to selectedProjects or removes it so the two agree.
		 */
		private void onProjectChecked(ProjectItem projectItem, CheckBox checkBox, int position)
		{
			// In single-select mode every earlier selection is cleared first
			if (singleSelect) {
				// A filtered list holds the same item objects as projects, so clearing the flags
				// over projects also clears them in a filtered view.
				for (ProjectItem project : projects) {
					deselectProject(project);
					project.IsSelected = false;
				}
				projectAdapter.notifyDataSetChanged();
			}

			projectItem.IsSelected = checkBox.isChecked();
			projectItems.get(position).IsSelected = checkBox.isChecked();

			if (projectItem.IsSelected)
				selectedProjects.add(projectItem);
			else
				deselectProject(projectItem);
		}

		/**
		 * With a custom header view, adapter positions run one ahead of the list, so position 1
		 * maps to index 0. A position past the end gives null.
		 */
		public ProjectItem getProjectAt(int position)
		{
			if (customHeaderView != null)
				position--;
			if (position < projectItems.size())
				return projectItems.get(position);
			return null;
		}

		@Override
		public ProjectViewHolder newFooterHolder(View view)
		{
			return null;
		}

		@Override
		public ProjectViewHolder newHeaderHolder(View view)
		{
			return null;
		}

		@Override
		public void onBindViewHolder(ProjectViewHolder holder, int position)
		{
			// Binds only positions that map to a list item. With a header view and 3 items,
			// positions 1 to 3 are bound and position 0 is skipped; without a header, positions 0
			// to 2 are bound.
			if (position < getItemCount() && (customHeaderView != null ? position <= projectItems.size() : position < projectItems.size()) && !(customHeaderView != null && position <= 0))
			{
				final ProjectItem projectItem = getProjectAt(position);

				holder.nameView.setText(projectItem.description);
				holder.checkBox.setChecked(projectItem.IsSelected);
				// Stores the item as the checkbox tag so the row click handler can get it back and
				// find this checkbox with findViewWithTag.
				holder.checkBox.setTag(projectItem);

				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view)
					{
						CheckBox checkBox = (CheckBox) view;
						onProjectChecked(projectItem, checkBox, position);
					}
				});

				// A tap anywhere on the row flips the checkbox itself and then takes the same path
				// as a direct click on the checkbox.
				holder.rowView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						final ProjectItem projectItem = (ProjectItem) view.findViewById(R.id.ChkSelectProject).getTag();
						CheckBox checkBox = (CheckBox) view.findViewWithTag(projectItem);
						checkBox.setChecked(!checkBox.isChecked());
						onProjectChecked(projectItem, checkBox, position);
					}
				});
			}
		}

		@Override
		public ProjectViewHolder onCreateViewHolder(ViewGroup parent)
		{
			View 				view 		= LayoutInflater.from(parent.getContext()).inflate(R.layout.projects_select_activity_list_item, parent, false);
			ProjectViewHolder	viewHolder	= new ProjectViewHolder(view, true);

			return viewHolder;
		}

		// Rows are grouped under the first letter of their description
		@Override
		public long generateHeaderId(int position)
		{
			// The id is the lowercased first character taken as a number, so alpha and Apex share
			// id 97 and sit under one sticky header. An empty description gives -1.
			String pos = getProjectAt(position).description;
			pos = pos.toLowerCase();
			return pos.length() > 0 ? getProjectAt(position).description.toLowerCase ().charAt(0) : -1;
		}

		@Override
		public int getAdapterItemCount() {return projectItems.size();}

		/**
		 * Copies into a new list so filtering never alters the activity's list. From here on, the
		 * adapter no longer shares it, until clearProjects hands it back.
		 */
		public void setFilteredProjects(final List<ProjectItem> projects)
		{
			projectItems = new ArrayList<>();
			projectItems.addAll(projects);
			notifyDataSetChanged();
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			TextView headerText = viewHolder.itemView.findViewById(R.id.TxtHeader);
			// The header shows the uppercased first character of the row it is bound for.
			headerText.setText(String.valueOf(getProjectAt(position).description.toUpperCase().charAt(0)));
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
		setContentView(R.layout.projects_select_activity);

		setupToolbar();

		// TypeToken carries the generic list type, so Gson builds ProjectItem objects instead of
		// untyped maps.
		Type type = new TypeToken<ArrayList<ProjectItem>>() {}.getType();
		Gson gson = new Gson();
		selectedProjects = gson.fromJson(getIntent().getStringExtra("SelectedProjectList"), type);
		// Both extras are read before setupProjectList, whose scheduled first load uses
		// selectedProjects and singleSelect.
		singleSelect = getIntent().getBooleanExtra("IsSingleSelect", false);
		setupProjectList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_project_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.done)
		{
			Gson gson = new Gson();
			// Sends the whole selection, including picks passed in on entry, as JSON under the
			// same SelectedProjectList key that onCreate reads.
			String selectedProjectsJson = gson.toJson(selectedProjects);
			resultIntent.putExtra("SelectedProjectList", selectedProjectsJson);
			setResult(RESULT_OK, resultIntent);
			finish();
			return true;
		}
		else if (id == R.id.action_search)
		{
			// Builds a new SearchView and attaches it as the item's collapsible action view each
			// time the search item is chosen.
			SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
			searchView.setQueryHint(LanguageManager.getInstance().translate("1700413", "arama"));
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			MenuItemCompat.setActionView(item, searchView);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override public boolean onQueryTextSubmit(String text)
				{
					// Submitting and typing both filter the full projects list rather than the
					// last result, so deleting characters widens the list again.
					List<ProjectItem> projects = filterProjects(ProjectSelectActivity.this.projects, text);
					projectAdapter.setFilteredProjects(projects);

					return true;
				}

				@Override public boolean onQueryTextChange(final String text)
				{
					List<ProjectItem> projects = filterProjects(ProjectSelectActivity.this.projects, text);
					projectAdapter.setFilteredProjects(projects);

					return true;
				}

				private List<ProjectItem> filterProjects(List<ProjectItem> projectItems, String query)
				{
					// Case-insensitive substring match on the description in the default locale.
					// An empty query keeps every project, since any string contains the empty
					// string.
					final String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
					final List<ProjectItem> filteredProjectList = new ArrayList<>();

					for (final ProjectItem projectItem : projectItems)
					{
						final String text  = projectItem.description.toLowerCase(Locale.getDefault());
						if (text.contains(lowerCaseQuery.toLowerCase(Locale.getDefault())))
							filteredProjectList.add(projectItem);
					}
					return filteredProjectList;
				}
			});
		}

		return super.onOptionsItemSelected(item);
	}
}
