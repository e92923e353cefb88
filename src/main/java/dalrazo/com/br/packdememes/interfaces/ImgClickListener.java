package dalrazo.com.br.packdememes.interfaces;

public interface ImgClickListener {
    void onImgClick(int groupPosition, int itemPosition, int position);

}
