package com.lanrato.riversdk.core.firebase.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Asks the user to turn notifications on: icon, title, content and one button. The button confirms,
 * backing out cancels; the params' callback is read at that moment, so it may be set after construction.
 */
public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    private final DialogParams params;

    private TextView buttonView;

    public NoticePermissionDialog(Activity activity, DialogParams params) {
        super(activity);
        this.params = params;
        initView(activity);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (NoticePermissionDialog.this.params.callback != null) {
                    NoticePermissionDialog.this.params.callback.onCancel();
                }
            }
        });
    }

    private void initView(Activity activity) {
        View parent = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "d1_sdk_notice_permission_dialog"), null);
        setContentView(parent);

        ImageView iconView = (ImageView) parent.findViewById(ResourceUtils.getResourceId(activity, "iv_icon"));
        TextView titleView = (TextView) parent.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        TextView contentView = (TextView) parent.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        buttonView = (TextView) parent.findViewById(ResourceUtils.getResourceId(activity, "tv_btn"));

        iconView.setImageDrawable(params.icon);
        titleView.setText(params.title);
        contentView.setText(params.content);
        buttonView.setText(params.buttonText);
        buttonView.setBackground(params.confirmBg);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // River 数据统计(点击按钮)
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (v.equals(buttonView)) {
            dismiss();
            if (params.callback != null) {
                params.callback.onConfirm();
            }
        }
    }

    public static class DialogParams {
        public String title;
        public String content;
        public String buttonText;
        public Drawable icon;
        public Drawable confirmBg;
        public ConfirmCallback callback;
    }
}
