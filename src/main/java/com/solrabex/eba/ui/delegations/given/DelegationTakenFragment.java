/*
 * Shows the delegations the signed-in user has been given in a pull-to-refresh list, and lets the
 * user sign in as one of them. loadDelegations first logs in again with the stored credentials and
 * saves the token unless two-factor is on. It then fetches the taken delegations and hands them to
 * showDelegations on the UI thread. A generation counter lets only the newest load stop the
 * spinner or fill the list. Tapping a row asks for confirmation, calls loginAsDelegation, records
 * delegate state in AuthRepository and finishes the activity with the chosen item as JSON.
 * initViews must run before loadData or reload, because both use listView and adapter.
 */
package com.solrabex.eba.ui.delegations.given;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.eba.R;
import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.api.DelegationManager;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.restApi.models.AllDelegationTakenItem;
import com.solrabex.eba.restApi.models.DelegationTakenItem;
import com.solrabex.eba.restApi.models.LoginItem;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DelegationTakenFragment extends BaseFragment {

    private UltimateRecyclerView listView;
    private DelegationTakenAdapter adapter;

    /**
     * Backing list that the adapter wraps; insertInternal and clearInternal change this same list,
     * and row clicks index into it by position.
     */
    private final List<DelegationTakenItem> delegations = new ArrayList<>();
    /**
     * Set true once results are shown and reset by clearDelegations; loadData skips fetching while
     * it is true.
     */
    public boolean loaded = false;
    /**
     * Increased on each load, and every callback compares the value it captured before touching
     * the UI. Example: load 1 captures 1, then a refresh starts load 2; when load 1's response
     * arrives, 1 != 2, so it neither hides the spinner nor adds rows.
     */
    private int loadGeneration;

    private void loadDelegations () {
        // The spinner starts here and is turned off in onFinish of the login callback or of the
        // fetch callback, whichever matches the current generation.
        listView.setRefreshing(true);
        final int generation = ++loadGeneration;
        // Logs in again with the stored username, password and current language name before
        // fetching; the fetch runs only from this login's onSuccess.
        AuthRepository.getInstance(getActivity()).login(AuthRepository.getInstance(getActivity()).getUsername(), AuthRepository.getInstance(getActivity()).getPassword(), LanguageManager.getInstanceWithContext(getActivity()).getLanguage().Name, "", new ProgressCallback<LoginItem>(getActivity()) {
            @Override
            public void onFinish() {
                // getActivity returns null once the fragment is detached; returning early avoids
                // calling runOnUiThread on null.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An older load finishing must not hide the spinner of a newer load that
                        // is still running.
                        if (generation == loadGeneration)
                            listView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(LoginItem loginItem) {
                if (getActivity() == null) {
                    return;
                }
                // The login token is stored only when two-factor authentication is not enabled for
                // it.
                if (!loginItem.LoginToken.twoFactorAuthenticationEnabledField)
                {
                    AuthRepository.getInstance(getActivity()).saveToken(loginItem.LoginToken);
                }
                // Nested inside the login success, so the delegation fetch starts only after the
                // login has succeeded.
                DelegationManager.getInstance(getActivity()).loadTakenDelegations(new ProgressCallback<AllDelegationTakenItem>(getActivity()) {
                    @Override
                    public void onFinish() {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration)
                                    listView.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(AllDelegationTakenItem response) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The response is turned into a list on the callback's thread, and only
                        // the finished list is posted to the UI thread.
                        final List<DelegationTakenItem> takenList = DelegationManager.getInstance(activity).getTakenDelegationList(response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Responses from superseded loads are dropped here, so a refresh
                                // cannot be mixed with stale rows.
                                if (generation == loadGeneration)
                                    showDelegations(takenList);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showDelegations(List<DelegationTakenItem> items){
        // Adds the items to the shared delegations list and notifies the view; without a prior
        // clear, reload(false) adds onto the rows already shown.
        adapter.insertInternal(items,delegations);

        // An empty result shows the list's empty view instead of a blank list.
        if (adapter.getItemCount() == 0)
        {
            listView.showEmptyView();
        }
        else
        {
            listView.hideEmptyView();
        }

        // From here on loadData does nothing until clearDelegations resets the flag.
        loaded = true;
    }

    public static DelegationTakenFragment newInstance() {
        return new DelegationTakenFragment();
    }


    @Override
    public void loadData() {
        // The fetch is deferred by 100 ms through a Handler on the calling thread's looper, and
        // only when nothing has been loaded yet.
        if (!loaded)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDelegations();
                }
            }, 100);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delegation_tab_taken_fragment, container, false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Needs the view returned by onCreateView, so this runs only after the layout is inflated.
        listView = (UltimateRecyclerView) getView().findViewById(R.id.ListViewDelegationTaken);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter wraps the same delegations list that loads fill and clears empty.
        adapter = new DelegationTakenAdapter(delegations);
        listView.setAdapter(adapter);
        listView.hideEmptyView();
        listView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(listView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view, int position) {

                        // The touch position is used directly as an index into delegations.
                        final DelegationTakenItem  selected =  delegations.get(position);// get the selected item
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(selected.description)
                                .setContentText(LanguageManager.getInstance().translate("1100395", "olarak_giris_yapiyorsunuz_eminmisiniz"))
                                .setCancelText(LanguageManager.getInstance().translate("1701236", "iptal"))
                                .setConfirmText(LanguageManager.getInstance().translate("1700195", "evet"))
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog confirmDialog) {
                                        confirmDialog.dismissWithAnimation();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog confirmDialog) {
                                        // Asks the server to sign in as the chosen delegation by
                                        // its id; the dialog stays open until this succeeds.
                                        DelegationManager.getInstance(getActivity()).loginAsDelegation(selected.id, new ProgressCallback<LoginItem>(getActivity()) {
                                            @Override
                                            public void onFinish() {

                                            }

                                            @Override
                                            public void onSuccess(final LoginItem loginItem) {
                                                // The dialog is dismissed, state is switched and the
                                                // activity is finished on the UI thread, because the
                                                // callback may arrive on another thread.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        confirmDialog.dismissWithAnimation();

                                                        // Static state, set through the instance so the repository gets initialized first
                                                        AuthRepository.getInstance(getActivity()).actingAsDelegate = true;
                                                        // The delegate's token becomes the cached token,
                                                        // together with the flag and saved delegation id on
                                                        // the next lines.
                                                        AuthRepository.getInstance(getActivity()).cachedToken = loginItem.LoginToken;
                                                        AuthRepository.getInstance(getActivity()).saveDelegationId(selected.id);

                                                        // The caller receives RESULT_OK and the selected
                                                        // item serialized with Gson under the extra
                                                        // "DelegationTakenItem".
                                                        getActivity().setResult(Activity.RESULT_OK,new Intent().putExtra("DelegationTakenItem", new Gson().toJson(selected)));
                                                        getActivity().finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).show();
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View view, int position) {

                    }
                }));
        // Pull-to-refresh empties the list and resets loaded, then reloads after a 100 ms delay.
        listView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload(true);
                    }
                }, 100);
            }
        });
    }

    /**
     * Binds each delegation to a row showing its description, approvals and notifications.
     */
    class DelegationTakenAdapter extends easyRegularAdapter<DelegationTakenItem, DelegationTakenAdapter.DelegationViewHolder> {

        public DelegationTakenAdapter(List<DelegationTakenItem> items) {
            super(items);
        }

        @Override
        protected DelegationViewHolder newViewHolder(View view) {
            // Passes true so the holder looks up its text views.
            return new DelegationViewHolder(view, true);
        }

        @Override
        protected void withBindHolder(DelegationViewHolder holder, DelegationTakenItem data, int position) {
            holder.positionName.setText(data.description);
            // approvals is shown in the TxtTotal view and notifications in the TxtCurrent view.
            holder.totalCount.setText(String.valueOf(data.approvals));
            holder.currentCount.setText(String.valueOf(data.notifications));
        }

        @Override
        protected int getNormalLayoutResId() {
            return R.layout.delegation_tab_taken_fragment_list_item;
        }

        public class DelegationViewHolder extends UltimateRecyclerviewViewHolder {
            public TextView positionName;
            public TextView currentCount;
            public TextView totalCount;


            public DelegationViewHolder(View itemView, boolean isItem) {
                super(itemView);
                // The text views are looked up only for item rows; otherwise they stay null.
                if (isItem) {
                    positionName = (TextView) itemView.findViewById(R.id.TxtPositionName);
                    totalCount = (TextView) itemView.findViewById(R.id.TxtTotal);
                    currentCount = (TextView) itemView.findViewById(R.id.TxtCurrent);
                }
            }
        }
    }

    /**
     * With true, the list is emptied and loaded is reset before fetching; with false, the fetched
     * rows are added to the current ones.
     */
    public void reload(boolean clearList){
        if (clearList){
            clearDelegations();
        }

        loadDelegations();
    }

    public void clearDelegations(){
        // Empties the shared list through the adapter so the view is notified of the removal.
        adapter.clearInternal(delegations);

        loaded = false;
    }
}
