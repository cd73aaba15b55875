/*
 * Shows a guild's shop goods in a grid together with the guild's prosperity. It loads them once,
 * after the fragment has both a view and user visibility. Whichever happens last, setupViews (view
 * ready) or onVisibleLoad (shown), calls onSelected, which asks ProsShopCallback for goods by the
 * member's guild id, or reloads when no member was passed. Results return through showData as the
 * goods list plus a Guild, and dataLoaded then stops later shows from loading again. hideLoading,
 * onLoadFailed and the retry click switch the loading and failure overlays.
 */
package app.fragment;

import callback.BlockSelectListener;
import app.view.DataView;
import app.forum.request.ProsShopCallback;
import forum.adapter.GoodsAdapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ProsShop;
import com.ixtania.founqforum.entity.UserInfoMember;

import java.util.ArrayList;

public class HonorMallFragment extends LazyLoadFragment implements DataView, BlockSelectListener {

    /**
     * Bundle key under which newInstance stores the member and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Null when the fragment was created without arguments. It then neither shows the prosperity
     * row nor loads by guild id, and onSelected falls back to reloadProsShops.
     */
    private UserInfoMember member;

    private ProsShopCallback presenter;
    private GoodsAdapter adapter;
    /**
     * Taken from the second element passed to showData; while null, the prosperity text is left
     * unchanged.
     */
    private Guild guild;

    private OnHonorMallListener listener;
    private GridView goodsGrid;
    private TextView prosShopInfo;
    private LinearLayout prosperityLayout;
    private TextView prosperityText;
    private RelativeLayout loadingLayout;

    /**
     * Set at the end of setupViews, after the views, adapter and presenter exist, so onVisibleLoad
     * never loads into a half-built fragment.
     */
    private boolean viewCreated;

    /**
     * Set only by showProsShops. After the first result, showing the fragment again no longer
     * reloads, though the retry click still calls onSelected directly.
     */
    private boolean dataLoaded;

    private RelativeLayout loadFailedLayout;

    public HonorMallFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        goodsGrid = (GridView) view.findViewById(R.id.gl_goods_form);
        prosShopInfo = (TextView) view.findViewById(R.id.tv_prosshop_info);
        prosperityLayout = (LinearLayout) view.findViewById(R.id.ll_guild_prosperity);
        prosperityText = (TextView) view.findViewById(R.id.tv_guild_prosperity);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) view.findViewById(R.id.layout_load_failed);
    }

    private void setupViews() {
        presenter = new ProsShopCallback(getActivity(), this);
        prosShopInfo.setText(Html.fromHtml(getString(R.string.prosshop_info)));
        goodsGrid.setAdapter(adapter = new GoodsAdapter(getContext()));
        // Without a member, the prosperity row keeps whatever visibility the layout gives it.
        if (member != null) {
            prosperityLayout.setVisibility(View.VISIBLE);
        }
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure layout is swapped for the loading layout before the retry, so
                // onLoadFailed and hideLoading can switch them again.
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                onSelected();
            }
        });

        viewCreated = true;
        // Covers the case where the fragment became visible before its view existed; onVisibleLoad
        // skipped the load then because viewCreated was still false.
        if (visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     *
     * @return A new instance of fragment HonorMallFragment.
     */
    public static HonorMallFragment newInstance(UserInfoMember param1) {
        HonorMallFragment fragment = new HonorMallFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisibleLoad() {
        // Covers the opposite order, where the view was built while hidden and the fragment is
        // shown later.
        if (viewCreated && visibleToUser && !dataLoaded) {
            onSelected();
        }
    }

    public void showProsShops(ArrayList<ProsShop> prosShops) {
        adapter.setGoods(prosShops);
        adapter.notifyDataSetChanged();
        if (guild != null) {
            // Concatenating an empty string turns the prosperity value into text, e.g. 1250
            // becomes "1250".
            prosperityText.setText(guild.getProsperity() + "");
        }
        dataLoaded = true;
    }

    @Override
    public void onLoadFailed() {
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... data) {
        // The guild is stored before showProsShops runs, so the prosperity text comes from this
        // response rather than an earlier one.
        guild = (Guild) data[1];

        showProsShops((ArrayList<ProsShop>) data[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnHonorMallListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof HonorMallFragment.OnHonorMallListener) {
            listener = (HonorMallFragment.OnHonorMallListener) context;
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
    public void onSelected(Object... data) {
        if (member != null) {
            // Loads goods for the guild id of the member passed in; with no member, the
            // presenter's reload path is used instead.
            presenter.loadProsShops(member.getMemberSimple().getGuildId());
        } else {
            presenter.reloadProsShops();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            member = (UserInfoMember) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_honor_mall, container, false);
        // bindViews must run first because setupViews dereferences the views it looks up.
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnHonorMallListener {
    }
}
