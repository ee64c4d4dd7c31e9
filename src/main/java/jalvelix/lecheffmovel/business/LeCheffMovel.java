/*
 * Holds the process-wide settings and session data. Some are static fields that other classes can
 * read without an instance: database host and login, user id, size labels and the notify-all flag.
 * The rest are instance fields on the Application object. recarregaGlobais fills connection and
 * display settings from the default SharedPreferences. carregaVariaveisSistema and carregaCaixa
 * query by idEmpresa, which recarregaGlobais or setIdEmpresa must set first; otherwise it is 0.
 * Those two read through DB and store the comanda number range, size descriptions and the open
 * cash register, and onCreate starts MonitorService when the Application is created.
 */
package jalvelix.lecheffmovel.business;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.sql.ResultSet;

import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.service.MonitorService;

public class LeCheffMovel extends Application {
    /**
     * Static, so DB and other classes can read the connection host without a reference to the
     * Application; recarregaGlobais or setPgHost sets it.
     */
    private static String pgHost;
    
    private static String pgDataBase;
    private static String pgPasswd;

    /**
     * Labels for the P, M, G, GG and extra sizes, filled from desc_tamanho_material by
     * carregaVariaveisSistema; they are null when the company has no row there.
     */
    private static String descTamanhoP;
    private static String descTamanhoM;
    private static String descTamanhoG;
    private static String descTamanhoGG;
    private static String descTamanhoExtra;
    //classe contexto - criada para salvar o contexto global da aplicação
    public static final String TAG = "LINK";

    private boolean maiorValorFracionado;
    /**
     * When true, valNotiGarcom accepts every waiter id; loaded from the notificar_todos_garcom
     * preference.
     */
    public static boolean notificar_todos_garcom;
    private static int idUsuario;
    private int idEmpresa;
    private String nomeUsuario;
    private int numeroColunasGradeMesa;
    private int idCaixa;
    private String nomeUsuarioCaixa;
    private String nomeDispositivo;
    /**
     * Range of comanda numbers read from the empresas row; it is 0 when the column is null,
     * because of the coalesce in carregaVariaveisSistema.
     */
    private int numeroComandaInicio;
    private int numeroComandaFim;

