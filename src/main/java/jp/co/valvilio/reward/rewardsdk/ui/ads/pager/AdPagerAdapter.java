/*
 * Backs a ViewPager with one page per TutorialPage. Each page is a full-size LinearLayout holding
 * an ImageView that shows that entry's drawable fit-centered, and the layout itself is the page's
 * key object.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

	private Context context;
	private List<TutorialPage> ads;

	public AdPagerAdapter(Context context, List<TutorialPage> ads) {
		this.context = context;
		this.ads = ads;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the LinearLayout that instantiateItem returned as this position's key.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(params);

		// Position indexes straight into the list, so it must stay below getCount.
		imageView.setImageDrawable(this.ads.get(position).getDrawable());

		layout.addView(imageView);

		// The pager expects the page to be added to its container here.
		container.addView(layout);

		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches by equality because the key object is the page view itself.
		return view.equals(object);
	}
}
