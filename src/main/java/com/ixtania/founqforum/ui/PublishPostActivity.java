/*
 * Compose screen for a new thread, posted either to a board on the main site or to a guild. The
 * intent supplies the board topic and a guild flag and id. Sub-types with attribute 1 are offered,
 * and the first is preselected; BlockActivity, started with request 10087, can change the board or
 * the tab. Picked images, at most 9 in the text, are copied to a cache, and each is inserted into
 * the text as an [img]path[/img] tag shown through an ImageSpan preview. The cached copies are
 * passed to a clearing task on destroy. submitPost checks the input and sends it to the guild or
 * main-site presenter.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.PublishPostPresenter;
import app.forum.request.PublishThreadPresenter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.SubType;
import com.ixtania.founqforum.entity.ThreadTopic;

import app.util.AppPrefs;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.ScreenUtils;
import app.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import imagepicker.ImagePickerProvider;
import imagepicker.ImagePicker;
import imagepicker.PickerOptions;

/**
 * 发帖页面.
 */

public class PublishPostActivity extends BaseActivity {

    private PublishThreadPresenter threadPublisher;
    private PublishPostPresenter guildThreadPublisher;

    /**
     * Only sub-types of the starting topic whose attribute is 1.
     */
    private List<SubType> subTypes = new ArrayList<>();
    /**
     * Paths of the cached image copies inserted so far; handed to the clearing task in onDestroy.
     */
    private List<String> imagePaths = new ArrayList<>();

    private LinearLayout subTypeLayout;
    private TextView blockNameText;
    private TextView tabNameText;

    private EditText titleEdit;
    private EditText contentEdit;

    private ThreadTopic topic;
    /**
     * Boards offered by BlockActivity in mode 0: the guild list for guild threads, otherwise the
     * main-site list.
     */
    private ArrayList<ThreadTopic> topics;
    /**
     * Null when no sub-type applies; submitPost then sends 0 as the sub-type id.
     */
    private SubType selectedSubType;

    private boolean isGuildThread;
    /**
     * Read only for guild threads; stays 0 otherwise, which makes submitPost use the main-site
     * path.
     */
    private int guildId;

    private void initViews() {
        LinearLayout blockLayout = (LinearLayout)findViewById(R.id.ll_block);
        subTypeLayout = (LinearLayout)findViewById(R.id.ll_tab);
        blockNameText = (TextView)findViewById(R.id.tv_block_name);
        tabNameText = (TextView)findViewById(R.id.tv_tab_name);
        titleEdit = (EditText)findViewById(R.id.et_post_title);
        contentEdit = (EditText)findViewById(R.id.et_post_text);
    }

    private void initData() {
        threadPublisher = new PublishThreadPresenter(this);
        guildThreadPublisher = new PublishPostPresenter(this);

        Intent intent = getIntent();
        topic = (ThreadTopic)intent.getSerializableExtra("thread_topic");
        isGuildThread = intent.getBooleanExtra("is_guild_thread", false);
        // Requires the "thread_topic" extra, since topic is dereferenced here.
        if (topic.getSubTypeList() != null && topic.getSubTypeList().size() > 0) {
            for (SubType type : topic.getSubTypeList()) {
                if (type.getAttribute() == 1) {
                    subTypes.add(type);
                }
            }
        }
        // With no eligible sub-type, the tab row is hidden and selectedSubType stays null.
        if (subTypes.size() > 0) {
            selectedSubType = subTypes.get(0);
            tabNameText.setText(selectedSubType.getTitle());
        } else {
            subTypeLayout.setVisibility(View.GONE);
        }
        blockNameText.setText(topic.getName());

        Configs configs = AppPrefs.getConfigs(this);
        if (isGuildThread) {
            guildId = intent.getIntExtra("guild_id", 0);
            topics = configs.getGuildThreadTopicList();
        } else {
            topics = configs.getThreadTopicList();
        }
    }

