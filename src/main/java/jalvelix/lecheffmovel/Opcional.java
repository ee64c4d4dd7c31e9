/*
 * Holds one optional add-on (code, description, price) for a company and loads lists of them from
 * the database through DB.select. Both getLista overloads build SQL with the company id and map
 * each row to a new Opcional whose checado flag stays false. On any exception they store the
 * message in the inherited _mensagem and set _status to false, but still return whatever rows were
 * already read. The checado flag is not read from the database here; callers set it, and clone
 * copies it.
 */
package jalvelix.lecheffmovel;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.business._Default;

public class Opcional extends _Default {
    private int cod=0;
    private String descricao="";
    private double valor=0;
    private int idEmpresa;
    /**
     * Selection flag. The queries never load it, so freshly listed objects start unchecked.
     */
    private boolean checado;

    @Override
    public Opcional clone(){
        Opcional obj = new Opcional(idEmpresa);
        obj.setValor(getValor());
        obj.setDescricao(getDescricao());
        obj.setChecado(isChecado());
        obj.setCod(getCod());
        return obj;
    }

    public boolean isChecado() {
        return checado;
    }

    public void setChecado(boolean checado) {
        this.checado = checado;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public Opcional(int idEmpresa){
        this.idEmpresa=idEmpresa;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Lists the options of this company whose id_situacao equals 4.
     */
    public ArrayList<Opcional> getLista(){
        DB db = new DB();
        ResultSet rs;
        ArrayList<Opcional> lista = new ArrayList<Opcional>();
        try {
            String sql= "";
            sql += " select id_opcional, descricao, valor from opcional  where id_situacao=4 and id_empresa=%d ";
            sql = String.format(sql,idEmpresa );
            rs = db.select(sql);
            // A null result set yields an empty list and leaves the status fields untouched.
            if (rs!=null) {
                while (rs.next()) {
                    Opcional obj = new Opcional(idEmpresa);
                    obj.setCod(rs.getInt("id_opcional"));
                    obj.setDescricao(rs.getString("descricao"));
                    obj.setValor(rs.getDouble("valor"));
                    lista.add(obj);
                }
            }
        } catch (Exception e) {
            // A failure in the middle of the loop keeps the rows already added, so callers must
            // check _status to tell an error from a short list.
            _mensagem = e.getMessage();
            _status = false;
        }
        return lista;
    }


    /**
     * Lists the options attached to one item of a sale. The join matches on both option id and
     * company id, so an option from another company with the same id is excluded.
     */
    public ArrayList<Opcional> getLista(int idVenda, int idVendaItem){
        DB db = new DB();
        ResultSet rs;
        ArrayList<Opcional> lista = new ArrayList<Opcional>();
        try {
            String sql= "";
            sql += "select op.id_opcional, op.descricao, op.valor \n";
            sql += " from opcional op\n";
            sql += " join vendaitemopcional vio on vio.id_opcional = op.id_opcional and vio.id_empresa=op.id_empresa\n";
            sql += " where vio.id_venda=%d and vio.id_vendaitem=%d and vio.id_empresa=%d";
            sql = String.format(sql, idVenda, idVendaItem, idEmpresa);
            rs = db.select(sql);
            if (rs!=null) {
                while (rs.next()) {
                    Opcional obj = new Opcional(idEmpresa);
                    obj.setCod(rs.getInt("id_opcional"));
                    obj.setDescricao(rs.getString("descricao"));
                    obj.setValor(rs.getDouble("valor"));
                    lista.add(obj);
                }
            }
        } catch (Exception e) {
            _mensagem = e.getMessage();
            _status = false;
        }
        return lista;

    }
}
