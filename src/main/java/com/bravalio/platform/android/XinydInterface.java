/*
 * Declares the callback interfaces that platform operations use to report results back to their
 * callers. The file holds no logic or state: each nested interface lists the outcomes one kind of
 * operation can end in, such as success, failure, cancellation or an operation-specific state.
 * Callers implement the one matching the operation they start. Failure callbacks differ in what
 * they carry, from nothing to an error code, a message, or both.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.login.model.XinydUser;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * A container only; every nested interface is implicitly static and can be implemented without an
 * XinydInterface instance.
 */
public class XinydInterface {

    /**
     * Login ends in one of three callbacks, and only success hands over the XinydUser.
     */
    public interface onXinydLoginListener {
        void onSuccessed(XinydUser user);
        void onFailed(String msg);
        void onCanceled();
    }

    /**
     * Compared with onXinydLoginListener, it adds onNoUser as an outcome separate from onFailed.
     */
    public interface onLoginByDatabaseListener {
        void onSuccessed(XinydUser user);
        void onCanceled();
        void onNoUser();
        void onFailed(String msg);
    }

    /**
     * Success reports an age as an int; failure gives both a message and an error code.
     */
    public interface onBindRealNameListener {
        void onSuccessed(int age);

        void onFailed(String msg, int errorCode);
    }

    public interface onGetCurrentUserBindInfoListener {
        void onSuccessed(String bindinfo);
        void onFailed(int errCode, String msg);
    }

    /**
     * The third-party result arrives as a string map of fields rather than as an XinydUser.
     */
    public interface onThirdPartyLoginListener {
        void onSuccessed(HashMap<String, String> fields);

        void onCanceled();

        void onFailed(int errCode, String msg);
    }

    /**
     * Failure also passes thirdpartyId, so the handler knows which third-party account the bind
     * was for.
     */
    public interface onTpBindListener {
        void onSuccessed(String bindinfo);

        void onFailed(int errCode, String msg, String thirdpartyId);

        void onCanceled();
    }

    public interface onTpUnBindListener {
        void onSuccessed();

        void onFailed(int errCode, String msg);
    }

    public interface onUpdateTpDataListener {
        void onSuccessed();

        void onFailed(int errCode, String msg);
    }

    /**
     * Has the same three outcomes and failure arguments as onTpBindListener.
     */
    public interface onGetTpUserGameInfoListener {
        void onSuccessed(String bindinfo);

        void onFailed(int errCode, String msg, String thirdpartyId);

        void onCanceled();
    }

    /**
     * No callback carries data, so the handler learns only which outcome happened.
     */
    public interface onThirdPartyShareListener {
        void onSuccessed();
        void onFailed();
        void onCanceled();
    }

    /**
     * Has a single completion callback, with the results given as a JSONArray and no separate
     * failure path.
     */
    public interface onReportPingResultListener {
        void onComplete(JSONArray resultJson);
    }

    public interface onUploadGameLogFileListener {
        void onSuccess();
        void onFailed(String errorMsg);
    }

    public interface onRequestPermissionListener {
        void onSuccessed();
        void onFailed(int errorCode);
    }

    /**
     * Four permission states, each with its own callback and no arguments.
     */
    public interface onCheckPermissionListener {
        void onHasPermission();
        void onNotRequest();
        void onRefusedOnce();
        void onNoTips();
    }

    public interface onGetHeadIconListener {
        void onComplete(String path);//选择图片，并得到压缩图片路径。
        void onFailed();//选择图片失败。
        void onNoSDCard();//没有SD卡。
    }

    public interface onSelectChatImageListener {
        /**
         * @param width  图片原始的宽度
         * @param height 图片原始的高度
         * @param path   图片路径
         */
        void onSuccess(int width, int height, String path);

        void onFailed();
    }

    public interface onCloseMafiaForumActivityListener {
        void onJumpTo(String gamedata);
        void onClosed();
    }

    public interface onCloseHelperActivityListener {
        void onJumpTo(String gamedata);

        void onError();

        void onFinished();
    }

    public interface onTwitterShareListener {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    public interface onInstagramShareListener {
        void onSuccess();
    }

    public interface onGetResultFromWeb {
        void onResult(String result);
    }

