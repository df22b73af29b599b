/*
 * Shows a full-width, centered, non-cancelable privacy prompt over an Activity and wires its four
 * buttons. The notes text is built from the app label read through PackageManager. Two links open
 * WebActivity with local asset pages whose query strings come from app meta-data. Agree writes
 * false under PIVACY_SP_KEY, notifies the optional listener and dismisses; refuse notifies,
 * dismisses and finishes the host Activity.
 */
package com.talrolio.nyh5.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrolio.nyh5.R;
import com.talrolio.nyh5.activity.WebActivity;
import com.talrolio.nyh5.utils.AppUtils;
import com.talrolio.nyh5.utils.PrivacyDialogListener;
import com.talrolio.nyh5.utils.SPUtility;

/**
 * 隐私权限提示框
 */
public class UserPrivacyDialog extends Dialog {

    /**
     * Preference store name and key written by the agree button.
     */
    public static final String PIVACY_SP = "PIVACY_SP";
    public static final String PIVACY_SP_KEY = "PIVACY_SP_KEY";

    private PrivacyDialogListener privacyDialogListener;
    private Activity mContext;

    public UserPrivacyDialog(@NonNull Activity context) {
        this(context, R.style.trans_dialog);
        this.mContext = context;
    }

    /**
     * Delegates to the theme constructor, which builds the views before the listener is assigned;
     * this works because the click handlers read the field only when clicked.
     */
    public UserPrivacyDialog(@NonNull Activity context, PrivacyDialogListener dialogListener) {
        this(context, R.style.trans_dialog);
        this.mContext = context;
        this.privacyDialogListener = dialogListener;
    }

    public UserPrivacyDialog(@NonNull Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog(context);
    }

    private void initDialog(Activity context) {
        this.mContext = context;
        setContentView(R.layout.dialog_user_privacy);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Both are disabled so the back key or an outside touch cannot close the prompt; only
        // agree or refuse dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
            String content = "我们根据最近的法律法规之相关细则,"
                    + "向您说明" + appName + "软件的隐私政策,"
                    + "向您推送本提示。请您阅读并充分理解 相关条款。";

            TextView notes = findViewById(R.id.user_privacy_notes);
            notes.setText(content);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.user_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrl("用户协议", getUserUrl());
            }
        });

        findViewById(R.id.user_agree_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrl("用户隐私声明", getPrivacyUrl());
            }
        });

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the listener call so the stored value is already in place when
                // the listener runs.
                SPUtility.getInstance(mContext, PIVACY_SP).put(PIVACY_SP_KEY, false);
                if (privacyDialogListener != null) {
                    privacyDialogListener.clickConfirm();
                }
                dismiss();
            }
        });

        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyDialogListener != null) {
                    privacyDialogListener.clickCancle();
                }
                dismiss();
                // Dismissed first so the dialog window is gone before its owning Activity
                // finishes.
                mContext.finish();
            }
        });
    }

    private void openWebUrl(String title, String url) {
        // Title and URL go to WebActivity as string extras; an empty URL is passed through
        // unchanged when the meta-data is missing.
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEB_TITLE", title);
        intent.putExtra("WEB_URL", url);
        mContext.startActivity(intent);
    }

    private String getPrivacyUrl(){
        // The value needs at least four pipe-separated parts, mapped in order to cname, cmail,
        // cphone and caddr; for example, a|b|c|d yields
        // privacy.html?cname=a&cmail=b&cphone=c&caddr=d.
        String url = AppUtils.getMetaDataFromApp(mContext, "PRIVACY_KEY");
        if(!TextUtils.isEmpty(url)){
            String[] split = url.split("\\|");
            return "file:///android_asset/privacy.html?cname="+split[0]+"&cmail="+split[1]+"&cphone="+split[2]+"&caddr="+split[3];
        }

        return "";
    }

    private String getUserUrl(){
        // Appended verbatim as the query string of user.html, so it must already be in key=value
        // form, such as k=v&x=y.
        String url = AppUtils.getMetaDataFromApp(mContext, "USER_KEY");
        if(!TextUtils.isEmpty(url)){
            return "file:///android_asset/user.html?" + url;
        }

        return "";
    }

}
