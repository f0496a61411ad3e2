// Stand-in for the star-tree view component's tree model.
package com.inxight.st;

public interface TreeDataModel {
    Object getRoot();

    Link getLink(Object node);
}
