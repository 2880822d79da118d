package com.melnotia.meyo.floatWindow.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnotia.meyo.MainActivity;
import com.melnotia.meyo.MainPlugin;
import com.melnotia.meyo.R;
import com.melnotia.meyo.floatWindow.FloatWindowManager;

import java.util.Map;

/**
 * The expanded float menu: the icon with mic, volume, hang-up and home buttons beside it. The
 * buttons report to Dart through MainPlugin's static calls.
 */
public class FloatLayout extends FloatSingleLayout {

    private final ImageView ivVoice;
    private final View avatar;
    private final View container;
    private boolean volumeEnable = true;

    public FloatLayout(Context context) {
        super(context, R.layout.float_littlemonk_layout, R.id.iv_micro_ctro);
        ivVoice = findViewById(R.id.iv_voice);
        avatar = findViewById(R.id.avatar_layout);
        container = findViewById(R.id.fl_container);
        // Clickable, so a tap beside the buttons reaches FloatWindowManager's touch listener up to
        // ACTION_UP, which folds the menu back to the icon.
        setClickable(true);
        ivMic.setOnClickListener(v -> {
            MainPlugin.Companion.setMicEnable(!micEnable);
            FloatWindowManager.getInstance().setMicEnable(!micEnable);
        });
        ivVoice.setOnClickListener(v -> {
            MainPlugin.Companion.setVolumeEnable(!volumeEnable);
            FloatWindowManager.getInstance().setVolumeEnable(!volumeEnable);
        });
        findViewById(R.id.iv_hangup).setOnClickListener(v -> {
            MainPlugin.Companion.hangUpCall();
            FloatWindowManager.getInstance().hide();
        });
        findViewById(R.id.iv_home).setOnClickListener(v -> getContext().startActivity(
                new Intent(getContext(), MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
    }

    @Override
    protected void apply(Map<?, ?> data) {
        super.apply(data);
        Object volume = data.get("isVolumeEnable");
        if (volume instanceof Boolean) {
            updateVolumeState((Boolean) volume);
        }
    }

    public void showCtrl() {
        container.setVisibility(View.VISIBLE);
    }

    public void updateVolumeState(boolean enable) {
        volumeEnable = enable;
        ivVoice.setImageResource(enable ? R.drawable.ic_volume_true : R.drawable.ic_volume_false);
    }

    /**
     * On the left the icon sits at the menu's start with the buttons after it; on the right the
     * buttons come before the icon at the end.
     */
    public void setLeftOrRight(boolean isLeft) {
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        avatarParams.removeRule(isLeft ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_START);
        avatarParams.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        containerParams.removeRule(isLeft ? RelativeLayout.START_OF : RelativeLayout.END_OF);
        containerParams.addRule(isLeft ? RelativeLayout.END_OF : RelativeLayout.START_OF, R.id.avatar_layout);
        avatar.requestLayout();
    }
}
