// Stand-in for the star-tree view component's painter client: the panel a painter draws for.
package com.inxight.st;

public interface SPClient {
    StarTree getStarTree();
}
