/*
 * Supplies a ViewPager with four fixed tutorial pages, each an inflated layout showing one
 * drawable. instantiateItem builds and attaches a page and returns that same view as its key,
 * which isViewFromObject matches by identity and destroyItem removes from the container.
 */
package com.example.application.photo.blender.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.example.application.photo.blender.R;

public class TutorialAdapter extends PagerAdapter {
    private Integer[] images = new Integer[4];

    public TutorialAdapter() {
        images[0] = R.drawable.tutorial1;
        images[1] = R.drawable.tutorial2;
        images[2] = R.drawable.tutorial3;
        images[3] = R.drawable.tutorial4;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the next lines attach it to the container instead.
        View myImageLayout = inflater.inflate(R.layout.tutorial, null);
        ImageView myImage = myImageLayout.findViewById(R.id.tut_image);
        container.addView(myImageLayout);
        try{
            // Decoding a large image can exhaust memory; catching the error keeps the pager
            // running with a blank page.
            myImage.setImageResource(images[position]);
        }catch (OutOfMemoryError e) {
            // the page stays without an image
        }
        return myImageLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
