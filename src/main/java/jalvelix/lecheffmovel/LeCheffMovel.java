/*
 * Holds app-wide state: company, user, device name, ticket number range, table-grid columns and
 * the open cash register. recarregaGlobais fills settings from the default SharedPreferences,
 * while carregaVariaveisSistema and carregaCaixa query the database for the company in idEmpresa,
 * so they depend on that value being loaded first. The host and user id are static and can be read
 * through the class without an instance, as ListaMesa does for the user id.
 */
package jalvelix.lecheffmovel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.sql.ResultSet;

import jalvelix.lecheffmovel.db.DB;

public class LeCheffMovel extends Application {
    /**
     * Static, so it is shared by every instance and by the static accessors; recarregaGlobais
     * writes it through this.
     */
    private static String pgHost;
    private String  nomeUsuario, nomeDispositivo,nomeUsuarioCaixa;
    private static int idUsuario;
    private int idEmpresa,idCaixa,  numeroComandaInicio, numeroComandaFim;
    private int numeroColunasGradeMesa;
    private boolean maiorValorFracionado;

    public boolean isMaiorValorFracionado() {
        return maiorValorFracionado;
    }

    public int getNumeroColunasGradeMesa() {
        return numeroColunasGradeMesa;

    }

    public int getNumeroComandaFim() {
        return numeroComandaFim;
    }

    public void setNumeroComandaFim(int numeroComandaFim) {
        this.numeroComandaFim = numeroComandaFim;
    }

    public int getNumeroComandaInicio() {
        return numeroComandaInicio;
    }

    public void setNumeroComandaInicio(int numeroComandaInicio) {
        this.numeroComandaInicio = numeroComandaInicio;
    }

    public int getIdCaixa() {
        return idCaixa;
    }



    public String getNomeDispositivo(){
        return  nomeDispositivo;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public int getIdEmpresa() {
        return idEmpresa;
    }

    /**
     * Instance setter that writes the static idUsuario, visible afterwards through getIdUsuario.
     */
    public void setIdUsuario(int _valor) {
        this.idUsuario = _valor;
    }

    public void setIdEmpresa(int _valor) {
        this.idEmpresa = _valor;
    }

    public static void setPgHost(String _valor) {
        LeCheffMovel.pgHost = _valor;
    }

    public static int getIdUsuario() {
        return idUsuario;
    }

    public static String getPgHost() {
        return pgHost;
    }

    public void recarregaGlobais(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Preferences are stored as strings, so a non-numeric value makes parseInt throw
        // NumberFormatException. Missing keys fall back to company 1, an empty host and 3 grid
        // columns.
        this.idEmpresa             = Integer.parseInt(sharedPref.getString("id_empresa", "1"));
        this.pgHost                = sharedPref.getString("pg_host", "");
        this.numeroColunasGradeMesa = Integer.parseInt(sharedPref.getString("colunas_grade_mesa", "3"));
        this.maiorValorFracionado  = sharedPref.getBoolean("maior_valor_fracionado", false);

        // getDefaultAdapter() returns null on devices with no Bluetooth, which then have no name.
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        this.nomeDispositivo = myDevice != null ? myDevice.getName() : null;


    }

    /**
     * Loads the company's ticket number range; coalesce turns null columns into 0, and when no row
     * comes back or an exception is swallowed the previous values stay in place.
     */
    public void carregaVariaveisSistema(){
        DB  db = new DB();

        try{
            String sql =  String.format(" select coalesce(numero_comanda_inicio, 0) as numero_comanda_inicio " +
                    " , coalesce(numero_comanda_fim,0) as  numero_comanda_fim " +
                    "from empresas where emp_001=%d",  this.getIdEmpresa());

            ResultSet resultSet =  db.select(sql);

            if(resultSet!=null){
                if(resultSet.next()){
                   this.setNumeroComandaInicio(resultSet.getInt("numero_comanda_inicio"));
                   this.setNumeroComandaFim(resultSet.getInt("numero_comanda_fim"));
                }

            }


        }
        catch(Exception ex){

        }
    }

    /**
     * Finds the most recently opened cash register with id_situacao 4 for the company, ordered by
     * opening date then time, and keeps its id and the user name. Returns true only when such a
     * row exists. With no row or no result set the id becomes 0 and the name empty.
     */
    public boolean carregaCaixa(){
        boolean retorno = false;
        DB  db = new DB();

        try{
            String sql =  String.format(" select c.id_caixa, c.data_abertura, c.hora_abertura, " +
                            " u.usu_002 as usuario_caixa " +
                            " from caixa c " +
                            " join usuarios u on u.usu_001=c.id_usuario " +
                            " where c.id_situacao=4 " +
                            " and c.id_empresa=%d " +
                            " order by c.data_abertura desc, c.hora_abertura desc limit 1",
                            this.getIdEmpresa());


            ResultSet resultSet =  db.select(sql);

            if(resultSet != null){
                if(resultSet.next()){
                    this.idCaixa = resultSet.getInt("id_caixa");
                    this.nomeUsuarioCaixa = resultSet.getString("usuario_caixa");
                    retorno=true;
                }
                else{
                    this.idCaixa = 0;
                    this.nomeUsuarioCaixa = "";
                }
            }
            else{
                this.idCaixa = 0;
                this.nomeUsuarioCaixa = "";
            }


        }
        catch(Exception ex){

        }

        return retorno;

    }

}
