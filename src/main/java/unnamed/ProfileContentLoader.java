package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * Loads the profile details, waits until the reply handler notifies the form, then builds and
 * shows it.
 */
final class ProfileContentLoader implements Runnable {
    private final ProfileDetailsForm form;

    ProfileContentLoader(ProfileDetailsForm form) {
        this.form = form;
    }

    public final void run() {
        try {
            synchronized (form) {
                ProfileDetailsForm.getProfile(form).loadDetails(form);
                form.wait();
            }
        } catch (InterruptedException e) {
            Logger.log(e.toString());
        }
        form.buildContent();
        MobilBoom.getInstance().showForm(form);
    }
}
