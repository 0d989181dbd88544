/*
 * Dialog button handler whose click does nothing, so pressing the button only closes the dialog.
 */
package com.norroza.ARShooting;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DialogDismissListener implements OnClickListener {
    private Main main;

    DialogDismissListener(Main main) {
        this.main = main;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
