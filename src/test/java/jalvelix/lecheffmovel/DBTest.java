/*
 * Checks DB against the freshly loaded database: execute returns a result set only for statements
 * that produce rows, and _status and _mensagem describe just the latest call.
 */
package jalvelix.lecheffmovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

import jalvelix.lecheffmovel.db.DB;

/** db.DB: rows, statements without rows, and the status of the last call. */
public class DBTest extends BaseTeste {

    @Test
    public void executeDevolveLinhasSoQuandoHaEStatusValePelaUltimaChamada() throws Exception {
        // Loads the host and database from the preferences set in preparaBanco, which DB uses to
        // connect.
        app.recarregaGlobais();
        DB db = new DB();
        // An update yields no rows, so null here does not mean failure.
        assertNull(db.execute("update venda set sit_001 = 8"));
        ResultSet rs = db.execute("insert into unidades (uni_001, emp_001, uni_003) values (2, 1, 'KG') returning uni_003");
        assertTrue(rs.next());
        assertEquals("KG", rs.getString(1));

        // A failing statement also gives null; only _status and _mensagem set it apart from a
        // statement without rows.
        assertNull(db.execute("select coluna_que_nao_existe from unidades"));
        assertFalse(db._status);
        assertTrue(db._mensagem, db._mensagem.contains("coluna_que_nao_existe"));
        // This successful select sets _status back to true; the count of 2 is the row inserted
        // above plus one already in the loaded data.
        rs = db.select("select count(*) from unidades");
        assertTrue(db._status && rs.next());
        assertEquals(2, rs.getInt(1));
    }
}
