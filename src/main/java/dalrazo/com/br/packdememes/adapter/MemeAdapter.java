/*
 * Pages through a list of image addresses in a ViewPager, with one zoomable TouchImageView per
 * page loaded by Picasso. instantiateItem inflates a page, adds it to the container and returns
 * the view itself as the page key, which isViewFromObject and destroyItem rely on. Taps on any
 * page call the BtnClickListener with 0 and an empty string, so the listener learns only that a
 * tap happened.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;
import dalrazo.com.br.packdememes.layout.TouchImageView;

public class MemeAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private BtnClickListener mClickListener = null;
    private ArrayList<String> imagens = new ArrayList<String>();

    public MemeAdapter(Context context, ArrayList<String> memes, BtnClickListener clickListener){
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClickListener = clickListener;
        this.imagens = memes;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    public String getItem(int i) {
        return imagens.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page root, so a page matches only its own
        // view. The cast expects the root of pager_item to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        TouchImageView imageView =  itemView.findViewById(R.id.imageView);
        String img = getItem(position);

        // captura o click e transfere para a activity
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.onBtnClick(0, "");
            }
        });

        Picasso.with(mContext).load(img).into(imageView);
        // The page was inflated with attachToRoot false, so it must be added here or the pager
        // would show nothing.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem, so pages that leave the pager's range are
        // freed.
        container.removeView((RelativeLayout) object);
    }
}
