package certa.vics.ide;

/** A block or page of an FBD diagram could not be read from the file. */
public class FbdLoadError extends Exception {
	private static final long serialVersionUID = 1L;

	public FbdLoadError(String message) {
		super(message);
	}
}
