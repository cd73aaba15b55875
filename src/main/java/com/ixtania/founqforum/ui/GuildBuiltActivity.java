/*
 * Runs the guild application form, either a new application or the reopening of an existing one.
 * When the caller passes a ProgressInfo with a non-zero status, the saved application is fetched
 * and delivered through showData into fillForm. Taps on the logo or a proof cell record a slot in
 * pendingSlot, check permissions and open the image picker. onActivityResult caches the picked
 * file and routes it to that slot. submit validates the form and builds an image list with the
 * logo first. It then creates a new application or modifies the existing order, depending on the
 * status.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.ApplyInfoCallback2;
import app.forum.request.GuildApplyRequest;
import app.forum.request.GuildCreateRequest;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ApplyInfo;
import com.ixtania.founqforum.entity.ProgressInfo;

import app.view.DataView;
import app.text.StringUtil;
import imagepicker.ImagePickerProvider;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import imagepicker.PickerOptions;

public class GuildBuiltActivity extends BaseActivity implements DataView {
    /**
     * Supplied by the caller. Null means a fresh application, and its status decides both whether
     * the form is prefilled and which request submit uses.
     */
    private ProgressInfo progressInfo;

    /**
     * Because this activity is passed as the DataView, the fetched application arrives in
     * showData.
     */
    private ApplyInfoCallback2 progressHelper;
    private GuildCreateRequest applyHelper;
    private GuildApplyRequest modifyHelper;

    private TextView applyInfoView;

    private EditText guildNameInput;

    private EditText descriptionInput;

    private EditText qqInput;

    private EditText wechatInput;

    private EditText emailInput;

    private EditText leaderRealNameInput;

    private EditText idCardInput;

    private EditText mobileInput;

    private SimpleDraweeView logoView;

    private LinearLayout proofContainer;

    /**
     * Index i holds the view for slot code i + 2, so slot 2 is index 0.
     */
    private SimpleDraweeView[] proofViews = new SimpleDraweeView[3];

    private String logoPath;
    /**
     * Parallel to proofViews; a null or empty entry means that proof slot has no picture.
     */
    private String[] proofPaths = new String[3];
    /**
     * Set just before the picker opens and read when its result returns, so the image lands in
     * whichever slot was tapped last.
     */
    private int pendingSlot;

    // Slot codes for the three proof pictures; 1 is the logo
    private static final int [] proofSlotCodes = {2, 3, 4};
    /**
     * Holds every cached copy made from a picker result, including ones later replaced by a new
     * pick; onDestroy hands all of them to ClearImagesTask.
     */
    private List<String> selectedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_built);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // bindViews must run before initContent, which sets text and listeners on the views it
        // looks up.
        bindViews();
        initContent();
    }

    private void bindViews() {
        applyInfoView = (TextView) findViewById(R.id.tv_guild_apply_info);
        guildNameInput = (EditText) findViewById(R.id.et_guild_name);
        descriptionInput = (EditText) findViewById(R.id.et_guild_description);
        qqInput = (EditText) findViewById(R.id.et_guild_qq);
        wechatInput = (EditText) findViewById(R.id.et_guild_wechat);
        emailInput = (EditText) findViewById(R.id.et_guild_leader_email);
        leaderRealNameInput = (EditText) findViewById(R.id.et_guild_leader_realname);
        idCardInput = (EditText) findViewById(R.id.et_guild_id_card);
        mobileInput = (EditText) findViewById(R.id.et_guild_mobile);
        logoView = (SimpleDraweeView) findViewById(R.id.sdv_guild_logo);
        proofContainer = (LinearLayout) findViewById(R.id.ll_proof_container);
    }

    private void initContent() {
        progressHelper = new ApplyInfoCallback2(this, this);
        applyHelper = new GuildCreateRequest(this);
        modifyHelper = new GuildApplyRequest(this);

        // The notice resource is parsed as HTML so its markup renders instead of showing as raw
        // tags.
        applyInfoView.setText(Html.fromHtml(getString(R.string.guild_apply_info)));

        Intent data = getIntent();
        // If the extra is absent, this is null and the screen acts as a new application.
        progressInfo = (ProgressInfo) data.getSerializableExtra("progress_info");

        // An existing application is fetched only for a non-zero status. The result arrives in
        // showData and prefills the form.
        if(progressInfo != null && progressInfo.getApplyStatus() != 0){
            progressHelper.fetchApply(progressInfo.getApplyOrder());
        }

        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickImage(1);
            }
        });

        // The loop index is copied into a final local so each listener keeps its own slot; for
        // example, i = 2 opens slot code 4.
        for(int i = 0;i < 3;++ i){
            View v = LayoutInflater.from(this).inflate(
                    R.layout.item_picture_with_delete, null);
            final int index = i;
            proofViews[i] = (SimpleDraweeView) v.findViewById(R.id.sdv_proof);
            ImageView deleteView = (ImageView) v.findViewById(R.id.iv_delete);
            proofViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pickImage(proofSlotCodes[index]);
                }
            });
            proofContainer.addView(v);
        }


    }

    /**
     * Both permissions are requested together. The picker opens only from onGranted, limited to
     * one image, with a camera tile in a four-column grid.
     */
    private void pickImage(final int slot){
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        new PermissionsResultAction() {

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(GuildBuiltActivity.this,
                                        "需要权限才可使用相册！",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onGranted() {
                                // Because the slot is recorded only here, a denied request leaves
                                // the previous pendingSlot as it was.
                                pendingSlot = slot;
                                ImagePickerProvider
                                        .create().options(new PickerOptions().create().maxCount(1).single())
                                        .columns(4).showCamera(true).build()
                                        .start(GuildBuiltActivity.this);
                            }
                        });
    }

    /**
     * Expects at least one URL: index 0 is the logo and indexes 1 to 3 fill the three proof slots,
     * so more than four entries would run past proofViews. The remote URLs are stored as paths, so
     * unchanged images are submitted back exactly as they came.
     */
    private void fillForm(ApplyInfo info){
        guildNameInput.setText(info.getGuildName());
        descriptionInput.setText(info.getDescription());
        qqInput.setText(info.getQq());
        wechatInput.setText(info.getWeChat());
        emailInput.setText(info.getEmail());
        leaderRealNameInput.setText(info.getName());
        idCardInput.setText(info.getIdCard());
        mobileInput.setText(info.getMobile());
        logoView.setImageURI(info.getImgUrlList().get(0));
        logoPath = info.getImgUrlList().get(0);
        // Example: a list [L, P1, P2] sets the logo to L and proof slots 0 and 1, leaving proof
        // slot 2 empty.
        for(int i = 0;i < info.getImgUrlList().size();++ i){
            if(i != 0){
                proofViews[i - 1].setImageURI(info.getImgUrlList()
                        .get(i));
                proofPaths[i - 1] = info.getImgUrlList().get(i);
            }
        }
    }

    @Override
    public void exit() {
        finish();
    }

    @SuppressWarnings("unused")
    public void submit() {
        // Every field is trimmed, so input made only of spaces counts as empty.
        String guildName = guildNameInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        String qq = qqInput.getText().toString().trim();
        String weChat = wechatInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String leaderRealName = leaderRealNameInput.getText().toString()
                .trim();
        String idCard = idCardInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        // Every text field except email is required, along with the logo and at least one of the
        // three proofs.
        if(StringUtil.isEmpty(guildName)
                || StringUtil.isEmpty(description)
                || StringUtil.isEmpty(qq)
                || StringUtil.isEmpty(weChat)
                || StringUtil.isEmpty(leaderRealName)
                || StringUtil.isEmpty(idCard)
                || StringUtil.isEmpty(mobile)
                || StringUtil.isEmpty(logoPath)
                || (StringUtil.isEmpty(proofPaths[0])
                && StringUtil.isEmpty(proofPaths[1]) && StringUtil
                .isEmpty(proofPaths[2]))){
            Toast.makeText(this, "必填项不得为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // This runs after the emptiness test, so a blank name gets the required-field toast, not
        // this one.
        if(StringUtil.isNumeric(guildName)){
            Toast.makeText(this, "公会名不得为纯数字！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The logo always goes first, followed by the non-empty proofs in slot order with gaps
        // closed. For example, proofs {null, B, C} give [logo, B, C], which fillForm would later
        // load into proof slots 0 and 1.
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(logoPath);
        for(int i = 0; i < proofPaths.length; ++ i){
            if(!StringUtil.isEmpty(proofPaths[i])){
                imageList.add(proofPaths[i]);
            }
        }
        // Status 1 or 2 modifies the existing order, while null or any other status creates a new
        // application. A status such as 3 is fetched and prefilled by initContent, yet it is still
        // submitted as new.
        if(progressInfo == null ||
                (progressInfo.getApplyStatus() != 1 && progressInfo.getApplyStatus() != 2)){
            applyHelper.submit(guildName, imageList, description, qq, weChat, email,
                    leaderRealName, idCard, mobile);
        }else{
            ApplyInfo applyInfo = new ApplyInfo(guildName, description, imageList, qq,
                    weChat, email, leaderRealName, idCard, mobile);
            modifyHelper.submit(progressInfo.getApplyOrder(), applyInfo);
        }
    }

    @Override
    public void showData(Object... args) {
        // args[0] must be the ApplyInfo delivered by progressHelper's fetch.
        fillForm((ApplyInfo)args[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any request code other than 201 leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                ArrayList<String> tmp = data
                        .getStringArrayListExtra("select_result");
                if (tmp.size() > 0) {
                    // The picked file is copied into the user's image cache, and that copy, not
                    // the original, is what gets shown and submitted.
                    List<String> photoPaths =
                            ImageCache.saveImagesToCache(this, tmp,
                                    UserPrefs.loadUser(this));
                    String filePath = photoPaths.get(0);
                    selectedPaths.add(filePath);
                    // Slot 1 is the logo; slots 2 to 4 map to proof index slot minus 2.
                    switch(pendingSlot){
                        case 1:
                            logoView.setImageURI("file://" + filePath);
                            logoPath = filePath;
                            break;
                        case 2:
                            proofViews[0].setImageURI("file://" + filePath);
                            proofPaths[0] = filePath;
                            break;
                        case 3:
                            proofViews[1].setImageURI("file://" + filePath);
                            proofPaths[1] = filePath;
                            break;
                        case 4:
                            proofViews[2].setImageURI("file://" + filePath);
                            proofPaths[2] = filePath;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
            case R.id.ibtn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every exit, whether or not the form was submitted.
        new ImageUploader.ClearImagesTask(selectedPaths).execute();
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }
}
