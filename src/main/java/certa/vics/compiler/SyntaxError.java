package certa.vics.compiler;

/** An error in the program found while it is compiled; the message names the line where there is one. */
public class SyntaxError extends Exception {
	private static final long serialVersionUID = 1L;

	public SyntaxError(String message) {
		super(message);
	}
}
