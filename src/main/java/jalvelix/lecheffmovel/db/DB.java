package jalvelix.lecheffmovel.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business._Default;

/**
 * Access to the restaurant's PostgreSQL database with the connection settings in LeCheffMovel.
 * Each call opens its own connection; _status and _mensagem tell the outcome of the last call.
 */
public class DB extends _Default {

    /**
     * Every call opens a new connection as user postgres, with host, database and password read
     * from LeCheffMovel at that moment, so changed settings apply to the next call.
     */
    private Connection conecta() throws Exception {
        Class.forName("org.postgresql.Driver");
        String url = String.format("jdbc:postgresql://%s/%s", LeCheffMovel.getPgHost(), LeCheffMovel.getPgDataBase());
        return DriverManager.getConnection(url, "postgres", LeCheffMovel.getPgPasswd());
    }

    /**
     * _status is reset first so a failure of an earlier call does not carry over; on any exception
     * this returns null and _mensagem holds the exception's message.
     */
    public ResultSet select(String sql) {
        _status = true;
        try {
            return new ExecuteDB(conecta(), sql).execute().get();
        } catch (Exception e) {
            _status = false;
            _mensagem = e.getMessage();
            return null;
        }
    }

    /**
     * Null is returned both for a statement that yields no rows and for a failure, so callers must
     * check _status to tell them apart.
     */
    public ResultSet execute(String sql) {
        _status = true;
        try (Connection conn = conecta()) {
            Statement st = conn.createStatement();
            // Only a statement that produces a result set returns rows, such as select or insert
            // ... returning; update and delete give null with _status true.
            return st.execute(sql) ? st.getResultSet() : null;
        } catch (Exception e) {
            _status = false;
            _mensagem = e.getMessage();
            return null;
        }
    }
}
