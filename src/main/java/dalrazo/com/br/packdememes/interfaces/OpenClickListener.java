package dalrazo.com.br.packdememes.interfaces;

public interface OpenClickListener {
    /**
     * @param id   id do item tocado
     * @param nome nome do item (ou outro texto dele, como as tags ou o ícone)
     */
    void onBtnClick(int id, String nome);
}
