/*
 * Shows one of four followed-item lists (artists, exhibitions, galleries, auctions) at a time in a
 * single container. onCreate loads the artist list. Each radio selection builds a fresh fragment
 * of the chosen type and replaces whatever the container holds, so a list's state is not kept when
 * switching away and back.
 */
package com.zalrinex.firstart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.fragment.FocusArtistFragment;
import com.zalrinex.firstart.fragment.FocusAuctionFragment;
import com.zalrinex.firstart.fragment.FocusExhibitionFragment;
import com.zalrinex.firstart.fragment.FocusGalleryFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的关注：艺术家、展览、画廊、拍卖四个列表，一次只显示一个
 */
public class MyFocusActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private RadioGroup rgFocusType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus);
        // initWidget registers the radio listener before the initial artist list is loaded
        // directly below; that first load does not go through the listener.
        initWidget();
        //初始化加载关注的艺术家
        loadFragment(new FocusArtistFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的关注");

        rgFocusType = (RadioGroup) findViewById(R.id.rg_focus_type);
        rgFocusType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the four cases loads nothing, and the current list stays.
                switch (checkedId) {
                    case R.id.rb_focus_artist:
                        loadFragment(new FocusArtistFragment());
                        break;
                    case R.id.rb_focus_exhibition:
                        loadFragment(new FocusExhibitionFragment());
                        break;
                    case R.id.rb_focus_gallery:
                        loadFragment(new FocusGalleryFragment());
                        break;
                    case R.id.rb_focus_auction:
                        loadFragment(new FocusAuctionFragment());
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 用所选的关注列表替换当前列表
     */
    private void loadFragment(Fragment frgmnt) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in fl_focus_container before adding the new one, so
        // the container holds just the chosen list.
        fragTransaction.replace(R.id.fl_focus_container, frgmnt);
        // commit schedules the transaction rather than running it at once. The transaction is not
        // added to the back stack, so Back closes the activity instead of returning to the
        // previous list.
        fragTransaction.commit();
    }
}
