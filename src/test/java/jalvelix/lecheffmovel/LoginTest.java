/*
 * Drives the login screen through abreApp and digitaLogin and checks what each outcome shows: the
 * table grid with the waiter's name, a toast for a blank field or a wrong password, a toast when
 * no cash register is open, and an alert when the server cannot be reached. The toast cases also
 * check that no further screen was started.
 */
package jalvelix.lecheffmovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalvelix.lecheffmovel.view.ListaMesasActivity;

/** The waiter's login. */
public class LoginTest extends BaseTeste {

    @Test
    public void garcomEntraNaGradeDeMesas() {
        ListaMesasActivity grade = entra();
        assertEquals("Usuário: Carlos Garçom", ((TextView) grade.findViewById(R.id.textViewUsuario)).getText().toString());
    }

    @Test
    public void camposVaziosESenhaErradaAvisamENaoEntram() {
        MainActivity main = abreApp();
        // The three attempts run in order on one screen, and each asserts only the latest toast,
        // so every message must come from its own attempt.
        digitaLogin(main, "", "1234");
        assertEquals("Informe o usuário!", ShadowToast.getTextOfLatestToast());
        digitaLogin(main, "carlos", "");
        assertEquals("Informe a senha!", ShadowToast.getTextOfLatestToast());
        digitaLogin(main, "carlos", "errada");
        assertEquals("Usuário inválido!", ShadowToast.getTextOfLatestToast());
        // No activity started after all three attempts shows that none of them got past
        // validation.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void semCaixaAbertoNaoEntra() throws Exception {
        // Setting id_situacao to 9 on every caixa row leaves none open, so correct credentials are
        // still refused.
        sql("update caixa set id_situacao = ?", 9);
        MainActivity main = abreApp();
        digitaLogin(main, "carlos", "1234");
        assertEquals("Não existe caixa aberto!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void servidorQueNaoRespondeMostraOErroDeConexao() {
        // Port 1 on the loopback address points the app at a server that does not answer; the
        // message is matched by prefix because more text follows it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pg_host", "127.0.0.1:1").commit();
        MainActivity main = abreApp();
        digitaLogin(main, "carlos", "1234");
        String mensagem = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(mensagem, mensagem.startsWith("Não foi possível fazer a conexão com o servidor!"));
    }
}
