/*
 * Lists the stored servers and lets the user add, edit or delete them. loadServers copies the
 * repository list into the servers field and attaches a new adapter over that same list object.
 * Delete removes an entry from that list and from the repository, then rebinds the rows. Add and
 * edit open the definition screen with REQUEST_SERVER_DEFINITION and reload when it returns
 * RESULT_OK. Leaving through back or the toolbar always reports RESULT_OK to the caller.
 */
package com.solrabex.eba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.model.StringPair;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginServerListActivity extends AppCompatActivity {

	/**
	 * The adapter keeps this same list object, so clearing and refilling it changes what the rows
	 * show. The field is final so that shared reference cannot be replaced.
	 */
	private final List<StringPair> servers = new ArrayList();
	private FancyButton addServerButton;
	private ServerListAdapter serverAdapter;
	private UltimateRecyclerView serverRecyclerView;
	private Toolbar toolbar;

	class ServerListAdapter extends easyRegularAdapter<StringPair, ServerListAdapter.ServerViewHolder> {
		List<StringPair> servers;

		public class ServerViewHolder extends UltimateRecyclerviewViewHolder {
			public TextView addressText;
			public TextView aliasText;
			public FancyButton deleteButton;
			public FancyButton editButton;

			/**
			 * When attachViews is false the view fields stay null; newViewHolder always passes
			 * true.
			 */
			public ServerViewHolder(View view, boolean attachViews) {
				super(view);
				if (attachViews) {
					addressText = view.findViewById(R.id.LblServerAdress);
					aliasText = view.findViewById(R.id.LblServerAlias);
					deleteButton = view.findViewById(R.id.ButtonDeleteServer);
					editButton = view.findViewById(R.id.ButtonEditServer);
				}
			}
		}

		public ServerListAdapter(List<StringPair> items) {
			super(items);
			servers = items;
		}

		@Override
		protected int getNormalLayoutResId() {
			return R.layout.login_server_definition_activity_list_item;
		}

		@Override
		protected ServerViewHolder newViewHolder(View view) {
			return new ServerViewHolder(view, true);
		}

		@Override
		protected void withBindHolder(ServerViewHolder viewHolder, StringPair pair, final int position) {
			viewHolder.addressText.setText(String.valueOf(pair.first));
			viewHolder.aliasText.setText(String.valueOf(pair.second));
			final StringPair server = pair;
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new SweetAlertDialog(LoginServerListActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(LanguageManager.getInstance().translate("1701153", "uyari")).setContentText(LanguageManager.getInstance().translate("1100474", "sunucusu_silmek_isteginizden_eminmisiniz")).setCancelText(LanguageManager.getInstance().translate("1701236", "iptal")).setConfirmText(LanguageManager.getInstance().translate("1700195", "evet")).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// Removes the row from the shared list, then from storage.
							// notifyDataSetChanged rebinds every row so the captured positions
							// shift. For example, after deleting position 1 of 3, the former
							// position 2 is rebound as 1.
							serverAdapter.removeInternal(LoginServerListActivity.this.servers, position);
							AuthRepository.getInstance(LoginServerListActivity.this).removeServer(server);
							notifyDataSetChanged();
							sweetAlertDialog.dismissWithAnimation();
						}
					}).show();
				}
			});
			final int i = position;
			viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Reads the entry by its bound index and sends it as JSON, which puts the
					// definition screen into update mode.
					StringPair server = LoginServerListActivity.this.servers.get(i);
					Intent intent = new Intent(LoginServerListActivity.this, LoginServerDefinitionActivity.class);
					intent.putExtra("ServerItem", new Gson().toJson(server));
					new ActivityLauncher(LoginServerListActivity.this, intent, false, true, AppConstants.REQUEST_SERVER_DEFINITION.intValue()).execute(new Void[0]);
				}
			});
		}
	}

	private Toolbar findToolbar() {
		if (toolbar == null) {
			toolbar = findViewById(R.id.MainToolbar);
			// The toolbar is registered as the action bar only when the layout actually contains
			// it.
			if (toolbar != null) {
				toolbar.setNavigationContentDescription(LanguageManager.getInstance().translate("1100329", "ayarlar"));
				setSupportActionBar(toolbar);
			}
		}
		return toolbar;
	}

	private void setupViews() {
		addServerButton = findViewById(R.id.ButtonAddServer);
		addServerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// No "ServerItem" extra is added, so the definition screen opens in insert mode.
				Intent intent = new Intent(LoginServerListActivity.this, LoginServerDefinitionActivity.class);
				new ActivityLauncher(LoginServerListActivity.this, intent, false, true, AppConstants.REQUEST_SERVER_DEFINITION.intValue()).execute(new Void[0]);
			}
		});
		serverRecyclerView = findViewById(R.id.ListViewServerList);
		serverRecyclerView.setHasFixedSize(false);
		serverRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The library's empty-state view stays hidden, so an empty list shows no placeholder.
		serverRecyclerView.hideEmptyView();
	}

	private void setupAdapter() {
		serverAdapter = new ServerListAdapter(servers);
		serverRecyclerView.setAdapter(serverAdapter);
	}

	private void setupToolbar() {
		toolbar = findToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(LanguageManager.getInstance().translate("1100329", "ayarlar"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reports RESULT_OK whether or not anything was changed.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only after the definition screen saved successfully; a duplicate warning or the
		// toolbar's back arrow returns no OK.
		if (requestCode == AppConstants.REQUEST_SERVER_DEFINITION.intValue() && resultCode == RESULT_OK) {
			loadServers();
		}
	}

	public void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		setContentView(R.layout.login_settings_activity);
		setupToolbar();
		setupViews();
		loadServers();
	}

	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	public void loadServers() {
		// The refresh indicator is shown only for the length of this synchronous load.
		serverRecyclerView.setRefreshing(true);
		List<StringPair> serverList = AuthRepository.getInstance(this).getServerList();
		// A null list from the repository leaves the previous contents in place.
		if (serverList != null) {
			servers.clear();
			servers.addAll(serverList);
		}
		// A new adapter is created on every load and set on the view, replacing the old one.
		setupAdapter();
		serverRecyclerView.setRefreshing(false);
	}
}
