// Plain stand-in for the Millennial Media Android SDK (MMAd), which is not served by the
// registries here. It is only the type handed to RequestListener callbacks; the stand-in never
// delivers an ad.
package com.millennialmedia.android;

public interface MMAd {
}
