/*
 * setViewPager builds the tabs once, as equal-width TextViews from the adapter's page titles, and
 * wires each tap to the pager. dispatchDraw paints the indicator itself, under the child whose
 * index is the pager's current item. The pager and the colorizer are kept in fields and read at
 * draw time, so no bar appears until both are set and at least one tab exists. A page selection
 * only asks for a redraw; the bar jumps to the new tab and does not follow the swipe.
 */
package pribeza.transportistas.view.helpers.sliders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page with the page title. Tapping a tab shows its page,
 * and a bar in the colorizer's colour marks the tab of the page shown.
 */
public class SlidingTabLayout extends LinearLayout {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The bar is 4 dp converted to pixels: on a density of 2 that gives 8 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Vertical padding is two and a half bar heights: with an 8 px bar, 16 + 4 = 20 px above
        // and below each title.
        int padding = 2 * indicatorHeight + indicatorHeight / 2;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index, so each click listener keeps its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (viewPager == null || tabColorizer == null || getChildCount() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Page position indexes the tabs directly, which matches because setViewPager added one
        // tab per page in page order.
        View selected = getChildAt(position);
        indicatorPaint.setColor(tabColorizer.getIndicatorColor(position));
        // The bar spans the selected tab's width across the bottom indicatorHeight pixels of the
        // strip.
        canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
    }
}
