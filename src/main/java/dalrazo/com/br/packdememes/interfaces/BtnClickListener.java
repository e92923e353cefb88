package dalrazo.com.br.packdememes.interfaces;

public interface BtnClickListener {
    /**
     * @param adapterPosition Botão assistir na posição do item
     * @param urlYoutube      Endereço do vídeo do Youtube
     */
    void onBtnClick(int adapterPosition, String urlYoutube);
}
