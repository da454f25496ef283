package com.lorretec.live.activity;

import android.text.Editable;
import android.view.SurfaceView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorretec.live.R;
import com.lorretec.live.data.ChannelRepository;

/**
 * Debug player: plays the URL of its intent data, logs each player event on screen and lists the
 * channels with their URLs; tapping a URL plays it.
 */
public class DebugMediaActivity extends BaseVideoActivity {

	MediaCursorTreeAdapter adapter;

	private VideoView videoView;
	private SurfaceView surfaceView;
	private TextView urlView;
	private TextView logView;
	private ExpandableListView listView;

	@Override
	protected void initViews() {
		// The layout must be set first, because findViewById searches only the current content
		// view.
		setContentView(R.layout.debug_media);
		videoView = (VideoView) findViewById(R.id.video_view);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		urlView = (TextView) findViewById(R.id.url_text);
		logView = (TextView) findViewById(R.id.log_text);
		listView = (ExpandableListView) findViewById(R.id.channel_list);

		// The cursor covers every channel, so the list shows all of them with their URLs.
		adapter = new MediaCursorTreeAdapter(this,
				ChannelRepository.getAllChannelCursor(this), this);
		listView.setAdapter(adapter);
		// Tapping a URL row plays that URL through the listener, which holds this activity.
		listView.setOnChildClickListener(new MediaChildClickListener(this));
	}

	@Override
	protected Editable getLogEditable() {
		return logView.getEditableText();
	}

	@Override
	protected SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	protected ListView getListView() {
		return listView;
	}

	@Override
	protected TextView getUrlView() {
		return urlView;
	}

	@Override
	protected VideoView getVideoView() {
		return videoView;
	}

	@Override
	protected void onUrlChanged(String url) {
		// The URL text follows whatever URL was last passed here.
		urlView.setText(url);
	}
}
