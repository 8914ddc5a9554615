/*
 * Account registration form that checks the entered fields and then runs RegisterAccountTask in
 * the background behind a wait popup. handleCommand validates the submit parameters in order and
 * stops at the first failure with a message; onResult dismisses the popup and reports success, the
 * server's error or a generic failure.
 */
package com.pelvazo.screens;

import app.job.JobCallback;
import app.job.JobResult;
import app.job.TimedJob;
import ui.dialogs.Dialogs;
import ui.dialogs.listeners.CommandListener;
import com.pelvazo.metadata.RegisterAccountTask;
import com.pelvazo.startup.Bootstrap;
import ui.Popup;

public final class RegisterScreen extends BaseScreen implements JobCallback
{
    private Popup loadingPopup;

    public final void show() {
		final String layoutFile = "register.xml";
        view = Bootstrap.loadWithListener(layoutFile, (CommandListener) null);
        view.show();
    }


    public final boolean handleCommand(final Object source,
                                       final Object[] param) {
        if ("submit".equals(source)) {
            // The parameters are expected in the order username, password, password confirmation,
            // email; any null stops the submit before the length checks.
            if (param[0] == null || param[1] == null ||
                param[2] == null || param[3] == null)
            {
                Dialogs.showMessage("please fill out all fields");
                return false;
            }
            // Username, password and email must each be at least 4 characters; for example a
            // 3-letter username is rejected here before the password is checked.
            if (((String)param[0]).length() < 4) {
                Dialogs.showMessage("please enter a valid username");
                return false;
            }
            if (((String)param[1]).length() < 4) {
                Dialogs.showMessage("please enter a valid password");
                return false;
            }
            if (((String)param[3]).length() < 4) {
                Dialogs.showMessage("please enter a valid email");
                return false;
            }
            // The password must exactly match the confirmation; only after this does the job
            // start.
            if (! ((String)param[1]).equals(param[2])) {
                Dialogs.showMessage("passwords do not match");
                return false;
            }

            loadingPopup = Dialogs.showPopup(null, -1,
                Bootstrap.getMessage("registration.wait"),
                null, null, null, null, null);

            // The confirmation field is passed as the password, which is equal to param[1] by the
            // check above.
            TimedJob.start(new RegisterAccountTask((String)param[0],
                                                   (String)param[3],
                                                   (String)param[2]), this);
            return false;
        }
        return true;
    }


    /**
     * loadingPopup is set in handleCommand before the job starts, so it is present for any result
     * that arrives.
     */
    public final void onResult(final JobResult result) {
        switch (result.getCode()) {
            case 100:
                loadingPopup.dismiss();
                Bootstrap.scheduleCacheFlush();
                Dialogs.showMessage(Bootstrap.getMessage("welcome.to.pelvazo"),
                                    64, "home", null);
                break;
            case 200:
                loadingPopup.dismiss();
                Bootstrap.scheduleCacheFlush();
                // Code 200 shows the error message carried by the result as it is, unlike 300 and
                // 400, which show a fixed localized text.
                String errmsg = result.getError().getMessage();
                Dialogs.showMessage(errmsg);
                Bootstrap.scheduleCacheFlush();
                break;
            case 300:
            // Codes 300 and 400 share the generic failure message; other codes are ignored and
            // leave the popup showing.
            case 400:
                loadingPopup.dismiss();
                Dialogs.showMessage(
                    Bootstrap.getMessage("registration.failed"));
                Bootstrap.scheduleCacheFlush();
                break;
        }
    }
}