    private static String caminhoImagens = "http://[ip_servidor]:8080/lecheff/ws.php?[campo_pesquisa]=[id_pesquisa]";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("dispositivo", "Inicializando app!");
        if (serviceMonitorIntent == null) {
            serviceMonitorIntent = new Intent(getApplicationContext(), MonitorService.class);
            getApplicationContext().startService(serviceMonitorIntent);
        }
    }

    public static void setPgHost(String pgHost) {
        LeCheffMovel.pgHost = pgHost;
    }


    public void setNomeDispositivo(String nomeDispositivo) {
        this.nomeDispositivo = nomeDispositivo;
    }


    public void setIdCaixa(int idCaixa) {
        this.idCaixa = idCaixa;
    }

    public String getNomeUsuarioCaixa() {
        return nomeUsuarioCaixa;
    }

    public void setNomeUsuarioCaixa(String nomeUsuarioCaixa) {
        this.nomeUsuarioCaixa = nomeUsuarioCaixa;
    }

    public void setNumeroComandaFim(int numeroComandaFim) {
        this.numeroComandaFim = numeroComandaFim;
    }

    public void setNumeroComandaInicio(int numeroComandaInicio) {
        this.numeroComandaInicio = numeroComandaInicio;
    }


    public static void setDescTamanhoP(String descTamanhoP) {
        LeCheffMovel.descTamanhoP = descTamanhoP;
    }

    public static void setDescTamanhoM(String descTamanhoM) {
        LeCheffMovel.descTamanhoM = descTamanhoM;
    }

    public static void setDescTamanhoG(String descTamanhoG) {
        LeCheffMovel.descTamanhoG = descTamanhoG;
    }

    public static void setDescTamanhoGG(String descTamanhoGG) {
        LeCheffMovel.descTamanhoGG = descTamanhoGG;
    }

    public static void setDescTamanhoExtra(String descTamanhoExtra) {
        LeCheffMovel.descTamanhoExtra = descTamanhoExtra;
    }

    public void setNumeroColunasGradeMesa(int numeroColunasGradeMesa) {
        this.numeroColunasGradeMesa = numeroColunasGradeMesa;
    }

    public void setMaiorValorFracionado(boolean maiorValorFracionado) {
        this.maiorValorFracionado = maiorValorFracionado;
    }

    public boolean isNotificar_todos_garcom() {
        return notificar_todos_garcom;
    }

    public static String getCaminhoImagens() {
        return caminhoImagens;
    }

    public static void setCaminhoImagens(String caminhoImagens) {
        LeCheffMovel.caminhoImagens = caminhoImagens;
    }

    /**
     * This instance method writes the static field, so valNotiGarcom and every other reader in the
     * process see the change.
     */
    public void setNotificar_todos_garcom(boolean notificar_todos_garcom) {
        LeCheffMovel.notificar_todos_garcom = notificar_todos_garcom;
    }

    public static String getDescTamanhoP() {
        return descTamanhoP;
    }

    public static String getDescTamanhoM() {
        return descTamanhoM;
    }

    public static String getDescTamanhoG() {
        return descTamanhoG;
    }

    public static String getDescTamanhoGG() {
        return descTamanhoGG;
    }

    public static String getDescTamanhoExtra() {
        return descTamanhoExtra;
    }

    public boolean isMaiorValorFracionado() {
        return maiorValorFracionado;
    }

    public int getNumeroColunasGradeMesa() {
        return numeroColunasGradeMesa;
    }


    public int getNumeroComandaFim() {
        return numeroComandaFim;
    }

    public int getNumeroComandaInicio() {
        return numeroComandaInicio;
    }

    public int getIdCaixa() {
        return idCaixa;
    }

    public String getNomeDispositivo() {
        return nomeDispositivo;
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

    public static void setIdUsuario(int idUsuario) {
        LeCheffMovel.idUsuario = idUsuario;
    }


    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public static int getIdUsuario() {
        return idUsuario;
    }

    /**
     * Example: with notify-all off and idUsuario 7, idGarcom 7 gives true and idGarcom 8 gives
     * false; with notify-all on, both give true.
     */
    public static boolean valNotiGarcom(int idGarcom) {
        if (notificar_todos_garcom) return true;
        else return  (idGarcom == idUsuario);
    }

    public static String getTAG() {
        return TAG;
    }

    public static String getPgHost() {
        return pgHost;
    }

    public static String getPgDataBase() {
        return pgDataBase;
    }

    public static String getPgPasswd() {
        return pgPasswd;
    }

    /**
     * Set by onCreate and left in place, so a later onCreate in the same process skips starting
     * MonitorService again.
     */
    public static Intent serviceMonitorIntent;

    /**
     * Builds the address from its own literal template, not from caminhoImagens. It replaces the
     * host placeholder with pgHost and the field and id placeholders with the arguments, so
     * campoPesquisa "id_material" and idPesquisa "12" make the query end in id_material=12. pgHost
     * must already be set, because String.replace throws NullPointerException when the replacement
     * is null.
     */
    public String getCaminhoImagem(String campoPesquisa, String idPesquisa){
        String res = "http://[ip_servidor]:8080/lecheff/ws.php?[campo_pesquisa]=[id_pesquisa]";
        res = res.replace("[ip_servidor]", getPgHost());
        res = res.replace("[campo_pesquisa]", campoPesquisa);
        res = res.replace("[id_pesquisa]", idPesquisa);

        return res;
    }


    public void recarregaGlobais() {
        SharedPreferences preferencias =  PreferenceManager.getDefaultSharedPreferences(this);
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number;
        // the defaults apply only when the key is absent.
        idEmpresa = Integer.parseInt(preferencias.getString("id_empresa", "1"));
        pgHost = preferencias.getString("pg_host", "");
        pgDataBase = preferencias.getString("pg_database", "eprato");
        pgPasswd = preferencias.getString("pg_passwd", "YOUR_DB_PASSWORD");

        numeroColunasGradeMesa = Integer.parseInt(preferencias.getString("colunas_grade_mesa", "3"));
        maiorValorFracionado = preferencias.getBoolean("maior_valor_fracionado", false);
        notificar_todos_garcom = preferencias.getBoolean("notificar_todos_garcom", false);
    }

    public void carregaVariaveisSistema() {
        DB db = new DB();
        try {
            // The left join keeps the company row even when it has no size descriptions, and
            // leaves those columns null; coalesce turns missing comanda bounds into 0.
            String SQL = String.format(" select coalesce(e.numero_comanda_inicio, 0) as numero_comanda_inicio " +
                    " , coalesce(e.numero_comanda_fim,0) as  numero_comanda_fim," +
                    " t.tamanho_p, t.tamanho_m, t.tamanho_g, t.tamanho_gg, t.tamanho_extra " +
                    " from empresas e " +
                    " left join desc_tamanho_material t on t.id_empresa=e.emp_001 " +
                    " where e.emp_001=%d ", getIdEmpresa());
            ResultSet rs = db.select(SQL);
            // If no row matches or the query throws, the fields keep their earlier values; the
            // exception is caught without setting any status or message.
            if (rs != null) {
                if (rs.next()) {
                    numeroComandaInicio = rs.getInt("numero_comanda_inicio");
                    numeroComandaFim = rs.getInt("numero_comanda_fim");
                    descTamanhoP = rs.getString("tamanho_p");
                    descTamanhoM = rs.getString("tamanho_m");
                    descTamanhoG = rs.getString("tamanho_g");
                    descTamanhoGG = rs.getString("tamanho_gg");
                    descTamanhoExtra = rs.getString("tamanho_extra");
                }
            }
        } catch (Exception ex) {

        }
    }


    public boolean carregaCaixa() {
        DB db = new DB();
        try {
            // Picks the most recent register with id_situacao 4 for the company, ordered by
            // opening date then time and limited to one row.
            String SQL = String.format(" select c.id_caixa, c.data_abertura, c.hora_abertura, "+
                    " u.usu_002 as usuario_caixa "+
                    " from caixa c "+
                    " join usuarios u on u.usu_001=c.id_usuario "+
                    " where c.id_situacao=4 and c.id_empresa=%d "+
                    " order by c.data_abertura desc, c.hora_abertura desc limit 1", getIdEmpresa());
            ResultSet rs = db.select(SQL);
            // Returns true only when a row is found. No row or a null result sets idCaixa to 0 and
            // the name to "", while an exception returns false and leaves both as they were.
            if (rs != null) {
                if (rs.next()) {
                    idCaixa = rs.getInt("id_caixa");
                    nomeUsuarioCaixa = rs.getString("usuario_caixa");

                    return true;
                }else{
                    idCaixa = 0;
                    nomeUsuarioCaixa = "";
                    return false;
                }
            }else{
                idCaixa = 0;
                nomeUsuarioCaixa = "";
            }

        }catch (Exception ex) {
            return false;
        }
        return false;

    }

}
