/*
 * Shows the user's private-message mailboxes in a pull-to-refresh list and loads them when the
 * fragment becomes visible. setupViews, run from onCreateView, creates pageLoader for the first 15
 * mailboxes and moreLoader for later pages. It then sets firstLoadPending so that onVisibleLoad
 * may start loading. showData replaces the held list and sets dataLoaded; onListLoaded appends a
 * page. hideLoading also asks the hosting MessageCenterActivity to refresh its message counts.
 */
package app.fragment;

import app.forum.request.MailBoxCallback;
import app.forum.request.MailBoxListRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callback.BlockSelectListener;
import app.view.DataView;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import forum.adapter.PrivateMsgAdapter;

public class PrivateMessageFragment extends LazyLoadFragment implements DataView,
		ListLoadCallback<MailBox>, BlockSelectListener {
	private PullToRefreshListView refreshList;
	private PrivateMsgAdapter messageAdapter;
	private ObjectList<MailBox> messages;
	private MailBoxCallback pageLoader;
	private MailBoxListRequest moreLoader;
	/**
	 * True once any list is shown; onResume clears it, so each resume while visible reloads.
	 */
	private boolean dataLoaded;
	private MessageCenterActivity messageActivity;
	/**
	 * Set true once, in setupViews, and never cleared.
	 */
	private boolean firstLoadPending;

	@Override
	public void onResume() {
		super.onResume();
		// Clearing dataLoaded before onVisibleLoad forces a fresh first-page request on every
		// resume.
		dataLoaded = false;
		onVisibleLoad();
	}

	private void setupViews() {
		pageLoader = new MailBoxCallback(getActivity(), this);
		moreLoader = new MailBoxListRequest(getActivity(), this);

		refreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		refreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
		refreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");

		ListView listView = refreshList.getRefreshableView();
		messageAdapter = new PrivateMsgAdapter(getActivity(), this);
		messageAdapter.setEmptyText("暂时还没有收到私信哦~");
		listView.setAdapter(messageAdapter);

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				onSelected();
			}
		});
		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (messages != null && messages.isHasMore() &&
						!messageAdapter.isMarkedEmpty() && !messageAdapter.isLoading()) {
					// Setting loading at once makes a second last-row event fail the isLoading
					// check; onListFinish clears the flag.
					messageAdapter.setLoading(true);
					messageAdapter.notifyDataSetChanged();
					moreLoader.requestMailBoxes(messages.getStart(), 15);
				}

			}
		});

		// views are ready; load now if the fragment is already visible
		firstLoadPending = true;
		// Covers a fragment that is already visible when its views are built, since earlier
		// onVisibleLoad calls did nothing.
		if (visibleToUser && !dataLoaded) {
			onSelected();
		}
	}

	@Override
	protected void onVisibleLoad() {
		// firstLoadPending stays false until setupViews has created refreshList and pageLoader.
		// Before that, onSelected would use null fields. A load still refreshing is not sent again.
		if (firstLoadPending && visibleToUser && !dataLoaded && !refreshList.isRefreshing()) {
			onSelected();
		}
	}

	public void findViews(View view) {
		refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
	}

	public void showMessages(ObjectList<MailBox> t) {
		messages = t;
		messageAdapter.setMailBoxList(t);
		messageAdapter.notifyDataSetChanged();
		// Marks the data as present so onVisibleLoad will not fetch again until the next onResume.
		dataLoaded = true;
	}

	@Override
	public void onListFinish() {
		messageAdapter.setLoading(false);
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MessageCenterActivity) {
			messageActivity = (MessageCenterActivity) context;
		}
	}

	@Override
	public void hideLoading() {
		// Clearing the empty mark set by showLoading re-enables next-page requests.
		messageAdapter.setEmpty(false);
		messageAdapter.notifyDataSetChanged();
		refreshList.onRefreshComplete();
		// messageActivity is set only when the host is a MessageCenterActivity, so this call needs
		// that host.
		messageActivity.updateMessageCounts();
	}

	@Override
	public void onListStart() {
	}

	@Override
	public void onLoadFailed() {
		messageAdapter.setEmptyText("加载失败！请下拉刷新重试");
		// An empty list with hasMore false stops paging, and the adapter shows the failure text.
		showMessages(new ObjectList<>(new ArrayList<MailBox>(), false, "0"));
	}

	@Override
	public void onSelected(Object... params) {
		// The spinner starts before the request, so onVisibleLoad's isRefreshing check sees it and
		// does not send a second request.
		refreshList.setRefreshing(true);
		pageLoader.loadMailBox(15);
	}

	@Override
	public void showData(Object... v) {
		showMessages((ObjectList<MailBox>) v[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_private_msg_list, container, false);
		findViews(v);
		setupViews();
		return v;
	}

	@Override
	public void onListFailure() {
	}

	@Override
	public void onListLoaded(ObjectList<MailBox> t, Object... v) {
		// messages must be non-null, which the last-row listener checks before requesting.
		messages.addList(t);
		showMessages(messages);
	}

	@Override
	public void showLoading() {
		// Restores the default empty text, which onLoadFailed may have replaced.
		messageAdapter.setEmptyText("暂时还没有收到私信哦~");
		messageAdapter.setEmpty(true);
		messageAdapter.notifyDataSetChanged();
	}
}
