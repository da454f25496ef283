/*
 * Worker-thread state machine that walks a NodeCursor of sources, parsing categories and then
 * channels for each. A request code (17783 or 17784) queues the category step. Success queues the
 * channel step; after the channel step, or after a failed category step, the request code is sent
 * back with a non-zero arg2, which advances the cursor. Past the last node, DbCleaner's clear
 * calls run, and then 17817 prepares the player script and stops the server. commands and
 * errorCounts are indexed 0 for the category step and 1 for the channel step.
 */
package com.lorretec.live.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorretec.live.core.EpgConfigException;
import com.lorretec.live.js.player.WebViewPlayer;
import com.lorretec.live.server.parser.ConditionalParser;
import com.lorretec.live.server.parser.NodeCursor;
import com.lorretec.live.server.parser.Parser;
import com.lorretec.live.server.parser.SettingsBase;

import java.io.IOException;

import org.json.JSONException;

class UpdateHandler extends Handler {
    final UpdateService owner;
    // category step, channel step
    int[] commands = new int[] { 17665, 17666 };
    int[] errorCounts = new int[] { 0, 0 };

    UpdateHandler(UpdateService owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    /**
     * Posts 17800 to the UI handler with the text as obj.
     */
    void showToast(CharSequence msg) {
        UpdateService.logDebug("showToast:" + msg + "|");
        Message.obtain(owner.uiHandler, 17800, 0, 0, msg).sendToTarget();
    }

    /**
     * arg1 restores the step's error count (0 on a first try). The parser's flag is whether the
     * originating request, kept in arg2, was 17784.
     */
    boolean parseFromNet(int index, Message msg) {
        errorCounts[index] = msg.arg1;
        if (msg.obj == null) {
            Log.e(UpdateService.TAG, "-error-parseFromNet-" + msg);
        }
        NodeCursor cursor = (NodeCursor) msg.obj;
        Parser parser = new ConditionalParser(msg.arg2 == 17784, cursor.peek());

        return handleParseResult(msg, index, parser);
    }

    boolean parseCategory(Message msg) {
        UpdateService.logDebug(" parseCategory ");
        return parseFromNet(0, msg);
    }

    boolean parseChannel(Message msg) {
        UpdateService.logDebug(" parseChannel ");
        return parseFromNet(1, msg);
    }

    boolean parseStep(Message msg, int m) {
        return retryParse(msg, m, 0);
    }

    /**
     * Retries only for counts 1 to 3, waiting that many seconds (1 s, 2 s, 3 s); at 4 it gives up.
     * The retry carries the count in arg1.
     */
    boolean retryParse(Message msg, int m, int sleep) {
        boolean retry;
        if (errorCounts[m] > 0 && errorCounts[m] < 4) {
            UpdateService.logDebug("retry errCount:" + errorCounts[m] + ",cmd:" + commands[m]);
            removeMessages(commands[m]);
            owner.broadcastMessage("重试   reTry", 18);
            sendMessageDelayed(Message.obtain(this, commands[m], errorCounts[m], msg.arg2, msg.obj), 1000 * errorCounts[m]);
            retry = true;
        } else {
            UpdateService.logDebug("Over . reTry :" + errorCounts[m] + ",cmd:" + commands[m]);
            retry = false;
        }
        return retry;
    }

    /**
     * Success resets the count. IOException, JSONException and EpgConfigException add one and may
     * schedule a retry, while a NullPointerException ends the run through handleError. Other
     * exceptions keep the count from arg1, so a first try counts as success. Returns true only
     * when the count ends at 0.
     */
    boolean handleParseResult(Message msg, int m, Parser parser) {
        boolean ok = true;
        try {
            if (m == 0) {
                parser.parseCategory();
            } else if (m == 1) {
                parser.parseChannel();
                String result = parser.getResult();
                UpdateService.logDebug("parse err---->:");
                if (!SettingsBase.isBlank(result)) {
                    owner.broadcastMessage(result, 19);
                    parser.clear();
                }
            }
            errorCounts[m] = 0;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("try " + ++errorCounts[m] + ":" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("try " + ++errorCounts[m] + ":" + e.getMessage());
        } catch (EpgConfigException e) {
            e.printStackTrace();
            showToast("try " + ++errorCounts[m] + ":" + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return handleError(e, m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parseStep(msg, m);
        ok &= errorCounts[m] == 0;
        return ok;
    }

    boolean handleError(Exception e, int m) {
        e.printStackTrace();
        showToast(e.getMessage());
        owner.broadcastMessage(e.getMessage(), 17);
        // Goes straight to the final step, skipping the clearing step.
        sendEmptyMessage(17817);

        return false;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // For request codes, a non-zero arg2 means advance; for steps, it holds the request code
        // to return to.
        int m = msg.arg2;

        switch (msg.what) {

            case 17667:
                if (owner.urlChecker == null) {
                    owner.urlChecker = new UrlChecker(owner.getContext());
                }
                // Without obj, a full URL check starts and the final step follows 2 s later.
                if (msg.obj == null) {
                    owner.urlChecker.startCheck();
                    sendEmptyMessageDelayed(17817, 2000);
                    break;
                }
                owner.urlChecker.onLoaderChannels(msg.arg1);
                break;
            case 17697:
                DbCleaner.clearUrl(owner.context);
                DbCleaner.clearUrlDecode(owner.context);
                DbCleaner.clearEpg(owner.context);
                removeMessages(17817);
                sendEmptyMessageDelayed(17817, 2000);
                break;
            case 17784:
            case 17783: {
                NodeCursor cursor = (NodeCursor) msg.obj;
                // requestCheck's first message parses the current node; requestUpdate with a
                // non-zero cid, and every return from a step, advances first.
                boolean isScroll = m != 0;
                if (isScroll) {
                    if (cursor.hasNext()) {
                        cursor.next();
                    } else {
                        UpdateService.logDebug(" end of parser chain ");
                        removeMessages(17697);
                        sendEmptyMessageDelayed(17697, 2000);
                        break;
                    }
                }

                // Also drops delayed retries, so only the current node is processed.
                removeMessages(commands[1]);
                removeMessages(commands[0]);

                Message.obtain(this, commands[0], 0, msg.what, msg.obj).sendToTarget();
            }
            break;
            case 17666:
                parseChannel(msg);
                // Moves on whatever the parse outcome.
                Message.obtain(this, m, 0, 17666, msg.obj).sendToTarget();
                break;
            case 17665:
                boolean parsed = parseCategory(msg);
                if (parsed) {
                    Message.obtain(this, commands[1], 0, msg.arg2, msg.obj).sendToTarget();
                } else {
                    Message.obtain(this, m, 0, 17665, msg.obj).sendToTarget();
                    UpdateService.logDebug(" error, skip parser,goto next. ");
                }
                break;
            case 17817:
                // Falls through to default, which dispatches and returns.
                WebViewPlayer.prepareScript(owner.getContext());
                ServerIntents.sendStopServer(owner.getContext());
            default:
                super.dispatchMessage(msg);
                return;
        }

        super.dispatchMessage(msg);
    }

}
