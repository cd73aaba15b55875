/*
 * Collects six required text fields and hands them to FeedbackSender, with no images. onCreateView
 * inflates the layout, then initViews caches the widgets and bindListeners wires a
 * remaining-characters counter and the submit button. The button runs submit, which trims every
 * field and stops at the first blank one with a toast, in the order description, server, account,
 * nickname, title, QQ. onAttach requires the host context to implement GameBanFeedbackListener and
 * throws otherwise.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.founqforum.R;

import app.text.StringUtil;
import app.forum.request.FeedbackSender;

/**
 * Feedback form with six required text fields and no images, sent through
 * FeedbackSender.submitReplyText.
 */
public class GameBanFeedbackFragment extends androidx.fragment.app.Fragment {

    private EditText serverInput;
    private EditText usernameInput;
    private EditText nicknameInput;
    private EditText titleInput;
    private EditText textInput;
    private EditText qqInput;
    private TextView textCount;
    private Button submitButton;

    /**
     * Assigned only in onAttach; the interface declares no methods.
     */
    private GameBanFeedbackListener listener;

    public GameBanFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before bindListeners and submit, which dereference these fields without null
     * checks; the ids are resolved against the freshly inflated view.
     */
    private void initViews(View view) {
        serverInput = (EditText) view.findViewById(R.id.et_suggestion_server);
        usernameInput = (EditText) view.findViewById(R.id.et_suggestion_username);
        nicknameInput = (EditText) view.findViewById(R.id.et_suggestion_nickname);
        titleInput = (EditText) view.findViewById(R.id.et_suggestion_title);
        textInput = (EditText) view.findViewById(R.id.et_suggestion_text);
        qqInput = (EditText) view.findViewById(R.id.et_suggestion_qq);
        textCount = (TextView) view.findViewById(R.id.tv_text_count);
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
                // Shows characters left out of 200, counting the raw text including spaces, while
                // submit later trims; for example 30 typed characters show 170. Nothing here
                // clamps the value, so text longer than 200 shows a negative count.
                textCount.setText((200 - editable.length()) + "");
            }
        });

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
     * @return A new instance of fragment GameBanFeedbackFragment.
     */
    public static GameBanFeedbackFragment newInstance(String param1, String param2) {
        // GameFeedbackFragment.showPage calls this with null for both values, so both stored
        // arguments are null in that path.
        GameBanFeedbackFragment fragment = new GameBanFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each failed check returns after one toast, so only the first blank field in the check order
     * is reported.
     */
    public void submit() {

        // Trimming first means input made only of spaces reaches isEmpty as an empty string.
        String server = serverInput.getText().toString().trim();
        String username = usernameInput.getText().toString().trim();
        String nickname = nicknameInput.getText().toString().trim();
        String title = titleInput.getText().toString().trim();
        String text = textInput.getText().toString().trim();
        String qq = qqInput.getText().toString().trim();

        // The description is checked first even though it is read fifth, so a blank description
        // hides any other missing field.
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

        if (StringUtil.isEmpty(qq)) {
            Toast.makeText(getActivity(), "请填写您的QQ", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new sender is built for each submit; the form fields are not cleared afterward, so
        // pressing the button again sends the same values again.
        FeedbackSender feedbackSender = new FeedbackSender(getActivity());
        feedbackSender.submitReplyText(server, username, nickname, title, text, qq);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_ban_feedback, container, false);
        // initViews must come before bindListeners, because bindListeners attaches listeners to
        // the fields initViews assigns.
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A child fragment's context is still the hosting activity, so when this page lives inside
        // GameFeedbackFragment the activity itself must implement GameBanFeedbackListener or
        // attaching throws.
        if (context instanceof GameBanFeedbackListener) {
            listener = (GameBanFeedbackListener) context;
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

    public interface GameBanFeedbackListener {
    }
}
