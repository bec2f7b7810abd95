/*
 * Turns a long link into a short one through Firebase Dynamic Links and reports it to Callback.
 * When no prefix is set, the request fails or no short link comes back, the long link itself is
 * reported instead. The completion listener is bound to the activity, so it is removed if that
 * activity stops first.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class ShortUri {
  /**
   * new short link callback
   */
  public interface Callback {
    /**
     * @param shortUri short link, maybe long link
     */
    void onComplete(String shortUri);
  }

  private final String uriPrefix;
  private final Activity mActivity;
  private final Callback mCallback;

  public ShortUri(Activity activity, String prefix,
                  @NonNull Callback callback) {
    mActivity = activity;
    uriPrefix = prefix;
    mCallback = callback;
  }

  /**
   * @param longUri long link
   */
  public void getShortUri(String longUri) {
    // With no prefix no request is made, and the long link is reported synchronously.
    if (uriPrefix == null || uriPrefix.equals("")) {
      mCallback.onComplete(longUri);
      return;
    }

    FirebaseDynamicLinks.getInstance()
      .createDynamicLink()
      .setLink(Uri.parse(longUri))
      .setDomainUriPrefix(uriPrefix)
      .buildShortDynamicLink()
      .addOnCompleteListener(mActivity, shortDynamicLinkTask -> {
        String result = null;
        // Failures are logged with the task's message, or a generic one, before falling back.
        if (shortDynamicLinkTask.isSuccessful()) {
          // Short link created
          Uri shortLink = shortDynamicLinkTask.getResult().getShortLink();

          if (shortLink != null) {
            result = shortLink.toString();
          }
        } else {
          // Error
          if (shortDynamicLinkTask.getException() != null) {
            Util.error(shortDynamicLinkTask.getException().getLocalizedMessage());
          }else {
            Util.error("unknown error");
          }

        }

        // A null result, from failure or a missing short link, reports the original long link.
        if (result != null) {
          mCallback.onComplete(result);
        }else {
          mCallback.onComplete(longUri);
        }

      });

  }
}
