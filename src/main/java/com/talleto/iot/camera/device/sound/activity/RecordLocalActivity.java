/*
 * Shows a device's locally stored snapshots and video recordings on two ViewPager pages, selected
 * by two title tabs. initData builds both fragments from the device uuid before initView creates
 * the pager adapter over them. The shared index field ties the tabs and the pager together:
 * swiping and tab taps both update it and restyle the tabs. The right header button toggles an
 * edit mode that is pushed to both fragments, and Back leaves edit mode before it closes the
 * screen.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.fragment.SnapshotLocalFragment;
import com.talleto.iot.camera.device.sound.fragment.VideoRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordLocalActivity extends BaseActivity {
    public ImageView tvRight;
    private final int DEFAULT_PAGE_COUNT = 2;
    private List<android.support.v4.app.Fragment> fragments;
    private String uuid;
    private String deViceType;

    private boolean isModify;
    private TextView wTvTitle1;
    private TextView wTvTitle2;
    private View wTitleLine2;
    /**
     * Tab ids by page position: position 0 maps to tv_title2 and position 1 to tv_title1.
     */
    private int[] titles = {R.id.tv_title2, R.id.tv_title1};
    /**
     * Currently shown page, kept in step with the pager by onPageSelected and the tab click
     * handlers.
     */
    private int index = 0;
    /**
     * Initial page taken from the start intent, with 0 for snapshots and 1 for recordings by
     * fragment order.
     */
    private int mSnapshotType;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
                case R.id.im_end:
                    modify();

                    break;
            }
        }
    };


    public static void start(Context context, String uuid, String deViceType, int snapshotType) {
        Intent intent = new Intent(context, RecordLocalActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is reused and anything
        // above it is cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", uuid);
        intent.putExtra("DEVICE_TYPE", deViceType);
        intent.putExtra("SNAPSHOT_TYPE", snapshotType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_local);
        initData();
        initView();
    }

    @Override
    public void initView() {
        wTvTitle2 = (TextView) findViewById(R.id.tv_title2);
        wTvTitle1 = (TextView) findViewById(R.id.tv_title1);
        ImageView leftView = (ImageView) findViewById(R.id.im_start);
        leftView.setOnClickListener(onClickListener);

        tvRight = (ImageView) this.findViewById(R.id.im_end);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(onClickListener);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Two pages with a limit of 2 keep both fragments attached, so modify() reaches fragments
        // with live views.
        viewPager.setOffscreenPageLimit(DEFAULT_PAGE_COUNT);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                selectTitle(index);
                if (index == 1) {
                    wTvTitle1.setBackground(getResources().getDrawable(R.drawable.btn_white_normal20));
                    wTvTitle2.setBackground(getResources().getDrawable(R.drawable.btn_white_normal21));
                } else {
                    if (index == 0) {
                        wTvTitle1.setBackground(getResources().getDrawable(R.drawable.btn_white_normal22));
                        wTvTitle2.setBackground(getResources().getDrawable(R.drawable.btn_white_normal19));
                    }
                }
            }
        });

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), this));

        // If mSnapshotType is non-zero this fires onPageSelected, which sets index and the tab
        // backgrounds. Otherwise index stays 0.
        viewPager.setCurrentItem(mSnapshotType);
        selectTitle(index);
        for (int i = 0; i < titles.length; i++) {
            findView(titles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_title2:
                            int tempIndex = 0;
                            // Tapping the tab that is already selected does nothing; otherwise the
                            // pager change also fires onPageSelected, which updates the text
                            // colors.
                            if (index != tempIndex) {
                                index = tempIndex;
                                viewPager.setCurrentItem(index);
                                wTvTitle1.setBackground(getResources().getDrawable(R.drawable.btn_white_normal22));
                                wTvTitle2.setBackground(getResources().getDrawable(R.drawable.btn_white_normal19));
                            }
                            break;
                        case R.id.tv_title1:
                            int tempIndex1 = 1;
                            if (index != tempIndex1) {
                                index = tempIndex1;
                                viewPager.setCurrentItem(index);
                                wTvTitle1.setBackground(getResources().getDrawable(R.drawable.btn_white_normal20));
                                wTvTitle2.setBackground(getResources().getDrawable(R.drawable.btn_white_normal21));
                            }
                            break;
                    }
                }
            });
        }

    }

    @Override
    public void initData() {
        uuid = getIntent().getStringExtra("EXTRA_DATA");
        deViceType = getIntent().getStringExtra("DEVICE_TYPE");
        mSnapshotType = getIntent().getIntExtra("SNAPSHOT_TYPE", 0);
        // The fragments are created here so that getItem and modify() share the same instances, in
        // the order snapshots then recordings.
        fragments = new ArrayList<>();
        SnapshotLocalFragment snapshotLocalFragment = SnapshotLocalFragment.newInstance(uuid);
        VideoRecordFragment videoRecordFragment = VideoRecordFragment.newInstance(uuid);

        fragments.add(snapshotLocalFragment);
        fragments.add(videoRecordFragment);
    }

    /**
     * Colors and selects the tab at the given position and resets the other one.
     */
    private void selectTitle(int index) {
        for (int i = 0; i < titles.length; i++) {
            TextView textView = (TextView) findView(titles[i]);
            if (i == index) {
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_666666));
            }
            textView.setSelected(i == index);
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode Back only toggles the mode off and keeps the activity open.
        if (isModify) {
            modify();
        } else {
            super.onBackPressed();
        }
    }

    public void modify() {
        // Toggles first, then passes the new state to each fragment, so repeated calls alternate
        // between on and off.
        isModify = !isModify;
        for (android.support.v4.app.Fragment fragment : fragments) {
            if (fragment instanceof VideoRecordFragment) {
                ((VideoRecordFragment) fragment).modify(isModify);
            } else {
                if (fragment instanceof SnapshotLocalFragment) {
                    ((SnapshotLocalFragment) fragment).modify(isModify);
                }
            }
        }
    }

    class MyFragmentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        private String[] titles = new String[]{getString(R.string.str_video), getString(R.string.str_picture)};

        public MyFragmentPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and recreate it.
            return POSITION_NONE;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns the instances built in initData rather than new ones, so positions follow
            // that list's order.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from this adapter's own array, not from the tab TextViews.
            return titles[position];
        }

        @Override
        public int getCount() {
            return DEFAULT_PAGE_COUNT;
        }

    }
}
