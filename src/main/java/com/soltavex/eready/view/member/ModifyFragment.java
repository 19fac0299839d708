/*
 * Lets the member edit their nickname, scooter name, birthday, password and profile picture,
 * starting from the values UserInfoManager holds. Birthday edits go through a dialog whose pickers
 * and arrow buttons all write the shared year, month and day fields. A gallery pick writes the
 * path field. The confirm button checks the password fields and then sends name, new password,
 * birthday and picture path through ereadyApi.userPut. Only when that succeeds and the fragment is
 * still added does it update the stored login info, optionally send the scooter name through
 * scooterPut, post an OmniEvent and pop the back stack.
 */
package com.soltavex.eready.view.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltavex.eready.R;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.OmniEvent;
import com.soltavex.eready.module.user_info.ScootersData;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.module.user_info.UserModifyData;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.tool.DialogTools;
import com.soltavex.eready.tool.PreferencesTools;
import com.soltavex.eready.view.OmniEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen state lives in the fields below and is shared by the listeners built in onCreateView, so
 * the birthday dialog, gallery result and confirm button all read and write the same year, month,
 * day and path.
 */
public class ModifyFragment extends Fragment {

    public static final String TAG = "fragment_tag_modify";

    private View mView;
    private OmniEditText passwordOET, newPasswordOET, newPasswordConOET, memberNameOET, scooterNameOET;
    private Context mContext;
    private CircleImageView profile_niv;
    private TextView birthday_tv;
    /**
     * Working birthday as plain numbers with month 1 to 12; confirm sends them unpadded, so 1990,
     * 3 and 7 go out as 1990-3-7.
     */
    private int year, month, day;

    /**
     * Request code passed to startActivityForResult for the gallery pick; onActivityResult ignores
     * any result carrying another code.
     */
    int RC_OPEN_GALLERY = 9002;

