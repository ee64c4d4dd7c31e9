/*
 * Login screen for the app. On creation it hides the title bar, relaxes the thread policy on
 * versions newer than Gingerbread, and reloads the application object's globals. doLogin checks
 * the two input fields, looks up an active matching user in usuarios, stores that user's id and
 * name in LeCheffMovel, loads system variables, and opens the table list only when carregaCaixa
 * reports an open cash register. teste opens a test screen whose returned text is shown in
 * onActivityResult.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.ResultSet;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.view.ListaMesasActivity;
import jalvelix.lecheffmovel.view.SettingsActivity;
import jalvelix.lecheffmovel.view.TesteActivity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //tirando a barra de titulo (nome do app, logo, etc...)
		setContentView(R.layout.activity_main);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Permitindo acesso a rede na thread principal
		     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		     StrictMode.setThreadPolicy(policy);
		}		
		
		//Carregando as variaveis globais
		LeCheffMovel movel = ((LeCheffMovel)getApplication());
		movel.recarregaGlobais();
	}
	
	//Abrindo a tela de configuracoes
	public void abreConfig(View v){
		startActivity(new Intent(this,SettingsActivity.class));
		}
			
	public void teste(View v){
		Intent it = new Intent(this,TesteActivity.class);
		// Request code 2 is the value onActivityResult checks to recognise this reply.
		startActivityForResult(it,2);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent answer) {
		super.onActivityResult(requestCode, resultCode, answer);
		if (requestCode == 2) {
			// When the test screen finishes without a result Intent, for example after Back,
			// answer is null and the fallback "nada" is shown.
			String texto = answer != null ? answer.getStringExtra("MESSAGE"):"nada";
		    Toast.makeText(getApplicationContext(), "digitou isso aqui: " + texto,Toast.LENGTH_LONG).show();
		 }
	}	
	
	public void doLogin(View v){
		DB db = new DB();
		EditText user = findViewById(R.id.editTextUser);
		EditText passw = findViewById(R.id.editTextPassw);
		String sql = "";
		
		String _user = user.getText().toString();
		String _passw = passw.getText().toString();
	
		// The user name is checked first, so when both fields are empty only the user message
		// appears.
		if(_user.isEmpty()){
			Toast.makeText(getApplicationContext(), "Informe o usuário!", Toast.LENGTH_LONG).show();
			return;
		}else if(_passw.isEmpty()){
			Toast.makeText(getApplicationContext(), "Informe a senha!", Toast.LENGTH_LONG).show();
			return;			
		}	
		
		try {
			sql = " SELECT USU_001 as id_user, USU_002 as nome_usuario  from usuarios where usu_003='%s' and usu_004='%s' and sit_001=4 ";
			// Escapando aspas simples para nao quebrar o literal SQL
			sql = String.format(sql,_user.replace("'", "''"),_passw.replace("'", "''"));
			
			// A null result means the query failed, and db._status and db._mensagem then describe
			// why.
			ResultSet rs = db.select(sql);
			
			if (rs != null){
				
				// Only the first row is read, so if several rows match, the first one is used.
				if (!rs.next()){
					Toast.makeText(getApplicationContext(), "Usuário inválido!", Toast.LENGTH_LONG).show();
				}
				else {
					LeCheffMovel.setIdUsuario(rs.getInt("id_user"));
					((LeCheffMovel)getApplication()).setNomeUsuario(rs.getString("nome_usuario"));	
					((LeCheffMovel)getApplication()).carregaVariaveisSistema();
					
					// The fields are cleared only after the table list opens, so when no register
					// is open the typed credentials stay for another try.
					if (((LeCheffMovel)getApplication()).carregaCaixa()){					
						Intent it = new Intent(this,ListaMesasActivity.class);
						startActivity(it);
						
						user.setText("");
						passw.setText("");
						
					}
					else {
						Toast.makeText(getApplicationContext(), "Não existe caixa aberto!", Toast.LENGTH_LONG).show();
					}
					
				}							
					
			}
			else {
				// If select returns null while _status is still true, no message is shown.
				if(!db._status){
					String mensagem = "Não foi possível fazer a conexão com o servidor! Detalhes do erro: \n" + db._mensagem;
					AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
				    dialogo.setTitle("Atenção");
				    dialogo.setMessage(mensagem);
				    // The handler is empty because the OK button dismisses the dialog by itself.
				    dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        } 
				    });
				    dialogo.create().show();					
				}
				
			}
				
		
		}catch(Exception e){
			// Any exception, including one from reading the result columns, is reported only
			// through its message in a toast.
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}		
	
	
}
