/*
 * Uses a CropSticker as its whole view, built from the "foto" string and "idPackSended" int in the
 * fragment arguments, together with the hosting activity and the fragment itself. The arguments
 * bundle must be supplied.
 */
package dalrazo.com.br.packdememes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dalrazo.com.br.packdememes.layout.CropSticker;

public class CortarStickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String foto = bundle.getString("foto");
        int idPackSended = bundle.getInt("idPackSended");
        CropSticker cropSticker;

        cropSticker = new CropSticker(getActivity(), this, foto, idPackSended);

        return cropSticker;
    }
}
