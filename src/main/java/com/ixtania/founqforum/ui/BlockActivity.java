/*
 * Lets the user pick a board, and then a category when that board has any, and returns the choice
 * to the caller. In mode 0 it lists the boards from the "thread_topic_list" extra. Picking a board
 * that has sub types starts a second copy of this screen in mode 1, and that copy's result is
 * passed straight back through onActivityResult. In mode 1 it lists the categories of the board
 * given in "thread_topic". Choices come back with RESULT_OK under "block" and, in mode 1, also
 * under "sub_type".
 */
package com.ixtania.founqforum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.SubType;
import com.ixtania.founqforum.entity.ThreadTopic;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BlockActivity extends BaseActivity{
    private ListView listView;
    private TextView titleView;
    /**
     * Display names in list order. Clicks are mapped back to objects by name, because this list is
     * filtered and its positions do not line up with threadTopics or with the sub type list.
     */
    private ArrayList<String> itemNames = new ArrayList<>();

    /** 0 选从列表选择板块  1 从类型列表选择版块*/
    private int mode;

    private ArrayList<ThreadTopic> threadTopics;
    private ThreadTopic selectedTopic;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        Intent intent = getIntent();
        this.mode = intent.getIntExtra("mode", 0);
        // Any mode other than 0 or 1 leaves the list empty.
        if (mode == 0) {
            titleView.setText("选择板块");
            this.threadTopics = (ArrayList<ThreadTopic>) intent.getSerializableExtra("thread_topic_list");
            for (ThreadTopic threadTopic : threadTopics) {
                if (threadTopic.getBlockSetting().getNeedPerm() == 0) {/** 只添加不需要权限的板块*/
                    itemNames.add(threadTopic.getName());
                }
            }
        } else if (mode == 1) {
            titleView.setText("选择分类");
            this.selectedTopic = (ThreadTopic) intent.getSerializableExtra("thread_topic");
            List<SubType> subTypes = this.selectedTopic.getSubTypeList();
            for (SubType subType : subTypes) {
                // Only sub types whose attribute is 1 are offered.
                if (subType.getAttribute() == 1) {
                    this.itemNames.add(subType.getTitle());
                }
            }
        }

        /** 选择板块*/
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_block_name, this.itemNames);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemName = itemNames.get(position);
                Intent intent = new Intent();
                if (mode == 0) {
                    // The first board whose name equals the clicked text wins, so two boards with
                    // the same name always resolve to the earlier one.
                    for (ThreadTopic threadTopic : threadTopics) {
                        if (StringUtil.isEqual(itemName , threadTopic.getName())) {
                            // A board with a non-empty sub type list needs a second pick; a null
                            // or empty list returns the board alone.
                            if (threadTopic.getSubTypeList() != null && threadTopic.getSubTypeList().size() > 0) {
                                intent.setClass(BlockActivity.this, BlockActivity.class);
                                intent.putExtra("mode", 1);
                                intent.putExtra("thread_topic", threadTopic);
                                // Request code 10086 is the one onActivityResult checks before
                                // forwarding the result.
                                startActivityForResult(intent, 10086);
                            } else {
                                intent.putExtra("block", threadTopic);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            break;
                        }
                    }
                } else if (mode == 1) {
                    // Matches by title against the full sub type list, so the first sub type with
                    // that title is returned.
                    for (SubType subType : selectedTopic.getSubTypeList()) {
                        if (StringUtil.isEqual(itemName, subType.getTitle())) {
                            intent.putExtra("block", selectedTopic);
                            intent.putExtra("sub_type", subType);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        }
                    }
                }
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled category pick leaves this board list open for another choice. A successful
        // pick is forwarded unchanged and this screen closes too, so the caller receives a single
        // result that carries both extras.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10086) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_return:

                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initData();
    }
}
