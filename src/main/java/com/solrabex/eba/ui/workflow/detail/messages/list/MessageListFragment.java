/*
 * Lists all messages of one workflow process, with top-level and child messages in a single list,
 * and opens the detail or new-message screen from it. The process item and the two ids come in as
 * fragment arguments built by newInstance and read by initData. onSaveInstanceState saves the same
 * three values, and initViews restores them when state is present. loadData starts the first load
 * only once. loadMessages fetches the messages for processId and turns the response into a flat
 * list through ProcessApi, and showMessages swaps that list into the shared messages field on the
 * UI thread. MessageAdapter reads the same list and picks one of two row binders per item from
 * isChildMessage.
 */
package com.solrabex.eba.ui.workflow.detail.messages.list;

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

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.api.ProcessApi;
import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.base.BaseFragment;
import com.solrabex.eba.helpers.ActivityLauncher;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.restApi.models.AllMessagesItem;
import com.solrabex.eba.restApi.models.MessageItem;
import com.solrabex.eba.restApi.models.ProcessItem;
import com.solrabex.eba.ui.workflow.detail.messages.detail.MessageDetailActivity;
import com.solrabex.eba.ui.workflow.detail.messages.newmessage.MessageNewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment
{
    /**
     * Every launched intent carries both ids; processId also selects which process's messages are
     * fetched.
     */
    private int requestId, processId;
    private ProcessItem processItem;

    /**
     * The one list that the fragment fills and the adapter displays; the adapter keeps this same
     * reference, so its contents are swapped and the field is never reassigned.
     */
    private final List<MessageItem> messages = new ArrayList<>();
    private UltimateRecyclerView messageList;

    private AddFloatingActionButton newMessageButton;

    private MessageAdapter adapter;

    /**
     * loadData sets this to true before the request to block repeated loads. clearMessages sets it
     * back to false so that a later loadData fetches again, and showMessages sets it to true once
     * a result is shown.
     */
    public boolean loaded = false;

    private void loadMessages()
    {
        // The refresh spinner shown here is hidden again in onFinish.
        messageList.setRefreshing(true);

        ProcessApi.getInstance(getActivity()).loadProcessMessages(processId, new ProgressCallback<AllMessagesItem>(getActivity())
        {
            @Override
            public void onFinish()
            {
                // The fragment may be detached by the time the response arrives; the result is
                // then dropped instead of touching views that no longer have an activity.
                Activity activity = getActivity();
                if (activity == null)
                    return;

                // View changes go through runOnUiThread because the callback is not assumed to run
                // on the main thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageList.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(final AllMessagesItem allMessages)
            {
                Activity activity = getActivity();
                if (activity == null)
                    return;

                // The conversion runs on the callback's thread, so only the adapter update is
                // posted to the UI thread.
                final List<MessageItem> converted = ProcessApi.getInstance(activity).flattenMessages(allMessages);

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showMessages(converted);
                    }
                });
            }
        });
    }

    private void showMessages(List<MessageItem> messages)
    {
        // The fetched items are the process's whole message list, so they take the place of the
        // shown ones. refresh(true) empties the list at once; refresh(false) keeps it shown until
        // the new result arrives.
        adapter.clearInternal(this.messages);
        adapter.insertInternal(messages, this.messages);

        // The empty view is decided after the swap. For example, a process with no messages gives
        // a count of 0 and shows the empty view.
        if (adapter.getItemCount() == 0)
            messageList.showEmptyView();
        else messageList.hideEmptyView();

        loaded = true;
    }

    /**
     * Creates a new instance of the fragment using the provided parameters.
     *
     * @param processItem The selected process item
     * @param requestId   The request id of the process item
     * @param processId   The process id of the process item
     * @return A new instance of the fragment {@link MessageListFragment}.
     */
    public static MessageListFragment newInstance(ProcessItem processItem, int requestId, int processId)
    {
        MessageListFragment fragment = new MessageListFragment();

        Bundle args = new Bundle();
        // The Bundle keys used here must match those read in initData and written in
        // onSaveInstanceState. The process item goes in as JSON and is decoded back with Gson.
        args.putString("ProcessItem", new Gson().toJson(processItem));
        args.putInt("ProcessId", processId);
        args.putInt("RequestId", requestId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void loadData()
    {
        // Trace of a first call: loaded goes false to true at once. After 100 ms, clearMessages
        // sets it false and starts the load, and a successful result sets it true again.
        if (!loaded)
        {
            loaded = true;

            // The Handler is bound to the calling thread's looper, so the clear and load run on
            // that thread after a 100 ms delay.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    clearMessages();
                    loadMessages();
                }
            }, 100);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState)
    {
        // Values written by onSaveInstanceState take over here when the fragment is recreated.
        if (savedInstanceState != null)
        {
            processItem = new Gson().fromJson(savedInstanceState.getString("ProcessItem"), ProcessItem.class);
            processId = savedInstanceState.getInt("ProcessId");
            requestId = savedInstanceState.getInt("RequestId");
        }

        // getView() is only non-null once onCreateView has returned the inflated layout, so
        // initViews must run after it.
        messageList = (UltimateRecyclerView) getView().findViewById(R.id.ListViewWorkflowDetailMessages);
        messageList.setHasFixedSize(false);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is given the fragment's own messages list, which showMessages and
        // clearMessages later change in place.
        adapter = new MessageAdapter(messages);

        messageList.setAdapter(adapter);

        // The empty view stays hidden until showMessages decides from the first result.
        messageList.hideEmptyView();

        messageList.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(messageList.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener()
                {
                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, int position)
                    {
                        // The clicked position indexes straight into messages, the same list whose
                        // size the adapter reports as its item count.
                        MessageItem message = messages.get(position);

                        Intent intent = new Intent(getActivity(), MessageDetailActivity.class);

                        intent.putExtra("MessageItem", new Gson().toJson(message));
                        intent.putExtra("ProcessID", processId);
                        intent.putExtra("RequestID", requestId);

                        // The same request code as the detail screen's reply launch, so both paths
                        // report back in the same way.
                        new ActivityLauncher(getActivity(), intent, false, true, AppConstants.MESSAGE_REQUEST_CODE).execute();
                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, int position)
                    {
                    }
                }));

        messageList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Pull-to-refresh forces a reload, which empties the list at once instead
                        // of keeping the old rows until the response arrives.
                        refresh(true);
                    }
                }, 100);
            }
        });

        newMessageButton = (AddFloatingActionButton) getView().findViewById(R.id.ButtonNewMessage);

        newMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), MessageNewActivity.class);

                // The subject is pre-filled with the project caption only when a process item was
                // decoded; otherwise the new-message screen gets no "Subject" extra.
                if (processItem != null)
                    intent.putExtra("Subject", processItem.ProjectCaption);

                intent.putExtra("ProcessID", processId);
                intent.putExtra("RequestID", requestId);

                new ActivityLauncher(getActivity(), intent, false, true, AppConstants.MESSAGE_REQUEST_CODE).execute();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        if (args != null)
        {
            processItem = new Gson().fromJson(args.getString("ProcessItem"), ProcessItem.class);
            processId = args.getInt("ProcessId");
            requestId = args.getInt("RequestId");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.workflow_detail_tab_message_list_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("ProcessItem", new Gson().toJson(processItem));
        outState.putInt("ProcessId", processId);
        outState.putInt("RequestId", requestId);
    }

    /**
     * Reloads the whole list from the server. With forceLoad the current rows are removed first
     * and loaded is reset.
     */
    public void refresh(boolean forceLoad)
    {
        if (forceLoad)
            clearMessages();

        loadMessages();
    }

    public void clearMessages()
    {
        // Leaves messages empty through the adapter and resets loaded, so the next loadData
        // fetches again.
        adapter.clearInternal(messages);
        loaded = false;
    }

    /**
     * getEnumFromOrdinal maps view types back through values()[ordinal], so the order of these
     * constants is what links each ordinal to its binder.
     */
    enum MessageType
    {
        MainMessage, SubMessage
    }

    /**
     * Adapter for the message list.
     */
    class MessageAdapter extends UltimateDifferentViewTypeAdapter
    {
        /**
         * The same list instance as the fragment's messages field.
         */
        private final List<MessageItem> items;

        public MessageAdapter(List<MessageItem> items)
        {
            this.items = items;

            putBinder(MessageType.MainMessage, new MainMessageBinder(this));
            putBinder(MessageType.SubMessage, new SubMessageBinder(this));
        }

        @Override
        public long generateHeaderId(int position)
        {
            return 0;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public Enum getEnumFromPosition(int position)
        {
            // Child messages use the sub-message row layout and all others use the main-message
            // layout, so the view type follows isChildMessage item by item.
            if (items.get(position).isChildMessage)
                return MessageType.SubMessage;
            else return MessageType.MainMessage;
        }

        @Override
        public Enum getEnumFromOrdinal(int ordinal)
        {
            // An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException, since only two
            // constants exist.
            return MessageType.values()[ordinal];
        }

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_management_tab_approved_list_fragment_list_item, parent, false);
            return new ApprovedItemViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view)
        {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view)
        {
            return null;
        }

        @Override
        public int getAdapterItemCount()
        {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
        {
        }

        class MainMessageBinder extends DataBinder<MainMessageBinder.MainMessageViewHolder>
        {
            public MainMessageBinder(UltimateDifferentViewTypeAdapter adapter)
            {
                super(adapter);
            }

            @Override
            public MainMessageViewHolder newViewHolder(ViewGroup parent)
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_detail_tab_message_list_fragment_list_item_main_message, parent, false);
                return new MainMessageViewHolder(v, true);
            }

            @Override
            public void bindViewHolder(MainMessageViewHolder holder, int position)
            {
                // Reads the outer fragment's messages field, which is the same list the adapter
                // holds as items.
                MessageItem message = messages.get(position);

                holder.fromView.setText(message.From);
                holder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(message.SentDate));
                holder.subjectView.setText(message.Subject);
                holder.contentView.setText(message.Content);
            }

            @Override
            public int getItemCount()
            {
                return 1;
            }

            public class MainMessageViewHolder extends UltimateRecyclerviewViewHolder
            {
                TextView fromView;
                TextView dateView;
                TextView subjectView;
                TextView contentView;

                public MainMessageViewHolder(View itemView, boolean bindViews)
                {
                    super(itemView);

                    // Both callers in this file pass true, so the four text views are looked up
                    // once, when the holder is created, and not on each bind.
                    if (bindViews)
                    {
                        fromView = (TextView) itemView.findViewById(R.id.TxtFrom);
                        dateView = (TextView) itemView.findViewById(R.id.TxtDate);
                        subjectView = (TextView) itemView.findViewById(R.id.TxtSubject);
                        contentView = (TextView) itemView.findViewById(R.id.TxtMessage);
                    }
                }
            }
        }

        class SubMessageBinder extends DataBinder<SubMessageBinder.SubMessageViewHolder>
        {
            public SubMessageBinder(UltimateDifferentViewTypeAdapter adapter)
            {
                super(adapter);
            }

            @Override
            public SubMessageViewHolder newViewHolder(ViewGroup parent)
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_detail_tab_message_list_fragment_list_item_sub_message, parent, false);
                return new SubMessageViewHolder(v, true);
            }

            @Override
            public void bindViewHolder(SubMessageBinder.SubMessageViewHolder holder, int position)
            {
                // Fills the same four fields as the main-message row; only the inflated layout
                // differs between the two binders.
                MessageItem message = messages.get(position);

                holder.fromView.setText(message.From);
                holder.dateView.setText(AppHelper.getInstance(getActivity()).normalizeDate(message.SentDate));
                holder.subjectView.setText(message.Subject);
                holder.contentView.setText(message.Content);
            }

            @Override
            public int getItemCount()
            {
                return 1;
            }

            public class SubMessageViewHolder extends UltimateRecyclerviewViewHolder
            {
                TextView fromView;
                TextView dateView;
                TextView subjectView;
                TextView contentView;

                public SubMessageViewHolder(View itemView, boolean bindViews)
                {
                    super(itemView);

                    // The sub-message layout is expected to use the same view ids as the
                    // main-message layout, since the same four lookups are made here.
                    if (bindViews)
                    {
                        fromView = (TextView) itemView.findViewById(R.id.TxtFrom);
                        dateView = (TextView) itemView.findViewById(R.id.TxtDate);
                        subjectView = (TextView) itemView.findViewById(R.id.TxtSubject);
                        contentView = (TextView) itemView.findViewById(R.id.TxtMessage);
                    }
                }
            }
        }

        public class ApprovedItemViewHolder extends UltimateRecyclerviewViewHolder
        {
            public ApprovedItemViewHolder(View itemView)
            {
                super(itemView);
            }
        }
    }
}
