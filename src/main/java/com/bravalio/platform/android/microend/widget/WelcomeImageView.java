/*
 * A full-screen black frame that shows the app_welcome_logo drawable and also acts as a hidden
 * trigger for sending diagnostics. Five taps within one second start a ping report through
 * PingUtils. When that report completes and MicroEnd.uploadConsoleFileName is set, the named
 * console log is uploaded and the result is shown in an alert dialog. The constructor publishes
 * the instance through the static MicroEnd.welcomeImageView before building its children. UI work
 * from the upload callbacks is posted back to the activity's UI thread through showMessage.
 */
package com.bravalio.platform.android.microend.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.microend.MicroEnd;
import com.bravalio.platform.android.ping.PingUtils;

import org.json.JSONArray;

public class WelcomeImageView extends FrameLayout {
    /**
     * The constructor's context, used to build the child view, resolve the logo resource and host
     * result dialogs.
     */
    private Activity mActivity;

    public WelcomeImageView(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        // Published before init runs, so other code holding MicroEnd.welcomeImageView sees this
        // instance even while its children are still being added.
        MicroEnd.welcomeImageView = this;
        init();
    }

    private void init() {
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rootViewParams);
        this.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(mActivity);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageViewParams);
        // The identifier is looked up by name in the app's own package; if app_welcome_logo is
        // absent the lookup gives 0 and getDrawable throws Resources.NotFoundException.
        imageView.setBackgroundDrawable(mActivity.getResources().getDrawable(getResources().getIdentifier("app_welcome_logo", "drawable", mActivity.getPackageName())));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        this.addView(imageView);

        // Holds the uptime of the last five taps, oldest first. The slots start at zero, which
        // lies at boot time, so they cannot pass the one-second test until five real taps are
        // recorded.
        final long[] mHints = new long[5];//初始全部为0
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //每次点击时，数组向前移动一位
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                //为数组最后一位赋值
                mHints[mHints.length-1] = SystemClock.uptimeMillis();
                // mHints[0] now holds the time of the fifth-latest tap. For example, taps at
                // T+100, T+300, T+500, T+700 and T+900 ms leave mHints[0] at T+100, giving 800 ms,
                // which is at most 1000, so the report fires. The array is not cleared afterwards,
                // so a sixth tap within one second of the second tap fires again.
                if (SystemClock.uptimeMillis() - mHints[0] <= 1000){
                    PingUtils.reportMessageToBackupPlatformWithPingAddress("", new String[0], true, new XinydInterface.onReportPingResultListener() {

                        @Override
                        public void onComplete(JSONArray results) {
                            // The ping results are not used; the upload runs only when a console
                            // log file name has been set on MicroEnd, and otherwise the tap
                            // sequence ends silently.
                            if (TextUtils.isEmpty(MicroEnd.uploadConsoleFileName)){
                                return;
                            }
                            // Both outcomes end in a dialog, which showMessage posts to the UI
                            // thread, so it does not matter which thread runs these callbacks.
                            PingUtils.uploadConsoleLog(MicroEnd.uploadConsoleFileName, new XinydInterface.onUploadGameLogFileListener() {
                                @Override
                                public void onSuccess() {
                                    showMessage("Game Log File Uploaded Success");
                                }

                                @Override
                                public void onFailed(String error) {
                                    showMessage(error);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Can be called from any thread because it posts the dialog to the activity's UI thread with
     * runOnUiThread.
     */
    private void showMessage(final String message){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Notice!");
                builder.setMessage(message);
                // The listener does nothing of its own; pressing the button still closes the
                // dialog, because AlertDialog buttons close it by default.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }
}
