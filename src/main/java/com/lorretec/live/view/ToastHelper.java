/*
 * Keeps one shared Toast whose custom view is inflated on the first call. Later calls only replace
 * its text, so the context, position and duration from the first call stay for all later toasts.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;

public class ToastHelper {

    private static Toast toast = null;
    private static TextView toastText = null;

    /**
     * 获取或创建一个 Toast，可复用已创建实例。
     * 
     * @param context 应用上下文
     * @param text 要显示的文本
     * @return Toast 实例，调用 show() 以显示
     */
    public static Toast showToast(Context context, String text) {
        if (toast == null) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toastview, null);
            toastText = (TextView)view.findViewById(R.id.toast_tx);
            toastText.setText(text);
            toast.setView(view);
            toast.setGravity(Gravity.TOP, 50, 300);// 距离顶部Y的距离
            toast.setDuration(1000);// 显示时长
        } else {
            toastText.setText(text);
        }
        // The caller must call show() on the result; nothing is displayed here.
        return toast;
    }
}
