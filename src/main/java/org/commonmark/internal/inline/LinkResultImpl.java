/*
 * Holds a parsed link node and the parser position tied to it. includeMarker starts false and is
 * the only field that can change after construction.
 */
package org.commonmark.internal.inline;

import org.commonmark.node.Node;
import org.commonmark.parser.beta.Position;

public final class LinkResultImpl {

    public final Node node;
    public final Position position;
    public boolean includeMarker = false;

    public LinkResultImpl(Node node, Position position) {
        this.node = node;
        this.position = position;
    }
}
