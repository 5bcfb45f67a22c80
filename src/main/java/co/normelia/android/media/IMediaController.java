/*
 * Contract for a media control overlay with the same methods as android.widget.MediaController,
 * plus showOnce, which takes a view and whose behavior is left to implementations.
 */
package co.normelia.android.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show();

    boolean isShowing();

    void show(int timeout);

    void hide();

    void showOnce(View view);
}
