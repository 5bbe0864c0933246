// Stand-in: org.javia.arity.SyntaxException of the Arity expression library (no registry serves it).
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
