/*
 * Shows the preference screen from R.xml.preferencias and, whenever the screen is paused, makes
 * the app reload its global settings, so edits take effect as soon as the user leaves.
 */
package jalvelix.lecheffmovel.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.LeCheffMovel;

/**
 * Edits the settings read by LeCheffMovel.recarregaGlobais; leaving the screen reloads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((LeCheffMovel) getApplication()).recarregaGlobais();
    }
}
