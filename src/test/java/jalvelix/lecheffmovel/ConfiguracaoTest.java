/*
 * Tests that values changed on the settings screen reach the app by the next login, and that the
 * test screen hands its text back to the main screen. configura opens the settings from the main
 * screen, sets each preference and then pauses and destroys the screen, which is what triggers the
 * reload. Each test then logs in and checks how the app reacts.
 */
package jalvelix.lecheffmovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.view.ListaMesasActivity;
import jalvelix.lecheffmovel.view.SettingsActivity;
import jalvelix.lecheffmovel.view.TesteActivity;

/** The settings screen and the test screen. */
public class ConfiguracaoTest extends BaseTeste {

    /**
     * Takes key and value pairs, so the array must have an even length; a value is parsed as a
     * boolean for a checkbox and set as text for any other preference, which must then be an
     * EditTextPreference.
     */
    private void configura(MainActivity main, String... chavesValores) {
        main.abreConfig(null);
        ActivityController<SettingsActivity> tela = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        for (int i = 0; i < chavesValores.length; i += 2) {
            Object p = tela.get().findPreference(chavesValores[i]);
            if (p instanceof CheckBoxPreference)
                ((CheckBoxPreference) p).setChecked(Boolean.parseBoolean(chavesValores[i + 1]));
            else
                ((EditTextPreference) p).setText(chavesValores[i + 1]);
        }
        // pause is the step that runs SettingsActivity.onPause and with it the reload of the
        // globals.
        tela.pause().stop().destroy();
    }

    @Test
    public void configuracoesValemParaOProximoLogin() {
        MainActivity main = abreApp();
        // Nothing listens on port 1 of the local host, so this login must end in the connection
        // error dialog.
        configura(main, "pg_host", "127.0.0.1:1");
        digitaLogin(main, "carlos", "1234");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não foi possível fazer a conexão"));

        // Company 2 has no open cash register in the loaded data, so the login stops at a toast.
        configura(main, "pg_host", "127.0.0.1", "id_empresa", "2");
        digitaLogin(main, "carlos", "1234");
        assertEquals("Não existe caixa aberto!", ShadowToast.getTextOfLatestToast());

        // Back to company 1 with four grid columns and both flags on, all checked after the next
        // login.
        configura(main, "id_empresa", "1", "pg_database", "eprato", "colunas_grade_mesa", "4",
                "maior_valor_fracionado", "true", "notificar_todos_garcom", "true");
        digitaLogin(main, "carlos", "1234");
        ListaMesasActivity grade = abre(main, ListaMesasActivity.class);
        assertEquals(4, grade(grade).getNumColumns());
        assertTrue(app.isMaiorValorFracionado() && LeCheffMovel.notificar_todos_garcom);
    }

    @Test
    public void telaDeTesteDevolveOTextoDigitado() {
        MainActivity main = abreApp();
        main.teste(null);
        TesteActivity teste = abre(main, TesteActivity.class);
        ((EditText) teste.findViewById(R.id.editTextTeste)).setText("abc");
        teste.enviar(null);
        volta(teste);
        assertEquals("digitou isso aqui: abc", ShadowToast.getTextOfLatestToast());

        // The second round leaves with back instead of enviar, so no MESSAGE comes back and the
        // caller shows "nada".
        main.teste(null);
        teste = abre(main, TesteActivity.class);
        teste.onBackPressed();
        volta(teste);
        assertEquals("digitou isso aqui: nada", ShadowToast.getTextOfLatestToast());
    }
}
