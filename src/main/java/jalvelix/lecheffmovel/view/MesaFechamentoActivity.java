/*
 * Edits the values used to close a table's sale: number of customers, male and female cover
 * counts, and whether the service charge applies. The fields start from the launching extras, and
 * the plus and minus buttons step them within bounds: customers never below 1, covers never below
 * 0. confirmaFechamento returns every value with the unchanged id_venda under result code 2, while
 * fechar closes without setting a result.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jalvelix.lecheffmovel.R;

public class MesaFechamentoActivity extends Activity {
	/**
	 * Taken from the extras and returned unchanged, so the caller knows which sale the values
	 * belong to.
	 */
	private int idVenda;
	private TextView txNomeMesa;
	private CheckBox chkCobraTaxa;
	private EditText edQuantidadeCliente;
	private EditText edQuantidadeCouvertMasc;
	private EditText edQuantidadeCouvertFem;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_fechamento);
        chkCobraTaxa = findViewById(R.id.chkCobraTaxa);
        txNomeMesa = findViewById(R.id.textViewFechamento);
        edQuantidadeCliente = findViewById(R.id.editTextFechamentoQuantidadeClientes);
        edQuantidadeCouvertFem = findViewById(R.id.editTextFechamentoQuantidadeCouvertFeminino);
        edQuantidadeCouvertMasc = findViewById(R.id.editTextFechamentoQuantidadeCouvertMasculino);
        
	        
        Intent intent = getIntent();
        if(intent == null){
        	finish();
        }else{
            Bundle extras = intent.getExtras();
            if(extras != null){
                txNomeMesa.setText(extras.getString("nome_mesa"));
                // Missing extras read as 0 through getInt, so the fields then show "0".
                edQuantidadeCliente.setText(Integer.toString(extras.getInt("quantidade_clientes")));
                edQuantidadeCouvertMasc.setText(Integer.toString(extras.getInt("quantidade_couvert_masc")));
                edQuantidadeCouvertFem.setText(Integer.toString(extras.getInt("quantidade_couvert_fem")));
                chkCobraTaxa.setChecked(extras.getBoolean("txServico"));
                idVenda = extras.getInt("id_venda");
            }
        }
    }

	/**
	 * Empty text and "0" are both treated as 1 before stepping, and the result is floored at 1.
	 * For example, "0" with "+" gives 2, and "1" with "-" gives 0, which is raised to 1. Any
	 * operation other than "+" subtracts. Text that does not parse leaves qtd at its starting 1,
	 * so the field is reset to "1".
	 */
	private void incrementaCliente(String operacao) {
		int qtd = 1;
		try {
				if(edQuantidadeCliente.getText().toString().isEmpty() || edQuantidadeCliente.getText().toString().equalsIgnoreCase("0")){
					qtd = 1;
				}else{
					qtd = Integer.parseInt(edQuantidadeCliente.getText().toString());
				}
				if(operacao.equalsIgnoreCase("+")){
					qtd = qtd +1;
				}else{
					qtd = qtd -1;
				}
				if(qtd < 1){
					qtd = 1;
				}
		} catch (Exception e) {
			
		}
		edQuantidadeCliente.setText(Integer.toString(qtd));	
	}
	
	/**
	 * Same stepping as incrementaCliente, but with a floor of 0 and empty text read as 0. For
	 * example, "3" with "-" gives "2", "0" with "-" stays "0", and text that does not parse resets
	 * the field to "0".
	 */
	private void incrementaCouvert(String operacao, EditText edQuantidadeCouvert) {
		int qtd = 0;
		try {
				if(edQuantidadeCouvert.getText().toString().isEmpty()){
					qtd = 0;
				}else{
					qtd = Integer.parseInt(edQuantidadeCouvert.getText().toString());
				}
				if(operacao.equalsIgnoreCase("+")){
					qtd = qtd +1;
				}else{
					qtd = qtd -1;
				}
				if(qtd < 0){
					qtd = 0;
				}
		} catch (Exception e) {
			
		}
		edQuantidadeCouvert.setText(Integer.toString(qtd));
		
	}

	/**
	 * Only empty fields get defaults, 1 customer and 0 covers. Any other text is parsed directly,
	 * so a typed 0 customers is sent as 0.
	 */
	public void confirmaFechamento (View v){
		int quantCliente = 1;
		int quantidadeCouvertMasc = 0;
		int quantidadeCouvertFem = 0;
		boolean txServico = true;
		if(edQuantidadeCliente.getText().toString().isEmpty()){
			quantCliente = 1;
		}else{
			quantCliente = Integer.parseInt(edQuantidadeCliente.getText().toString());
		}
		if(edQuantidadeCouvertFem.getText().toString().isEmpty()){
			quantidadeCouvertFem = 0;
		}else{
			quantidadeCouvertFem = Integer.parseInt(edQuantidadeCouvertFem.getText().toString());
		}
		if(edQuantidadeCouvertMasc.getText().toString().isEmpty()){
			quantidadeCouvertMasc = 0;
		}else{
			quantidadeCouvertMasc = Integer.parseInt(edQuantidadeCouvertMasc.getText().toString());
		}
		txServico = chkCobraTaxa.isChecked();
		
		
        Intent intent = new Intent();
        intent.putExtra("id_venda", idVenda);
        intent.putExtra("quantidade_clientes", quantCliente);
        intent.putExtra("quantidade_couvert_masc", quantidadeCouvertMasc);
        intent.putExtra("quantidade_couvert_fem", quantidadeCouvertFem);
        intent.putExtra("txServico", txServico);

        // Result code 2 signals a confirmed closing; the extras keys match those read in onCreate.
        setResult(2, intent);
        finish();
		
	}
	
	
	/**
	 * Finishes without setResult, so the caller receives a cancelled result with no data.
	 */
	public void fechar (View v){
		finish();
	}
	
	/**
	 * These six button handlers only pick the field and direction; the bounds are applied in the
	 * two helpers above.
	 */
	public void couvertMascQuantMenos (View v){
		incrementaCouvert("-", edQuantidadeCouvertMasc);
	}
	
	public void couvertMascQuantMais (View v){
		incrementaCouvert("+", edQuantidadeCouvertMasc);
	}

	public void couvertFemQuantMenos (View v){
		incrementaCouvert("-", edQuantidadeCouvertFem);
	}
	
	public void couvertFemQuantMais (View v){
		incrementaCouvert("+", edQuantidadeCouvertFem);
	}
	
	public void clienteQuantMenos (View v){
		incrementaCliente("-");
	}
	
	public void clienteQuantMais (View v){
		incrementaCliente("+");
	}
}
