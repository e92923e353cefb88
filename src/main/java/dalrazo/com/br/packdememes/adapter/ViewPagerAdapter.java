/*
 * Supplies the fragments of a tabbed ViewPager: up to three fixed leading tabs, followed by one
 * PackFragment per pack from PacksDAO. The Recentes and Favoritos tabs appear only when their
 * flags are set, and Descobrir always follows them. Tab titles and the tab count are taken as
 * given by the caller, so they must match this same layout.
 */
package dalrazo.com.br.packdememes.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.fragment.DescobrirFragment;
import dalrazo.com.br.packdememes.fragment.FavoritosFragment;
import dalrazo.com.br.packdememes.fragment.PackFragment;
import dalrazo.com.br.packdememes.fragment.RecentesFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private CharSequence Titles[];
    private int NumbOfTabs;
    private PacksDAO packsDAO;
    private boolean hasRecentes;
    private boolean hasFavoritos;

    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb, PacksDAO packsDAO, boolean hasRecentes, boolean hasFavoritos) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        this.packsDAO = packsDAO;
        this.hasRecentes = hasRecentes;
        this.hasFavoritos = hasFavoritos;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new DescobrirFragment();
        // step counts the fixed tabs ahead of the packs. Any position at or past it maps to pack
        // index position - step.
        int step = 0;
        boolean isPack = true;


        // With both flags set, positions 0 to 2 are Recentes, Favoritos and Descobrir, and
        // position 5 becomes pack index 2.
        if(hasRecentes && hasFavoritos){
            step = 3;

            if(position == 0){
                fragment = new RecentesFragment();
                isPack = false;
            }else if(position == 1){
                fragment = new FavoritosFragment();
                isPack = false;
            }else if(position == 2){
                fragment = new DescobrirFragment();
                isPack = false;
            }
        }else if(hasRecentes){
            step = 2;

            if(position == 0){
                fragment = new RecentesFragment();
                isPack = false;
            }else if(position == 1){
                fragment = new DescobrirFragment();
                isPack = false;
            }
        }else if(hasFavoritos){
            step = 2;

            if(position == 0){
                fragment = new FavoritosFragment();
                isPack = false;
            }else if(position == 1){
                fragment = new DescobrirFragment();
                isPack = false;
            }
        }else{
            step = 1;

            if(position == 0){
                fragment = new DescobrirFragment();
                isPack = false;
            }
        }

        // The pack list is fetched again on every call. It needs more than position - step
        // entries, or get throws IndexOutOfBoundsException. The PackFragment receives the pack id
        // and its tags under the keys id and tipo.
        if(isPack){
            List<Packs> packs = packsDAO.list();
            fragment = new PackFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", packs.get(position-step).getId());
            bundle.putString("tipo", packs.get(position-step).getTags());
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least getCount entries.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
