package com.raltetix.news.qfxw.weiget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
