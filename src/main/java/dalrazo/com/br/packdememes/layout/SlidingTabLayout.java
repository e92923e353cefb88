/*
 * Horizontal tab strip for a ViewPager. setViewPager builds one clickable bold white TextView per
 * adapter page inside an inner LinearLayout and subscribes to page scrolling. Each scroll event
 * stores the page and its fractional offset, redraws the strip and scrolls it to follow. The
 * strip's dispatchDraw paints, after the tabs, a 3dp bar whose ends slide between the current and
 * next tab. setDistributeEvenly and setCustomTabColorizer must be called before the strip is used:
 * the first one is read only while tabs are built, and the colorizer is used on every draw.
 */
package dalrazo.com.br.packdememes.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

//barra de abas com os títulos do adapter e um indicador sob a aba atual, que segue o ViewPager
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator color for the page the indicator is on; desenhaIndicador calls it
     * with no null check.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private LinearLayout abas;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private boolean distributeEvenly;
    /**
     * Current page and fraction of the way toward the next page; pageListener writes them, and
     * drawing and scrolling read them.
     */
    private int posicao;
    private float deslocamento;
    private Paint paint = new Paint();
    /**
     * Screen density, used to turn dp values into pixels.
     */
    private float dp;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            posicao = position;
            deslocamento = positionOffset;
            // The strip is redrawn so the indicator picks up the new position.
            abas.invalidate();
            rolaAte(position, positionOffset);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // The indicator is drawn after the children so it appears on top of the tab texts.
        abas = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                desenhaIndicador(canvas);
            }
        };
        addView(abas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        abas.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener is removed before being added, so calling setViewPager again with the same
        // pager does not register it twice.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        posicao = viewPager.getCurrentItem();
        deslocamento = 0;

        abas.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have an adapter, and its page count sets the number of tabs.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView aba = new TextView(getContext());
            aba.setText(adapter.getPageTitle(i));
            aba.setTextColor(Color.WHITE);
            aba.setTypeface(Typeface.DEFAULT_BOLD);
            aba.setTextSize(14);
            aba.setAllCaps(true);
            aba.setGravity(Gravity.CENTER);
            // At density 2 this gives 32 px horizontal and 24 px vertical padding.
            aba.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));

            final int pagina = i;
            aba.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(pagina);
                }
            });

            // Width 0 with weight 1 gives every tab an equal share of the strip; otherwise each
            // tab is as wide as its text.
            if (distributeEvenly)
                abas.addView(aba, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            else
                abas.addView(aba, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        // Posted so it runs after the new tabs have been laid out and have real positions.
        post(new Runnable() {
            @Override
            public void run() {
                rolaAte(posicao, deslocamento);
            }
        });
    }

    private void rolaAte(int position, float positionOffset) {
        View aba = abas.getChildAt(position);
        if (aba == null)
            return;
        // With a tab at left 200, width 100 and offset 0.5, x is 250; at density 2 the 48 px
        // margin brings it to 202. The first tab at rest is not shifted, so the strip stays at 0.
        int x = aba.getLeft() + (int) (positionOffset * aba.getWidth());
        if (position > 0 || positionOffset > 0)
            x -= (int) (24 * dp);
        scrollTo(x, 0);
    }

    private void desenhaIndicador(Canvas canvas) {
        View aba = abas.getChildAt(posicao);
        if (aba == null)
            return;
        float esquerda = aba.getLeft();
        float direita = aba.getRight();
        View proxima = abas.getChildAt(posicao + 1);
        if (deslocamento > 0 && proxima != null) {
            // Both ends move linearly toward the next tab: left 0 moving toward 100 at offset 0.25
            // lands at 25.
            esquerda += deslocamento * (proxima.getLeft() - esquerda);
            direita += deslocamento * (proxima.getRight() - direita);
        }
        paint.setColor(tabColorizer.getIndicatorColor(posicao));
        // The bar runs from 3dp above the strip's bottom down to the bottom.
        canvas.drawRect(esquerda, abas.getHeight() - 3 * dp, direita, abas.getHeight(), paint);
    }
}
