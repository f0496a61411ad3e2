// Stand-in for the star-tree view component's graph node type.
package com.inxight.st;

public interface GraphDataNode {
}
