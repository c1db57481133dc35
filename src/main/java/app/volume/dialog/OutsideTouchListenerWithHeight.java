package app.volume.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class OutsideTouchListenerWithHeight implements View.OnTouchListener {

    public final OneVolumeDialog host;

    public OutsideTouchListenerWithHeight(OneVolumeDialog host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            View footer = host.footer;
            if (x > (OneVolumeDialog.getExpandedMenu(host).getX() +
                    OneVolumeDialog.getExpandedMenu(host).getWidth()) ||
                    x < OneVolumeDialog.getExpandedMenu(host).getX() ||
                    y > (OneVolumeDialog.getExpandedMenu(host).getY() +
                            OneVolumeDialog.getExpandedMenu(host).getHeight() +
                            (footer != null ? footer.getHeight() : 0)) ||
                    y < OneVolumeDialog.getExpandedMenu(host).getY()) {
                host.dismiss();
                return true;
            }
        }
        return false;
    }
}
