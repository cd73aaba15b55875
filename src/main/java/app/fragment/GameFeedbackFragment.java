package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ixtania.founqforum.R;

import java.util.ArrayList;
import java.util.List;

import forum.adapter.BlockAdapter;
import listener.BlockSelectListener;

/**
 * Hosts the three feedback forms in R.id.content and switches between them from a grid of type
 * names.
 */
public class GameFeedbackFragment extends androidx.fragment.app.c_2 implements BlockSelectListener {

    private GridView gridView;
    private BlockAdapter typeAdapter;

    private androidx.fragment.app.g_2 fragmentManager;
    private androidx.fragment.app.c_2[] pages = new androidx.fragment.app.c_2[3];

    private GameFeedbackListener listener;

    public GameFeedbackFragment() {
        // Required empty public constructor
    }

    private void initViews(View view) {
        FrameLayout feedackItemsContainer = (FrameLayout) view.findViewById(R.id.content);
        gridView = (GridView) view.findViewById(R.id.gl_subtype_form);
    }

    private void setupTypes() {
        fragmentManager = y();
        typeAdapter = new BlockAdapter(z(), this);
        // The order of the names must match the indices in showPage: 0 bug, 1 pay, 2 ban.
        List<String> names = new ArrayList<>();
        names.add("Bug");
        names.add("充值问题");
        names.add("封禁申诉");
        typeAdapter.setItems(names);
        gridView.setAdapter(typeAdapter);
        // Page 0 is shown as soon as the view is created.
        showPage(0);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GameFeedbackFragment.
     */
    public static GameFeedbackFragment newInstance(String param1, String param2) {
        GameFeedbackFragment fragment = new GameFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.n1(args);
        return fragment;
    }

    public void showPage(int position) {
        androidx.fragment.app.m_2 ft = fragmentManager.a();
        // Each page is created on its first selection and kept in pages, so later selections reuse
        // the same instance.
        if (pages[position] == null) {
            // A position outside 0 to 2 has already thrown ArrayIndexOutOfBoundsException at
            // pages[position].
            switch (position) {
                case 0: {
                    pages[0] = GameBugFeedbackFragment.newInstance(null, null);
                }
                break;
                case 1: {
                    pages[1] = GamePayFeedbackFragment.newInstance(null, null);
                }
                break;
                case 2: {
                    pages[2] = GameBanFeedbackFragment.newInstance(null, null);
                }
                break;
            }

        }

        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                if (!pages[i].V()) {
                    ft.b(R.id.content, pages[position]);
                }

                // Only the selected page gets ft.j. Every other page created so far gets ft.i.
                if (i == position) {
                    ft.j(pages[i]);
                } else {
                    ft.i(pages[i]);
                }
            }
        }

        ft.e();
    }

    @Override
    public View p0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_feedback, container, false);
        initViews(view);
        setupTypes();
        return view;
    }

    @Override
    public void i0(Context context) {
        super.i0(context);
        if (context instanceof GameFeedbackListener) {
            listener = (GameFeedbackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        if (x() != null) {
            String mParam1 = x().getString("param1");
            String mParam2 = x().getString("param2");
        }

    }

    @Override
    public void t0() {
        super.t0();
    }

    @Override
    public void onSelect(Object... data) {
        // data[0] must be an Integer position. Other types throw ClassCastException, and empty
        // data throws ArrayIndexOutOfBoundsException.
        int position = (int) data[0];
        showPage(position);
    }

    public interface GameFeedbackListener {
    }
}
