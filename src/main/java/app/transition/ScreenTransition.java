/*
 * Transition set that runs a fade-out, then a bounds change, then a fade-in, one after another
 * because the ordering is sequential, so views leave, move and reappear in separate phases.
 */
package app.transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * 实现页面过渡动画
 */
public class ScreenTransition extends TransitionSet {
    public ScreenTransition() {
        setupTransitions();
    }

    private void setupTransitions() {
        setOrdering(ORDERING_SEQUENTIAL);
        Fade fadeOut = new Fade(Fade.OUT);
        ChangeBounds changeBounds = new ChangeBounds();
        Fade fadeIn = new Fade(Fade.IN);
        addTransition(fadeOut).addTransition(changeBounds).addTransition(fadeIn);
    }
}
