/*
 * Shows an exit confirmation panel with exit and cancel buttons, a screen-scaled background and an
 * ad image. Cancel hides the panel through FragmentNavigator, and exit finishes the host activity.
 * The background bitmap is decoded once in onCreateView and recycled in onDestroy. The ad image is
 * reloaded from ConfigCache on every resume and each time the panel is shown again.
 */
package com.lorretec.live.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.ConfigCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExitAppFragment extends Fragment implements View.OnClickListener {
    static final String TAG = ExitAppFragment.class.getSimpleName();

    private View rootView = null;
    Button exitButton;
    Button cancelButton;
    private ImageView adImageView = null;
    private RelativeLayout layout = null;
    private View.OnKeyListener keyListener = new PanelKeyListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                AppLog.logInfo(TAG, "......btn_cancel");
                FragmentNavigator.getInstance().hideFragment(6);
                break;
            case R.id.btn_exit:
                AppLog.logInfo(TAG, "......btn_exit");
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exitapp, null);
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        adImageView = (ImageView) rootView.findViewById(R.id.exit_ad);
        layout = (RelativeLayout) rootView.findViewById(R.id.layout);

        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exitButton.setOnKeyListener(keyListener);
        cancelButton.setOnKeyListener(keyListener);
        // Cancel gets the initial focus; onHiddenChanged does the same again whenever the panel
        // reappears.
        cancelButton.requestFocus();

        loadBackground();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBackground();
    }

    /**
     * Frees the background's pixels on destroy. It casts the background to BitmapDrawable, so it
     * relies on the layout background being the bitmap set by loadBackground.
     */
    private void recycleBackground() {
        if (layout != null) {
            Drawable drawable = layout.getBackground();
            if (drawable != null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.recycle();
            }
        }
    }

    /**
     * Decodes exit_bg at reduced size. A bounds-only pass reads the image size, then inSampleSize
     * becomes the ceiling of the larger image-to-screen ratio. For example, a 3840x2160 image on a
     * 1920x1080 screen gives ratios of 2.0 and 2.0, so it is decoded at half size. An image
     * smaller than the screen gives ratios below 1 and a sample size of 1.
     */
    private void loadBackground() {
        DisplayMetrics dmMetrics = getActivity().getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.exit_bg, options);
        float scaleY = options.outHeight * 1.0f / dmMetrics.heightPixels;
        float scaleX = options.outWidth * 1.0f / dmMetrics.widthPixels;
        // Float.compare >= 0 picks scaleX whenever it is at least scaleY, which means the larger
        // ratio is used.
        options.inSampleSize = (int)Math.ceil(Float.compare(scaleX,scaleY)>=0 ? scaleX : scaleY);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        // An OutOfMemoryError is only printed, which leaves the layout's previous background in
        // place.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.exit_bg, options);
            this.layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel is hidden and shown rather than recreated, so each time it reappears the ad is
     * reloaded and focus is reset to cancel.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadAdImage();
            cancelButton.requestFocus();
            exitButton.clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAdImage();
    }

    /**
     * Displays the URL stored under ConfigCache.exitKey and caches it in memory. exit_ad is shown
     * while loading and when the URL is empty. Nothing happens before onCreateView has found the
     * view.
     */
    private void loadAdImage() {
        if (adImageView != null) {
            String exitImag   = ConfigCache.getConfig(getActivity(), ConfigCache.exitKey);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.exit_ad).showImageForEmptyUri(R.drawable.exit_ad)
                    .cacheInMemory(true).build();
            ImageLoader.getInstance().displayImage(exitImag, adImageView, options);
        }
    }
}
