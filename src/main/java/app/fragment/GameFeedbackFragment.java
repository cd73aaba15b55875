/*
 * Hosts three feedback pages inside one container and switches between them from a grid of labels.
 * setupTypes fills the grid and shows page 0. The adapter reports taps through onSelected, which
 * calls showPage with the tapped index. showPage creates a page the first time it is needed, adds
 * any page not yet attached, shows only the chosen one and hides the rest in one synchronous
 * transaction. restorePages re-links pages that the child fragment manager brought back after
 * recreation, so they are reused instead of added again.
 */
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
import callback.BlockSelectListener;

public class GameFeedbackFragment extends androidx.fragment.app.Fragment implements BlockSelectListener {

    private GridView gridView;
    private BlockAdapter typeAdapter;

    /**
     * The child fragment manager, set in setupTypes before restorePages and showPage use it.
     */
    private androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Index matches grid position: 0 bug form, 1 pay form, 2 ban form. Entries stay null until
     * first shown or restored.
     */
    private androidx.fragment.app.Fragment[] pages = new androidx.fragment.app.Fragment[3];

    private GameFeedbackListener listener;

    public GameFeedbackFragment() {
        // Required empty public constructor
    }

    private void initViews(View view) {
        FrameLayout feedackItemsContainer = (FrameLayout) view.findViewById(R.id.content);
        gridView = (GridView) view.findViewById(R.id.gl_subtype_form);
    }

    /**
     * The label order must match the page indexes used in showPage and restorePages, since a
     * tapped position is used directly as a page index.
     */
    private void setupTypes() {
        fragmentManager = getChildFragmentManager();
        typeAdapter = new BlockAdapter(getContext(), this);
        List<String> names = new ArrayList<>();
        names.add("Bug");
        names.add("充值问题");
        names.add("封禁申诉");
        typeAdapter.setItems(names);
        gridView.setAdapter(typeAdapter);
        // Must run before showPage, or restored children would be missed and a second copy of the
        // same page would be added.
        restorePages();
        // Runs on every view creation, so page 0 is shown again each time the view is rebuilt.
        showPage(0);
    }

    /**
     * After recreation the array starts empty while the manager already holds the old children;
     * matching each child by type puts it back in its slot.
     */
    private void restorePages() {
        for (androidx.fragment.app.Fragment f : fragmentManager.getFragments()) {
            if (f instanceof GameBugFeedbackFragment) {
                pages[0] = f;
            } else if (f instanceof GamePayFeedbackFragment) {
                pages[1] = f;
            } else if (f instanceof GameBanFeedbackFragment) {
                pages[2] = f;
            }
        }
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
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException on the array
     * access.
     */
    public void showPage(int position) {
        androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        // Pages are created lazily with null arguments, so a page that is never tapped is never
        // built.
        if (pages[position] == null) {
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

        // For example, showPage(0) and then showPage(2): the second call creates the ban page,
        // adds it, shows it and hides the bug page, while the null pay slot is skipped.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                // Adding only unattached pages keeps each page in the container once.
                if (!pages[i].isAdded()) {
                    ft.add(R.id.content, pages[i]);
                }

                // Only the selected page gets ft.show. Every other page created so far gets ft.hide.
                if (i == position) {
                    ft.show(pages[i]);
                } else {
                    ft.hide(pages[i]);
                }
            }
        }

        // commitNow applies the transaction before returning, so isAdded is already true on the
        // next call and a quick second tap does not add the same page twice.
        ft.commitNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_feedback, container, false);
        initViews(view);
        setupTypes();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Child pages also receive the activity as their context, so the same activity must
        // implement each child page's listener interface as well.
        if (context instanceof GameFeedbackListener) {
            listener = (GameFeedbackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSelected(Object... data) {
        // The first argument must be an Integer index; any other type throws ClassCastException,
        // and a missing argument throws ArrayIndexOutOfBoundsException.
        int position = (int) data[0];
        showPage(position);
    }

    public interface GameFeedbackListener {
    }
}
