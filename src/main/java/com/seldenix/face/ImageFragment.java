/*
 * Keeps the bitmaps passed to setBitmaps and shows up to two of them in the layout's image views,
 * hiding every view from index len onwards.
 */
package com.seldenix.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the first len of the bitmaps given before the fragment is attached.
 */
public class ImageFragment extends Fragment {

    private static final int[] IMAGE_IDS = { R.id.image1, R.id.image2 };

    private Bitmap[] mBitmaps = new Bitmap[0];
    private int mLen = 0;

    /**
     * The bitmaps are read only in onCreateView, so this must run before the views are built to
     * have any effect.
     */
    public void setBitmaps(Bitmap[] bitmaps, int len) {
        mBitmaps = bitmaps;
        mLen = len;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SaveActivity gives the bitmaps once, so the fragment keeps them when the screen turns.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView image = (ImageView) view.findViewById(IMAGE_IDS[i]);
            // Views past len are removed from the layout with GONE. mBitmaps must hold at least
            // min(len, 2) entries, or this indexing throws.
            if (i < mLen)
                image.setImageBitmap(mBitmaps[i]);
            else
                image.setVisibility(View.GONE);
        }
        return view;
    }
}
