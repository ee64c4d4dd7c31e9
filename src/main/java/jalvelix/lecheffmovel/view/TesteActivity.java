/*
 * Shows a single text field; enviar returns its text as the extra MESSAGE with RESULT_OK and
 * finishes, while leaving with back returns no intent and the default canceled result.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jalvelix.lecheffmovel.R;

/**
 * Returns the typed text to the caller as the extra MESSAGE.
 */
public class TesteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste);
    }

    public void enviar(View v) {
        Intent it = new Intent();
        it.putExtra("MESSAGE", ((EditText) findViewById(R.id.editTextTeste)).getText().toString());
        setResult(RESULT_OK, it);
        finish();
    }
}
