/*
 * Runs a debug settings panel kept as a singleton: init creates the instance, and each show
 * reloads the data-source list, builds the layout on first use, and fills every field and checkbox
 * from AppPrefs. Source-list taps only change the in-memory AppPrefs.mode bitmask, which OK saves
 * and refresh sends, while spinner picks are saved at once by their listener. The adapter and
 * listener classes in this package share state through the package-private fields listView,
 * sourceItems, okButton, context and sourceName. With the cloud box on, the two URL fields edit
 * the balance and version keys instead of the list and type keys.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.activity.DebugMediaActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.data.SourceInfo;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.server.ServerIntents;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.EventUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Debug settings panel: each checkbox writes its preference as soon as it toggles, while the URL
 * fields are only written when OK or refresh is pressed and the text differs from the value loaded
 * in show.
 */
public class DebugConfigView implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, Panel {

	private final String tag = DebugConfigView.class.getSimpleName();// 日志标记
	/**
	 * Set only by init; getInstance returns null until init has run.
	 */
	private static DebugConfigView instance = null;
	Context context = null;
	private RelativeLayout container = null;
	private View rootView = null;// 主视图
	Button okButton = null;
	private EditText httpUrlEdit = null;
	private EditText categoryUrlEdit = null;
	private Button refreshButton = null;// 刷新按钮
	private CheckBox showLogCheck = null;// 显示日志复选框
	private EditText playUrlEdit = null;
	private Button playUrlButton = null;
	private EditText updateApiEdit = null;
	private EditText webPortEdit = null;
	private CheckBox useWebPortCheck = null;
	private CheckBox checkUrlCheck = null;
	private CheckBox changeUrlCheck = null;
	private CheckBox multiPlayCheck = null;
	private CheckBox multiSourceCheck = null;// 多源开关
	private CheckBox cloudsDepCheck = null;
	private CheckBox showDebugCheck = null;
	private Spinner sourceSpinner = null;
	private TextView httpUrlLabel = null;
	private TextView categoryUrlLabel = null;
	/**
	 * Values loaded by show for onClick to compare against; they hold the balance and version
	 * values if the cloud box was on at show time, otherwise the list and type values.
	 */
	private String savedHttpUrl;
	private String savedCategoryUrl;
	private String savedUpdateApi;

	/**
	 * Shared with CheckListAdapter and ListItemClickListener, which set and read each row's
	 * checked state by position.
	 */
	ListView listView = null;
	/**
	 * Holds SourceInfo objects filled by syncItems; the adapter and both listeners index it by row
	 * position, so its order must match items and the spinner.
	 */
	List sourceItems = new ArrayList();
	/**
	 * Source names in the same order as sourceItems, used to fill the spinner.
	 */
	String[] items;
	String sourceName;// 数据来源名称
	private BaseAdapter listAdapter = null;
	private ArrayAdapter spinnerAdapter = null;

	/***
	 * 自定义配置面板
	 */
	private DebugConfigView(Context cxt, RelativeLayout container) {
		this.context = cxt;
		this.container = container;
		Log.d(tag, "new ProgramListView");
	}

	public static DebugConfigView getInstance() {
		return instance;
	}

	private void setWebPort(int webPort) {
		AppPrefs.setPort(context, webPort);
	}

	/**
	 * Each call replaces the singleton with a new panel whose views are built only on its first
	 * show.
	 */
	public static void init(Context cxt, RelativeLayout container) {
		DebugConfigView.instance = new DebugConfigView(cxt, container);
	}

	/**
	 * 播放视频
	 */
	private void playVideo(String playUrl) {
		// Hands the URL to DebugMediaActivity with a generic video MIME type; Uri.parse does no
		// validation, so any non-empty text is passed on.
		Intent it = new Intent(context, DebugMediaActivity.class);
		Uri uri = Uri.parse(playUrl);
		it.setDataAndType(uri, "video/*");
		context.startActivity(it);
	}

	private void setUseWebPort(boolean flag) {
		AppPrefs.setUsePort(context, flag);
	}

