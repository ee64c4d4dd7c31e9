/*
 * Shows a table's closing form, pre-filled from the launching intent's extras (table name, client
 * count, male and female couvert counts, sale id), and returns the edited counts to the caller.
 * The plus and minus handlers go through two helpers that read a field's text, step it by one and
 * clamp it: the client count never drops below 1 and the couvert counts never drop below 0.
 * confirmaFechamento parses the three fields, packs them with the stored sale id under the keys it
 * received, and finishes with result code 2. fechar finishes without setting a result.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class MesaFechamentoActivity extends Activity {

    private TextView txNomeMesa;
    private EditText edQuantidadeCliente,edQuantidadeCouvertFem,edQuantidadeCouvertMasc;
    /**
     * Sale id read from the extras in onCreate and sent back unchanged in the result. It stays 0
     * when no extras arrive.
     */
    private int idVenda;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_fechamento);

        txNomeMesa=findViewById(R.id.textViewFechamento);
        edQuantidadeCliente=findViewById(R.id.editTextFechamentoQuantidadeClientes);
        edQuantidadeCouvertFem = findViewById(R.id.editTextFechamentoQuantidadeCouvertFeminino);
        edQuantidadeCouvertMasc = findViewById(R.id.editTextFechamentoQuantidadeCouvertMasculino);




        Intent intent = getIntent();
        // A null intent closes the screen. An intent without extras leaves the fields at their
        // layout defaults and idVenda at 0.
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                txNomeMesa.setText(bundle.getString("nome_mesa"));
                // Bundle.getInt returns 0 for a missing key, so a field shows "0" instead of
                // staying empty.
                edQuantidadeCliente.setText(Integer.toString(bundle.getInt("quantidade_clientes")));
                edQuantidadeCouvertMasc.setText(Integer.toString(bundle.getInt("quantidade_couvert_masc")));
                edQuantidadeCouvertFem.setText(Integer.toString(bundle.getInt("quantidade_couvert_fem")));
                idVenda=bundle.getInt("id_venda");
            }

        } else {
            finish();
        }

    }

    private void incrementaCliente(String sinal){
        int quantidade=1;
        try {
            // Empty text and "0" both start from 1. With "0", a plus gives 2 and a minus is
            // clamped back to 1.
            if (edQuantidadeCliente.getText().toString().isEmpty() || edQuantidadeCliente.getText().toString().equalsIgnoreCase("0")) {
                quantidade = 1;
            } else {
                quantidade = Integer.parseInt(edQuantidadeCliente.getText().toString());
            }
            // Any sign other than "+" decrements.
            if (sinal.equalsIgnoreCase("+")){
                quantidade++;
            } else {
                quantidade--;
            }
            if (quantidade < 1){
                quantidade = 1;
            }
        } catch (Exception ex){
            // Text that is not an integer resets the field to 1.
            quantidade = 1;
        }
        edQuantidadeCliente.setText(Integer.toString(quantidade));
    }

    private void incrementaCouvert(String sinal, EditText editQuantidadeCouvert){
        int quantidade=0;
        try{
            // Empty text counts as 0, so a plus on an empty field shows 1 and a minus stays at 0.
            if (editQuantidadeCouvert.getText().toString().isEmpty()){
                quantidade = 0;
            } else {
                quantidade = Integer.parseInt(editQuantidadeCouvert.getText().toString());
            }
            if (sinal.equalsIgnoreCase("+")){
                quantidade++;
            } else {
                quantidade--;
            }
            if (quantidade < 0){
                quantidade = 0;
            }
        } catch (Exception ex){
            // Non-numeric text resets the field to 0.
            quantidade=0;
        }
        editQuantidadeCouvert.setText(Integer.toString(quantidade));
    }

    public void confirmaFechamento(View v) {
        int quantidadeClientes=0;
        int quantidadeCouvertFem=0;
        int quantidadeCouvertMasc=0;

        // Only empty text gets a default here: an empty client field sends 1, an empty female
        // field sends 0 and an empty male field sends 1. Other text is parsed directly, with no
        // fallback like the one in the step helpers.
        if (edQuantidadeCliente.getText().toString().isEmpty()){
            quantidadeClientes=1;
        } else {
            quantidadeClientes=Integer.parseInt(edQuantidadeCliente.getText().toString());
        }

        if (edQuantidadeCouvertFem.getText().toString().isEmpty()){
            quantidadeCouvertFem=0;
        } else {
            quantidadeCouvertFem=Integer.parseInt(edQuantidadeCouvertFem.getText().toString());
        }

        if (edQuantidadeCouvertMasc.getText().toString().isEmpty()){
            quantidadeCouvertMasc=1;
        } else {
            quantidadeCouvertMasc=Integer.parseInt(edQuantidadeCouvertMasc.getText().toString());
        }


        Intent intent = new Intent();
        intent.putExtra("id_venda",idVenda);
        intent.putExtra("quantidade_clientes",quantidadeClientes);
        intent.putExtra("quantidade_couvert_masc",quantidadeCouvertMasc);
        intent.putExtra("quantidade_couvert_fem",quantidadeCouvertFem);
        // The caller receives result code 2 with the same extra keys this screen was started with.
        setResult(2, intent);
        finish();
    }

    /**
     * Closes without calling setResult, so the caller gets Activity's default canceled result.
     */
    public void fechar(View v) {
        finish();

    }
    /**
     * Each of the six button handlers below only chooses a field and a sign for one of the two
     * step helpers.
     */
    public void couvertMascQuantMenos(View v){
        incrementaCouvert("-",edQuantidadeCouvertMasc);
    }

    public void couvertMascQuantMais(View v){
        incrementaCouvert("+",edQuantidadeCouvertMasc);
    }

    public void couvertFemQuantMenos(View v){
        incrementaCouvert("-",edQuantidadeCouvertFem);
    }

    public void couvertFemQuantMais(View v){
        incrementaCouvert("+",edQuantidadeCouvertFem);
    }

    public void clienteQuantMenos(View v){

        incrementaCliente("-");
    }

    public void clienteQuantMais(View v){
        incrementaCliente("+");

    }
}
