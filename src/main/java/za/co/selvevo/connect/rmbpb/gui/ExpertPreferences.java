/*
 * Shows a settings screen built from the expert_preferences XML resource; the framework itself
 * stores each changed setting in the app's default shared preferences.
 */
package za.co.selvevo.connect.rmbpb.gui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import za.co.selvevo.connect.rmbpb.R;

/**
 * The expert-mode settings: the VoIP account to use instead of the server's, and whether the
 * login screen keeps the password.
 */
public class ExpertPreferences extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.expert_preferences);
    }
}
