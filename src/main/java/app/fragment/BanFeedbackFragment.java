/*
 * Collects a titled complaint with up to three pictures and passes it to
 * FeedbackSender.submitComplaint. setupViews builds three tappable picture slots. Tapping a slot
 * requests storage and camera permission, records the slot in pendingImageIndex and opens the
 * image picker. onActivityResult caches the chosen picture, previews it in that slot and stores
 * its path in imageUris, which submit reads later. Every cached path is also kept in imagePaths,
 * so onDestroy can pass them all to ImageUploader.ClearImagesTask.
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
 * Use the {@link BanFeedbackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BanFeedbackFragment extends Fragment {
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
     * One preview per slot, indexed 0 to 2 in the same order as imageUris. setupViews fills these
     * before any click can read them.
     */
    private SimpleDraweeView[] imageViews = new SimpleDraweeView[3];

    /**
     * Holds every prepared path, including one whose slot was later given another picture. It can
     * therefore exceed three entries. The whole list is handed to ImageUploader.ClearImagesTask in
     * onDestroy.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Current path for each slot, null until a picture is chosen. A new pick for the same slot
     * overwrites its entry. submit sends only the non-empty entries, in slot order.
     */
    private String[] imageUris = new String[3];

    /**
     * Slot that receives the next picker result. It is set only after permission is granted, so a
     * denied request leaves the previous value in place.
     */
    private int pendingImageIndex;


    public BanFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before setupViews, which attaches listeners and slot items to the views found here.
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
                // Shows how many of 200 characters remain, recomputed after every edit. For
                // example, 180 typed characters display "20".
                countText.setText("" + (200 - s.length()));
            }
        });


        // Builds exactly three slots, matching the sizes of imageViews and imageUris.
        for(int i = 0; i < 3; i ++) {

            // Each slot gets its own inflated item. Because the parent is null, the item's root
            // layout params are not applied from the container when it is added.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_picture_with_delete, null);
            imageViews[i] = (SimpleDraweeView)v.findViewById(R.id.sdv_proof);
            // The tag carries the slot number into the click handler, which reads it back as an
            // Integer.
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
     * @return A new instance of fragment BanFeedbackFragment.
     */
    public static BanFeedbackFragment newInstance(String param1, String param2) {
        BanFeedbackFragment fragment = new BanFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestPickImage(final int imageIndex){
        // Both permissions are requested together because the picker opens with its camera entry
        // enabled. On a denial, onDenied shows a toast and the picker is not opened.
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        new PermissionsResultAction() {
                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(getActivity(), "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onGranted() {
                                // Stored here rather than in the click handler, so only a request
                                // that actually opens the picker changes the target slot.
                                pendingImageIndex = imageIndex;

                                ImagePicker picker = ImagePickerProvider.create();
                                new PickerOptions();
                                // Asks for a 1:1 crop, a four-column grid and a camera entry. The
                                // picker is started from this fragment, whose onActivityResult
                                // handles what comes back.
                                picker.options(PickerOptions.create().aspectX(1).aspectY(1))
                                        .columns(4)
                                        .showCamera(true)
                                        .build()
                                        .start(BanFeedbackFragment.this);

                            }
                        });

    }

    public void submit(){

        // Both values are trimmed, so input made only of spaces counts as empty.
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();

        // Content is checked before title, so when both are empty only the description prompt is
        // shown.
        if(StringUtil.isEmpty(content)){
            Toast.makeText(getActivity(), "请填写反馈描述", Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtil.isEmpty(title)) {
            Toast.makeText(getActivity(), "请填写标题", Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty slots are dropped while slot order is kept. For example, slots {null, "a", "b"}
        // become ["a", "b"].
        ArrayList<String> images = new ArrayList<>();
        for (String image : imageUris){
            if(!StringUtil.isEmpty(image)){
                images.add(image);
            }
        }

        new FeedbackSender(getActivity()).submitComplaint(title, content, images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored, and the slots stay unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            // When at least one picture was selected, the list goes through
            // ImageCache.saveImagesToCache together with the loaded user. Only the first returned
            // path is used, even if more pictures were picked.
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
        // The host activity must implement Listener, or attaching throws. Inside
        // ForumFeedbackFragment the context is still the activity, so the activity needs this
        // interface too.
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
        View view = inflater.inflate(R.layout.fragment_forum_ban_feedback, container, false);

        // Order matters: setupViews dereferences the fields that bindViews assigns.
        bindViews(view);
        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup runs only when at least one picture was cached during this fragment's life.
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
