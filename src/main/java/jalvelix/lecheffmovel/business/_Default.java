/*
 * Gives subclasses such as Opcional a status flag, true until a failure sets it false, and a
 * message describing that failure.
 */
package jalvelix.lecheffmovel.business;

public class _Default {
    public boolean _status=true;
    public String _mensagem ="";

    public boolean is_status() {
        return _status;
    }

    public void set_status(boolean _status) {
        this._status = _status;
    }

    public String get_mensagem() {
        return _mensagem;
    }

    public void set_mensagem(String _mensagem) {
        this._mensagem = _mensagem;
    }

}
