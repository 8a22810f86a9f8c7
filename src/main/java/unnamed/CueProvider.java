package unnamed;

import java.util.List;

/**
 * A parsed subtitle file: its cues in file order.
 */
public interface CueProvider {
    List<? extends Cue> getCues();
}
