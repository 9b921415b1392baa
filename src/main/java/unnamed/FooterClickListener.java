package unnamed;

import android.view.View;

import com.welvitor.homecare.activity.MainVideoSquareActivity;

/** The list footer of the video square: a tap loads the next page. */
public class FooterClickListener implements View.OnClickListener {
    private final MainVideoSquareActivity fragment;

    public FooterClickListener(MainVideoSquareActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLoadMore();
    }
}
