/*
 * Signs the user in with Google and hands the resulting account id and display name to a stored
 * third-party login listener. initGoogleSignIn must run before login so that the shared client
 * exists. login stores the listener, then either signs out and opens the Play services sign-in
 * screen with request code 1012, or, when Play services is unusable, opens a login page in the
 * browser. The host must forward the outcome here: onActivityResult for request 1012, and
 * onNewIntent for the intent that comes back with id and name query parameters. Both report to
 * whichever listener the most recent login call stored.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

public class GoogleLoginHelper {

    /**
     * Built by initGoogleSignIn and null until then; while it is null, login reports onFailed(-1,
     * "Google Service init Failed") instead of launching anything.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Overwritten by each login call, so a second login before the first finishes redirects both
     * outcomes to the newer listener.
     */
    private static XinydInterface.onThirdPartyLoginListener mListener;

    /**
     * Public flag set when login takes the browser route; nothing in this class sets it back to
     * false.
     */
    public static boolean isBrowerLogin = false;
    //Google sign in 初始化
    public static void initGoogleSignIn(Activity activity){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * The account returned here is discarded, so this call changes no state in this class.
     */
    public static void googleSignInOnStart(Activity activity){
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignIn.getLastSignedInAccount(activity);
    }


    public static void login(XinydInterface.onThirdPartyLoginListener listener){
        mListener = listener;
        // checkGoogleService also counts SERVICE_VERSION_UPDATE_REQUIRED as usable, so an outdated
        // Play services still takes the native path.
        if(checkGoogleService()){
            if(mGoogleSignInClient != null){
                // Signing out first clears the cached account so the sign-in screen does not
                // silently reuse the previous one; the sign-in intent is started only once
                // sign-out completes.
                mGoogleSignInClient.signOut().addOnCompleteListener(Constant.activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        // Request code 1012 must match the check in onActivityResult or the result
                        // is ignored.
                        Constant.activity.startActivityForResult(signInIntent,1012);
                    }
                });
            }else if(listener != null){
                listener.onFailed(-1, "Google Service init Failed");
            }
        }else {
            // No usable Google Play services: sign in through the browser instead
            isBrowerLogin = true;
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // return_url is the package name followed by "://", a custom scheme that leads back
            // into the app, where onNewIntent reads the id and name the page returns.
            String url = Constant.platformURL + "login/goo?game_id=" + Constant.gameID + "&device_id=" + Constant.deviceID +
                    "&return_url=" + Constant.packageName + "://";
            XinydUtils.logE("google login url: " + url);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);

            Constant.activity.startActivity(intent);
        }
    }

    public static void onNewIntent(Intent intent){
        XinydUtils.logE("get google login information from browser");
        String id = intent.getData().getQueryParameter("id");
        String name = intent.getData().getQueryParameter("name");
        // Success needs both id and name to be non-empty; a missing value is reported as a cancel,
        // not a failure.
        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)){
            // The browser route passes an empty extra, as the Play services route does.
            String extra = "";
            HashMap<String, String> map = XinydThirdPartyUtils.getParams(id, name, extra);
            if(mListener != null){
                mListener.onSuccessed(map);
            }
        }else {
            if(mListener != null){
                mListener.onCanceled();
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        XinydUtils.logE("google sign in requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode == 1012) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            if(data == null){
                if(mListener != null){
                    mListener.onCanceled();
                }
            }else {
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        // getResult throws ApiException when sign-in failed; the catch turns it
                        // into onFailed with the exception's message, while a null account reports
                        // nothing at all.
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        if (account != null) {
                            String personName = account.getDisplayName();
                            String personId = account.getId();
                            XinydUtils.logE("personName -----> " + personName);
                            XinydUtils.logE("personId -----> " + personId);
                            HashMap<String, String> map = XinydThirdPartyUtils.getParams(personId, personName, "");
                            if (mListener != null) {
                                mListener.onSuccessed(map);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onFailed(-1, e.getMessage());
                        }
                    }
                }else {
                    if(mListener != null){
                        mListener.onCanceled();
                    }
                }
            }
        }
    }

    public static boolean checkGoogleService(){
        // Any status other than SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED (for example, services
        // missing or disabled) makes login fall back to the browser.
        int isGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
        return (isGooglePlayServices == ConnectionResult.SUCCESS ||
                isGooglePlayServices == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
    }

}
