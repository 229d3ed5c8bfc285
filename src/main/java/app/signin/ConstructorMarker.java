package app.signin;

/**
 * Marks the SignInOptions constructor apart from any other of the same arguments.
 */
final class ConstructorMarker {
}