	/**
	 * In non-cloud mode the first URL field is stored under the AcList key.
	 */
	private void setHttpUrl(String url) {
		AppPrefs.setAcList(context, url);
	}

	private void setCheckUrl(boolean flag) {
		AppPrefs.setCheckUrl(context, flag);
	}

	/**
	 * In non-cloud mode the second URL field is stored under the AcType key.
	 */
	private void setCategoryUrl(String url) {
		AppPrefs.setAcType(context, url);
	}

	private void setChangeUrl(boolean flag) {
		AppPrefs.setChangeUrl(context, flag);
	}

	private void initViews() {
		// Views are inflated once and added to the container; later calls to show only change
		// visibility.
		rootView = LayoutInflater.from(context).inflate(R.layout.config, null);
		// The OK, refresh and play buttons all go to onClick, which tells them apart by object
		// identity.
		okButton = (Button) rootView.findViewById(R.id.config_ok);
		okButton.setOnClickListener(this);
		okButton.setOnFocusChangeListener(new ButtonFocusListener(this));
		httpUrlEdit = (EditText) rootView.findViewById(R.id.http_url);
		categoryUrlEdit = (EditText) rootView.findViewById(R.id.category_url);
		showLogCheck = (CheckBox) rootView.findViewById(R.id.show_log);
		refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		playUrlEdit = (EditText) rootView.findViewById(R.id.play_url);
		playUrlButton = (Button) rootView.findViewById(R.id.btn_play_url);
		updateApiEdit = (EditText) rootView.findViewById(R.id.update_api);
		playUrlButton.setOnClickListener(this);
		webPortEdit = (EditText) rootView.findViewById(R.id.web_port);
		useWebPortCheck = (CheckBox) rootView.findViewById(R.id.use_web_port);
		checkUrlCheck = (CheckBox) rootView.findViewById(R.id.check_url);
		changeUrlCheck = (CheckBox) rootView.findViewById(R.id.change_url);
		multiPlayCheck = (CheckBox) rootView.findViewById(R.id.multi_play);
		multiSourceCheck = (CheckBox) rootView.findViewById(R.id.multi_source);
		cloudsDepCheck = (CheckBox) rootView.findViewById(R.id.clouds_dep);
		httpUrlLabel = (TextView) rootView.findViewById(R.id.txt_http_url);
		categoryUrlLabel = (TextView) rootView
				.findViewById(R.id.txt_category_url);
		showDebugCheck = (CheckBox) rootView.findViewById(R.id.show_debug);
		// listener
		showLogCheck.setOnCheckedChangeListener(this);
		useWebPortCheck.setOnCheckedChangeListener(this);
		checkUrlCheck.setOnCheckedChangeListener(this);
		changeUrlCheck.setOnCheckedChangeListener(this);
		multiPlayCheck.setOnCheckedChangeListener(this);
		multiSourceCheck.setOnCheckedChangeListener(this);
		cloudsDepCheck.setOnCheckedChangeListener(this);
		showDebugCheck.setOnCheckedChangeListener(this);
		// initList reads items, so syncItems must have run before initViews; show keeps that
		// order.
		initList();
		container.addView(rootView);
	}

	private void setMultiPlay(boolean flag) {
		AppPrefs.setMultiPlay(context, flag);
	}

	/**
	 * In cloud mode the first URL field is stored under the balance key.
	 */
	private void setTestHttpUrl(String url) {
		AppPrefs.setBalance(context, url);
	}

	private void setMultiSource(boolean flag) {
		AppPrefs.setMultiSource(context, flag);
	}

	/**
	 * In cloud mode the second URL field is stored under the version key.
	 */
	private void setTestCategoryUrl(String url) {
		AppPrefs.setVersion(context, url);
	}

