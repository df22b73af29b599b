/*
 * Shows a privacy-consent dialog on launch, or skips it when the stored consent flag is false, and
 * then routes to the app's first screen. While that happens, getStartCfg fetches a start
 * configuration from the server whose home-page type and URL, when both are present, are written
 * into Config. gotoMain initializes the UMConfigure SDK and, after a 4000 ms delay, reads Config
 * (falling back to manifest metadata) to choose MainActivity or NoheaderWebActivity. The delayed
 * routing shares the handler with onDestroy, which cancels it if the activity goes away first.
 */
package com.talrolio.nyh5.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrolio.nyh5.R;
import com.talrolio.nyh5.bean.StartConfigBean;
import com.talrolio.nyh5.net.ConverterAesJsonFactory;
import com.talrolio.nyh5.net.HttpInterface;
import com.talrolio.nyh5.utils.Config;
import com.talrolio.nyh5.utils.PrivacyDialogListener;
import com.talrolio.nyh5.utils.SPUtility;
import com.talrolio.nyh5.utils.Utility;
import com.talrolio.nyh5.widget.UserPrivacyDialog;
import com.umeng.commonsdk.UMConfigure;

import java.net.Proxy;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IntroActivity extends BaseActivity {
    /**
     * Holds the AlertDialog built by startDialog; enterApp and startFinish cancel it, so they may
     * only run after startDialog has assigned it.
     */
    private Dialog dialog;
    private static final String SP_IS_FIRST = "SP_IS_FIRST";

    private boolean showDialog = true;
    /**
     * Created on the thread running the activity, so the Runnable posted by gotoMain runs on the
     * main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The request starts before the consent decision so it runs while the dialog is shown or
        // during gotoMain's delay.
        getStartCfg(Utility.getMetaDataFromApp(this, "SERVER_URL"));
        // Confirming routes onward through gotoMain; cancelling does nothing in this activity.
        UserPrivacyDialog dialog = new UserPrivacyDialog(this, new PrivacyDialogListener() {
            @Override
            public void clickConfirm() {
                gotoMain();
            }

            @Override
            public void clickCancle() {
            }
        });
        // The flag defaults to true, so when no value has been stored yet the dialog is shown.
        boolean showPrivacyDialog = SPUtility.getInstance(this, UserPrivacyDialog.PIVACY_SP).getBoolean(UserPrivacyDialog.PIVACY_SP_KEY, true);
        if (showPrivacyDialog) {
            dialog.show();
        } else {
            gotoMain();
        }
    }

    private void getStartCfg(String baseUrl) {
        // Proxy.NO_PROXY makes the request go directly, ignoring any system proxy.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
        // The base URL is SERVER_URL metadata plus a fixed path ending in "/", which Retrofit
        // requires of a base URL; responses are decoded by ConverterAesJsonFactory.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/api/noauth/common/")
                .addConverterFactory(ConverterAesJsonFactory.create())
                .client(okHttpClient)
                .build();
        HttpInterface http = retrofit.create(HttpInterface.class);
        String channel = Utility.getMetaDataFromApp(this, "UMENG_APPKEY").trim();
        String flavor = Utility.getMetaDataFromApp(this, "UMENG_CHANNEL").trim();
        // Stays "" if the package lookup throws, and is sent that way.
        String versionCode = "";
        try {
            // The int version code becomes a string, e.g. 12 becomes "12".
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<StartConfigBean> call = http.getStartConfig(channel, flavor, versionCode);
        call.enqueue(new Callback<StartConfigBean>() {
            @Override
            public void onResponse(Call<StartConfigBean> call, Response<StartConfigBean> response) {
                // A null body or data object throws here and is swallowed, leaving Config
                // unchanged.
                try {
                    boolean success = response.body().isSuccess();
                    if (success) {
                        String type = response.body().getData().getType();
                        String url = response.body().getData().getUrl();
                        // Both values are required together; if either is empty neither is stored,
                        // so earlier Config values stay in effect.
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                            Config.getInstance(IntroActivity.this).setHomePageType(type);
                            Config.getInstance(IntroActivity.this).setHomePage(url);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<StartConfigBean> call, Throwable t) {
            }
        });
    }

    private boolean isFirstApp() {
        return SPUtility.getInstance(this).getBoolean(SP_IS_FIRST, true);
    }

    private void saveFirstApp() {
        SPUtility.getInstance(this).put(SP_IS_FIRST, true);
    }

    /**
     * 显示dialog
     */
    private void startDialog() {
        // The dialog is shown before its window is configured, and setContentView then replaces
        // the AlertDialog's own views with dialog_intimate.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Back presses and outside taps do not dismiss it, so one of the two buttons must be used.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);
            window.setGravity(Gravity.CENTER);
            // ColorDrawable(0) is fully transparent, so only the layout's own background is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone;
            // dimAmount 0.5 darkens the content behind by half.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);

            TextView tv_1 = window.findViewById(R.id.tv_1);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);

            tv_cancel.setOnClickListener(v -> startFinish());

            tv_agree.setOnClickListener(v -> enterApp());

            String contentStr = "感谢您选择我们的APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，1.约定了我们必要收集的信息以及合理使用2. 约定我们的限制责任、免责条款; 3.其他以颜色或加粗进行标识的重要条款。请您仔细阅读，您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。" +
                    "如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            tv_1.setText(contentStr);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(contentStr);

            // The text contains exactly two "《", so indexOf finds the privacy-policy title; if it
            // starts at index i the span covers [i, i + 6), six being the length of "《隐私政策》".
            int start = contentStr.indexOf("《");
            int end = start + "《隐私政策》".length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Opens WebActivity with the page to load and a title matching the tapped
                    // link.
                    Intent intent = new Intent(IntroActivity.this, WebActivity.class);
                    intent.putExtra("WEB_URL", "https://www.baidu.com");
                    intent.putExtra("WEB_TITLE", "隐私政策");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.important_color));
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);

            // lastIndexOf picks the second "《", which starts the user-agreement title, again six
            // characters long.
            int start1 = contentStr.lastIndexOf("《");
            int end1 = start1 + "《用户协议》".length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(IntroActivity.this, WebActivity.class);
                    intent.putExtra("WEB_URL", "https://www.baidu.com");
                    intent.putExtra("WEB_TITLE", "用户协议");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.important_color));
                    ds.setUnderlineText(false);
                }
            }, start1, end1, 0);

            // LinkMovementMethod is needed for taps to reach the ClickableSpans.
            tv_1.setMovementMethod(LinkMovementMethod.getInstance());
            tv_1.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Cancels the dialog and stores the flag before routing, so the flag is written even if
     * routing is cancelled by onDestroy.
     */
    private void enterApp() {
        dialog.cancel();
        saveFirstApp();
        gotoMain();
    }

    /**
     * Closes the activity without routing anywhere.
     */
    private void startFinish() {
        dialog.cancel();
        finish();
    }

    private void gotoMain() {
        // Runs only on the consent-given paths, so the SDK is initialized after agreement; the
        // third argument is passed empty.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String url_type_cfg = Config.getInstance(IntroActivity.this).getHomePageType();
                // A stored home-page type wins; with none stored, URL_TYPE metadata decides, e.g.
                // empty Config and URL_TYPE "0" lead to MainActivity.
                String defUrlType = TextUtils.isEmpty(url_type_cfg) ? Utility.getMetaDataFromApp(IntroActivity.this, "URL_TYPE") : url_type_cfg;
                // Only "0" opens MainActivity with TARGET_URL; any other value, including null,
                // opens NoheaderWebActivity with WEB_URL, and in both the stored home page is used
                // unless empty, then URL_TO.
                if ("0".equals(defUrlType)) {
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    String url_to = Utility.getMetaDataFromApp(IntroActivity.this, "URL_TO");
                    intent.putExtra(MainActivity.TARGET_URL, TextUtils.isEmpty(Config.getInstance(IntroActivity.this).getHomePage()) ? url_to : Config.getInstance(IntroActivity.this).getHomePage());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IntroActivity.this, NoheaderWebActivity.class);
                    String url_to = Utility.getMetaDataFromApp(IntroActivity.this, "URL_TO");
                    intent.putExtra("WEB_URL", TextUtils.isEmpty(Config.getInstance(IntroActivity.this).getHomePage()) ? url_to : Config.getInstance(IntroActivity.this).getHomePage());
                    startActivity(intent);
                }

                // Finishing removes this screen, so back from the next screen does not return to
                // it.
                finish();
            }
        }, 3000 + 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending routing Runnable so leaving within the delay does not start another
        // activity afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
