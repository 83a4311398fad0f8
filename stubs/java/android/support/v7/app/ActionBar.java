/*
 * Stand-in for appcompat-v7's ActionBar: hands each call on to the framework's action bar.
 */
package android.support.v7.app;

public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
