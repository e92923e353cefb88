package dalrazo.com.br.packdememes.interfaces;

public interface GridClickListener {
    void onGridClick(int section, int position, String imgPath);
}
