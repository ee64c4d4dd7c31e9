/*
 * Models an optional add-on for a product and loads lists of them through DB. getLista(int) reads
 * the active optionals linked to a product in materiais_opcional, and getLista(int, int) reads the
 * ones recorded on one item of a sale. Both build new Opcional objects with the same company id.
 * On failure they store the message and a false status in the fields inherited from _Default.
 */
package jalvelix.lecheffmovel.business;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class Opcional extends _Default {
    private int cod = 0;
    private String descricao = "";
    private double valor = 0;
    private int codProduto;
    private int idEmpresa;
    private int qtde;
    /**
     * Selection flag for the caller; neither query sets it, so loaded objects start unchecked.
     */
    private boolean checado;

    /**
     * Copies company id, value, description, checked flag, code and quantity; codProduto is not
     * copied and stays 0 in the copy.
     */
    @Override
    public Opcional clone(){
        Opcional op = new Opcional(this.idEmpresa);
        op.setValor(this.getValor());
        op.setDescricao(this.getDescricao());
        op.setChecado(this.isChecado());
        op.setCod(this.getCod());
        op.setQtde(this.getQtde());
        return op;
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

    public Opcional(int idEmpresa) {
        this.idEmpresa = idEmpresa;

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

    public int getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(int codProduto) {
        this.codProduto = codProduto;
    }

    public int getQtde() {
        return qtde;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    /**
     * A positive argument replaces the stored product code, while zero or a negative value reuses
     * it, so getLista(0) after setCodProduto(5) lists product 5. Only optionals with id_situacao 4
     * are returned, sorted by description.
     */
    public ArrayList<Opcional> getLista(int codProduto){
        if (codProduto>0) this.codProduto = codProduto;
        DB db = new DB();
        ArrayList<Opcional> res = new ArrayList<>();
        try {
            String SQL = String.format(" select o.id_opcional, o.descricao, o.valor, o.tipo, qtde "+
                    " from materiais_opcional mo "+
                    " join opcional o on mo.id_opcional=o.id_opcional and mo.id_empresa=o.id_empresa "+
                    " where mo.id_material = %d and mo.id_empresa= %d and o.id_situacao=4 "+
                    " order by o.descricao",
                    this.codProduto, this.idEmpresa);
            ResultSet rs = db.select(SQL);
            if (rs != null) {
                while (rs.next()) {
                    Opcional opcional = new Opcional(this.idEmpresa);
                    opcional.setCod(rs.getInt("id_opcional"));
                    opcional.setDescricao(rs.getString("descricao"));
                    opcional.setValor(rs.getDouble("valor"));
                    opcional.setQtde(rs.getInt("qtde"));
                    res.add(opcional);
                }
            }
        } catch (Exception ex){
            // On an exception the caller still gets the rows read before it. _status is set false
            // here, and a later successful call never sets it back to true.
            super._mensagem = ex.getMessage();
            super._status=false;
        }
        return res;
    }

    /**
     * Reads only id, description and value, so qtde stays 0 on the returned objects.
     */
    public ArrayList<Opcional> getLista(int idVenda, int idItemVenda){
        DB db = new DB();
        ArrayList<Opcional> res = new ArrayList<>();
        try {
            String SQL = String.format("select op.id_opcional, op.descricao, op.valor \n" +
                    " from opcional op\n" +
                    " join vendaitemopcional vio on vio.id_opcional = op.id_opcional and vio.id_empresa=op.id_empresa\n" +
                    " where vio.id_venda=%d and vio.id_vendaitem=%d and vio.id_empresa=%d",
                    idVenda,
                    idItemVenda,
                    this.idEmpresa);
            ResultSet rs = db.select(SQL);
            if (rs != null) {
                while (rs.next()) {
                    Opcional opcional = new Opcional(this.idEmpresa);
                    opcional.setCod(rs.getInt("id_opcional"));
                    opcional.setDescricao(rs.getString("descricao"));
                    opcional.setValor(rs.getDouble("valor"));
                    res.add(opcional);
                }
            }
        } catch (Exception ex){
            super._mensagem = ex.getMessage();
            super._status=false;
        }
        return res;
    }

}
