/** Stand-in for Firebase Dynamic Links (not the real SDK): the builder of a link. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks mLinks;
        private Uri mLink;
        private String mPrefix;

        Builder(FirebaseDynamicLinks links) {
            mLinks = links;
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            mPrefix = prefix;
            return this;
        }

        /** The same long link under the same prefix always gets the same short link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (mLink == null || mPrefix == null || !mPrefix.matches("https?://[^/?#]+(/[^?#]*)?")) {
                Log.i("DynamicLinks", "refused: link=" + mLink + " prefix=" + mPrefix);
                return Tasks.forException(new IllegalArgumentException("link and a domain uri prefix (https://host/path) are required"));
            }
            String base = mPrefix.endsWith("/") ? mPrefix : mPrefix + "/";
            String shortLink = null;
            synchronized (mLinks) {
                for (Map.Entry<String, String> entry : mLinks.mLinks.entrySet()) {
                    if (entry.getKey().startsWith(base) && entry.getValue().equals(mLink.toString())) {
                        shortLink = entry.getKey();
                    }
                }
                if (shortLink == null) {
                    // Suffixes come from a local count in base 36 (first link: 1000 gives rs), not
                    // from a server request, so the task is already complete, unlike the SDK's.
                    shortLink = base + Integer.toString(1000 + mLinks.mLinks.size(), 36);
                    mLinks.mLinks.put(shortLink, mLink.toString());
                }
            }
            Log.i("DynamicLinks", "short " + shortLink + " for " + mLink);
            Uri uri = Uri.parse(shortLink);
            return Tasks.forResult(() -> uri);
        }
    }
}
