/*
 * Collects a titled suggestion with up to three pictures and sends it through
 * FeedbackSender.submitReport. setupViews adds three picture slots. Each slot's click goes through
 * the permission request, which stores the slot in pendingImageIndex and then launches the picker.
 * onActivityResult caches the first chosen file, previews it and records its path in imageUris for
 * submit. onDestroy passes imagePaths, holding every cached file, to
 * ImageUploader.ClearImagesTask.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;

import app.forum.request.FeedbackSender;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.UserPrefs;
import imagepicker.ImagePickerProvider;
import imagepicker.ImagePicker;
import imagepicker.PickerOptions;
import app.text.StringUtil;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SuggestionFeedbackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SuggestionFeedbackFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Listener listener;

    private EditText titleInput;
    private EditText contentInput;
    private TextView countText;
    private LinearLayout imageContainer;
    private Button submitButton;

    /**
     * Previews for slots 0 to 2, created in setupViews and indexed the same way as imageUris.
     */
    private SimpleDraweeView[] imageViews = new SimpleDraweeView[3];

    /**
     * Collects every prepared path, even one later replaced in its slot. It can hold more than
     * three entries, and all of them go to ImageUploader.ClearImagesTask in onDestroy.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Path per slot, null until that slot receives a picture. Picking again for a slot replaces
     * its entry. submit sends only the filled slots.
     */
    private String[] imageUris = new String[3];

    /**
     * Target slot for the next picker result. It changes only when permission is granted, so a
     * denial keeps the earlier value.
     */
    private int pendingImageIndex;


    public SuggestionFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * setupViews depends on these fields, so this method has to run first.
     */
    private void bindViews(View view){
        titleInput = (EditText)view.findViewById(R.id.et_suggestion_title);
        contentInput = (EditText)view.findViewById(R.id.et_suggestion_text);
        countText = (TextView)view.findViewById(R.id.tv_text_count);
        imageContainer = (LinearLayout)view.findViewById(R.id.ll_img_container);
        submitButton = (Button)view.findViewById(R.id.btn_suggestion_submit);
    }

    private void setupViews(){
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Displays the remaining count out of 200. For example, 150 characters show "50".
                // The value is refreshed after every change.
                countText.setText("" + (200 - s.length()));
            }
        });


        // Creates three slots, the same number as the imageViews and imageUris arrays hold.
        for(int i = 0; i < 3; i ++) {

            // Each slot inflates its own item. Inflating with a null parent means the container
            // does not apply the item's root layout params.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_picture_with_delete, null);
            imageViews[i] = (SimpleDraweeView)v.findViewById(R.id.sdv_proof);
            // The slot number travels in the tag and is read back as an Integer when the preview
            // is tapped.
            imageViews[i].setTag(i);
            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPickImage((Integer) v.getTag());
                }
            });
            imageContainer.addView(v);

        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SuggestionFeedbackFragment.
     */
    public static SuggestionFeedbackFragment newInstance(String param1, String param2) {
        SuggestionFeedbackFragment fragment = new SuggestionFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestPickImage(final int imageIndex){
        // Storage and camera permissions are requested together because the picker shows a camera
        // entry. A denial shows a toast and the picker stays closed.
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        new PermissionsResultAction() {
                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(getActivity(), "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onGranted() {
                                // Recorded only after the grant, so a request that never opens the
                                // picker does not change the target slot.
                                pendingImageIndex = imageIndex;

                                ImagePicker picker = ImagePickerProvider.create();
                                new PickerOptions();
                                // Requests a square crop, four columns and a camera entry. The
                                // picker starts from this fragment, and its onActivityResult
                                // handles the result.
                                picker.options(PickerOptions.create().aspectX(1).aspectY(1))
                                        .columns(4)
                                        .showCamera(true)
                                        .build()
                                        .start(SuggestionFeedbackFragment.this);

                            }
                        });

    }

    public void submit(){

        // Trimming makes whitespace-only input count as empty.
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();

        // The description is validated first, so if both fields are empty only its prompt appears.
        if(StringUtil.isEmpty(content)){
            Toast.makeText(getActivity(), "请填写反馈描述", Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtil.isEmpty(title)) {
            Toast.makeText(getActivity(), "请填写标题", Toast.LENGTH_SHORT).show();
            return;
        }

        // Skips empty slots but keeps order. For example, {"x", null, "y"} becomes ["x", "y"].
        ArrayList<String> images = new ArrayList<>();
        for (String image : imageUris){
            if(!StringUtil.isEmpty(image)){
                images.add(image);
            }
        }

        new FeedbackSender(getActivity()).submitReport(title, content, images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled results and other request codes, leaving every slot as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            // For a non-empty selection, the files go to ImageCache.saveImagesToCache with the
            // loaded user. Only the first path it returns is used.
            if (result.size() > 0) {
                // 需要上传的图片路径List
                String path = ImageCache.saveImagesToCache(getActivity(), result, UserPrefs.loadUser(getActivity())).get(0);
                imagePaths.add(path);

                switch (pendingImageIndex) {
                    case 0:
                        imageViews[0].setImageURI("file://" + path);
                        imageUris[0] = path;
                        break;
                    case 1:
                        imageViews[1].setImageURI("file://" + path);
                        imageUris[1] = path;
                        break;
                    case 2:
                        imageViews[2].setImageURI("file://" + path);
                        imageUris[2] = path;
                        break;
                }


            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws unless the host activity implements Listener. When this form sits
        // inside ForumFeedbackFragment, that host is still the activity.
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
        View view = inflater.inflate(R.layout.fragment_forum_suggestion_feedback, container, false);

        // setupViews uses the views found by bindViews, so the two calls cannot be swapped.
        bindViews(view);
        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cleanup task starts only if this fragment cached at least one picture.
        if(imagePaths.size() > 0){
            new ImageUploader.ClearImagesTask(imagePaths).execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public interface Listener {
    }
}
