package unnamed;

import java.util.List;

/**
 * A node in a tree, with a display label, a name and child nodes.
 */
public interface TreeNode {
    String getLabel();

    List<TreeNode> getChildren();

    String getName();
}