	/**
	 * Multiple-choice mode lets the ListView keep a checked flag per row, which the adapter sets
	 * from the mode bitmask and the click listener reads back.
	 */
	private void initList() {
		listView = (ListView) rootView.findViewById(R.id.list_from);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listAdapter = new CheckListAdapter(this, context);
		listView.setAdapter(listAdapter);// 自定义适配器
		listView.setOnItemClickListener(new ListItemClickListener(this));
		// spinner
		sourceSpinner = (Spinner) rootView.findViewById(R.id.spinner_data);
		// The spinner adapter below gets a copy of items inside a new ArrayList because show later
		// calls clear and addAll on it, which a fixed-size Arrays.asList list would reject.
		AppLog.logInfo(tag, "907635 mList.toArray:" + sourceItems.toArray()
				+ ", mItems:" + items);
		// 将可选内容与ArrayAdapter连接起来
		spinnerAdapter = new ArrayAdapter(context, R.layout.myspinner,
				new ArrayList(Arrays.asList(items)));
		// 设置下拉列表的风格
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sourceSpinner.setAdapter(spinnerAdapter);
		// 设置默认值
		if (AppPrefs.level > 0) {
			// Level N is restored as spinner position N-1, so level 2 selects the second entry; a
			// level of zero or less leaves the spinner on its first entry.
			sourceSpinner.setSelection(AppPrefs.level - 1);
		}
		// 添加事件Spinner事件监听
		sourceSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
	}

	private void setCloudsDep(boolean flag) {
		AppPrefs.setClouds(context, flag);
	}

	/**
	 * 同步items
	 */
	private void syncItems() {
		// loadSources is handed the existing list to fill, and the names array is then rebuilt at
		// the list's new size and in its order.
		SourceSettings.loadSources(sourceItems, context);
		items = new String[sourceItems.size()];
		for (int i = 0; i < sourceItems.size(); i++) {
			items[i] = ((SourceInfo) sourceItems.get(i)).getName();
		}
	}

	private void setShowDebug(boolean flag) {
		AppPrefs.setDebug(context, flag);
	}

	private void setUpdateApi(String apiUrl) {
		AppPrefs.setUpApi(context, apiUrl);
	}

	/**
	 * Returns the in-memory bitmask built from source-list taps, not a value re-read from storage.
	 */
	private int getSelectedFlags() {
		return AppPrefs.mode;
	}

	private String getHttpUrl() {
		return AppPrefs.getAcList(context);
	}

	private String getCategoryUrl() {
		return AppPrefs.getAcType(context);
	}

	private String getUpdateApi() {
		return AppPrefs.getUpApi(context);
	}

	private int getWebPort() {
		return AppPrefs.getPort(context);
	}

	private boolean isUseWebPort() {
		return AppPrefs.getUsePort(context);
	}

	private boolean isCheckUrl() {
		return AppPrefs.getCheckUrl(context);
	}

	private boolean isChangeUrl() {
		return AppPrefs.getChangeUrl(context);
	}

	private boolean isMultiPlay() {
		return AppPrefs.getMultiPlay(context);
	}

	private boolean isMultiSource() {
		return AppPrefs.getMultiSource(context);
	}

	private boolean isCloudsDep() {
		return AppPrefs.getClouds(context);
	}

	/**
	 * Unlike the other getters, this reads the in-memory AppPrefs.debug field instead of going
	 * through the context.
	 */
	private boolean isShowDebug() {
		return AppPrefs.debug;
	}

	private String getBalanceUrl() {
		return AppPrefs.getBalance(context);
	}

	private String getVersionUrl() {
		return AppPrefs.getVersion(context);
	}

	// --------------------- Panel --------------------
	@Override
	public boolean isShown() {
		// This is false before the first show because rootView is built lazily; View.isShown also
		// needs every ancestor to be visible.
		return rootView != null && rootView.isShown();
	}

