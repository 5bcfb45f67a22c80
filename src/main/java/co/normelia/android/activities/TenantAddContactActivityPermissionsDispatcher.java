/*
 * Gates TenantAddContactActivity.openContacts behind the READ_CONTACTS runtime permission.
 * openContactsWithPermissionCheck either calls straight through, shows the rationale with a
 * pending request object, or asks the system. The activity must forward onRequestPermissionsResult
 * here, so the answer under request code 6 leads to openContacts, the denied toast or the
 * never-ask toast.
 */
package co.normelia.android.activities;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TenantAddContactActivityPermissionsDispatcher {
  private static final int REQUEST_OPENCONTACTS = 6;

  private static final String[] PERMISSION_OPENCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

  private TenantAddContactActivityPermissionsDispatcher() {
  }

  static void openContactsWithPermissionCheck(TenantAddContactActivity target) {
    // Order matters: an existing grant wins, then a rationale if the system wants one, otherwise a
    // direct system request.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCONTACTS)) {
      target.openContacts();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCONTACTS)) {
      target.showRationaleForAudio(new TenantAddContactActivityOpenContactsPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCONTACTS, REQUEST_OPENCONTACTS);
    }
  }

  static void onRequestPermissionsResult(TenantAddContactActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCONTACTS:
      // Passes when every entry in grantResults is a grant.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openContacts();
      } else {
        // A refusal with no rationale due is treated as "never ask again"; otherwise it is an
        // ordinary denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCONTACTS)) {
          target.showNeverAskForAudio();
        } else {
          target.showDeniedForAudio();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class TenantAddContactActivityOpenContactsPermissionRequest implements PermissionRequest {
    /**
     * A weak reference lets the activity be collected while the rationale dialog is pending.
     * proceed and cancel then do nothing.
     */
    private final WeakReference<TenantAddContactActivity> weakTarget;

    private TenantAddContactActivityOpenContactsPermissionRequest(TenantAddContactActivity target) {
      this.weakTarget = new WeakReference<TenantAddContactActivity>(target);
    }

    @Override
    public void proceed() {
      TenantAddContactActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCONTACTS, REQUEST_OPENCONTACTS);
    }

    @Override
    public void cancel() {
      TenantAddContactActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForAudio();
    }
  }
}
