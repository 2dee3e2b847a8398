/*
 * Shows the programme that NumcodeAct currently holds, with its title and a poster, and its button
 * switches the host to the episodes page. showProgram reads both the programme and the cached
 * preview bitmap from the activity. When no bitmap is cached but the programme has a picture URL,
 * it loads one with Universal Image Loader and stores it back in the activity, so later calls
 * reuse it.
 */
package com.renvomex.videostore.fragment.numerical;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.NumcodeAct;
import com.renvomex.videostore.entity.ProgramEntity;
import com.renvomex.videostore.fragment.BaseFragment;

/**
 * 节目确认页: the programme's poster and title; "选集" goes on to its episodes.
 */
public class ConfirmFragment extends BaseFragment {
    private ImageView previewImage;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_numcode_confirm, container, false);
        previewImage = (ImageView) root.findViewById(R.id.iv_numcode_preview);
        titleText = (TextView) root.findViewById(R.id.tv_numcode_program);
        root.findViewById(R.id.btn_numcode_episodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NumcodeAct) getActivity()).showChannel(NumcodeAct.NumericalChannel.节目选集页);
            }
        });
        return root;
    }

    public final void showProgram() {
        final NumcodeAct act = (NumcodeAct) getActivity();
        final ProgramEntity program = act.getProgram();
        // A null titleText means onCreateView has not run yet. In that case nothing is shown, and
        // the host has to call again once the views exist.
        if (program == null || titleText == null) {
            return;
        }
        titleText.setText(program.title);
        // The cached bitmap may be null, which clears any poster left over from an earlier
        // programme until the load below finishes.
        previewImage.setImageBitmap(act.getPreviewBitmap());
        if (act.getPreviewBitmap() == null && program.pic != null) {
            ImageLoader.getInstance().loadImage(program.pic, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The load can finish after another programme was chosen. The identity check
                    // against the captured programme keeps the stale image from being cached or
                    // shown. KeypadFragment builds a new ProgramEntity on every lookup, so even
                    // the same code entered again counts as a different programme.
                    if (act.getProgram() == program) {
                        act.setPreviewBitmap(loadedImage);
                        previewImage.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }
}
