package com.melnotia.meyo.floatWindow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.meyo.MainPlugin;
import com.melnotia.meyo.R;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * The small float icon: app icon, mic state and unread badge. Its state comes from Dart through
 * MainPlugin.getFloatData.
 */
public class FloatSingleLayout extends FrameLayout {

    protected final ImageView ivMic;
    private final TextView tvGuest;
    protected boolean micEnable = true;

    public FloatSingleLayout(Context context) {
        this(context, R.layout.float_littlesingle_layout, R.id.iv_microphones);
    }

    protected FloatSingleLayout(Context context, int layout, int micId) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this);
        ivMic = findViewById(micId);
        tvGuest = findViewById(R.id.tv_guest);
    }

    /**
     * Asks Dart for isMicEnable, isVolumeEnable and unReadNum; keys missing from the reply leave
     * the views as they are.
     */
    public void setData() {
        MainPlugin.Companion.getFloatData(new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (result instanceof Map) {
                    apply((Map<?, ?>) result);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    protected void apply(Map<?, ?> data) {
        Object mic = data.get("isMicEnable");
        if (mic instanceof Boolean) {
            updateMicState((Boolean) mic);
        }
        Object num = data.get("unReadNum");
        if (num instanceof Number) {
            setUnReadNum(((Number) num).intValue());
        }
    }

    public void updateMicState(boolean enable) {
        micEnable = enable;
        ivMic.setImageResource(enable ? R.drawable.ic_mic_true : R.drawable.ic_mic_false);
    }

    // The badge is gone when there is nothing unread.
    public void setUnReadNum(int num) {
        tvGuest.setText(String.valueOf(num));
        tvGuest.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }
}
