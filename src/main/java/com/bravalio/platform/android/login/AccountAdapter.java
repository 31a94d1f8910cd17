/*
 * Holds the users read from UserDBManager and fills both each row and the account field through
 * one show routine. The chosen user is pushed to LoginView through setChooseAccount_user. The
 * constructor wires the row click listener before calling refreshDB, so a view with stored users
 * starts with the first one chosen. A row click chooses the tapped user and then clicks the expand
 * image, which leaves the folding to that image's own listener.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

/**
 * The login view's account list: the users stored on the device, newest login first. The chosen
 * one (at first the newest) is shown in the account field and handed to the login view; choosing
 * a row folds the list again through its expand button.
 */
public class AccountAdapter extends BaseAdapter {
    private final Activity activity;
    private final LoginView loginView;
    private final TextView accountView;
    private final ImageView extendListImage;
    private ArrayList<XinydUser> users = new ArrayList<>();

    public AccountAdapter(Activity activity, LoginView loginView, ListView listView, TextView accountView, ImageView extendListImage) {
        this.activity = activity;
        this.loginView = loginView;
        this.accountView = accountView;
        this.extendListImage = extendListImage;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(users.get(position));
                AccountAdapter.this.extendListImage.performClick();
            }
        });
        refreshDB();
    }

    /** Reads the stored users again and chooses the newest. */
    public void refreshDB() {
        // The list is replaced, not edited, and notifyDataSetChanged makes the ListView ask
        // getCount and getView again. With no stored users nothing is chosen, and the login view
        // keeps its previous choice.
        users = UserDBManager.getAllUser(activity);
        notifyDataSetChanged();
        if (!users.isEmpty()) {
            choose(users.get(0));
        }
    }

    private void choose(XinydUser user) {
        loginView.setChooseAccount_user(user);
        show(accountView, user);
    }

    private void show(TextView view, XinydUser user) {
        String name = user.getEmail();
        // A null or empty email falls back to the decrypted type-10 tp user id for type 10, or to
        // the platform user id for any other type. A type-10 user therefore needs a tp user stored
        // under 10.
        if (name == null || name.isEmpty()) {
            name = user.getUserType() == 10 ? XinydUtils.decryptString(user.getTpUser(10).getTpUserId()) : user.getUserId();
        }
        view.setText(name);
        // Types 4, 5 and 10 get their own icons; any other type gets the quick login icon.
        String icon = user.getUserType() == 4 ? "weibo_login_icon" : user.getUserType() == 5 ? "weixin_login_icon"
                : user.getUserType() == 10 ? "phone_number_login_icon" : "quick_login_icon";
        Drawable drawable = loginView.getDrawableFromResource(icon);
        // Bounds must be set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // form, draws nothing without them; both sides are 30 scaled by zoom and converted from
        // dp.
        drawable.setBounds(0, 0, loginView.dp2px(loginView.zoom(30)), loginView.dp2px(loginView.zoom(30)));
        view.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public XinydUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padding, gravity and icon are set again on every call, so a recycled row keeps nothing
        // from its previous user.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        int pad = loginView.dp2px(loginView.zoom(15));
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        show(row, users.get(position));
        return row;
    }
}