    /**
     * Read once, when the fragment instance is created, and used as the top of the year picker and
     * as the wrap point of the year arrows.
     */
    int YEAR_MAX = Calendar.getInstance().get(Calendar.YEAR);
    int YEAR_MIN = 1920;
    /**
     * Starts as a default that contains "profilePic"; confirm uploads no picture while the path
     * still contains that text, and a gallery pick replaces it.
     */
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "eready").getPath() + "/profilePic.png";


    public static ModifyFragment newInstance() {
        return new ModifyFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The stored hand preference picks the layout: a missing value counts as "left" and gets
        // fragment_modify, and any other value gets fragment_modify_right.
        String type = PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_hand");
        if(type == null)
            type = "left";

        if(type.equals("left"))
            mView = inflater.inflate(R.layout.fragment_modify,container,false);
        else
            mView = inflater.inflate(R.layout.fragment_modify_right,container,false);

        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());

        // Only the scooter row is hidden; the scooter name field below is still filled and still
        // read by confirm.
        if(!userLoginInfo.getIsSelectScooter()) {
            mView.findViewById(R.id.scooter_ll).setVisibility(View.GONE);
        }

        // Cancel and back both leave through the back stack without sending anything, so unsaved
        // edits are dropped.
        mView.findViewById(R.id.fragment_modify_cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_modify_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        profile_niv = mView.findViewById(R.id.fragment_modify_profile_pic_niv);

        // A stored local image path is loaded from file unless it contains "profilePic"; otherwise
        // a non-empty remote image URL is used, and with neither the view keeps its layout image.
        if(UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image_path() != null
                && !UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image_path().contains("profilePic")) {
            File file = new File(UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image_path());
            Picasso.with(getActivity()).load(file).noFade().into(profile_niv);
        }
        else if(UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image() != null
                && UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image().length() > 0)
            Picasso.with(getActivity()).load(UserInfoManager.getInstance().getUserInfo(getActivity()).getU_image()).noFade().into(profile_niv);

        // The chosen image comes back in onActivityResult, which updates path and the preview.
        profile_niv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, RC_OPEN_GALLERY);
            }
        });

        memberNameOET = mView.findViewById(R.id.fragment_modify_member_name_et);
        memberNameOET.setText(UserInfoManager.getInstance().getUserInfo(getActivity()).getU_nickname());
        memberNameOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                // Handing focus back to the root view moves it off the edit text once the keyboard
                // closes.
                setFocusOnFragment();
            }
        });

        scooterNameOET = mView.findViewById(R.id.fragment_modify_scooter_name_et);
        scooterNameOET.setText(UserInfoManager.getInstance().getUserInfo(getActivity()).getScootersData().getS_custom_name());
        scooterNameOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });

        // The stored birthday must be three numeric parts joined by "-", such as 1990-03-07, or
        // the parsing below throws while the view is built.
        String[] infos = UserInfoManager.getInstance().getUserInfo(getActivity()).getBirthday().split("-");

        year = Integer.parseInt(infos[0]);
        month = Integer.parseInt(infos[1]);
        day = Integer.parseInt(infos[2]);

        birthday_tv = mView.findViewById(R.id.fragment_modify_birthday_tv);
        // Shown as 1990 / 03 / 07; the padding comes from the stored text itself, not from
        // formatting.
        birthday_tv.setText(UserInfoManager.getInstance().getUserInfo(getActivity()).getBirthday().replace("-", " / "));
        birthday_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and new pickers are built on each tap, so no picker state carries
                // over between openings.
                LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_setting_birthday, null);
                TextView bday_tv = dialogView.findViewById(R.id.dialog_setting_birthday_tv);
                bday_tv.setText(UserInfoManager.getInstance().getUserInfo(getActivity()).getBirthday().replace("-", " / "));

                String[] info = UserInfoManager.getInstance().getUserInfo(getActivity()).getBirthday().split("-");
                // The values the dialog opens with, which Cancel restores.
                int oldYear = year, oldMonth = month, oldDay = day;

                // Every opening starts from the stored birthday, not from a date confirmed earlier
                // on this screen, although birthday_tv may still show that earlier choice.
                year = Integer.parseInt(info[0]);
                month = Integer.parseInt(info[1]);
                day = Integer.parseInt(info[2]);

                NumberPicker picker_year = dialogView.findViewById(R.id.dialog_setting_birthday_year_np);
                // Years run from 1920 to the current year; the arrow buttons below wrap inside the
                // same range.
                picker_year.setMinValue(YEAR_MIN);
                picker_year.setMaxValue(YEAR_MAX);
                picker_year.setValue(Integer.parseInt(info[0]));
                // Each picker listener writes its shared field and rebuilds the dialog label from
                // all three, so the label, Confirm and the arrows always see the latest choice.
                picker_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                        year = newValue;
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });

                NumberPicker picker_month = dialogView.findViewById(R.id.dialog_setting_birthday_month_np);
                picker_month.setMinValue(1);
                picker_month.setMaxValue(12);
                picker_month.setValue(Integer.parseInt(info[1]));
                picker_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                        month = newValue;
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });

                NumberPicker picker_day = dialogView.findViewById(R.id.dialog_setting_birthday_day_np);
                picker_day.setMinValue(1);
                // Days allow 1 to 31 for every month; Confirm later clamps an impossible day to
                // the month's length.
                picker_day.setMaxValue(31);
                picker_day.setValue(Integer.parseInt(info[2]));
                picker_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                        day = newValue;
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });

                // Up from the top year wraps to the bottom: with YEAR_MAX at 2024, 2024 becomes
                // 2025, which matches YEAR_MAX + 1 and so turns into 1920.
                dialogView.findViewById(R.id.dialog_setting_birthday_year_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The arrows change the field first and then push it into the picker, so
                        // picker, field and label stay in step.
                        year++;
                        if(year == YEAR_MAX + 1)
                            year = YEAR_MIN;
                        picker_year.setValue(year);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
                // Down from 1920 gives 1919, which equals YEAR_MIN - 1 and so wraps to the current
                // year.
                dialogView.findViewById(R.id.dialog_setting_birthday_year_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        year--;
                        if(year == YEAR_MIN - 1)
                            year = YEAR_MAX;
                        picker_year.setValue(year);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
                // Month arrows wrap in a cycle: 12 up gives 13, which becomes 1, and 1 down gives
                // 0, which becomes 12.
                dialogView.findViewById(R.id.dialog_setting_birthday_month_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        month++;
                        if(month == 13)
                            month = 1;
                        picker_month.setValue(month);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
                dialogView.findViewById(R.id.dialog_setting_birthday_month_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        month--;
                        if(month == 0)
                            month = 12;
                        picker_month.setValue(month);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
                // Day arrows wrap the same way over 1 to 31, with no regard to the chosen month.
                dialogView.findViewById(R.id.dialog_setting_birthday_day_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        day++;
                        if(day == 32)
                            day = 1;
                        picker_day.setValue(day);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
                dialogView.findViewById(R.id.dialog_setting_birthday_day_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        day--;
                        if(day == 0)
                            day = 31;
                        picker_day.setValue(day);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });

                Dialog birthdayDialog = new Dialog(getActivity());
                birthdayDialog.setContentView(dialogView);
                // The transparent window background lets the dialog layout's own shape show
                // instead of the default dialog frame.
                birthdayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                birthdayDialog.show();

                // Cancel restores the values the fields held before this opening, which may be an
                // earlier confirmed choice rather than the stored birthday.
                dialogView.findViewById(R.id.dialog_setting_birthday_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        year = oldYear;
                        month = oldMonth;
                        day = oldDay;
                        birthdayDialog.dismiss();
                    }
                });
                // Confirm changes only the screen's label and fields; nothing is sent until the
                // main confirm button is pressed.
                dialogView.findViewById(R.id.dialog_setting_birthday_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // a day past the end of the chosen month becomes its last day
                        Calendar chosen = Calendar.getInstance();
                        // The Calendar month is zero-based, hence month - 1, and day 1 keeps the
                        // set from rolling into the next month before the maximum is read.
                        chosen.set(year, month - 1, 1);
                        // For example 2001, month 2, day 31 gives a February maximum of 28, so day
                        // becomes 28; in 2000 it would become 29.
                        day = Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
                        birthday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                        birthdayDialog.dismiss();
                    }
                });
                // Reset puts back the stored birthday parsed at this opening, unlike Cancel, and
                // keeps the dialog open.
                dialogView.findViewById(R.id.dialog_setting_birthday_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        year = Integer.parseInt(info[0]);
                        month = Integer.parseInt(info[1]);
                        day = Integer.parseInt(info[2]);
                        picker_year.setValue(year);
                        picker_month.setValue(month);
                        picker_day.setValue(day);
                        bday_tv.setText(year + " / " + String.format("%02d", month) + " / " + String.format("%02d", day));
                    }
                });
            }
        });

        passwordOET = mView.findViewById(R.id.fragment_modify_password_et);
        passwordOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });

        newPasswordOET = mView.findViewById(R.id.fragment_modify_new_password_et);
        newPasswordOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });

        newPasswordConOET = mView.findViewById(R.id.fragment_modify_new_password_confirm_et);
        newPasswordConOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });


        // Runs the checks in order, stopping at the first failure with an error dialog, and then
        // sends one userPut whose reply drives the rest.
        mView.findViewById(R.id.fragment_modify_confirm_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if password correct; a new password needs the current one
                if((passwordOET.getText().toString().trim().length() > 0 || newPasswordOET.getText().toString().trim().length() > 0) && !UserInfoManager.passwordMatches(UserInfoManager.getInstance().getUserInfo(getActivity()).getPassword(), passwordOET.getText().toString().trim())) {
                    // For example, a filled new password with an empty current password fails here
                    // when the empty text does not match; with both fields empty the check is
                    // skipped, so name, birthday or picture can change without a password.
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_password);
                    return;
                }

                //check if new password match the password
                if(!newPasswordOET.getText().toString().trim().equals(newPasswordConOET.getText().toString().trim())) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_new_password);
                    return;
                }

                // the default placeholder path is not uploaded
                String sendpath = "";
                // Until a gallery pick, path still holds the default containing "profilePic", so
                // an empty string is sent and the picture is left as it is.
                if(!path.contains("profilePic"))
                    sendpath = path;

                // An empty new password is sent as "", and the birthday goes out unpadded, for
                // example 1990-3-7.
                ereadyApi.getInstance().userPut(getActivity(),
                        UserInfoManager.getInstance().getUserLoginToken(getActivity()),
                        newPasswordOET.getText().toString().trim().length() > 0 ? newPasswordOET.getText().toString().trim() : "",
                        memberNameOET.getText().toString().trim(),
                        year + "-" + month + "-" + day,
                        sendpath,
                        new NetworkManager.NetworkManagerListener<UserModifyData>() {
                    @Override
                    public void onSucceed(UserModifyData userModifyData) {
                        Log.e("ER_LOG", "onSucceed" + userModifyData);

                        //update UserLoginInfo, unless the screen was left before the reply
                        if(isAdded() && UserInfoManager.getInstance().getUserInfo(getActivity()) != null) {
                            // The cached login info gets the new name, plain new password and
                            // picture path first; updateUserLoginInfo below is then given the
                            // hashed password.
                            UserInfoManager.getInstance().getUserInfo(getActivity()).setUserName(memberNameOET.getText().toString().trim());
                            if(newPasswordOET.getText().toString().trim().length() > 0)
                                UserInfoManager.getInstance().getUserInfo(getActivity()).setPassword(newPasswordOET.getText().toString().trim());

                            UserInfoManager.getInstance().getUserInfo(getActivity()).setU_image_path(path);

                            // A new password is stored hashed through passwordHash, otherwise the
                            // existing stored value is kept; birthday and image URL come from the
                            // server's reply, not from this screen.
                            UserInfoManager.getInstance().updateUserLoginInfo(getActivity(),
                                    memberNameOET.getText().toString().trim(),
                                    newPasswordOET.getText().toString().trim().length() > 0 ? UserInfoManager.passwordHash(newPasswordOET.getText().toString().trim()) : UserInfoManager.getInstance().getUserInfo(getActivity()).getPassword(),
                                    userModifyData.getBirthday(),
                                    userModifyData.getU_image(), path);
                            // A non-empty scooter name triggers a second request, and leaving the
                            // screen waits for its reply; an empty name skips it and leaves at
                            // once.
                            if(scooterNameOET.getText().toString().trim().length() > 0) {
                                ereadyApi.getInstance().scooterPut(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getScootersData().getS_id(), scooterNameOET.getText().toString().trim(), new NetworkManager.NetworkManagerListener<ScootersData>() {
                                    @Override
                                    public void onSucceed(ScootersData scootersData) {
                                        if(isAdded() && UserInfoManager.getInstance().getUserInfo(getActivity()) != null) {
                                            // The same custom name is written again through a
                                            // fresh lookup just below, and that object is what
                                            // gets saved.
                                            UserInfoManager.getInstance().getUserInfo(getActivity()).getScootersData().setS_custom_name(scooterNameOET.getText().toString().trim());

                                            UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                                            userLoginInfo.getScootersData().setS_custom_name(scooterNameOET.getText().toString().trim());

                                            // Saves the whole login info object under
                                            // KEY_USER_LOGIN_INFO, so the new scooter name is
                                            // there on the next read.
                                            PreferencesTools.getInstance().saveProperty(getActivity(), UserInfoManager.KEY_USER_LOGIN_INFO, userLoginInfo);
                                            EventBus.getDefault().post(new OmniEvent(12, ""));
                                            // A note dialog tells the user the changes were saved
                                            // before the screen is popped.
                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.fragment_modify_update_saving);
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    }

                                    // A failed scooter update does nothing, so the screen stays
                                    // open even though the userPut changes have already been
                                    // applied and stored.
                                    @Override
                                    public void onFail(String errorMsg, boolean needRetry) {

                                    }
                                });
                            }
                            else {
                                // Posts the same event as the scooter branch, so listeners see one
                                // update signal whichever path is taken.
                                EventBus.getDefault().post(new OmniEvent(12, ""));
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    }

                    // A failed userPut is only logged; the screen stays open and no stored info
                    // changes.
                    @Override
                    public void onFail(String errorMsg, boolean needRetry) {
                        Log.e("ER_LOG", "errorMsg" + errorMsg);
                    }
                });
            }
        });

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        // A cancelled pick or an empty result leaves path and the preview unchanged.
        if(requestCode == RC_OPEN_GALLERY && resultCode == Activity.RESULT_OK && resultData != null) {

            Uri imageUri = resultData.getData();

            Log.e("ER_LOG", "imageUri" + imageUri);
            // resolve the picked image to a file path
            String[] filePath = { MediaStore.Images.Media.DATA };
            // the path stays as it was when the provider gives no file path
            Cursor c = getActivity().getContentResolver().query(imageUri, filePath, null, null, null);
            // Path changes only when the cursor has a row, the column exists and its value is
            // non-null; any other outcome keeps the previous path.
            if(c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(filePath[0]);
                if(columnIndex >= 0 && c.getString(columnIndex) != null)
                    path = c.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was read.
            if(c != null)
                c.close();


            Log.e("ER_LOG", "path" + path);
            // Decodes whatever path holds now, which is the previous path when the provider gave
            // none.
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
            profile_niv.setImageBitmap(myBitmap);
            System.gc();
        }
    }

    /**
     * Making the root view focusable in touch mode lets requestFocus succeed while the device is
     * in touch mode.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }
}
