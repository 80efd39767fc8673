// Plain stand-in for the Millennial Media Android SDK (MMRequest), which is not served by the
// registries here. It only holds the targeting values the app sets; they are never sent.
package com.millennialmedia.android;

public class MMRequest {

    private String ethnicity;
    private String politics;

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setPolitics(String politics) {
        this.politics = politics;
    }

    @Override
    public String toString() {
        return "ethnicity=" + ethnicity + ", politics=" + politics;
    }
}
