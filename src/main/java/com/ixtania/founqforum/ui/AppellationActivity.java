/*
 * Shows a user's honors in two lists, one for available honors and one for unavailable ones, each
 * under its own header that is hidden when its list is empty. initData builds the
 * UserHonorListRequest and both adapters, then calls onSelected to fire the request. The same call
 * is reused when the user taps the failure view to retry. showData unpacks the result and
 * showAppellations fills both adapters, while onLoadFailed and hideLoading switch the failure and
 * loading overlays. initViews must run before initData, because initData uses the list views and
 * the failure view that initViews looks up.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.forum.request.UserHonorListRequest;
import callback.BlockSelectListener;
import app.view.DataView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.UserHonor;
import com.ixtania.founqforum.entity.UserInfoSimple;

import forum.adapter.HonorAdapter;

import java.util.ArrayList;

public class AppellationActivity extends BaseActivity implements DataView,BlockSelectListener{
	/**
	 * Fetches both honor lists; it is built with this activity passed as both arguments.
	 */
	private UserHonorListRequest presenter;
	private LinearLayout availableTagLayout;
	private LinearLayout unavailableTagLayout;
	private ListView availableListView;
	private ListView unavailableListView;
	private HonorAdapter availableAdapter,unavailableAdapter;
	private RelativeLayout loadingLayout;
	private RelativeLayout loadFailedLayout;

	private void initViews() {
		availableTagLayout = (LinearLayout) findViewById(R.id.ll_available_tag);
		unavailableTagLayout = (LinearLayout) findViewById(R.id.ll_unavailable_tag);
		availableListView = (ListView) findViewById(R.id.lv_available_appellation);
		unavailableListView= (ListView) findViewById(R.id.lv_unavailable_appellation);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);
	}

	private void initData() {
		this.presenter = new UserHonorListRequest(this,this);
		// The two adapters differ only in the second argument: 0 for the available list and 1 for
		// the unavailable list.
		this.availableAdapter = new HonorAdapter(this, 0);
		this.unavailableAdapter=new HonorAdapter(this, 1);

		this.availableListView.setAdapter(this.availableAdapter);
		this.unavailableListView.setAdapter(this.unavailableAdapter);
		// Tapping the failure view retries the load. It swaps the failure view for the loading
		// view, and hideLoading hides the loading view again.
		loadFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFailedLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				onSelected();
			}
		});
		// First load; unlike the retry path, this does not touch the loading or failure overlays.
		onSelected();
	}

	public void showAppellations(ArrayList<UserHonor> availableHonorList,
								 ArrayList<UserHonor> unavailableHonorList,
								 UserInfoSimple userInfoSimple) {
		// A header is shown only when its list is non-null and has at least one item. Its adapter
		// still receives the list below, even when the list is null or empty.
		if (availableHonorList != null && availableHonorList.size() != 0) {
			this.availableTagLayout.setVisibility(View.VISIBLE);

		} else {
			this.availableTagLayout.setVisibility(View.GONE);


		}
		if (unavailableHonorList != null && unavailableHonorList.size() != 0) {
			this.unavailableTagLayout.setVisibility(View.VISIBLE);
		} else {
			this.unavailableTagLayout.setVisibility(View.GONE);
		}

		this.availableAdapter.setData(availableHonorList, userInfoSimple);
		this.availableAdapter.notifyDataSetChanged();

		this.unavailableAdapter.setData(unavailableHonorList,userInfoSimple);
		this.unavailableAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFailed() {
		// The loading view is not hidden here; hideLoading does that.
		loadFailedLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showData(Object... objs) {
		// The result arrives as three positional values: available honors, unavailable honors,
		// then the user's info. A shorter array throws ArrayIndexOutOfBoundsException, and values
		// of other types fail the casts.
		ArrayList<UserHonor> availableHonorList = (ArrayList<UserHonor>) objs[0];
		ArrayList<UserHonor> unavailableHonorList = (ArrayList<UserHonor>) objs[1];
		UserInfoSimple userInfoSimple =(UserInfoSimple) objs[2];
		showAppellations(availableHonorList, unavailableHonorList, userInfoSimple);
	}

	@Override
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSelected(Object... param) {
		this.presenter.requestHonors();
	}

    @Override
    public void showLoading() {

    }

    /**
     * Only the return button id is handled, and it closes the screen; any other view id does
     * nothing.
     */
    public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ibtn_return:
				finish();
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appellation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initData();
    }
}
