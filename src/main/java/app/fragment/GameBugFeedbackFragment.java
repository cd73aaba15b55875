/*
 * Collects six text fields, an occurrence date and up to three optional proof images, then sends
 * them with FeedbackSender.submitReplyWithImages. Tapping an image slot calls pickImage with the
 * slot's index. After the permission grant, the single-image picker is started for this fragment,
 * and onActivityResult caches the picked file, shows it in that slot and stores its path. submit
 * checks the fields in a fixed order and sends the non-empty slot paths in slot order. onDestroy
 * later clears every path that was cached while the form was open.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.text.StringUtil;
import dialog.BirthdayPickerDialog;
import imagepicker.ImagePickerProvider;
import imagepicker.PickerOptions;
import app.forum.request.FeedbackSender;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.UserPrefs;

public class GameBugFeedbackFragment extends androidx.fragment.app.Fragment {

    private EditText serverInput;
    private EditText usernameInput;
    private EditText nicknameInput;
    private EditText titleInput;
    private EditText textInput;
    private EditText qqInput;
    private TextView textCount;
    private Button submitButton;

    /**
     * Tapping it opens a date picker whose choice is written into timeText.
     */
    private LinearLayout timeContainer;
    /**
     * Holds the chosen date as text; submit reads it back as the time value.
     */
    private TextView timeText;

    private int selectedIndex;
    private LinearLayout imgContainer;
    /**
     * The three slot views, created and tagged with their index in bindListeners.
     */
    private SimpleDraweeView[] proofImages = new SimpleDraweeView[3];
    /**
     * Every cached path in pick order, including ones later replaced in their slot, so it can hold
     * more than three entries. It is kept so onDestroy can clear them all.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * One cached path per slot, null until that slot is picked and overwritten when it is picked
     * again; only these paths are sent, in slot order.
     */
    private String[] imagePaths = new String[3];

    /**
     * Assigned only in onAttach; the interface declares no methods.
     */
    private BugFeedbackListener listener;

    public GameBugFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before bindListeners, which dereferences these fields; the ids are resolved against
     * the inflated view.
     */
    private void initViews(View view) {
        serverInput = (EditText) view.findViewById(R.id.et_suggestion_server);
        usernameInput = (EditText) view.findViewById(R.id.et_suggestion_username);
        nicknameInput = (EditText) view.findViewById(R.id.et_suggestion_nickname);
        titleInput = (EditText) view.findViewById(R.id.et_suggestion_title);
        textInput = (EditText) view.findViewById(R.id.et_suggestion_text);
        qqInput = (EditText) view.findViewById(R.id.et_suggestion_qq);
        textCount = (TextView) view.findViewById(R.id.tv_text_count);
        timeContainer = (LinearLayout) view.findViewById(R.id.ll_time_container);
        timeText = (TextView) view.findViewById(R.id.tv_suggestion_time);
        imgContainer = (LinearLayout) view.findViewById(R.id.ll_img_container);
        submitButton = (Button) view.findViewById(R.id.btn_suggestion_submit);
    }

    private void bindListeners() {
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows characters left out of 200 for the raw, untrimmed text; for example 45
                // characters show 155. Nothing here clamps it, so it goes negative past 200.
                textCount.setText((200 - editable.length()) + "");
            }
        });

        timeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current moment serves both as the dialog's starting date and as its upper
                // limit.
                final Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, which matches what the date dialog expects, so it
                // is passed through unchanged.
                DatePickerDialog datePickerDialog = new BirthdayPickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added, and both parts are
                        // zero-padded: month index 2 and day 7 give "-03-07" after the year.
                        timeText.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Limits the picker to today or earlier, so a future date cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
                datePickerDialog.show();
            }
        });

        // Builds exactly three slots, matching the sizes of proofImages and imagePaths.
        for (int i = 0; i < 3; i++) {
            View proofHolder = LayoutInflater.from(getActivity()).inflate(R.layout.item_picture_with_delete, null);
            proofImages[i] = (SimpleDraweeView) proofHolder.findViewById(R.id.sdv_proof);
            // The slot index is stored as the tag, and the shared click logic reads it back to
            // know which slot was tapped.
            proofImages[i].setTag(i);
            proofImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = (int) view.getTag();
                    pickImage(position);

                }
            });
            // The holder was inflated with no parent, so it only joins the layout here.
            imgContainer.addView(proofHolder);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * @return A new instance of fragment GameBugFeedbackFragment.
     */
    public static GameBugFeedbackFragment newInstance(String param1, String param2) {
        GameBugFeedbackFragment fragment = new GameBugFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and request code 201 are handled; a cancel or any other
        // request leaves all slots unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");

            // An empty result list changes nothing.
            if (images.size() > 0) {
                // Copies the picked images into the cache for the current user and keeps only the
                // first returned path, which matches the picker's maxCount of 1.
                String imagePath = ImageCache.saveImagesToCache(getActivity(), images, UserPrefs.loadUser(getActivity())).get(0);

                // Recorded before the slot update, so a path later replaced in its slot is still
                // cleared in onDestroy.
                selectedPaths.add(imagePath);

                // selectedIndex was set in onGranted before the picker opened. Picking slot 1
                // twice leaves two entries in selectedPaths, while imagePaths[1] holds only the
                // second. A value outside 0 to 2 would update no slot, though the path is still
                // recorded.
                switch (selectedIndex) {
                    case 0: {
                        proofImages[0].setImageURI("file://" + imagePath);
                        imagePaths[0] = imagePath;
                    }
                    break;
                    case 1: {
                        proofImages[1].setImageURI("file://" + imagePath);
                        imagePaths[1] = imagePath;
                    }
                    break;
                    case 2: {
                        proofImages[2].setImageURI("file://" + imagePath);
                        imagePaths[2] = imagePath;
                    }
                    break;
                }

            }
        }
    }

    /**
     * index is the slot tag from the click listener, always 0 to 2 in this file.
     */
    private void pickImage(final int index) {

        // Requests storage and camera permissions. onDenied only shows a toast. onGranted
        // starts a single-image picker with the camera option.
        com.anthonycr.grant.PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new com.anthonycr.grant.PermissionsResultAction() {
                    @Override
                    public void onDenied(String permission) {
                        Toast.makeText(getActivity(), "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        // Must be set before the picker starts, because onActivityResult reads it to pick which
                        // slot to fill.
                        selectedIndex = index;
                        ImagePickerProvider.create()
                                .options(new PickerOptions().create().maxCount(1))
                                .columns(4)
                                .showCamera(true)
                                .build()
                                .start(GameBugFeedbackFragment.this);
                    }
                });


    }

    /**
     * Every field is trimmed, so input made only of spaces counts as empty; each failed check
     * shows one toast and returns, so only the first gap in the check order is reported.
     */
    public void submit() {

        String server = serverInput.getText().toString().trim();
        String username = usernameInput.getText().toString().trim();
        String nickname = nicknameInput.getText().toString().trim();
        String title = titleInput.getText().toString().trim();
        String text = textInput.getText().toString().trim();
        // Read from the label that onDateSet fills, not from an input field.
        String time = timeText.getText().toString().trim();
        String qq = qqInput.getText().toString().trim();

        if (StringUtil.isEmpty(text)) {
            Toast.makeText(getActivity(), "请填写反馈描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(server)) {
            Toast.makeText(getActivity(), "请填写您所在区服", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isEmpty(username)) {
            Toast.makeText(getActivity(), "请填写您的账号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isEmpty(nickname)) {
            Toast.makeText(getActivity(), "请填写您的昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isEmpty(title)) {
            Toast.makeText(getActivity(), "请填写标题", Toast.LENGTH_SHORT).show();
            return;
        }

        // Passes once the label holds non-blank text, which the date picker supplies in
        // year-month-day form.
        if (StringUtil.isEmpty(time)) {
            Toast.makeText(getActivity(), "请选择发生时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isEmpty(qq)) {
            Toast.makeText(getActivity(), "请填写您的QQ", Toast.LENGTH_SHORT).show();
            return;
        }

        // Images are optional here, so an empty list is sent when no slot was filled.
        ArrayList<String> images = new ArrayList<>();

        // Skips empty slots while keeping slot order: with slots 0 and 2 filled, the list holds
        // slot 0's path and then slot 2's, with no gap.
        for (String imagePath : imagePaths) {
            if (!StringUtil.isEmpty(imagePath)) {
                images.add(imagePath);
            }
        }

        FeedbackSender feedbackSender = new FeedbackSender(getActivity());
        feedbackSender.submitReplyWithImages(server, username, nickname, title, text, time, images, qq);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_bug_feedback, container, false);
        // initViews must run first, because bindListeners attaches to the views it assigns.
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For a child fragment the context is the hosting activity, so that activity must
        // implement BugFeedbackListener or attaching throws.
        if (context instanceof BugFeedbackListener) {
            listener = (BugFeedbackListener) context;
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
    public void onDestroy() {
        super.onDestroy();
        // Runs only if at least one image was picked, and clears every cached path, including
        // replaced ones and ones already passed to submit.
        if (selectedPaths.size() > 0) {
            new ImageUploader.ClearImagesTask(selectedPaths).execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface BugFeedbackListener {
    }
}