	@Override
	public void show() {
		// 同步内容
		syncItems();
		if (rootView == null) {
			initViews();
		}
		// 更新节目/数据源列表
		if (listAdapter != null) {
			// Notifying makes the list rebind every row, which re-applies each checked state from
			// the current mode bitmask.
			listAdapter.notifyDataSetChanged();
		}
		if (spinnerAdapter != null) {
			// The spinner adapter keeps its own copy of the names, so it is emptied and refilled
			// from the freshly built items array.
			spinnerAdapter.clear();
			spinnerAdapter.addAll(items);
			spinnerAdapter.notifyDataSetChanged();
		}
		// The cloud setting is read only at this point. Toggling the cloud box later swaps the
		// text in the fields but leaves these saved values as they were.
		if (isCloudsDep()) {
			savedHttpUrl = getBalanceUrl();
			savedCategoryUrl = getVersionUrl();
		} else {
			savedHttpUrl = getHttpUrl();
			savedCategoryUrl = getCategoryUrl();
		}
		savedUpdateApi = getUpdateApi();// 获得上次的升级API值
		httpUrlEdit.setText(savedHttpUrl);
		categoryUrlEdit.setText(savedCategoryUrl);
		rootView.setVisibility(View.VISIBLE);
		updateApiEdit.setText(savedUpdateApi);
		webPortEdit.setText(String.valueOf(getWebPort()));
		// LivePlayer's singleton must exist whenever the panel is shown.
		playUrlEdit.setText(LivePlayer.getInstance().getPlayUrl());
		showLogCheck.setChecked(AppPrefs.loggingEnabled);// 显示日志
		useWebPortCheck.setChecked(isUseWebPort());
		checkUrlCheck.setChecked(isCheckUrl());// 启动地址检测服务
		changeUrlCheck.setChecked(isChangeUrl());
		multiPlayCheck.setChecked(isMultiPlay());// 多路播放
		multiSourceCheck.setChecked(isMultiSource());// 多源处理
		cloudsDepCheck.setChecked(isCloudsDep());
		showDebugCheck.setChecked(isShowDebug());// 方便调试
		playUrlEdit.requestFocus();
		EventUtils.recordEvent(context, "event_open_backdoor",
				"event_open_backdoor");
	}

