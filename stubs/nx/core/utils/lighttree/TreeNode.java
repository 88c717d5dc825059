// Stands in for code of the framework that this project does not have.
package nx.core.utils.lighttree;

import java.io.Serializable;
import java.util.List;

public record TreeNode<T>(T value, List<TreeNode<T>> children) implements Serializable {

}
