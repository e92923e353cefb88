package dalrazo.com.br.packdememes.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    //quantidade de itens da última vez que o fim foi alcançado
    private int totalCarregado = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int total = layoutManager.getItemCount();

        //chama uma vez por fim alcançado; de novo só quando a quantidade mudar
        if (layoutManager.findLastVisibleItemPosition() >= total - 1 && total != totalCarregado) {
            totalCarregado = total;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
