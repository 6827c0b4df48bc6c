package com.tapjoy;

/**
 * Stand-in for the Tapjoy ad and offer-wall SDK, an ad service that isn't rebuilt here.
 * It keeps what it was told (ad refresh on or off, the user id, offers shown) and grants no credits.
 */
public class TapjoyConnect {
    private static TapjoyConnect instance;
    private boolean displayAdAutoRefresh;
    private boolean paused;
    private String userID;
    private boolean offersShown;

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        displayAdAutoRefresh = enable;
    }

    public boolean isDisplayAdAutoRefresh() {
        return displayAdAutoRefresh;
    }

    public void appResume() {
        paused = false;
    }

    public void appPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void showOffers() {
        offersShown = true;
    }

    public boolean isOffersShown() {
        return offersShown;
    }
}
