package jalvelix.lecheffmovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jalvelix.lecheffmovel.view.ListaMesasActivity;

/**
 * Starts the app: Robolectric launches MainActivity against a fresh database loaded with the
 * back-office stand-in's data, logs in with -Dusuario and -Dsenha when given, and prints the texts
 * of the screen it reaches.
 */
public class Inicio extends BaseTeste {

    @Test
    public void inicia() {
        MainActivity main = abreApp();
        Activity tela = main;
        // Without -Dusuario only the login screen is printed; a missing -Dsenha is typed as an
        // empty password.
        if (System.getProperty("usuario") != null) {
            digitaLogin(main, System.getProperty("usuario"), System.getProperty("senha", ""));
            // No activity started means the login was refused, and the latest toast holds the
            // reason.
            if (shadowOf(main).peekNextStartedActivity() == null)
                System.out.println(ShadowToast.getTextOfLatestToast());
            else {
                ListaMesasActivity grade = abre(main, ListaMesasActivity.class);
                // The grid fills its adapter later, so printing before that would show an empty
                // list.
                espera(() -> grade(grade).getAdapter() != null);
                tela = grade;
            }
        }
        mostra(tela.getWindow().getDecorView());
    }

    /**
     * Prints every non-empty TextView depth-first, in layout order.
     */
    private static void mostra(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                mostra(((ViewGroup) v).getChildAt(i));
    }
}
