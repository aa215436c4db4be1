/*
 * Wraps a header view, looking up its status text and status image once in the constructor so
 * later calls can set the background, status text or status icon without searching the view tree
 * again.
 */
package es.brivolor.remoteformac;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HeaderViewWrapper {

    private View headerView;
    private TextView statusText;
    private ImageView statusImage;

    public HeaderViewWrapper(final View headerView) {
        this.headerView = headerView;
        statusText = (TextView) headerView.findViewById(R.id.status_h);
        statusImage = (ImageView) headerView.findViewById(R.id.status_image_h);
    }

    public void setBackground(final int id) {
        headerView.setBackgroundResource(id);
    }
    public void setStatus(final String status) {
        statusText.setText(status);
    }

    public void setStatus(final int resid) {
        statusText.setText(resid);
    }

    public void setStatusImage(final int resid) {
        statusImage.setImageResource(resid);
    }
}
