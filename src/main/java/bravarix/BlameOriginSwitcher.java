/*
 * Moves the model out of the origins view, into simple blame or blame-origin by preference, once
 * the blame position changes or the origins status is non-null.
 */
package bravarix;

import java.util.Objects;

class BlameOriginSwitcher {
    private BlameRequest lastOrigin;

    public void onModelChange(BlameModel2 model) {
        if (model.getView() != ViewMode.origins) {
            return;
        }
        BlameRequest origin = model.getBlamePosition();
        // The first call only records the position, so it never counts as a change.
        boolean changed = this.lastOrigin != null && !Objects.equals(this.lastOrigin, origin);
        this.lastOrigin = origin;
        if (changed | (model.getOriginsStatus(ViewMode.origins) != null)) {
            model.setView(model.isPreferSimpleBlame() ? ViewMode.blame : ViewMode.blameOrigin);
        }
    }
}
