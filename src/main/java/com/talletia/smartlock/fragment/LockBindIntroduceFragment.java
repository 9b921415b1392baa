package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置及绑定锁 界面1 ,做绑定前的设置
 */
public class LockBindIntroduceFragment extends Fragment implements
        ViewPager.OnPageChangeListener {
    /**
     * Each page shows pictures[i] with tips[i], so both arrays must stay the same length.
     * updateIndicators only handles pages 0 to 2, so a fourth page would need a case there.
     */
    public static final int[] pictures = {R.drawable.picture_5,
            R.drawable.picture_1,
            R.drawable.picture_3
    };
    // 图片提示信息
    public static final int[] tips = {R.string.smartlock_bind_how_set_lock_binding_tip,
            R.string.smartlock_bind_how_set_lock_binding_tip1,
            R.string.smartlock_bind_how_set_lock_binding_tip3};
    public BindLockActivity activity;
    public List<View> pageViews;
    public ViewPagerAdapter adapter;
    public Button readButton;
    public int currentPage;// 当前页
    public TextView describeText;
    public LinearLayout preLayout;
    public LinearLayout nextLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The button stays hidden until the last page, so leaving this screen requires paging
        // through every picture first.
        View view = View.inflate(getActivity(), R.layout.introduce_bind_lock_dialog_layout, null);
        readButton = (Button) view.findViewById(R.id.readButton);
        preLayout = (LinearLayout) view.findViewById(R.id.pre);
        nextLayout = (LinearLayout) view.findViewById(R.id.next);
        describeText = (TextView) view.findViewById(R.id.product_describe);
        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is reported before switching fragments, so it is recorded each time
                // the user leaves through this button.
                LockEventReporter.setLockEvent("LockAddFinish");
                activity.changeFragment(new LockAddLockFragment(), null);
            }
        });

        pageViews = new ArrayList<View>();

        // Uses the activity stored in onAttach, which has already run by the time the view is
        // created.
        LayoutInflater inflater1 = LayoutInflater.from(activity);
        for (int i = 0; i < pictures.length; i++) {
            View view1 = inflater1.inflate(R.layout.viewpager_custom, null);
            ImageView img = (ImageView) view1.findViewById(R.id.img);
            img.setImageResource(pictures[i]);
            pageViews.add(view1);
        }
        // updateIndicators sets the text again from currentPage. This line covers the first page.
        describeText.setText(tips[0]);
        readButton.setVisibility(View.INVISIBLE);
        // Runs before viewPager is assigned, which is fine because updateIndicators only touches
        // the buttons and the text.
        updateIndicators();
        preLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // viewPager is assigned further down but is only read when clicked, after
                // onCreateView has returned. ViewPager clamps the index at 0, and this button is
                // hidden on page 0 anyway.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);

            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index at the last page, and this button is hidden there.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BindLockActivity) activity;
    }

    /**
     * Pages are the prebuilt views themselves, and each view is both the page key and its content.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        public final List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages, not an exception.
            if (views == null || views.isEmpty()) {
                return 0;
            }
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is added each time, so destroyItem must remove it before the
            // pager shows that position again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This matches because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed, so notifyDataSetChanged rebuilds all pages.
            return POSITION_NONE;
        }
    }

    // 更新提示显示状态
    private void updateIndicators() {
        // Page 0 has no previous button. The last page (2) has no next button and shows
        // readButton.
        if (currentPage == 0) {

            preLayout.setVisibility(View.INVISIBLE);
            nextLayout.setVisibility(View.VISIBLE);
            readButton.setVisibility(View.INVISIBLE);

        } else if (currentPage == 1) {

            preLayout.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.VISIBLE);
            readButton.setVisibility(View.INVISIBLE);

        } else if (currentPage == 2) {
            preLayout.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.INVISIBLE);
            readButton.setVisibility(View.VISIBLE);
        }
        // currentPage must be a valid index into tips (0 to 2). A higher value would throw here.
        describeText.setText(tips[currentPage]);

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        updateIndicators();

    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