    private void insertImages(ArrayList<String> paths) {
        // Element 0 is the screen width, used below to fit images.
        int[] screenSize = ScreenUtils.getScreenSize(this);
        for (String path : paths) {
            //解析图片，按屏幕宽度缩放后生成ImageSpan
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // Images are fitted to the screen width minus 20dp; scaling by 1/ratio means a ratio
            // of 2 draws the bitmap at half size.
            float ratio = ScreenUtils.getScaleRatio(bitmap.getWidth(),
                    screenSize[0] - ScreenUtils.dpToPx(this, 20));
            Matrix matrix = new Matrix();
            matrix.postScale(1 / ratio, 1 / ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageSpan imageSpan = new ImageSpan(this, bitmap);
            // The EditText holds the tag text with the path, and the span only draws the bitmap
            // over it, so submitPost sends the tag.
            String replaceStr = "[img]" + path + "[/img]";
            SpannableString spannableString = new SpannableString(replaceStr);
            spannableString.setSpan(imageSpan, 0, replaceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //光标在文本中间时插入到光标处，否则添加到末尾
            int cursorIndex = contentEdit.getSelectionStart();
            // Example: with 10 characters and the cursor at 4, a newline goes at 4 and the image
            // at 5; with the cursor at 10 or -1, both are appended.
            if (cursorIndex >= 0 && cursorIndex < contentEdit.length()) {
                contentEdit.getText().insert(cursorIndex, "\n");
                cursorIndex++;
                contentEdit.getText().insert(cursorIndex, spannableString);
            } else {
                contentEdit.append("\n");
                contentEdit.append(spannableString);
            }
        }
    }


    @Override
    public void exit() {
        this.finish();
    }

    public void submitPost() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The check runs on trimmed text, so input made only of spaces is rejected.
        if (title.isEmpty() || content.isEmpty()) {
            Toast.makeText(PublishPostActivity.this, "标题或内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 发布帖子：圈子发帖或主站发帖，topic必须不为空
        if (topic == null) {
            return;
        }

        // A guild thread also needs a non-zero guild id; otherwise the post goes to the main-site
        // presenter.
        if (isGuildThread && guildId != 0) {
            if (selectedSubType != null) {
                guildThreadPublisher.publish(guildId, topic.getValue(), selectedSubType.getId(), title, content);

            } else {
                guildThreadPublisher.publish(guildId, topic.getValue(), 0, title, content);
            }
        } else {
            if (selectedSubType != null) {
                threadPublisher.publish(topic.getValue(), selectedSubType.getId(), title, content);
            } else {
                threadPublisher.publish(topic.getValue(), 0, title, content);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 201:
                    //获取图片路径
                    ArrayList<String> srcPaths;
                    // The image picker returns the chosen paths in "select_result".
                    srcPaths = data.getStringArrayListExtra("select_result");
                    if (srcPaths.size() > 0) {
                        // The cached copies, not the picked originals, are what get inserted into
                        // the text and later cleared.
                        ArrayList<String> targetPaths = ImageCache.saveImagesToCache(this, srcPaths,
                                UserPrefs.loadUser(this));
                        imagePaths.addAll(targetPaths);
                        insertImages(targetPaths);
                    }
                    break;

                case 10087:
                    // Both BlockActivity modes return here; a null "sub_type" hides the tab row
                    // and makes the post use sub-type 0.
                    topic = (ThreadTopic)data.getSerializableExtra("block");
                    selectedSubType = (SubType)data.getSerializableExtra("sub_type");
                    blockNameText.setText(topic.getName());
                    if (selectedSubType != null) {
                        subTypeLayout.setVisibility(View.VISIBLE);
                        tabNameText.setText(selectedSubType.getTitle());
                    } else {
                        subTypeLayout.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ibtn_post_insert_img:
                PermissionsManager.getInstance()
                        .requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // Counts the ImageSpans already in the text; example: with 3
                                // images, at most 6 more may be picked.
                                int count = contentEdit.getText().getSpans(0, contentEdit.getText().length(),
                                        ImageSpan.class).length;
                                if (count < 9) {
                                    ImagePicker builder = ImagePickerProvider.create();
                                    new PickerOptions();
                                    builder.options(PickerOptions.create()
                                            .aspectX(1)
                                            .aspectY(1))
                                            .columns(4)//设置网格显示图片数
                                            .showCamera(true)//显示拍摄照片按钮
                                            .multiple()
                                            .maxCount(9 - count)//设置最多可选图片数
                                            .start(PublishPostActivity.this);//选择结果在onActivityResult中获取
                                } else {
                                    Toast.makeText(PublishPostActivity.this, "最多只能上传9张图", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(PublishPostActivity.this, "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case R.id.ibtn_return:
                this.finish();
                break;

            case R.id.btn_send_post:
                submitPost();
                break;

            case R.id.ll_block:
                intent.setClass(this, BlockActivity.class);
                // Mode 0 chooses a board from `topics`; mode 1 below chooses a tab within the
                // current topic, and both return through request 10087.
                intent.putExtra("mode", 0);
                intent.putExtra("thread_topic_list", topics);
                startActivityForResult(intent, 10087);
                break;

            case R.id.ll_tab:
                intent.setClass(this, BlockActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("thread_topic", topic);
                startActivityForResult(intent, 10087);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the cached image copies to a clearing task once the screen is destroyed.
        new ImageUploader.ClearImagesTask(imagePaths).execute();
    }
}
