/*
 * Opens straight into a dialog with the relogin message that cannot be cancelled or left with
 * back, and whose only button calls logOut from BaseActivity, so the user's only way forward is
 * logging out.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;

public class ReLoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showReloginDialog();
    }

    /**
     * Left empty on purpose so back does not close the activity behind the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    private void showReloginDialog(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
        builder.setMessage(getString(R.string.relogin))
                .setCancelable(false)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
