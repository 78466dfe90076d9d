/*
 * Sets out what the host activity must provide to its pages and adapters. Page arguments are
 * indexes into the activity's tab list, and getPageFragment gives null for a page the config
 * leaves out.
 */
package app.interfaces;

import androidx.fragment.app.Fragment;

import app.integration.SocialLauncher;

/**
 * What the fragments and adapters ask of the activity that hosts them: its pages, links and the
 * social launcher. Pages are MainActivity's page constants.
 */
public interface RadioTelveniaInterface {

    Fragment getPageFragment(int page);

    void showPage(int page);

    int getCurrentPage();

    void refreshPlayer();

    void openUrl(String url);

    SocialLauncher getSocialLauncher();
}
