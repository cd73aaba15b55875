/*
 * Shows a grid of gifts loaded through GiftCodeCenterRequest. With a UserInfoMember from
 * newInstance it loads that member's guild page; without one it loads the general gift center. The
 * first load starts once setUpViews has run (loaded) and LazyLoadFragment reports the page
 * visible, whichever happens last. The request answers through DataView: showData fills the
 * adapter and the guild level, onLoadFailed shows a tap-to-retry layout, and hideLoading removes
 * the loading layout.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.BlockSelectListener;
import app.view.DataView;
import app.forum.request.GiftCodeCenterRequest;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeCenterGift;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.UserInfoMember;

import forum.adapter.GiftListAdapter;

import java.util.ArrayList;

public class GuildLevelGiftFragment extends LazyLoadFragment implements
        DataView, BlockSelectListener {
	private OnFragmentInteractionListener listener;

	/**
	 * Becomes true once setUpViews has created the presenter and adapter; onSelected must not run
	 * before that point.
	 */
	private boolean loaded;
	/**
	 * Set after the first successful result and never cleared, so later visibility changes do not
	 * reload. Only a retry tap or the activity result reloads after that.
	 */
	private boolean dataLoaded;
	private GridView giftGrid;
	private TextView guildLevelGiftInfo;
	private LinearLayout guildLevelLayout;
	private TextView guildLevelText;
	private RelativeLayout loadingLayout;
	private RelativeLayout loadFailedLayout;

	private UserInfoMember member;
	private Guild guild;
	private GiftCodeCenterRequest presenter;
	private GiftListAdapter giftAdapter;

	private void bindViews(View view) {
		giftGrid = (GridView) view.findViewById(R.id.gl_gifts_form);
		guildLevelGiftInfo = (TextView) view.findViewById(R.id.tv_guild_level_gift_info);
		guildLevelLayout = (LinearLayout) view.findViewById(R.id.ll_guild_level);
		guildLevelText = (TextView) view.findViewById(R.id.tv_guild_level);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
		loadFailedLayout = (RelativeLayout) view.findViewById(R.id.layout_load_failed);
	}

	/**
	 * member is already read in onCreate, so the adapter receives it and the guild level row
	 * becomes visible only when a member was passed.
	 */
	private void setUpViews() {
		presenter = new GiftCodeCenterRequest(getActivity(), this);
		guildLevelGiftInfo.setText(Html.fromHtml(getString(R.string.guild_level_gift_info)));

		giftAdapter = new GiftListAdapter(getContext(), this, member);
		giftGrid.setAdapter(giftAdapter);

		if (member != null) {
			guildLevelLayout.setVisibility(View.VISIBLE);
		}
		
		// Retry swaps the failure layout for the loading layout, and hideLoading hides that layout
		// again when the request finishes.
		loadFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFailedLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				onSelected();
			}
		});
		
		loaded = true;
		// Covers the order where the page became visible before its view existed, when
		// onVisibleLoad had to skip the load because loaded was still false.
		if (visibleToUser && !dataLoaded) {
			onSelected();
		}
	}

	public static GuildLevelGiftFragment newInstance(UserInfoMember member) {
		GuildLevelGiftFragment fragment = new GuildLevelGiftFragment();
		Bundle args = new Bundle();
		args.putSerializable("param1", member);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Covers the opposite order, where the view already exists and the page becomes visible
	 * afterwards.
	 */
	@Override
	protected void onVisibleLoad() {
		if (loaded && visibleToUser && !dataLoaded) {
			onSelected();
		}
	}

	public void showGiftCodes(ArrayList<GiftCodeCenterGift> gifts) {
		giftAdapter.setGifts(gifts);
		giftAdapter.notifyDataSetChanged();
		// guild is stored by showData just before this call; while it is null the level text keeps
		// whatever the layout sets.
		if (guild != null) {
			guildLevelText.setText("LV." + guild.getGuildLevel());
		}
		
		dataLoaded = true;
	}

	@Override
	public void onLoadFailed() {
		loadFailedLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so an OK result for request code 10086 reloads the gifts.
		if (resultCode == -1 && requestCode == 10086) {
			onSelected();
		}
	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showData(Object... objects) {
		// objects[0] is the gift list and objects[1] the Guild. The guild is stored first because
		// showGiftCodes reads it for the "LV." text.
		guild = (Guild) objects[1];
		showGiftCodes((ArrayList<GiftCodeCenterGift>)objects[0]);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement the listener throws instead of continuing
		// with a null listener.
		if (context instanceof GuildLevelGiftFragment.OnFragmentInteractionListener) {
			listener = (GuildLevelGiftFragment.OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSelected(Object... objects) {
		// With a member, the guild-specific page is requested using that member's guild ID;
		// otherwise the general list is loaded.
		if (member != null) {
			presenter.loadGiftCenterPage(member.getMemberSimple().getGuildId());
		} else {
			presenter.loadGiftCenter();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The member is stored under "param1" by newInstance and may be null.
		if (getArguments() != null) {
			member = (UserInfoMember) getArguments().getSerializable(
					"param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guild_level_gift,
				container, false);
		bindViews(view);
		setUpViews();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public interface OnFragmentInteractionListener {

	}
}
