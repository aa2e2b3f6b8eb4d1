package bravarix;

import java.util.Objects;

class BlameOriginSwitcher {
    private BlameRequest lastOrigin;

    public void onModelChange(BlameModel model) {
        if (model.getViewMode() != ViewMode.origins) {
            return;
        }
        BlameRequest origin = model.getBlameRequest();
        boolean changed = this.lastOrigin != null && !Objects.equals(this.lastOrigin, origin);
        this.lastOrigin = origin;
        if (changed | (model.getViewState(ViewMode.origins) != null)) {
            model.setViewMode(model.isBlameView() ? ViewMode.blame : ViewMode.blameOrigin);
        }
    }
}