    /**
     * Reports both load success and load failure through the one method, as a boolean.
     */
    public interface onLoadRewardedVideoAdListener {
        /**
         * 激励视频加载结果
         * @param status true:加载成功 false：加载失败
         * @param adPlatform 广告平台
         */
       void onRewardedVideoAdLoadedStatus(boolean status,String adPlatform);
    }

    /**
     * The public modifiers are redundant, since interface methods are implicitly public; failure
     * to show carries an int error code.
     */
    public interface onShowRewardedVideoAdListener {
        void onRewarded();

        public void onRewardedVideoAdOpened();

        public void onRewardedVideoAdClosed();

        public void onRewardedVideoAdUnLoaded();

        public void onRewardedVideoAdFailedToShow(int errorCode);
    }

    /**
     * Success gives the order number, the product SKU and a coin amount as an int.
     */
    public interface onCheckSpecialOrderListener {
        void onSuccessed(String orderNO, String productSku, int coin);

        void onFailed(String msg);
    }

    public interface onGetGoogleDNSListener {
        void onSuccessed(String googleDNS);
    }

    public interface onGetGamePackageInfoListener {
        void onSuccessed();
        void onFailed();
    }

    /**
     * onTriggerLimit reports that binding is blocked for now; unbanTime says until when.
     */
    public interface onBindEmailListener {
        /**
         * Separate from onFailed, onTriggerLimit carries a long unban time alongside the message.
         */
        void onSuccessed(String msg);
        void onTriggerLimit(String msg, long unbanTime);
        void onFailed(int code, String msg);
    }

    /**
     * onBound gives the bound email and whether it has been verified (isCheck).
     */
    public interface onQueryEmailListener {
        void onBound(String email, int isCheck);
        void onTriggerLimit(String msg, long unbanTime);
        void onFailed(int code, String msg);
    }

    public interface onUnbindEmailListener {
        void onSuccessed(String msg);
        void onFailed(int code, String msg);
    }

    /**
     * onNotPrivacyLocation means the player is outside the regions that need the privacy dialog.
     */
    public interface onGetPrivacyInfoListener {
        /**
         * The PrivacyInfo type is written fully qualified because this file does not import it.
         */
        void onSuccess(com.bravalio.platform.android.privacy.PrivacyInfo privacyInfo);
        void onNotPrivacyLocation();
        void onFailed();
    }

    public interface onCloseListener {
        void onClosed();
    }

    /**
     * The chosen cookie states, 1 for accepted.
     */
    public interface onPrivacyCloseListener {
        /**
         * Each state is passed as an int rather than a boolean.
         */
        void onClosed(int performanceCookieState, int marketingCookieState);
    }

    /**
     * onBeforeSend comes before the success or failure outcome.
     */
    public interface OnPostDataListener {
        void onBeforeSend();
        void onSuccess();
        void onFailed();
    }

    public interface onGetPubsubInfoListener {
        void onSuccessed();
        void onFailed(String errorMsg);
    }

    public interface onGetInviterInfoListener {
        void onSuccessed(String info);
    }

    public interface onQueryGooglePriceCurrencyCodeListener {
        void onSuccessed(String priceCurrencyCode);
        void onFailed();
    }

    public interface onQueryGooglePriceListener {
        /**
         * Gives the list of SkuPriceDetails along with one currency symbol shared by all entries.
         */
        void onSuccessed(java.util.ArrayList<com.bravalio.platform.android.google.utils.SkuPriceDetails> skuPriceList, String currencySymbol);
        void onFailed();
    }

    public interface onQueryRefillGiftbagsListener {
        void onSuccess(String data);
        void onFailed(String errorMessage);
    }

    public interface onRecaptchaListener {
        /**
         * Success gives a score as a double and the reasons as a JSONArray.
         */
        void onSuccess(double score, JSONArray reasons);
        void onFailed(String errorMsg);
    }

    /**
     * onSuccess gives the thumbnail size and path and the uploaded video's URL.
     */
    public interface onUploadVideoListener {
        void onSuccess(int thumbWidth, int thumbHeight, String thumbPath, String videoUrl);
        void onFailed(int errorCode);
    }

    public interface onVideoControlListener {
        void onTouchPlay();
        void onTouchBack();
        void onTouchCenterPlay();
        /**
         * Progress is reported in whole seconds as an int.
         */
        void onSlideProgress(int seconds);
    }
}
