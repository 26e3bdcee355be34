/*
 * Hosts the group overview screen. On each start it places a new DouGroupAllFirstFragment and a
 * new DouGroupAllSecondFragment into their containers, and it makes the search view open
 * AllSearchActivity. The group id and name are copied from DouGroupDetailInfoActivity's static
 * fields into this class's own statics, and the first fragment reads the id from there for its
 * request. The scroll view and the current instance are also kept in statics so other classes can
 * reach them, and onDestroy clears them.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.cyvaza.lingdou.R;

public class DouGroupAllActivity extends Activity implements
        View.OnClickListener {

    private View dougroup_qb_search;
    private View text_doudouquan_search;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    public static String isAdd = "";
    /**
     * Set from DouGroupDetailInfoActivity on every start. DouGroupAllFirstFragment reads it when
     * it builds its detail and join requests.
     */
    public static String groupId;
    public static String groupName;
    /**
     * Kept static so other classes can reach it. onDestroy clears it only while mContext still
     * points at this instance.
     */
    public static ScrollView dougroup_all_scroll;
    public static Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dougroup_qb);
        mContext = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    /**
     * This runs on every start, including after onRestart, so both fragments are put in place with
     * replace() each time, which swaps out the previous ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initView();
        Log.i("onStart--?", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("DouGroupAllActivity--?", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("DouGroupAllActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("-DouGroupAllActivity-?", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("DouGroupAllActivity--?", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced mContext in its own onCreate. Clearing only
        // when the reference is still this one keeps the newer instance's references intact.
        if (mContext == this) {
            mContext = null;
            dougroup_all_scroll = null;
        }
        Log.i("DouGroupAllActivity--?", "onDestroy");
    }

    private void initView() {
        dougroup_all_scroll = (ScrollView) findViewById(R.id.dougroup_all_scroll);
        dougroup_qb_search = findViewById(R.id.dougroup_qb_search);
        dougroup_qb_search.setOnClickListener(this);
        dougroup_qb_search.setFocusable(true);
        manager = getFragmentManager();
        // Both commits are scheduled on the main thread rather than run inside this call. So
        // groupId, assigned just below, is already set when the new first fragment's onCreateView
        // reads it.
        getSecondFragment();
        getFirstFragment();
        groupId = DouGroupDetailInfoActivity.groupId;
        groupName = DouGroupDetailInfoActivity.groupName;
        dougroup_all_scroll.smoothScrollTo(0, 20);

    }

    private void getFirstFragment() {
        transaction = manager.beginTransaction();
        DouGroupAllFirstFragment groupAllFirstFragment = new DouGroupAllFirstFragment();
        transaction.replace(R.id.ddq_all_first, groupAllFirstFragment, "first");
        transaction.commitAllowingStateLoss();

    }

    private void getSecondFragment() {
        transaction = manager.beginTransaction();
        DouGroupAllSecondFragment allSecondFragment = new DouGroupAllSecondFragment();

        transaction.replace(R.id.ddq_all_second, allSecondFragment, "second");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dougroup_qb_search:
                // Every click on the search view opens AllSearchActivity with no extras.
                Intent intent = new Intent(DouGroupAllActivity.this,
                        AllSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
