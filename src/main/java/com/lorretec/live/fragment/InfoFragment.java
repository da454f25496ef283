/*
 * Fragment that inflates a panel of five text views (search URL, playback URL, media info,
 * broadcast info and digit input) and blanks them each time its view is created; the fields are
 * private and nothing else in this class writes to them.
 */
package com.lorretec.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.live.R;

/**
 * 分别显示用于搜索流的url、用于播放的url、媒体信息、广播信息以及数字键选台时的数字
 */
public class InfoFragment extends Fragment {
    static final String TAG = InfoFragment.class.getSimpleName();

    private TextView searchUrlView = null;

    private TextView showUrlView = null;

    private TextView mediaInfoView = null;

    private TextView broadcastInfoView = null;

    private TextView digitalView = null;

    /**
     * 打印日志
     *
     * @param msg 日志信息
     */
    static void log(Object msg) {
        // String.valueOf logs a null message as the text "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 清空所有文本视图的内容
     *
     * @param views 文本视图
     */
    public static final void clearTexts(TextView... views) {
        // A null array and null entries are both skipped, so views missing from the layout can be
        // passed without checks.
        if (views != null) {
            for (TextView textView : views) {
                if (textView != null) {
                    textView.setText(null);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("--onCreateView--" + container);
        // Inflated with a null parent, so the container is only logged and the layout_ attributes
        // on the layout's root are ignored.
        View rootView = inflater.inflate(R.layout.ott_live_activity_info, null);
        searchUrlView = (TextView) rootView.findViewById(R.id.search_url);
        showUrlView = (TextView) rootView.findViewById(R.id.show_url);
        mediaInfoView = (TextView) rootView.findViewById(R.id.media_info);
        broadcastInfoView = (TextView) rootView.findViewById(R.id.broadcast_info);
        digitalView = (TextView) rootView.findViewById(R.id.digital);
        // Clears any text the layout supplies, so the panel starts empty.
        clearTexts(searchUrlView, showUrlView, mediaInfoView, broadcastInfoView, digitalView);
        return rootView;
    }
}
