/*
 * Shows two feedback forms as child fragments, one at a time, chosen from a grid of type labels.
 * setupTypes fills the grid with two labels, reattaches any forms the child fragment manager
 * already holds, and then shows tab 0. A grid choice arrives in onSelected, whose first argument
 * becomes the index passed to showTab. Index 0 is the suggestion form and index 1 is the ban
 * appeal form.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.founqforum.R;

import callback.BlockSelectListener;
import forum.adapter.BlockAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ForumFeedbackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForumFeedbackFragment extends Fragment implements BlockSelectListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Listener listener;

    private GridView typeGrid;

    /**
     * Child fragment manager, so the forms belong to this fragment and are restored together with
     * it.
     */
    private FragmentManager fragmentManager;
    /**
     * One slot per tab index: 0 holds SuggestionFeedbackFragment and 1 holds BanFeedbackFragment,
     * each created on first use. showTab skips any slot that is still null.
     */
    private Fragment[] fragments = new Fragment[3];

    private BlockAdapter typeAdapter;





    public ForumFeedbackFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view){
        FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.content);
        typeGrid = (GridView)view.findViewById(R.id.gl_subtype_form);

    }


    private void setupTypes(){
        fragmentManager = getChildFragmentManager();
        // The adapter receives this fragment as its BlockSelectListener, so grid choices come back
        // through onSelected.
        typeAdapter = new BlockAdapter(getContext(), this);
        List<String> items = new ArrayList<>();
        items.add("社区建议");
        items.add("封禁申诉");

        typeAdapter.setItems(items);
        typeGrid.setAdapter(typeAdapter);
        // Must run before showTab. After recreation, this lets the forms the manager already
        // restored be reused instead of adding a second copy.
        restoreTabs();

        showTab(0);
    }

    private void restoreTabs(){
        // Matches by class, so each restored child lands in its own tab's slot regardless of the
        // order in which the manager lists them.
        for(Fragment f : fragmentManager.getFragments()){
            if(f instanceof SuggestionFeedbackFragment){
                fragments[0] = f;
            }else if(f instanceof BanFeedbackFragment){
                fragments[1] = f;
            }
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForumFeedbackFragment.
     */
    public static ForumFeedbackFragment newInstance(String param1, String param2) {
        ForumFeedbackFragment fragment = new ForumFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void showTab(int index){
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();



        // A form is created only the first time it is shown. Later calls show the same instance
        // again, keeping whatever was typed into it.
        if(fragments[index] == null){
            switch (index){
                case 0:
                    fragments[0] = SuggestionFeedbackFragment.newInstance(null, null);
                    break;
                case 1:
                    fragments[1] = BanFeedbackFragment.newInstance(null, null);
                    break;
            }
        }

        // Every existing form is added if needed and then either shown or hidden. For index 0 or
        // 1, only that form ends up visible.
        for(int i = 0; i < fragments.length; i ++){
            if(fragments[i] == null){
                continue;
            }

            // Adding only forms that are not yet added keeps a single copy of each form in
            // R.id.content.
            if(!fragments[i].isAdded()){
                fragmentTransaction.add(R.id.content, fragments[i]);
            }

            if(i == index){
                fragmentTransaction.show(fragments[i]);
            }else{
                fragmentTransaction
                        .hide(fragments[i]);
            }

        }

        // commitNow applies the transaction before returning, so isAdded is already true on the
        // next showTab call.
        fragmentTransaction.commitNow();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forum_feedback, container, false);

        bindViews(view);
        setupTypes();



        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSelected(Object... objs) {
        // The first argument is cast to int and used as the tab index. For example, a value of 1
        // shows the ban appeal form.
        showTab((int)objs[0]);
    }

    public interface Listener {
    }
}
