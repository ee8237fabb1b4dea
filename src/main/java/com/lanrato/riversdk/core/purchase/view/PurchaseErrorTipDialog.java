/*
 * A modal tip dialog for purchase errors. showDialog checks that the activity is still valid, then
 * builds the dialog and fills in title, content and button text before showing it. Construction
 * dims the screen behind it, inflates a layout looked up by resource name and binds its views; the
 * GOOGLE_LACK_PERM type also shows a settings icon and an arrow. Clicks are reported to
 * RiverDataMonitor, then the close icon or the button row dismisses the dialog. For that type on
 * one manufacturer, the button row first opens a store app.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StoreUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;

    protected ImageView closeButton;
    protected ImageView settingIcon;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView buttonView;
    protected LinearLayout buttonContainer;
    protected ImageView arrowView;

    protected int backgroundColor;
    protected PurchaseErrorTipDialog.Type type = PurchaseErrorTipDialog.Type.GENGERAL;

    public PurchaseErrorTipDialog(Context context, int backgroundColor, Type type) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        // type is assigned before initView because initView picks the icon visibility from it; the
        // two-argument constructor keeps the GENGERAL field default.
        this.type = type;
        setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int backgroundColor) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        setCanceledOnTouchOutside(false);
        initView();
    }

    public static void showDialog(Activity activity, PurchaseErrorTipDialog.Params params){
        // Returns without showing anything when the activity check fails, and the caller gets no
        // signal of that.
        if(!ActivityUtils.isActivityValid(activity)){
            return;
        }
        new PurchaseErrorTipDialog(activity, params.backgroundColor, params.type)
                .setButtonText(params.buttonText)
                .setTitle(params.title)
                .setText(params.content)
                .show();
    }

    protected void initView() {
        // dimAmount 0.5 only takes effect together with FLAG_DIM_BEHIND, so both are set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Views are found by resource name at runtime, so the layout must contain tv_content,
        // tv_title, tv_btn, iv_close_btn, iv_setting, ll_btn_container and iv_arrow, or the calls
        // below meet a null view.
        View parent = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(this.context, "r1_sdk_purchase_error_tip_dialog"), null);

        this.setContentView(parent);

        contentView = (TextView) parent.findViewById(ResourceUtils.getResourceId(this.context, "tv_content"));

        titleView = (TextView) parent.findViewById(ResourceUtils.getResourceId(this.context, "tv_title"));

        buttonView = (TextView) parent.findViewById(ResourceUtils.getResourceId(this.context, "tv_btn"));

        closeButton = (ImageView) parent.findViewById(ResourceUtils.getResourceId(this.context, "iv_close_btn"));
        settingIcon = (ImageView) parent.findViewById(ResourceUtils.getResourceId(this.context, "iv_setting"));
        buttonContainer = (LinearLayout) parent.findViewById(ResourceUtils.getResourceId(this.context, "ll_btn_container"));
        arrowView = (ImageView) parent.findViewById(ResourceUtils.getResourceId(this.context, "iv_arrow"));

        closeButton.setOnClickListener(this);
        buttonContainer.setOnClickListener(this);
        // A colour of 0, the default of Params.backgroundColor, keeps the layout's own background,
        // so fully transparent cannot be requested.
        if (0 != backgroundColor) {
            buttonContainer.setBackgroundColor(backgroundColor);
        }

        if (type == Type.GOOGLE_LACK_PERM) {
            settingIcon.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            settingIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // River 数据统计(点击按钮)
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (v.equals(closeButton)) {
            dismiss();
        } else if (v.equals(buttonContainer)) {
            // Clicks on other views only get the tracking call. On the button row, only the
            // permission type on a device whose Build.MANUFACTURER matches exactly opens the named
            // store package; every other case just dismisses.
            if (type == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                StoreUtils.openStore(context, "com.android.vending");
                dismiss();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Null or empty text keeps whatever the layout defines; each setter returns this so calls can
     * be chained, as showDialog does.
     */
    public PurchaseErrorTipDialog setButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText))
            buttonView.setText(buttonText);
        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text))
            contentView.setText(text);
        return this;
    }

    public PurchaseErrorTipDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        return this;
    }

    public static enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM,
    }

    public static class Params {
        public String title;
        public String content;
        public String buttonText;
        public int backgroundColor;
        /**
         * Defaults: null texts keep the layout strings, backgroundColor 0 keeps the layout colour,
         * and type is GENGERAL.
         */
        public PurchaseErrorTipDialog.Type type = PurchaseErrorTipDialog.Type.GENGERAL;
    }
}
