/*
 * Runs the login screen: it checks the account and password fields, posts them through ereadyApi
 * and, on success, stores the login and shows a non-cancelable dialog listing the account's
 * scooters plus one extra last row. Tapping an unregistered scooter sends a register request. On
 * success the chosen scooter's VIN and MAC go into Config and ConfigJson and are persisted before
 * HandsFragment opens; on failure the list comes back. The dialog's click handler and
 * scooterAdapter both read the shared mLoginData field, and both rely on list row i matching
 * scooters[i], with the extra row at index scooters.length. A failed login branches on the
 * server's error text: an incorrect-credentials message, a force-logout prompt, or moving on to
 * HandsFragment.
 */
package com.soltavex.eready.view.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.soltavex.eready.R;
import com.soltavex.eready.manager.AnimationFragmentManager;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.user_info.DeviceLogoutData;
import com.soltavex.eready.module.user_info.LoginData;
import com.soltavex.eready.module.user_info.LoginResponse;
import com.soltavex.eready.module.user_info.RegisterData;
import com.soltavex.eready.module.user_info.ScootersData;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.scooterble.Config;
import com.soltavex.eready.scooterble.ConfigJson;
import com.soltavex.eready.tool.DialogTools;
import com.soltavex.eready.tool.PreferencesTools;
import com.soltavex.eready.view.OmniEditText;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment {

    public static final String TAG = "fragment_tag_login";

    private Context mContext;
    private View mView;

    private OmniEditText mAccountOET;
    private OmniEditText mPasswordOET;
    private AppCompatCheckBox saveAccount_cb;
    /**
     * Kept in a field so the nested register callback can pass the same password to
     * saveUserLoginInfo after the login call has returned.
     */
    private String password;
    /**
     * Assigned from each successful login response before the adapter is built, because
     * scooterAdapter.getView and the dialog's click handler both index into its scooters array.
     */
    private LoginData mLoginData;
    /**
     * Null until the first successful login builds it; a later login that fails with an unhandled
     * error checks it to decide between re-showing this dialog and opening HandsFragment.
     */
    private Dialog scooterDialog;
    /**
     * Rebuilt on every successful login: entry i labels scooters[i], and one fixed entry is
     * appended last for entering the app without a scooter.
     */
    private List<String> scooterList;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_login, container, false);

        // The back button pops the activity's fragment back stack, returning to whatever page
        // added this one.
        mView.findViewById(R.id.fragment_login_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mAccountOET = mView.findViewById(R.id.fragment_login_oet_account);
        // Only keyboard dismissal is handled, by moving focus back to the root view; touches are
        // ignored.
        mAccountOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });

        saveAccount_cb = mView.findViewById(R.id.fragment_login_save_account_cb);
        // A saved account counts only when the stored value is non-null and non-empty. The success
        // path stores "" when the box is unchecked, which this check then treats as nothing saved,
        // so the box stays unchecked and the field empty.
        if (null != PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_save_account")
                && PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_save_account").length() != 0) {

            saveAccount_cb.setChecked(true);
            mAccountOET.setText(PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_save_account"));
        }

        mPasswordOET = mView.findViewById(R.id.fragment_login_oet_password);
        // Same handling as the account field: closing the keyboard moves focus off the password
        // field.
        mPasswordOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });

        mView.findViewById(R.id.fragment_login_forget_password_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forgot-password dialog offers calling the service line or cancelling.
                DialogTools.getInstance().createAlertDialog(getActivity(),
                        getActivity().getString(R.string.dialog_login_forget_password_title),
                        getActivity().getString(R.string.dialog_login_forget_password_content),
                        -1,
                        getActivity().getResources().getString(R.string.dialog_login_forget_password_service),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0800-000-000"));
                                startActivity(intent);
                            }
                        },
                        getActivity().getResources().getString(R.string.dialog_button_cancel),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        mView.findViewById(R.id.fragment_login_login_tv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both inputs are trimmed, so whitespace-only text counts as empty. The account is
                // checked first, so each tap flags at most one field.
                final String account = mAccountOET.getText().toString().trim();
                password = mPasswordOET.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    mAccountOET.setError(getString(R.string.input_required));
                } else if (TextUtils.isEmpty(password)) {
                    mPasswordOET.setError(getString(R.string.input_required));
                } else {
                    // Nothing is sent until both fields are non-empty; the response is handled in
                    // onSucceed or onFail below.
                    ereadyApi.getInstance().userPost(getActivity(), account, password, new NetworkManager.NetworkManagerListener<LoginResponse>() {
                        @Override
                        public void onSucceed(final LoginResponse response) {
                            // Stored before the result check, so mLoginData holds the latest
                            // response even when the login was refused.
                            mLoginData = response.getData();
                            Log.e("ER_LOG","mLoginData" + response.getResult());
                            // The result is compared as the text "true", not as a boolean.
                            if (response.getResult().equals("true")) {
                                // The checkbox state at success time decides whether the account
                                // is kept for prefilling next time or cleared with "".
                                if (saveAccount_cb.isChecked()) {
                                    PreferencesTools.getInstance().saveProperty(getActivity(), "key_preferences_save_account", account);
                                } else {
                                    PreferencesTools.getInstance().saveProperty(getActivity(), "key_preferences_save_account", "");
                                }
                                // Saved with -1 as the scooter index because none is chosen yet; a
                                // successful registration below saves again with the chosen
                                // position.
                                UserInfoManager.getInstance().saveUserLoginInfo(getActivity(), mLoginData, password, -1);

                                scooterList = new ArrayList<>();
                                // Each scooter's row label states whether it is registered (with
                                // its driver) or available. For example, two scooters with only
                                // the first registered give three rows: index 0 registered, index
                                // 1 available, index 2 the direct-entry row.
                                for (ScootersData scooterData : response.getData().getScooters()){
                                    if(scooterData.getRegistered()){
                                        scooterList.add(scooterData.getSt_ver()+" (已連線：" +scooterData.getDriver()+ ")");
                                    }else{
                                        scooterList.add(scooterData.getSt_ver()+" (可連線)");
                                    }
                                }
                                scooterList.add("直接進入APP"); //直接进入app
                                LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View scooter = inflater.inflate(R.layout.dialog_scooter_list, null);
                                final ListView listView = scooter.findViewById(R.id.scooter_list);
                                listView.setDividerHeight(0);
                                if(scooterList!=null){
                                    listView.setAdapter(new scooterAdapter(getActivity(), scooterList));
                                }
                                // Must run after setAdapter, because the method returns at once
                                // when the list has no adapter. The divider height was set to 0
                                // above, so dividers add nothing to the computed height.
                                setListViewHeightBasedOnChildren(listView);

                                scooterDialog = new Dialog(getActivity());
                                scooterDialog.setContentView(scooter);
                                // Not cancelable, so the only way out is to tap a row.
                                scooterDialog.setCancelable(false);
                                Window window = scooterDialog.getWindow();
                                // A transparent window background lets the inflated layout's own
                                // background and shape show.
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                scooterDialog.show();
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        Log.e("ER_LOG","position" + position);
                                        // Equal to the scooter count only for the appended last
                                        // row, e.g. position 2 with two scooters, which enters the
                                        // app without registering a scooter.
                                        if(position==mLoginData.getScooters().length){  //直接进入app
                                            scooterDialog.dismiss();
                                            openFragmentPage(HandsFragment.newInstance(), HandsFragment.TAG);
                                        }else{
                                            // Only unregistered scooters start a registration;
                                            // tapping a registered row sends no request and leaves
                                            // the dialog open.
                                            if(!mLoginData.getScooters()[position].getRegistered()){
                                                // Dismissed before the request so it can't be tapped
                                                // twice; every failing outcome below shows the same
                                                // dialog again.
                                                scooterDialog.dismiss();
                                                ereadyApi.getInstance().scooterRegister(getActivity(), mLoginData.getLoginToken(), mLoginData.getScooters()[position].getS_id(), new NetworkManager.NetworkManagerListener<RegisterData>() {
                                                    @Override
                                                    public void onSucceed(RegisterData registerData) {
                                                        // Only the exact reply "success" counts as
                                                        // registered; any other text goes to the else
                                                        // branch.
                                                        if(registerData.getRegister().equals("success")){
                                                            // Saves the login again, this time with the chosen
                                                            // scooter's index in place of -1.
                                                            UserInfoManager.getInstance().saveUserLoginInfo(getActivity(), mLoginData, password, position);
                                                            // The static Config fields are set first, because
                                                            // the ConfigJson fields below copy from them.
                                                            Config.DefScooterId = mLoginData.getScooters()[position].getS_vin();
                                                            Config.DefScooterMac = mLoginData.getScooters()[position].getS_mac();
                                                            Log.e("ER_LOG","DefScooterId" + Config.DefScooterId);
                                                            Log.e("ER_LOG","DefScooterMac" + Config.DefScooterMac);
                                                            // Server addresses are fixed here on every
                                                            // successful registration, replacing any earlier
                                                            // values in the ConfigJson singleton.
                                                            ConfigJson.inst().OEMServer = "http://203.0.113.1:8081/";
                                                            ConfigJson.inst().GalmetiaServer = "https://mobile-mora-pro.gogoroapp.com/";
                                                            ConfigJson.inst().ScooterId = Config.DefScooterId;
                                                            ConfigJson.inst().ScooterMac = Config.DefScooterMac;
                                                            // The whole singleton is persisted under
                                                            // key_preferences_config, so the chosen scooter and
                                                            // servers are kept across restarts.
                                                            PreferencesTools.getInstance().saveProperty(getActivity(), "key_preferences_config", ConfigJson.inst());

                                                            openFragmentPage(HandsFragment.newInstance(), HandsFragment.TAG);
                                                        } else {
                                                            // not registered: the scooter list comes back to pick again
                                                            scooterDialog.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String errorMsg, boolean showRetry) {
                                                        // A network failure brings back the same list so the
                                                        // user can retry or enter the app directly.
                                                        scooterDialog.show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Each error case is matched against two fixed message texts.
                                // Credential errors get the incorrect-account message, an
                                // already-logged-in account gets a force-logout prompt, and any
                                // other text falls through to the innermost branch.
                                if (!response.getErrorMessage().equals("Invalid Account or Password") &&  !response.getErrorMessage().equals("帳號或密碼錯誤") ) {
                                    if (!response.getErrorMessage().equals("Account is logging now!") &&  !response.getErrorMessage().equals("帳號已登入")){
                                        // scooterDialog exists only if an earlier login in this
                                        // fragment succeeded; in that case its old list is shown
                                        // again, otherwise the user goes straight to
                                        // HandsFragment.
                                        if(scooterDialog != null){ //登入失败
                                            scooterDialog.show();
                                        }else{
                                            openFragmentPage(HandsFragment.newInstance(), HandsFragment.TAG);
                                        }

                                    }else{
                                        DialogTools.getInstance().createAlertDialog(getActivity(),
                                                getActivity().getString(R.string.error_dialog_title_text_normal),
                                                getActivity().getString(R.string.dialog_message_force_logout),
                                                -1,
                                                getActivity().getResources().getString(R.string.dialog_button_yes_text),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The logout uses the u_id from this failed
                                                        // response's data. Only a reply of "logout" shows
                                                        // the success note; a failure is silent, and the
                                                        // user must tap login again afterwards.
                                                        ereadyApi.getInstance().uidLogout(getActivity(), response.getData().getU_id(), new NetworkManager.NetworkManagerListener<DeviceLogoutData>() {
                                                            @Override
                                                            public void onSucceed(DeviceLogoutData deviceLogoutData) {
                                                                if(deviceLogoutData.getMgs().equals("logout")){
                                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_force_logout_success);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFail(String errorMsg, boolean showRetry) {

                                                            }
                                                        });
                                                    }
                                                },
                                                getActivity().getResources().getString(R.string.dialog_button_no_text),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                } else {
                                    // Reached when the success callback carries one of the two
                                    // incorrect-credentials messages.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.dialog_message_login_account_incorrect);
                                }
                            }
                        }

                        @Override
                        public void onFail(String errorMsg, boolean showRetry) {
                            // Only the two credential messages reach the user here; every other
                            // failure is only logged.
                            Log.e("ER_LOG","errorMsg" + errorMsg);
                            if (errorMsg.equals("Invalid Account or Password") || errorMsg.equals("帳號或密碼錯誤")) {
                                DialogTools.getInstance().showErrorMessage(getActivity(),
                                        R.string.error_dialog_title_text_normal,
                                        R.string.dialog_message_login_account_incorrect);
                            }
                        }
                    });
                }
            }
        });
        return mView;
    }

    /**
     * The root view must be made focusable in touch mode before requestFocus can take focus away
     * from the edit text.
     */
    private void setFocusOnFragment(){
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Adds the page into the activity's activity_login_fl container through
        // AnimationFragmentManager.
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_login_fl, fragment, tag);
    }


    // Sizes the list so that all rows are shown without scrolling.
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        // Starts from the list's vertical padding, which is part of its height but not of any row.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row comes from a fresh getView call with no view to reuse, so every row is
            // inflated and measured on its own.
            View view = listAdapter.getView(i, null, listView);
            // Rows inflated without a parent have no layout params, so WRAP_CONTENT params are
            // given before measuring.
            if (view instanceof ViewGroup)
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural size
            // with no limit.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, padding 8 + 8 and three rows of 48 give 16 + 144 = 160, plus divider height
        // times two gaps, which is 0 here since the divider height was set to 0.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Inner class so getView can read the fragment's mLoginData and resources; row i shows
     * data[i].
     */
    class scooterAdapter extends BaseAdapter {
        Context context;
        List<String> data;
        private LayoutInflater inflater = null;

        scooterAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Includes the appended direct-entry row, so the count is one more than the number of
            // scooters.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which is why the click handler can index scooters by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // A recycled row is reused as-is; only the title text and color are set on it below.
            if (convertView == null)
                vi = inflater.inflate(R.layout.item_scooter_list, null);
            TextView stver_name = vi.findViewById(R.id.item_scooter_list_title);
            stver_name.setText(data.get(position));
            // The last row has no matching scooter, so it is skipped to stay inside the scooters
            // array.
            if(position==mLoginData.getScooters().length){

            }else{
                // Registered scooters are shown grayed out, matching the click handler, which
                // ignores them.
                if(mLoginData.getScooters()[position].getRegistered()){
                    stver_name.setTextColor(getResources().getColor(R.color.gray_80));
                }
            }
            return vi;
        }
    }

}
