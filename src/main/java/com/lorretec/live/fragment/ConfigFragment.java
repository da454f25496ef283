/*
 * Presents a settings screen that loads stored preferences into text fields, checkboxes, a
 * multi-choice source list and a source spinner, and writes user changes back to AppPrefs and
 * SourceSettings. onCreateView finds the views, wires the listeners and calls setupLists.
 * updateViews then reloads the sources and refills the controls on each resume and each time the
 * fragment is unhidden. Checkbox changes are saved at once, and some also send ServerIntents to
 * start or stop services. The URL fields are saved by OK or refresh, and the update API and
 * timeout by OK, each only when it differs from the cached or stored value.
 */
package com.lorretec.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.activity.DebugMediaActivity;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.appliction.OttApplication;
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
 * One instance listens for clicks on the OK, refresh and play buttons and for checked changes on
 * all ten checkboxes.
 */
public class ConfigFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private View rootView = null;
    /**
     * Package-visible; ConfigFocusListener reads it to swap its background on focus changes.
     */
    Button okButton = null;
    private EditText httpUrlInput=null;
    private EditText categoryUrlInput=null;
    private Button refreshButton = null;
    private CheckBox showLogCheck=null;
    private EditText playUrlInput = null;
    private Button playButton = null;
    private EditText updateApiInput = null;
    private EditText webPortInput = null;
    private CheckBox useWebPortCheck = null;
    private CheckBox checkUrlCheck = null;
    private CheckBox changeUrlCheck = null;
    private CheckBox multiPlayCheck = null;
    private CheckBox multiSourceCheck = null;
    private CheckBox cloudsDepCheck = null;
    private CheckBox showDebugCheck = null;
    private CheckBox netSpeedCheck = null;
    private CheckBox changeSourceCheck = null;
    private EditText playTimeoutInput = null;

    private Spinner sourceSpinner = null;
    private TextView httpUrlLabel = null;
    private TextView categoryUrlLabel = null;
    private TextView channelCodeLabel = null;
    /**
     * Name of the spinner entry last chosen, written by SourceSelectListener; here it only appears
     * in the refresh log line.
     */
    String selectedSource;
    /**
     * Snapshot of the URL pair that updateViews last displayed; onClick compares the edited text
     * with it to decide whether to save.
     */
    private String httpUrl;
    private String categoryUrl;
    /**
     * Update API value read by updateViews, compared with the field when OK is pressed.
     */
    private String updateApi;

    /**
     * Package-visible; SourceListAdapter sets each row's checked state on it and
     * SourceItemClickListener reads that state back.
     */
    ListView sourceList = null;
    /**
     * SourceInfo objects refilled by loadSourceNames. The adapter, the click listener and the
     * spinner listener all index it by row position, so its order must not change between a reload
     * and the next redraw.
     */
    List sources = new ArrayList();
    private BaseAdapter listAdapter = null;
    private ArrayAdapter spinnerAdapter = null;
    private final String tag = ConfigFragment.class.getSimpleName();
    String[] sourceItems;
    public static ConfigFragment instance = null;

    public ConfigFragment() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible reloads, so each time the fragment is shown again after being
        // hidden the fields reflect the latest stored values.
        if (!hidden)
            updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume reloads too, which covers the first showing after onCreateView and a return
        // from another activity such as the debug player.
        updateViews();
    }

    private void openDebugPlayer(String url) {
        // Builds an explicit intent for DebugMediaActivity with the URL as data and a video
        // wildcard MIME type, and launches it from the host activity.
        Intent playerIntent = new Intent(getActivity(), DebugMediaActivity.class);
        playerIntent.setDataAndType(Uri.parse(url), "video/*");
        getActivity().startActivity(playerIntent);
    }


    private void setWebPort(int port){
        AppPrefs.setPort(getActivity(),port);
    }

    private void setUseWebPort(boolean enabled) {
        AppPrefs.setUsePort(getActivity(), enabled);
    }

    /**
     * loadSourceNames must run first so sources and sourceItems exist before either adapter is
     * built.
     */
    private void setupLists(){
        //设置listview
        loadSourceNames();
        sourceList = (ListView) rootView.findViewById(R.id.list_from);
        // Multiple choice lets each row hold its own checked state. SourceListAdapter derives that
        // state from AppPrefs.mode when drawing, and SourceItemClickListener turns each tap into a
        // bit set or cleared in that mask.
        sourceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listAdapter = new SourceListAdapter(this);
        sourceList.setAdapter(listAdapter);
        sourceList.setOnItemClickListener(new SourceItemClickListener(this));

        //设置spinner
        sourceSpinner = (Spinner)rootView.findViewById(R.id.spinner_data);
        AppLog.logInfo(tag,"907635 mList.toArray:"+ sources.toArray()+", mItems:"+ sourceItems);
        // The names are copied into a new ArrayList because updateViews later calls clear and
        // addAll on this adapter. ArrayAdapter throws UnsupportedOperationException for those
        // calls on the fixed-size list that Arrays.asList returns.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, new ArrayList<String>(Arrays.asList(sourceItems)));

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(spinnerAdapter);
        // AppPrefs.level holds the chosen source's from_src value, so the spinner is set to the
        // source with that value; no match leaves it on its default first item.
        for (int i = 0; i < sources.size(); i++) {
            // The loop has no break, so if two sources share the value, the later index is the one
            // left selected.
            if (((SourceInfo) sources.get(i)).getFromSrc() == AppPrefs.level) {
                sourceSpinner.setSelection(i);
            }
        }
        // Attached last, so later choices in the spinner update AppPrefs.level through
        // SourceSelectListener.
        sourceSpinner.setOnItemSelectedListener(new SourceSelectListener(this));
    }

    private void setPlayTimeout(int timeout){
        AppPrefs.setPlayTimeout(getActivity(),timeout);
    }

    /**
     * The local-mode HTTP URL lives under the AcList entry in AppPrefs; getHttpUrl reads the same
     * entry.
     */
    private void setHttpUrl(String url){
        AppPrefs.setAcList(getActivity(), url);
    }

    private void setCheckUrl(boolean enabled){
        AppPrefs.setCheckUrl(getActivity(), enabled);
    }

    /**
     * Maps a FragmentNavigator index to its tag and looks it up in the activity's support fragment
     * manager; WAIT_PROGRESS, 7, resolves to the tag waitFragment.
     */
    private Fragment findFragmentByIndex(int index){
        return getActivity().getSupportFragmentManager().findFragmentByTag(FragmentNavigator.fragmentTags[index]);
    }

    /**
     * Fills sources from SourceSettings and builds a parallel array of names, so index i in
     * sourceItems matches index i in sources.
     */
    private void loadSourceNames() {
        SourceSettings.loadSources(sources, getActivity());
        sourceItems = new String[sources.size()];
        for (int i = 0; i < sources.size(); i ++) {
            sourceItems[i] = ((SourceInfo)sources.get(i)).getName();
        }
    }

    /**
     * The local-mode category URL lives under the AcType entry, read back by getCategoryUrl.
     */
    private void setCategoryUrl(String url) {
        AppPrefs.setAcType(getActivity(), url);
    }

    private void setChangeUrl(boolean enabled){
        AppPrefs.setChangeUrl(getActivity(), enabled);
    }

    /**
     * Searches this fragment's own fragment manager and returns null when no fragment has that
     * tag; both callers here check for null.
     */
    private LiveViewFragment getLiveViewFragment() {
        return (LiveViewFragment)getFragmentManager().findFragmentByTag("liveViewFragment");
    }

    private void setUpdateApi(String url){
        AppPrefs.setUpApi(getActivity(), url);
    }

    private void setMultiPlay(boolean enabled){
        AppPrefs.setMultiPlay(getActivity(), enabled);
    }

    private String getHttpUrl() {
        return AppPrefs.getAcList(getActivity());
    }

    /**
     * The cloud-mode HTTP URL is kept in the Balance entry, read back by getServerHttpUrl.
     */
    private void setServerHttpUrl(String url) {
        AppPrefs.setBalance(getActivity(), url);
    }

    private void setMultiSource(boolean enabled){
        AppPrefs.setMultiSource(getActivity(), enabled);
    }

    private String getCategoryUrl() {
        return AppPrefs.getAcType(getActivity());
    }

    /**
     * The cloud-mode category URL is kept in the Version entry, read back by getServerCategoryUrl.
     */
    private void setServerCategoryUrl(String url) {
        AppPrefs.setVersion(getActivity(), url);
    }

    private void setCloudsDep(boolean enabled){
        AppPrefs.setClouds(getActivity(), enabled);
    }

    private String getUpdateApi(){
        return AppPrefs.getUpApi(getActivity());
    }

    private void setNetSpeed(boolean enabled){
        AppPrefs.setNetSpeed(getActivity(), enabled);
    }

    private int getWebPort(){
        return AppPrefs.getPort(getActivity());
    }

    private void setShowDebug(boolean enabled){
        AppPrefs.setDebug(getActivity(), enabled);
    }

    private void setChangeSource(boolean enabled){
        AppPrefs.setChangeSource(getActivity(), enabled);
    }

    private boolean isUseWebPort(){
        return AppPrefs.getUsePort(getActivity());
    }

    private boolean isCheckUrl(){
        return AppPrefs.getCheckUrl(getActivity());
    }

    private boolean isChangeUrl(){
        return AppPrefs.getChangeUrl(getActivity());
    }

    private boolean isMultiPlay(){
        return AppPrefs.getMultiPlay(getActivity());
    }

    private boolean isMultiSource(){
        return AppPrefs.getMultiSource(getActivity());
    }

    private boolean isCloudsDep(){
        return AppPrefs.getClouds(getActivity());
    }

    private boolean isNetSpeed(){
        return AppPrefs.getNetSpeed(getActivity());
    }

    /**
     * Reads the static AppPrefs.debug field directly instead of going through a Context-based
     * getter.
     */
    private boolean isShowDebug(){
        return AppPrefs.debug;
    }

    private String getServerHttpUrl() {
        return AppPrefs.getBalance(getActivity());
    }

    private String getServerCategoryUrl() {
        return AppPrefs.getVersion(getActivity());
    }

    /**
     * AppPrefs.mode is the bit mask that SourceItemClickListener builds from the checked list
     * rows.
     */
    private int getChannelMask(){
        return AppPrefs.mode;
    }

    private int getPlayTimeout(){
        return AppPrefs.getPlayTimeout(getActivity());
    }

    private boolean isChangeSource(){
        return AppPrefs.getChangeSource(getActivity());
    }

    public void updateViews(){
        // Sources may have changed since the last showing.
        loadSourceNames();
        // The list adapter reads owner.sources directly, so once loadSourceNames has refilled it,
        // a change notification is enough to redraw the rows.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        if (spinnerAdapter != null) {
            // The spinner adapter holds its own copy of the names, so it is emptied and refilled
            // from the new sourceItems before notifying.
            spinnerAdapter.clear();
            spinnerAdapter.addAll(sourceItems);
            spinnerAdapter.notifyDataSetChanged();
        }

        // With the clouds preference on, both fields show the Balance and Version entries instead
        // of AcList and AcType. Whichever pair is read is cached in httpUrl and categoryUrl for
        // onClick.
        if (isCloudsDep()) {
            httpUrl = getServerHttpUrl();
            categoryUrl = getServerCategoryUrl();
        }else {
            httpUrl = getHttpUrl();
            categoryUrl = getCategoryUrl();
        }

        updateApi = getUpdateApi();

        httpUrlInput.setText(httpUrl);
        categoryUrlInput.setText(categoryUrl);
        rootView.setVisibility(View.VISIBLE);

        updateApiInput.setText(updateApi);
        webPortInput.setText(String.valueOf(getWebPort()));
        // Shown as whole seconds by integer division: a stored 15000 shows 15, and 1500 shows 1.
        playTimeoutInput.setText(String.valueOf(getPlayTimeout() / 1000));
        // The device id is appended to the localized label text.
        channelCodeLabel.setText(getString(R.string.txt_channel_code) + OttApplication.deviceId);
        LiveViewFragment f = getLiveViewFragment();
        // The play URL field is prefilled with what the live view reports only when that fragment
        // exists; otherwise it keeps its previous text.
        if (f != null)
            playUrlInput.setText(f.getPlayUrl());
        // CompoundButton.setChecked calls the listener only when the state actually changes.
        // Restoring a box whose displayed state differs from its pref therefore reruns that box's
        // branch in onCheckedChanged, for example sending the web server start intent again.
        showLogCheck.setChecked(AppPrefs.loggingEnabled);
        useWebPortCheck.setChecked(isUseWebPort());
        checkUrlCheck.setChecked(isCheckUrl());
        changeUrlCheck.setChecked(isChangeUrl());
        multiPlayCheck.setChecked(isMultiPlay());
        multiSourceCheck.setChecked(isMultiSource());
        cloudsDepCheck.setChecked(isCloudsDep());
        showDebugCheck.setChecked(isShowDebug());
        changeSourceCheck.setChecked(isChangeSource());

        netSpeedCheck.setChecked(isNetSpeed());
        // Focus lands on the play URL field on every refresh.
        playUrlInput.requestFocus();

        // EventUtils.recordEvent is called on every refresh, so each resume and each unhide counts
        // once.
        EventUtils.recordEvent(getActivity(), "event_open_backdoor", "event_open_backdoor");
    }

    /**
     * Boxes are told apart by view id.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton.getId() == showLogCheck.getId()) {
            // The static flag is updated in memory and persisted; then the live view, when found,
            // is asked to play its current index again.
            AppPrefs.loggingEnabled = checked;
            SourceSettings.saveShowLog(AppPrefs.loggingEnabled, getActivity());
            LiveViewFragment lvf = getLiveViewFragment();
            if (lvf != null) {
                lvf.playCurrentIndex();
            }
        }
        else if (compoundButton.getId() == useWebPortCheck.getId()) { // 开启web服务器
            setUseWebPort(checked);
            // A non-empty port field is saved first, with 8090 passed as the default to
            // EventUtils.parseIntOrDefault, so the start intent below uses the port just typed. An
            // empty field keeps the stored port.
            if (!TextUtils.isEmpty(webPortInput.getText())) {
                setWebPort(EventUtils.parseIntOrDefault(webPortInput.getText().toString(), 8090));
            }
            if (checked) {
                ServerIntents.sendStartWebServer(getActivity(), getWebPort());
            } else {
                ServerIntents.sendStopWebServer(getActivity());
            }
        }
        else if (compoundButton.getId() == checkUrlCheck.getId()) { // 检查地址在线
            setCheckUrl(checked);
            // Unchecking only stores the preference; no stop intent is sent.
            if (checked) {
                ServerIntents.sendStartCheckUrl(getActivity());
            }
        }
        else if (compoundButton.getId() == changeUrlCheck.getId()) {
            setChangeUrl(checked);
        }
        else if (compoundButton.getId() == multiPlayCheck.getId()) {
            setMultiPlay(checked);
        }
        else if (compoundButton.getId() == multiSourceCheck.getId()) {
            setMultiSource(checked);
        }
        else if (compoundButton.getId() == cloudsDepCheck.getId()) {
            setCloudsDep(checked);
            // Switching mode swaps both labels and loads the fields from the other pair of stored
            // entries, read through the checkbox's Context.
            if (checked) {
                httpUrlLabel.setText(this.getActivity().getString(R.string.txt_balance));
                categoryUrlLabel.setText(this.getActivity().getString(R.string.txt_version));
                httpUrlInput.setText(AppPrefs.getBalance(cloudsDepCheck.getContext()));
                categoryUrlInput.setText(AppPrefs.getVersion(cloudsDepCheck.getContext()));
            } else {
                httpUrlLabel.setText(this.getActivity().getString(R.string.str_msg3));
                categoryUrlLabel.setText(this.getActivity().getString(R.string.category_url));
                httpUrlInput.setText(AppPrefs.getAcList(cloudsDepCheck.getContext()));
                categoryUrlInput.setText(AppPrefs.getAcType(cloudsDepCheck.getContext()));
            }
        }
        else if (compoundButton.getId() == showDebugCheck.getId()) { // 开启调试
            setShowDebug(checked);
        }
        else if (compoundButton.getId() == netSpeedCheck.getId()) {
            setNetSpeed(checked);
            // The wait-progress fragment is fetched by its tag each time and told to turn
            // automatic refreshing on or off to match the box.
            if (checked) {
                ((FragmentWaitProgress) findFragmentByIndex(FragmentNavigator.WAIT_PROGRESS)).setAutoRefresh(true);
            } else {
                ((FragmentWaitProgress) findFragmentByIndex(FragmentNavigator.WAIT_PROGRESS)).setAutoRefresh(false);
            }
        }
        else if (compoundButton.getId() == changeSourceCheck.getId()) { // 开启换源
            setChangeSource(checked);
        }
    }

    /* 点击 确定 刷新 播放 按钮 */
    @Override
    public void onClick(View v) {
        if (v == okButton) { //点击确定
            // Hiding commits a transaction and leaves the fields' text in place, so the reads
            // below still see what the user typed.
            FragmentNavigator.getInstance().hideFragment(FragmentNavigator.CONFIG_INDEX);
            // Persists the source bit mask built from the list taps.
            SourceSettings.saveFromSrc(AppPrefs.mode, getActivity());
            // A URL is written only when it differs from the cached snapshot. In local mode
            // ServerIntents.startService is also called, once per changed field, while cloud mode
            // only stores the value.
            if (!httpUrl.equals(httpUrlInput.getText().toString())) {
                if (isCloudsDep()) {
                    setServerHttpUrl(httpUrlInput.getText().toString());
                }else {
                    setHttpUrl(httpUrlInput.getText().toString());
                    ServerIntents.startService(v.getContext());
                }
            }

            if (!categoryUrl.equals(categoryUrlInput.getText().toString())) {
                if (isCloudsDep()) {
                    setServerCategoryUrl(categoryUrlInput.getText().toString());
                }else {
                    setCategoryUrl(categoryUrlInput.getText().toString());
                    ServerIntents.startService(v.getContext());
                }
            }

            String apiUrl=updateApiInput.getText().toString();
            // An edited update API is stored and sent at once with an update request for that URL.
            if (!updateApi.equals(apiUrl)) {
                setUpdateApi(updateApiInput.getText().toString());
                ServerIntents.sendUpdateApkWithUrl(v.getContext(),apiUrl);
            }

            int storedTimeout = getPlayTimeout();
            // An empty timeout field leaves the stored value alone; text that is not a whole
            // number makes Integer.parseInt throw NumberFormatException.
            String timeString = playTimeoutInput.getText().toString();
            if (!TextUtils.isEmpty(timeString)) {
                int timeout = Integer.parseInt(timeString);
                if (storedTimeout != timeout) {
                    setPlayTimeout(timeout);
                }
            }
        } else if (v == refreshButton) {
            // Like OK, refresh writes the pair of URL prefs that the fields show.
            if (!httpUrl.equals(httpUrlInput.getText().toString())) {
                if (isCloudsDep()) {
                    setServerHttpUrl(httpUrlInput.getText().toString());
                }else {
                    setHttpUrl(httpUrlInput.getText().toString());
                }
            }
            if (!categoryUrl.equals(categoryUrlInput.getText().toString())) {
                if (isCloudsDep()) {
                    setServerCategoryUrl(categoryUrlInput.getText().toString());
                }else {
                    setCategoryUrl(categoryUrlInput.getText().toString());
                }
            }
            // Unlike OK, refresh calls sendUpdate with the AppPrefs.mode mask every time, whether
            // or not a URL changed, and never calls startService.
            ServerIntents.sendUpdate(v.getContext(),getChannelMask());
            EventUtils.showToastText(v.getContext(), v.getContext().getResources().getString(R.string.str_msg16));
            AppLog.logInfo(tag, "907635 refresh useName:" + selectedSource + ", SRV:" + CloudUrls.getBaseUrl() + ", showLog:" + showLogCheck.isChecked());
        } else if (v == playButton) {
            // An empty field shows a toast instead of opening the player.
            if (!TextUtils.isEmpty(playUrlInput.getText()))
                openDebugPlayer(playUrlInput.getText().toString());
            else
                EventUtils.showToastText(v.getContext(), v.getContext().getResources().getString(R.string.txt_play_url_not_null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied; the
        // fragment manager attaches the returned view to its container.
        this.rootView = inflater.inflate(R.layout.config, null);
        okButton = (Button) rootView.findViewById(R.id.config_ok);
        okButton.setOnClickListener(this);
        // Focus changes on OK swap its background drawable through ConfigFocusListener.
        okButton.setOnFocusChangeListener(new ConfigFocusListener(this));
        httpUrlInput=(EditText)rootView.findViewById(R.id.http_url);
        categoryUrlInput=(EditText)rootView.findViewById(R.id.category_url);
        showLogCheck=(CheckBox)rootView.findViewById(R.id.show_log);
        refreshButton=(Button)rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        playUrlInput = (EditText) rootView.findViewById(R.id.play_url);
        playButton = (Button) rootView.findViewById(R.id.btn_play_url);
        updateApiInput=(EditText)rootView.findViewById(R.id.update_api);
        playButton.setOnClickListener(this);
        webPortInput = (EditText)rootView.findViewById(R.id.web_port);
        useWebPortCheck=(CheckBox)rootView.findViewById(R.id.use_web_port);
        checkUrlCheck=(CheckBox)rootView.findViewById(R.id.check_url);
        changeUrlCheck=(CheckBox)rootView.findViewById(R.id.change_url);
        multiPlayCheck=(CheckBox)rootView.findViewById(R.id.multi_play);
        multiSourceCheck=(CheckBox)rootView.findViewById(R.id.multi_source);
        cloudsDepCheck=(CheckBox)rootView.findViewById(R.id.clouds_dep);
        httpUrlLabel = (TextView)rootView.findViewById(R.id.txt_http_url);
        categoryUrlLabel = (TextView)rootView.findViewById(R.id.txt_category_url);
        showDebugCheck=(CheckBox)rootView.findViewById(R.id.show_debug);
        changeSourceCheck=(CheckBox)rootView.findViewById(R.id.change_source);
        playTimeoutInput = (EditText)rootView.findViewById(R.id.play_timeout);
        channelCodeLabel = (TextView)rootView.findViewById(R.id.channelCode);
        netSpeedCheck=(CheckBox)rootView.findViewById(R.id.chk_netSpeed);


        showLogCheck.setOnCheckedChangeListener(this);
        useWebPortCheck.setOnCheckedChangeListener(this);
        checkUrlCheck.setOnCheckedChangeListener(this);
        changeUrlCheck.setOnCheckedChangeListener(this);
        multiPlayCheck.setOnCheckedChangeListener(this);
        multiSourceCheck.setOnCheckedChangeListener(this);
        cloudsDepCheck.setOnCheckedChangeListener(this);
        showDebugCheck.setOnCheckedChangeListener(this);
        netSpeedCheck.setOnCheckedChangeListener(this);
        changeSourceCheck.setOnCheckedChangeListener(this);

        // setupLists needs the rootView set above. Because onCreateView runs before onResume, the
        // adapters exist by the time updateViews first runs from there.
        setupLists();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
