/*
 * Runs a four-page swipeable setup flow. Each page is a SetupPageFragment told its own index, and
 * four dot views are resized to mark the current page. The pager adapter supplies the pages, and
 * the page-change listener calls updateIndicators on every selection. onBackPressed walks back one
 * page at a time and leaves the activity only from the first page.
 */
package com.priratec.salah.prayertimes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public class HomeActivity extends FragmentActivity {

    private ViewPager viewPager;
    private View indicator1;
    private View indicator2;
    private View indicator3;
    private View indicator4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        indicator3 = findViewById(R.id.indicator3);
        indicator4 = findViewById(R.id.indicator4);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // The listener fires only when the page changes, so the first page's dot is enlarged here
        // by hand.
        updateIndicators(0);


    }

    @Override
    public void onBackPressed() {
        // Back from page 0 exits. From a later page it moves one page left, e.g. page 2 goes to
        // page 1, and that change updates the dots through the listener.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    public final void updateIndicators(int position) {

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 25 dp and 15 dp are converted to pixels and truncated. At density 2.0 selected is 50 px
        // and unselected 30 px; at 1.5 they are 37 px and 22 px.
        int selected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
        int unselected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);

        // Exactly one dot gets the selected size and the other three the unselected size.
        // Positions outside 0 to 3 match no case and leave every dot as it was. requestLayout is
        // needed because changing LayoutParams fields alone does not re-measure the view.
        switch (position) {
            case 0:
                indicator1.getLayoutParams().height = selected;
                indicator1.getLayoutParams().width = selected;
                indicator1.requestLayout();
                indicator2.getLayoutParams().height = unselected;
                indicator2.getLayoutParams().width = unselected;
                indicator2.requestLayout();
                indicator3.getLayoutParams().height = unselected;
                indicator3.getLayoutParams().width = unselected;
                indicator3.requestLayout();
                indicator4.getLayoutParams().height = unselected;
                indicator4.getLayoutParams().width = unselected;
                indicator4.requestLayout();
                break;
            case 1:
                indicator1.getLayoutParams().height = unselected;
                indicator1.getLayoutParams().width = unselected;
                indicator1.requestLayout();
                indicator2.getLayoutParams().height = selected;
                indicator2.getLayoutParams().width = selected;
                indicator2.requestLayout();
                indicator3.getLayoutParams().height = unselected;
                indicator3.getLayoutParams().width = unselected;
                indicator3.requestLayout();
                indicator4.getLayoutParams().height = unselected;
                indicator4.getLayoutParams().width = unselected;
                indicator4.requestLayout();
                break;
            case 2:
                indicator1.getLayoutParams().height = unselected;
                indicator1.getLayoutParams().width = unselected;
                indicator1.requestLayout();
                indicator2.getLayoutParams().height = unselected;
                indicator2.getLayoutParams().width = unselected;
                indicator2.requestLayout();
                indicator3.getLayoutParams().height = selected;
                indicator3.getLayoutParams().width = selected;
                indicator3.requestLayout();
                indicator4.getLayoutParams().height = unselected;
                indicator4.getLayoutParams().width = unselected;
                indicator4.requestLayout();
                break;
            case 3:
                indicator1.getLayoutParams().height = unselected;
                indicator1.getLayoutParams().width = unselected;
                indicator1.requestLayout();
                indicator2.getLayoutParams().height = unselected;
                indicator2.getLayoutParams().width = unselected;
                indicator2.requestLayout();
                indicator3.getLayoutParams().height = unselected;
                indicator3.getLayoutParams().width = unselected;
                indicator3.requestLayout();
                indicator4.getLayoutParams().height = selected;
                indicator4.getLayoutParams().width = selected;
                indicator4.requestLayout();
                break;
        }
    }

    private final class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the four indicator views that updateIndicators handles; a fifth page would
         * get no enlarged dot.
         */
        private int pageCount = 4;


        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for the position exists
            // yet. Each new fragment reads its page index from the "position" argument.
            SetupPageFragment fragment = new SetupPageFragment();
            Bundle args= new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Fires both on a swipe and on the setCurrentItem call in onBackPressed, keeping the
            // dots in step with the page.
            updateIndicators(position);
        }
    }
}
