// Stand-in for Firebase Realtime Database's Index (firebase-database is not served): an order of named nodes.
package com.google.firebase.database.snapshot;

import java.util.Comparator;

public abstract class Index implements Comparator<NamedNode> {
    public abstract String getQueryDefinition();

    public abstract boolean isDefinedOn(Node node);

    public abstract NamedNode makePost(ChildKey name, Node node);

    public abstract NamedNode maxPost();
}