	@Override
	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	// --------------- OnCheckedChangeListener --------------------
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The logging flag is kept both in AppPrefs memory and through SourceSettings, and then
		// the current URL is reloaded.
		if (buttonView.getId() == showLogCheck.getId()) {
			AppPrefs.loggingEnabled = isChecked;
			SourceSettings.saveShowLog(AppPrefs.loggingEnabled, context);
			LivePlayer.getInstance().reloadCurrentUrl();
		} else if (buttonView.getId() == useWebPortCheck.getId()) {
			setUseWebPort(isChecked);
			// A non-empty port field is saved first, so the start intent below reads the new port.
			// 8090 is the fallback given to parseIntOrDefault. An empty field keeps the stored
			// port.
			if (!TextUtils.isEmpty(webPortEdit.getText())) {
				setWebPort(EventUtils.parseIntOrDefault(webPortEdit.getText()
						.toString(), 8090));
			}
			if (isChecked) {
				ServerIntents.sendStartWebServer(context, getWebPort());
			} else {
				ServerIntents.sendStopWebServer(context);
			}
		} else if (buttonView.getId() == checkUrlCheck.getId()) {
			setCheckUrl(isChecked);
			// Only switching this on sends an intent; switching it off only stores the flag.
			if (isChecked) {
				ServerIntents.sendStartCheckUrl(context);
			}
		} else if (buttonView.getId() == changeUrlCheck.getId()) {
			setChangeUrl(isChecked);
		} else if (buttonView.getId() == multiPlayCheck.getId()) {
			setMultiPlay(isChecked);
		} else if (buttonView.getId() == multiSourceCheck.getId()) {
			setMultiSource(isChecked);
		} else if (buttonView.getId() == cloudsDepCheck.getId()) {
			setCloudsDep(isChecked);
			// Labels and field text change to the key pair that OK and refresh will write, because
			// both of them check the cloud setting again at click time.
			if (isChecked) {// 选中
				httpUrlLabel.setText(context.getString(R.string.txt_balance));
				categoryUrlLabel
						.setText(context.getString(R.string.txt_version));
				httpUrlEdit.setText(AppPrefs.getBalance(cloudsDepCheck
						.getContext()));
				categoryUrlEdit.setText(AppPrefs.getVersion(cloudsDepCheck
						.getContext()));
			} else {
				httpUrlLabel.setText(context.getString(R.string.str_msg3));
				categoryUrlLabel.setText(context
						.getString(R.string.category_url));
				httpUrlEdit.setText(AppPrefs.getAcList(cloudsDepCheck
						.getContext()));
				categoryUrlEdit.setText(AppPrefs.getAcType(cloudsDepCheck
						.getContext()));
			}
		} else if (buttonView.getId() == showDebugCheck.getId()) {
			setShowDebug(isChecked);
		}
	}

	// --------------------- OnClickListener --------------------
	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// OK hides the panel first and then saves the mode bitmask on every press, even when
			// no row changed.
			hide();
			LivePlayer.getInstance().notifyActivity(0);
			SourceSettings.saveFromSrc(AppPrefs.mode, context);
			// savedHttpUrl is set only in show, so OK must not be pressed before the panel has
			// been shown at least once.
			if (!savedHttpUrl.equals(httpUrlEdit.getText().toString())) {
				// In non-cloud mode a changed URL also starts the service through ServerIntents;
				// in cloud mode the URL is only stored. If both URLs changed, the start is sent
				// twice.
				if (isCloudsDep()) {
					setTestHttpUrl(httpUrlEdit.getText().toString());
				} else {
					setHttpUrl(httpUrlEdit.getText().toString());
					ServerIntents.startService(v.getContext());
				}
			}
			if (!savedCategoryUrl.equals(categoryUrlEdit.getText().toString())) {
				if (isCloudsDep()) {
					setTestCategoryUrl(categoryUrlEdit.getText().toString());
				} else {
					setCategoryUrl(categoryUrlEdit.getText().toString());
					ServerIntents.startService(v.getContext());
				}
			}
			// The comparison is exact, so any edit, even whitespace, stores the new API and sends
			// an update-APK request that carries it.
			final String updateApi = updateApiEdit.getText().toString();
			if (!savedUpdateApi.equals(updateApi)) {
				setUpdateApi(updateApiEdit.getText().toString());
				ServerIntents.sendUpdateApkWithUrl(v.getContext(), updateApi);
			}
		} else if (v == refreshButton) {
			// Like OK, refresh writes the pair of keys that the fields show.
			if (!savedHttpUrl.equals(httpUrlEdit.getText().toString())) {
				if (isCloudsDep()) {
					setTestHttpUrl(httpUrlEdit.getText().toString());
				} else {
					setHttpUrl(httpUrlEdit.getText().toString());
				}
			}
			if (!savedCategoryUrl.equals(categoryUrlEdit.getText().toString())) {
				if (isCloudsDep()) {
					setTestCategoryUrl(categoryUrlEdit.getText().toString());
				} else {
					setCategoryUrl(categoryUrlEdit.getText().toString());
				}
			}
			// Unlike OK, refresh always sends an update with the current bitmask, even when no URL
			// changed, and it never starts the service.
			ServerIntents.sendUpdate(v.getContext(), getSelectedFlags());// apply change

			EventUtils.showToastText(v.getContext(), v.getContext()
					.getResources().getString(R.string.str_msg16));
			AppLog.logInfo(tag,
					"907635 refresh useName:" + sourceName + ", SRV:"
							+ CloudUrls.getBaseUrl() + ", showLog:"
							+ showLogCheck.isChecked());
		} else if (v == playUrlButton) {
			// TextUtils.isEmpty counts only zero-length text as empty, so a field that holds only
			// spaces still launches playback.
			if (!TextUtils.isEmpty(playUrlEdit.getText())) {
				playVideo(playUrlEdit.getText().toString());// 跳转到指定节点测试视频播放
			} else {
				EventUtils.showToastText(v.getContext(), v.getContext()
						.getResources().getString(R.string.txt_play_url_not_null));
			}
		}
	}

}
